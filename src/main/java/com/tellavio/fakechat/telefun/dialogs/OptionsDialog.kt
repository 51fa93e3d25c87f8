/*
 * A message dialog with a title, body text and up to three buttons, each of which reports a fixed
 * result code to a ButtonClickListener. Factory.create sets the item id, title, body and listener,
 * and the labels are set afterwards through the public setters or properties. bindViews reads the
 * labels when the view is created, so they must be set before the dialog is shown.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavio.fakechat.telefun.R

class OptionsDialog : BaseDialogFragment(), View.OnClickListener {
    private var titleText:String? = null
    private var bodyText:String? = null
    /**
     * The explicit setPositiveLabel below would clash on the JVM with this property's generated
     * setter, so the setter is given another JVM name.
     */
    @set:JvmName("assignPositiveLabel")
    var positiveLabel:String? = null
    var negativeLabel:String? = null
    private var neutralLabel:String? = null
    private var listener: ButtonClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.options_dialog, container, false)
        bindViews(view)
        return view
    }

    /**
     * Each button reports its code with the item id from configure and then dismisses. An
     * exception from the listener is printed, and the dialog still closes.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.tvPositive -> {
                run {
                    try {
                        if(listener != null){
                            listener!!.onResult(itemId, RESULT_POSITIVE)
                        }
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    dismiss()
                }
            }
            R.id.tvNegative -> {
                run {
                    try {
                        if(listener != null){
                            listener!!.onResult(itemId, RESULT_NEGATIVE)
                        }
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    dismiss()
                }
            }
            R.id.tvNeutral -> {
                try {
                    if(listener != null){
                        listener!!.onResult(itemId, RESULT_NEUTRAL)
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The labels as the screens set them: dialog.setPositiveLabel(...), dialog.setNeutralLabel(...)
    fun setPositiveLabel(label: String?) {
        positiveLabel = label
    }

    fun setNeutralLabel(label: String?) {
        neutralLabel = label
    }

    private fun configure(itemId: Int, title:String, text:String, listener: ButtonClickListener?) {
        this.itemId = itemId
        this.titleText = title
        this.bodyText = text
        this.listener = listener
        fullscreen = false
    }

    /**
     * A button is made visible, labelled and clickable only when its label is non-empty. Otherwise
     * it keeps the visibility from the layout and gets no click listener.
     */
    private fun bindViews(view: View) {
        val tvPositive = view.findViewById<TextView>(R.id.tvPositive)
        val tvNeutral = view.findViewById<TextView>(R.id.tvNeutral)
        val tvNegative = view.findViewById<TextView>(R.id.tvNegative)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)
        tvTitle.text = titleText
        tvMessage.text = bodyText
        if(!TextUtils.isEmpty(positiveLabel)){
            tvPositive.visibility = View.VISIBLE
            tvPositive.setOnClickListener(this)
            tvPositive.text = positiveLabel
        }

        if(!TextUtils.isEmpty(neutralLabel)){
            tvNeutral.visibility = View.VISIBLE
            tvNeutral.setOnClickListener(this)
            tvNeutral.text = neutralLabel
        }
        if(!TextUtils.isEmpty(negativeLabel)){
            tvNegative.visibility = View.VISIBLE
            tvNegative.setOnClickListener(this)
            tvNegative.text = negativeLabel
        }
    }

    interface ButtonClickListener {
        fun onResult(itemId:Int, choice: Int)
    }
    companion object Factory
    {
        // 201 and 202 are the same values ProFeaturesDialog uses for its rate and dismissed
        // results.
        val RESULT_POSITIVE = 201
        val RESULT_NEGATIVE = 202
        val RESULT_NEUTRAL = 203

        // The listener may be null; the buttons then only close the dialog.
        fun create(itemId: Int, title:String, text:String, listener: ButtonClickListener?): OptionsDialog {
            val dialog = OptionsDialog()
            dialog.configure(itemId, title, text, listener)
            return dialog
        }
    }
}
