/*
 * Promotes the pro version with a feature list and two buttons. The positive button reports
 * RESULT_RATE to the ProChoiceListener and then opens the rating page for APP_ID through
 * ShareHelper. The negative button reports RESULT_DISMSSED. Both buttons close the dialog, and
 * Factory.create uses configure to set the item id, the listener and whether the introductory
 * texts appear.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.ShareHelper
import com.tellavio.fakechat.telefun.R

class ProFeaturesDialog : BaseDialogFragment(), View.OnClickListener {
    private var showProFeatures = true
    private var listener: ProChoiceListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pro_features_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.tvNegative -> {
                run {
                    try {
                        listener?.onResult(itemId, RESULT_DISMSSED)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    dismiss()
                }
            }
            // The listener is told first. A failure there is printed and does not stop the rating
            // call or the dismiss.
            R.id.tvPositive -> {
                run {
                    try {
                        listener?.onResult(itemId, RESULT_RATE)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    ShareHelper.rateApp(getContext(), APP_ID)
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The two feature strings are joined with nothing between them, so any spacing has to be
     * inside the strings. When showProFeatures is false, the message and label are hidden, but the
     * joined feature text is still shown.
     */
    private fun bindClickListeners() {
        this.requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener(this)
        this.requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener(this)
        val proFeatures = getString(R.string.pro_version_features)
        val proFeaturesNote = getString(R.string.pro_version_features_note)
        requireView().findViewById<TextView>(R.id.tvProFeatures).setText(proFeatures + proFeaturesNote)
        if(!showProFeatures){
            requireView().findViewById<TextView>(R.id.tvMessage).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tvProFeaturesLabel).setVisibility(View.GONE)
        }
    }

    private fun configure(itemId: Int, showProFeatures:Boolean, listener: ProChoiceListener?) {
        this.itemId = itemId
        this.showProFeatures = showProFeatures
        this.listener = listener
        fullscreen = false
    }

    interface ProChoiceListener {
        fun onResult(itemId: Int, choice: Int)
    }

    companion object Factory
    {
        val RESULT_DISMSSED = 202
        val RESULT_RATE = 201
        // Package id passed to ShareHelper.rateApp.
        val APP_ID = "com.tellavio.fakechat.telefun.pro"
        fun create(itemId: Int, showProFeatures:Boolean, listener: ProChoiceListener?): ProFeaturesDialog {
            val dialog = ProFeaturesDialog()
            dialog.configure(itemId, showProFeatures, listener)
            return dialog
        }
    }
}
