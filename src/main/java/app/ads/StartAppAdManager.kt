/*
 * Drives one StartApp interstitial for the ad mediation layer. initialize decides from
 * GeneralPreferences and AdMediationManager whether the SDK runs with ads, and only in that case
 * creates the StartAppAd instance; until then, loading and showing do nothing. tryLoadAd requests
 * a load when the ad is not ready, and the event listener reports the outcome both to
 * AdBase.onAdLoaded and to AdHelper under STARTAPP. showAd displays a ready ad, and the display
 * handler reports completion to AdHelper once the ad is hidden or fails to show.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.utils.AdHelper
import app.util.Logger
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

class StartAppAdManager : AdBase() {
    /**
     * Stays null unless initialize took the ads-enabled branch, so the later methods check for
     * null first.
     */
    private var ad: StartAppAd? = null
    /**
     * Held in a field, so every showAd call passes the same listener instance.
     */
    private val displayListener: AdDisplayListener = AdDisplayHandler()
    private val eventListener = object : AdEventListener {
        override fun onFailedToReceiveAd(ad: Ad?) {
            val message = ad?.errorMessage ?: ""
            Logger.error("StartAppAdManager onFailedToReceiveAd $message")
            // Each load result goes to both onAdLoaded and AdHelper's loaded flag for
            // STARTAPP.
            onAdLoaded(false)
            AdHelper.onAdLoad(false, AdHelper.AdType.STARTAPP)
        }

        override fun onReceiveAd(ad: Ad) {
            Logger.error("StartAppAdManager onReceiveAd")
            onAdLoaded(true)
            AdHelper.onAdLoad(true, AdHelper.AdType.STARTAPP)
        }
    }

    private fun loadAd() {
        if (ad != null) {
            ad!!.loadAd(eventListener)
        }
    }

    fun tryLoadAd(): Boolean {
        try {
            StartAppAd.disableAutoInterstitial()
            // Returns true when no load is started here. Otherwise it starts an asynchronous load,
            // whose result arrives later in eventListener, and returns false.
            return if (ad == null || ad!!.isReady) {
                true
            } else {
                loadAd()
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun initialize(context: Context) {
        // Only an explicit false from hasNoAdsUnlocked enables ads, because the check uses ==
        // false; a null result also counts as disabled.
        val isEnabled = GeneralPreferences.Companion.getInstance()
            .hasNoAdsUnlocked() == false
        var consentTimestamp =
            GeneralPreferences.Companion.getInstance().getConsentTimestamp()
        val appId = context.getString(R.string.startapp_app_id)
        // A stored timestamp of zero or below is replaced by the current time before it is passed
        // to setUserConsent.
        if (consentTimestamp <= 0) {
            consentTimestamp = System.currentTimeMillis()
        }
        // There are three outcomes. If the service is enabled and ads are allowed, the SDK
        // initializes with the flag true and the ad is created. If the service is enabled but ads
        // are not allowed, or if the service is disabled, the SDK initializes with the flag false
        // and auto interstitials and the splash are turned off.
        if (AdMediationManager.AdService.STARTAPP.isEnabled()) {
            try {
                if (isEnabled) {
                    StartAppSDK.init(context, appId, true)
                    StartAppAd.disableSplash()
                    StartAppSDK.setUserConsent(
                        context,
                        "pas",
                        consentTimestamp,
                        true
                    )
                    ad = StartAppAd(context)
                    AdHelper.registerAd(true, AdHelper.AdType.STARTAPP)
                } else {
                    StartAppSDK.init(context, appId, false)
                    StartAppAd.disableAutoInterstitial()
                    StartAppAd.disableSplash()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // If setup throws, AdHelper records the STARTAPP ad as not registered.
                AdHelper.registerAd(false, AdHelper.AdType.STARTAPP)
            }
        } else {
            StartAppSDK.init(context, appId, false)
            StartAppAd.disableAutoInterstitial()
            StartAppAd.disableSplash()
        }
    }

    override fun showAd(activity: Activity): Boolean {
        try {
            // Only a ready ad is shown. A true return means the show was requested; the real
            // outcome arrives later through AdDisplayHandler.
            if (ad != null && ad!!.isReady) {
                if (ad != null) {
                    ad!!.showAd(displayListener)
                }
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private class AdDisplayHandler : AdDisplayListener {
        override fun adClicked(ad: Ad?) {
            Logger.error("StartAppAdManager adClicked")
        }

        override fun adDisplayed(ad: Ad?) {
            Logger.error("StartAppAdManager adDisplayed")
        }

        /**
         * A hidden ad counts as a completed show, and adNotDisplayed reports a failed one. Clicks
         * and displays are only logged.
         */
        override fun adHidden(ad: Ad?) {
            Logger.error("StartAppAdManager adHidden")
            AdHelper.onAdComplete(true, AdHelper.AdType.STARTAPP)
        }

        override fun adNotDisplayed(ad: Ad?) {
            Logger.error("StartAppAdManager adNotDisplayed")
            AdHelper.onAdComplete(false, AdHelper.AdType.STARTAPP)
        }
    }

    companion object {
        @Volatile
        private var instance: StartAppAdManager? = null

        /**
         * Same double-checked, volatile singleton as the other managers.
         */
        fun getInstance(): StartAppAdManager {
            return instance ?: synchronized(this) {
                instance ?: StartAppAdManager().also {
                    instance = it
                }
            }
        }
    }
}
