package app.crash

/**
 * Adds suppressed exceptions through [Throwable.addSuppressed] when the runtime SDK level
 * is 19 or newer, or cannot be determined; older runtimes lack the method, so nothing is added.
 */
open class SuppressionAwareFailure {
    private object SdkVersion {
        // Read once through reflection; only positive values are kept
        @JvmField
        val sdkInt: Int? = run {
            val output = try {
                val buildClass = Class.forName("android.os.Build\$VERSION")
                buildClass.getField("SDK_INT").get(null) as? Int
            } catch (error: Throwable) {
                null
            }
            if (output != null && output > 0) output else null
        }
    }

    private fun isSdkAtLeast(requiredSdk: Int): Boolean {
        return SdkVersion.sdkInt == null || SdkVersion.sdkInt!! >= requiredSdk
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        }
    }
}
