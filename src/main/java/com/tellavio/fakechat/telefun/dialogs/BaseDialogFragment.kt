package com.tellavio.fakechat.telefun.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager

/**
 * Basic dialog fragment
 *
 */
open class BaseDialogFragment : androidx.fragment.app.DialogFragment() {
    /**
     * An integer id for the dialog fragment
     */
    var itemId = 0
        /**
         * Subclasses assign this in their configure methods, and it is passed back in their result
         * callbacks.
         */
        protected set

    /**
     * View cache
     */
    private var viewCache = LinkedHashMap<Int, View>()

    /**
     * Whether to display the dialog in full screen
     */
    protected var fullscreen = true

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setRetainInstance(true)
    }

    /**
     * Ignores exceptions thrown by the superclass
     */
    override fun dismiss() {
        // Exceptions from super.dismiss() are printed and swallowed, so code after a dismiss() call keeps
        // running.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a borderless dialog with a transparent background
     */
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        // The content is an empty full-size layout. The window is transparent and MATCH_PARENT, so
        // only drawn content is visible.
        val layout = RelativeLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // FLAG_FULLSCREEN hides the status bar. The subclasses shown here set fullscreen to
            // false in configure.
            if (fullscreen) {
                dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        return dialog
    }

    /**
     * Ignores exceptions thrown by the superclass
     */
    override fun show(fragmentManager: FragmentManager, tag: String?) {
        // Failures in super.show are printed, not thrown, to the caller.
        try {
            super.show(fragmentManager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views on onDestroyView, so later lookups search the fragment view again.
        clearViewCache()
    }

    /**
     * Clear current view cache
     */
    open fun clearViewCache() {
        viewCache!!.clear()
    }
}
