/*
 * Linear layout that registers itself as the listener of each ThemeView child as it is added. On a
 * selection it unchecks the previously selected tile, records the new one and forwards it to its
 * own listener.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import listeners.ThemeSelectionListener

class ThemeViewGroup : LinearLayout, ThemeSelectionListener {
    private var selected: ThemeView? = null
    var themeSelectionListener : ThemeSelectionListener? = null

    override fun onThemeSelected(themeView: ThemeView) {
        // Reselecting the current tile does nothing, so the outer listener hears each change once.
        if (themeView == selected) return
        else {
            selected?.setChecked(false)
            selected = themeView
            themeSelectionListener?.onThemeSelected(themeView)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        try {
            (child as? ThemeView)?.themeSelectionListener = this
        }catch (e : Exception){

        }
    }

    fun readAttributes(attributeSet: AttributeSet?) {

    }
}
