/*
 * Open base class whose initialize does nothing and whose showAd returns false, for subclasses to
 * override.
 */
package app.ads

import android.app.Activity
import android.content.Context

open class AdBase {
    open fun initialize(context: Context) {
    }

    open fun showAd(activity: Activity): Boolean {
        return false
    }

    protected fun onAdLoaded(loaded: Boolean) {
    }
}
