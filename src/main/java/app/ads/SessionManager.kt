/*
 * Keeps one process-wide SessionState in memory. It is read lazily from a JSON string in
 * GeneralPreferences through Moshi and cached, so later reads do not parse again. Every setter
 * follows the same order: load or reuse the cached state, change one field, then write the whole
 * state back to the same preference as JSON. Getters return false or null when no state could be
 * loaded. The app name is cached apart from the state, and the installed version code is compared
 * with a version stored in GeneralPreferences.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import model.SessionState
import androidx.core.content.pm.PackageInfoCompat
import com.squareup.moshi.Moshi

class SessionManager private constructor() {
    private var appName: String = ""
    /**
     * Null until loadState runs. It stays null if the adapter returns null for the stored JSON,
     * and then the next loadState reads the preference again.
     */
    private var sessionState: SessionState? = null

    // Returns the cached state, otherwise reads it from the stored JSON and falls back to defaults
    private fun loadState(): SessionState? {
        sessionState?.let { return it }
        val json = GeneralPreferences.Companion.getInstance().settings
        if (json == null) {
            sessionState = SessionState.createDefault()
        } else {
            try {
                // A new adapter is built on each parse. Any failure, including malformed JSON, is
                // logged and replaced by the default state rather than thrown.
                val mapper = Moshi.Builder().build().adapter(SessionState::class.java)
                sessionState = mapper.fromJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
                sessionState = SessionState.createDefault()
            }
        }
        return sessionState
    }

    private fun saveState() {
        try {
            val mapper = Moshi.Builder().build().adapter(SessionState::class.java)
            // Serializes through loadState, so saving before any read first loads the stored or
            // default state and writes it back.
            val json = mapper.toJson(loadState())
            GeneralPreferences.Companion.getInstance().settings = json
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAppName(context: Context): String {
        // An empty stored name is not cached, so each call reads preferences again until a
        // non-empty name is returned.
        if (TextUtils.isEmpty(appName)) {
            appName = GeneralPreferences.Companion.getInstance().getAppName(context)
        }
        return appName
    }

    fun getStatus(): ConversationEntity.DeliveryStatus? {
        return loadState()?.getStatus()
    }

    fun isEnabled(): Boolean {
        return loadState()?.isEnabled() ?: false
    }

    /**
     * Only compares the installed version code with the stored one and never writes it. Any
     * exception, such as a failed package lookup, yields false.
     */
    fun isVersionChanged(context: Context): Boolean {
        return try {
            // The long version code is narrowed to Int to match the stored Int value.
            val currentVersion = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            ).toInt()
            currentVersion != GeneralPreferences.Companion.getInstance().version
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    val firstRun: Boolean?
        get() = loadState()?.getFirstRun()
    val premium: Boolean?
        get() = loadState()?.getPremium()

    fun isMuted(): Boolean {
        return loadState()?.isMuted() ?: false
    }

    fun setMuted(muted: Boolean) {
        val state = loadState()
        // As in every setter here, a missing state skips the change, but saveState is still
        // called.
        if (state != null) {
            state.setMuted(muted)
        }
        saveState()
    }

    fun setAppName(context: Context, name: String) {
        appName = name
        GeneralPreferences.Companion.getInstance().setAppName(context, appName)
    }

    fun setSeen(seen: Boolean) {
        var state: SessionState?
        if (seen) {
            // Marking as seen also sets the delivery status to SEEN first. Clearing seen leaves
            // the status as it was.
            state = loadState()
            if (state != null) {
                state.setStatus(ConversationEntity.DeliveryStatus.SEEN)
            }
        }
        state = loadState()
        if (state != null) {
            state.setSeen(seen)
        }
        saveState()
    }

    fun setPrimaryFlag(context: Context, premium: Boolean) {
        val state = loadState()
        if (state != null) {
            state.setPrimaryFlag(premium)
        }
        saveState()
    }

    fun setSecondaryFlag(secondaryFlag: Boolean) {
        val state = loadState()
        if (state != null) {
            state.setSecondaryFlag(secondaryFlag)
        }
        saveState()
    }

    fun setAdvancedMediaPickerEnabled(enabled: Boolean) {
        loadState()?.setEnabled(enabled)
        saveState()
    }

    // The advanced media picker setting: with it on, pictures come from the image-picker library.
    val isAdvancedMediaPickerEnabled: Boolean
        get() = isEnabled()

    fun getNightMode(): Boolean? {
        return loadState()?.getNightMode()
    }

    fun setNightMode(context: Context, nightMode: Boolean) {
        loadState()?.setNightMode(nightMode)
        saveState()
    }

    // Stores the current version code; true only when it changed from a stored version below 10
    fun checkVersion(context: Context): Boolean {
        // Unlike isVersionChanged, this writes the new version code, so only the first call after
        // an update sees the change. Example: stored 8 with installed 12 stores 12 and returns
        // true; stored 12 with installed 13 stores 13 and returns false. Only
        // NameNotFoundException is caught here.
        try {
            val currentVersion = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            ).toInt()
            val savedVersion = GeneralPreferences.Companion.getInstance().version
            if (currentVersion != savedVersion) {
                GeneralPreferences.Companion.getInstance().version = currentVersion
                if (savedVersion < 10) {
                    return true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    companion object {
        @Volatile
        private var instance: SessionManager? = null

        /**
         * Double-checked locking: the volatile field lets the fast path skip the lock, and the
         * second null check inside synchronized keeps two threads from each creating an instance.
         */
        fun getInstance(): SessionManager {
            return instance ?: synchronized(this) {
                instance ?: SessionManager().also {
                    instance = it
                }
            }
        }
    }
}
