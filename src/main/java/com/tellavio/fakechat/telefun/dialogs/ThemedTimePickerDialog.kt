/*
 * A platform TimePickerDialog whose window background is painted with the theme's
 * dialog_background_color after it is shown. On one manufacturer with API 21 or 22, the dialog is
 * built on a Holo light dialog theme wrapper instead of the caller's context. show and dismiss
 * print and swallow any exception.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import androidx.appcompat.view.ContextThemeWrapper
import app.util.UiUtils
import com.tellavio.fakechat.telefun.R

class ThemedTimePickerDialog : TimePickerDialog {
    private val backgroundColor:Int
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The background is applied after super.show() and is attempted even if show threw.
     */
    override fun show() {
        try {
            super.show()
        }
        catch (e:Exception){
            e.printStackTrace()
        }
        try {
            val window : Window? = getWindow()
            if(window!=null){
                val decorView:View? = window.getDecorView()
                if(decorView!=null){
                    decorView.setBackgroundColor(backgroundColor)
                }
            }
        }
        catch (ex:Exception){
            //Do nothing
        }
    }

    /**
     * themedContext runs inside the super call, before the instance exists, so it has to live in
     * the companion. The color is resolved from getContext(), so it comes from the wrapped theme
     * when one was applied.
     */
    constructor(context: Context, listener: TimePickerDialog.OnTimeSetListener, hour: Int, minute: Int, is24Hour: Boolean) : super(themedContext(context), listener, hour, minute, is24Hour) {
        backgroundColor = UiUtils.resolveThemeAttribute(getContext(), R.attr.dialog_background_color)
    }

    companion object ThemeHelper {
        private fun themedContext(context: Context): Context {
            try {
                return if (isSamsungLegacy()) {
                    ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog)
                } else {
                    context
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return context
            }
        }

        private fun isSamsungLegacy(): Boolean {
            return Build.MANUFACTURER.equals("samsung", true) && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 22
        }
    }
}
