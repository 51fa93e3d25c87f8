/*
 * Shows conversation rows in a RecyclerView: the contact name, the relative time of the last
 * message, an unread badge, a delivery tick for outgoing messages, a preview line and an avatar.
 * Each ContactConversation pairs a contact with its conversation data, and a row whose entry or
 * contact is null is left unbound. Theme colors are resolved once at construction and reused on
 * every bind. The caller's list is kept by reference and refilled in place by setItems, which
 * makes no notify call. The bound ContactConversation is stored as a view tag so the shared click
 * listeners can find it.
 */
package app.chats

import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.models.ContactConversation
import app.util.AppUtils
import app.util.UiUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView
import java.util.Calendar
import java.util.Date

class ConversationListAdapter(context: Context, items: MutableList<ContactConversation?>?, clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener?) :
    RecyclerView.Adapter<ConversationListAdapter.ConversationViewHolder>() {
    /**
     * Shared with the caller, and entries may be null. onBindViewHolder skips a null entry, so
     * that holder keeps whatever it showed before.
     */
    private val items: MutableList<ContactConversation?>?
    private val clickListener: View.OnClickListener
    private val longClickListener: View.OnLongClickListener?

    private val primaryTextColor: Int
    private val secondaryTextColor: Int
    private val timeTextColor: Int
    private val outgoingTint: Int

    init {

        this.items = items
        this.clickListener = clickListener
        this.longClickListener = longClickListener

        primaryTextColor = UiUtils.resolveThemeAttribute(context, R.attr.primary_text_color)
        secondaryTextColor = UiUtils.resolveThemeAttribute(context, R.attr.secondary_text_color)
        timeTextColor = UiUtils.resolveThemeAttribute(context, R.attr.time_text_color)
        // All four colors are read once from the theme of the construction context. timeTextColor
        // is the default preview color, and secondaryTextColor marks previews replaced by a fixed
        // label.
        outgoingTint = UiUtils.resolveThemeAttribute(context, R.attr.outgoing_icon_tint)
    }

    // Prefixes the text with the lock icon shown for secret chats
    private fun setTextWithIcon(textView: TextView?, str: String?) {
        if (textView != null) {
            try {
                val builder: SpannableStringBuilder = SpannableStringBuilder()
                // API 21 added the append overload that takes a span. The fallback spans the
                // appended space instead, so both branches give the icon, a space, then the name.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.append(" ", ImageSpan(textView.context, R.drawable.ic_lock_keyline, DynamicDrawableSpan.ALIGN_BASELINE), 0).append(" ").append(str)
                } else {
                    builder.append(" ")
                    builder.setSpan(
                        ImageSpan(textView.context, R.drawable.ic_lock_keyline, DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length - 1,
                        builder.length,
                        0
                    )
                    builder.append(" ")
                    builder.append(str)
                }
                textView.text = builder
            } catch (e: Exception) {
                // Failures are only logged, and the view keeps its previous text.
                e.printStackTrace()
            }
        }
    }

    // Short relative age of a past date; null for future dates or dates a week or more old
    private fun formatRelativeTime(smsDate: Date?): String? {
        var text: String? = null
        if (smsDate != null) {
            // This is epoch milliseconds, so the time zone plays no part in the difference.
            val currentGMTDate = Calendar.getInstance().timeInMillis
            val smsGMTDate = smsDate.time
            // A timestamp equal to or later than now yields null, and so does a null date.
            if (currentGMTDate > smsGMTDate) {
                val dateDiff = currentGMTDate - smsGMTDate
                // Boundaries: under 60 s gives "now". Up to and including 60 min gives minutes, so
                // exactly one hour shows "60 m". 90 min gives "1 h" by integer division, and 30 h
                // gives "1 d". Seven days or more stays null.
                if (dateDiff < DateUtils.MINUTE_IN_MILLIS) {
                    text = "now"
                } else if (dateDiff <= DateUtils.HOUR_IN_MILLIS) {
                    text = "" + (dateDiff / DateUtils.MINUTE_IN_MILLIS) + " m"
                } else if (dateDiff < DateUtils.DAY_IN_MILLIS) {
                    text = "" + (dateDiff / DateUtils.HOUR_IN_MILLIS) + " h"
                } else if (dateDiff < DateUtils.WEEK_IN_MILLIS) {
                    text = "" + (dateDiff / DateUtils.DAY_IN_MILLIS) + " d"
                }
            }
        }
        return text
    }

    override fun onBindViewHolder(viewHolder: ConversationViewHolder, position: Int) {
        try {
            val contactConversation: ContactConversation? = if (items != null) items!![position] else null

            // Nothing is bound when the entry or its contact is null.
            contactConversation?.contact?.let { contactEntity ->
                val context: Context? = viewHolder.nameView!!.context
                var name: String? = AppUtils.joinNames(contactEntity.firstName, contactEntity.lastName) ?: ""
                // Secret chats get the lock icon and their own name color. Both branches set the
                // color, since holders are recycled.
                if (contactEntity.contactType === ContactEntity.ContactType.SECRET_CHAT) {
                    setTextWithIcon(viewHolder.nameView, name)
                    viewHolder.nameView!!.setTextColor(ContextCompat.getColor(context!!, R.color.secretChatNameColor))
                } else {
                    viewHolder.nameView!!.text = name
                    viewHolder.nameView!!.setTextColor(primaryTextColor)
                }
                // Only channels show the name image; groups and all other types hide it.
                if (contactEntity.contactType === ContactEntity.ContactType.CHANNEL) {
                    viewHolder.nameImage!!.visibility = View.VISIBLE
                } else if (contactEntity.contactType === ContactEntity.ContactType.GROUP) {
                    viewHolder.nameImage!!.visibility = View.GONE
                } else {
                    viewHolder.nameImage!!.visibility = View.GONE
                }
                // The tick is reset first. It is then shown, tinted, only when the last message is
                // outgoing, and a CALL preview below hides it again.
                viewHolder.deliveryStatus!!.visibility = View.GONE
                if (contactConversation.conversation?.direction === ConversationEntity.Direction.OUTGOING) {
                    viewHolder.deliveryStatus!!.visibility = View.VISIBLE
                    viewHolder.deliveryStatus.setImageResource(R.drawable.double_tick)
                    UiUtils.tintSrcIn(viewHolder.deliveryStatus, outgoingTint)
                }
                (viewHolder.itemView.findViewById<View?>(R.id.rlUnreadIndicator) as TextView).visibility = if (contactEntity.messageUnread == 0) View.INVISIBLE else View.VISIBLE
                var unreadCount = ""
                if (contactEntity.messageUnread > 0) unreadCount = "" + contactEntity.messageUnread
                (viewHolder.itemView.findViewById<View?>(R.id.rlUnreadIndicator) as TextView).text = unreadCount
                // A null result (missing, future or week-old time) leaves the time view empty.
                val time: String? = formatRelativeTime(contactConversation.timestamp)
                viewHolder.timeView!!.text = time
                // This is the default preview color; each substituted preview below switches to
                // secondaryTextColor.
                viewHolder.lastMessageView!!.setTextColor(timeTextColor)
                val preview = contactConversation?.preview

                val messageType = contactConversation?.conversation?.messageType

                var previewText: String? = preview
                // Image, video, audio and call messages replace the stored preview with a fixed
                // label; other types keep it.
                when (messageType) {
                    ConversationEntity.MessageType.IMAGE -> {
                        previewText = context?.getString(R.string.preview_image)
                        viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                    }

                    ConversationEntity.MessageType.VIDEO -> {
                        previewText = context!!.getString(R.string.preview_video)
                        viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                    }

                    ConversationEntity.MessageType.AUDIO -> {
                        previewText = context!!.getString(R.string.preview_audio)
                        viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                    }

                    ConversationEntity.MessageType.CALL -> {
                        previewText = AppUtils.getCallTypeLabel(context!!, contactConversation?.conversation?.callStatus)
                        viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                        viewHolder.deliveryStatus!!.visibility = View.GONE
                    }

                    else -> {

                    }
                }
                // The fallback runs only when no preview text came through. An empty preview
                // string is not null, so it shows as an empty line instead.
                if (previewText == null) {
                    when (contactEntity.contactType) {


                        ContactEntity.ContactType.CHANNEL -> {
                            previewText = context!!.getString(R.string.preview_contact)
                            viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                        }

                        ContactEntity.ContactType.SECRET_CHAT -> {
                            previewText = context!!.getString(R.string.secret_chat_screenshot)
                            viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                        }

                        ContactEntity.ContactType.GROUP -> {
                            val createdGroupText = context!!.getString(R.string.x_created_the_group)
                            val youText = context.getString(R.string.you)
                            // This is plain text replacement of the literal "$1" placeholder with
                            // the "you" string. In Kotlin, "$1" is not a template, because a digit
                            // cannot start a name.
                            previewText = createdGroupText.replace("$1", youText)
                            viewHolder.lastMessageView!!.setTextColor(secondaryTextColor)
                        }
                        else -> {

                        }
                    }
                }
                viewHolder.lastMessageView!!.text = previewText
                viewHolder.initialsView!!.text = AppUtils.getInitials(contactEntity.firstName, contactEntity.lastName)
                viewHolder.initialsView!!.setBGColor(contactEntity.profileColor)
                viewHolder.profileImage!!.setImageResource(R.drawable.abc_ic_ab_back_material)
                viewHolder.profileImage!!.visibility = View.VISIBLE

                // The avatar is handled as in the contact list: placeholder first, a thumbnail
                // load if a path exists, otherwise the image view is hidden. The application
                // context passed is null if the view's context is null.
                if (!TextUtils.isEmpty(contactEntity.profilePic)) {
                    MediaFileManager.loadThumbnail(
                        context?.applicationContext,
                        contactEntity.profilePic,
                        null,
                        MediaFileManager.Companion.StorageType.PROFILE,
                        R.drawable.abc_ic_ab_back_material,
                        viewHolder.profileImage,
                        true
                    )
                    viewHolder.profileImage!!.setBorderWidth(0)
                } else {
                    viewHolder.profileImage!!.visibility = View.GONE
                }

                // The tag holds the whole ContactConversation, not just the contact. Listeners
                // reading R.id.profileId here therefore get a different type than in the contact
                // list.
                viewHolder.itemView.setTag(R.id.profileId, contactConversation)
                // Marked rows show the check with no selection-mode condition; this adapter has no
                // such mode.
                viewHolder.itemView.findViewById<View>(R.id.ivCurrent).visibility = if (contactEntity.isMarked) View.VISIBLE else View.GONE
                viewHolder.profileImage!!.setTag(R.id.profileId, contactConversation)
            }
        } catch (e: Exception) {
            // Binding errors are only logged.
            e.printStackTrace()
        }
    }

    /**
     * The null parent means the root's layout_* attributes are not applied, and all rows share the
     * two listeners.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ConversationViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.contact_item, null)
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return ConversationViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        return if (items != null) items.size else 0
    }

    /**
     * Refills the caller's list in place. Null input or a null list changes nothing, passing the
     * adapter's own list empties it, and no notify call is made.
     */
    fun setItems(newItems: MutableList<ContactConversation?>?) {
        if (newItems != null) {
            items?.clear()
            items?.addAll(newItems)
        }
    }

    /**
     * Keeps the row's subviews. The unread badge is looked up here but not stored, which is why
     * onBindViewHolder finds it again on each bind.
     */
    inner class ConversationViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val lastMessageView: TextView
        val timeView: TextView
        val profileImage: CircleImageView
        val deliveryStatus: ImageView
        val initialsView: CircularTextView
        val nameImage: ImageView

        init {

            nameView = itemView.findViewById(R.id.tvName)
            lastMessageView = itemView.findViewById(R.id.tvLastMessage)
            timeView = itemView.findViewById(R.id.tvTime)
            profileImage = itemView.findViewById<CircleImageView>(R.id.civProfilePic)

            val unreadIndicator: TextView = itemView.findViewById(R.id.rlUnreadIndicator)
            deliveryStatus = itemView.findViewById(R.id.ivDeliveryStatus)
            initialsView = itemView.findViewById(R.id.tvProfilePicInitials)
            nameImage = itemView.findViewById(R.id.ivNameImage)
        }
    }
}
