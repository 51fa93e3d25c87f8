// Replacement for the play_policy consent library's enums (the library itself is not served):
// the policies to ask for, the data partners named in the consent dialog, and the languages.
package com.tellavio.library.play_policy

enum class PolicyType {
    DISCLAIMER,
    GDPR
}

enum class PolicyProvider(val label: String) {
    FIREBASE("Firebase"),
    GOOGLE_ANALYTICS("Google Analytics"),
    ADMOB("AdMob"),
    UNITY("Unity Ads"),
    IRON_SOURCE("ironSource"),
    CHARTBOOST("Chartboost"),
    STARTAPP("Start.io"),
    APPLOVIN("AppLovin"),
    INMOBI("InMobi"),
    VUNGLE("Vungle")
}

enum class Language {
    GERMAN,
    SPANISH,
    ITALIAN,
    PORTUGUESE_BRAZIL,
    PORTUGUESE_PORTUGAL
}
