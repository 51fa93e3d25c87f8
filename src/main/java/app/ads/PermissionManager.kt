/*
 * Picks the storage permission set for the running API level and checks it through
 * PermissionChecker. It requests permissions through ActivityCompat. Before each request it
 * records the request code, and it toasts the rationale when the system says one is due. One
 * shared instance is made by getInstance.
 */
package app.ads

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.core.app.ActivityCompat
import app.util.Logger
import permissions.PermissionChecker

/**
 * Checks and requests the storage and audio permissions. The answer comes back to the activity's
 * onRequestPermissionsResult with the given request code.
 */
class PermissionManager private constructor() {

    /**
     * The request code of the latest request.
     */
    var requestCode = 0
        /**
         * Only request writes it, just before the system dialog opens, so it holds the latest code
         * even while no result has arrived.
         */
        private set

    /**
     * Recomputed on every read. API 33 and above asks only for READ_MEDIA_IMAGES. API 29 to 32
     * (above P) asks for READ_EXTERNAL_STORAGE. API 28 and below asks for both read and write; for
     * example, API 30 gets just the read permission.
     */
    private val storagePermissions: Array<String>
        get() = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P ->
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            else -> arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

    fun hasStoragePermission(context: Context): Boolean =
        PermissionChecker.hasAllPermissions(context, storagePermissions)

    fun hasAudioPermission(context: Context): Boolean =
        PermissionChecker.hasAllPermissions(context, arrayOf(Manifest.permission.RECORD_AUDIO))

    fun requestStoragePermission(activity: Activity, rationale: String, code: Int) =
        request(activity, storagePermissions, rationale, code)

    fun requestAudioPermission(activity: Activity, rationale: String, code: Int) =
        request(activity, arrayOf(Manifest.permission.RECORD_AUDIO), rationale, code)

    /**
     * A non-empty rationale is shown as a toast when the user has already refused once.
     */
    private fun request(activity: Activity, permissions: Array<String>, rationale: String, code: Int) {
        requestCode = code
        // The toast needs both a non-empty rationale and at least one permission for which the
        // system would show a rationale; the request below runs in every case.
        if (rationale.isNotEmpty() &&
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        ) {
            Logger.toast(activity, rationale)
        }
        // Returns at once; the grant result is delivered later to the activity under the same
        // code.
        ActivityCompat.requestPermissions(activity, permissions, code)
    }

    companion object {
        @Volatile
        private var instance: PermissionManager? = null

        /**
         * Double-checked locking, as in the other singletons.
         */
        fun getInstance(): PermissionManager {
            return instance ?: synchronized(this) {
                instance ?: PermissionManager().also { instance = it }
            }
        }
    }
}
