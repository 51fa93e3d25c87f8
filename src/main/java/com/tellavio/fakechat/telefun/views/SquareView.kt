package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SquareView : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    /**
     * The height spec is ignored, so the height always follows the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is used for both sides to keep the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

}
