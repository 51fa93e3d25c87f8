package app.ads

open class AdBase {
    /**
     * Protected and not open, so subclasses can call it but cannot override it.
     */
    protected fun onConsentChanged(canShowPersonalizedAds: Boolean) {
    }
}
