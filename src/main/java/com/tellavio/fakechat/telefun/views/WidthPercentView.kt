/*
 * Relative layout whose width is capped at a percentage of the shorter screen dimension, while
 * narrower measurements pass through unchanged. The cap is computed at construction from the
 * percent attribute, 100 by default, and setWidthPercent can replace it and request a new layout.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.tellavio.fakechat.telefun.R
import app.util.AppUtils

class WidthPercentView : RelativeLayout {

    private var maxWidth: Int = 0
    private var percent: Int = 100

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val a = context.obtainStyledAttributes(attrs, R.styleable.WidthPercentView)
                percent = a.getInt(R.styleable.WidthPercentView_percent, percent)
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        val min = AppUtils.getScreenWidth().coerceAtMost(AppUtils.getScreenHeight())
        maxWidth = (min.toFloat() * percent / 100).toInt()
    }

    /**
     * Only maxWidth is recomputed and the percent field keeps the attribute value; for example, 80
     * on a 720-pixel-wide portrait screen gives a 576-pixel cap.
     */
    fun setWidthPercent(percent: Int) {
        val min = AppUtils.getScreenWidth().coerceAtMost(AppUtils.getScreenHeight())
        maxWidth = (min.toFloat() * percent / 100).toInt()
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Cap the measured width at the computed maximum
        if (measuredWidth > maxWidth)
            // Measuring again with an EXACTLY spec makes the children lay out against the capped
            // width instead of the wider first result.
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
        else setMeasuredDimension(measuredWidth, measuredHeight)
    }

}
