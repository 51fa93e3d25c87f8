/*
 * Shows one stored conversation image full screen, with its caption, the contact name and a
 * timestamp. onCreate reads the parcelled conversation and an optional contact name from the
 * launching intent. If there is no conversation it finishes before any view is touched; otherwise
 * it finds the views and binds them. The image name is turned into a local file path by
 * MediaFileManager and loaded with Glide. Both load outcomes start any postponed enter transition,
 * so the screen does not stay waiting on a failed load.
 */
package com.tellavio.fakechat.telefun

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class ConversationFullScreenImageActivity : BannerActivity(), View.OnClickListener {
    private var imageView: ImageView? = null
    private var conversation: ConversationEntity? = null
    private var contactName: String? = null
    /**
     * hh is the 12-hour field, so a time of 14:05 renders its time part as 02.05.
     */
    private val dateFormat = SimpleDateFormat(
        "dd.MM.yy hh.mm",
        Locale.getDefault()
    )

    private fun initViews() {
        val ibBack = findViewById<ImageButton>(R.id.ibBack)
        ibBack.setOnClickListener(this)
        imageView = findViewById(R.id.ivImage)
    }

    private fun bindConversation() {
        try {
            // Transition names exist only from API 21, so older devices skip this and get no
            // shared element animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) imageView!!.setTransitionName(
                "transition_name_conversation_image"
            )
            val picPath = conversation?.imageUrl
            // This value is passed as a string, so a null refContactId reaches getFilePath as the
            // text "null".
            val contactId = conversation?.refContactId
            if (picPath != null) {
                val filePath = MediaFileManager.getFilePath(
                    applicationContext, picPath, contactId.toString(),
                    StorageType.MEDIA, false
                )
                val view = imageView
                // If the path cannot be resolved or the view is missing, nothing is loaded and no
                // placeholder is set either.
                if (filePath != null && view != null) Glide.with(applicationContext).load(File(filePath))
                    .apply(RequestOptions().fitCenter())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            supportStartPostponedEnterTransition()
                            // Returning false lets Glide handle the failure on the target itself,
                            // so this only adds the transition start.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable, model: Any, target: Target<Drawable>,
                            dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            supportStartPostponedEnterTransition()
                            // False here lets Glide still place the drawable into the view.
                            return false
                        }
                    }).into(view)
            } else imageView?.setImageResource(R.drawable.conversation_placeholder)
            val tvCaption = findViewById<TextView>(R.id.tvCaption)
            tvCaption.setMovementMethod(ScrollingMovementMethod())
            tvCaption.setText(conversation?.title)
            val tvName = findViewById<TextView>(R.id.tvName)
            tvName.setText(contactName)
            val tvDateTime = findViewById<TextView>(R.id.tvDateTime)
            // DateFormat.format(Object) accepts a Date or a Number such as epoch millis; any other
            // value throws, and the catch below leaves this text unset.
            tvDateTime.text = dateFormat.format(conversation?.timestamp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibBack -> onBackPressed()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation_fullscreen_image)
        val intent = getIntent()
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION")) conversation =
                intent.getParcelableExtra("CONVERSATION")
            if (intent.hasExtra("CONTACT_NAME")) contactName = intent.getStringExtra("CONTACT_NAME")
        }
        // Finishing here means bindConversation can rely on a non-null conversation.
        if (conversation == null) {
            finish()
            return
        }
        initViews()
        bindConversation()
    }
}
