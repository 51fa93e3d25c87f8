/*
 * Builds a scripted list of chat entries for one contact or group: the user adds text, media,
 * recorded audio clips and date separators, each stored through the repository and shown in a
 * RecyclerView. onCreate reads the contact from the intent and finishes without one, then sets up
 * the views and header. For a group it loads the group members before building the adapter;
 * otherwise it builds the adapter at once. The adapter's LiveData observer clears and refills the
 * in-memory list and calls refreshList on every emission. New entries are not added to that list
 * directly: flags such as scrollToBottom and initialLoad are set before a save and tell
 * refreshList how to notify the adapter when the reloaded data arrives. A MessageBus observer
 * registered in onCreate and removed in onDestroy triggers further refreshes.
 */
package com.tellavio.fakechat.telefun

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.devlomi.record_view.OnRecordListener
import app.ads.Analytics
import managers.TapTargetHelper
import app.ads.GeneralPreferences
import app.ads.PermissionManager
import app.ads.SessionManager
import app.ads.ThemeManager
import events.MessageBus
import app.chat.data.ChatDataRepository.WelbeTecRepository as AutoConversationRepository
import app.chat.data.ChatDataRepository.GroupMemberRepository
import app.chats.AutoAdapter
import models.MediaItem
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.AudioRecorder
import app.util.ShareHelper
import app.util.UiUtils
import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.tellavio.fakechat.telefun.dialogs.TextInputDialog
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.activity_add_auto_conversation.*

import java.io.File
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.UUID

/**
 * The activity is its own click listener, member-picker callback, MessageBus Observer, tap-target
 * listener (all four callbacks are empty), text-input listener for date separators and retitled
 * entries, and options-dialog listener for the advanced reply dialog.
 */
class AddWelbeTecActivity : BannerActivity(), View.OnClickListener, GroupMembersDialog.MemberPickListener, Observer, TapTargetHelper.TapTargetListener, TextInputDialog.TextInputListener, OptionsDialog.ButtonClickListener {
    /**
     * Must be non-null after onCreate, which finishes otherwise. It is replaced when the profile
     * screen returns a contact under REQUEST_PROFILE.
     */
    private var contact: ContactEntity? = null
    /**
     * The same list instance is handed to AutoAdapter and refilled in place by the observer, so
     * the adapter always reads current data. It may start as the CONVERSATION intent extra and is
     * otherwise created lazily.
     */
    private var autoConversations: MutableList<WelbeTecEntity>? = null
    private var adapter: AutoAdapter? = null
    /**
     * Keyed by groupMemberId. It is created only by loadGroupMembers, so it stays null for
     * non-group contacts and the adapter receives null.
     */
    private var groupMembers: LongSparseArray<GroupMemberEntity>? = null

    /**
     * Set after a successful edit result and consumed on the next observer emission, which then
     * calls onAdvancedOpenPending.
     */
    private var pendingAdvancedOpen = false
    /**
     * Set by insertAndSave just before persisting. The next refreshList treats the change as a
     * single append at the end and then clears the flag.
     */
    private var scrollToBottom = false
    /**
     * When true and scrollToBottom is false, refreshList restamps the entries at pendingPositions
     * with the session delivery status instead of doing a full refresh.
     */
    private var pendingNotify = false
    private var audioRecorder: AudioRecorder? = null
    private var showTutorial = false
    /**
     * List indexes of outgoing entries saved while the session status was not SENT. Adds are
     * synchronized on the list, and refreshList clears it after each pending-notify pass.
     */
    private val pendingPositions = ArrayList<Int>()

    /**
     * Passed to refreshList as its focus argument on each observer emission, so a full refresh
     * also scrolls to the last entry. It is reset to false after every emission and set true again
     * before each new insert.
     */
    private var initialLoad = true


    //region handle message send
    private fun markPendingPosition(position: Int) {
        // The position recorded is the list size before the insert, which is the index the new
        // entry gets once the list is reloaded: with 4 entries shown, the new one is recorded as
        // 4.
        var status = SessionManager.getInstance().getStatus()
        if (status != ConversationEntity.DeliveryStatus.SENT) {
            synchronized(pendingPositions) {
                pendingPositions.add(position)
            }
        }
    }

    //endregion

    //region permissions


    private fun openMediaPicker(askPermission: Boolean) {
        // With storage permission, this opens the picker with the contact's sub-directory and an
        // INTENT_TYPE extra. Without it, storage permission is requested only when askPermission
        // is true. The permission callback calls back with false, so a second refusal does not
        // prompt again.
        val permissionManager = PermissionManager.getInstance()
        if (permissionManager.hasStoragePermission(applicationContext)) {
            val args = createSubDirBundle()
            args.putInt("INTENT_TYPE", 1003)
            ActivityNavigator.openMediaPicker(this, args)
        } else if (askPermission) {
            permissionManager.requestStoragePermission(this, "Permission Required", REQUEST_STORAGE_CAMERA)
        }
    }

    private fun handleStoragePermissionResult(permissionGranted: Boolean) {}

    //endregion

    //region common
    private fun sendMediaMessage(filePath: String?, title: String?, messageType: MediaPickerActivity.MediaType, duration: String?) {
        // Marks the next observer refresh as focused so the list scrolls to the new media entry.
        initialLoad = true
        val entity = createEntity()
        entity.messageType = ConversationEntity.MessageType.fromMediaType(messageType)
        entity.imageUrl = filePath
        entity.title = title
        entity.mediaLength = duration
        entity.timestamp = Date(System.currentTimeMillis())
        // The test is also true when contact is null, so media is then saved as incoming without a
        // sender.
        if (this.contact?.contactType != ContactEntity.ContactType.GROUP) {
            entity.direction = ConversationEntity.Direction.INCOMING
            insertAndSave(entity)
        } else {
            // For groups, the direction and sender are set later in onMemberPicked, which also
            // saves the entity.
            showMemberPicker(entity)
        }
    }

    /**
     * Picks the editor by contact type: CONTACT opens the contact editor, GROUP opens the group
     * editor, and any other type opens the channel editor. All of them return under
     * REQUEST_PROFILE. A null contact does nothing.
     */
    private fun openContactProfile(contact: ContactEntity?) {
        if (contact != null)
            if (contact.contactType == ContactEntity.ContactType.CONTACT)
                ActivityNavigator.openAddContactForResult(this@AddWelbeTecActivity, contact, REQUEST_PROFILE)
            else if (contact.contactType == ContactEntity.ContactType.GROUP)
                ActivityNavigator.openNewGroupForResult(this@AddWelbeTecActivity, contact, REQUEST_PROFILE)
            else
                ActivityNavigator.openNewGroupChannelForResult(this@AddWelbeTecActivity, contact, REQUEST_PROFILE)
    }

    private fun openConversationEditor(reply: WelbeTecEntity) {
        // The editor receives the entry id, an IS_GROUP flag for groups, the sender member for
        // incoming group entries when it is found, and IS_AUTO_CONVERSATION. An OK result sets
        // pendingAdvancedOpen.
        val intent = Intent(this@AddWelbeTecActivity, EditConversationActivity::class.java)
        intent.putExtra("CONVERSATION_ID", reply.welbeTecId)
        var isGroup = false
        if (contact?.contactType == ContactEntity.ContactType.GROUP) {
            intent.putExtra("IS_GROUP", true)
            isGroup = true
        }
        if (isGroup && reply.direction == ConversationEntity.Direction.INCOMING) {
            var member: GroupMemberEntity? = null
            try {
                // For incoming group messages, groupMemberId holds the sender's groupMemberId (set
                // in onMemberPicked), so it is the key into groupMembers.
                member = groupMembers?.get(reply.groupMemberId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (member != null)
                intent.putExtra("GROUP_MEMBER", member)
        }
        intent.putExtra("IS_AUTO_CONVERSATION", true)
        startActivityForResult(intent, REQUEST_EDIT_CONVERSATION)
    }

    private fun createSubDirBundle(): Bundle {
        val args = Bundle()
        // The sub-directory name is the contact id as text. The media picker and the recording
        // path both use the contact id to choose the folder.
        args.putString("SUB_DIR", contact?.contactId.toString())
        return args
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted appcompat classes, hence the lint
     * suppression. The popup is built by hand so icons can be forced on for some themes.
     */
    @SuppressLint("RestrictedApi")
    private fun showOverflowMenu(view: View) {
        val menuBuilder = MenuBuilder(this)
        MenuInflater(this).inflate(R.menu.menu_auto_conversation, menuBuilder)
        val menuHelper = MenuPopupHelper(this@AddWelbeTecActivity, menuBuilder, view)
        val closeMenu = menuBuilder.findItem(R.id.close_menu)
        // The item is checked when premium is true or null, and unchecked only when it is false.
        closeMenu.isChecked = SessionManager.getInstance().premium != false
        val theme = ThemeManager.getTheme()
        // Icons are forced visible only for the CLASSIC, DAY and ARCTIC themes; for every other
        // theme they are stripped from the menu.
        if (theme == ThemeManager.AppTheme.CLASSIC || theme == ThemeManager.AppTheme.DAY || theme == ThemeManager.AppTheme.ARCTIC) {
            menuHelper.setForceShowIcon(true)
        } else
            UiUtils.hideMenuIcons(this@AddWelbeTecActivity, menuBuilder)
        try {
            val item = menuBuilder.findItem(R.id.action_reset)
            val title = SpannableString(getString(R.string.advanced_auto_reply))
            // The span covers the whole title, so the full advanced-reply label is drawn in red.
            title.setSpan(ForegroundColorSpan(Color.RED), 0, title.length, 0);
            item.title = title
        } catch (e: Exception) {
            e.printStackTrace()
        }
        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menuBuilder: MenuBuilder, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_reset -> {
                        showAdvancedReplyDialog()
                        return true
                    }
                    R.id.close_menu -> {
                        // Passes true when premium is false and false when it is true or null;
                        // this is the inverse of the checkbox state set above.
                        SessionManager.getInstance().setPrimaryFlag(applicationContext, SessionManager.getInstance().premium == false)
                        return true
                    }
                }
                return false
            }

            override fun onMenuModeChange(menuBuilder: MenuBuilder) {

            }
        })
        menuHelper.show()
    }

//endregion

    // region view management
    private fun setupViews() {
        // The scale value is read but not used by the code that follows.
        val scale = AppUtils.getDensityScale(applicationContext)
        val linearLayoutManager = WrapContentLinearLayoutManager(this@AddWelbeTecActivity)

        rvConversation.setLayoutManager(linearLayoutManager)
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Typing swaps the input bar's controls: any non-empty text leaves only the send
            // button visible, and clearing the field restores camera, attach and record in place
            // of send.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    ivCamera.visibility = View.GONE
                    btAttach.visibility = View.GONE
                    recordButton.visibility = View.GONE
                    ibSendOutGoing.visibility = View.VISIBLE
                } else {
                    ivCamera.visibility = View.VISIBLE
                    btAttach.visibility = View.VISIBLE
                    recordButton.visibility = View.VISIBLE
                    ibSendOutGoing.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        ibSendOutGoing.setOnClickListener(this)
        ibBack.setOnClickListener(this)
        ibMore.setOnClickListener(this)
        ibDeleteAll.setOnClickListener(this)
        civProfilePic.setOnClickListener(this)
        rlProfilePicContainer.setOnClickListener(this)
        rlNameInnerContainer.setOnClickListener(this)
        btAttach.setOnClickListener(this)
        ivCamera.setOnClickListener(this)
        // Any exception from setupRecordButton is caught and ignored, so the screen still opens
        // without audio recording.
        try {
            setupRecordButton()
        } catch (e: Exception) {
        }

    }


    /**
     * Posts to the RecyclerView so the notify runs on its next pass. The three modes are exclusive
     * and checked in priority order. Example: with scrollToBottom set and 5 entries, it calls
     * notifyItemInserted(4), scrolls to position 4 and clears the flag.
     */
    private fun refreshList(focus :Boolean) {
        // The adapter exists only after setupAdapter, so calls made before the first load do
        // nothing.
        if (adapter != null && findViewById<RecyclerView?>(R.id.rvConversation) != null) {
            findViewById<RecyclerView?>(R.id.rvConversation)?.post {
                try {
                    val size = if (autoConversations != null)autoConversations!!.size else 0
                    if (scrollToBottom) {
                        if (autoConversations != null && size > 0) {
                            adapter?.notifyItemInserted(size - 1)
                            rvConversation.scrollToPosition(size - 1)
                        }
                        scrollToBottom = false
                    } else if (pendingNotify) {
                        try {
                            for (i in pendingPositions)
                                // Positions at or beyond the reloaded size are skipped: position 6
                                // in a 6-entry list is not touched.
                                if (i  < size) {
                                    autoConversations?.get(i)?.deliveryStatus = SessionManager.getInstance().getStatus()
                                    adapter?.notifyItemChanged(i)
                                }
                            pendingNotify = false
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Positions are cleared even if updating them throws, so stale indexes
                            // never carry over to a later pass.
                            pendingPositions.clear()
                        }
                    } else {
                        // This is the default path for MessageBus updates and profile changes: a
                        // full rebind, plus a scroll to the end only when focus is true.
                        adapter?.notifyDataSetChanged()
                        if(focus)
                            rvConversation.scrollToPosition(size - 1)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    private  fun insertAndSave(conversation: WelbeTecEntity) {
        try {
            // Set before the save so the next observer emission takes the append branch of
            // refreshList rather than a full rebind.
            scrollToBottom = true
            if (conversation.direction == ConversationEntity.Direction.OUTGOING)
            {
                // Only outgoing entries are tracked for delivery status.
                markPendingPosition(if(autoConversations != null) autoConversations!!.size else 0)
            }
            persistEntity(conversation)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onGroupMembersLoaded(members: List<GroupMemberEntity>?) {
        // The observer may deliver on another thread, and the adapter and map are touched on the
        // UI thread. A member with an id already in the map replaces the earlier entry.
        runOnUiThread {
            var index = 10
            if (members != null) {
                for (member in members) {
                    groupMembers?.put(member.groupMemberId, member)
                    if (index > 0) {
                        member.firstName
                        index--
                    }
                }
            }
            // The first member list builds the adapter, so a group's entries are observed only
            // after the members are known. Later member changes only rebind the rows.
            if (adapter == null) setupAdapter() else adapter?.notifyDataSetChanged()
        }

    }

    private fun showMemberPicker(conversation: WelbeTecEntity) {
        // Index 1 is the picker's request index. The chosen member comes back in onMemberPicked
        // together with this entity.
        var dialog = GroupMembersDialog.Factory.create(1, conversation, false, this@AddWelbeTecActivity)
        dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
    }


    private fun persistEntity(entity:  WelbeTecEntity) {
        // The screen list changes only when the observer in setupAdapter emits again, not here.
        AutoConversationRepository.saveWelbeTec(applicationContext, entity)
    }

    //endregion

    private fun handleImageResult(intent: Intent?) {
        // Reads the file name, caption and media type from the picker result. A missing or wrong
        // IMAGE_TYPE fails the cast and is caught, so no entry is sent.
        if(intent == null)
            return
        try
        {
            val fileName = intent.getStringExtra("IMAGE_NAME")
            val caption = intent.getStringExtra("IMAGE_CAPTION")
            val type = intent.getSerializableExtra("IMAGE_TYPE") as MediaPickerActivity.MediaType
            if (fileName != null)
                sendMediaMessage(fileName, caption, type, null)
        } catch (ignored: Exception) {
        }
    }

    private fun handleMediaResult(item: MediaItem?) {
        // Both a file name and a media type are needed; the caption may be null.
        if(item == null)
            return
        val path :String? = item.fileName
        val caption :String? = item.caption
        val type: MediaPickerActivity.MediaType? = item.mediaType
        if (path != null && type != null)
            sendMediaMessage(path, caption, type, null)
    }

    private fun addTextMessage(text: String, outgoing: Boolean) {
        // The list is created so that groupWithPrevious and markPendingPosition see a list even
        // before the first load.
        if(autoConversations == null)
            autoConversations = ArrayList<WelbeTecEntity>()
        initialLoad = true
        val entity = createEntity()
        entity.title = text
        entity.timestamp = Date(System.currentTimeMillis())
        // The send button passes false, so typed text is added as an incoming entry.
        entity.direction = if (outgoing == true) ConversationEntity.Direction.OUTGOING else ConversationEntity.Direction.INCOMING
        // Incoming text for a group waits for the member picker, which sets the sender and saves
        // the entry in onMemberPicked.
        if (outgoing != true && contact?.contactType == ContactEntity.ContactType.GROUP) {
            var dialog = GroupMembersDialog.Factory.create(1, entity, false, this@AddWelbeTecActivity)
            dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
            return
        }
        // -1 is the same id that onMemberPicked treats as the sending side.
        entity.groupMemberId = -1L
        groupWithPrevious(entity)
        insertAndSave(entity)
    }

    private fun setupAdapter() {
        if(autoConversations == null)
            autoConversations = ArrayList<WelbeTecEntity>()
        // The adapter and the observer share autoConversations by reference, so refilling the list
        // in place is enough before notifying.
        adapter = AutoAdapter(autoConversations!!, contact, groupMembers, this@AddWelbeTecActivity, null)
        rvConversation.setAdapter(adapter)
        // Observed with the activity as lifecycle owner, so updates stop with the activity.
        // Without a contact id, -1 is queried.
        AutoConversationRepository.observeAutoConversations(if (contact?.contactId == null)  -1L else contact?.contactId!!, applicationContext).observe(this) {
                welbeTecEntities ->
            if(welbeTecEntities != null)
            {
                autoConversations?.clear()
                autoConversations?.addAll(welbeTecEntities)
                // Passing initialLoad scrolls to the end on the first load and after each insert;
                // resetting it right after keeps later refreshes in place.
                refreshList(initialLoad)
                initialLoad = false
            }
            // The progress overlay is hidden after any emission, including a null one.
            rlProgress.post {
                try {
                    rlProgress.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A flag set by an edit result runs once, on the first emission after that result.
            if (pendingAdvancedOpen) {
                pendingAdvancedOpen = false
                onAdvancedOpenPending()
            }
        }
    }

    private fun onAdvancedOpenPending() {
    }

    private fun loadGroupMembers() {
        // The map must exist before observing so onGroupMembersLoaded can fill it. The lambda
        // parameter named groupMembers is the emitted list, not this field.
        groupMembers = LongSparseArray<GroupMemberEntity>()
        GroupMemberRepository.observeGroupMembers(applicationContext, if(contact?.contactId == null) -1L else contact?.contactId!!).observe(this) {
                groupMembers -> onGroupMembersLoaded(groupMembers)
        }
    }

    private fun updateHeader() {
        // The title is the joined first and last names of the current contact.
        tvName.setText(AppUtils.joinNames(contact?.firstName, contact?.lastName))
        val profilePic: String? = contact?.profilePic
        if (!TextUtils.isEmpty(profilePic)) {
            // The picture name is resolved to a path under PROFILE storage. An empty name or an
            // unresolved path falls back to the placeholder.
            val profilePicFilePath = MediaFileManager.getFilePath(applicationContext, profilePic,
                    null, StorageType.PROFILE, false)
            if (!TextUtils.isEmpty(profilePicFilePath)) {

                // Skipping the memory cache makes a replaced picture with the same file name load
                // again from disk. The image is scaled to 150 by 150.
                Glide.with(civProfilePic.getContext())
                        .load(File(profilePicFilePath))
                        .apply(RequestOptions()
                        .skipMemoryCache(true).override(150, 150).placeholder(R.drawable.ic_placeholder))
                        .into(civProfilePic)
                civProfilePic.setBorderWidth(0)
            } else
                civProfilePic.setImageResource(R.drawable.ic_placeholder)
        } else
            civProfilePic.setImageResource(R.drawable.ic_placeholder)

    }

    //endregion

    //region Audio
    private fun setupRecordButton() {
        // The button drives the record view, which reports start, cancel, finish and too-short
        // gestures to the listener below.
        recordButton.setRecordView(recordView)
        val typedValue = TypedValue()
        // The theme's accent colour is resolved into typedValue.data and used for the
        // slide-to-cancel text and arrow and for the timer.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true)
        recordView.setSlideToCancelTextColor(typedValue.data)
        recordView.setSlideToCancelArrowColor(typedValue.data)
        recordView.setTrashIconColor(Color.parseColor("#f34646"))
        recordView.setCounterTimeColor(typedValue.data)
        recordView.setSoundEnabled(false)
        recordView.setSmallMicIcon(R.drawable.ic_record_audio)
        recordView.setCancelBounds(50F)
        // Only a normal finish keeps the clip; cancel and a press under one second both discard it
        // through finishRecording(false).
        recordView.setOnRecordListener(object : OnRecordListener {
            override fun onStart() {
                startRecording(true)
            }

            override fun onCancel() {
                finishRecording(false)
            }

            override fun onFinish(recordTime: Long, limitReached: Boolean) {
                finishRecording(true)
            }

            override fun onLessThanSecond() {
                finishRecording(false)
            }
        })
        recordView.setOnBasketAnimationEndListener({ })
        // The handler always allows the view to start, and startRecording then checks the audio
        // and storage permissions itself.
        recordView.setRecordPermissionHandler({ true })
    }

    private fun showAdvancedReplyDialog() {
        val title = getString(R.string.advanced_auto_reply)

        val message = getString(R.string.advanced_auto_reply_coming_soon_dialog)
        // The answer arrives in onResult under RESULT_RESET_CONVERSATION. The dialog cannot be
        // dismissed by back or an outside tap.
        val dialog =  OptionsDialog.Factory.create(RESULT_RESET_CONVERSATION, title, message, this)
        dialog.setPositiveLabel(getString(R.string.set))

        dialog.setNeutralLabel(getString(R.string.reset))
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, OptionsDialog::class.java.simpleName)

    }


    private fun showTutorialDialog() {
        // The tip is marked shown right after the dialog is displayed, not when OK is pressed, so
        // it appears at most once even if the user leaves.
        try {
            TransparentAlertDialogBuilder(this).setTitle(R.string.dialog_auto_conversation_instructions_title).setMessage(R.string.dialog_advanced_reply_instructions_message).setPositiveButton(R.string.ok) { dialog, which ->
            }
                    .show()
            val generalPrefs = GeneralPreferences.getInstance()
            generalPrefs.setTipShown(applicationContext, "TUTORIAL_AUTO_CONVERSATION", true)
            showTutorial = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startRecording(initial: Boolean): Boolean {
        // Audio permission is checked first, then storage. Audio is requested only when initial is
        // true, and storage whenever it is missing. Any missing permission, or a null contact,
        // returns false without recording.
        val permissionManager = PermissionManager.getInstance()
        if (permissionManager.hasAudioPermission(applicationContext)) {
            if (permissionManager.hasStoragePermission(applicationContext)) {
                val currentContact = contact
                if (currentContact != null) {
                    val contactId: Long = currentContact.contactId
                    // A random UUID gives each clip its own file name in the contact's MEDIA
                    // folder.
                    val fileName = UUID.randomUUID().toString() + ".3gp"
                    val fileFullPath = MediaFileManager.getFilePath(applicationContext, fileName, contactId.toString(), StorageType.MEDIA, true)
                    audioRecorder = AudioRecorder.create(fileFullPath)
                    // The return value is not used by the onStart callback. The input views are
                    // hidden even when start fails.
                    val started = audioRecorder?.start() == true
                    etMessage.visibility = View.INVISIBLE
                    ivCamera.visibility = View.INVISIBLE
                    btAttach.visibility = View.INVISIBLE
                    return started
                }
            } else {
                permissionManager.requestStoragePermission(this, "", REQUEST_RECORDING_STORAGE)
            }
        } else {
            if (initial)
                permissionManager.requestAudioPermission(this, "", REQUEST_AUDIO_RECORD_PERMISSION)
        }
        return false
    }


    private fun finishRecording(complete: Boolean) {
        // Stops the recorder and restores the input views whether the clip is kept or discarded.
        audioRecorder?.stop()
        etMessage.visibility = View.VISIBLE
        ivCamera.visibility = View.VISIBLE
        btAttach.visibility = View.VISIBLE
        // Read before branching so the discard path can delete the file by this path.
        val tempFile = audioRecorder?.outputPath
        if (complete){
            // Only a completed clip with a positive duration is sent. The value is split into
            // minutes and seconds, so 75 becomes 1:15. A zero duration sends nothing.
            if (audioRecorder?.duration != null && audioRecorder!!.duration > 0) {
                val durationStr = String.format(Locale.getDefault(), "%d:%02d",
                        audioRecorder!!.duration / 60,
                        audioRecorder!!.duration % 60)
                // The file name, not the full path, is stored as the imageUrl.
                sendMediaMessage(audioRecorder!!.fileName, null, MediaPickerActivity.MediaType.AUDIO, durationStr)
            }
        }
        else
        {
            val currentContact = contact
            if (currentContact != null)
                // Discarded clips are deleted from the contact's MEDIA folder; without a contact
                // nothing is deleted.
                MediaFileManager.deleteFileInFolder(applicationContext, tempFile, currentContact.contactId.toString(), StorageType.MEDIA)
        }
    }

// endregion


    fun createEntity(): WelbeTecEntity {
        // Every new entry starts as SENT; callers then set direction, timestamp and content.
        val entity = WelbeTecEntity()
        // Each entity is tied to its contact through refContactId, which gets the contact id, or
        // -1 without a contact.
        entity.refContactId = if (contact == null) -1 else contact!!.contactId
        entity.deliveryStatus = ConversationEntity.DeliveryStatus.SENT
        return entity
    }

    /**
     * Marks the new entity extended when it continues a run from the same side as the last item. For
     * a contact, same direction is enough. For a group, outgoing always continues an outgoing run,
     * but incoming continues only when groupMemberId (the sender id) matches, e.g. two messages from
     * member 7 group together and one from member 8 does not.
     */
    private fun groupWithPrevious(currentConversationEntity: WelbeTecEntity) {
        // With an empty or null list, the entry is left unchanged. Only the last entry of the
        // in-memory list is compared.
        if (autoConversations != null && autoConversations!!.size > 0) {
            val lastEntity = autoConversations!!.get(autoConversations!!.size - 1)
            if (contact?.contactType == ContactEntity.ContactType.GROUP) {
                if (currentConversationEntity.direction == lastEntity.direction) {
                    if (currentConversationEntity.direction == ConversationEntity.Direction.OUTGOING || currentConversationEntity.groupMemberId == lastEntity.groupMemberId) {
                        currentConversationEntity.isExtended = true
                    }
                }
            } else {
                if (currentConversationEntity.direction == lastEntity.direction) {
                    currentConversationEntity.isExtended = true
                }
            }
        }
    }

    override fun onMemberPicked(index: Int, memberEntity: GroupMemberEntity?, baseConversationEntity: ConversationEntity?) {
        // The copy constructor turns the picker's entity into a new WelbeTecEntity. Nothing
        // happens when either the member or the entity is null.
        var welbeTecEntity :WelbeTecEntity? = null
        if(baseConversationEntity != null)
            welbeTecEntity  = WelbeTecEntity(baseConversationEntity)
        if(memberEntity != null && welbeTecEntity != null) {
            // A member id of -1 stands for the sending side, so the entry becomes outgoing. Any
            // other id makes it incoming and records that member as the sender.
            if (memberEntity.groupMemberId == -1L)
                welbeTecEntity.direction = ConversationEntity.Direction.OUTGOING
            else {
                welbeTecEntity.direction = ConversationEntity.Direction.INCOMING
                welbeTecEntity.groupMemberId = memberEntity.groupMemberId
            }
            groupWithPrevious(welbeTecEntity)
            initialLoad = true
            // This saves directly rather than through insertAndSave, so scrollToBottom is not set
            // and no pending position is recorded. Setting initialLoad makes the next full refresh
            // scroll to the end instead.
            persistEntity(welbeTecEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any exception while handling a result is caught and ignored.
        try {
            when (requestCode) {
                REQUEST_PROFILE -> {
                    if (resultCode == Activity.RESULT_OK)
                        if (data != null && data.hasExtra(CONTACT)) {
                            val contact = data.getParcelableExtra<ContactEntity>(CONTACT)
                            if (contact != null) {
                                // The returned contact replaces the current one, and the header
                                // and adapter are updated to match it.
                                this.contact = contact
                                updateHeader()
                                if (adapter != null) {
                                    adapter?.setContact(this.contact)
                                    // Cleared because refreshList is called with focus directly,
                                    // so the next observer emission does not scroll again.
                                    initialLoad = false
                                    refreshList(true)
                                }
                            }
                        }
                }
                REQUEST_EDIT_CONVERSATION -> {
                    if (resultCode == Activity.RESULT_OK) {
                        pendingAdvancedOpen = true
                    }
                }
                REQUEST_CONTACT_INFO_POPUP -> {
                    if (resultCode == Activity.RESULT_OK) {
                        updateHeader()
                    }
                }
                REQUEST_PRIME  -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // Passes success on to the caller and closes this screen.
                        setResult(Activity.RESULT_OK)
                        this.finish()
                    }
                }
                // Both media codes come from ConversationActivity and are handled as picked
                // images.
                ConversationActivity.REQUEST_MEDIA_PICKER, ConversationActivity.VIEW_MEDIA -> {
                    if (resultCode == Activity.RESULT_OK)
                        handleImageResult(data)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        // The caller gets RESULT_OK only when at least one entry exists. The result is set before
        // super, which finishes the activity.
        if (autoConversations != null && autoConversations!!.size > 0)
            setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    // region override
    override fun onClick(view: View) {
        val itemId = view.id
        // The keyboard stays open only for the send button, so the user can keep typing.
        if (itemId != R.id.ibSendOutGoing) {
            AppUtils.hideKeyboard(this, view)
        }
        when (itemId) {
            R.id.ibDeleteAll -> try {
                TransparentAlertDialogBuilder(this@AddWelbeTecActivity).
                        setTitle(R.string.entry_delete_all_title)
                        .setMessage(R.string.entry_delete_all_message)
                        .setPositiveButton(R.string.delete) { dialog, i ->
                            val toDelete = autoConversations
                            if (toDelete != null) {
                                try {
                                    // The copy goes to asynchronous file deletion, because the
                                    // observer clears and refills the original list in place once
                                    // the rows are deleted.
                                    val toDeleteCopy = ArrayList<WelbeTecEntity>()
                                    toDeleteCopy.addAll(toDelete)
                                    if(contact != null)
                                        MediaFileManager.deleteWelbeTecFilesAsync(applicationContext, toDeleteCopy, contact!!.contactId)
                                    try {
                                        // Rows are deleted even without a contact; only the media
                                        // files need the contact id to locate their folder.
                                        AutoConversationRepository.deleteAutoConversations(applicationContext, toDelete)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.ibMore -> showOverflowMenu(view)
            R.id.btAttach -> openMediaPicker(true)
            R.id.ivCamera -> {
                // The item targets the contact's folder and the camera or gallery source; the
                // picked file returns through onMediaPicked.
                var item = createMediaItem(contact?.contactId.toString())
                item.source = MediaItem.Source.CAMERA_GALLERY
                launchMediaPicker(item)
            }
            R.id.rlProfilePicContainer, R.id.rlNameInnerContainer -> openContactProfile(contact)
            // Empty text does nothing. Otherwise the text is added and the field cleared, which
            // also restores the attach controls through the text watcher.
            R.id.ibSendOutGoing -> if (!TextUtils.isEmpty(etMessage.getText())) {
                addTextMessage(etMessage.getText().toString(), false)
                etMessage.setText("")
            }
            R.id.ibDelete -> try {
                // Acts only when the clicked view's tag is an entry. The row is deleted by id, and
                // any imageUrl file is removed from the contact's MEDIA folder.
                if(view.getTag() is WelbeTecEntity)  {
                    AutoConversationRepository.deleteWelbeTecById(applicationContext, (view.getTag() as WelbeTecEntity).welbeTecId)
                    val imageUrl :String? = (view.getTag() as WelbeTecEntity?)?.imageUrl
                    if(imageUrl != null)
                        MediaFileManager.deleteFileInFolder(applicationContext, imageUrl, contact?.contactId.toString(), StorageType.MEDIA)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            R.id.ibEdit -> try {
                if(view.getTag() is WelbeTecEntity) {
                    var item = view.getTag() as WelbeTecEntity
                    // Audio entries of a non-group contact do not open the editor; every other
                    // entry does. For example, audio in a group opens it, and audio for a single
                    // contact does not.
                    if (!(contact?.contactType != ContactEntity.ContactType.GROUP && item.messageType == ConversationEntity.MessageType.AUDIO))
                        openConversationEditor(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The back button and the profile picture both leave through onBackPressed, so both
            // report the same result.
            R.id.ibBack, R.id.civProfilePic -> onBackPressed()
        }
    }

    //endregion

    //region Activity events
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_auto_conversation)
        // The tutorial is checked before the contact, so it can show even when the activity then
        // finishes for lack of a contact.
        showTutorial = !GeneralPreferences.getInstance().isTipShown(applicationContext, "TUTORIAL_AUTO_CONVERSATION")
        if (showTutorial)
            showTutorialDialog()
        val intent = intent
        if (intent != null) {
            if (intent.hasExtra(CONTACT))
                contact = intent.getParcelableExtra(CONTACT)
            if (intent.hasExtra(CONVERSATION))
                autoConversations = intent.getParcelableArrayListExtra(CONVERSATION)
        }
        // Everything below needs a contact, including the header, folders and queries.
        if (contact == null) {
            finish()
            return
        }
        setupViews()
        updateHeader()
        // Groups build the adapter only after their members arrive in onGroupMembersLoaded.
        if (contact?.contactType == ContactEntity.ContactType.GROUP)
            loadGroupMembers()
        else
            setupAdapter()
        // Registered last and removed in onDestroy, so bus updates only refresh a screen that has
        // been fully set up.
        MessageBus.getInstance().addObserver(this)
    }


    override fun onDestroy() {
        // Releases the recorder so an unfinished recording does not keep it open after the screen
        // closes.
        MessageBus.getInstance().deleteObserver(this)
        audioRecorder?.release()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // After the storage prompt, the picker is tried again without asking a second time.
            REQUEST_STORAGE_CAMERA -> openMediaPicker(false)
            REQUEST_STORAGE_FOR_CLEANUP -> handleStoragePermissionResult(false)
        }
    }


    //region TextInputDialog.TextInputListener
    override fun onConfirmed(resultType: Int, text: String, data: Any?) {
        // Empty text is ignored. An entry passed as data is retitled; otherwise a DATE separator
        // with a null timestamp is created.
        if (TextUtils.isEmpty(text))
            return
        val entity: WelbeTecEntity
        if (data is WelbeTecEntity) {
            entity = data
            entity.title = text
        } else {
            entity = createEntity()
            entity.direction = ConversationEntity.Direction.DATE
            entity.timestamp = null
            entity.title = text
        }
        // An id of 0 marks an entry never saved, so it is inserted; any other id updates the
        // stored row.
        if(entity.welbeTecId == 0L)
        {
            initialLoad = true
            insertAndSave(entity)
        }
        else
        {
            var updates = ArrayList<WelbeTecEntity>()
            updates.add(entity)
            AutoConversationRepository.updateAutoConversations(applicationContext, updates)
        }

    }

    override fun onCancelled(resultType: Int) {

    }

    //endregion

    override fun update(observable: Observable, o: Any) {
        // Every MessageBus notification runs a refresh without focus. The insert or pending
        // branches still apply if their flags are set.
        if (observable is MessageBus) {
            refreshList(false)
        }
    }
    //endregion

    override fun onOuterCircleClick(view: View?) {
    }

    override fun onTargetCancel(view: View?) {
    }

    override fun onTargetClick(view: View?) {
    }

    override fun onTargetLongClick(view: View?) {
    }

    //region BaseMediaActivity methods

    override fun onMediaPicked(item : MediaItem?) {
        // The pick is handled before the base class sees it.
        handleMediaResult(item)
        super.onMediaPicked(item)
    }

    //endregion

//region CommonDialog.Listener
override fun onResult(requestCode: Int, resultCode: Int) {
    when (requestCode) {


        RESULT_RESET_CONVERSATION -> {
            // Result code 201 from the advanced reply dialog logs an upgrade click and opens the
            // rating flow for a separate package; other results do nothing.
            if(resultCode == 201) {
                Analytics.getInstance().logProUpgrade(Analytics.AdAction.CLICK)
                ShareHelper.rateApp(this, "com.tellavio.fakechat.telefun.pro")
            }
        }
    }
}

//endregion

    companion object {
        /**
         * Key for an initial list of entries in the launch intent.
         */
        private const val CONVERSATION = "CONVERSATION"
        /**
         * Key for the contact in the launch intent and in the profile editor's result.
         */
        private const val CONTACT = "CONTACT"

        private const val REQUEST_EDIT_CONVERSATION = 6011

        /**
         * Request id for the options dialog; onResult checks it.
         */
        private const val RESULT_RESET_CONVERSATION = 216

        private const val REQUEST_PRIME = 5014
        private const val REQUEST_PROFILE = 6005

        /**
         * Request code for the storage permission prompt; its result reopens the media picker.
         */
        private const val REQUEST_STORAGE_CAMERA = 5002
        /**
         * Handled in onRequestPermissionsResult, which calls an empty handler.
         */
        private const val REQUEST_STORAGE_FOR_CLEANUP = 5003
        /**
         * Request code matched in onActivityResult, where an OK result refreshes the header.
         */
        private const val REQUEST_CONTACT_INFO_POPUP = 6007

        /**
         * Permission request codes used by the recording path when storage or audio access is
         * missing.
         */
        private const val REQUEST_RECORDING_STORAGE = 0
        private const val REQUEST_AUDIO_RECORD_PERMISSION = 5015
    }
}
