/*
 * Shows a list of advanced auto-conversation records as rows with a message summary, a media
 * thumbnail, send and typing delays, and the trigger settings. The contact given to the
 * constructor or to setContact decides the thumbnail key and whether sender names are looked up in
 * groupMembers. onBindViewHolder builds the summary text, calls bindMedia for the image and badge,
 * then fills the delay and trigger views. It tags the row and its delete button with the record so
 * the shared click listener can act on it. The holder's onCheckedChanged switches a tagged entity
 * between word and time triggers and saves it through ChatDataRepository.
 */
package app.chats

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.data.ChatDataRepository
import app.util.AppUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity.TriggerType
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import app.relation.AdvancedWelbeTecRecord as AdvancedAutoConversationRecord
import androidx.collection.LongSparseArray

/**
 * A null items list counts as an empty list. The contact is applied through setContact before any
 * row is bound. groupMembers maps group member ids to the entries used for sender names.
 */
class AdvancedAutoAdapter(
    private val items: List<AdvancedAutoConversationRecord>?,
    entity: ContactEntity?,
    private val groupMembers: LongSparseArray<GroupMemberEntity>?,
    private val clickListener: View.OnClickListener,
    listener: View.OnLongClickListener?
) : RecyclerView.Adapter<AdvancedAutoAdapter.AdvancedAutoViewHolder>() {
    /**
     * Stays 0 until a non-null contact is set. Its string form is passed to
     * MediaFileManager.loadThumbnail with each image or video URL.
     */
    private var contactId: Long = 0
    /**
     * True only for a GROUP contact. It decides whether onBindViewHolder looks up a sender name
     * and may show it.
     */
    private var isGroup = false

    init {
        setContact(entity)
    }

    /**
     * A recycled holder may still show the previous row's thumbnail or video badge. Both are reset
     * first. An image or video with an empty imageUrl keeps the default image.
     */
    private fun bindMedia(
        context: Context?,
        entity: ConversationEntity?,
        holder: AdvancedAutoViewHolder?
    ) {
        holder?.typeIconView?.setVisibility(View.GONE)
        holder?.imageView?.setImageResource(R.drawable.text_icon)
        if (entity?.messageType === ConversationEntity.MessageType.IMAGE || entity?.messageType === ConversationEntity.MessageType.VIDEO) {
            if (!TextUtils.isEmpty(entity!!.imageUrl)) {
                // The thumbnail is requested with the application context and the contact id as a
                // string, so every row of one contact passes the same key.
                MediaFileManager.loadThumbnail(
                    context?.getApplicationContext(),
                    entity.imageUrl,
                    contactId.toString(),
                    StorageType.MEDIA,
                    0,
                    holder?.imageView,
                    true
                )
            }
        } else if (entity?.messageType === ConversationEntity.MessageType.AUDIO) {
            holder?.imageView?.setImageResource(R.drawable.ic_mic_none_black_24dp)
        } else {
            holder?.imageView?.setImageResource(R.drawable.text_icon)
        }
        // The badge is decided apart from the image, so a video row gets both its thumbnail and
        // the badge.
        if (entity?.messageType === ConversationEntity.MessageType.VIDEO) {
            holder?.typeIconView?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Every row uses the same layout, and viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvancedAutoViewHolder {
        val convertView = LayoutInflater.from(
            parent.getContext()
        ).inflate(R.layout.item_advanced_auto_conversation, null)
        return AdvancedAutoViewHolder(convertView)
    }

    /**
     * A null contact leaves contactId and isGroup as they were. The adapter is not notified here,
     * so rows already on screen show the new contact only after they are bound again.
     */
    fun setContact(entity: ContactEntity?) {
        if (entity != null) {
            contactId = entity.contactId
            isGroup = entity.contactType === ContactEntity.ContactType.GROUP
            entity.profilePic
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never reached with a null list.
        return if (items == null) 0 else items.size
    }

    override fun onBindViewHolder(holder: AdvancedAutoViewHolder, position: Int) {
        val context: Context

        if (items != null) {
            // The record holds the entity together with its trigger words. The entity may be null,
            // and every later access to it goes through null-safe calls.
            val advancedWelbeTec = items[position]
            val entity: AdvancedWelbeTecEntity? = advancedWelbeTec.entity
            context = holder.itemView.getContext()

            // The name view is hidden first on every bind, so a recycled row never keeps an
            // earlier sender. For example, a member found for an unextended entry shows the joined
            // name in the member's color, while an extended entry keeps it hidden.
            if (isGroup) {
                holder.groupNameView?.setVisibility(View.GONE)
                if (groupMembers != null) {
                    // The lookup key is the entry's groupMemberId, or 0 when the conversation is
                    // null.
                    val groupMember: GroupMemberEntity? = groupMembers.get(
                        if (entity != null) entity.groupMemberId else 0L
                    )

                    if (groupMember != null && holder.groupNameView != null) {
                        holder.groupNameView.setText(
                            AppUtils.joinNames(
                                groupMember.firstName,
                                groupMember.lastName
                            )
                        )

                        holder.groupNameView.setTextColor(groupMember.color)

                        // Only unextended entries make the sender name visible.
                        if (entity != null && !entity.isExtended) {
                            holder.groupNameView.setVisibility(View.VISIBLE)
                        }
                    }
                }
            } else {
                holder.groupNameView?.setVisibility(View.GONE)
            }

            // Audio and music always use a fixed label. Image and video use the title and fall
            // back to a label when it is empty, and any other type uses the title. For example, a
            // VIDEO titled "Hi" starts as "Hi".
            val sb = StringBuilder()
            var triggerType: TriggerType? = null

            if (entity?.messageType == ConversationEntity.MessageType.AUDIO) {
                sb.append(holder.textView.getContext().getString(R.string.message_type_audio))
            } else if (entity?.messageType == ConversationEntity.MessageType.MUSIC) {
                sb.append(holder.textView.getContext().getString(R.string.message_type_music))
            } else if (entity?.messageType == ConversationEntity.MessageType.IMAGE) {
                if (!TextUtils.isEmpty(entity.title)) {
                    sb.append(entity.title)
                } else {
                    sb.append(holder.textView.getContext().getString(R.string.message_type_image))
                }
            } else if (entity?.messageType == ConversationEntity.MessageType.VIDEO) {
                if (!TextUtils.isEmpty(entity.title)) {
                    sb.append(entity.title)
                } else {
                    sb.append(holder.textView.getContext().getString(R.string.message_type_video))
                }
            } else {
                sb.append(entity?.title)
            }

            // bindMedia runs after the text is built, and it only touches the image and badge
            // views.
            bindMedia(context, entity, holder)

            // Music, audio and video rows add their length in parentheses. A matching type means
            // the entity is non-null, which the !! relies on. For example, a mediaLength of 12
            // turns "Hi" into "Hi (12)".
            if (entity?.messageType === ConversationEntity.MessageType.MUSIC || entity?.messageType === ConversationEntity.MessageType.AUDIO || entity?.messageType === ConversationEntity.MessageType.VIDEO) {
                sb.append(" (")
                sb.append(entity!!.mediaLength)
                sb.append(")")
            }

            holder.textView.setText(sb)
            holder.triggerTimeView.setText(AppUtils.formatElapsed(entity?.triggerTime))
            holder.triggerWordsView.setText(
                AdvancedWelbeTecEntity.triggerWordsToString(advancedWelbeTec.triggerWords)
            )
            // The label is reset to the typing text on every bind before the audio case may
            // replace it, so a recycled row never keeps the recording label.
            holder.typingDelayLabelView.setText(holder.typingDelayLabelView.getContext()
                .getString(R.string.typing_delay))

            if (entity?.messageType === ConversationEntity.MessageType.AUDIO) {
                holder.typingDelayLabelView.setText(holder.typingDelayLabelView.getContext()
                    .getString(R.string.recording_delay))
            }

            // Both delays are shown with an " s" suffix. For example, a messageDelay of 3 shows "3
            // s".
            holder.messageDelayView.setText(entity?.messageDelay.toString() + " s")
            holder.typingDelayView.setText(entity?.typingDuration.toString() + " s")
            // Both containers start hidden, so at most one is visible per row, picked by the
            // trigger type below.
            holder.triggerWordContainer.setVisibility(View.GONE)
            holder.triggerTimeContainer.setVisibility(View.GONE)

            // Stays not_set when the entity is null or its trigger type has no branch below.
            var triggerLabel = R.string.not_set

            if (entity != null) {
                triggerType = entity.triggerType
            }

            when (triggerType) {
                TriggerType.WORD -> {
                    triggerLabel = R.string.trigger_word
                    holder.triggerWordContainer.setVisibility(View.VISIBLE)
                }

                TriggerType.TIME -> {
                    triggerLabel = R.string.trigger_time
                    holder.triggerTimeContainer.setVisibility(View.VISIBLE)
                }

                // Media triggers set only the label and leave both containers hidden.
                TriggerType.IMAGE -> triggerLabel = R.string.trigger_image
                TriggerType.VIDEO -> triggerLabel = R.string.trigger_video
                TriggerType.MUSIC -> triggerLabel = R.string.trigger_music
                TriggerType.AUDIO -> triggerLabel = R.string.trigger_audio
                else -> {
                    holder.triggerWordContainer.setVisibility(View.GONE)
                    holder.triggerTimeContainer.setVisibility(View.GONE)
                }
            }

            holder.triggerTypeView.setText(triggerLabel)
            // The row and the delete button carry the record so the shared click listener can tell
            // which entry was tapped. The position is stored under its own key so it does not
            // replace the record tag.
            holder.itemView.setTag(advancedWelbeTec)
            // The adapter position is stored as a keyed tag for the click listener
            holder.itemView.setTag(R.id.position, position)
            holder.deleteButton.setTag(advancedWelbeTec)
        }
    }

    /**
     * Views are looked up once for each holder. Only groupNameView is nullable, and the bind code
     * checks it before use.
     */
    inner class AdvancedAutoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        CompoundButton.OnCheckedChangeListener {
        val deleteButton: ImageButton
        val groupNameView: TextView?
        val imageView: ImageView
        val messageDelayView: TextView
        val textView: TextView
        val triggerTimeContainer: RelativeLayout
        val triggerTimeView: TextView
        val triggerTypeView: TextView
        val triggerWordContainer: RelativeLayout
        val triggerWordsView: TextView
        val typeIconView: ImageView
        val typingDelayLabelView: TextView
        val typingDelayView: TextView

        init {

            imageView = itemView.findViewById(R.id.ivItemImage)
            typeIconView = itemView.findViewById(R.id.ivItemType)
            groupNameView = itemView.findViewById(R.id.tvGroupMemberName)
            textView = itemView.findViewById(R.id.tvText)
            deleteButton = itemView.findViewById(R.id.ibDelete)
            triggerWordsView = itemView.findViewById(R.id.tvTriggerWords)
            messageDelayView = itemView.findViewById(R.id.tvMessageDelay)
            typingDelayView = itemView.findViewById(R.id.tvTypingDelay)
            triggerTimeContainer = itemView.findViewById(R.id.rlTriggerTimeContainer)
            triggerWordContainer = itemView.findViewById(R.id.rlTriggerWordContainer)
            triggerTimeView = itemView.findViewById(R.id.tvTriggerTime)
            triggerTypeView = itemView.findViewById(R.id.tvTriggerType)
            typingDelayLabelView = itemView.findViewById(R.id.tvTypingDelayLabel)
            val checkLayout: RelativeLayout = itemView.findViewById(R.id.rlCheckLayout)
            val triggerTypeGroup: RadioGroup = itemView.findViewById(R.id.rgTriggerType)
            // Row taps and delete taps go to one listener, which receives the tapped view and its
            // tag.
            itemView.setOnClickListener(clickListener)
            deleteButton.setOnClickListener(clickListener)
        }

        /**
         * Only check events do anything. The tag must be an AdvancedWelbeTecEntity, or the
         * cast throws. Re-selecting the current trigger type returns before saving, so no
         * redundant write happens. A button with any other id still saves the entity unchanged.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val entity = buttonView.getTag() as AdvancedWelbeTecEntity
                if (buttonView.getId() == R.id.rbTriggerWord) {
                    if (entity.triggerType === TriggerType.WORD) {
                        return
                    }
                    entity.triggerType = TriggerType.WORD
                } else if (buttonView.getId() == R.id.rbTriggerTime) {
                    if (entity.triggerType === TriggerType.TIME) {
                        return
                    }
                    entity.triggerType = TriggerType.TIME
                }
                ChatDataRepository.AdvancedWelbeTecRepository.saveAdvancedWelbeTec(
                    buttonView.getContext(),
                    entity
                )
            }
        }
    }
}
