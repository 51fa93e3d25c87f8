package app.util

import android.content.Context
import android.os.Environment
import android.util.Log
import android.widget.Toast
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * Holds logging state only in the companion LogSink, so every caller shares one set of level
 * flags.
 */
class Logger {

    companion object LogSink {

        // When true, callerTag appends the calling class name to the tag.
        private val DEBUG_BUILD = true
        private val LOG_FILE_NAME = "Logger.txt"


        /**
         * Starts false; writeIfEnabled writes to the file only while this is true.
         */
        private var fileLogging = false

        /**
         * Both flags start false, so debug and error print nothing until setLevel is called.
         */
        private var debugLogging = false
        private var errorLogging = false

        val isDebugBuild: Boolean
            get() = DEBUG_BUILD

        val isFileLogging: Boolean
            get() = fileLogging

        val logFileName: String
            get() = Logger.LOG_FILE_NAME

        private fun setWarnLogging(flag: Boolean) {
            // Warn level has no flag of its own.
        }

        private fun setDebugLogging(flag: Boolean) {
            debugLogging = flag
        }

        val isDebugLogging: Boolean
            get() = debugLogging

        val isErrorLogging: Boolean
            get() = errorLogging

        private fun setErrorLogging(flag: Boolean) {
            errorLogging = flag
        }

        private fun setVerboseLogging(flag: Boolean) {
            // Verbose level has no flag of its own.
        }

        private fun setTraceLogging(flag: Boolean) {
            // Trace level has no flag of its own.
        }

        /**
         * Synchronized on LogSink so that concurrent writers append whole entries. Every failure,
         * including missing storage access, is printed and swallowed, so logging never throws to
         * the caller.
         */
        @Synchronized
        private fun writeToFile(message: String) {
            try {
                // The second argument opens the file in append mode, so earlier entries in the
                // file at the storage root are kept.
                val outputFileWriter = FileWriter(
                    "${Environment.getExternalStorageDirectory()}${File.separator}$logFileName",
                    true // append
                )
                val bufferedFileWriter = BufferedWriter(outputFileWriter)

                // The leading two newlines put a blank line between entries.
                bufferedFileWriter.write("\n\n" + message)

                bufferedFileWriter.newLine()

                bufferedFileWriter.close();

            }  catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        @Synchronized
        private fun writeIfEnabled(message: String) {
            if (!isFileLogging) {
                return
            }
            writeToFile(message)
        }

        /**
         * Returns msg unchanged, so a call can wrap an expression whether or not logging is on.
         */
        fun debug(msg: String): String {
            // only log when debug logging is switched on
            if (isDebugLogging) {
                Log.d(callerTag(), msg)
                this.writeIfEnabled(callerTag() + " : " + msg)
            }
            return msg
        }


        fun identity(context: Context, text: String): String {
            return text
        }

        fun error(msg: String): String {
            // only log when error logging is switched on
            if (isErrorLogging) {
                Log.e(callerTag(), msg)
                this.writeIfEnabled(callerTag() + " : " + msg)
            }
            return msg
        }

        /**
         * The Exception is built inside this method, so stackTrace[0] is callerTag and [1] is
         * debug or error. Index 2 is therefore the class that called debug or error, and any extra
         * wrapper layer would shift that tag.
         */
        fun callerTag(): String {
            return if(!Logger.isDebugBuild) {
                "CCUNIQUE"
            } else {
                "CCUNIQUE" + (Exception()).stackTrace[2].className
            }
        }

        /**
         * A null message shows nothing, and a null context returns the message without a toast.
         * Failures from Toast are printed and not rethrown.
         */
        fun toast(context: Context?, message: String?): String? {
            if (message != null) {
                if (context == null) {
                    return message;
                }
                try {
                    Toast.makeText(context,message, Toast.LENGTH_SHORT).show()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
            return message
        }



        // log level management
        fun setLevel(logLevel: Int) {
            //debug | info | warn | error | none | verbose
            Logger.setErrorLogging(false)
            // Every flag is cleared first so a lower level turns off what an earlier call enabled.
            // Only the debug and error setters store anything.
            Logger.setWarnLogging(false)
            Logger.setTraceLogging(false)
            Logger.setDebugLogging(false)
            Logger.setVerboseLogging(false)

            // Verbose, debug and info enable debug and error output. Warn, error and none enable
            // error output only. Any value outside 0..5 leaves both off.
            if (logLevel == LogLevel.verbose) {
                setLevel(LogLevel.debug) // verbose turns on all that debug does
            } else if (logLevel == LogLevel.debug) {
                Logger.setVerboseLogging(true)
                Logger.setDebugLogging(true)
                Logger.setTraceLogging(true)
                Logger.setWarnLogging(true)
                Logger.setErrorLogging(true)
            } else if (logLevel == LogLevel.info) {
                Logger.setDebugLogging(true)
                Logger.setTraceLogging(true)
                Logger.setWarnLogging(true)
                Logger.setErrorLogging(true)
            } else if (logLevel == LogLevel.warn) {
                Logger.setTraceLogging(true)
                Logger.setWarnLogging(true)
                Logger.setErrorLogging(true)
            } else if (logLevel == LogLevel.error) {
                Logger.setWarnLogging(true)
                Logger.setErrorLogging(true)
            } else if (logLevel == LogLevel.none) {
                Logger.setErrorLogging(true) // errors stay on even at level none
            }
        }

        /**
         * Values passed to setLevel. Anything else matches no branch.
         */
        object LogLevel {
            val none: Int = 0
            val error = 1
            val warn = 2
            val info = 3
            val debug = 4
            val verbose = 5

            // The level TeleFunApplication sets at start: everything in a debug build.
            object Defaults {
                fun level(): Int = if (isDebugBuild) debug else error
            }
        }
    }



}
