/*
 * Offers two social profile rows. Tapping one opens its link through AppUtils.openUrl, logs the
 * matching platform with Analytics and closes the dialog. configure, reached only through
 * Factory.create, sets the item id and turns fullscreen off.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.ads.Analytics
import app.util.AppUtils
import com.tellavio.fakechat.telefun.R

class SocialLinksDialog : BaseDialogFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.social_links_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    /**
     * Opening the link and logging share one try block, so if openUrl throws, the event is not
     * logged. The dialog is dismissed either way.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.rlTwitter -> {
                run {
                    try {
                        AppUtils.openUrl(getActivity(), "https://twitter.com/ExampleStudio")
                        Analytics.Companion.getInstance().logFollowOnSocialMedia(Analytics.SocialPlatform.TWITTER)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    dismiss()
                }
            }
            R.id.rlInstagram -> {
                run {
                    try {
                        AppUtils.openUrl(getActivity(), "https://www.instagram.com/examplestudio/")
                        Analytics.Companion.getInstance().logFollowOnSocialMedia(Analytics.SocialPlatform.INSTAGRAM)
                    }
                    catch (e:Exception){
                        e.printStackTrace()
                    }
                    dismiss()

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only these two rows get this listener, so onClick sees no other ids.
     */
    private fun bindClickListeners() {
        this.requireView().findViewById<RelativeLayout>(R.id.rlInstagram).setOnClickListener(this)
        this.requireView().findViewById<RelativeLayout>(R.id.rlTwitter).setOnClickListener(this)
    }

    private fun configure(itemId: Int) {
        this.itemId = itemId
        fullscreen = false
    }

    companion object Factory {
        fun create(itemId: Int): SocialLinksDialog {
            val dialog = SocialLinksDialog()
            dialog.configure(itemId)
            return dialog
        }
    }
}
