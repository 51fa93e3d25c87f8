/*
 * Chooses which ad network serves banner, interstitial and video ads. It rotates through the
 * AdService entries in declaration order and persists the last choice for each type. init reads
 * the no-ads unlock, counts enabled services and initializes the StartApp manager.
 * onActivityCreated then loads the saved ordinals as JSON from GeneralPreferences, moves each type
 * to the next enabled service that supports it, and saves again. showAd sends the request to the
 * IRONSOURCE or STARTAPP manager, and one process-wide instance from getInstance holds all of this
 * state.
 */
package app.ads

import android.app.Activity
import android.content.Context
import app.ads.AdMediationManager.AdService.AdType.TYPE_BANNER
import app.ads.AdMediationManager.AdService.AdType.TYPE_INTERSTITIAL
import app.ads.AdMediationManager.AdService.AdType.TYPE_VIDEO
import app.ads.AdMediationManager.AdService.IRONSOURCE
import app.ads.AdMediationManager.AdService.STARTAPP
import app.util.Logger
import com.squareup.moshi.Moshi
import java.io.IOException

class AdMediationManager private constructor() {

    /**
     * Each entry's flags say whether its SDK is switched on and which ad types it can serve.
     * Declaration order is the rotation order, and the ordinals are what gets persisted, so
     * reordering entries changes both the rotation and the meaning of saved state.
     */
    enum class AdService(
        private val sdkEnabled: Boolean,
        private val bannerSupported: Boolean,
        private val interstitialSupported: Boolean,
        private val videoSupported: Boolean
    ) {
        ADMOB(
            false,
            true,
            true,
            true
        ),
        LEADBOLT(
            false,
            true,
            true,
            true
        ),
        UNITY(
            false,
            false,
            true,
            true
        ),
        /**
         * IRONSOURCE and STARTAPP are the only entries with sdkEnabled true, so banners and
         * interstitials alternate between them and video finds no service.
         */
        IRONSOURCE(
            true,
            true,
            true,
            false
        ),
        STARTAPP(
            true,
            true,
            true,
            false
        ),
        APPLOVIN(
            false,
            true,
            true,
            false
        ),
        INMOBI(
            false,
            true,
            true,
            false
        ),
        CHARTBOOST(
            false,
            true,
            true,
            false
        ),
        VUNGLE(
            false,
            false,
            true,
            true
        ),
        INHOUSE(
            false,
            false,
            true,
            false),
        /**
         * Returned when nothing matches; all its flags are false, so the search itself never
         * selects it.
         */
        UNDEFINED(
            false,
            false,
            false,
            false
        );

        fun isEnabled(): Boolean {
            return sdkEnabled
        }

        /**
         * Determines if the ad service supports a given ad type
         */
        fun supportsAdType(adType: AdType?): Boolean {
            // A null type is treated as unsupported rather than failing.
            if (adType == null) {
                return false
            }
            return when (adType) {
                TYPE_BANNER -> bannerSupported
                TYPE_INTERSTITIAL -> interstitialSupported
                TYPE_VIDEO -> videoSupported
            }
        }

        enum class AdType {
            TYPE_BANNER,
            TYPE_INTERSTITIAL,
            TYPE_VIDEO
        }

        companion object {
            /**
             * Finds the next enabled ad service after the given ordinal that supports an ad type,
             * wrapping around to the start of the list
             */
            fun findAvailableAd(currentAdOrdinal: Int, adType: AdType): AdService {
                var nextAd = UNDEFINED
                // The forward pass runs from the entry after currentAdOrdinal to the end. For
                // example, for banners starting from 3 (IRONSOURCE) it checks 4 and finds
                // STARTAPP.
                for (i in currentAdOrdinal + 1 until values().size) {
                    val service = values()[i]
                    if (service.isEnabled() && service.supportsAdType(adType)) {
                        nextAd = service
                        break
                    }
                }
                // loop to beginning
                if (nextAd == UNDEFINED && currentAdOrdinal >= 0) {
                    // The wrap-around pass includes currentAdOrdinal itself, so a lone matching
                    // service is picked again. For example, from 4 (STARTAPP) the forward pass
                    // finds nothing for banners and this pass returns IRONSOURCE at 3. A negative
                    // ordinal skips this pass.
                    for (i in 0..currentAdOrdinal) {
                        val service = values()[i]
                        if (service.isEnabled() && service.supportsAdType(adType)) {
                            nextAd = service
                            break
                        }
                    }
                }
                // For video no enabled service qualifies, so UNDEFINED (ordinal 10) comes back.
                // Starting from 10, both passes again yield UNDEFINED.
                return nextAd
            }
        }
    }

    /**
     * Current service for each ad type, set by the rotate methods; these stay null until
     * loadAdState has run.
     */
    private var interstitialAd: AdService? = null
    private var bannerAd: AdService? = null
    private var videoAd: AdService? = null
    private var interstitialShowCount = 0
    private var videoShowCount = 0
    /**
     * Stays true until init checks whether the no-ads unlock is present.
     */
    private var adsEnabled = true
    /**
     * Last chosen ordinal for each ad type, serialized with Moshi into
     * GeneralPreferences.adTrackData.
     */
    private var adState = AdOrdinalState()
    /**
     * Incremented in init for each enabled service while ads are enabled.
     */
    private var enabledServiceCount = 0

    /**
     * Pulls the counters back once they reach a threshold. Video at 10 or more becomes 10 (for
     * example 12 + 5 = 17 >= 15 gives 10), and interstitial at 15 or more becomes 15.
     */
    private fun clampShowCounts() {
        if (videoShowCount + 5 >= 15) {
            videoShowCount = 10
        }
        if (interstitialShowCount + 5 >= 20) {
            interstitialShowCount = 15
        }
    }

    /**
     * Any serialization or storage exception is printed and swallowed, leaving the new state only
     * in memory.
     */
    private fun saveAdState() {
        try {
            val adStateJson = Moshi.Builder()
                .build()
                .adapter(AdOrdinalState::class.java)
                .toJson(adState)
            GeneralPreferences.getInstance().adTrackData = adStateJson
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Missing JSON starts a fresh state and saves it at once. A null decode or an IOException also
     * falls back to a fresh state, while other exception types propagate to the caller.
     */
    private fun loadAdState() {
        val adStateJson = GeneralPreferences.getInstance().adTrackData
        if (adStateJson == null) {
            adState =
                AdOrdinalState()
            saveAdState()
        } else {
            try {
                val decodedAdState = Moshi.Builder()
                    .build()
                    .adapter(AdOrdinalState::class.java)
                    .fromJson(adStateJson)
                adState = decodedAdState ?: AdOrdinalState()
            } catch (e: IOException) {
                e.printStackTrace()
                adState = AdOrdinalState()
            }
        }
        // Rotating from the saved ordinals advances each type one step per load; for example, a
        // saved banner ordinal of 3 gives STARTAPP this time. rotateBannerAd saves by itself but
        // the interstitial and video rotations do not, so the final save is what persists them.
        rotateBannerAd(adState.bannerAdOrdinal)
        rotateInterstitialAd(adState.interstitialAdOrdinal)
        rotateVideoAd(adState.videoAdOrdinal)
        saveAdState()
    }

    private fun rotateBannerAd(currentAdOrdinal: Int) {
        // find type available
        bannerAd = AdService.findAvailableAd(currentAdOrdinal, TYPE_BANNER)
        // Storing the chosen ordinal makes the next load start its search after this service.
        adState.bannerAdOrdinal = if (bannerAd == null) 0 else bannerAd!!.ordinal
        Logger.debug("AdMediationManagerLog currentBannerAd: $bannerAd")
        saveAdState()
    }

    private fun rotateInterstitialAd(currentAdOrdinal: Int) {
        // find type available
        interstitialAd = AdService.findAvailableAd(currentAdOrdinal, TYPE_INTERSTITIAL)
        adState.interstitialAdOrdinal = if (interstitialAd == null) 0 else interstitialAd!!.ordinal
        Logger.debug("AdMediationManagerLog currentInterstitialAd: $interstitialAd")
    }

    private fun rotateVideoAd(currentAdOrdinal: Int) {
        // find type available
        videoAd = AdService.findAvailableAd(currentAdOrdinal, TYPE_VIDEO)
        adState.videoAdOrdinal = if (videoAd == null) 0 else videoAd!!.ordinal
        Logger.debug("AdMediationManagerLog currentVideoAd: $videoAd")
    }

    fun getCurrentBannerAd(): AdService? {
        return bannerAd
    }

    fun isAdsEnabled(): Boolean {
        return adsEnabled
    }

    fun onResume(activity: Activity) {
        if (adsEnabled) {
            InterstitialAdManager.getInstance().resumeAds(activity)
        }
        System.currentTimeMillis()
    }

    fun onPause(activity: Activity) {
        if (adsEnabled) {
            InterstitialAdManager.getInstance().pauseAds(activity)
        }
    }

    fun init(context: Context) {
        val preferences = AdPreferences.getInstance()
        // This must come before the AdPreferences reads at the end, which need its
        // SharedPreferences. With the current flags only STARTAPP is counted, so
        // enabledServiceCount rises by 1 per call when ads are enabled.
        preferences.init(context)
        adsEnabled = !GeneralPreferences.getInstance().hasNoAdsUnlocked()
        if (AdService.ADMOB.isEnabled() && adsEnabled) {
            enabledServiceCount++
        }
        if (AdService.INMOBI.isEnabled() && adsEnabled) {
            enabledServiceCount++
        }
        if (AdService.LEADBOLT.isEnabled() && adsEnabled) {
            enabledServiceCount++
        }
        if (AdService.APPLOVIN.isEnabled() && adsEnabled) {
            enabledServiceCount++
        }
        if (AdService.STARTAPP.isEnabled() && adsEnabled) {
            enabledServiceCount++
            StartAppAdManager.getInstance().initialize(context)
        }
        AdService.UNITY.isEnabled()
        if (AdService.INHOUSE.isEnabled() && adsEnabled) {
            enabledServiceCount++
        }

        preferences.getLastVideoAdDay()
        preferences.getTotalVideoAdsToday()
    }

    fun onActivityCreated(activity: Activity) {
        // Runs on every activity creation, so every ad type moves to its next service each time;
        // IronSource is then initialized with this activity.
        loadAdState()
        if (AdService.IRONSOURCE.isEnabled() && adsEnabled) {
            InterstitialAdManager.getInstance().initAds(activity)
        }
    }

    /**
     * Returns true only when ads are enabled, the service is enabled and supports interstitial or
     * video, it is IRONSOURCE or STARTAPP, and its manager reports a shown ad. Any other service
     * gives false.
     */
    fun showAd(activity: Activity, adService: AdService): Boolean {
        var adShown = false
        if (adsEnabled && adService.isEnabled()) {
            if (adService.supportsAdType(TYPE_INTERSTITIAL) || adService.supportsAdType(TYPE_VIDEO)) {
                when (adService) {
                    IRONSOURCE -> adShown = InterstitialAdManager.getInstance().showAd(activity)
                    STARTAPP -> adShown = StartAppAdManager.getInstance().showAd(activity)
                    else -> {

                    }
                }
                // Counters are clamped only after a successful show.
                if (adShown) {
                    clampShowCounts()
                }
            }
        }
        return adShown
    }

    fun prepare(context: Context) {

    }

    companion object {
        @Volatile
        private var instance: AdMediationManager? = null

        private fun createInstance(): AdMediationManager {
            return AdMediationManager()
        }

        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the re-read inside synchronized stops two threads from each creating one.
         */
        fun getInstance(): AdMediationManager {
            var result = instance
            if (result == null) {
                synchronized(this) {
                    result = instance
                    if (result == null) {
                        result = createInstance()
                        instance = result
                    }
                }
            }
            return result!!
        }
    }
}
