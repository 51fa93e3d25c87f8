/*
 * Image view whose measured height is derived from its measured width by a ratio, 0.7 by default.
 * setHeightRatio clamps the ratio and requests a new layout so onMeasure applies it.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.util.AttributeSet
import f5.RatioImageView

class ResolutionImageView : RatioImageView {

    private var heightRatio: Float = 0.7f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth
        // Height follows the width by the configured ratio
        if (w > 0) setMeasuredDimension(w, (w * heightRatio).toInt())
    }

    private fun readAttributes(attributeSet: AttributeSet?) {

    }

    fun setHeightRatio(ratio: Float) {
        // For example, 3 becomes 2, -1 resets to 0.7, and 0 is kept, which gives zero height.
        if (ratio > 2)
            this.heightRatio = 2f
        else if (ratio < 0) {
            this.heightRatio = 0.7f
        } else this.heightRatio = ratio
        requestLayout()
        invalidate()
    }

    companion object

}
