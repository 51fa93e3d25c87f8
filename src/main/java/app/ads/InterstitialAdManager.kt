/*
 * Forwards IronSource interstitial events to AdHelper as one shared instance. initAds runs only
 * once per instance: it installs the listener, registers with AdHelper and starts the first load.
 * After that, showAd shows an interstitial only when IronSource reports one ready. The listener
 * reports the outcome back to AdHelper. pauseAds and resumeAds pass the activity lifecycle on to
 * IronSource.
 */
package app.ads

import android.app.Activity
import app.util.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.tellavio.fakechat.telefun.utils.AdHelper

/**
 * The IronSource interstitial. Like StartAppAdManager it reports to AdHelper: registered on
 * initAds, loaded when ready, complete when closed, after which the next one loads.
 */
class InterstitialAdManager private constructor() {
    /**
     * Set on the first initAds call, so later calls neither replace the listener nor register with
     * AdHelper a second time.
     */
    private var initialized = false

    private val listener = object : InterstitialListener {
        override fun onInterstitialAdReady() {
            Logger.error("InterstitialAdManager onInterstitialAdReady")
            AdHelper.onAdLoad(true, AdHelper.AdType.IRONSOURCE)
        }

        override fun onInterstitialAdShowSucceeded() {
            Logger.error("InterstitialAdManager onInterstitialAdShowSucceeded")
        }

        // A failed show is reported as an incomplete ad; unlike a close, it starts no new load.
        override fun onInterstitialAdShowFailed(error: IronSourceError) {
            Logger.error("InterstitialAdManager onInterstitialAdShowFailed ${error.errorMessage}")
            AdHelper.onAdComplete(false, AdHelper.AdType.IRONSOURCE)
        }

        override fun onInterstitialAdClosed() {
            Logger.error("InterstitialAdManager onInterstitialAdClosed")
            // The next load starts as soon as the shown ad closes, so isAdReady can turn true
            // again before the next showAd.
            IronSource.loadInterstitial()
            AdHelper.onAdComplete(true, AdHelper.AdType.IRONSOURCE)
        }
    }

    /**
     * Asks IronSource on every read; nothing is cached here.
     */
    val isAdReady: Boolean
        get() = IronSource.isInterstitialReady()

    fun initAds(activity: Activity) {
        if (initialized) return
        initialized = true
        IronSource.setInterstitialListener(listener)
        AdHelper.registerAd(true, AdHelper.AdType.IRONSOURCE)
        IronSource.loadInterstitial()
    }

    fun pauseAds(activity: Activity) {
        IronSource.onPause(activity)
    }

    fun resumeAds(activity: Activity) {
        IronSource.onResume(activity)
    }

    /**
     * Returns false without showing when nothing is loaded. True means only that the show was
     * requested; the outcome arrives through the listener.
     */
    fun showAd(activity: Activity): Boolean {
        if (!IronSource.isInterstitialReady()) return false
        IronSource.showInterstitial()
        return true
    }

    companion object {
        @Volatile
        private var instance: InterstitialAdManager? = null

        /**
         * Double-checked locking, as in the other singletons.
         */
        fun getInstance(): InterstitialAdManager {
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdManager().also { instance = it }
            }
        }
    }
}
