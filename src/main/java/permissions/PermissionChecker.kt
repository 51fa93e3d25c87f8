package permissions

import android.content.Context
import android.content.pm.PackageManager

/**
 * Helper class of Permission usage and checking
 */
object PermissionChecker {

    /**
     * Checks if we already have a specific permission
     */
    private fun hasPermission(context: Context, permission: String): Boolean =
        androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Check if all permissions are granted
     *
     * @param permissions List permissions to check, example : Manifest.permission.READ_EXTERNAL_STORAGE
     */
    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
        // An empty array yields true, since 0 matched equals 0 requested. Every entry is checked,
        // with no early exit.
        return permissions.filter {
            hasPermission(context!!, it)
        }.size == permissions.size
    }

    /**
     * Check if a permission is declared in the app manifest or not
     *
     * @param permission Permission to check, example : Manifest.permission.READ_EXTERNAL_STORAGE
     */
    fun declaresPermission(context: Context, permission: String): Boolean {

        // get info about our application's manifest
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_PERMISSIONS
        )

        // get requested permissions
        val permissions: Array<String>? = packageInfo.requestedPermissions

        // requestedPermissions is null when the manifest requests nothing, which ends in false.
        // Matching is exact and case-sensitive.
        permissions?.forEach {
            if (it == permission) {
                return true
            }
        }
        return false
    }
}
