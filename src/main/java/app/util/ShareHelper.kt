/*
 * Groups the app's share and store actions: sharing a text with the store link, opening the store
 * page, and saving a screenshot of the current window. takeScreenshot draws the window's root view
 * into a bitmap via captureView and writes it as a JPEG through saveBitmap. It then hands the
 * resulting path, or null, to the caller's callback. Every public method catches and prints
 * exceptions rather than throwing them.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ShareHelper {
    /**
     * The callback runs synchronously, and only when the activity has a window; with no window it
     * is never called. Bitmap.createBitmap throws for a zero width or height, for example before
     * layout. That exception falls outside this try and is caught by takeScreenshot.
     */
    private fun captureView(view: View, activity: Activity, callback: (bitmap: Bitmap) -> Unit) {
        if (activity.window != null) {
            val bitmap: Bitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            try {
                val canvas = Canvas(bitmap)
                view.draw(canvas)
                callback(bitmap)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * The store URL for this package and a trailing newline are appended directly after the
     * localized message text.
     */
    private fun getShareText(context: Context): String {

        return (context.getString(R.string.share_message) +
                "https://play.google.com/store/apps/details?id=" + context.packageName +
                "\n")
    }

    /**
     * Prefers a subfolder of the app-specific Pictures directory. getExternalFilesDir returns null
     * when shared storage is unavailable, and in that case MediaFileManager's export directory is
     * used instead.
     */
    private fun saveBitmap(activity: Activity, bitmap: Bitmap?): String? {
        var absolutePath: String? = null
        try {
            val format: DateFormat =
                SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())
            val todaysDate = Date()
            // The timestamp has one-second resolution, so two screenshots taken in the same second
            // get the same file name.
            val dateString: String = format.format(todaysDate)
            var dir: File? = null
            val screenshotsDirectory =
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (screenshotsDirectory != null) {
                dir = File(screenshotsDirectory, "Telefun")
            }

            if (dir != null) {
                if (!dir.isDirectory) {
                    dir.mkdirs()
                }
            } else {
                dir = MediaFileManager.getTypeDirectory(
                    activity.applicationContext,
                    MediaFileManager.Companion.StorageType.EXPORTED
                );
            }

            absolutePath = File(
                dir, "Screenshot_$dateString.jpg"
            ).absolutePath

            val file = File(absolutePath)
            // createNewFile just returns false when the file already exists, and FileOutputStream
            // then truncates and rewrites it either way.
            file.createNewFile()
            // Quality 100 is the highest JPEG setting, and use closes the stream even if compress
            // throws.
            FileOutputStream(file).use { ostream ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
                ostream.flush()
            }


            // The written path is passed to AppUtils.scanMediaFile only after the stream has been
            // closed.
            absolutePath?.let {
                AppUtils.scanMediaFile(
                    activity,
                    it
                )
            }
        } catch (th: Throwable) {
            th.printStackTrace()
            // Any failure makes the method report null, even if a file was partly created.
            absolutePath = null
        }

        return absolutePath
    }

    /**
     * Tries the market: URI first, and the flags keep that screen out of the history stack and
     * open it as a separate document. If that launch throws, for example when no app handles
     * market:, the same page is opened as a web URL without those flags.
     */
    fun rateApp(context: Context?, packageName: String) {
        context ?: return
        try {
            // An empty package name opens nothing.
            if (TextUtils.isEmpty(packageName)) return
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
            ).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
            }
            try {
                context.startActivity(marketIntent)
            } catch (e: Exception) {
                try {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same two-step fallback as rateApp, but with this app's own package name.
     */
    fun rateThisApp(context: Context?) {
        context ?: return
        try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${context.packageName}")
            ).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
            }
            try {
                context.startActivity(marketIntent)
            } catch (e: Exception) {
                try {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun shareApp(context: Context?) {
        context ?: return
        try {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    context.getString(R.string.app_name)
                )
                putExtra(
                    Intent.EXTRA_TEXT,
                    getShareText(context)
                )
                type = "text/plain"
            }

            // The chooser lets the user pick the target app each time.
            val shareIntent = Intent.createChooser(sendIntent, "Share")
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun shareAppToPackage(activity: FragmentActivity, packageName: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND

            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                activity.getString(R.string.app_name)
            )
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getShareText(activity)
            )

            intent.type = "text/plain"
            // Restricting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is not installed. The first catch turns that
            // case into a toast.
            intent.setPackage(packageName)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.toast(
                activity.applicationContext,
                "App not installed"
            )
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun takeScreenshot(activity: Activity, onBitmapSaved: (path: String?) -> Unit) {
        try {

            val rootView: View = activity.window.decorView.rootView
            captureView(rootView, activity) { bmp ->
                val path = saveBitmap(activity, bmp)
                // path is null if saving failed.
                onBitmapSaved(path)
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }
}
