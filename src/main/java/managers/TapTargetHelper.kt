/*
 * Shows tips through the TapTargetView library behind one shared instance. show builds the
 * TapTarget and forwards each library event to the caller's TapTargetListener along with the
 * highlighted view. showForLayout works out a radius that covers the view and then calls show. The
 * instance also keeps the noContacts flag that screens set.
 */
package managers

import android.app.Activity
import android.view.View
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

/**
 * Shows the one-time tips: a TapTargetView circle around a view, with a title and a description.
 * The tip's taps go to a TapTargetListener with the highlighted view.
 */
class TapTargetHelper private constructor() {

    interface TapTargetListener {
        fun onTargetClick(view: View?)
        fun onTargetLongClick(view: View?)
        fun onTargetCancel(view: View?)
        fun onOuterCircleClick(view: View?)

        // Called with the highlighted view's id once the tip is gone.
        fun onTargetDismissed(viewId: Int) {
        }
    }

    /**
     * Shared by every screen, since there is one helper; it stays false until a screen sets it.
     */
    private var noContacts = false

    /**
     * Screens with a contact list tell whether it is empty.
     */
    fun setNoContacts(noContacts: Boolean) {
        this.noContacts = noContacts
    }

    /**
     * radius is the target circle's radius in dp.
     */
    fun show(
        activity: Activity, view: View?, title: String, description: String,
        cancelable: Boolean, tintTarget: Boolean, transparentTarget: Boolean, radius: Int,
        listener: TapTargetListener
    ) {
        // A null view shows no tip and calls no listener method.
        if (view == null) return
        // An empty description becomes null, so the tip shows its title alone.
        val target = TapTarget.forView(view, title, description.ifEmpty { null })
            .cancelable(cancelable)
            .tintTarget(tintTarget)
            .transparentTarget(transparentTarget)
            .targetRadius(radius)
        TapTargetView.showFor(activity, target, object : TapTargetView.Listener() {
            override fun onTargetClick(tapTargetView: TapTargetView) {
                // The library's default click and cancel handling dismisses the tip. The long
                // click and outer circle handlers skip the super call, so those taps leave the tip
                // showing.
                super.onTargetClick(tapTargetView)
                listener.onTargetClick(view)
            }

            override fun onTargetLongClick(tapTargetView: TapTargetView) {
                listener.onTargetLongClick(view)
            }

            override fun onTargetCancel(tapTargetView: TapTargetView) {
                super.onTargetCancel(tapTargetView)
                listener.onTargetCancel(view)
            }

            override fun onOuterCircleClick(tapTargetView: TapTargetView) {
                listener.onOuterCircleClick(view)
            }

            override fun onTargetDismissed(tapTargetView: TapTargetView, userInitiated: Boolean) {
                // The view is known to be non-null here; its id is View.NO_ID when none was set.
                listener.onTargetDismissed(view.id)
            }
        })
    }

    /**
     * For a layout: the circle is sized to cover the whole view.
     */
    fun showForLayout(
        activity: Activity, view: View?, title: String, description: String,
        cancelable: Boolean, tintTarget: Boolean, transparentTarget: Boolean,
        listener: TapTargetListener
    ) {
        if (view == null) return
        val density = view.resources.displayMetrics.density
        // Integer division comes first, then division by density: a 301 by 200 pixel view at
        // density 2 gives 301 / 2 = 150, then 75 dp. Before layout, width and height are 0, so the
        // radius is 0.
        val radius = (maxOf(view.width, view.height) / 2 / density).toInt()
        show(activity, view, title, description, cancelable, tintTarget, transparentTarget, radius, listener)
    }

    companion object {
        private val instance = TapTargetHelper()

        fun getInstance(): TapTargetHelper = instance
    }
}
