/*
 * Records voice to a file with MediaRecorder and can feed its peak amplitude to a VisualizerView
 * on the main thread. Instances come from create, which sets the path and configures the recorder.
 * start then prepares and starts it, and stop ends the recording, stores the elapsed time and
 * releases everything. After release the recorder reference is null, so an instance records once
 * and a new one is needed for the next take.
 */
package app.util

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.tellavio.fakechat.telefun.views.audio_visualizer.VisualizerView
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class AudioRecorder {


    private var recorder: MediaRecorder? = null
    var outputPath: String? = null
    var fileName: String? = null

    /**
     * The calls follow the order MediaRecorder requires: audio source before output format, and
     * format before output file and encoder. The result is AMR narrowband in a 3GP container.
     */
    private fun configureRecorder() {
        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder?.setOutputFile(outputPath)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself before sampling, so polling continues every 100 ms until it is removed. The
     * peak is divided by 200 with integer division, so the maximum of 32767 becomes 163 and
     * anything under 200 becomes 0.
     */
    private val amplitudeTicker = object : Runnable {
        override fun run() {
            handler.postDelayed(this, 100L)
            recorder?.let { r ->
                val maxAmplitude = r.maxAmplitude
                visualizer?.visualize(maxAmplitude / 200)
            }
        }
    }

    private fun startAmplitudePolling() {
        // Clearing first keeps a second call from scheduling two tickers at once.
        stopAmplitudePolling()
        try {
            handler.post(amplitudeTicker)
        }catch (ignored: Exception){}
    }

    private fun stopAmplitudePolling() {
        try {
            handler.removeCallbacks(amplitudeTicker)
            handler.removeCallbacksAndMessages(null)
        }catch (ignored: Exception){}
    }

    var visualizer: VisualizerView? = null
        private set

    /**
     * stop and release are wrapped separately, so a failing stop, for example on a recorder that
     * never started, still lets release run. Nulling the fields afterwards turns later calls into
     * no-ops.
     */
    fun release() {
        try {
            recorder?.let { r ->
                try {
                    r.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    recorder?.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                recorder = null
                visualizer = null
                stopAmplitudePolling()
            }
        } catch (ignored: Exception) {}
    }


    /**
     * Returns false when no path is set or when prepare or start throws, and in that failure case
     * it releases the recorder first. startTime is taken only after start succeeds.
     */
    fun start(): Boolean {
        if (outputPath != null) {
            try {
                recorder?.prepare()
                recorder?.start()
                startTime = System.currentTimeMillis()
                visualizer?.let { visualizer->
                    visualizer.visualize(1)
                    startAmplitudePolling()
                }
                return true
            } catch (e: Exception) {
                release()


            }
        }
        return false
    }

    var duration: Long = 0
        private set
    private var startTime: Long = 0

    fun stop() {
        try {
            recorder?.let { r ->
                r.stop()
                // The result is in whole seconds. For example, 4500 ms gives 4, and under one
                // second gives 0.
                duration = (System.currentTimeMillis() - startTime) / 1000
            }
        } catch (ignored: Exception) {
        }

        stopAmplitudePolling()
        release()
    }


    companion object Factory {
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val CHANNEL_COUNT = 2



        private val isRecording = AtomicBoolean(false)
        // audio buffer size
        private val bufferSize = AudioRecord.getMinBufferSize(
            SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_ENCODING
        )

        /**
         * A null path yields null instead of a recorder. fileName is the last path segment, so
         * "/a/b/voice.3gp" gives "voice.3gp".
         */
        fun create(outputPath: String?): AudioRecorder? {
            return outputPath?.let { path ->
                val recorder = AudioRecorder()
                recorder.outputPath = path
                recorder.fileName = File(path).name

                recorder.configureRecorder()

                return@let recorder
            }
        }
    }
}
