/*
 * Selectable theme preview tile: it inflates a layout with a background, incoming and outgoing
 * images, a label and a radio button, and tints them from XML attributes. A click on the inflated
 * root calls setChecked(true), which stores the state, updates the radio button later on the
 * message queue, and notifies themeSelectionListener. The listener is assigned from outside, for
 * example by ThemeViewGroup when the tile is added.
 */
package com.tellavio.fakechat.telefun.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellavio.fakechat.telefun.R
import app.util.UiUtils
import listeners.ThemeSelectionListener

class ThemeView : RelativeLayout {
    private var checked: Boolean = false

    internal var themeSelectionListener : ThemeSelectionListener? = null

    val bg: ImageView
    val incoming: ImageView
    val outgoing: ImageView
    val tvText: TextView
    val rbSelected: RadioButton

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Inflated with no parent and then attached by addView below, so the inflated root gets
        // this layout's default layout params.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.theme_view, null)
        bg = view.findViewById(R.id.ivBG)
        incoming = view.findViewById(R.id.ivIncoming)
        outgoing = view.findViewById(R.id.ivOutgoing)
        tvText = view.findViewById(R.id.tvText)
        rbSelected = view.findViewById(R.id.rbSelected)

        view.findViewById<RelativeLayout>(R.id.root)
                .setOnClickListener { onThemeClick(this, it) }

        addView(view)
        applyAttributes(attrs)
    }

    private fun onThemeClick(themeView: ThemeView, view: View) {
        themeView.setChecked(true)
    }

    fun applyAttributes(attrs: AttributeSet?){
        val defIncoming = ContextCompat.getColor(context, R.color.theme_incoming_default)
        val defOutgoing = ContextCompat.getColor(context, R.color.theme_outgoing_default)

        if (attrs != null) {
            try {
                context.obtainStyledAttributes(attrs, R.styleable.ThemeView).run {
                    // Absent attributes fall back to white and the default bubble colors; a
                    // missing text leaves the label empty.
                    val bgColor = getColor(R.styleable.ThemeView_themeBgColor, Color.WHITE)
                    val incomingColor = getColor(R.styleable.ThemeView_themeIncomingColor, defIncoming)
                    val outgoingColor = getColor(R.styleable.ThemeView_themeOutgoingColor, defOutgoing)
                    val text = getString(R.styleable.ThemeView_themeText)
                    UiUtils.tintSrcIn(bg, bgColor)
                    UiUtils.tintSrcIn(incoming, incomingColor)
                    UiUtils.tintSrcIn(outgoing, outgoingColor)
                    tvText.text = text
                    recycle()
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        // Because the update is posted, the radio button shows whatever checked holds when the
        // message runs.
        rbSelected.post { rbSelected.isChecked = this.checked }
        // Unchecking never notifies, so a group can clear its previous tile without being called
        // back.
        if (this.checked) themeSelectionListener?.onThemeSelected(this)
    }
}
