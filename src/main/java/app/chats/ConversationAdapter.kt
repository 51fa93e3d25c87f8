/*
 * Binds a list of chat entries to a RecyclerView, choosing among text, media, audio, call and date
 * layouts from each entry's message type and direction. getItemViewType maps each entry to a view
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder through a chain of `is` checks, so a holder subclass runs through the blocks of all its
 * ancestor classes in order. Audio playback uses shared state: one MediaPlayer, the playing row's
 * position and that row's holder, which AudioViewHolder.onClick and the player's prepared and
 * completion callbacks move between stopped, preparing, playing and paused. Every item view gets
 * the two shared listeners and is tagged with its entity and position for them.
 */
package app.chats

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.ContactType
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.CallStatus
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.DeliveryStatus
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.Direction
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.MessageType
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView
import com.tellavio.fakechat.telefun.views.ResolutionImageView
import com.tellavio.fakechat.telefun.views.WidthPercentView
import com.tellavio.fakechat.telefun.views.audio_visualizer.VisualizerView
import androidx.collection.LongSparseArray
import app.util.AppUtils
import app.util.UiUtils
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Takes the entries list as given and never copies or changes it, so the caller must tell the
 * adapter about any change to the list. groupMembers maps a group member id to that member and is
 * only read for group chats. The same click and long-click listeners are attached to every row,
 * and to photo views and audio play areas.
 */
class ConversationAdapter(
    context: Context,
    private val conversations: List<ConversationEntity?>?,
    entity: ContactEntity?,
    private val groupMembers: LongSparseArray<GroupMemberEntity>?,
    private val onClickListener: OnClickListener,
    private val onLongClickListener: OnLongClickListener
) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Text size in sp. It is applied to message text and date separators at bind time, so a change
     * made with setTextSize shows only on rows bound after it.
     */
    private var textSize = 14
    /**
     * These three colors are read once from the construction context's theme and are not refreshed
     * if the theme changes later.
     */
    private val incomingTextColor: Int
    private val outgoingTextColor: Int
    private val statusTint: Int
    /**
     * Filled in init by updateDateFormat and passed to AppUtils.getCallDescription when a TEXT
     * message is bound; the `!!` at that call depends on it not being null.
     */
    private var dateFormat: String? = ""
    /**
     * The audio row whose play button reflects the player. It is null when nothing is playing, and
     * onViewRecycled also clears it when that row's view is recycled.
     */
    private var playingAudioHolder: AudioViewHolder? = null
    /**
     * Adapter position of the audio entry being played or paused, or -1 when none;
     * onBindViewHolder compares against it to show the pause icon on a row that is bound again.
     */
    private var playingPosition = -1
    private val dotSeparator: String
    /**
     * Only set while a clip is preparing, playing or paused; stopAndReleasePlayer sets it back to
     * null after releasing it.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Folder key that bound images use to resolve their files; audio files use each entry's
     * refContactId instead.
     */
    private var contactId: Long = 0
    private var contact: ContactEntity? = null
    private var isGroup = false

    /**
     * Runs once. updateDateFormat and setContact are called here so that dateFormat, contactId and
     * isGroup hold values before the first bind.
     */
    init {
        incomingTextColor = UiUtils.resolveThemeAttribute(
            context,
            R.attr.mTextColor
        )
        outgoingTextColor = UiUtils.resolveThemeAttribute(
            context,
            R.attr.outgoingMessageTextColor
        )
        statusTint = UiUtils.resolveThemeAttribute(
            context,
            R.attr.green
        )
        dotSeparator = context.getString(R.string.single_dot)
        updateDateFormat(context)
        setContact(entity)
    }

    /**
     * Returns an empty string for a missing timestamp so that a time view is cleared rather than
     * left with a recycled row's text.
     */
    private fun formatTime(date: Date?): String {
        if (date == null) return ""
        return AppUtils.formatTime(date)
    }

    /**
     * MediaPlayer.isPlaying can throw IllegalStateException in some player states, so any
     * exception is read as not playing instead of escaping into a bind or click handler.
     */
    private val isMediaPlaying: Boolean
        get() {
            return try {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    return true
                }
                false
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        }

    /**
     * Loads the file through Glide with the in-memory cache skipped and a center crop. A load that
     * fails before Glide takes over, for example because of a null path, is dropped and the view
     * keeps its previous image.
     */
    private fun loadImage(photoView: ResolutionImageView, file: String?) {
        try {
            val imageFile = File(file)

            Glide.with(photoView.context).load(imageFile).apply(
                com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).centerCrop()
            ).into(photoView)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Always returns the stored value; the nullable return type is never used for null.
     */
    fun getTextSize(): Int? {
        return textSize
    }

    /**
     * Only stores the new size; the caller has to rebind rows for it to show.
     */
    fun setTextSize(textSize: Int) {
        this.textSize = textSize
    }

    /**
     * Returns true once a new player has been created and asked to prepare; actual playback starts
     * later in onPrepared. The first stopAndReleasePlayer call releases any existing player, and a
     * new one is created only if that call returns false, meaning no player was actually playing.
     * A paused player therefore gets released here and replaced, so a resumed clip is prepared
     * again. The file is resolved from the entry's imageUrl under the entry's refContactId; an
     * empty path returns false.
     */
    private fun startPlayback(context: Context, entity: ConversationEntity): Boolean {
        try {
            if (!stopAndReleasePlayer()) {
                val filePath = MediaFileManager.getFilePath(
                    context, entity.imageUrl,
                    entity.refContactId.toString(), StorageType.MEDIA, false
                )
                if (!TextUtils.isEmpty(filePath)) {
                    // Left unprepared so that prepareAsync is allowed; playback starts in onPrepared
                    mediaPlayer = MediaPlayer()
                    mediaPlayer?.setDataSource(context, Uri.parse(filePath))
                    mediaPlayer?.setOnPreparedListener({ player: MediaPlayer ->
                        onPrepared(
                            player
                        )
                    })
                    mediaPlayer?.setOnCompletionListener({ player: MediaPlayer? ->
                        onCompletion(
                            player
                        )
                    })
                    mediaPlayer?.prepareAsync()
                    return true
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        return false
    }

    /**
     * Calls start on the field rather than on the callback's argument. After starting,
     * updatePlayIcon switches the current row's button to pause.
     */
    private fun onPrepared(mediaPlayer: MediaPlayer) {
        try {
            this.mediaPlayer?.start()
            updatePlayIcon()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when a clip plays to the end. It releases the player and clears the playing position
     * and row, so the next tap on any audio row starts fresh.
     */
    private fun onCompletion(mediaPlayer: MediaPlayer?) {
        stopAndReleasePlayer()
        if (playingAudioHolder != null) {
            resetHolderIcon(playingAudioHolder)
        }
        playingPosition = -1
        playingAudioHolder = null
    }

    /**
     * Returns true only if the player was playing and was stopped. A paused or still-preparing
     * player is released without stopping and gives false. The release and the null assignment
     * happen whenever a player exists, even after either step throws, so mediaPlayer is always
     * null after this call.
     */
    private fun stopAndReleasePlayer(): Boolean {
        var result = false
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer?.stop()
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                mediaPlayer?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mediaPlayer = null
        }
        return result
    }

    /**
     * Public entry for the host to end playback. It resets the visible play icon and releases the
     * player. playingPosition and playingAudioHolder are not cleared, so a later tap on the same
     * row goes down the same-position path in onClick.
     */
    fun stopPlayback() {
        try {
            if (playingAudioHolder != null) {
                resetHolderIcon(playingAudioHolder)
            }
            stopAndReleasePlayer()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Puts the play icon back on the given row. Null is accepted and ignored, so callers can pass
     * playingAudioHolder without checking it.
     */
    private fun resetHolderIcon(holder: AudioViewHolder?) {
        try {
            if (holder != null) {
                val playButton = holder.playButton
                playButton?.setImageResource(R.drawable.ic_audio_play)
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    /**
     * Shows pause while the player reports playing and play otherwise. This runs right after a
     * click, when a freshly prepared player is not playing yet, so the row shows play until
     * onPrepared calls this again.
     */
    private fun updatePlayIcon() {
        try {
            if (playingAudioHolder == null || mediaPlayer == null) {
                return
            }
            if (isMediaPlaying) {
                val playButton = playingAudioHolder!!.playButton
                playButton?.setImageResource(R.drawable.ic_audio_pause)
            } else {
                val playButton = playingAudioHolder!!.playButton
                playButton?.setImageResource(R.drawable.ic_audio_play)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * A null contact clears the stored contact but leaves contactId and isGroup at their previous
     * values. Holders read the contact type when they are created, so changing the contact later
     * does not change the channel badge or width setting of holders that already exist.
     */
    fun setContact(contact: ContactEntity?) {
        this.contact = contact
        if (contact != null) {
            contactId = contact.contactId
            isGroup = (contact.contactType
                    == ContactType.GROUP)
        }
    }

    /**
     * Public so the host can reload the date format, for example after a settings change; rows
     * already bound keep their old text until they are bound again.
     */
    fun updateDateFormat(context: Context) {
        dateFormat = AppUtils.getDefaultIndent(context)
    }


    override fun getItemCount(): Int {
        return if (conversations != null) conversations.size else 0
    }

    /**
     * Every entry must be non-null here, because the `!!` throws outside any try. Examples: IMAGE
     * or VIDEO with INCOMING gives VIEW_TYPE_MEDIA_INCOMING, AUDIO with OUTGOING gives
     * VIEW_TYPE_AUDIO_OUTGOING, and any other message type gives its direction's ordinal. Any
     * value that onCreateViewHolder does not match, including the 0 returned for a missing list or
     * missing direction unless that equals a text ordinal, ends up with the date layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (conversations == null) {
            return 0
        }
        val entity = conversations[position]
        return if (entity!!.messageType == MessageType.IMAGE ||
            entity.messageType == MessageType.VIDEO
        ) {
            if (entity.direction == Direction.INCOMING)
                VIEW_TYPE_MEDIA_INCOMING else VIEW_TYPE_MEDIA_OUTGOING
        } else if (entity.messageType == MessageType.CALL) {
            if (entity.direction == Direction.INCOMING)
                VIEW_TYPE_CALL_INCOMING else VIEW_TYPE_CALL_OUTGOING
        } else if (entity.messageType == MessageType.AUDIO) {
            if (entity.direction == Direction.INCOMING)
                VIEW_TYPE_AUDIO_INCOMING else VIEW_TYPE_AUDIO_OUTGOING
        } else if (entity.direction != null) {
            entity.direction!!.ordinal
        } else {
            0
        }
    }

    /**
     * Blocks are independent `is` checks rather than else-if, so an ImageViewHolder runs the
     * MessageViewHolder, AvatarViewHolder, TextViewHolder and ImageViewHolder blocks in that
     * order. Later blocks overwrite earlier ones, for example the time color. Any exception is
     * printed and the rest of the binding is skipped, but the tags at the end are still set.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
        if (conversations == null) return
        val entity = conversations[pos]
        try {
            val context = viewHolder.itemView.context

            if (viewHolder is MessageViewHolder) {
                // The bubble shape depends on whether the next message comes from the same side
                if (entity!!.direction == Direction.OUTGOING) {
                    // Outgoing example: with rows 3 and 4 both outgoing, row 3 gets
                    // two_side_normal_messages_round_box, while row 4 keeps the single_small shape
                    // if it is the last row or if row 5 is incoming.
                    var messageBubbleLayout = R.drawable.shape_chat_outgoing_message_single_small
                    if (pos != conversations.size - 1) {
                        if (pos <= conversations.size - 2) {
                            val nextEntity = conversations[pos + 1]
                            if (nextEntity!!.direction == entity.direction) {
                                messageBubbleLayout =
                                    R.drawable.two_side_normal_messages_round_box
                            }
                        } else {
                            messageBubbleLayout =
                                R.drawable.two_side_normal_messages_round_box
                        }
                    }
                    viewHolder.bubbleLayout?.setBackgroundResource(messageBubbleLayout)
                } else if (entity.direction == Direction.INCOMING) {
                    // Incoming rows are grouped differently from outgoing ones: the last row, or a
                    // row followed by an outgoing one, gets the two-sided shape. A row followed by
                    // another incoming one stays single_small, except in a group chat where the
                    // next one comes from a different member.
                    var messageBubbleLayout = R.drawable.shape_chat_message_contact_single_small
                    if (pos != conversations.size - 1) {
                        if (pos <= conversations.size - 2) {
                            val nextEntity = conversations[pos + 1]
                            if (nextEntity!!.direction == entity.direction) {
                                if (isGroup) {
                                    val sender: GroupMemberEntity? = groupMembers?.get(entity.groupMemberId)
                                    val nextSender: GroupMemberEntity? = groupMembers?.get(nextEntity.groupMemberId)
                                    // Members are compared with !=, which uses equals. Two ids
                                    // that are both missing from groupMembers give two nulls,
                                    // which count as the same sender.
                                    if (sender != nextSender) {
                                        messageBubbleLayout =
                                            R.drawable.two_sided_messages_round_box_left
                                    }
                                }
                            } else {
                                messageBubbleLayout =
                                    R.drawable.two_sided_messages_round_box_left
                            }
                        }
                    } else {
                        messageBubbleLayout =
                            R.drawable.two_sided_messages_round_box_left
                    }
                    viewHolder.bubbleLayout?.setBackgroundResource(messageBubbleLayout)
                }
                viewHolder.timeView?.text = formatTime(entity.timestamp)
            }

            // Runs for text, media and audio rows, since their holders extend AvatarViewHolder.
            // Outgoing rows skip this block and keep the avatar container visibility from their
            // layout or an earlier bind.
            if (viewHolder is AvatarViewHolder) {
                if (entity!!.direction == Direction.INCOMING) {
                    // Hidden first so that non-group chats, or groups without a member map, never
                    // show an avatar on a recycled view.
                    viewHolder.avatarContainer?.visibility = GONE
                    if (contact?.contactType == ContactType.GROUP && groupMembers != null) {
                        viewHolder.avatarContainer?.visibility = VISIBLE
                        val sender: GroupMemberEntity? = groupMembers.get(entity.groupMemberId)
                        // If the member id is not in the map, the container stays visible and its
                        // image and initials keep whatever the view held before.
                        if (sender != null) {
                            val profilePic = sender.profilePic
                            if (profilePic != null) {
                                viewHolder.initialsView?.visibility = GONE
                                val avatarView = viewHolder.avatarView
                                if (avatarView != null) {
                                    avatarView.visibility = VISIBLE
                                    // The thumbnail is loaded with the application context, which
                                    // lives longer than the view's own context.
                                    MediaFileManager.loadThumbnail(
                                        context.applicationContext,
                                        profilePic,
                                        null,
                                        StorageType.PROFILE,
                                        R.drawable.ic_default_profile_pic_30_dp,
                                        avatarView,
                                        true
                                    )
                                }
                            } else {
                                viewHolder.initialsView?.visibility = VISIBLE
                                viewHolder.avatarView?.visibility = GONE
                                viewHolder.initialsView?.text = AppUtils.getInitials(
                                    sender.firstName,
                                    sender.lastName
                                )
                            }
                        }
                    }
                    val timeView = viewHolder.timeView
                    if (timeView != null && timeView.context != null) {
                        timeView.setTextColor(incomingTextColor)
                    }
                }
            }

            // Also runs for ImageViewHolder, which sets the containers again right after this
            // block.
            if (viewHolder is TextViewHolder) {
                viewHolder.messageView?.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    this.textSize.toFloat()
                )
                // Default for text rows: only the incoming container shows. ImageViewHolder
                // overrides this in its own block.
                viewHolder.incomingContainer?.visibility = VISIBLE
                viewHolder.outgoingContainer?.visibility = GONE
                // In a channel every row shows the channel's own name as the sender;
                // TextViewHolder's init made the sender name visible for channel chats.
                if (contact?.contactType == ContactType.CHANNEL) {
                    viewHolder.senderNameView?.text = AppUtils.joinNames(
                        contact?.firstName,
                        contact?.lastName
                    )
                }
                if (entity!!.direction == Direction.OUTGOING) {
                    viewHolder.statusIcon?.visibility = VISIBLE
                    // Both delivery states use the same tint; only the icon differs.
                    if (entity.deliveryStatus == DeliveryStatus.SEEN) {
                        viewHolder.statusIcon?.setImageResource(R.drawable.ic_seen)
                        UiUtils.tintSrcIn(viewHolder.statusIcon, this.statusTint)
                    } else {
                        viewHolder.statusIcon?.setImageResource(R.drawable.ic_delivered)
                        UiUtils.tintSrcIn(viewHolder.statusIcon, this.statusTint)
                    }
                    viewHolder.timeView?.setTextColor(outgoingTextColor)
                } else if (entity.direction == Direction.INCOMING) {
                    if (contact?.contactType == ContactType.GROUP && groupMembers != null) {
                        val sender: GroupMemberEntity? = groupMembers.get(entity.groupMemberId)
                        if (sender != null) {
                            viewHolder.senderNameView?.text = AppUtils.joinNames(
                                sender.firstName,
                                sender.lastName
                            )
                            viewHolder.senderNameView?.visibility = VISIBLE
                            viewHolder.senderNameView?.setTextColor(sender.color)
                        }
                    } else {
                        // A channel's sender name is left as set above, so only one-to-one chats
                        // hide it here.
                        if (contact?.contactType != ContactType.CHANNEL) {
                            viewHolder.senderNameView?.visibility = GONE
                        }
                    }
                    viewHolder.statusIcon?.visibility = GONE
                    viewHolder.timeView?.setTextColor(incomingTextColor)
                }
                // Only TEXT entries set their text here. Other types reaching a TextViewHolder,
                // such as video, either get the caption in the image block or keep the text from
                // an earlier bind.
                if (entity.messageType == MessageType.TEXT) {
                    var text = AppUtils.getCallDescription(
                        context,
                        entity,
                        dateFormat!!
                    )
                    // The title is put before the description with no separator, for example a
                    // title "Re: " and a description "hello" give "Re: hello".
                    if (!TextUtils.isEmpty(entity.title)) {
                        text = entity.title + text
                    }
                    viewHolder.messageView?.text = text
                }
            }

            // Media rows are inflated from the same incoming or outgoing layouts as text rows, so
            // these views come from the ids that TextViewHolder looks up.
            if (viewHolder is ImageViewHolder) {
                viewHolder.outgoingContainer?.visibility = VISIBLE
                // Without a caption the image fills the bubble. The time text gets a transparent
                // color, image-specific status icons are shown, and the background gets a rounded
                // shape. With a caption the normal text colors and icons are used.
                if (TextUtils.isEmpty(entity!!.title)) {
                    viewHolder.incomingContainer?.visibility = GONE
                    viewHolder.timeView?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.transparent
                        )
                    )

                    if (entity.deliveryStatus == DeliveryStatus.SEEN) {
                        viewHolder.statusIcon
                            ?.setImageResource(R.drawable.ic_new_chatwpp_image_seen_12_dp)
                    } else {
                        viewHolder.statusIcon
                            ?.setImageResource(R.drawable.ic_new_chatwpp_image_status_gray_12_dp)
                    }
                    viewHolder.bubbleBackground?.setBackgroundResource(R.drawable.shape_radius_5_dp)
                } else {
                    viewHolder.messageView?.text = entity.title
                    viewHolder.bubbleBackground?.setBackgroundColor(Color.TRANSPARENT)
                    if (entity.direction == Direction.INCOMING) {
                        viewHolder.timeView?.setTextColor(incomingTextColor)
                    } else if (entity.direction == Direction.OUTGOING) {
                        viewHolder.timeView?.setTextColor(outgoingTextColor)
                        if (entity.deliveryStatus == DeliveryStatus.SEEN) {
                            viewHolder.statusIcon?.setImageResource(R.drawable.ic_seen)
                        } else {
                            viewHolder.statusIcon?.setImageResource(R.drawable.ic_delivered)
                        }
                    }
                }
                // Hides the photo container for IMAGE entries and shows it for every other media
                // type, which in practice means VIDEO because only IMAGE and VIDEO reach this
                // holder.
                if (entity.messageType == MessageType.IMAGE) {
                    viewHolder.photoContainer?.visibility = GONE
                } else {
                    viewHolder.photoContainer?.visibility = VISIBLE
                }
                if (entity.imageUrl != null) {
                    val photoView = viewHolder.photoView
                    if (photoView != null) {
                        try {
                            // entity.imageHeightRatio is passed as the photo view's height ratio.
                            photoView.setHeightRatio(entity.imageHeightRatio)
                            // The path is built under contactId, the adapter's contact, rather
                            // than under the entry's own refContactId as audio files are.
                            val file = MediaFileManager.getFilePath(
                                context.applicationContext,
                                entity.imageUrl,
                                contactId.toString(), StorageType.MEDIA,
                                false
                            )
                            if (file != null) {
                                // The load is posted to the view's queue, so it runs after the
                                // current layout pass and after setHeightRatio has been applied.
                                photoView.post(Runnable { loadImage(photoView, file) })
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                } else {
                    // Entries without a media URL show the default profile drawable instead of
                    // leaving a recycled image in place.
                    viewHolder.photoView?.setImageResource(R.drawable.ic_default_profile_pic_30_dp)
                }
                // Tagging the photo view as well as the row lets the shared click listener find
                // the entry when the photo itself is tapped.
                viewHolder.photoView?.setTag(R.id.entity, entity)
            }

            // The entry's timestamp must be set: the `!!` throws otherwise and the exception skips
            // the rest of the binding.
            if (viewHolder is AudioViewHolder) {
                val calendar = Calendar.getInstance()
                calendar.time = entity?.timestamp!!
                viewHolder.waveformView?.visualize(50)
                // A recycled view reused for the playing row gets its icon from the live player
                // state, because onViewRecycled dropped the old holder reference.
                if (pos == playingPosition) {
                    if (isMediaPlaying) {
                        viewHolder.playButton?.setImageResource(R.drawable.ic_audio_pause)
                    } else {
                        viewHolder.playButton?.setImageResource(R.drawable.ic_audio_play)
                    }
                } else {
                    viewHolder.playButton?.setImageResource(R.drawable.ic_audio_play)
                }
                // For example, a mediaLength of "0:12" gives "0:12 " followed by the single_dot string.
                val duration = entity.mediaLength + " " + dotSeparator
                viewHolder.durationView?.text = duration
            }

            if (viewHolder is CallViewHolder) {
                // All binding here depends on the time view existing; a layout without one gets no
                // call text or icon.
                val timeView = viewHolder.timeView
                if (timeView != null) {
                    val viewContext = timeView.context
                    if (viewContext != null) {
                        var statusText = ""
                        // A null or unlisted status leaves the status text empty and the icon as
                        // it was. Note that OUTGOING and CANCELED share the green received icon
                        // and the outgoing text color.
                        when (entity?.callStatus) {
                            CallStatus.OUTGOING -> {
                                viewHolder.callIcon
                                    ?.setImageResource(R.drawable.ic_call_received_green_16dp)
                                viewHolder.timeView?.setTextColor(outgoingTextColor)
                                statusText = viewContext.getString(R.string.outgoing_call)
                            }
                            CallStatus.INCOMING -> {
                                viewHolder.callIcon
                                    ?.setImageResource(R.drawable.ic_call_incoming_16dp)
                                viewHolder.timeView?.setTextColor(incomingTextColor)
                                statusText = viewContext.getString(R.string.incoming_call)
                            }
                            CallStatus.MISSED -> {
                                viewHolder.callIcon
                                    ?.setImageResource(R.drawable.ic_baseline_call_missed_24)
                                viewHolder.timeView?.setTextColor(incomingTextColor)
                                statusText = viewContext.getString(R.string.missed_call)
                            }
                            CallStatus.DECLINED -> {
                                viewHolder.callIcon
                                    ?.setImageResource(R.drawable.ic_baseline_call_missed_24)
                                viewHolder.timeView?.setTextColor(incomingTextColor)
                                statusText = viewContext.getString(R.string.declined_call)
                            }
                            CallStatus.CANCELED -> {
                                viewHolder.callIcon
                                    ?.setImageResource(R.drawable.ic_call_received_green_16dp)
                                viewHolder.timeView?.setTextColor(outgoingTextColor)
                                statusText = viewContext.getString(R.string.cancelled_call)
                            }
                            else -> {
                            }
                        }
                        viewHolder.callStatusText?.text = statusText
                        viewHolder.timeView?.text = formatTime(entity?.timestamp)
                    }
                }
            }

            // Date separators take their text from the entry's title rather than from its
            // timestamp, and they follow the same text size as messages.
            if (viewHolder is DateViewHolder) {
                val date = entity?.title
                viewHolder.dateText?.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    this.textSize.toFloat()
                )

                viewHolder.dateText?.text = date
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set outside the try so the shared listeners always find the entry and position for this
        // row, even if binding failed part-way.
        viewHolder.itemView.setTag(R.id.entity, entity)
        viewHolder.itemView.setTag(R.id.position, pos)
    }

    /**
     * Each view type has its own layout and holder: Direction ordinals give text rows, the media,
     * audio and call constants give their own holders, and any other value gives a date row. Media
     * and text rows share the incoming and outgoing layouts. Every branch attaches the same click
     * and long-click listeners to the root view.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        val view: View
        if (viewType == Direction.INCOMING.ordinal) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_incoming, null)
            holder = TextViewHolder(view)
        } else if (viewType == Direction.OUTGOING.ordinal) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_outgoing, null)
            holder = TextViewHolder(view)
        } else if (viewType == VIEW_TYPE_MEDIA_INCOMING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_incoming, null)
            holder = ImageViewHolder(view, onClickListener, onLongClickListener)
        } else if (viewType == VIEW_TYPE_MEDIA_OUTGOING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_outgoing, null)
            holder = ImageViewHolder(view, onClickListener, onLongClickListener)
        } else if (viewType == VIEW_TYPE_AUDIO_INCOMING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_audio_incoming, null)
            holder = AudioViewHolder(view, onClickListener, onLongClickListener)
        } else if (viewType == VIEW_TYPE_AUDIO_OUTGOING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_audio_outgoing, null)
            holder = AudioViewHolder(view, onClickListener, onLongClickListener)
        } else if (viewType == VIEW_TYPE_CALL_OUTGOING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_call_status_outgoing, null)
            holder = CallViewHolder(view, onClickListener, onLongClickListener)
        } else if (viewType == VIEW_TYPE_CALL_INCOMING) {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_call_status_incoming, null)
            holder = CallViewHolder(view, onClickListener, onLongClickListener)
        } else {
            // The date branch returns early, so it has to attach the listeners itself instead of
            // using the shared lines after the if chain.
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_conversation_date, null)
            view.setOnClickListener(onClickListener)
            view.setOnLongClickListener(onLongClickListener)
            return DateViewHolder(view)
        }
        view.setOnClickListener(onClickListener)
        view.setOnLongClickListener(onLongClickListener)
        return holder
    }

    /**
     * When the playing row's view is recycled, its icon is reset and the holder reference is
     * dropped so later icon updates do not touch a view now showing another entry. Playback itself
     * continues.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AudioViewHolder) {
            // adapterPosition is compared with playingPosition, which onClick also fills from it.
            val pos = holder.adapterPosition
            if (playingPosition == pos) {
                resetHolderIcon(playingAudioHolder)
                playingAudioHolder = null
            }
        }
    }

    /**
     * Base holder for every row with a bubble and a time. The lookups are nullable because not
     * every layout holds every id.
     */
    open inner class MessageViewHolder(itemView: View) :
        ViewHolder(itemView) {
        val bubbleLayout = itemView.findViewById<RelativeLayout?>(R.id.chat_bubble)
        val timeView = itemView.findViewById<TextView?>(R.id.time)
    }

    /**
     * Holds the avatar views used for incoming group messages. The channel badge is shown once, at
     * creation, based on the contact held at that moment, and binding never hides it again.
     */
    open inner class AvatarViewHolder(itemView: View) :
        MessageViewHolder(itemView) {
        val avatarView: CircleImageView?
        val channelBadge: RelativeLayout?
        val avatarContainer: View?
        val initialsView: CircularTextView?

        init {
            avatarContainer = itemView.findViewById(R.id.avatar_container)
            channelBadge = itemView.findViewById(R.id.channel_badge)
            initialsView = avatarContainer?.findViewById(R.id.initials)
            avatarView = avatarContainer?.findViewById(R.id.contactProfilePic)
            if (contact?.contactType == ContactType.CHANNEL) {
                channelBadge?.visibility = VISIBLE
            }
        }
    }

    /**
     * Shared by text, image and video rows. For channel chats the width view is set to 85 and the
     * sender name is made visible once at creation.
     */
    open inner class TextViewHolder(itemView: View) :
        AvatarViewHolder(itemView) {
        val messageView: TextView?
        val statusIcon: ImageView?
        val outgoingContainer: RelativeLayout?
        val incomingContainer: RelativeLayout?
        val bubbleBackground: LinearLayout?
        val widthView: WidthPercentView?
        val senderNameView: TextView?

        init {
            messageView = itemView.findViewById(R.id.message)
            statusIcon = itemView.findViewById(R.id.chat_bubble_status)
            outgoingContainer = itemView.findViewById(R.id.outgoing_container)
            incomingContainer = itemView.findViewById(R.id.incoming_container)
            bubbleBackground = itemView.findViewById(R.id.linearLayout)
            widthView = itemView.findViewById(R.id.width_view)
            senderNameView = itemView.findViewById(R.id.sender_name)
            if (contact?.contactType == ContactType.CHANNEL) {
                widthView?.setWidthPercent(85)
                senderNameView?.visibility = VISIBLE
            }
        }
    }

    /**
     * Call rows use the message id for the status text and a separate icon for the call type.
     * Clicks reach these rows only through the listeners attached to the root view in
     * onCreateViewHolder.
     */
    inner class CallViewHolder(
        itemView: View,
        onClickListener: OnClickListener,
        onLongClickListener: OnLongClickListener
    ) : MessageViewHolder(itemView) {
        val callStatusText: TextView?
        val callIcon: ImageView?

        init {
            this.callStatusText = itemView.findViewById(R.id.message)
            this.callIcon = itemView.findViewById(R.id.callStatus)
            val imageView = itemView.findViewById<ImageView?>(R.id.icon)
        }
    }

    /**
     * Handles its own play-area clicks in addition to the shared root listeners.
     */
    inner class AudioViewHolder(itemView: View) :
        AvatarViewHolder(itemView),
        OnClickListener {
        val durationView =
            itemView.findViewById<TextView?>(R.id.duration)

        val playButton =
            itemView.findViewById<ImageView?>(R.id.playButton)

        val waveformView: VisualizerView? =
            itemView.findViewById(R.id.waveForm)

        /**
         * The secondary constructor is the one onCreateViewHolder uses. It registers this holder
         * as the click handler of the play area, so only taps there reach onClick.
         */
        constructor(
            itemView: View,
            onClickListener: OnClickListener, onLongClickListener: OnLongClickListener
        ) : this(
            itemView
        ) {
            val relativeLayout =
                itemView.findViewById<RelativeLayout?>(R.id.playAudio)
            relativeLayout?.setOnClickListener(this)
        }

        /**
         * Taps on the playing row pause it, or resume it if it is not playing. A tap on another
         * row stops and releases the current player, resets that row's icon, and then makes this
         * row the playing one before starting playback.
         */
        override fun onClick(view: View?) {
            val id = view?.id
            if (id == R.id.playAudio) {
                var playIt = false
                try {
                    // adapterPosition can be NO_POSITION while the adapter has pending changes;
                    // the range check below then keeps the list from being indexed with it.
                    val pos = this.adapterPosition
                    if (pos == playingPosition) {
                        if (isMediaPlaying) {
                            mediaPlayer?.pause()
                        } else {
                            playIt = true
                        }
                    } else {
                        if (mediaPlayer != null) {
                            if (playingAudioHolder != null) {
                                resetHolderIcon(playingAudioHolder)
                            }
                            stopAndReleasePlayer()
                        }
                        playingAudioHolder = this
                        playingPosition = this.adapterPosition
                        playIt = true
                    }
                    // playIt is false only when a playing clip has just been paused, and in that
                    // case updatePlayIcon simply shows the play icon again.
                    if (playIt && conversations != null && playingPosition >= 0 && playingPosition < conversations.size) {
                        val entity = conversations[playingPosition]
                        // If imageUrl is empty or startPlayback fails, playingPosition still points
                        // at this row, so the next tap on it is handled as a resume.
                        if (!TextUtils.isEmpty(entity!!.imageUrl) && startPlayback(
                                view!!.context,
                                entity
                            )
                        ) {
                            playingAudioHolder = this
                        }
                    }
                    updatePlayIcon()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }
    }

    /**
     * Separator row with a single date text and no bubble or time.
     */
    inner class DateViewHolder(itemView: View) :
        ViewHolder(itemView) {
        val dateText = itemView.findViewById<TextView?>(R.id.date_text_view)
    }

    /**
     * The photo view takes the shared listeners directly, so a tap on the image reaches them with
     * the photo view, which binding tagged with the entry. Every photo view gets the same
     * transition name for shared-element animations.
     */
    inner class ImageViewHolder(
        itemView: View,
        onClickListener: OnClickListener,
        onLongClickListener: OnLongClickListener
    ) : TextViewHolder(itemView) {
        val photoView: ResolutionImageView?
        val photoContainer: RelativeLayout?

        init {
            photoView = itemView.findViewById(R.id.photoView)
            photoContainer = itemView.findViewById(R.id.photoContainer)
            photoView?.setOnClickListener(onClickListener)
            photoView?.setOnLongClickListener(onLongClickListener)
            if (photoView != null) {
                ViewCompat.setTransitionName(photoView, "transition_name_conversation_image")
            }
        }
    }

    /**
     * Adds the same bottom gap, in pixels, below every item including the last one, and leaves the
     * other edges at 0.
     */
    class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.bottom = spacing
        }
    }

    companion object {
        // View types beyond the Direction ordinals used for plain text messages
        private const val VIEW_TYPE_MEDIA_OUTGOING = 50
        private const val VIEW_TYPE_MEDIA_INCOMING = 51
        private const val VIEW_TYPE_CALL_OUTGOING = 52
        private const val VIEW_TYPE_CALL_INCOMING = 53
        private const val VIEW_TYPE_AUDIO_OUTGOING = 54
        private const val VIEW_TYPE_AUDIO_INCOMING = 55
    }
}
