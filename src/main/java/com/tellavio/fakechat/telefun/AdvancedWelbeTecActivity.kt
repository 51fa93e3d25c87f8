/*
 * Shows one contact's stored entries in a list and lets the user add entries as text, picked
 * images, recorded video or voice clips, edit them or delete them. New input is built by
 * createNewEntity and goes through createAndSendMessage or sendTextMessage. Non-group entries are
 * saved through persistMessage, while group entries first open GroupMembersDialog and are saved
 * from onMemberPicked. The LiveData observer set up in setupAdapter refills the shared messages
 * list and calls refreshMessageList, which posts adapter notifications and scrolling to the
 * RecyclerView. For group contacts the member map is loaded first and the adapter is only created
 * once members arrive, so the adapter always receives a filled map.
 */
package com.tellavio.fakechat.telefun

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import com.devlomi.record_view.OnRecordListener
import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion as MediaFileManager
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import managers.TapTargetHelper
import app.ads.GeneralPreferences
import app.ads.PermissionManager
import app.ads.SessionManager
import app.ads.ThemeManager
import app.chat.data.ChatDataRepository
import app.chats.AdvancedAutoAdapter
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.AudioRecorder
import app.util.UiUtils
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.UUID
import kotlinx.android.synthetic.main.conversation.*
import app.relation.AdvancedWelbeTecRecord as AdvancedAutoConversationRecord
import models.MediaItem
import events.MessageBus

/**
 * Registered as the click listener for every view wired in setupViews, as the member-pick callback
 * for GroupMembersDialog, and as a MessageBus observer whose notifications trigger a list refresh.
 */
class AdvancedWelbeTecActivity : BannerActivity(), View.OnClickListener,
    GroupMembersDialog.MemberPickListener, Observer, TapTargetHelper.TapTargetListener {

    /**
     * Required for the whole screen: onCreate finishes when the launching intent carries no
     * CONTACT. A contact returned with request code 6005 replaces it.
     */
    private var contact: ContactEntity? = null
    /**
     * Stays null until setupAdapter runs, and refreshMessageList does nothing while it is null.
     */
    private var adapter: AdvancedAutoAdapter? = null
    /**
     * Created only for group contacts, keyed by groupMemberId, and shared with the adapter and
     * with openEditConversation.
     */
    private var groupMemberMap: LongSparseArray<GroupMemberEntity>? = null
    /**
     * Set when the edit screen opened with code 6011 returns OK, and cleared on the next LiveData
     * emission.
     */
    private var reloadPending = false
    /**
     * Set by persistMessage before an insert, so the next refresh notifies an insertion at the
     * last index and scrolls there instead of redrawing the whole list.
     */
    private var scrollToEndPending = false
    /**
     * When true, refreshMessageList updates only the positions in pendingUpdatePositions instead
     * of redrawing the whole list.
     */
    private var updatePending = false
    private var audioRecorder: AudioRecorder? = null
    private var showTutorial = false
    /**
     * The adapter holds this same list instance, and the observer clears and refills it in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private var messages: MutableList<AdvancedAutoConversationRecord> = ArrayList()
    /**
     * Filled under its own lock by addPendingUpdate and emptied by refreshMessageList after each
     * pending-update pass.
     */
    private val pendingUpdatePositions = ArrayList<Int>()
    /**
     * Passed as scrollToEnd for the next LiveData emission and then reset to false. Send paths set
     * it to true so the list jumps to the newest entry.
     */
    private var initialLoad = true

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.conversation)
        try {
            // The status bar is tinted only on Lollipop and later. Any failure here is swallowed,
            // so the screen still opens.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                val w = window
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                w.setStatusBarColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
            }
        } catch (e: Throwable) {
        }

        val tutorialPrefs = GeneralPreferences.getInstance()
        // The tutorial appears until showTutorialDialog stores the flag, so it is shown once per
        // install of these preferences.
        showTutorial = !tutorialPrefs.isTipShown(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION")
        if (showTutorial) {
            showTutorialDialog()
        }

        val intent = getIntent()
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT")
        }
        // Returning right after finish keeps setupViews, the header and the repositories from
        // running without a contact.
        if (contact == null) {
            finish()
            return
        }

        setupViews()
        updateHeader()
        // Groups defer adapter creation to updateGroupMembers, so sender names can be resolved
        // from the member map on the first draw.
        if (contact?.contactType == ContactEntity.ContactType.GROUP) {
            loadGroupMembers()
        } else {
            setupAdapter()
        }

        // Paired with deleteObserver in onDestroy. Without that removal, MessageBus would keep a
        // reference to a destroyed activity.
        MessageBus.getInstance().addObserver(this)
    }

    protected override fun onDestroy() {
        MessageBus.getInstance().deleteObserver(this)
        // Releases a recorder left from the last recording, if any was created.
        audioRecorder?.release()
        super.onDestroy()
    }

    protected override fun onResume() {
        super.onResume()
    }

    /**
     * Any MessageBus notification refreshes the list without forcing a scroll to the end.
     */
    override fun update(observable: Observable, o: Any) {
        if (observable !is MessageBus) return
        refreshMessageList(false)
    }

    override fun onClick(v: View?) {
        // The keyboard is hidden for every click except send, so several texts can be typed in a
        // row.
        if (v != null && v.getId() == R.id.ibSendOutGoing) {
            // keep keyboard open on send
        } else {
            AppUtils.hideKeyboard(this, v)
        }
        when (v?.getId()) {
            R.id.rlProfilePicContainer,
            R.id.rlNameInnerContainer -> openContactInfo(contact)

            R.id.ivCamera -> {
                // The camera capture is filed under the contact id as folder name and marked as
                // CAMERA_GALLERY before the picker opens.
                val folder = contact?.contactId.toString()
                val imageInfo = createMediaItem(folder)
                imageInfo.source = MediaItem.Source.CAMERA_GALLERY
                launchMediaPicker(imageInfo)
            }

            // true lets requestMediaPicker ask for storage permission when it is missing.
            R.id.btAttach -> requestMediaPicker(true)

            // The send button stores the text with outgoing false, so non-group text is saved as
            // incoming and group text goes through the member picker. The field is cleared only
            // when it held text.
            R.id.ibSendOutGoing -> {
                val text = etMessage.getText()
                if (!TextUtils.isEmpty(text)) {
                    sendTextMessage(etMessage.getText().toString(), false)
                    etMessage.setText("")
                }
            }

            R.id.ibMore -> showPopupMenu(v!!)

            R.id.ibDeleteAll -> {
                try {
                    val dialogBuilder = TransparentAlertDialogBuilder(this)
                        .setTitle(R.string.title_remove_message)
                        .setMessage(R.string.msg_remove_message_from_conversation)
                        .setPositiveButton(R.string.yes, { dialog, which ->
                            try {
                                // A separate copy goes to file deletion, so it is unaffected when
                                // the observer later clears and refills messages. Rows are then
                                // deleted from the live list; a failure there is logged and does
                                // not undo the file step.
                                val toDelete = ArrayList<AdvancedAutoConversationRecord>()
                                toDelete.addAll(messages)
                                MediaFileManager.deleteAdvancedWelbeTecFilesAsync(
                                    applicationContext, toDelete,
                                    contact?.contactId ?: 0L
                                )
                                try {
                                    ChatDataRepository.AdvancedWelbeTecRepository
                                        .deleteAdvancedAutoConversations(applicationContext, messages)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                    dialogBuilder.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.ibDelete -> {
                try {
                    // The row's record is read from the view tag, so this branch does nothing for
                    // a view without an AdvancedAutoConversationRecord tag or a record without an
                    // entity.
                    val tag = v?.getTag()
                    if (tag is AdvancedAutoConversationRecord) {
                        val reply = tag.entity
                        if (reply != null) {
                            ChatDataRepository.AdvancedWelbeTecRepository
                                .deleteAdvancedWelbeTec(applicationContext, reply)
                            // After the row is deleted, its imageUrl file is removed from the
                            // contact's media folder.
                            val attachment = reply.imageUrl
                            if (attachment != null) {
                                MediaFileManager.deleteFileInFolder(
                                    applicationContext, attachment,
                                    contact?.contactId.toString(),
                                    MediaFileManager.StorageType.MEDIA
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.ivEdit -> {
                try {
                    // If the position tag is missing or not an Int, the cast throws and the catch
                    // below skips opening the editor.
                    val tag = v?.getTag()
                    if (tag is AdvancedAutoConversationRecord) {
                        @Suppress("UNUSED_VARIABLE")
                        val position = v!!.getTag(R.id.position) as Int
                        openEditConversation(tag)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.bt_back -> onBackPressed()
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Image and media-view results are both handled as new media unless the result carries
        // IS_WALLPAPER true. A null intent passes this check, and handleImageResult then returns
        // at once.
        if (requestCode == ConversationActivity.REQUEST_MEDIA_PICKER ||
            requestCode == ConversationActivity.VIEW_MEDIA
        ) {
            if (resultCode == RESULT_OK) {
                if (data == null || !data.getBooleanExtra("IS_WALLPAPER", false)) {
                    handleImageResult(data)
                }
            }
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    handleVideoResult(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 6005) {
            // An updated contact replaces the current one, redraws the header and the adapter's
            // contact, and then refreshes with scrolling to the end.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("CONTACT")) {
                val updated = data.getParcelableExtra<ContactEntity>("CONTACT")
                if (updated != null) {
                    contact = updated
                    updateHeader()
                    if (adapter != null) {
                        adapter!!.setContact(contact)
                        initialLoad = false
                        refreshMessageList(true)
                    }
                }
            }
        } else if (requestCode == 6011) {
            if (resultCode == RESULT_OK) {
                reloadPending = true
            }
        } else if (requestCode == 6007) {
            if (resultCode == RESULT_OK) {
                updateHeader()
            }
        } else if (requestCode == 5013) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    val senders = data.getParcelableArrayListExtra<ContactEntity>("CONTACTS")
                    if (senders != null) {
                        AppUtils.saveGroupMembers(applicationContext, contact?.contactId, senders)
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
    }

    /**
     * Callback from GroupMembersDialog, opened by sendTextMessage and showMemberPicker. The entity
     * is rebuilt from the dialog's conversation, and nothing is saved when either argument is
     * null. This path saves directly, without the typing duration or pending-update steps of
     * persistMessage.
     */
    override fun onMemberPicked(
        pos: Int,
        sender: GroupMemberEntity?,
        conversation: ConversationEntity?
    ) {
        if (conversation != null) {
            val reply = AdvancedWelbeTecEntity(conversation)
            if (sender != null) {
                // A member id of -1 stands for the user, so the entry is outgoing. Any other id is
                // stored in groupMemberId as the sender, which updateContinuation and
                // openEditConversation read back.
                if (sender.groupMemberId == -1L) {
                    reply.direction = ConversationEntity.Direction.OUTGOING
                } else {
                    reply.direction = ConversationEntity.Direction.INCOMING
                    reply.groupMemberId = sender.groupMemberId
                }
                updateContinuation(reply)
                // Set before the insert so the resulting emission scrolls to the new entry.
                initialLoad = true
                saveAdvancedEntity(reply)
            }
        }
    }

    override fun onMediaPicked(media: MediaItem?) {
        // The picked item is sent before the base class handles the same callback.
        sendPickedMedia(media)
        super.onMediaPicked(media)
    }

    override fun onBackPressed() {
        // OK is returned only when at least one entry exists, so the caller can tell an empty
        // conversation from a filled one.
        if (messages.size > 0) {
            setResult(RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Retries the picker after the permission answer, with false so a refusal does not
            // prompt again.
            5002 -> {
                requestMediaPicker(false)
            }

            6012 -> {
                val manager = PermissionManager.getInstance()
                // Asks for storage again, with request code 0, whenever the answer under 6012
                // still leaves it missing.
                if (!manager.hasStoragePermission(applicationContext)) {
                    manager.requestStoragePermission(this, "", 0)
                }
            }
            else -> {
            }
        }
    }

    private fun onPendingReload() {
    }

    /**
     * Positions are recorded only while the session status is not SENT. A null position is
     * ignored.
     */
    private fun addPendingUpdate(pos: Int?) {
        if (pos != null) {
            if (SessionManager.getInstance().getStatus() !== ConversationEntity.DeliveryStatus.SENT) {
                synchronized(pendingUpdatePositions) {
                    pendingUpdatePositions.add(pos)
                }
            }
        }
    }

    /**
     * askPermission is false when retrying after a permission result, so a refusal does not
     * trigger another prompt.
     */
    private fun requestMediaPicker(askPermission: Boolean) {
        // The picker receives the contact's folder under SUB_DIR and INTENT_TYPE 1003, and opens
        // only when storage permission is already granted.
        val manager = PermissionManager.getInstance()
        if (manager.hasStoragePermission(applicationContext)) {
            val options = buildMediaBundle()
            options.putInt("INTENT_TYPE", 1003)
            ActivityNavigator.openMediaPicker(this, options)
        } else if (askPermission) {
            manager.requestStoragePermission(
                this, "Permission Required",
                5002
            )
        }
    }

    /**
     * Reads the saved file name, caption and media type from the picker result. Nothing is sent
     * when IMAGE_NAME is missing.
     */
    private fun handleImageResult(data: Intent?) {
        if (data == null) return
        val path = data.getStringExtra("IMAGE_NAME")
        val caption = data.getStringExtra("IMAGE_CAPTION")
        val type = data.getSerializableExtra("IMAGE_TYPE") as MediaPickerActivity.MediaType
        if (path != null) {
            createAndSendMessage(path, caption, null, type, null)
        }
    }

    /**
     * Both the file name and the media type must be present. The caption may be null.
     */
    private fun sendPickedMedia(media: MediaItem?) {
        if (media == null) return
        val name = media.fileName
        val caption = media.caption
        val type = media.mediaType
        if (name == null || type == null) return
        createAndSendMessage(name, caption, null, type, null)
    }

    /**
     * The video is stored by reference: its file path when the DATA column gives one, otherwise
     * the content URI string. The message is sent in both cases, but a thumbnail is saved only
     * when a path is found.
     */
    private fun handleVideoResult(data: Intent?) {
        if (data == null) return
        val uri = data.getData() ?: return
        // The thumbnail gets a random name and is saved in the contact's media folder. Its name
        // becomes the message's imageUrl.
        val filename = UUID.randomUUID().toString() + ".jpg"
        val videoPath = getDataPath(uri)
        val videoUri = if (videoPath != null) videoPath else uri.toString()
        val projection = arrayOf(MediaStore.Video.VideoColumns.DURATION)
        // The duration stays 0 when there is no cursor, no row or no DURATION column. A failure
        // while reading is logged, and the message still goes out with that value.
        val cursor = getContentResolver().query(uri, projection, null, null, null)
        var duration = 0L
        if (cursor != null) {
            try {
                val columnIndex = cursor.getColumnIndex(projection[0])
                if (cursor.moveToFirst() && columnIndex >= 0) duration = cursor.getLong(columnIndex)
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (videoPath != null) {
            val videoFile = File(videoPath)
            // Android Q and later use the File overload sized by AppUtils.getAvatarSize. Older
            // versions use the path overload with MINI_KIND.
            val thumb = if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                ThumbnailUtils.createVideoThumbnail(
                    videoFile, AppUtils.getAvatarSize(), null
                )
            } else {
                ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
            }
            MediaFileManager.saveBitmapToFolder(
                applicationContext, thumb, contact?.contactId.toString(),
                filename, MediaFileManager.StorageType.MEDIA, null
            )
        }
        createAndSendMessage(
            filename, null, videoUri, MediaPickerActivity.MediaType.VIDEO,
            UiUtils.formatDuration(duration)
        )
    }

    /**
     * Reads the file path from the DATA column. Returns null when the query yields no cursor, no
     * row or no DATA column.
     */
    private fun getDataPath(contentUri: Uri): String? {
        // The content resolver is queried for the single DATA column. The cursor is closed before
        // the value is returned.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = getContentResolver().query(contentUri, proj, null, null, null)
        if (cursor != null) {
            val found = cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(proj[0])
            val path = if (found && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            return path
        }
        return null
    }

    private fun sendTextMessage(text: String, outgoing: Boolean) {
        // Set first, so the emission caused by this insert scrolls to the end.
        initialLoad = true
        val reply = createNewEntity()
        reply.title = text
        reply.timestamp = Date(System.currentTimeMillis())
        reply.direction = if (outgoing) ConversationEntity.Direction.OUTGOING else ConversationEntity.Direction.INCOMING
        if (!outgoing) {
            // Incoming text in a group returns here unsaved. The dialog carries the entity, and
            // saving resumes in onMemberPicked once a member is chosen.
            if (contact?.contactType === ContactEntity.ContactType.GROUP) {
                val dlg = GroupMembersDialog.Factory.create(
                    1, reply, false, this@AdvancedWelbeTecActivity
                )
                dlg.show(supportFragmentManager, GroupMembersDialog::class.java.getSimpleName())
                return
            }
        }
        // -1 in groupMemberId marks no group sender. Group incoming text takes the dialog path above
        // and gets its sender id in onMemberPicked.
        reply.groupMemberId = -1L
        updateContinuation(reply)
        persistMessage(reply)
    }

    private fun createAndSendMessage(
        imageUrl: String,
        caption: String?, videoUri: String?, messageType: MediaPickerActivity.MediaType?,
        duration: String?
    ) {
        // Media entries take their type from MediaType, use the caption as title, and carry the
        // formatted length for audio and video.
        initialLoad = true
        val reply = createNewEntity()
        reply.messageType = ConversationEntity.MessageType.fromMediaType(messageType)
        reply.imageUrl = imageUrl
        reply.title = caption
        reply.mediaLength = duration
        reply.timestamp = Date(System.currentTimeMillis())
        // Outside groups, media is always incoming and saved at once. Groups defer both direction
        // and saving to the member picker.
        if (contact?.contactType !== ContactEntity.ContactType.GROUP) {
            reply.direction = ConversationEntity.Direction.INCOMING
            persistMessage(reply)
        } else {
            showMemberPicker(reply)
        }
    }

    /**
     * Sets typingDuration in seconds before saving. A non-empty TEXT entry uses its title length,
     * clamped to 2000..8000, and any other entry uses 3000. For example, a 40-character title
     * gives 40, raised to 2000, so typingDuration is 2; a non-text entry gives 3000, so it is 3.
     */
    private fun persistMessage(reply: AdvancedWelbeTecEntity) {
        var duration = 3000L
        try {
            if (reply.messageType === ConversationEntity.MessageType.TEXT &&
                !TextUtils.isEmpty(reply.title)
            ) {
                duration = reply.title?.length?.toLong() ?: 0L
                if (duration < 2000L) {
                    duration = 2000L
                } else if (duration > 8000L) {
                    duration = 8000L
                }
            }
            reply.typingDuration = duration / 1000
        } catch (e: Exception) {
        }
        try {
            // Set before the insert, so the refresh triggered by the new row takes the
            // insert-and-scroll branch.
            scrollToEndPending = true
            if (reply.direction === ConversationEntity.Direction.OUTGOING) {
                // messages.size is the index the new entry takes when it is appended last.
                addPendingUpdate(messages.size)
            }
            saveAdvancedEntity(reply)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter shares messages and groupMemberMap by reference. Each emission of the contact's
     * LiveData replaces the list contents in place and then refreshes. A missing contact id
     * observes id -1.
     */
    private fun setupAdapter() {
        adapter = AdvancedAutoAdapter(messages, contact, groupMemberMap, this@AdvancedWelbeTecActivity, null)
        rvConversation.setAdapter(adapter)
        val liveData = ChatDataRepository.AdvancedWelbeTecRepository
            .observeAdvancedWelbeTecSummaries(contact?.contactId ?: -1L, applicationContext)
        liveData.observe(this@AdvancedWelbeTecActivity, { records ->
            if (records != null) {
                messages.clear()
                messages.addAll(records)
                // initialLoad decides whether this refresh scrolls to the end. It is then cleared,
                // so later emissions keep the current scroll position unless a send path sets it
                // again.
                refreshMessageList(initialLoad)
                initialLoad = false
            }
            // The progress view is hidden on every emission, including a null one, and the hide is
            // posted so it runs after the current layout pass.
            rlProgress.post {
                try {
                    rlProgress.setVisibility(View.GONE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A pending reload from the edit screen is consumed once, on the first emission after
            // it was set.
            if (reloadPending) {
                reloadPending = false
                onPendingReload()
            }
        })
    }

    /**
     * Work is posted to the RecyclerView so it runs on the UI thread after the current frame. One
     * of three branches runs. If scrollToEndPending is set, only the last item is reported as
     * inserted. If updatePending is set, only the pending positions are refreshed. Otherwise the
     * whole list is redrawn, with an optional scroll.
     */
    private fun refreshMessageList(scrollToEnd: Boolean) {
        if (adapter != null) {
            if (findViewById<View>(R.id.rvConversation) != null) {
                rvConversation.post({
                    try {
                        if (scrollToEndPending) {
                            if (messages.size > 0) {
                                // With 5 messages, item 4 is reported as inserted and the list
                                // scrolls to position 4. Nothing happens for an empty list, but
                                // the flag is still cleared.
                                adapter?.notifyItemInserted(messages.size - 1)
                                rvConversation.scrollToPosition(messages.size - 1)
                            }
                            scrollToEndPending = false
                        } else {
                            if (updatePending) {
                                try {
                                    try {
                                        // Positions past the current list size are skipped. Each
                                        // remaining entry gets the session's current delivery
                                        // status and is redrawn.
                                        for (pos in pendingUpdatePositions) {
                                            if (pos < messages.size) {
                                                val reply = messages[pos].entity
                                                reply?.deliveryStatus = (
                                                    SessionManager.getInstance().getStatus()
                                                )
                                                adapter?.notifyItemChanged(pos)
                                            }
                                        }
                                        updatePending = false
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } finally {
                                    // The positions are cleared even when the loop throws.
                                    // updatePending stays set in that case, so the next refresh
                                    // takes this branch again with an empty list.
                                    pendingUpdatePositions.clear()
                                }
                            } else {
                                adapter?.notifyDataSetChanged()
                                if (scrollToEnd) {
                                    rvConversation.scrollToPosition(messages.size - 1)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
            }
        }
    }

    private fun loadGroupMembers() {
        // A fresh map is made for each call. The members' LiveData then fills it through
        // updateGroupMembers, on each change for the life of this activity.
        groupMemberMap = LongSparseArray()
        val membersLiveData = ChatDataRepository.GroupMemberRepository.observeGroupMembers(
            applicationContext, contact?.contactId ?: -1L
        )
        membersLiveData.observe(this@AdvancedWelbeTecActivity, { entities ->
            updateGroupMembers(entities)
        })
    }

    private fun updateGroupMembers(entities: List<GroupMemberEntity?>?) {
        // The work runs on the UI thread because it touches the adapter and may create it.
        runOnUiThread({
            if (entities != null) {
                val sb = StringBuilder()
                var count = 10
                for (entity in entities) {
                    // Members are keyed by id so an incoming entry's sender id in groupMemberId
                    // finds its member.
                    groupMemberMap?.put(entity!!.groupMemberId, entity)
                    // Only the first ten members' first names are appended to the builder.
                    if (count > 0) {
                        sb.append(entity!!.firstName).append(", ")
                        --count
                    }
                }
                if (sb.length > 0) {
                    sb.substring(0, sb.length - 2)
                }
            }
            // The first member emission creates the adapter with a filled map. Later ones redraw
            // the list so changed names show up.
            if (adapter == null) setupAdapter() else adapter?.notifyDataSetChanged()
        })
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, which is why lint's
     * RestrictedApi check is suppressed.
     */
    @SuppressLint("RestrictedApi")
    private fun showPopupMenu(v: View) {
        val menu = MenuBuilder(this)
        val inflater = MenuInflater(this)
        inflater.inflate(R.menu.messaging_actions, menu)
        val popup = MenuPopupHelper(this, menu, v)

        val menuItem = menu.findItem(R.id.night_mode)
        // The night-mode item is checked from the session setting, with null read as off.
        menuItem.setChecked(SessionManager.getInstance().getNightMode() ?: false)
        // Menu icons are forced visible for the CLASSIC, DAY and ARCTIC themes and hidden for
        // every other theme.
        if (ThemeManager.getTheme() === ThemeManager.AppTheme.CLASSIC ||
            ThemeManager.getTheme() === ThemeManager.AppTheme.DAY ||
            ThemeManager.getTheme() === ThemeManager.AppTheme.ARCTIC
        ) {
            popup.setForceShowIcon(true)
        } else {
            UiUtils.hideMenuIcons(this, menu)
        }
        // The remove_ads item is retitled with menuitem_addFirstEntries drawn in red. A failure
        // only logs and keeps the default title.
        try {
            val menuItemRemoveAds = menu.findItem(R.id.remove_ads)
            val title = SpannableString(this@AdvancedWelbeTecActivity.getString(R.string.menuitem_addFirstEntries))
            title.setSpan(ForegroundColorSpan(Color.RED), 0, title.length, 0)
            menuItemRemoveAds.setTitle(title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                when (item.getItemId()) {
                    R.id.night_mode -> {
                        // Toggles night mode. A null setting counts as off, so the first toggle
                        // turns it on.
                        SessionManager.getInstance().setNightMode(
                            applicationContext,
                            SessionManager.getInstance().getNightMode() != true
                        )
                    }

                    // Selecting remove_ads closes this screen. Items not handled here return
                    // false.
                    R.id.remove_ads -> finish()
                    else -> return false
                }
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })

        popup.show()
    }

    private fun openContactInfo(contact: ContactEntity?) {
        if (contact != null) {
            // Groups open the group editor and other contacts open the contact editor. A null
            // contact does nothing.
            if (contact.contactType !== ContactEntity.ContactType.GROUP) {
                ActivityNavigator.openAddContact(this, contact)
            } else {
                ActivityNavigator.openNewGroup(this, contact)
            }
        }
    }

    private fun openEditConversation(record: AdvancedAutoConversationRecord) {
        // The edit screen gets the entry id, its trigger words when present, and for groups
        // IS_GROUP plus the sender member of an incoming entry.
        val intent = Intent(this@AdvancedWelbeTecActivity, EditAdvancedWelbeTecActivity::class.java)
        intent.putExtra("CONVERSATION_ID", record.entity?.welbeTecId)
        val triggers = record.triggerWords
        if (triggers != null) {
            intent.putParcelableArrayListExtra("TRIGGER_WORDS_LIST", ArrayList(triggers))
        }

        if (contact?.contactType === ContactEntity.ContactType.GROUP) {
            intent.putExtra("IS_GROUP", true)
            if (record.entity?.direction === ConversationEntity.Direction.INCOMING) {
                var member: GroupMemberEntity? = null
                try {
                    // In group conversations groupMemberId holds the sender's member id; the
                    // matching member is passed to the edit screen when found.
                    val senderId = record.entity?.groupMemberId
                    if (senderId != null) {
                        member = groupMemberMap?.get(senderId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (member != null) {
                    intent.putExtra("GROUP_MEMBER", member)
                }
            }
        }

        // Started with 6011, so an OK result sets reloadPending.
        startActivityForResult(intent, 6011)
    }

    /**
     * Marks the new entry as extended when it continues the last shown message. Outside groups a
     * matching direction is enough. In groups, incoming entries also need the same sender, read
     * from groupMemberId. An empty list never extends.
     */
    private fun updateContinuation(reply: AdvancedWelbeTecEntity?) {
        if (messages.size > 0) {
            val previous = messages.get(messages.size - 1)
            if (contact?.contactType === ContactEntity.ContactType.GROUP) {
                // Example in a group: the previous entry is incoming from member 7. A new incoming
                // entry from member 7 is extended, and one from member 9 is not. Two outgoing
                // entries in a row are always extended.
                if (reply!!.direction === previous.entity?.direction) {
                    if (reply.direction === ConversationEntity.Direction.OUTGOING ||
                        reply.groupMemberId == previous.entity?.groupMemberId
                    ) {
                        reply.isExtended = true
                    }
                }
            } else {
                if (reply!!.direction === previous.entity?.direction) {
                    reply.isExtended = true
                }
            }
        }
    }

    private fun updateHeader() {
        // The header shows the joined first and last name. The profile thumbnail falls back to
        // perm_group_calendar when no picture loads.
        val view = findViewById<TextView>(R.id.tvName)
        view.setText(AppUtils.joinNames(contact?.firstName, contact?.lastName))
        MediaFileManager.loadThumbnail(
            applicationContext, contact?.profilePic, null,
            MediaFileManager.StorageType.PROFILE, R.drawable.perm_group_calendar,
            civProfilePic, true
        )
    }

    private fun buildMediaBundle(): Bundle {
        val options = Bundle()
        // SUB_DIR is the contact id as text, the same folder the file helpers use for this
        // contact's media.
        options.putString(
            "SUB_DIR",
            contact?.contactId.toString()
        )
        return options
    }

    /**
     * Every new entry starts with status SENT and is tied to the contact id, or to 0 when the
     * contact has none.
     */
    fun createNewEntity(): AdvancedWelbeTecEntity {
        val reply = AdvancedWelbeTecEntity()
        reply.refContactId = if (contact?.contactId != null) contact!!.contactId else 0L
        reply.deliveryStatus = ConversationEntity.DeliveryStatus.SENT
        return reply
    }

    /**
     * The single insert point for all send paths. The list only updates once the repository's
     * LiveData emits.
     */
    private fun saveAdvancedEntity(entity: AdvancedWelbeTecEntity?) {
        ChatDataRepository.AdvancedWelbeTecRepository
            .insertAdvancedWelbeTec(applicationContext, entity)
    }

    private fun showMemberPicker(reply: AdvancedWelbeTecEntity) {
        // Builds the dialog with the same arguments as the group text path, so both routes end in
        // onMemberPicked.
        val dlg = GroupMembersDialog.Factory.create(
            1, reply, false, this@AdvancedWelbeTecActivity
        )
        dlg.show(supportFragmentManager, GroupMembersDialog::class.java.getSimpleName())
    }

    private fun setupViews() {
        // The wrap-content layout manager is set before any adapter is attached.
        val linearLayoutManager = WrapContentLinearLayoutManager(this@AdvancedWelbeTecActivity)
        rvConversation.setLayoutManager(linearLayoutManager)
        rlTaskBar.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
        // Typing swaps the camera, attach and record controls for the send button. Clearing the
        // text swaps them back.
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    ivCamera.setVisibility(View.GONE)
                    btAttach.setVisibility(View.GONE)
                    recordButton.setVisibility(View.GONE)
                    ibSendOutGoing.setVisibility(View.VISIBLE)
                } else {
                    ivCamera.setVisibility(View.VISIBLE)
                    btAttach.setVisibility(View.VISIBLE)
                    recordButton.setVisibility(View.VISIBLE)
                    ibSendOutGoing.setVisibility(View.GONE)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        ibSendOutGoing.setOnClickListener(this)
        civProfilePic.setOnClickListener(this)
        btAttach.setOnClickListener(this)
        ivCamera.setOnClickListener(this)
        // ibMore and ibDeleteAll are found by id and get the same shared click handler.
        findViewById<View>(R.id.ibMore).setOnClickListener(this)
        findViewById<View>(R.id.ibDeleteAll).setOnClickListener(this)
        rlProfilePicContainer.setOnClickListener(this)
        rlNameInnerContainer.setOnClickListener(this)
        // The back button skips onClick and calls onBackPressed directly, so the keyboard is not
        // hidden first.
        ibBack.setOnClickListener({ onBackPressed() })
        try {
            // A failure while setting up recording is swallowed, so the rest of the screen still
            // works.
            setupRecordView()
        } catch (e: Exception) {
        }
    }

    /**
     * The tap-target callbacks are required by TapTargetHelper.TapTargetListener and do nothing
     * here.
     */
    override fun onTargetClick(v: View?) {}
    override fun onTargetLongClick(v: View?) {}
    override fun onOuterCircleClick(v: View?) {}
    override fun onTargetCancel(v: View?) {}

    private fun setupRecordView() {
        // Slide-to-cancel text, arrow and counter colors come from the theme's custom_gray
        // attribute. The trash color is fixed and the record sounds are off.
        recordButton.setRecordView(recordView)
        val typedValue = TypedValue()
        getTheme().resolveAttribute(R.attr.custom_gray, typedValue, true)
        recordView.setSlideToCancelTextColor(typedValue.data)
        recordView.setSlideToCancelArrowColor(typedValue.data)
        recordView.setTrashIconColor(Color.parseColor("#f34646"))
        recordView.setCounterTimeColor(typedValue.data)
        recordView.setSoundEnabled(false)
        recordView.setSmallMicIcon(R.drawable.ic_message_mic)

        recordView.setCancelBounds(50f)
        // A finished recording is kept. Cancel and a clip under one second both delete the file.
        recordView.setOnRecordListener(object : OnRecordListener {
            override fun onStart() {
                startVoiceRecording(true)
            }

            override fun onCancel() {
                stopVoiceRecording(false)
            }

            override fun onFinish(recordTime: Long, limitReached: Boolean) {
                stopVoiceRecording(true)
            }

            override fun onLessThanSecond() {
                stopVoiceRecording(false)
            }
        })
        recordView.setOnBasketAnimationEndListener { }
        // The handler always allows recording. Permission checks happen in startVoiceRecording.
        recordView.setRecordPermissionHandler { true }
    }

    private fun showTutorialDialog() {
        // The flag is stored as soon as the dialog is shown, so the tutorial is not shown again
        // even if it is dismissed without reading.
        try {
            val title = getString(R.string.title_advanced_auto_conversation_demo)
            val message = getString(R.string.message_advanced_auto_conversation_demo)
            val dialog = OptionsDialog.Factory.create(1, title, message, null)
            dialog.positiveLabel = getString(R.string.proceed)
            dialog.show(supportFragmentManager, "ADVANCED_AUTO_OVERVIEW")
            val preferences = GeneralPreferences.getInstance()
            preferences.setTipShown(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION", true)
            showTutorial = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recording needs both audio and storage permission and a contact. The file gets a random .3gp
     * name in the contact's media folder. Missing storage permission is requested with code 0 even
     * when askPermission is false.
     */
    private fun startVoiceRecording(askPermission: Boolean): Boolean {
        val manager = PermissionManager.getInstance()
        if (manager.hasAudioPermission(applicationContext)) {
            if (manager.hasStoragePermission(applicationContext)) {
                if (contact != null) {
                    val subDir = contact!!.contactId
                    val fileName = UUID.randomUUID().toString() + ".3gp"
                    val outputFile = MediaFileManager.getFilePath(
                        applicationContext,
                        fileName, subDir.toString(), MediaFileManager.StorageType.MEDIA, true
                    )
                    audioRecorder = AudioRecorder.create(outputFile)
                    val started = audioRecorder?.start() == true
                    // The input views are hidden even when start fails. stopVoiceRecording brings
                    // them back.
                    etMessage.setVisibility(View.INVISIBLE)
                    ivCamera.setVisibility(View.INVISIBLE)
                    btAttach.setVisibility(View.INVISIBLE)
                    return started
                }
            } else {
                manager.requestStoragePermission(this, "", 0)
            }
        } else if (askPermission) {
            manager.requestAudioPermission(
                this, "",
                5015
            )
        }
        return false
    }

    /**
     * Stops the recorder, restores the input views, and either sends the clip or deletes its file.
     * A discarded clip is removed by its output path from the contact's media folder.
     */
    private fun stopVoiceRecording(keep: Boolean) {
        if (audioRecorder != null) {
            audioRecorder!!.stop()
        }
        etMessage.setVisibility(View.VISIBLE)
        ivCamera.setVisibility(View.VISIBLE)
        btAttach.setVisibility(View.VISIBLE)
        val attachment = if (audioRecorder != null) audioRecorder!!.outputPath else null
        // Only a recording longer than zero is sent; the message mediaLength is the duration as
        // minutes:seconds. For example, a duration of 75 becomes 1:15.
        if (keep) {
            if (audioRecorder != null && audioRecorder!!.duration > 0) {
                val fileName = audioRecorder!!.fileName
                if (fileName != null) {
                    val duration = String.format(
                        Locale.getDefault(),
                        "%d:%02d", audioRecorder!!.duration / 60,
                        audioRecorder!!.duration % 60
                    )
                    createAndSendMessage(
                        fileName, null,
                        null, MediaPickerActivity.MediaType.AUDIO, duration
                    )
                }
            }
        } else {
            if (contact != null) {
                MediaFileManager.deleteFileInFolder(
                    applicationContext, attachment,
                    contact!!.contactId.toString(),
                    MediaFileManager.StorageType.MEDIA
                )
            }
        }
    }

    companion object {
        /**
         * The request code for video results in onActivityResult.
         */
        private val VIDEO_REQUEST_CODE = 100
    }
}
