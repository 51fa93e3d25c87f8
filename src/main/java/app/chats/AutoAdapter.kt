/*
 * Shows a list of auto-conversation entries as rows with a message summary, a media thumbnail and,
 * for group contacts, the sender's name. The contact passed to the constructor or to setContact
 * sets the thumbnail key and the group flag. Each entry is bound directly as a ConversationEntity:
 * the summary text is built first, then bindMedia sets the image and the video badge. The row and
 * its delete button are tagged with the entry so one shared click listener handles both. Unlike
 * the advanced adapter, rows show no delays, trigger settings or media length.
 */
package app.chats

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import androidx.collection.LongSparseArray

/**
 * A null items list counts as an empty list. The contact is applied through setContact before any
 * row is bound, and groupMembers supplies names and colors for group senders.
 */
class AutoAdapter(
    private val items: List<WelbeTecEntity>?,
    entity: ContactEntity?,
    private val groupMembers: LongSparseArray<GroupMemberEntity>?,
    private val clickListener: View.OnClickListener,
    listener: View.OnLongClickListener?
) : RecyclerView.Adapter<AutoAdapter.AutoViewHolder>() {
    /**
     * Stays 0 until a non-null contact is set. Its string form keys thumbnail loading in
     * bindMedia.
     */
    private var contactId: Long = 0
    /**
     * True only for a GROUP contact. It controls the sender-name lookup in onBindViewHolder.
     */
    private var isGroup = false

    init {
        setContact(entity)
    }

    /**
     * Rows are recycled, so the video badge and the image are reset first. An image or video with
     * an empty imageUrl keeps the default image.
     */
    private fun bindMedia(context: Context, entity: ConversationEntity, holder: AutoViewHolder) {
        holder.typeIconView?.setVisibility(View.GONE)
        holder.imageView?.setImageResource(R.drawable.text_icon)
        if (entity.messageType === ConversationEntity.MessageType.IMAGE || entity.messageType === ConversationEntity.MessageType.VIDEO) {
            if (!TextUtils.isEmpty(entity.imageUrl)) {
                // The thumbnail is requested with the application context and the contact id as a
                // string, so all rows of one contact pass the same key.
                MediaFileManager.loadThumbnail(
                    context.getApplicationContext(),
                    entity.imageUrl,
                    contactId.toString(),
                    StorageType.MEDIA,
                    0,
                    holder.imageView,
                    true
                )
            }
        } else if (entity.messageType === ConversationEntity.MessageType.AUDIO) {
            holder.imageView?.setImageResource(R.drawable.ic_mic_none_black_24dp)
        } else {
            holder.imageView?.setImageResource(R.drawable.text_icon)
        }
        // The badge is set apart from the image, so a video shows both its thumbnail and the
        // badge.
        if (entity.messageType === ConversationEntity.MessageType.VIDEO) {
            holder.typeIconView?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * All rows share one layout, and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoViewHolder {
        val convertView = LayoutInflater.from(
            parent.getContext()
        ).inflate(R.layout.item_auto_conversation, null)
        return AutoViewHolder(convertView)
    }

    /**
     * A null contact keeps the previous values. Rows already on screen reflect a change only when
     * they are bound again.
     */
    fun setContact(entity: ContactEntity?) {
        if (entity != null) {
            contactId = entity.contactId
            isGroup = entity.contactType === ContactEntity.ContactType.GROUP
            entity.profilePic
        }
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so binding never happens for it.
        return if (items == null) 0 else items.size
    }

    override fun onBindViewHolder(holder: AutoViewHolder, position: Int) {
        if (items != null) {
            // Each WelbeTecEntity is used as a ConversationEntity with no wrapping record, so its
            // fields are read directly and are never null-checked as a whole.
            val entity: ConversationEntity = items.get(position)
            val context = holder.itemView.getContext()
            // The name view is hidden before every bind so recycled rows drop an earlier sender.
            // It becomes visible only when a member is found and the entry is not extended.
            if (isGroup) {
                holder.groupNameView?.setVisibility(View.GONE)
                if (groupMembers != null) {
                    // The lookup key is the entry's groupMemberId.
                    val groupMember: GroupMemberEntity? = groupMembers.get(entity.groupMemberId)

                    if (groupMember != null && holder.groupNameView != null) {
                        holder.groupNameView.setText(
                            AppUtils.joinNames(
                                groupMember.firstName,
                                groupMember.lastName
                            )
                        )
                        holder.groupNameView.setTextColor(groupMember.color)
                        // Only unextended entries make the sender name visible.
                        if (!entity.isExtended) {
                            holder.groupNameView.setVisibility(View.VISIBLE)
                        }
                    }
                }
            } else {
                holder.groupNameView?.setVisibility(View.GONE)
            }
            // There is no music case and no length suffix here. A MUSIC entry falls to the last
            // branch and shows its title. An untitled IMAGE shows the image label instead.
            val sb = StringBuilder()
            if (entity.messageType === ConversationEntity.MessageType.IMAGE) {
                if (!TextUtils.isEmpty(entity.title)) {
                    sb.append(entity.title)
                } else {
                    sb.append(holder.textView?.getContext()?.getString(R.string.message_type_image))
                }
            } else if (entity.messageType === ConversationEntity.MessageType.VIDEO) {
                if (!TextUtils.isEmpty(entity.title)) {
                    sb.append(entity.title)
                } else {
                    sb.append(holder.textView?.getContext()?.getString(R.string.message_type_video))
                }
            } else if (entity.messageType === ConversationEntity.MessageType.AUDIO) {
                sb.append(holder.textView?.getContext()?.getString(R.string.message_type_audio))
            } else {
                sb.append(entity.title)
            }
            // bindMedia runs after the text is built, and it only touches the image and badge
            // views.
            bindMedia(context, entity, holder)
            holder.textView?.setText(sb)
            // The row and the delete button carry the entry so the shared click listener can tell
            // which one was tapped. The position goes under a separate key so it does not replace
            // this tag.
            holder.itemView.setTag(entity)
            // The adapter position is stored as a keyed tag for the click listener
            holder.itemView.setTag(R.id.position, position)
            holder.deleteButton?.setTag(entity)
        }
    }

    /**
     * Every view here is nullable, so binding uses safe calls and simply skips any view the layout
     * does not contain.
     */
    inner class AutoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val deleteButton: ImageButton?
        val groupNameView: TextView?
        val imageView: ImageView?
        val textView: TextView?
        val typeIconView: ImageView?

        init {
            imageView = itemView.findViewById(R.id.ivItemImage)
            typeIconView = itemView.findViewById(R.id.ivItemType)
            val checkLayout: RelativeLayout? = itemView.findViewById(R.id.rlCheckLayout)
            textView = itemView.findViewById(R.id.tvText)
            groupNameView = itemView.findViewById(R.id.tvGroupMemberName)
            deleteButton = itemView.findViewById(R.id.ibDelete)
            // Row taps and delete taps go to the same listener, which receives the tapped view and
            // its tag.
            itemView.setOnClickListener(clickListener)
            deleteButton?.setOnClickListener(clickListener)
        }
    }
}
