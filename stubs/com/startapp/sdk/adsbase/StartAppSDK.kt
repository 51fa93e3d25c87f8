// Stand-in for the Start.io SDK (StartAppSDK, Ad, StartAppAd): no ad service is reached. An
// interstitial loads at once and, when shown, reports displayed and then hidden.
package com.startapp.sdk.adsbase

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener
import com.startapp.sdk.adsbase.adlisteners.AdEventListener

object StartAppSDK {
    /**
     * Does nothing and ignores the app id, unlike Start.io, whose ads need this call first.
     */
    fun init(context: Context, appId: String, returnAdsEnabled: Boolean) {
    }

    /**
     * The consent is dropped, unlike Start.io, which keeps it.
     */
    fun setUserConsent(context: Context, consentType: String, timestamp: Long, enabled: Boolean) {
    }
}

// The stand-in never fails to load, so no ad carries an error message.
open class Ad {
    val errorMessage: String? = null
}

class StartAppAd(private val context: Context) : Ad() {
    var isReady = false
        private set

    // Results arrive later on the main thread, as the SDK's do.
    fun loadAd(listener: AdEventListener) {
        Handler(Looper.getMainLooper()).post {
            isReady = true
            listener.onReceiveAd(this)
        }
    }

    fun showAd(listener: AdDisplayListener): Boolean {
        val shown = isReady
        isReady = false
        Handler(Looper.getMainLooper()).post {
            if (shown) {
                listener.adDisplayed(this)
                listener.adHidden(this)
            } else {
                listener.adNotDisplayed(this)
            }
        }
        return shown
    }

    companion object {
        fun disableSplash() {
        }

        fun disableAutoInterstitial() {
        }
    }
}
