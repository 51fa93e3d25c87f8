/*
 * Relative layout that forces itself into a square whose side is a percentage of the shorter
 * screen dimension. The percent comes from the percent attribute, 100 by default. The side is
 * fixed once at construction, so the parent's measure specs never change this view's own size.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.tellavio.fakechat.telefun.R
import app.util.AppUtils
import app.util.Logger

class SquarePercentView : RelativeLayout {

    private var desiredSize: Int = 0
    private var percent: Int = 100

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val a = context.obtainStyledAttributes(attrs, R.styleable.SquarePercentView)
                percent = a.getInt(R.styleable.SquarePercentView_percent, percent)
                a.recycle()
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
        val min = AppUtils.getScreenWidth().coerceAtMost(AppUtils.getScreenHeight())
        // For example, a 1080x2340 screen with percent 50 gives min 1080 and a side of 540 pixels.
        desiredSize = (min.toFloat() * percent / 100).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are still measured against the parent's specs, not against desiredSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(desiredSize, desiredSize)
        Logger.debug("SquarePercentView desiredSize = $desiredSize")
    }

}
