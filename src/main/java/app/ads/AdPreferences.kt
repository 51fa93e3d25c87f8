/*
 * Wraps one private SharedPreferences file of integer counters: a shown count for each ad name,
 * the last video ad day and the total of video ads today. Every read gives 0 when the key is
 * absent. AdMediationManager.init is where init gets called.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences

/**
 * init must run before any read or write. Until then prefs is unset, and the public accessors
 * catch the resulting exception and return 0 or do nothing.
 */
class AdPreferences private constructor() {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun getShownCount(ad: String): Int {
        var result = 0
        try {
            // The key is the ad name plus _SHOWN; for example, ad "banner" reads "banner_SHOWN".
            result = getInt("${ad}$SUFFIX_SHOWN")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun setShownCount(ad: String, count: Int) {
        try {
            setInt("${ad}$SUFFIX_SHOWN", count)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setInt(name: String, value: Int) {
        try {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so no write result or disk error is reported here.
            prefs.edit().putInt(name, value).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getInt(name: String): Int {
        // Has no try of its own; a missing key gives 0, and an exception from the unset prefs
        // reaches the public caller's catch.
        return prefs.getInt(name, 0)
    }

    fun getTotalVideoAdsToday(): Int {
        var result = 0
        try {
            result = getInt(PREFERENCE_TOTAL_VIDEO_ADS_TODAY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getLastVideoAdDay(): Int {
        var result = 0
        try {
            result = getInt(PREFERENCE_LAST_VIDEO_AD_DAY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    companion object {
        private val PREFERENCES_NAME = "ad_preference"
        private const val SUFFIX_SHOWN = "_SHOWN"

        private const val PREFERENCE_LAST_VIDEO_AD_DAY = "LAST_VIDEO_AD_DAY"
        private const val PREFERENCE_TOTAL_VIDEO_ADS_TODAY = "TOTAL_VIDEO_ADS_TODAY"

        @Volatile
        private var instance: AdPreferences? = null

        private fun createInstance(): AdPreferences {
            return AdPreferences()
        }

        /**
         * Same double-checked locking as AdMediationManager; the private constructor makes this
         * the only way to get an instance.
         */
        fun getInstance(): AdPreferences {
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
