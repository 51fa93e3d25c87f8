/*
 * Plain holder for the banner, interstitial and video ad ordinals; each field starts at 0, the
 * first declared AdService constant.
 */
package app.ads;

/**
 * Each field holds an AdService ordinal and is saved in GeneralPreferences.adTrackData, so
 * reordering AdService changes what saved values point to. A Java class, because Moshi's
 * reflective adapter takes Java classes only.
 */
class AdOrdinalState {
    int bannerAdOrdinal = 0;
    int interstitialAdOrdinal = 0;
    int videoAdOrdinal = 0;
}
