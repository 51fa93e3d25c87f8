// Stand-in for the Start.io SDK's Banner view: a plain coloured strip with the word "Ad".
package com.startapp.sdk.ads.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    /**
     * Fixed text stands where Start.io's banner shows an ad it fetched.
     */
    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.parseColor("#607D8B"))
    }

    fun showBanner() {
        visibility = VISIBLE
    }

    fun hideBanner() {
        visibility = GONE
    }
}
