/*
 * Lets the user edit one chat message and write it back. onCreate reads the message, its
 * neighbours and the group, channel and auto-conversation flags from intent extras. When only an
 * id is given for an auto conversation, the entity is loaded through LiveData. bindConversation
 * copies the entity into widgets, and the user's edits collect in calendar, imagePath and
 * groupMember. saveConversation reads the widgets and these fields back into the entity and hands
 * it to ChatDataRepository, or to WelbeTecRepository for auto conversations, then finishes. Media
 * picks come back through onActivityResult. The first press of Save or Back may show an
 * interstitial ad instead of acting.
 */
package com.tellavio.fakechat.telefun

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide

import app.ads.PermissionManager
import app.chat.data.ChatDataRepository
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.Logger
import app.util.UiUtils

import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.dialogs.ThemedTimePickerDialog
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.CallStatus
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.DeliveryStatus
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.MessageType
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.MediaFileManager

import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.util.Calendar

/**
 * One instance is the listener for button clicks, both radio groups, the member picker dialog and
 * the time picker, so each callback below is routed by view id or radio group.
 */
class EditConversationActivity : BannerActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, GroupMembersDialog.MemberPickListener,
    TimePickerDialog.OnTimeSetListener {
    /**
     * The entity being edited. saveConversation changes its fields in place. It stays null until
     * onCreate reads it from the intent or loadWelbeTec receives it, and most methods below use it
     * with !! only after that point.
     */
    private var conversation: ConversationEntity? = null
    /**
     * Used only to recompute this message's isExtended flag on save.
     */
    private var prevConversation: ConversationEntity? = null
    /**
     * saveConversation recomputes this neighbour's isExtended flag and saves it along with the
     * edited message.
     */
    private var nextConversation: ConversationEntity? = null
    /**
     * File name of media picked in this session, or null when nothing was picked. Save copies it
     * into imageUrl. Back deletes the file, and handleImageResult deletes it when a newer pick
     * replaces it.
     */
    private var imagePath: String? = null

    /**
     * The height/width of the picked image.
     */
    private var imageRatio = 0f

    /**
     * The selected groupMember to switch messages in group chats.
     */
    private var groupMember: GroupMemberEntity? = null

    /**
     * If it is a group chat.
     */
    private var isGroup = false

    /**
     * If it is a channel.
     */
    private var isChannel = false

    /**
     * The conversationEntity is an auto conversationEntity.
     */
    private var isWelbeTec = false
    /**
     * Set on the first press of Save or Back whether or not an ad appeared, so every later press
     * of either button goes straight to its action.
     */
    private var interstitialShown = false
    /**
     * Holds the edited time that save writes to timestamp. bindConversation replaces it with one
     * set to the stored timestamp. onTimeSet changes only hour and minute, so the date part comes
     * from the original timestamp, or from today when the timestamp is null.
     */
    private var calendar = Calendar.getInstance()

    /**
     * Runs in onCreate before any entity is bound, so it can use only the flags. Channels and
     * one-to-one auto conversations hide the sender container. Group auto conversations keep it
     * but hide the direction radios and the time row.
     */
    private fun setupViews() {
        findViewById<View>(R.id.ibDelete).setOnClickListener(this)
        findViewById<View>(R.id.ibBack).setOnClickListener(this)
        findViewById<View>(R.id.ibSave).setOnClickListener(this)
        findViewById<View>(R.id.rlEditLike).setOnClickListener(this)
        findViewById<View>(R.id.btChangeTime).setOnClickListener(this)
        findViewById<View>(R.id.tvSelectedGroupMemberName).setOnClickListener(this)
        if (isChannel) {
            findViewById<View>(R.id.llFromContainer).visibility = View.GONE
        }
        if (isWelbeTec) {
            if (!isGroup) {
                findViewById<View>(R.id.llFromContainer).visibility = View.GONE
            } else {
                findViewById<View>(R.id.rbIncoming).visibility = View.GONE
                findViewById<View>(R.id.rbOutgoing).visibility = View.GONE
                findViewById<View>(R.id.rlTimeContainer).visibility = View.GONE
            }
        }
    }

    /**
     * Opens the member list as a dialog that can't be cancelled, with this activity as listener,
     * so the result arrives in onMemberPicked. Does nothing while conversation is null.
     */
    private fun showMemberPicker() {
        if (conversation != null) {
            val dialog = GroupMembersDialog.Factory.create(
                1,
                conversation!!, false, this
            )
            dialog.isCancelable = false
            dialog.show(
                supportFragmentManager, GroupMembersDialog::class.java
                    .simpleName
            )
        }
    }

    /**
     * Gives INCOMING only when rbIncoming is checked. Any other state gives OUTGOING, including
     * when neither radio is checked.
     */
    private val selectedDirection: ConversationEntity.Direction
        get() = if (findViewById<RadioButton>(R.id.rbIncoming).isChecked) {
            ConversationEntity.Direction.INCOMING
        } else {
            ConversationEntity.Direction.OUTGOING
        }

    /**
     * The order of steps matters. The empty-text check runs first, against the current type, so an
     * empty text message is deleted rather than saved. After that the widgets are read back, media
     * and the group member are applied, and the entity is dispatched.
     */
    private fun saveConversation() {
        if (conversation != null) {

            // delete the conversation if it is a text message without text.
            if (conversation!!.messageType == MessageType.TEXT && TextUtils.isEmpty(
                    findViewById<EditText>(R.id.etMessage).text.toString()
                )
            ) {
                deleteConversation()
                return
            }
            // title, timestamp and messageType are always overwritten. The type comes from
            // contentType, so switching the media radio turns, for example, a text message into an
            // image one.
            conversation!!.title = findViewById<EditText>(R.id.etMessage).text.toString()
            conversation!!.timestamp = calendar.time
            conversation!!.messageType = contentType
            // For calls both status and direction come from the call radios. Incoming, missed and
            // declined give INCOMING, while outgoing and cancelled give OUTGOING. For example,
            // with rbCallCancelled checked the entity gets CANCELED and OUTGOING. With no call
            // radio checked it falls back to INCOMING and INCOMING.
            if (conversation!!.messageType == MessageType.CALL) {
                conversation!!.callStatus =
                    if (findViewById<RadioButton>(R.id.rbCallIncoming).isChecked
                    ) {
                        CallStatus.INCOMING
                    } else if (findViewById<RadioButton>(R.id.rbCallOutgoing).isChecked
                    ) {
                        CallStatus.OUTGOING
                    } else if (findViewById<RadioButton>(R.id.rbCallMissed).isChecked
                    ) {
                        CallStatus.MISSED
                    } else if (findViewById<RadioButton>(R.id.rbCallCancelled).isChecked
                    ) {
                        CallStatus.CANCELED
                    } else if (findViewById<RadioButton>(R.id.rbCallDeclined).isChecked
                    ) {
                        CallStatus.DECLINED
                    } else {
                        CallStatus.INCOMING
                    }
                conversation!!.direction =
                    if (findViewById<RadioButton>(R.id.rbCallIncoming).isChecked
                    ) {
                        ConversationEntity.Direction.INCOMING
                    } else if (findViewById<RadioButton>(R.id.rbCallMissed).isChecked) {
                        ConversationEntity.Direction.INCOMING
                    } else if (findViewById<RadioButton>(R.id.rbCallDeclined).isChecked) {
                        ConversationEntity.Direction.INCOMING
                    } else if (findViewById<RadioButton>(R.id.rbCallOutgoing).isChecked
                    ) {
                        ConversationEntity.Direction.OUTGOING
                    } else if (findViewById<RadioButton>(R.id.rbCallCancelled).isChecked
                    ) {
                        ConversationEntity.Direction.OUTGOING
                    } else {
                        ConversationEntity.Direction.INCOMING
                    }
            } else {
                // not a callstatus...
                conversation!!.direction = selectedDirection
            }
            // Picked media is applied only when the final type is image or video. For any other
            // type imagePath is not written to the entity.
            if (conversation!!.messageType == MessageType.VIDEO
                || conversation!!.messageType == MessageType.IMAGE
            ) {
                // A non-null imagePath means a new file was picked in this session. The old
                // imageUrl is deleted from the folder named by refContactId before the new one
                // replaces it.
                if (imagePath != null) {

                    // delete old file...
                    if (conversation!!.imageUrl != null) {
                        MediaFileManager.deleteFileInFolder(
                            applicationContext,
                            conversation!!.imageUrl!!,
                            conversation!!.refContactId.toString(),
                            MediaFileManager.Companion.StorageType.MEDIA
                        )
                    }
                    conversation!!.imageUrl = imagePath
                    // imageRatio is still 0f if no pick reported a positive width and height.
                    conversation!!.imageHeightRatio = imageRatio
                }
            }
            // In groups, groupMemberId holds the sender's groupMemberId for incoming messages and
            // -1L for outgoing ones. An incoming message with no member picked keeps its previous
            // groupMemberId.
            if (isGroup) {
                if (conversation!!.direction == ConversationEntity.Direction.INCOMING) {
                    if (groupMember != null) {
                        conversation!!.groupMemberId = groupMember!!.groupMemberId
                    }
                } else {
                    conversation!!.groupMemberId = -1L
                }
            }
            // Only two outcomes exist. The checkbox gives SEEN, and unchecked gives SENT, which
            // replaces any other status the entity had.
            conversation!!.deliveryStatus =
                if (findViewById<CheckBox>(R.id.cbSeenUnseen).isChecked) {
                    DeliveryStatus.SEEN
                } else {
                    DeliveryStatus.SENT
                }
            // isExtended is true when a message has the same direction as the message before it.
            // Changing this message's direction can therefore change nextConversation's isExtended
            // flag. That is why the neighbour is saved too, and it is added to the list ahead of
            // this message.
            if (!isWelbeTec) {
                // nextConversation is added before this message, so it comes first in the list
                // passed to dispatchConversations.
                val conversations: MutableList<ConversationEntity> = ArrayList()
                if (prevConversation != null) {
                    // When there is no previous message, isExtended keeps its old value. Example:
                    // previous message OUTGOING and this one switched to OUTGOING gives true.
                    conversation!!.isExtended =
                        conversation!!.direction == prevConversation!!.direction
                }
                if (nextConversation != null) {
                    nextConversation!!.isExtended =
                        conversation!!.direction == nextConversation!!.direction
                    conversations.add(nextConversation!!)
                }
                conversations.add(conversation!!)

                // The result is set before the data is dispatched and the activity finishes.
                setResult(RESULT_OK)
                ChatDataRepository.dispatchConversations(applicationContext, conversations)
            } else if (conversation is WelbeTecEntity) {
                val conversations: MutableList<WelbeTecEntity> =
                    ArrayList()
                conversations.add(conversation as WelbeTecEntity)

                setResult(RESULT_OK)
                ChatDataRepository.WelbeTecRepository.updateAutoConversations(
                    applicationContext,
                    conversations
                )
            }
        }
        // Reached on every path except the empty-text delete, including when conversation is null.
        finish()
    }

    /**
     * Reads the picker's extras. The ratio is height over width, for example 1920 / 1080 ≈ 1.78.
     * If either size is missing or 0, the ratio from an earlier pick, or 0f, stays. A new name
     * loads the preview and deletes the previous unsaved pick, so at most one picked file is kept.
     * The stored imageUrl is left alone until save.
     */
    private fun handleImageResult(intent: Intent?) {
        val imageName = intent?.getStringExtra("IMAGE_NAME")
        val width = intent?.getIntExtra("IMAGE_WIDTH", 0) ?: 0
        val height = intent?.getIntExtra("IMAGE_HEIGHT", 0) ?: 0
        if (width > 0 && height > 0) {
            imageRatio = height.toFloat() / width
        }
        if (imageName != null) {
            loadMediaPreview(imageName)
            if (imagePath != null) {
                MediaFileManager.deleteFileInFolder(
                    applicationContext,
                    imagePath!!,
                    conversation?.refContactId.toString(),
                    MediaFileManager.Companion.StorageType.MEDIA
                )
            }
            imagePath = imageName
        }
    }

    /**
     * Loads the auto conversation with the given id and binds it once available.
     */
    private fun loadWelbeTec(id: Long) {
        // On the first non-null value the entity is stored, the observer removes itself and the
        // entity is bound. Later updates therefore can't rebind, which would append the title to
        // the text field a second time. A null value means there is nothing to edit, so the
        // activity finishes.
        val live = ChatDataRepository
            .WelbeTecRepository.observeWelbeTec(id, applicationContext)
        live.observe(this, object : Observer<WelbeTecEntity?> {
            override fun onChanged(welbeTecEntity: WelbeTecEntity?) {
                if (welbeTecEntity == null) {
                    finish()
                    return
                }
                conversation = welbeTecEntity
                live.removeObserver(this)
                this@EditConversationActivity.runOnUiThread { bindConversation() }
            }
        })
    }

    /**
     * Needs a non-null conversation. Called from onCreate or after loadWelbeTec delivers the
     * entity.
     */
    private fun bindConversation() {
        // A new calendar is used, so a null timestamp shows and saves the current time.
        calendar = Calendar.getInstance()
        if (conversation!!.timestamp != null) {
            calendar!!.time = conversation!!.timestamp!!
        }
        findViewById<TextView>(R.id.tvEditTime).text = AppUtils.formatTime(calendar!!.time)
        if (!TextUtils.isEmpty(conversation!!.title)) {
            val text = findViewById<EditText>(R.id.etMessage)
            text.append(conversation!!.title)
        }
        // Each type shows only its own controls. Image and video make ivImage open the picker, and
        // only these two types get that click listener. Calls hide the text, media, sender and
        // image rows and check the radio matching callStatus. Audio hides the text and media rows.
        // Text hides the image row.
        if (conversation!!.messageType == MessageType.VIDEO) {
            findViewById<View>(R.id.ivImage).setOnClickListener(this)
            findViewById<RadioButton>(R.id.rbVideo).isChecked = true
            findViewById<View>(R.id.rlMediaContainer).visibility = View.VISIBLE
        } else if (conversation!!.messageType == MessageType.IMAGE) {
            findViewById<View>(R.id.ivImage).setOnClickListener(this)
            findViewById<RadioButton>(R.id.rbImage).isChecked = true
            findViewById<View>(R.id.rlMediaContainer).visibility = View.VISIBLE
        } else if (conversation!!.messageType == MessageType.CALL) {
            findViewById<View>(R.id.llCallStatusContainer).visibility =
                View.VISIBLE
            findViewById<View>(R.id.rlMediaContainer).visibility = View.GONE
            findViewById<View>(R.id.llFromContainer).visibility = View.GONE
            findViewById<View>(R.id.rlMessageContainer).visibility = View.GONE
            findViewById<View>(R.id.rlImageContainer).visibility = View.GONE
            if (conversation!!.callStatus === CallStatus.OUTGOING) {
                findViewById<RadioButton>(R.id.rbCallOutgoing).isChecked = true
            } else if (conversation!!.callStatus === CallStatus.INCOMING) {
                findViewById<RadioButton>(R.id.rbCallIncoming).isChecked = true
            } else if (conversation!!.callStatus === CallStatus.MISSED) {
                findViewById<RadioButton>(R.id.rbCallMissed).isChecked = true
            } else if (conversation!!.callStatus === CallStatus.DECLINED) {
                findViewById<RadioButton>(R.id.rbCallDeclined).isChecked = true
            } else if (conversation!!.callStatus === CallStatus.CANCELED) {
                findViewById<RadioButton>(R.id.rbCallCancelled).isChecked = true
            }
        } else if (conversation!!.messageType == MessageType.AUDIO) {
            findViewById<View>(R.id.rlMessageContainer).visibility =
                View.GONE
            findViewById<View>(R.id.rlMediaContainer).visibility = View.GONE
        } else {
            findViewById<View>(R.id.rlImageContainer).visibility =
                View.GONE
        }
        // Any other direction leaves both radios unchecked, and selectedDirection would then save
        // OUTGOING.
        if (conversation!!.direction == ConversationEntity.Direction.INCOMING) {
            findViewById<RadioButton>(R.id.rbIncoming).isChecked = true
        } else if (conversation!!.direction == ConversationEntity.Direction.OUTGOING) {
            findViewById<RadioButton>(R.id.rbOutgoing).isChecked = true
        }
        // Runs after the direction radio is set, because the label depends on rbIncoming.
        updateGroupMemberLabel()
        val seen =
            findViewById<CheckBox>(R.id.cbSeenUnseen)
        seen.isChecked = conversation!!.deliveryStatus == DeliveryStatus.SEEN
        // The listeners are attached only after the radios were set above. Those programmatic
        // checks therefore don't reach onCheckedChanged and can't open the member picker.
        findViewById<RadioGroup>(R.id.rgFrom).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(R.id.rgMediaType).setOnCheckedChangeListener(this)
        updateMediaPreview()
    }

    /**
     * Image and video load the stored imageUrl. Audio has no file to show, so it gets a mic icon
     * tinted with the theme's chatAccentColor. Other types leave the view as it is.
     */
    private fun updateMediaPreview() {
        when (conversation?.messageType) {
            MessageType.IMAGE, MessageType.VIDEO -> loadMediaPreview(
                conversation
                    ?.imageUrl
            )
            MessageType.AUDIO -> {
                findViewById<ImageView>(R.id.ivImage).setImageResource(
                    R.drawable.ic_mic_none_black_24dp
                )
                UiUtils.tintSrcIn(
                    findViewById(R.id.ivImage),
                    UiUtils.resolveThemeAttribute(this, R.attr.chatAccentColor)
                )
            }
            else -> {
            }
        }
    }

    /**
     * The media picker saves into the folder named here. getFilePath and deleteFileInFolder look
     * in the same folder.
     */
    private fun createSubDirBundle(): Bundle {
        val bundle = Bundle()
        // The media sub-folder is named after refContactId. If conversation is null this becomes
        // the string "null".
        bundle.putString("SUB_DIR", conversation?.refContactId.toString())
        return bundle
    }

    /**
     * Reached from the confirm dialog and from saving an empty text message. Every path finishes,
     * and none sets a result.
     */
    private fun deleteConversation() {
        // An auto conversation is a row of its own table, removed by its welbeTecId.
        if (conversation is WelbeTecEntity) {
            ChatDataRepository.WelbeTecRepository.deleteWelbeTecById(
                applicationContext, (conversation as WelbeTecEntity).welbeTecId
            )
            // finish() returns Unit, so this both finishes and leaves the method.
            return finish()
        }
        // Regular messages are removed through the list-based call, using a list of one.
        if (conversation != null) {
            val convs = ArrayList<ConversationEntity>()
            convs.add(conversation!!)
            ChatDataRepository.removeConversations(applicationContext, convs)
        }
        finish()
    }

    /**
     * Checks in priority order: image radio, then video radio, then AUDIO kept when the original
     * was audio, then any call radio, then TEXT. For example, an audio message stays AUDIO
     * whatever call radio is checked, because audio has no radio of its own.
     */
    private val contentType: MessageType
        get() {
            var contentType = MessageType.TEXT
            if (findViewById<RadioButton>(R.id.rbImage).isChecked) {
                contentType = MessageType.IMAGE
            } else if (findViewById<RadioButton>(R.id.rbVideo).isChecked) {
                contentType = MessageType.VIDEO
            } else if (conversation?.messageType == MessageType.AUDIO) {
                contentType = MessageType.AUDIO
            } else if (findViewById<RadioButton>(R.id.rbCallIncoming).isChecked ||
                findViewById<RadioButton>(R.id.rbCallOutgoing).isChecked ||
                findViewById<RadioButton>(R.id.rbCallMissed).isChecked ||
                findViewById<RadioButton>(R.id.rbCallCancelled).isChecked ||
                findViewById<RadioButton>(R.id.rbCallDeclined).isChecked
            ) {
                contentType = MessageType.CALL
            }
            return contentType
        }

    /**
     * Yes deletes and finishes. No has an empty handler, so the dialog just closes and nothing
     * changes. The dialog is cancellable.
     */
    private fun showDeleteConfirmDialog() {
        TransparentAlertDialogBuilder(this)
            .setCancelable(true)
            .setTitle(R.string.delete_message_title)
            .setMessage(R.string.delete_chat_confirm)
            .setPositiveButton(
                R.string.yes
            ) { _: DialogInterface?, _: Int -> deleteConversation() }
            .setNegativeButton(
                R.string.no,
                DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> })
            .show()
    }

    /**
     * The parameter hides the imagePath field, so callers choose the file: the stored imageUrl or
     * a new pick. A null or empty resolved path leaves the view unchanged. An invalid file shows
     * the placeholder. Otherwise Glide loads the file, center-cropped, without its memory cache.
     */
    private fun loadMediaPreview(imagePath: String?) {
        val filePath = MediaFileManager.getFilePath(
            applicationContext,
            imagePath,
            conversation?.refContactId.toString(),
            MediaFileManager.Companion.StorageType.MEDIA,
            false
        )
        if (!filePath.isNullOrEmpty()) {
            if (!MediaFileManager.isValidFile(filePath)) {
                findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.conversation_placeholder)
                return
            }
            try {
                Glide.with(
                    findViewById<View>(R.id.ivImage)
                        .context
                )
                    .load(File(filePath))
                    .apply(RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop())
                    .into(findViewById<ImageView>(R.id.ivImage))
            } catch (ex: Throwable) {
                // Any load failure is only printed, so the screen stays open.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Does nothing while no member is set, so the label keeps its layout state. Incoming shows the
     * member's joined names, and outgoing clears and hides the label.
     */
    private fun updateGroupMemberLabel() {
        if (groupMember != null) {
            if (findViewById<RadioButton>(R.id.rbIncoming).isChecked) {
                val view =
                    findViewById<TextView>(R.id.tvSelectedGroupMemberName)
                view.text = AppUtils.joinNames(
                    groupMember!!.firstName,
                    groupMember!!.lastName
                )
                findViewById<TextView>(R.id.tvSelectedGroupMemberName)
                    .visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvSelectedGroupMemberName).text = ""
                findViewById<TextView>(R.id.tvSelectedGroupMemberName)
                    .visibility = View.GONE
            }
        }
    }

    /**
     * index and conversationEntity are not used. A null member clears groupMember without changing
     * the label, and saving an incoming message then keeps its old groupMemberId.
     */
    override fun onMemberPicked(
        index: Int,
        member: GroupMemberEntity?,
        conversationEntity: ConversationEntity?
    ) {
        groupMember = member
        updateGroupMemberLabel()
    }

    /**
     * The permission request opens the picker again only when the result is OK and storage
     * permission is now granted. A picker result is handled only on RESULT_OK, so cancelling keeps
     * the earlier pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PermissionManager
                .getInstance().requestCode
        ) {
            if (resultCode == RESULT_OK
                && PermissionManager
                    .getInstance()
                    .hasStoragePermission(applicationContext)
            ) {
                ActivityNavigator.openMediaPicker(this, createSubDirBundle())
            }
        } else if (requestCode == ConversationActivity.REQUEST_MEDIA_PICKER) {
            if (resultCode == RESULT_OK) {
                handleImageResult(data)
            }
        }
    }

    /**
     * The first press may show an ad and stop there. The next press deletes the unsaved pick,
     * which no saved entity refers to, and then leaves. ibBack goes through here too.
     */
    override fun onBackPressed() {
        if (!interstitialShown) {
            interstitialShown = true
            if (AdHelper.showAd(this, false)) {
                return
            }
        }
        if (imagePath != null) {
            MediaFileManager.deleteFileInFolder(
                applicationContext,
                imagePath!!,
                conversation?.refContactId.toString(),
                MediaFileManager.Companion.StorageType.MEDIA
            )
        }
        super.onBackPressed()
    }

    /**
     * Serves both rgFrom and rgMediaType. The picker opens only when rgFrom changes to incoming in
     * a group, while the label is refreshed on every change.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        if (radioGroup === findViewById<RadioGroup>(R.id.rgFrom) && isGroup
            && findViewById<RadioButton>(R.id.rbIncoming)
                .isChecked
        ) {
            showMemberPicker()
        }
        updateGroupMemberLabel()
    }

    /**
     * The keyboard is hidden before any click is handled.
     */
    override fun onClick(view: View) {
        AppUtils.hideKeyboard(this, view)
        when (view.id) {
            R.id.ibBack -> onBackPressed()
            R.id.ibDelete -> showDeleteConfirmDialog()
            R.id.ibSave -> {
                // When the ad shows, this press does not save, and the user must press Save again.
                if (!interstitialShown) {
                    interstitialShown = true
                    if (AdHelper.showAd(this)) {
                        return
                    }
                }
                saveConversation()
            }
            R.id.ivImage -> ActivityNavigator.openMediaPicker(
                this,
                createSubDirBundle()
            )
            R.id.tvSelectedGroupMemberName -> if (isGroup &&
                findViewById<RadioButton>(R.id.rbIncoming).isChecked
            ) {
                showMemberPicker()
            }
            // Starts at the calendar's current hour and minute, and the choice comes back in
            // onTimeSet.
            R.id.btChangeTime -> ThemedTimePickerDialog(
                this,
                this,
                calendar!![Calendar.HOUR_OF_DAY],
                calendar!![Calendar.MINUTE],
                true
            ).show()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_conversation)
        // -1L means no id was passed.
        var conversationId = -1L
        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra(
                    "CONVERSATION"
                )
            }
            if (intent.hasExtra("CONVERSATION_ID")) {
                conversationId = intent.getLongExtra("CONVERSATION_ID", -1)
            }
            if (intent.hasExtra("PREV_CONVERSATION")) {
                prevConversation = intent.getParcelableExtra(
                    "PREV_CONVERSATION"
                )
            }
            if (intent.hasExtra("NEXT_CONVERSATION")) {
                nextConversation = intent.getParcelableExtra(
                    "NEXT_CONVERSATION"
                )
            }
            if (intent.hasExtra("IS_GROUP")) {
                isGroup = intent.getBooleanExtra("IS_GROUP", false)
            }
            if (intent.hasExtra("IS_CHANNEL")) {
                isChannel = intent.getBooleanExtra("IS_CHANNEL", false)
            }
            if (intent.hasExtra("IS_AUTO_CONVERSATION")) {
                isWelbeTec = intent.getBooleanExtra(
                    "IS_AUTO_CONVERSATION", false
                )
            }
            // A preset sender is read only for groups.
            if (isGroup) {
                if (intent.hasExtra("GROUP_MEMBER")) {
                    groupMember = intent.getParcelableExtra(
                        "GROUP_MEMBER"
                    )
                }
            }
        }
        // finish() does not return from onCreate, so setupViews and the checks below still run.
        if (conversation == null && conversationId == -1L) {
            Logger.identity(
                applicationContext,
                "Cannot edit empty conversationEntity..."
            )
            finish()
        }
        setupViews()
        // An entity passed as an extra takes priority. The id is used only to load an auto
        // conversation.
        if (conversation != null) {
            bindConversation()
        } else if (isWelbeTec) {
            loadWelbeTec(
                conversationId
            )
        }
    }

    /**
     * Only hour and minute change, and the date and seconds stay. For example, 10:15:30 on the
     * stored day, set to 18:05, becomes 18:05:30 on that same day.
     */
    override fun onTimeSet(timePicker: TimePicker?, hour: Int, minute: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        findViewById<TextView>(R.id.tvEditTime).text =
            AppUtils.formatTime(calendar!!.time)
    }
}
