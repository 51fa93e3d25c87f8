// Stand-in for the analytics backend (Firebase Analytics): no analytics service is reachable, so
// each event is written to the device log under the tag "Analytics" instead of being sent.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" } ?: ""
        // Every name is logged, unlike Firebase, which drops events with invalid names.
        Log.i("Analytics", "$name {$values}")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
