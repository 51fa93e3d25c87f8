/*
 * The getter returns ISBannerSize.BANNER afresh on each read; nothing else varies.
 */
package helpers

import com.ironsource.mediationsdk.ISBannerSize

/**
 * The size of the IronSource banner that BannerActivity creates.
 */
object BannerSizeHelper {
    val bannerSize: ISBannerSize
        get() = ISBannerSize.BANNER
}
