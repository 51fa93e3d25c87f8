package com.tellavio.fakechat.telefun

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.startapp.sdk.ads.banner.Banner
import helpers.BannerSizeHelper
import app.util.Logger
import app.ads.AdMediationManager
import java.util.concurrent.atomic.AtomicInteger

/**
 * Abstract Activity with ad support
 */
abstract class BannerActivity : BaseActivity(),
    OptionsDialog.ButtonClickListener {
    private var ironSourceBanner: IronSourceBannerLayout? = null

    private var adPlaceholder: View? = null

    private var startAppBanner: Banner? = null
    private var bannerLayout: RelativeLayout? = null

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Chooses this screen's banner and interstitial services before its layout is set.
        AdMediationManager.getInstance().onActivityCreated(this)

        // instanceCount lives in the companion, so it counts every live subclass instance
        // together.
        instanceCount.incrementAndGet()
    }

    /**
     * called on destroy
     */
    override fun onDestroy() {
        // Only the last BannerActivity being destroyed prepares the next ad, and only when ads are
        // enabled. The destroying activity is the one passed in.
        if (instanceCount.decrementAndGet() == 0) {
            // if no other instances are running, preparing another interstitial
            if (AdMediationManager.getInstance()
                    .isAdsEnabled()
            ) {
                AdMediationManager
                    .getInstance()
                    .prepare(
                        this)
            }
        }


        // The IronSource banner is destroyed before super.onDestroy. Errors are printed and do not
        // block teardown.
        try {
            // destroy
            val banner = ironSourceBanner
            if (banner != null) {
                IronSource.destroyBanner(banner)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * called on pause
     */
    protected override fun onPause() {
        super.onPause()
        // Forwards pause and resume to the mediation manager so ads follow this activity's
        // lifecycle.
        AdMediationManager.getInstance()
            .onPause(this)
    }

    /**
     * called on resume
     */
    protected override fun onResume() {
        super.onResume()
        AdMediationManager.getInstance()
            .onResume(this)
    }

    /**
     * sets content view
     *
     * @param layoutID layout id
     */
    override fun setContentView(layoutID: Int) {
        // Every subclass layout goes through this override. The ad_layout, bannerLayout and
        // startapp_banner views are all optional; a missing one is skipped. The StartApp banner is
        // always hidden first and shown again only when ads are enabled and STARTAPP is the
        // current banner service.
        super.setContentView(layoutID)

        try {
            // initialize
            adPlaceholder = findViewById<View>(R.id.ad_layout)
            bannerLayout = findViewById<RelativeLayout>(R.id.bannerLayout)
            startAppBanner = findViewById<Banner>(R.id.startapp_banner)


            if (adPlaceholder != null) {
                if (AdMediationManager.getInstance()
                        .isAdsEnabled()
                ) {
                    // unhide it
                    adPlaceholder?.visibility = View.VISIBLE
                } else {
                    // hide it
                    adPlaceholder?.visibility = View.GONE
                }
            }

            // hiding the startapp banner
            hideStartAppBanner()

            // load banner
            if (AdMediationManager.getInstance()
                    .isAdsEnabled()
            ) {
                // showing the start app banner
                showStartAppBanner()
                // all other services: banner view will already have been defined in the layout
                setupBannerForNetwork()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // start app
    private fun hideStartAppBanner() {
        startAppBanner?.hideBanner()
    }

    //create IronSource Banner
    private fun createIronSourceBanner() {
        try {
            // No banner is created without a bannerLayout host or while the activity is finishing.
            // The listener is attached before loadBanner so load results reach bannerListener.
            if (bannerLayout != null
                && !this.isFinishing()
            ) {
                // creating
                ironSourceBanner =
                    IronSource.createBanner(
                        this,
                        BannerSizeHelper.bannerSize)
                // params
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                // setting param to banner
                ironSourceBanner?.setLayoutParams(params)
                // add view
                bannerLayout?.addView(ironSourceBanner)
                // Banner Listener
                ironSourceBanner?.setBannerListener(bannerListener)
                // perform loading
                IronSource.loadBanner(ironSourceBanner)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupBannerForNetwork() {
        // only for these type of ad networks
        try {
            if (AdMediationManager.getInstance()
                    .getCurrentBannerAd() != null
            ) {
                // Only STARTAPP and IRONSOURCE have banner handling here. Any other service leaves
                // the layout as defined in XML.
                when (AdMediationManager.getInstance()
                    .getCurrentBannerAd()) {
                    AdMediationManager.AdService.STARTAPP -> {
                        if (startAppBanner != null) {
                        }
                        Logger.debug("loadBannerAd called on Startapp banner")
                    }

                    AdMediationManager.AdService.IRONSOURCE -> {
                        // ironsource banner create
                        createIronSourceBanner()
                        Logger.debug("Ironsource banner created")
                    }

                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // start app
    private fun showStartAppBanner() {
        // check if banner provider is StartApp
        if (AdMediationManager.getInstance()
                .getCurrentBannerAd() != null
        ) {
            // starting the ad banner
            if (AdMediationManager.getInstance()
                    .getCurrentBannerAd() == AdMediationManager.AdService.STARTAPP
            ) {
                // show banner
                startAppBanner?.showBanner()
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // ironsource banner LISTENER
    //-------------------------------------------------------------------------------------
    private val bannerListener: BannerListener =
        object : BannerListener {
            override fun onBannerAdLoaded() {
                //Called after a banner ad has been successfully loaded
                Logger.error("IronSourceBanner onBannerAdLoaded")
            }

            override fun onBannerAdLoadFailed(error: IronSourceError) {
                //Called after a banner has attempted to load an ad but failed.
                Logger.error("IronSourceBanner onBannerAdLoadFailed")
                // Removing a view must happen on the UI thread, so the failure handling is posted
                // with runOnUiThread.
                this@BannerActivity.runOnUiThread {
                    removeBannerView(
                        this@BannerActivity)
                }
            }

            override fun onBannerAdClicked() {
                //Called after a banner has been clicked.
                Logger.error("IronSourceBanner onBannerAdClicked")
            }

            override fun onBannerAdScreenPresented() {
                //Called when a banner is about to present a full screen content.
                Logger.error("IronSourceBanner onBannerAdScreenPresented")
            }

            override fun onBannerAdScreenDismissed() {
                //Called after a full screen content has been dismissed
                Logger.error("IronSourceBanner onBannerAdScreenDismissed")
            }

            override fun onBannerAdLeftApplication() {
                //Called when a user would be taken out of the application context.
                Logger.error("IronSourceBanner onBannerAdLeftApplication")
            }

            // Only detaches the failed banner from bannerLayout. The IronSource banner object
            // itself is destroyed later in onDestroy.
            private fun removeBannerView(activity: BannerActivity) {
                try {
                    if (!activity.isFinishing
                        && activity.bannerLayout != null && activity.ironSourceBanner != null
                    ) {
                        val bannerLayout = activity.bannerLayout
                        bannerLayout!!.removeView(activity.ironSourceBanner)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    companion object {
        // number of opened activities
        private val instanceCount: AtomicInteger =
            AtomicInteger()
    }
}
