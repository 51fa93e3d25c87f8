/*
 * Keeps app settings in one private SharedPreferences file as a single shared instance. init must
 * have bound that file before any property or method is used. Every getter reads its key with a
 * fixed default, so a key that was never written reads as that default. Every setter opens its own
 * editor and writes one key with apply(). Alert and tip flags are per-name keys made by adding a
 * prefix to the name.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences
import com.tellavio.fakechat.telefun.R

/**
 * The app's general settings in SharedPreferences. init must run first; TeleFunApplication.onCreate
 * does it.
 */
class GeneralPreferences private constructor() {

    /**
     * lateinit: any read or write before init throws UninitializedPropertyAccessException rather
     * than returning a default.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a set already sees the new value; separate keys are never batched into one
     * commit.
     */
    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    private fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    private fun putBoolean(key: String, value: Boolean) =
        prefs.edit().putBoolean(key, value).apply()

    /**
     * Null until first written; setting null removes the key, because putString with a null value
     * acts as a remove.
     */
    var adTrackData: String?
        get() = prefs.getString(KEY_AD_TRACK_DATA, null)
        set(value) = putString(KEY_AD_TRACK_DATA, value)

    var settings: String?
        get() = prefs.getString(KEY_SETTINGS, null)
        set(value) = putString(KEY_SETTINGS, value)

    var version: Int
        get() = prefs.getInt(KEY_VERSION, 0)
        set(value) = putInt(KEY_VERSION, value)

    /**
     * Reads 16 until a size is stored.
     */
    var msgFontSize: Int
        get() = prefs.getInt(KEY_MSG_FONT_SIZE, 16)
        set(value) = putInt(KEY_MSG_FONT_SIZE, value)

    var msgFontSpacing: Int
        get() = prefs.getInt(KEY_MSG_FONT_SPACING, 0)
        set(value) = putInt(KEY_MSG_FONT_SPACING, value)

    /**
     * Returns 0 while no timestamp has been stored, so 0 cannot be told apart from a stored 0.
     */
    fun getConsentTimestamp(): Long = prefs.getLong(KEY_CONSENT_TIMESTAMP, 0L)

    fun setConsentTimestamp(timestamp: Long) =
        prefs.edit().putLong(KEY_CONSENT_TIMESTAMP, timestamp).apply()

    fun getTheme(): Int = prefs.getInt(KEY_THEME, 0)

    fun setTheme(theme: Int) = putInt(KEY_THEME, theme)

    /**
     * Falls back to the app_name string resource whenever no name is stored; the context is needed
     * only for that fallback.
     */
    fun getAppName(context: Context): String =
        prefs.getString(KEY_APP_NAME, null) ?: context.getString(R.string.app_name)

    fun setAppName(context: Context, name: String) = putString(KEY_APP_NAME, name)

    /**
     * Each alert has its own key, "ALERT_" plus the name; for example, the alert "x" is stored
     * under "ALERT_x" and reads false until set.
     */
    fun isAlertShown(alert: String): Boolean = prefs.getBoolean(KEY_ALERT + alert, false)

    fun setAlertShown(alert: String, shown: Boolean) = putBoolean(KEY_ALERT + alert, shown)

    /**
     * A screen's one-time tip is done once its flag is set.
     */
    fun isTipShown(context: Context, name: String): Boolean =
        prefs.getBoolean(KEY_CLASS + name, false)

    /**
     * Writes the same "CLASS_" plus name key that isTipShown reads; for example, the name "Foo"
     * stores under "CLASS_Foo".
     */
    fun setTipShown(context: Context, name: String, shown: Boolean) =
        putBoolean(KEY_CLASS + name, shown)

    fun isIntroComplete(context: Context): Boolean = prefs.getBoolean(KEY_INTRO_COMPLETE, false)

    /**
     * Defaults to true, so the notice counts as due until setShowNotice(false) is stored.
     */
    fun shouldShowNotice(): Boolean = prefs.getBoolean(KEY_SHOW_NOTICE, true)

    fun setShowNotice(show: Boolean) = putBoolean(KEY_SHOW_NOTICE, show)

    fun setMoveFilesToNewLocation(move: Boolean) = putBoolean(KEY_MOVE_FILES, move)

    // Licence and upgrade hooks: they read stored values that nothing in the app sets.
    fun shouldShowWatermark(): Boolean = prefs.getBoolean(KEY_SHOW_WATERMARK, true)

    fun hasNoAdsUnlocked(): Boolean = prefs.getBoolean(KEY_NO_ADS_UNLOCKED, false)

    fun isLicenceVerified(): Boolean = prefs.getBoolean(KEY_LICENCE_VERIFIED, false)

    /**
     * Returns 0 while no check time has been stored.
     */
    fun getLastLicenseCheck(): Long = prefs.getLong(KEY_LAST_LICENSE_CHECK, 0L)

    companion object {
        // Renaming the file name points every getter at a new, empty file, so all stored settings
        // would read as their defaults.
        private const val PREFERENCES_NAME = "general_preferences"
        private const val KEY_AD_TRACK_DATA = "AD_TRACK_DATA"
        private const val KEY_SETTINGS = "SETTINGS"
        private const val KEY_VERSION = "VERSION"
        private const val KEY_MSG_FONT_SIZE = "MSG_FONT_SIZE"
        private const val KEY_MSG_FONT_SPACING = "MSG_FONT_SPACING"
        private const val KEY_CONSENT_TIMESTAMP = "CONSENT_TIMESTAMP"
        private const val KEY_THEME = "THEME"
        private const val KEY_APP_NAME = "APP_NAME"
        // KEY_ALERT and KEY_CLASS are prefixes, not whole keys: the alert or tip name is added to
        // them.
        private const val KEY_ALERT = "ALERT_"
        private const val KEY_CLASS = "CLASS_"
        private const val KEY_INTRO_COMPLETE = "INTRO_COMPLETE"
        private const val KEY_SHOW_NOTICE = "SHOW_NOTICE"
        private const val KEY_MOVE_FILES = "MOVE_FILES_TO_NEW_LOCATION"
        private const val KEY_SHOW_WATERMARK = "SHOW_WATERMARK"
        private const val KEY_NO_ADS_UNLOCKED = "NO_ADS_UNLOCKED"
        private const val KEY_LICENCE_VERIFIED = "LICENCE_VERIFIED"
        private const val KEY_LAST_LICENSE_CHECK = "LAST_LICENSE_CHECK"

        @Volatile
        private var instance: GeneralPreferences? = null

        // Same double-checked locking as the other singletons: volatile read first, second null
        // check under the lock.
        fun getInstance(): GeneralPreferences {
            return instance ?: synchronized(this) {
                instance ?: GeneralPreferences().also { instance = it }
            }
        }
    }
}
