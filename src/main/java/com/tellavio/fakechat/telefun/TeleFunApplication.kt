/*
 * Sets up app-wide singletons when the process starts, in a fixed order: preferences, ad
 * mediation, analytics and the theme. It then configures PolicyManager for the disclaimer and
 * GDPR. The consent provider list comes from the ad services that report themselves as enabled,
 * and AdMediationManager is initialized before that list is built. Next it sets the log level. On
 * the first run of a changed version it disables AdHelper and switches to the dark theme if the
 * system is in night mode.
 */
package com.tellavio.fakechat.telefun

import android.content.res.Configuration
import androidx.multidex.MultiDexApplication
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.library.play_policy.Language
import com.tellavio.library.play_policy.PolicyProvider
import com.tellavio.library.play_policy.PolicyType
import app.util.Logger
import app.ads.AdMediationManager
import app.ads.Analytics
import app.ads.GeneralPreferences
import app.ads.SessionManager
import app.ads.ThemeManager
import policy.PolicyManager
import java.util.Collections

/**
 * The type Tele fun application.
 */
class TeleFunApplication : MultiDexApplication() {
    /**
     * The list always starts with FIREBASE and GOOGLE_ANALYTICS, then adds providers in
     * AdService.values() order. If only IRONSOURCE is enabled, the result is FIREBASE,
     * GOOGLE_ANALYTICS, IRON_SOURCE, CHARTBOOST.
     */
    private fun buildPolicyProviders(): Array<PolicyProvider> {
        // adding the providers according to preferences
        val selectedProviders: MutableList<PolicyProvider> =
            ArrayList<PolicyProvider>()
        // firebase
        Collections.addAll(selectedProviders, *arrayOf<PolicyProvider>(
            PolicyProvider.FIREBASE,
            PolicyProvider.GOOGLE_ANALYTICS))

        // For the currently enabled ad services, add their corresponding providers
        for (service: AdMediationManager.AdService? in
        AdMediationManager.AdService.values()) {
            // The null-aware call compared with true skips both null entries and disabled
            // services.
            if (service?.isEnabled() == true) {
                when (service) {
                    AdMediationManager.AdService.ADMOB -> {
                        // admob
                        selectedProviders.add(PolicyProvider.ADMOB)
                    }

                    AdMediationManager.AdService.UNITY -> {
                        // unity
                        selectedProviders.add(PolicyProvider.UNITY)
                    }

                    // IRONSOURCE is the only service that adds two providers.
                    AdMediationManager.AdService.IRONSOURCE -> {
                        // iron source
                        selectedProviders.add(PolicyProvider.IRON_SOURCE)
                        // Chartboost
                        selectedProviders.add(PolicyProvider.CHARTBOOST)
                    }

                    AdMediationManager.AdService.STARTAPP -> {
                        // start io
                        selectedProviders.add(PolicyProvider.STARTAPP)
                    }

                    AdMediationManager.AdService.APPLOVIN -> {
                        // applovin
                        selectedProviders.add(PolicyProvider.APPLOVIN)
                    }

                    AdMediationManager.AdService.INMOBI -> {
                        // inmobi
                        selectedProviders.add(PolicyProvider.INMOBI)
                    }

                    AdMediationManager.AdService.VUNGLE -> {
                        // vungle
                        selectedProviders.add(PolicyProvider.VUNGLE)
                    }

                    else -> {
                    }
                }
            }
        }

        // Services with no branch fall into else and add no provider.
        return selectedProviders.toTypedArray()
    }

    /**
     * called when it is being created
     */
    override fun onCreate() {
        super.onCreate()

        // Preferences come first. The ad manager is initialized before buildPolicyProviders reads
        // each service's enabled state for the PolicyManager setup below.
        GeneralPreferences.getInstance().init(applicationContext)
        // initialize ad manager
        AdMediationManager.getInstance().init(applicationContext)
        // initialize analytics
        Analytics.getInstance().init(applicationContext)
        // set the theme
        ThemeManager.loadTheme()
        // preparing the policy manager
        val legal: PolicyManager =
            PolicyManager.init(
                applicationContext,
                PolicyType.DISCLAIMER,
                PolicyType.GDPR)
        // building providers
        val selectedProviders: Array<PolicyProvider> =
            buildPolicyProviders()
        // finalize
        legal.setProviders(*selectedProviders)
            .setPrivacyPolicy(
                "",
                "https://legal.example/privacy-policy?app=telefun")
            .setDescription(getString(R.string.intro_desc2))
            .setTermsOfUse(
                "",
                "https://legal.example/terms-of-use")
            .setLanguages(
                Language.GERMAN,
                Language.SPANISH,
                Language.ITALIAN,
                Language.PORTUGUESE_BRAZIL,
                Language.PORTUGUESE_PORTUGAL)
            .setCancelable(true).setDefaults()
            .setProPackageName("com.tellavio.fakechat.telefun.pro")

        try {
            // If setting the log level fails, the exception is ignored and startup continues.
            Logger.setLevel(Logger.LogSink.LogLevel.Defaults.level())
        } catch (ignored: Exception) {
        }


        // The whole version-change block shares one try, so an exception silently skips its
        // remaining steps.
        try {
            val session = SessionManager.getInstance()

            // first run of a new version
            if (session.isVersionChanged(applicationContext)) {
                AdHelper.disable()

                // Masking uiMode keeps only the night bits; only UI_MODE_NIGHT_YES switches to
                // DARK, while NO or UNDEFINED keep the loaded theme.
                val nightModeFlags =
                    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    ThemeManager.setTheme(ThemeManager.AppTheme.DARK)
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
