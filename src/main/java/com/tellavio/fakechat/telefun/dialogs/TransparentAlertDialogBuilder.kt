package com.tellavio.fakechat.telefun.dialogs

import android.content.Context
import com.tellavio.fakechat.telefun.R

/**
 * Alert dialog builder whose dialogs get a rounded background
 */
class TransparentAlertDialogBuilder(context: Context) : androidx.appcompat.app.AlertDialog.Builder(context) {
    override fun show(): androidx.appcompat.app.AlertDialog {
        val dialog = super.show()
        try {
            // Failures while setting the rounded background are ignored; the dialog from super.show()
            // is returned either way.
            dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_16)
        } catch (e: Exception) {
        }
        return dialog
    }
}
