/*
 * A LinearLayoutManager whose child layout pass catches any exception from the standard
 * implementation and logs it instead of letting it propagate.
 */
package com.tellavio.fakechat.telefun.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.Logger

class WrapContentLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // Only a fixed message is logged, not the exception itself, and the exception is not
        // rethrown.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e : java.lang.Exception) {
            Logger.error("onLayoutChildren exception.....")
        }
    }

}
