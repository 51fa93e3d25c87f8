/*
 * Wraps FirebaseAnalytics as one shared instance that getInstance creates lazily. Callers call
 * init with a Context, then call the typed log methods. Each typed method picks a fixed event name
 * and turns its arguments into string parameters. The private log method puts those parameters
 * into a Bundle and sends it through the backend that init stored.
 */
package app.ads

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's usage events to the analytics backend. Events logged before init are dropped.
 */
class Analytics private constructor() {

    enum class AdAction {
        CLICK
    }

    enum class SharePlatform {
        WHATSAPP,
        SHARE_INTENT
    }

    enum class SocialPlatform {
        TWITTER,
        INSTAGRAM
    }

    enum class ScreenSource(val value: String) {
        CONVERSATION("conversation")
    }

    private var backend: FirebaseAnalytics? = null

    fun init(context: Context) {
        backend = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Every pair becomes a string entry in the Bundle. If a key repeats, the later pair overwrites
     * the earlier one, because Bundle keeps one value per key.
     */
    private fun log(event: String, vararg params: Pair<String, String>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        backend?.logEvent(event, bundle)
    }

    /**
     * The action is sent as the constant's name, so CLICK arrives as the string "CLICK"; renaming
     * a constant changes what is recorded.
     */
    fun logNoAdsUpgrade(action: AdAction) = log("no_ads_upgrade", "action" to action.name)

    fun logProUpgrade(action: AdAction) = log("pro_upgrade", "action" to action.name)

    fun logAppShare(platform: SharePlatform) = log("app_share", "platform" to platform.name)

    fun logRate(screen: String) = log("rate", "screen" to screen)

    fun logSponsoredInstalls(app: String, action: AdAction) =
        log("sponsored_install", "app" to app, "action" to action.name)

    /**
     * The Boolean is sent as the text "true" or "false", not as a number.
     */
    fun logCreateFirstContact(isUser: Boolean) =
        log("create_first_contact", "user" to isUser.toString())

    fun logFollowOnSocialMedia(platform: SocialPlatform) =
        log("follow_social", "platform" to platform.name)

    companion object {
        @Volatile
        private var instance: Analytics? = null

        fun getInstance(): Analytics {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second null check inside synchronized stops two threads from each creating
            // one.
            return instance ?: synchronized(this) {
                instance ?: Analytics().also { instance = it }
            }
        }
    }
}
