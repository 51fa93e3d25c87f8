package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.util.AppUtils
import app.util.Logger
import com.tellavio.fakechat.telefun.R

/**
 * Displays a text input dialog
 *
 */
class TextInputDialog : BaseDialogFragment(), View.OnClickListener {
    /**
     * View cache
     */
    private var viewCache = LinkedHashMap<Int, View>()

    /**
     * Inflates the dialog layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.text_input_dialog, container, false)
    }

    /**
     * Binds the views and applies the input hint
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        // The hint is applied after bindViews. A failing cast or lookup is printed and ignored, so
        // the dialog still opens.
        try {
            (findCachedView(R.id.etAppName) as EditText).hint = hint
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bind click listeners to views
     */
    private fun bindViews() {
        // An empty or null title keeps the title text from the layout.
        if (!TextUtils.isEmpty(title)) {
            (findCachedView(R.id.tvTitle) as TextView).text = title
        }
        (findCachedView(R.id.tvOk) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tvCancel) as TextView).setOnClickListener(this)
        // The prefill is appended to whatever the field already holds, and only when it is
        // non-empty.
        if (!TextUtils.isEmpty(text)) {
            (findCachedView(R.id.etAppName) as EditText).append(text)
        }
    }

    /**
     * View click callback
     *
     * @param v The clicked view
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancel -> {
                try {
                    // The keyboard is hidden and onCancelled is called before dismiss(). Exceptions
                    // from either are printed, and dismiss() still runs.
                    AppUtils.hideKeyboard(activity, findCachedView(R.id.etAppName) as EditText?)
                    if (resultListener != null) resultListener!!.onCancelled(itemId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvOk -> try {
                // When validation fails the dialog stays open. The keyboard is hidden and dismiss()
                // runs only after onConfirmed has returned.
                if (submitIfValid()) {
                    AppUtils.hideKeyboard(activity, findCachedView(R.id.etAppName) as EditText?)
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Set an extra parameter to be further recognized on dialog callback
     */
    fun setPayload(payload: Any?) {
        // Opaque value passed back unchanged in onConfirmed; it is null if never set.
        this.payload = payload
    }

    /**
     * clearViewCache runs twice per onDestroyView: once in BaseDialogFragment's and once here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Clear current view cache
     */
    override fun clearViewCache() {
        viewCache!!.clear()
    }

    /**
     * Find and return a child view
     */
    fun findCachedView(id: Int): View? {
        var view: View?
        if (viewCache!!.get(id) == null) {
            val fragmentView = this.view
            view = if (fragmentView != null) fragmentView.findViewById(id) else null
            if (view != null) {
                viewCache!!.put(id, view)
            }
        } else {
            view = viewCache!!.get(id)
        }
        return view
    }

    /**
     * Check whether the input is valid and notify the listener if so
     *
     * @return `true` if fields are valid or they are allowed to be empty, `false`
     * otherwise
     */
    private fun submitIfValid(): Boolean {
        // Check for empty field
        if (!allowEmpty && TextUtils.isEmpty((findCachedView(R.id.etAppName) as EditText).text)) {
            // Only zero-length input is rejected, and only when allowEmpty is false;
            // whitespace-only text passes.
            Logger.toast(context, "Field cannot be empty")
            return false
        }
        // The text is passed as typed, without trimming.
        if (resultListener != null) resultListener!!.onConfirmed(itemId, (findCachedView(R.id.etAppName) as EditText).text.toString(), payload)
        return true
    }

    /**
     * An interface to notify about dialog events
     *
     */
    interface TextInputListener {
        /**
         * Called when the dialog was canceled
         *
         * @param itemId The dialog's itemId
         */
        fun onCancelled(itemId: Int)

        /**
         * Called when the dialog was confirmed
         *
         * @param itemId  The dialog's itemId
         * @param text    The typed text
         * @param payload An extra object to further recognize on this callback method
         */
        fun onConfirmed(itemId: Int, text: String, payload: Any?)
    }

    /**
     * A payload for further recognition on callback
     */
    private var payload: Any? = null

    /**
     * The dialog's title
     */
    private var title: String? = null

    /**
     * The input text
     */
    private var text: String? = null

    /**
     * The input hint
     */
    private var hint: String? = null

    /**
     * Whether to allow the submit of empty field
     */
    private var allowEmpty = false

    /**
     * The listener to be notified on dialog confirm or dismiss
     */
    private var resultListener: TextInputListener? = null

    companion object {
        /**
         * Create a new instance
         */
        fun newInstance(
                itemId: Int, title: String, text: String,
                hint: String, allowEmpty: Boolean, resultListener: TextInputListener): TextInputDialog {
            val dialog = TextInputDialog()
            // configure also turns fullscreen off, so this dialog keeps the status bar.
            dialog.configure(itemId, title, text, hint, allowEmpty, resultListener)
            return dialog
        }
    }

    /**
     * Configure the dialog instance
     *
     * @param itemId         An integer id for the dialog
     * @param title          The title to be displayed
     * @param text           The input text
     * @param hint           The input hint
     * @param allowEmpty     Whether to allow the submit of empty field
     * @param resultListener The instance of the listener to be notified
     */
    private fun configure(itemId: Int, title: String, text: String, hint: String, allowEmpty: Boolean, resultListener: TextInputListener?) {
        this.itemId = itemId
        this.title = title
        this.text = text
        this.hint = hint
        this.allowEmpty = allowEmpty
        this.resultListener = resultListener
        fullscreen = false
    }
}
