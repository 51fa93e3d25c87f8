/*
 * Text view shown only while GeneralPreferences allows the watermark and hidden as GONE otherwise.
 * Its color comes from index 0 of its styleable, black by default, and line spacing is scaled by
 * 0.8.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.tellavio.fakechat.telefun.R
import app.ads.GeneralPreferences

class WatermarkTextView : AppCompatTextView {
    private var textColor: Int = Color.BLACK

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val a = context.obtainStyledAttributes(attrs, R.styleable.WatermarkTextView)
                textColor = a.getColor(0, textColor)
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        // Checked only at construction, so a later preference change does not affect an existing
        // view.
        if (!GeneralPreferences.getInstance().shouldShowWatermark())
            visibility = View.GONE

        setTextColor(textColor)
        setLineSpacing(0f, 0.8f)
    }
}
