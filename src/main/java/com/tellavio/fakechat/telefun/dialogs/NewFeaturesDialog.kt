package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavio.fakechat.telefun.R

/**
 * Shows the new and pro feature texts. The positive button reports result 201 and then calls dismiss().
 */
class NewFeaturesDialog : BaseDialogFragment(), View.OnClickListener {
    private var resultListener: ResultListener? = null
    /**
     * This map is separate from the base class cache. The overridden clearViewCache clears only
     * this one, and it runs twice per onDestroyView: once in BaseDialogFragment's and once below.
     */
    private var viewCache = LinkedHashMap<Int, View>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_features_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    private fun bindViews() {
        (findCachedView(R.id.tvPositive) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tvNewFeatures) as TextView).setText(getString(R.string.new_features))
        (findCachedView(R.id.tvProFeatures) as TextView).setText(getString(R.string.pro_features))
        // The pro label and text are made visible only when the pro_features string is non-empty;
        // otherwise they keep the layout's visibility.
        if (!TextUtils.isEmpty((findCachedView(R.id.tvProFeatures) as TextView).getText())) {
            (findCachedView(R.id.tvProFeaturesLabel) as TextView).setVisibility(View.VISIBLE)
            (findCachedView(R.id.tvProFeatures) as TextView).setVisibility(View.VISIBLE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache!!.clear()
    }

    /**
     * Returns null when view is null or the id is absent. Only non-null results are cached, so a
     * failed lookup is retried on the next call.
     */
    fun findCachedView(resId: Int): View? {
        var view: View? = null
        if (viewCache!!.get(resId) == null) {
            val fragmentView = this.view
            if (fragmentView != null) {
                view = fragmentView.findViewById(resId)
                if (view != null) {
                    viewCache!!.put(resId, view)
                }
            }
        } else {
            view = viewCache!!.get(resId)
        }
        return view
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            R.id.tvPositive -> {
                try {
                    // Listener exceptions are printed, so dismiss() still runs.
                    if (resultListener != null) resultListener!!.onResult(itemId, 201)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }

    /**
     * Set a listener to get notified when the positive button is clicked.
     */
    interface ResultListener {
        fun onResult(itemId: Int, result: Int)
    }

    private fun configure(itemId: Int, resultListener: ResultListener?) {
        this.itemId = itemId
        this.resultListener = resultListener
        // This dialog keeps the status bar.
        fullscreen = false
    }

    companion object {
        fun newInstance(itemId: Int, resultListener: ResultListener?): NewFeaturesDialog {
            val dialog = NewFeaturesDialog()
            dialog.configure(itemId, resultListener)
            return dialog
        }
    }
}
