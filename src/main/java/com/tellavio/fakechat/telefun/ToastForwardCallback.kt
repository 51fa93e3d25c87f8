/*
 * Wraps another string callback. A non-empty error is shown as a prefixed toast if toasts are on,
 * then passed on. An empty one only shows a different toast, if toasts are on, and is not passed
 * on.
 */
package com.tellavio.fakechat.telefun

import android.text.TextUtils
import app.util.Logger

class ToastForwardCallback(
    private val showToast: Boolean,
    private val activity: ConversationActivity,
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(err: String) {
        showToastAndForward(err)
    }

    private fun showToastAndForward(err: String) {
        if (!TextUtils.isEmpty(err)) {
            // showToast controls only the toast; the error is forwarded either way.
            if (showToast) {
                Logger.toast(
                    activity.applicationContext,
                    activity.getString(R.string.no_drone) + ": " + err
                )
            }
            callback(err)
        } else {
            if (showToast) {
                Logger.toast(
                    activity.applicationContext,
                    activity.getString(R.string.contact_have_been_deleted)
                )
            }
        }
    }
}
