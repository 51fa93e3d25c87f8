// Stand-in for the IronSource SDK's error type.
package com.ironsource.mediationsdk.logger

/**
 * Carries no error code, unlike the SDK's error.
 */
class IronSourceError(val errorMessage: String)
