/*
 * Chooses which ad network to load and show among UNITY, IRONSOURCE, STARTAPP and INMOBI entries,
 * kept in one shared, process-wide list. Networks join through registerAd, and each reorder puts
 * the least-shown ones first, using counts persisted in AdPreferences. onAdLoad walks that list as
 * a chain, moving to the next entry when a network reports it is not ready, and adLoaded records
 * whether the last step found one ready. showAd throttles non-forced requests with a counter,
 * tries each entry in list order until one shows, then updates and saves that entry's count.
 */
package com.tellavio.fakechat.telefun.utils

import android.app.Activity
import app.ads.AdMediationManager
import app.ads.AdPreferences
import app.ads.InterstitialAdManager
import app.ads.StartAppAdManager
import app.util.AppUtils
import app.util.Logger

object AdHelper {

    enum class AdType {
        UNITY, IRONSOURCE, STARTAPP, INMOBI
    }

    /**
     * One registered network: name is the key for its persisted shown count, successfulAdShows
     * counts shows only in this process, and seed is a random tiebreaker for sorting.
     */
    private data class AdEntry(val adType: AdType, val name: String, var shownCount: Int, var successfulAdShows: Int, var seed: Int) {
        init {
            // The constructor's shownCount argument is always replaced here by the stored value,
            // so the 0 passed in registerAd never survives.
            loadShownCount()
        }
        fun saveShownCount() {
            AdPreferences.getInstance().setShownCount(name, shownCount)
        }

        fun loadShownCount() {
            shownCount = AdPreferences.getInstance().getShownCount(name)
        }

        fun refreshSeed() {
            // The range is inclusive, giving eleven possible values; entries with equal seeds keep
            // their previous relative order.
            seed = (0..10).random()
        }

        override fun toString() = "ADS(adType=$adType, name=$name, shownCount=$shownCount, successfulAdShows=$successfulAdShows, seed=$seed)"
    }

    /**
     * All three comparators sort ascending, so entries with the lower value come first.
     */
    private class AdSeedComparator : Comparator<AdEntry> {

        override fun compare(a: AdEntry, b: AdEntry) = a.seed.compareTo(b.seed)
    }

    private class AdSuccessComparator : Comparator<AdEntry> {

        override fun compare(a: AdEntry, b: AdEntry) = a.successfulAdShows.compareTo(b.successfulAdShows)
    }

    private class AdShownCountComparator : Comparator<AdEntry> {

        override fun compare(a: AdEntry, b: AdEntry) = a.shownCount.compareTo(b.shownCount)
    }


    /**
     * Counts registerAd calls; registerAd and showAd start a load chain only once this reaches 2.
     */
    private var callCount = 0
    private var adLoaded = false
    /**
     * Throttle counter for non-forced showAd calls. Starting at 10, the first two non-forced calls
     * only increment it, and the third, at 12, tries to show.
     */
    private var showInterval = 10
    /**
     * Gates showStartupAd; it is cleared by disable, by a successful startup ad and by any
     * successful showAd.
     */
    private var enabled = true
    private val ads = ArrayList<AdEntry>()

    /**
     * Each ad type is added at most once, and only when available is true. Every call reorders
     * the list first. From the second call on, loading starts from the first entry.
     */
    fun registerAd(available : Boolean, adType : AdType) {
        callCount += 1
        getNextAdToShow()

        var entryExists = false
        for (ad in ads) {
            if (ad.adType == adType)
                entryExists = true
        }

        if (available && !entryExists) {
            when(adType) {
                AdType.UNITY -> {ads.add(AdEntry(AdType.UNITY,"UNITY", 0, 0, 0))}
                AdType.IRONSOURCE -> {ads.add(AdEntry(AdType.IRONSOURCE,"IRONSOURCE", 0, 0, 0))}
                AdType.STARTAPP -> {ads.add(AdEntry(AdType.STARTAPP,"STARTAPP", 0, 0, 0))}
                AdType.INMOBI -> {ads.add(AdEntry(AdType.INMOBI,"INMOBI", 0, 0, 0))}
            }
        }

        if (callCount >= 2)
            onAdLoad(false, null)

    }


    /**
     * shown is only logged; whatever the outcome, the list is reordered and loading restarts from
     * its new first entry.
     */
    fun onAdComplete(shown : Boolean, adType : AdType) {

        getNextAdToShow()
        Logger.error("AdHelper onAdCompleteCallBack ${adType} ${shown}")

        AdHelper.onAdLoad(false, null)
    }

    /**
     * A ready report stores true and ends the chain. A not-ready report for adType moves on to the
     * entry after it, and null starts from the first entry. An adType not in the list, or INMOBI
     * as the next entry, ends the chain with nothing loaded.
     */
    fun onAdLoad(ready : Boolean, adType : AdType?) {
        if (adType != null) {
            Logger.error("AdHelper onAdLoadCallback ${adType} is ${if (ready) "" else "not " }ready")
        }

        adLoaded = ready
        if (ready)
            return

        var nextAdToLoad : AdType? = null
        if (adType != null) {
            ads.forEachIndexed{ i, ad ->

                if (ad.adType == adType) {
                    // The last entry has no successor, so the chain ends with nextAdToLoad null.
                    if (i < (ads.size - 1)) {
                        nextAdToLoad = ads[i + 1].adType
                    }
                }
            }
        }

        if (adType == null)
            nextAdToLoad = ads.firstOrNull()?.adType

        Logger.error("AdHelper onAdLoadCallback nextAdToLoad ${nextAdToLoad}")

        when(nextAdToLoad) {
            // adLoaded is false at this point, so this recurses with UNITY as not ready and moves
            // on to UNITY's successor. Example: with the order STARTAPP, UNITY, IRONSOURCE, a
            // not-ready STARTAPP ends with adLoaded set from IRONSOURCE's ready check.
            AdType.UNITY -> {if (!adLoaded) AdHelper.onAdLoad(adLoaded, AdType.UNITY)}
            AdType.IRONSOURCE -> {adLoaded = InterstitialAdManager.getInstance().isAdReady}
            AdType.STARTAPP -> {adLoaded = StartAppAdManager.getInstance().tryLoadAd()}
            else -> {}
        }

        if (!adLoaded) {
            Logger.error("AdHelper onAdLoadCallback loading AD ${nextAdToLoad}")
        } else {
            Logger.error("AdHelper onAdLoadCallback ${nextAdToLoad} is already loaded and ready")
        }


    }

    fun disable() {
        enabled = false
    }
    /**
     * A forced show that runs only while enabled. On success the counter is reset to 6, so six
     * non-forced showAd calls are skipped before the next try at 12.
     */
    fun showStartupAd(activity: Activity): Boolean {
        if (enabled && showAd(activity, true)) {
            enabled = false
            this.showInterval = 6
            return true
        }
        return false
    }

    /**
     * force bypasses the throttle; the result is true only when some network showed an ad.
     */
    fun showAd(activity: Activity, force : Boolean = false, skipReload : Boolean = false): Boolean {

        if (!AppUtils.isNetworkAvailable(activity)) {
            Logger.error("AdHelper cannot show AD. no network!!!")
            return false
        }
        var adShown = false

        // Unless forced, an ad is only tried when the counter is a multiple of 12
        if (force || (!force && this.showInterval % 12 == 0)) {
            if (adLoaded) {
                // This is the highest shown count if the last reorder left the list sorted. The
                // loop tries entries in list order and stops at the first one that shows.
                val shownCountCopy = ads.last().shownCount
                for (ad in ads) {
                    adShown = when(ad.adType) {
                        AdType.UNITY -> showUnityAd(activity)
                        AdType.IRONSOURCE -> showIronSourceAd(activity)
                        AdType.STARTAPP -> showStartAppAd(activity)
                        AdType.INMOBI -> showInmobiAd(activity)
                    }
                    if (adShown) {
                        // An entry more than one show behind jumps to the leader's count;
                        // otherwise it advances by one. Example: with counts 2 and 5, the entry at
                        // 2 shows, and since 2 < 4 it becomes 5; no entry sits at 4, so it ends at
                        // 6.
                        if (ad.shownCount < shownCountCopy - 1)
                            ad.shownCount = shownCountCopy
                        else
                            ad.shownCount += 1

                        ad.saveShownCount()
                        this.showInterval++
                        ad.successfulAdShows += 1
                        // The scan includes the entry just updated, so it only finds another entry
                        // still at the leader's count minus one.
                        var noneJustBehind = true
                        for (other in ads) {
                            if (other.shownCount == shownCountCopy - 1) {
                                noneJustBehind = false
                            }
                        }
                        if (noneJustBehind)
                            ad.shownCount += 1
                        ad.saveShownCount()
                        break
                    }
                }
            } else {
                // skipReload keeps the load chain from restarting when nothing is loaded.
                if (callCount >= 2 && !skipReload) {
                    onAdLoad(false, null)
                }
            }
        } else {
            // Only skipped calls advance the counter. When it sits on a multiple of 12 and no ad
            // is loaded, it stays there, so each later call tries again.
            this.showInterval++
        }

        if (adShown) {
            enabled = false
            // The loaded ad counts as used, so showAd shows nothing more until onAdLoad reports
            // ready again.
            adLoaded = false
        }
        return adShown
    }

    /**
     * Sorts the shared list in place and returns that same list; fresh seeds break ties on both
     * counts randomly on each call.
     */
    private fun getNextAdToShow() : ArrayList<AdEntry> {
        ads.forEach{
            it.refreshSeed()
        }

        // Stable sorts: final order is by shown count, then successful shows, then random seed
        val array = ads
        if (array.size > 1)
            array.sortWith(AdHelper.AdSeedComparator())
        if (array.size > 1)
            array.sortWith(AdHelper.AdSuccessComparator())
        if (array.size > 1)
            array.sortWith(AdHelper.AdShownCountComparator())

        Logger.error("AdHelper getNextAdToShow ${array}")

        return array
    }

    /**
     * Each show helper returns the mediation manager's result for its one service.
     */
    private fun showUnityAd(activity: Activity) : Boolean  {
        if (AdMediationManager.getInstance().showAd(activity, AdMediationManager.AdService.UNITY))
            return true
        return false
    }

    private fun showIronSourceAd(activity: Activity) : Boolean {
        if (AdMediationManager.getInstance().showAd(activity, AdMediationManager.AdService.IRONSOURCE))
            return true
        return false
    }

    private fun showStartAppAd(activity: Activity) : Boolean {
        if (AdMediationManager.getInstance().showAd(activity, AdMediationManager.AdService.STARTAPP))
            return true
        return false
    }

    private fun showInmobiAd(activity: Activity) : Boolean {
        if (AdMediationManager.getInstance().showAd(activity, AdMediationManager.AdService.INMOBI))
            return true
        return false
    }
}
