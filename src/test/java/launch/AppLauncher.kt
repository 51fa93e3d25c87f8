/*
 * Renders the app's first screen to a PNG file. It finds the launcher activity by querying the
 * package manager, builds it with Robolectric, and lets 3 seconds of looper time pass so delayed
 * work such as a dialog can appear. It then draws the activity window, and over it any dialog
 * still showing, onto one 1080 by 1920 bitmap. draw() measures and lays out each view itself at
 * the size it is given before drawing, and centres it on the bitmap.
 */
package launch

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as the phone would: the Application, then the manifest's launcher activity, and
 * writes the screen that comes up (with any dialog on top) to target/screens/launch.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when the package declares no launcher activity; when several match, the
        // first one is used.
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        // The class name is set on the intent so the activity sees the component it was started
        // for.
        intent.setClassName(app, info.name)
        val activityClass = Class.forName(info.name).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        draw(activity.window.decorView, canvas, 1080, 1920)
        // Only the latest dialog is drawn, and only while it is showing. It is drawn 960 pixels
        // wide at its own content height.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            draw(it, canvas, 960, View.MeasureSpec.UNSPECIFIED)
        }
        val out = File("target/screens/launch.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality of 100 has no effect on the file.
        out.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + out.absolutePath)
    }

    private fun draw(view: View, canvas: Canvas, width: Int, height: Int) {
        // View.MeasureSpec.UNSPECIFIED is 0, so a height of 0 is taken as unspecified; any other
        // height is exact.
        val h = if (height == View.MeasureSpec.UNSPECIFIED) View.MeasureSpec.makeMeasureSpec(0, height)
        else View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), h)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // save and restore keep one view's translation from carrying over into the next draw.
        canvas.save()
        // For example, a dialog measured 960 by 600 is moved 60 pixels right and 660 down, while
        // the window, filling 1080 by 1920, stays at 0,0.
        canvas.translate((1080 - view.measuredWidth) / 2f, (1920 - view.measuredHeight) / 2f)
        view.draw(canvas)
        canvas.restore()
    }
}
