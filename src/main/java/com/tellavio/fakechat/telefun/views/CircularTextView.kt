/*
 * Draws a filled, anti-aliased circle behind a text view's text in a theme-resolved color that
 * setBGColor can replace. onMeasure sets the radius to half the measured height, and onDraw
 * centers the circle at (radius, radius) before the text is drawn, so it touches the top, bottom
 * and left edges.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.UiUtils
import com.tellavio.fakechat.telefun.R

class CircularTextView : AppCompatTextView {
    /**
     * Zero until the first measure, so nothing is drawn before layout; a measured height of 48
     * gives radius 24 and center (24, 24).
     */
    var circleRadius: Int = 0
    var circlePaint: Paint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint(context)
    }

    fun initPaint(context: Context) {
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = UiUtils.resolveThemeAttribute(context, R.attr.circleFillColor)
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
    }

    override fun onDraw(canvas: Canvas?) {
        // The circle is drawn behind the text
        canvas?.drawCircle(circleRadius.toFloat(), circleRadius.toFloat(), circleRadius.toFloat(), circlePaint)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        circleRadius = measuredHeight / 2
    }

    fun setBGColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }
}
