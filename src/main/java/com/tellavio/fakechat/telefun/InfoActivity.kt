/*
 * Shows an info screen whose back, share, rate and three promotion rows all route through one
 * click handler. Each row calls a ShareHelper action and then logs the matching Analytics event.
 * The promotion rows each pass a fixed package name and log a sponsored install click labelled
 * with their string resource.
 */
package com.tellavio.fakechat.telefun

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import app.util.ShareHelper
import app.ads.Analytics

class InfoActivity : BannerActivity(), View.OnClickListener {
    private fun setupListeners() {
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        // All rows share this activity as listener, so onClick tells them apart by view id.
        findViewById<RelativeLayout>(R.id.rlWhatsappShare).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlShare).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlRate).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlWhatsMock).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlFakenger).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlArcheryDay).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlWhatsappShare -> {
                // Shares through a single fixed package instead of the system chooser used by
                // rlShare.
                ShareHelper.shareAppToPackage(this, "com.whatsapp")
                Analytics.getInstance().logAppShare(Analytics.SharePlatform.WHATSAPP)
            }
            R.id.rlShare -> {
                ShareHelper.shareApp(this)
                Analytics.getInstance().logAppShare(Analytics.SharePlatform.SHARE_INTENT)
            }
            R.id.rlRate -> {
                ShareHelper.rateThisApp(this)
                // The class's simple name is the screen label for the rate event.
                val screen = InfoActivity::class.java.simpleName
                Analytics.getInstance().logRate(screen)
            }
            R.id.rlWhatsMock -> {
                // rateApp is given another package name here rather than this app's own.
                ShareHelper.rateApp(this, "com.applylabs.whatsmock.free")
                val label = getString(R.string.promo_whatsmock)
                // The label is the localized promo string, so the logged value depends on the
                // device locale.
                Analytics.getInstance().logSponsoredInstalls(label, Analytics.AdAction.CLICK)
            }
            R.id.rlFakenger -> {
                ShareHelper.rateApp(this, "com.tellavio.fakechat.fakenger")
                val label = getString(R.string.promo_fakenger)
                Analytics.getInstance().logSponsoredInstalls(label, Analytics.AdAction.CLICK)
            }
            R.id.rlArcheryDay -> {
                ShareHelper.rateApp(this, "com.playfast.archeryday")
                val label = getString(R.string.promo_archery_day)
                Analytics.getInstance().logSponsoredInstalls(label, Analytics.AdAction.CLICK)
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        setupListeners()
    }
}
