// Stand-in for the IronSource mediation SDK (IronSource, IronSourceBannerLayout, ISBannerSize): no
// ad service is reached. A banner is a plain coloured strip with the word "Ad"; an interstitial
// loads at once and, when shown, reports shown and then closed.
package com.ironsource.mediationsdk

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.ironsource.mediationsdk.sdk.InterstitialListener

class ISBannerSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = ISBannerSize(320, 50)
    }
}

class IronSourceBannerLayout(activity: Activity, val size: ISBannerSize) : FrameLayout(activity) {
    var bannerListener: BannerListener? = null
        private set

    fun setBannerListener(listener: BannerListener) {
        bannerListener = listener
    }
}

object IronSource {
    private var interstitialListener: InterstitialListener? = null
    private var interstitialReady = false
    private var resumed = false

    fun createBanner(activity: Activity, size: ISBannerSize): IronSourceBannerLayout =
        IronSourceBannerLayout(activity, size)

    /**
     * Every load succeeds here, unlike the SDK, which calls onBannerAdLoadFailed when no ad is
     * available.
     */
    fun loadBanner(banner: IronSourceBannerLayout?) {
        if (banner == null) return
        val density = banner.resources.displayMetrics.density
        val ad = TextView(banner.context)
        ad.text = "Ad"
        ad.gravity = Gravity.CENTER
        ad.setTextColor(Color.WHITE)
        ad.setBackgroundColor(Color.parseColor("#455A64"))
        banner.removeAllViews()
        banner.addView(ad, FrameLayout.LayoutParams(
            (banner.size.width * density).toInt(), (banner.size.height * density).toInt(),
            Gravity.CENTER))
        Handler(Looper.getMainLooper()).post { banner.bannerListener?.onBannerAdLoaded() }
    }

    /**
     * Only the strip is removed, so the same layout can be loaded again, unlike the SDK, where a
     * destroyed banner cannot be reused.
     */
    fun destroyBanner(banner: IronSourceBannerLayout) {
        banner.removeAllViews()
    }

    fun onResume(activity: Activity) {
        resumed = true
    }

    fun onPause(activity: Activity) {
        resumed = false
    }

    fun setInterstitialListener(listener: InterstitialListener) {
        interstitialListener = listener
    }

    /**
     * The interstitial always becomes ready, unlike the SDK, whose loads can fail for lack of an
     * ad.
     */
    fun loadInterstitial() {
        Handler(Looper.getMainLooper()).post {
            interstitialReady = true
            interstitialListener?.onInterstitialAdReady()
        }
    }

    fun isInterstitialReady(): Boolean = interstitialReady

    // Like the SDK, a paused app shows nothing and reports the failure.
    fun showInterstitial() {
        val shown = interstitialReady && resumed
        if (shown) interstitialReady = false
        Handler(Looper.getMainLooper()).post {
            val listener = interstitialListener ?: return@post
            if (shown) {
                listener.onInterstitialAdShowSucceeded()
                listener.onInterstitialAdClosed()
            } else {
                listener.onInterstitialAdShowFailed(IronSourceError("No ad to show"))
            }
        }
    }
}
