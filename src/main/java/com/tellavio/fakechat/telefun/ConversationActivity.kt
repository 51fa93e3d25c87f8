/*
 * Runs one chat screen: it reads a contact and an optional message list from the launching intent,
 * observes that contact's messages in ChatDataRepository, and shows them through
 * ConversationAdapter. Typed text, picked media and voice recordings become ConversationEntity
 * rows that are sent to the repository rather than inserted into conversations; the next observed
 * list then replaces conversations in place and refreshListOnUi redraws it. In playback mode,
 * mirrored from the session's isMuted flag, two timed reply paths run on main-looper handlers.
 * Auto conversations are replayed one at a time through autoHandler and typingHandler after each
 * new message. Advanced replies matched by time, word or media type move from triggeredAdvanced to
 * advancedQueue and are delivered through uiHandler. onPause clears the first two handlers, and
 * onDestroy clears uiHandler and releases the recorder.
 */
package com.tellavio.fakechat.telefun

import app.chats.ConversationAdapter
import android.app.Activity
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.collection.LongSparseArray
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.devlomi.record_view.RecordButton
import com.devlomi.record_view.OnRecordListener
import com.devlomi.record_view.RecordView
import com.tellavio.fakechat.telefun.dialogs.BaseDialogFragment
import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.dialogs.TextInputDialog
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView
import com.tellavio.fakechat.telefun.views.WatermarkTextView
import events.MessageBus
import com.bumptech.glide.request.RequestOptions
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.AudioRecorder
import app.util.ShareHelper
import app.util.UiUtils
import app.ads.Analytics
import app.ads.GeneralPreferences
import app.ads.PermissionManager
import app.ads.SessionManager
import managers.TapTargetHelper
import app.ads.ThemeManager
import app.ads.UserManager
import models.MediaItem
import app.chat.data.ChatDataRepository
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer
import java.util.UUID

// Chat screen with the message list, the message entry field and media handling.
class ConversationActivity : BannerActivity(), View.OnClickListener, View.OnLongClickListener,
    GroupMembersDialog.MemberPickListener, Observer, TapTargetHelper.TapTargetListener,
    TextInputDialog.TextInputListener {
    /**
     * Taken from the launching intent, and onCreate finishes at once without it. A contact
     * returned by the editor under REQUEST_ACTION_EDIT replaces it, and every header and
     * type-dependent branch reads it again.
     */
    private var contact: ContactEntity? = null
    /**
     * Rows shown by the adapter. updateConversationList clears and refills this list in place, and
     * setupAdapter or ensureDateDivider create it when the intent carried none.
     */
    private var conversations: ArrayList<ConversationEntity>? = null
    private var adapter: ConversationAdapter? = null
    /**
     * Members keyed by groupMemberId. Only loadGroupMembers creates it, so it stays null outside
     * groups and channels, where updateMemberCount's put is skipped through the safe call.
     */
    private var groupMembers: LongSparseArray<GroupMemberEntity>? = null

    /**
     * True until the conversation tip is recorded as shown. The text watcher clears it before
     * scheduling the footer tip, so that tip is scheduled once.
     */
    private var showTutorial = false
    /**
     * True until the auto conversation tip is recorded, which happens when the tip is shown or the
     * auto conversation screen is opened.
     */
    private var showAutoTutorial = false
    /**
     * Copy of the session's isMuted flag. It switches on the auto and advanced reply paths, sends
     * media without asking for a direction, and makes taps open full-screen views instead of
     * editors.
     */
    private var playbackMode = false
    /**
     * Set when the message editor returns OK. The next repository delivery then runs
     * saveConversations once and clears it.
     */
    private var needsSaveGroups = false
    /**
     * Set by addConversation so that the next refreshListOnUi treats the update as an append at
     * the end instead of a full redraw.
     */
    private var newItemAdded = false

    private var profileImage: CircleImageView? = null
    private var profileInitials: CircularTextView? = null
    /**
     * Resolved chatBackgroundColor of the current theme, painted behind the list by refreshHeader
     * for every theme except CLASSIC.
     */
    private var defaultBackground = 0
    /**
     * Set just before an advanced reply row is deleted. The time-trigger observer then ignores its
     * next emission, leaving triggeredAdvanced and advancedQueue untouched, and resets the flag.
     */
    private var skipNextLoad = false
    /**
     * Set by startVoiceRecording and dropped by finishRecording, so it refers to a recorder only
     * while a recording is in progress.
     */
    private var audioRecorder: AudioRecorder? = null
    /**
     * Index in autoConversations of the next auto reply. postAutoReply moves it forward, and
     * currentConversation wraps it to 0 once it runs past the end, so replay starts again from the
     * first entry.
     */
    private var currentIndex = 0

    /**
     * Created on first use in scheduleAutoReply. It holds the typing delay before each auto reply
     * is posted.
     */
    private var typingHandler: Handler? = null
    /**
     * Created on first use in restartAutoTicker. It holds the 2 s wait before the next auto reply
     * is scheduled.
     */
    private var autoHandler: Handler? = null
    /**
     * Auto replies for this contact, replaced wholesale by the observer. Readers and the observer
     * lock on the list itself.
     */
    private val autoConversations = ArrayList<ConversationEntity>()
    /**
     * Advanced replies still waiting for their trigger. The last element is the one timed by
     * restartAdvancedTimer and taken by advanceTriggered.
     */
    val triggeredAdvanced = ArrayList<AdvancedWelbeTecEntity>()
    /**
     * Advanced replies whose trigger has fired and that now wait out their typing delay.
     * deliverQueuedAdvancedReply takes them oldest first.
     */
    private val advancedQueue = ArrayList<AdvancedWelbeTecEntity>()
    /**
     * List sizes recorded when outgoing rows are added, which is the index just past the last
     * shown row. Writes take the list's own lock.
     */
    private val pendingPositions = ArrayList<Int>()

    /**
     * Whether the next repository delivery should scroll to the end. updateConversationList uses
     * it once and resets it to false, so later deliveries keep the scroll position unless
     * something sets it again.
     */
    private var scrollOnLoad = true
    /**
     * Kept as fields so each Runnable is a single instance that its handler can remove before
     * posting it again.
     */
    private val autoReplyRunnable: Runnable = Runnable { this.postAutoReply() }
    private val autoTickRunnable: Runnable = Runnable { this.autoTick() }
    /**
     * Main-looper handler for both advanced reply timers. onDestroy removes everything posted to
     * it.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Both advanced runnables go through scheduleRunnable, which removes a pending copy first, so
     * each has at most one pending run on uiHandler.
     */
    private val advancedNextRunnable: Runnable = Runnable { this.advanceTriggered() }
    private val advancedDeliverRunnable: Runnable = Runnable { this.deliverQueuedAdvancedReply() }

    /**
     * Base for every new row: it is tied to the contact's id, or -1 without a contact, and already
     * marked SEEN.
     */
    private fun createEmptyConversation(): ConversationEntity {
        val conversation = ConversationEntity()
        conversation.refContactId = contact?.contactId ?: -1L
        conversation.deliveryStatus = ConversationEntity.DeliveryStatus.SEEN

        return conversation
    }

    /**
     * Returns the auto conversation at currentIndex, first resetting an out-of-range index to 0.
     * On an empty list the lookup throws and null is returned. Holds the autoConversations lock,
     * which the observer also takes while replacing the list. JVM monitors are reentrant, so
     * postAutoReply can call this while already holding it.
     */
    private fun currentConversation(): ConversationEntity? {
        synchronized(this.autoConversations) {
            try {
                // After postAutoReply steps past the last entry, or after the observer replaces
                // the list with a shorter one, this wraps replay back to the first entry.
                if (this.currentIndex < 0 || this.currentIndex >= this.autoConversations.size) {
                    this.currentIndex = 0
                }
                return this.autoConversations[this.currentIndex]
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

    /**
     * Shows a status line, chosen by whether the reply is text, and schedules
     * deliverQueuedAdvancedReply. Does nothing unless playbackMode, or when the queue is empty.
     */
    private fun scheduleAdvancedStatus() {
        if (!this.playbackMode) {
            return
        }
        if (this.advancedQueue.size == 0) {
            return
        }
        // The delay comes from the most recently queued entry, while deliverQueuedAdvancedReply
        // delivers the oldest one at index 0. Example: delaySeconds 3 gives 3000 ms.
        val reply = this.advancedQueue[this.advancedQueue.size - 1]
        val delayMillis = reply.delaySeconds * 1000L
        if (this.conversations != null) {
            try {
                // The status line changes only once conversations exists. A failed view lookup is
                // swallowed, and the delivery is scheduled anyway.
                val statusView = findViewById<TextView>(R.id.tvStatus)
                statusView.setVisibility(View.VISIBLE)
                if (reply.messageType == ConversationEntity.MessageType.TEXT) {
                    statusView.setText(this.getString(R.string.typing))
                } else {
                    statusView.setText(this.getString(R.string.online))
                }
            } catch (e: Exception) {
            }
        }
        // Because a pending delivery is removed first, calling this again restarts the wait
        // instead of adding a second delivery.
        scheduleRunnable(this.advancedDeliverRunnable, delayMillis)
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted appcompat classes; using them directly is
     * what allows icons to be forced on in the popup.
     */
    @SuppressLint("RestrictedApi")
    private fun showOverflowMenu(anchor: View) {
        val menuBuilder = MenuBuilder(this)
        MenuInflater(this).inflate(R.menu.menu_conversation, menuBuilder)
        val menuPopupHelper = MenuPopupHelper(this, menuBuilder, anchor)
        val theme = ThemeManager.getTheme()
        // Icons stay visible only for CLASSIC, DAY and ARCTIC; every other theme has them stripped
        // from the built menu.
        if (theme != ThemeManager.AppTheme.CLASSIC && theme != ThemeManager.AppTheme.DAY &&
            theme != ThemeManager.AppTheme.ARCTIC
        ) {
            UiUtils.hideMenuIcons(this, menuBuilder)
        } else {
            menuPopupHelper.setForceShowIcon(true)
        }
        // The auto conversation title is coloured red across its whole length. If the item is
        // missing, the failure is only logged.
        try {
            val autoItem = menuBuilder.findItem(R.id.menu_auto_conversation)
            val autoTitle = SpannableString(this.getString(R.string.auto_conversation))
            autoTitle.setSpan(
                ForegroundColorSpan(Color.RED),
                0,
                autoTitle.length,
                0
            )
            autoItem.setTitle(autoTitle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The menu is built again each time it opens, so the check mark always reflects the
        // session flag at that moment.
        menuBuilder.findItem(R.id.menu_playback_mode)
            .setChecked(SessionManager.getInstance().isMuted == true)
        // Calls are offered only to CONTACT and SECRET_CHAT chats, the same types for which
        // setupUi wires ivCall.
        if ((contact?.contactType != ContactEntity.ContactType.CONTACT) &&
            (contact?.contactType != ContactEntity.ContactType.SECRET_CHAT)
        ) {
            menuBuilder.findItem(R.id.menu_call).setVisible(false)
        }
        // Channels cannot have auto conversations, so that entry is hidden for them.
        if (contact?.contactType == ContactEntity.ContactType.CHANNEL) {
            menuBuilder.findItem(R.id.menu_auto_conversation).setVisible(false)
        }

        menuBuilder.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // Known items return true as handled; any other id falls through to false.
                when (item.getItemId()) {
                    R.id.menu_add_date -> this@ConversationActivity.showDividerTextDialog(null)
                    R.id.menu_auto_conversation -> this@ConversationActivity.openAddWelbeTecFlow()
                    R.id.menu_delete_chat -> this@ConversationActivity.showDeleteChatDialog()
                    R.id.menu_info -> {
                        val contact = this@ConversationActivity.contact
                        if (contact != null) {
                            this@ConversationActivity.openContactEditor(contact)
                        }
                    }

                    R.id.menu_call -> this@ConversationActivity.startCallFlow()
                    R.id.menu_playback_mode -> {
                        val settings: SessionManager = SessionManager.getInstance()
                        // Toggles the session's isMuted flag, and playbackMode with it: false becomes
                        // true, while true or null becomes false.
                        this@ConversationActivity.playbackMode = settings.isMuted == false
                        settings.setMuted(this@ConversationActivity.playbackMode)
                    }

                    R.id.menu_unread -> this@ConversationActivity.showUnreadCountPicker()
                    R.id.menu_settings -> {
                        val intent = Intent(this@ConversationActivity, SettingsActivity::class.java)
                        // 6007 is the settings request. onActivityResult reapplies the adapter's
                        // date format and the header when it returns OK.
                        this@ConversationActivity.startActivityForResult(intent, 6007)
                    }

                    R.id.menu_share -> this@ConversationActivity.shareScreenshot(true, REQUEST_SHARE_SCREENSHOT)
                    // Saving passes an empty callback, so the captured path is not used here; only
                    // sharing reads it.
                    R.id.menu_save_screenshot -> this@ConversationActivity.takeScreenshot(
                        true, REQUEST_SAVE_SCREENSHOT, true
                    ) { }

                    else -> return false
                }
                return true
            }

            override fun onMenuModeChange(menu: MenuBuilder) {
            }
        })
        menuPopupHelper.show()
    }

    /**
     * Resolves theme values and tutorial state, reads the intent, and then builds the screen in a
     * fixed order before deciding between the notice dialog and the tutorial.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        // The theme's chat background is resolved once here, and refreshHeader reapplies it later.
        val value = TypedValue()
        getTheme().resolveAttribute(R.attr.chatBackgroundColor, value, true)
        this.defaultBackground = value.data
        // Both tutorial flags are true until GeneralPreferences records their tip: one under this
        // class's simple name, the other under a fixed key.
        this.showTutorial = !GeneralPreferences.getInstance().isTipShown(
            this.applicationContext,
            ConversationActivity::class.java.getSimpleName()
        )
        this.showAutoTutorial = !GeneralPreferences.getInstance().isTipShown(
            this.applicationContext,
            "TUTORIAL_CHECKOUT_AUTO_CONVERSATION"
        )
        // playbackMode is seeded from the session's isMuted flag; null counts as false.
        this.playbackMode = SessionManager.getInstance().isMuted ?: false
        // Both extras are optional. conversations stays null when it is absent, and setupAdapter
        // or ensureDateDivider create an empty list later.
        val intent = getIntent()
        if (intent != null) {
            if (intent.hasExtra(EXTRA_CONTACT)) {
                this.contact = intent.getParcelableExtra(EXTRA_CONTACT)
            }
            if (intent.hasExtra(EXTRA_CONVERSATION)) {
                this.conversations = intent.getParcelableArrayListExtra(EXTRA_CONVERSATION)
            }
        }
        // With no contact there is nothing to show, so the activity closes before any view is
        // touched.
        if (this.contact == null) {
            finish()
            return
        }
        // setupUi looks up profileImage and profileInitials, which refreshHeader then fills, so
        // this order has to stay.
        this.setupUi()
        this.refreshHeader()
        // Groups and channels first load their members. updateMemberCount then creates the adapter
        // on the first delivery, so incoming rows can be matched to members. Other chats get the
        // adapter at once.
        if ((contact?.contactType == ContactEntity.ContactType.GROUP) ||
            (contact?.contactType == ContactEntity.ContactType.CHANNEL)
        ) {
            this.loadGroupMembers()
        } else {
            this.setupAdapter()
        }
        // Opening the chat clears any unread count stored on the contact.
        if ((contact?.messageUnread ?: 0) != 0) {
            this.setUnreadCount(0)
        }
        // The notice dialog comes first and is shown once. Its OK button chains into the
        // conversation tutorial, so only one of the two appears when the screen opens.
        if (GeneralPreferences.getInstance().shouldShowNotice()) {
            this.showNoticeDialog()
            GeneralPreferences.getInstance().setShowNotice(false)
        } else if (this.showTutorial) {
            // Outside plain contacts an empty chat gets a date divider first, so onTargetClick can
            // find a date row at adapter position 0.
            if (contact?.contactType != ContactEntity.ContactType.CONTACT) {
                this.ensureDateDivider()
            }
            this.showConversationTutorial()
        }
    }

    /**
     * Every click except the two send buttons, back and the name hides the keyboard first, so
     * typing can go on after a message is sent.
     */
    override fun onClick(view: View) {
        if (!((view == findViewById<ImageButton>(R.id.ibSendOutGoing)) ||
                    (view == findViewById<ImageButton>(R.id.ibSendIncoming)) ||
                    (view == findViewById<ImageButton>(R.id.ibBack)) ||
                    (view == findViewById<TextView>(R.id.tvName)))
        ) {
            AppUtils.hideKeyboard(this, view)
        }

        val id = view.getId()
        when (id) {
            R.id.ibAttach -> this.attachMedia(true)
            R.id.ibBack -> this.onBackPressed()
            // The incoming button always sends as incoming. In groups, addConversationFromText
            // then asks which member sent it.
            R.id.ibSendIncoming -> if (!TextUtils.isEmpty(
                    findViewById<EditText>(R.id.etMessage)?.getText()
                )
            ) {
                val body = findViewById<EditText>(R.id.etMessage)?.getText().toString()
                addConversationFromText(body, false)
                findViewById<EditText>(R.id.etMessage)?.setText("")
            }

            // The outgoing button sends as incoming in channels, since every channel post is shown
            // as coming from the channel.
            R.id.ibSendOutGoing -> if (!TextUtils.isEmpty(
                    findViewById<EditText>(R.id.etMessage)?.getText()
                )
            ) {
                val outgoing = contact?.contactType != ContactEntity.ContactType.CHANNEL
                val message = findViewById<EditText>(R.id.etMessage)?.getText().toString()
                addConversationFromText(message, outgoing)
                findViewById<EditText>(R.id.etMessage)?.setText("")
            }

            // Both the broadcast button and the emoji icon just focus the message field and open
            // the soft keyboard.
            R.id.ibSilentBroadcast, R.id.ivEmoji -> this.showEmojiKeyboard()
            R.id.ivCall -> this.startCallFlow()
            // Media rows carry their ConversationEntity in the R.id.entity tag. A view without it
            // does nothing, and any exception is only logged.
            R.id.photoView -> try {
                if (view.getTag(R.id.entity) is ConversationEntity) {
                    val conversation = view.getTag(R.id.entity) as ConversationEntity
                    // Playback mode opens the full-screen view, titled with the contact's name, or
                    // with their own name for outgoing messages. Normal mode gets the edit screen.
                    if (this.playbackMode) {
                        var contactName =
                            AppUtils.joinNames(contact?.firstName, contact?.lastName)
                        if ((conversation.direction == ConversationEntity.Direction.OUTGOING)) {
                            val user = UserManager.getInstance().getCurrentUser()
                            if (user != null) {
                                contactName = AppUtils.joinNames(user.firstName, user.lastName)
                            }
                        }
                        val intent = Intent(this, ConversationFullScreenImageActivity::class.java)
                        intent.putExtra(EXTRA_CONVERSATION, conversation)
                        intent.putExtra(EXTRA_CONTACT_NAME, contactName)
                        // The view's transition name, or an empty string when it has none, links
                        // the thumbnail to the full-screen image for the shared-element animation.
                        val transitionName = ViewCompat.getTransitionName(view)
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this, view, transitionName ?: ""
                        )
                        this.startActivityForResult(
                            intent,
                            REQUEST_FULL_SCREEN_IMAGE,
                            options.toBundle()
                        )
                    } else {
                        this.openMessageEditor(conversation)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.ivMore -> {
                val anchor = findViewById<ImageView>(R.id.ivMore)
                this.showOverflowMenu(anchor)
            }

            // Date rows open the divider text dialog with their own entity, and onConfirmed writes
            // the new text back to that entity.
            R.id.rlDateContainer -> try {
                if (view.getTag(R.id.entity) is ConversationEntity) {
                    val conversation = view.getTag(R.id.entity) as ConversationEntity
                    val position = view.getTag(R.id.position) as Int
                    this.showDividerTextDialog(conversation)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Tapping the name or the avatar opens the editor that matches the contact's type.
            R.id.rlNameContainer, R.id.rlProfilePicContainer -> {
                val contact = this.contact
                if (contact != null) {
                    this.openContactEditor(contact)
                }
            }

            // Message row bodies carry their entity and adapter position as tags. A missing or
            // wrongly typed tag lands in the catch and is only logged.
            R.id.root -> try {
                if (view.getTag(R.id.entity) is ConversationEntity) {
                    val conversation = view.getTag(R.id.entity) as ConversationEntity
                    val position = view.getTag(R.id.position) as Int
                    // Normal-mode taps edit the message unless it is audio. Playback taps only
                    // react to call messages, by starting a call.
                    if (!this.playbackMode) {
                        if (conversation.messageType != ConversationEntity.MessageType.AUDIO) {
                            this.openMessageEditor(conversation)
                        }
                    } else if (conversation.messageType == ConversationEntity.MessageType.CALL) {
                        this.startCallFlow()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * TextInputDialog's result for the divider dialog. An empty text is discarded whether a
     * divider is being added or edited.
     */
    override fun onConfirmed(id: Int, text: String, payload: Any?) {
        if (TextUtils.isEmpty(text)) {
            return
        }

        val conversation: ConversationEntity
        // A payload means an existing divider is being edited. Without one, a new DATE row with no
        // timestamp is built from the text.
        if (payload is ConversationEntity) {
            conversation = payload
            conversation.text = text
        } else {
            conversation = this.createEmptyConversation()
            conversation.direction = ConversationEntity.Direction.DATE
            conversation.timestamp = null
            conversation.text = text
        }
        // conversationId 0 marks a row that is not stored yet, so it goes through addConversation.
        // A stored row is written back through dispatchConversations.
        if (conversation.conversationId == 0L) {
            this.scrollOnLoad = true
            this.addConversation(conversation, false)
        } else {
            val list = ArrayList<ConversationEntity>()
            list.add(conversation)
            ChatDataRepository.dispatchConversations(this.applicationContext, list)
        }
    }

    /**
     * Clears pending auto replies and typing delays when the screen leaves the foreground.
     * Advanced reply timers on uiHandler keep running until onDestroy.
     */
    override fun onPause() {
        super.onPause()
        this.cancelTextTicker()
        this.cancelAutoTicker()
    }

    // Scheduled advanced replies and a recording in progress end with the screen.
    override fun onDestroy() {
        this.uiHandler.removeCallbacksAndMessages(null)
        this.audioRecorder?.release()
        super.onDestroy()
    }

    /**
     * Routes results by request code. Any exception raised while handling them is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQUEST_MEDIA_PICKER || requestCode == VIEW_MEDIA) {
                if (resultCode == Activity.RESULT_OK) {
                    this.handleMediaResult(data)
                }
            } else if (requestCode == REQUEST_ACTION_EDIT) {
                // The contact editor returns the updated contact, which replaces the header and
                // the adapter's contact and redraws the list without scrolling.
                if (resultCode == RESULT_OK) {
                    if ((data != null) && (data.hasExtra(EXTRA_CONTACT))) {
                        val updated = data.getParcelableExtra<ContactEntity>(EXTRA_CONTACT)
                        if (updated != null) {
                            this.contact = updated
                            this.refreshHeader()
                            if (this.adapter != null) {
                                this.adapter?.setContact(this.contact)
                                this.scrollOnLoad = false
                                this.refreshConversationList(true)
                            }
                        }
                    }
                } else if (resultCode == RESULT_DELETED) {
                    // The editor reported the contact deleted, so this chat closes.
                    this.finish()
                }
            } else if (requestCode == VIEW_CONVERSATION_DETAILS && resultCode == RESULT_OK) {
                // The message editor's OK only sets a flag; saveConversations runs on the next
                // list the repository delivers.
                this.needsSaveGroups = true
            } else if (requestCode == 6007 && resultCode == RESULT_OK) {
                if (this.adapter != null) {
                    this.adapter?.updateDateFormat(this.applicationContext)
                }
                this.refreshHeader()
            } else if (requestCode == 6014 && resultCode == Activity.RESULT_OK) {
                // 6014 returning OK offers to switch on playback mode.
                this.offerPlaybackMode()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the picker's result extras. A null intent or a missing file name adds nothing.
     */
    private fun handleMediaResult(data: Intent?) {
        if (data == null) {
            return
        }

        val fileName = data.getStringExtra("IMAGE_NAME")
        val caption = data.getStringExtra("IMAGE_CAPTION")
        // The type extra must be a MediaPickerActivity.MediaType. The cast throws for anything
        // else, and onActivityResult's catch absorbs it.
        val type = data.getSerializableExtra("IMAGE_TYPE") as MediaPickerActivity.MediaType
        val width = data.getIntExtra("IMAGE_WIDTH", 0)
        val height = data.getIntExtra("IMAGE_HEIGHT", 0)
        var imageHeightRatio = 0f
        // The aspect ratio is stored in imageHeightRatio as height / width: 1080 wide by 1920 high gives
        // about 1.78. A zero or missing dimension leaves it at 0.
        if ((width > 0) && (height > 0)) {
            imageHeightRatio = height.toFloat() / width
        }

        if (fileName != null) {
            this.addMediaMessage(fileName, caption, type, null, imageHeightRatio)
        }
    }

    /**
     * Adds an item from the in-app picker as a media message. The item needs both a file name and
     * a media type.
     */
    private fun handleMediaItem(media: MediaItem?) {
        if (media == null) {
            return
        }

        val imageName = media.fileName
        val caption = media.caption
        val result = media.mediaType
        // A missing width or height counts as 1. With height 1920 and no width the ratio is 1920 /
        // 1 = 1920, and with neither it is 1.0.
        val width = media.width ?: 1
        val height = media.height ?: 1
        var imageHeightRatio = 0f
        if ((width > 0) && (height > 0)) {
            imageHeightRatio = height.toFloat() / width
        }

        if (imageName != null && result != null) {
            this.addMediaMessage(imageName, caption, result, null, imageHeightRatio)
        }
    }

    /**
     * Sets the contact's lastUpdated to now and saves the contact after every sent row. Failures
     * are only logged.
     */
    private fun touchContact() {
        try {
            this.contact?.lastUpdated = System.currentTimeMillis()
            val contact = this.contact
            if (contact != null) {
                ChatDataRepository.saveContact(
                    this.applicationContext,
                    contact
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared entry for new rows. forAuto is true only for replayed auto conversations, which must
     * not restart the auto ticker; if they did, each reply would schedule the next one.
     */
    private fun addConversation(conv: ConversationEntity?, forAuto: Boolean) {
        if (conv == null) {
            return
        }

        try {
            // Marks the next list refresh as an append, so only the end of the list is redrawn.
            this.newItemAdded = true
            if (conv.direction == ConversationEntity.Direction.OUTGOING) {
                // Records the list size before the row arrives. With 7 rows shown, 7 is recorded.
                this.recordPosition(this.conversations?.size ?: 0)
            }
            this.saveConversationEntity(conv)
            if (!forAuto) {
                // A user message or an advanced reply restarts the 2 s countdown to the next auto
                // reply.
                this.restartAutoTicker()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends under the list's own lock.
     */
    private fun recordPosition(position: Int) {
        synchronized(this.pendingPositions) {
            this.pendingPositions.add(position)
        }
    }

    /**
     * Sets isExtended on conversation by comparing it with the last message in the list; an empty list leaves it
     * unchanged. In groups, consecutive outgoing messages, or consecutive incoming ones from the
     * same member, are extended, and a change of direction clears it. Consecutive incoming messages
     * from different members keep whatever isExtended already held. Elsewhere, isExtended is true exactly
     * when the direction matches the previous message. Call this before conversation reaches the list, since
     * the last entry is read as its predecessor.
     */
    private fun applyGroupSpacing(conversation: ConversationEntity?) {
        val list = this.conversations
        if ((list == null) || (list.size <= 0)) {
            return
        }

        val last = list.size - 1
        val prev = list[last]
        if (contact?.contactType == ContactEntity.ContactType.GROUP) {
            if (conversation?.direction == prev.direction) {
                // After another outgoing row, an outgoing group row is always extended, whatever
                // its groupMemberId.
                if (conversation?.direction == ConversationEntity.Direction.OUTGOING ||
                    (conversation != null && conversation.groupMemberId == prev.groupMemberId)
                ) {
                    conversation?.isExtended = true
                }
            } else if (conversation != null) {
                conversation.isExtended = false
            }
        } else if (conversation != null) {
            conversation.isExtended = (conversation.direction == prev.direction)
        }
    }

    /**
     * Hands the members to updateMemberCount on the UI thread, since that method changes views and
     * may create the adapter.
     */
    private fun onGroupMembersLoaded(members: List<GroupMemberEntity>?) {
        this.runOnUiThread { this@ConversationActivity.updateMemberCount(members) }
    }

    /**
     * Passes the current list, contact and members to applyConversationFlags. It runs after
     * deletions and after the message editor returns OK.
     */
    private fun saveConversations() {
        ChatDataRepository.applyConversationFlags(
            this.applicationContext,
            this.conversations,
            this.contact,
            this.groupMembers
        )
    }

    /**
     * Counts the user plus the members, so 4 members give 5 and a null list gives 1. Members are
     * merged into groupMembers before the status and the adapter are refreshed.
     */
    private fun updateMemberCount(members: List<GroupMemberEntity>?) {
        var memberCount = 1
        if (members != null) {
            for (each in members) {
                // Members are only added or replaced by id; a member missing from a later list
                // stays in the map.
                this.groupMembers?.put(each.groupMemberId, each)
            }
            memberCount = members.size + 1
        }

        var statusText = ""
        // The quantity strings pick singular or plural from memberCount and also insert it as the
        // number shown.
        if ((contact?.contactType == ContactEntity.ContactType.GROUP)) {
            statusText = this@ConversationActivity.resources.getQuantityString(
                R.plurals.group_members,
                memberCount,
                memberCount
            )
        } else if ((contact?.contactType == ContactEntity.ContactType.CHANNEL)) {
            statusText = this@ConversationActivity.resources.getQuantityString(
                R.plurals.channel_subscribers,
                memberCount,
                memberCount
            )
        }

        // Posted to the status view, so the member count is written after the UI work already
        // queued on that view.
        findViewById<TextView>(R.id.tvStatus).post {
            findViewById<TextView>(R.id.tvStatus).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvStatus).setText(statusText)
        }
        // The first delivery creates the adapter, which also starts the conversation observers.
        // Later deliveries only redraw.
        if (this.adapter == null) this.setupAdapter() else this.adapter?.notifyDataSetChanged()
    }

    /**
     * Passes the contact's id, or -1 without a contact. Secret chats also set ADD_CALL_STATE_TO_DB
     * to false for the call screen.
     */
    private fun startCallFlow() {
        val extras = Bundle()
        extras.putLong("CONTACT_ID", contact?.contactId ?: -1L)
        if ((contact?.contactType == ContactEntity.ContactType.SECRET_CHAT)) {
            extras.putBoolean("ADD_CALL_STATE_TO_DB", false)
        }
        ActivityNavigator.openCall(this, extras)
    }

    /**
     * Opening this screen counts as seeing its tip, so the tip is recorded first and not offered
     * again.
     */
    private fun openAddWelbeTecFlow() {
        if (this.showAutoTutorial) {
            this.completeAutoTutorial()
        }
        val contact = contact
        if (contact != null) {
            ActivityNavigator.openAddWelbeTec(this, contact)
        }
    }

    /**
     * Lets the user pick an unread count from 1 to 99999. The contact is updated only when OK is
     * pressed.
     */
    fun showUnreadCountPicker() {
        val dialog = TransparentAlertDialogBuilder(this)
        dialog.setTitle(R.string.unread_messages)

        val picker = NumberPicker(this)

        // picker.value is read only when OK is pressed, so the limits set below apply even though
        // the listener is attached first.
        dialog.setPositiveButton(R.string.ok) { _, _ ->
            this@ConversationActivity.setUnreadCount(picker.value)
        }
        dialog.setNegativeButton(R.string.cancel, null)

        picker.maxValue = 99999
        picker.minValue = 1
        dialog.setView(picker)
        dialog.show()
    }

    /**
     * Writes the count onto the contact in memory and saves it. onCreate uses 0 to clear unread
     * messages when the chat opens.
     */
    private fun setUnreadCount(value: Int) {
        val contact = this.contact
        if (contact != null) {
            contact.messageUnread = value
            ChatDataRepository.saveContact(
                this.applicationContext,
                contact
            )
        }
    }

    /**
     * Each editable type opens its own editor under REQUEST_ACTION_EDIT. SECRET_CHAT and any other
     * type open nothing.
     */
    private fun openContactEditor(contact: ContactEntity) {
        when (contact.contactType) {
            ContactEntity.ContactType.CONTACT -> ActivityNavigator.openAddContactForResult(
                this,
                contact,
                REQUEST_ACTION_EDIT
            )

            ContactEntity.ContactType.GROUP -> ActivityNavigator.openNewGroupForResult(
                this,
                contact,
                REQUEST_ACTION_EDIT
            )

            ContactEntity.ContactType.CHANNEL -> ActivityNavigator.openNewGroupChannelForResult(
                this,
                contact,
                REQUEST_ACTION_EDIT
            )

            else -> {
            }
        }
    }

    private fun showDeleteChatDialog() {
        TransparentAlertDialogBuilder(this)
            .setTitle(R.string.delete)
            .setMessage(R.string.delete_chat_confirm)
            .setPositiveButton(R.string.delete) { _, _ -> this@ConversationActivity.deleteAllConversations() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Not cancelable, so the dialog closes only through Delete or No. The message text is the same
     * string as the button label.
     */
    private fun confirmDeleteMessage(entity: ConversationEntity) {
        val title: String = getString(R.string.delete)
        TransparentAlertDialogBuilder(this)
            .setCancelable(false)
            .setMessage(title)
            .setPositiveButton(R.string.delete) { _, _ -> this@ConversationActivity.deleteConversationEntity(entity) }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    /**
     * Asks only while playback mode is off; Yes turns it on in both the activity and the session.
     * A failure to show the dialog is only logged.
     */
    private fun offerPlaybackMode() {
        if (!this.playbackMode) {
            try {
                TransparentAlertDialogBuilder(this)
                    .setMessage(R.string.enable_playback_mode_prompt)
                    .setPositiveButton(R.string.yes) { _, _ -> this@ConversationActivity.enablePlaybackMode() }
                    .setNegativeButton(R.string.no, null)
                    .show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets playbackMode and the session flag together, as the menu toggle does, so the next
     * onCreate starts in the same mode.
     */
    private fun enablePlaybackMode() {
        this.playbackMode = true
        SessionManager.getInstance().setMuted(true)
    }

    /**
     * For playback-mode outgoing messages, the matching advanced-reply lookup starts before the message
     * is sent. Date dividers do not trigger the auto tutorial.
     */
    private fun saveConversationEntity(conversation: ConversationEntity) {
        if (this.playbackMode &&
            (conversation.direction == ConversationEntity.Direction.OUTGOING)
        ) {
            // Text looks replies up by word and each media type by its trigger type. Other message
            // types start no lookup.
            when (conversation.messageType) {
                ConversationEntity.MessageType.TEXT -> this.observeAdvancedByWord(conversation.text)
                ConversationEntity.MessageType.VIDEO -> this.observeAdvancedByType(
                    AdvancedWelbeTecEntity.TriggerType.VIDEO
                )

                ConversationEntity.MessageType.IMAGE -> this.observeAdvancedByType(
                    AdvancedWelbeTecEntity.TriggerType.IMAGE
                )

                ConversationEntity.MessageType.AUDIO -> this.observeAdvancedByType(
                    AdvancedWelbeTecEntity.TriggerType.AUDIO
                )

                ConversationEntity.MessageType.MUSIC -> this.observeAdvancedByType(
                    AdvancedWelbeTecEntity.TriggerType.MUSIC
                )

                else -> {}
            }
        }
        ChatDataRepository.sendConversation(this.applicationContext, conversation)
        this.touchContact()
        // Every row except a date divider can show the auto tutorial. The dialog clears
        // showAutoTutorial, so it is shown once.
        if (this.showAutoTutorial &&
            (conversation.direction != ConversationEntity.Direction.DATE)
        ) {
            this.showAutoTutorialDialog()
        }
    }

    /**
     * Keeps autoConversations equal to the repository's latest list for this contact. currentIndex
     * is left as it is, and currentConversation wraps it if the list shrank.
     */
    private fun observeAutoConversations() {
        ChatDataRepository.WelbeTecRepository.observeAutoConversations(
            contact?.contactId ?: -1L, this.applicationContext
        ).observe(this) { list ->
            synchronized(this@ConversationActivity.autoConversations) {
                // Cleared and refilled under the list's lock, so currentConversation and
                // postAutoReply, which take the same lock, never see a partly rebuilt list.
                this@ConversationActivity.autoConversations.clear()
                if ((list != null) && (list.size != 0)) {
                    for (entity in list) {
                        this@ConversationActivity.autoConversations.add(
                            entity
                        )
                    }
                }
            }
        }
    }

    /**
     * The start time passed to the repository is computed once, when the observer is registered.
     * Each emission clears both queues and reloads triggeredAdvanced, unless skipNextLoad asks for
     * that emission to be skipped.
     */
    private fun observeAdvancedTriggered() {
        ChatDataRepository.AdvancedWelbeTecRepository
            .observeAdvancedAutoConversationsByTime(
                contact?.contactId ?: 0L,
                AppUtils.secondsOfDay(Calendar.getInstance()),
                this.applicationContext
            )
            .observe(this) { list ->
                if (this.skipNextLoad) {
                    this.skipNextLoad = false
                    return@observe
                }
                // Replies already waiting for their typing delay are dropped on reload along with
                // the pending triggers.
                synchronized(this.advancedQueue) {
                    this.advancedQueue.clear()
                }
                synchronized(this.triggeredAdvanced) {
                    this.triggeredAdvanced.clear()
                    if (list != null && list.size != 0) {
                        this.triggeredAdvanced.addAll(list)
                        // dropPassed true drops time triggers that are already in the past.
                        this.restartAdvancedTimer(true)
                    }
                }
            }
    }

    /**
     * Looks up advanced replies triggered by the sent text and appends the matches to
     * triggeredAdvanced. A null text starts no lookup.
     */
    private fun observeAdvancedByWord(word: String?) {
        if (word == null) {
            return
        }
        val liveData: LiveData<List<AdvancedWelbeTecEntity>> =
            ChatDataRepository.AdvancedWelbeTecRepository
                .observeAdvancedAutoConversationsByWord(
                    contact?.contactId ?: 0L, word, this.applicationContext
                )
        liveData.observe(
            this,
            object : androidx.lifecycle.Observer<List<AdvancedWelbeTecEntity>?> {
                override fun onChanged(value: List<AdvancedWelbeTecEntity>?) {
                    // One-shot: queue the matched replies and schedule them
                    liveData.removeObserver(this)
                    if (value == null || value.isEmpty()) {
                        return
                    }
                    synchronized(this@ConversationActivity.triggeredAdvanced) {
                        // Matches are appended at the end, so restartAdvancedTimer times the last
                        // match first.
                        this@ConversationActivity.triggeredAdvanced.addAll(value)
                    }
                    this@ConversationActivity.restartAdvancedTimer(true)
                }
            }
        )
    }

    /**
     * Same as observeAdvancedByWord, but the lookup is by the media trigger type of the sent
     * message.
     */
    private fun observeAdvancedByType(type: AdvancedWelbeTecEntity.TriggerType) {
        val liveData: LiveData<List<AdvancedWelbeTecEntity>> =
            ChatDataRepository.AdvancedWelbeTecRepository
                .observeAdvancedAutoConversationsByType(
                    contact?.contactId ?: 0L, type, this.applicationContext
                )
        liveData.observe(
            this,
            object : androidx.lifecycle.Observer<List<AdvancedWelbeTecEntity>?> {
                override fun onChanged(value: List<AdvancedWelbeTecEntity>?) {
                    // One-shot: queue the matched replies and schedule them
                    liveData.removeObserver(this)
                    if (value == null || value.isEmpty()) {
                        return
                    }
                    synchronized(this@ConversationActivity.triggeredAdvanced) {
                        this@ConversationActivity.triggeredAdvanced.addAll(value)
                    }
                    this@ConversationActivity.restartAdvancedTimer(true)
                }
            }
        )
    }

    /**
     * Creates the adapter over conversations and starts three observers: the message list, the
     * auto conversations and the time-triggered advanced replies. Each call subscribes again, and
     * updateMemberCount calls it only while adapter is null.
     */
    private fun setupAdapter() {
        if (this.conversations == null) {
            this.conversations = ArrayList()
        }

        this.adapter = ConversationAdapter(
            this,
            this.conversations,
            this.contact,
            this.groupMembers,
            this,
            this
        )
        // The font size is taken from preferences here. refreshHeader syncs it again when the
        // settings change.
        this.adapter?.setTextSize(GeneralPreferences.getInstance().msgFontSize)
        val view = findViewById<RecyclerView>(R.id.rvConversation)
        view?.setAdapter(this.adapter)
        // Every delivery for this contact goes through updateConversationList, which replaces the
        // list and hides the progress overlay.
        ChatDataRepository
            .observeConversations(
                contact?.contactId ?: -1L,
                this.applicationContext
            )
            .observe(this) { list -> this@ConversationActivity.updateConversationList(list) }

        this.observeAutoConversations()
        this.observeAdvancedTriggered()
    }

    /**
     * When editing, the dialog is prefilled with the divider's text, or an empty string if it has
     * none. When adding, it shows the current date in the MMMM dd pattern: full month name, then a
     * two-digit day.
     */
    private fun showDividerTextDialog(entity: ConversationEntity?) {
        val text: String
        if (entity != null) {
            text = entity.text ?: ""
        } else {
            val formatter = SimpleDateFormat("MMMM dd", Locale.getDefault())
            text = formatter.format(Date(System.currentTimeMillis()))
        }
        val fragment = TextInputDialog.newInstance(
            1,
            this.getString(R.string.add_text_divider),
            text,
            "",
            true,
            this
        )
        // The entity travels as the dialog's payload and comes back to onConfirmed, which uses it
        // to tell editing from adding.
        fragment.setPayload(entity)
        fragment.show(supportFragmentManager, TextInputDialog::class.java.getSimpleName())
    }

    private fun showMemberPicker(conversation: ConversationEntity) {
        val dialog: BaseDialogFragment = GroupMembersDialog.Factory.create(1, conversation, true, this)
        dialog.show(supportFragmentManager, GroupMembersDialog::class.java.getSimpleName())
    }

    /**
     * Gets the member chosen for a pending message. A groupMemberId of -1 stands for the user and
     * makes the row outgoing; any other member makes it incoming from that member. A null member
     * adds nothing.
     */
    override fun onMemberPicked(id: Int, member: GroupMemberEntity?, conversation: ConversationEntity?) {
        if (member == null) {
            return
        }

        if (member.groupMemberId == -1L) {
            conversation?.direction = ConversationEntity.Direction.OUTGOING
        } else {
            conversation?.direction = ConversationEntity.Direction.INCOMING
            conversation?.groupMemberId = member.groupMemberId
        }

        // Spacing is applied only once the direction is known, because it compares direction with
        // the previous row.
        this.applyGroupSpacing(conversation)
        this.scrollOnLoad = true
        this.addConversation(conversation, false)
    }

    /**
     * Tapping outside the highlighted incoming button still focuses the message field.
     */
    override fun onOuterCircleClick(view: View?) {
        try {
            if (view == findViewById<ImageButton>(R.id.ibSendIncoming)) {
                findViewById<EditText>(R.id.etMessage)?.requestFocus()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tapping the highlighted dummy date clicks the real date row at adapter position 0, if that
     * row is bound. onClick then opens the divider dialog.
     */
    override fun onTargetClick(view: View?) {
        try {
            if (view == findViewById<RelativeLayout>(R.id.rlDummyDateContainerForTutorial)) {
                val holder = findViewById<RecyclerView>(R.id.rvConversation)?.findViewHolderForAdapterPosition(0)
                if (holder is ConversationAdapter.DateViewHolder) {
                    holder.itemView.performClick()
                }
            } else if (view == findViewById<ImageButton>(R.id.ibSendIncoming)) {
                findViewById<EditText>(R.id.etMessage)?.requestFocus()
            } else {
                view?.performClick()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetCancel(view: View?) {
        try {
            if (view == findViewById<ImageButton>(R.id.ibSendIncoming)) {
                findViewById<EditText>(R.id.etMessage)?.requestFocus()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetLongClick(view: View?) {
    }

    override fun onTargetDismissed(viewId: Int) {
    }

    override fun onCancelled(itemId: Int) {
    }

    /**
     * There is no emoji panel: the message field takes the focus and the soft keyboard opens.
     */
    private fun showEmojiKeyboard() {
        val etMessage = findViewById<EditText>(R.id.etMessage)
        etMessage.requestFocus()
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(etMessage, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * When AdHelper.showStartupAd returns true, the ad consumes the back press. If it throws, the
     * activity goes back normally.
     */
    override fun onBackPressed() {
        try {
            if (AdHelper.showStartupAd(this)) {
                return
            }
            super.onBackPressed()
        } catch (e: Exception) {
            super.onBackPressed()
        }
    }

    /**
     * Adds the picked item as a message before BannerActivity's own handling runs.
     */
    override fun onMediaPicked(media: MediaItem?) {
        this.handleMediaItem(media)
        super.onMediaPicked(media)
    }

    /**
     * Redraws the name, status, avatar and background from contact, and syncs the adapter's font
     * size. It runs at start and again after the contact or the settings change.
     */
    private fun refreshHeader() {
        var profilePicRefreshed = false

        findViewById<TextView>(R.id.tvName).setText(
            AppUtils.joinNames(contact?.firstName, contact?.lastName)
        )
        val status = contact?.getStatusText(this.applicationContext)
        // The status shows only when the contact's online status is not NONE and its text is not
        // empty. Groups and channels always show it, since updateMemberCount writes the member
        // count there.
        if ((contact?.onlineStatus != ContactEntity.OnlineStatus.NONE) &&
            !TextUtils.isEmpty(status)
        ) {
            findViewById<TextView>(R.id.tvStatus).setText(status)
            findViewById<TextView>(R.id.tvStatus).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tvStatus).setSelected(true)
        } else {
            findViewById<TextView>(R.id.tvStatus).setVisibility(View.GONE)
        }

        if ((contact?.contactType == ContactEntity.ContactType.GROUP) ||
            (contact?.contactType == ContactEntity.ContactType.CHANNEL)
        ) {
            findViewById<TextView>(R.id.tvStatus).setVisibility(View.VISIBLE)
        }

        // The photo is used only when profilePic resolves to a non-empty local path through
        // MediaFileManager. Otherwise the initials badge is shown on the contact's profile colour,
        // or on the default avatar colour.
        if (contact?.profilePic != null) {
            this.profileImage?.setVisibility(View.VISIBLE)
            this.profileInitials?.setVisibility(View.GONE)
            val sProfilePic = contact?.profilePic
            if (!TextUtils.isEmpty(sProfilePic)) {
                val picLocalPath = MediaFileManager.getFilePath(
                    this@ConversationActivity.applicationContext,
                    sProfilePic, null, StorageType.PROFILE, false
                )
                if (!TextUtils.isEmpty(picLocalPath)) {
                    val image = this.profileImage
                    if (image != null) {
                        // Loads at 150 by 150 pixels, skips the memory cache and shows
                        // default_user until the file has loaded.
                        val requestOptions = RequestOptions().skipMemoryCache(true).override(150, 150)
                            .placeholder(R.drawable.default_user)
                        Glide.with(image.getContext())
                            .load(File(picLocalPath))
                            .apply(requestOptions)
                            .into(image)
                    }
                    this.profileImage?.setBorderWidth(0)
                    profilePicRefreshed = true
                }
            }
        }

        if (!profilePicRefreshed) {
            this.profileImage?.setVisibility(View.GONE)
            this.profileInitials?.setVisibility(View.VISIBLE)
            this.profileInitials?.text = AppUtils.getInitials(
                contact?.firstName, contact?.lastName
            )
            this.profileInitials?.setBGColor(
                contact?.profileColor ?: ContextCompat.getColor(this.applicationContext, R.color.default_avatar_color)
            )
        }

        // Themes other than CLASSIC drop any background image and use the theme's plain chat
        // colour.
        if (ThemeManager.getTheme() != ThemeManager.AppTheme.CLASSIC) {
            findViewById<ImageView>(R.id.ivConversationBG).setImageDrawable(null)
            findViewById<ImageView>(R.id.ivConversationBG)
                .setBackgroundColor(this.defaultBackground)
        }

        // When msgFontSize changed in settings, for example from 14 to 18, the adapter gets 18 and
        // redraws. An unchanged size causes no redraw.
        if (this.adapter != null) {
            val configSize = GeneralPreferences.getInstance().msgFontSize
            val adapterSize = this.adapter?.getTextSize()
            if ((adapterSize == null) || (configSize != adapterSize)) {
                this.adapter?.setTextSize(configSize)
                this.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * With storage permission, takes a screenshot and passes its path to onCapture. Without it,
     * permission is requested only when askPermission is true.
     */
    private fun takeScreenshot(
        askPermission: Boolean,
        requestCode: Int,
        forSaving: Boolean,
        onCapture: (String?) -> Unit
    ) {
        val pm = PermissionManager.getInstance()
        if (pm.hasStoragePermission(this@ConversationActivity.applicationContext)) {
            ShareHelper.takeScreenshot(this) { imagePath ->
                onCapture(imagePath)
            }
        } else if (askPermission) {
            // The permission result comes back under requestCode, and onRequestPermissionsResult
            // retries with askPermission false.
            pm.requestStoragePermission(this, "Permission Required", requestCode)
        }
    }

    /**
     * Needs storage permission. With the advanced picker it launches a camera-and-gallery
     * MediaItem for the contact. Otherwise it opens the media picker with the contact's id as
     * SUB_DIR and INTENT_TYPE 1003.
     */
    private fun attachMedia(askPermission: Boolean) {
        val pm = PermissionManager.getInstance()
        if (pm.hasStoragePermission(this@ConversationActivity.applicationContext)) {
            if (SessionManager.getInstance().isAdvancedMediaPickerEnabled) {
                // The contact's id as a string names the media subfolder, as in bundleForPicker.
                val media = createMediaItem(contact?.contactId.toString())
                media.source = MediaItem.Source.CAMERA_GALLERY
                launchMediaPicker(media)
            } else {
                val bundle = this.bundleForPicker()
                bundle.putInt("INTENT_TYPE", 1003)
                ActivityNavigator.openMediaPicker(this, bundle)
            }
        } else if (askPermission) {
            pm.requestStoragePermission(
                this,
                "Permission Required",
                REQUEST_ATTACH_MEDIA
            )
        }
    }

    /**
     * Returns true only when recording started. Without audio permission it requests it, but only
     * if askPermission. Without storage permission it requests storage with request code 0. The
     * message field, emoji and media buttons are hidden while recording.
     */
    private fun startVoiceRecording(askPermission: Boolean): Boolean {
        val pm = PermissionManager.getInstance()
        if (pm.hasAudioPermission(this.applicationContext)) {
            if (pm.hasStoragePermission(this.applicationContext)) {
                val contact = contact
                if (contact != null) {
                    val contactId: Long = contact.contactId
                    // A random UUID plus the .3gp suffix gives each recording its own file name in
                    // the contact's media folder.
                    val path = UUID.randomUUID().toString() + ".3gp"
                    val audioFilePath = MediaFileManager.getFilePath(
                        this.applicationContext,
                        path, contactId.toString(), StorageType.MEDIA, true
                    )
                    this.audioRecorder = AudioRecorder.create(audioFilePath)
                    val started = this.audioRecorder?.start() == true
                    // These views are hidden whether or not start succeeded. finishRecording
                    // restores the field and the media buttons, and the end of the basket
                    // animation restores the emoji icon.
                    findViewById<AppCompatImageView>(R.id.ivEmoji).setVisibility(View.INVISIBLE)
                    findViewById<EditText>(R.id.etMessage).setVisibility(View.INVISIBLE)
                    findViewById<RelativeLayout>(R.id.llMediaButtonContainer).setVisibility(View.INVISIBLE)
                    return started
                }
            } else {
                pm.requestStoragePermission(this, "", 0)
            }
        } else if (askPermission) {
            pm.requestAudioPermission(
                this,
                "",
                REQUEST_MIC_RECORD
            )
        }
        return false
    }

    /**
     * Stops the recorder and brings the input views back. On success, a recording with a duration
     * above zero becomes an AUDIO message; on failure, its file is deleted from the contact's
     * media folder.
     */
    private fun finishRecording(success: Boolean) {
        this.audioRecorder?.stop()

        findViewById<EditText>(R.id.etMessage).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(R.id.llMediaButtonContainer).setVisibility(View.VISIBLE)
        // The path is read before the recorder is dropped, so the failure branch can still delete
        // the file.
        val path = this.audioRecorder?.outputPath
        if (success) {
            val recorder = this.audioRecorder
            if (recorder != null && recorder.duration > 0L) {
                // Minutes and zero-padded seconds: a duration of 75 formats as 1:15, and 605 as
                // 10:05.
                val duration = String.format(
                    Locale.getDefault(),
                    "%d:%02d", recorder.duration / 60,
                    recorder.duration % 60
                )
                this.addMediaMessage(
                    recorder.fileName,
                    null,
                    MediaPickerActivity.MediaType.AUDIO,
                    duration,
                    0f
                )
            }
        } else {
            val contact = this.contact
            if (contact != null) {
                val contactId = contact.contactId
                MediaFileManager.deleteFileInFolder(
                    this.applicationContext, path, contactId.toString(), StorageType.MEDIA
                )
            }
        }
        // Dropped once handled, so a later failed start cannot re-send or delete this file.
        this.audioRecorder = null
    }

    /**
     * Stops any message audio the adapter is playing, so it does not play over a new recording.
     */
    private fun stopAudioPlayback() {
        this.adapter?.stopPlayback()
    }

    /**
     * In groups, playback mode sends straight away as outgoing, while normal mode picks a sender first.
     * Channel messages are always incoming. Elsewhere, playback mode sends as outgoing and normal mode
     * chooses the direction in a dialog. imageHeightRatio carries the aspect ratio and duration the audio
     * duration.
     */
    private fun addMediaMessage(
        name: String?,
        caption: String?,
        type: MediaPickerActivity.MediaType,
        duration: String?,
        imageHeightRatio: Float
    ) {
        // The new row scrolls into view when the repository delivers it.
        this.scrollOnLoad = true
        val conversation = this.createEmptyConversation()
        conversation.messageType = ConversationEntity.MessageType.fromMediaType(type)
        conversation.imageUrl = name
        conversation.text = caption
        conversation.mediaLength = duration
        conversation.timestamp = Date(System.currentTimeMillis())
        conversation.imageHeightRatio = imageHeightRatio
        if (contact?.contactType == ContactEntity.ContactType.GROUP) {
            if (this.playbackMode) {
                conversation.direction = ConversationEntity.Direction.OUTGOING
                this.applyGroupSpacing(conversation)
                this.addConversation(conversation, false)
            } else {
                this.showMemberPicker(conversation)
            }
        } else if (this.playbackMode ||
            (contact?.contactType == ContactEntity.ContactType.CHANNEL)
        ) {
            if (contact?.contactType == ContactEntity.ContactType.CHANNEL) {
                conversation.direction = ConversationEntity.Direction.INCOMING
                this.applyGroupSpacing(conversation)
                this.addConversation(conversation, false)
            } else {
                conversation.direction = ConversationEntity.Direction.OUTGOING
                this.applyGroupSpacing(conversation)
                this.addConversation(conversation, false)
            }
        } else {
            // The dialog cannot be cancelled, so the message is added once either direction is
            // chosen.
            val dialog = TransparentAlertDialogBuilder(this)
            dialog.setTitle(this.getString(R.string.send_as))
            dialog.setCancelable(false)
            dialog.setNegativeButton(this.getString(R.string.send_as_contact)) { _, _ ->
                conversation.direction = ConversationEntity.Direction.INCOMING
                this@ConversationActivity.applyGroupSpacing(conversation)
                this@ConversationActivity.addConversation(conversation, false)
            }
            dialog.setPositiveButton(this.getString(R.string.send_as_me)) { _, _ ->
                conversation.direction = ConversationEntity.Direction.OUTGOING
                this@ConversationActivity.applyGroupSpacing(conversation)
                this@ConversationActivity.addConversation(conversation, false)
            }
            dialog.show()
        }
    }

    /**
     * The message is outgoing when outgoing is true, otherwise incoming. An empty list gets a
     * date divider first. In groups, incoming text waits for GroupMembersDialog to pick a sender,
     * and onMemberPicked then adds it. All other messages get groupMemberId -1.
     */
    private fun addConversationFromText(text: String, outgoing: Boolean) {
        if (this.conversations == null) {
            this.conversations = ArrayList()
        }

        this.scrollOnLoad = true
        // Runs before the message is built, so the divider goes in first even when the member
        // picker then delays the message.
        this.ensureDateDivider()
        val conversation: ConversationEntity = this.createEmptyConversation()
        conversation.text = text
        conversation.timestamp = Date(System.currentTimeMillis())
        conversation.direction = if (outgoing)
            ConversationEntity.Direction.OUTGOING
        else
            ConversationEntity.Direction.INCOMING
        if (!outgoing) {
            if (contact?.contactType == ContactEntity.ContactType.GROUP) {
                val fragment: BaseDialogFragment = GroupMembersDialog.Factory.create(1, conversation, false, this)
                fragment.show(
                    supportFragmentManager,
                    GroupMembersDialog::class.java.getSimpleName()
                )
                return
            }
        }
        conversation.groupMemberId = -1L
        this.applyGroupSpacing(conversation)
        this.addConversation(conversation, false)
    }

    /**
     * Posts the next auto reply after a typing delay and shows typing for text or online for
     * anything else. Text waits 2000 ms below 2000 characters, its length in ms from 2000 to 6000,
     * and 6000 ms beyond: 500 characters wait 2000 ms, 3500 wait 3500 ms, 8000 wait 6000 ms.
     * Non-text waits 2000 ms.
     */
    private fun scheduleAutoReply() {
        if (!this.playbackMode) {
            return
        }

        // Checked without the list lock. If the list empties in the meantime, currentConversation
        // returns null and nothing is posted.
        if (this.autoConversations.size == 0) {
            return
        }

        if (this.typingHandler == null) {
            this.typingHandler = Handler(Looper.getMainLooper())
        }

        val reply = this.currentConversation()
        // Default delay, kept only for text longer than 6000 characters.
        var delayMillis: Long = 6000
        if (reply != null) {
            if (reply.messageType == ConversationEntity.MessageType.TEXT) {
                findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.typing))
                if (TextUtils.isEmpty(reply.text)) {
                    delayMillis = 2000
                } else {
                    val length = reply.text?.length?.toLong() ?: 0L
                    if (length < 2000) {
                        delayMillis = 2000
                    } else if (length <= 6000) {
                        delayMillis = length
                    }
                }
            } else {
                findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.online))
                delayMillis = 2000
            }
            this.typingHandler?.postDelayed(this.autoReplyRunnable, delayMillis)
        }
    }

    /**
     * Runs 2 s after restartAutoTicker. Nothing happens before conversations exists, and
     * scheduling errors are swallowed.
     */
    private fun autoTick() {
        if (this.conversations != null) {
            try {
                this.scheduleAutoReply()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs on typingHandler after the typing delay. It appends the current auto conversation to
     * the chat and moves currentIndex on.
     */
    private fun postAutoReply() {
        synchronized(this.autoConversations) {
            try {
                if (this.autoConversations.size > 0) {
                    val reply: ConversationEntity? = this.currentConversation()
                    if (reply != null) {
                        when (reply.messageType) {
                            ConversationEntity.MessageType.TEXT -> {
                                // With the session's isEnabled off, a text entry is deleted once
                                // it is shown. The decrement cancels the increment below, so once
                                // the deleted entry leaves autoConversations, the same index names
                                // the entry after it.
                                if (SessionManager.getInstance().isEnabled == false) {
                                    ChatDataRepository.WelbeTecRepository
                                        .deleteWelbeTecById(
                                            this.applicationContext,
                                            reply.welbeTecId
                                        )
                                    this.currentIndex--
                                }
                            }

                            // Media entries are deleted after one use whatever isEnabled says.
                            // MUSIC and other types are kept and come round again.
                            ConversationEntity.MessageType.VIDEO, ConversationEntity.MessageType.IMAGE, ConversationEntity.MessageType.AUDIO -> {
                                ChatDataRepository.WelbeTecRepository
                                    .deleteWelbeTecById(
                                        this.applicationContext,
                                        reply.welbeTecId
                                    )
                                this.currentIndex--
                            }

                            else -> {}
                        }
                        reply.timestamp = Date(System.currentTimeMillis())
                        this.applyGroupSpacing(reply)
                        // A new row is built from the WelbeTecEntity, and forAuto true stops this
                        // reply from restarting the ticker that produced it.
                        this.addConversation(ConversationEntity(reply as WelbeTecEntity), true)
                        findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.online))
                        this.currentIndex++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shares only a non-empty captured path, with CONVERSATION as the analytics source.
     */
    private fun shareScreenshot(askPermission: Boolean, requestCode: Int) {
        this.takeScreenshot(askPermission, requestCode, false) { path ->
            if (!TextUtils.isEmpty(path) && path != null) {
                ShareActivity.start(this@ConversationActivity, path, Analytics.ScreenSource.CONVERSATION.value)
            }
        }
    }

    /**
     * Shows the footer tip after delay ms, but records it as shown at once, so it is not offered
     * on later visits even if the delayed call never runs.
     */
    private fun scheduleFooterTutorial(view: View, delay: Long) {
        try {
            findViewById<ImageButton>(R.id.ibSendIncoming).postDelayed({
                this@ConversationActivity.showFooterTutorial(
                    view
                )
            }, delay)
            this.showTutorial = false
            GeneralPreferences.getInstance().setTipShown(
                this.applicationContext,
                ConversationActivity::class.java.getSimpleName(), true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the oldest queued advanced reply, adds it as a message, and then times the next
     * triggered reply.
     */
    private fun deliverQueuedAdvancedReply() {
        if (this.advancedQueue.size == 0) {
            return
        }

        try {
            var conv: AdvancedWelbeTecEntity? = null
            // The size check above is done without the lock, and removal happens under it. An
            // exception here is logged, and the timer still restarts.
            synchronized(this.advancedQueue) { conv = this.advancedQueue.removeAt(0) }
            if (conv != null) {
                this.addAdvancedConversation(conv!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // dropPassed false keeps already-passed TIME triggers instead of dropping them; they
        // fire after the 2 s minimum.
        this.restartAdvancedTimer(false)
    }

    /**
     * Runs only in playback mode with auto conversations loaded. Any pending tick is cancelled,
     * so the 2000 ms countdown restarts from the latest message.
     */
    private fun restartAutoTicker() {
        if (!this.playbackMode) {
            return
        }

        if (this.autoConversations.size == 0) {
            return
        }

        this.cancelAutoTicker()
        if (this.autoHandler == null) {
            this.autoHandler = Handler(Looper.getMainLooper())
        }
        this.autoHandler?.postDelayed(this.autoTickRunnable, 2000)
    }

    private fun cancelAutoTicker() {
        this.autoHandler?.removeCallbacksAndMessages(null)
    }

    private fun cancelTextTicker() {
        this.typingHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Schedules advanceTriggered for the last entry of triggeredAdvanced. TIME triggers wait until
     * their second is reached, at least 2 s: triggerTime 36000 against a current 35990 gives 10 s,
     * and with messageDelay 3 that is 13000 ms. Other triggers add their difference, clamped at 0,
     * unscaled; one already passed leaves only the extra delay, so messageDelay 4 gives 4000 ms.
     */
    fun restartAdvancedTimer(dropPassed: Boolean) {
        if (this.triggeredAdvanced.size <= 0) {
            return
        }

        val item =
            this.triggeredAdvanced[this.triggeredAdvanced.size - 1]
        var timeDelta = item.triggerTime - AppUtils.secondsOfDay(Calendar.getInstance())
        // For TIME triggers with dropPassed true, an entry whose time has already passed is
        // dropped and the timer restarted for the next one. With dropPassed false the entry is
        // treated as due now.
        if (item.triggerType == AdvancedWelbeTecEntity.TriggerType.TIME) {
            if (timeDelta < 0) {
                if (dropPassed) {
                    this.triggeredAdvanced.removeAt(this.triggeredAdvanced.size - 1)
                    // The recursion walks back through the entries until one still lies ahead or
                    // the list is empty.
                    return this.restartAdvancedTimer(true)
                } else {
                    timeDelta = 0
                }
            }

            if (timeDelta <= 2) {
                timeDelta = 2
            }
            // Seconds become milliseconds only on the TIME path.
            timeDelta *= 1000
        } else if (timeDelta < 0) {
            timeDelta = 0
        }
        // messageDelay is added on top for every trigger type.
        timeDelta += item.extraDelaySeconds * 1000L

        // A newer call replaces the pending timer, so only one advanceTriggered is ever waiting.
        scheduleRunnable(this.advancedNextRunnable, timeDelta)
    }

    /**
     * Moves the last triggered reply into advancedQueue and starts its status line and delivery
     * delay. Here the locks nest as triggeredAdvanced, then advancedQueue.
     */
    private fun advanceTriggered() {
        synchronized(this.triggeredAdvanced) {
            if (this.triggeredAdvanced.size > 0) {
                val conv =
                    this.triggeredAdvanced.removeAt(this.triggeredAdvanced.size - 1)
                synchronized(this.advancedQueue) { this.advancedQueue.add(conv) }
                this.scheduleAdvancedStatus()
            }
        }
    }

    /**
     * Turns an advanced reply into a message row. The source row is deleted for media, and for
     * text when isEnabled is off; skipNextLoad is set before each deletion so the time-trigger
     * observer skips the change it causes.
     */
    private fun addAdvancedConversation(conv: AdvancedWelbeTecEntity) {
        val conversation = ConversationEntity(conv)

        when (conversation.messageType) {
            ConversationEntity.MessageType.TEXT -> if (SessionManager.getInstance().isEnabled == false) {
                this.skipNextLoad = true
                ChatDataRepository.AdvancedWelbeTecRepository
                    .deleteAdvancedWelbeTecById(this@ConversationActivity.applicationContext, conv.welbeTecId)
            }

            ConversationEntity.MessageType.VIDEO, ConversationEntity.MessageType.IMAGE, ConversationEntity.MessageType.AUDIO, ConversationEntity.MessageType.MUSIC -> {
                this.skipNextLoad = true
                ChatDataRepository.AdvancedWelbeTecRepository
                    .deleteAdvancedWelbeTecById(this@ConversationActivity.applicationContext, conv.welbeTecId)
            }

            else -> {}
        }

        conversation.timestamp = Date(System.currentTimeMillis())
        this.applyGroupSpacing(conversation)
        // forAuto is false, so an advanced reply also restarts the auto ticker.
        this.addConversation(conversation, false)
        findViewById<TextView>(R.id.tvStatus).setText(getString(R.string.online))
    }

    /**
     * Redraws the list from the UI thread. After an append only the last two positions are
     * touched; otherwise the whole list is redrawn and scrolls to the end only when asked.
     */
    private fun refreshListOnUi(scrollToEnd: Boolean) {
        try {
            val count = this.conversations?.size ?: 0
            if (this.newItemAdded) {
                if ((this.conversations != null) && (count > 0)) {
                    // With 10 rows, row 8 is rebound and row 9 inserted, so the previous row can
                    // update its look next to the new one.
                    if (count > 1) {
                        this.adapter?.notifyItemChanged(count - 2)
                    }
                    this.adapter?.notifyItemInserted(count - 1)
                    findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(count - 1)
                }
                this.newItemAdded = false
            } else {
                // Used for edits, deletions and reloads, where rows may have changed anywhere.
                this.adapter?.notifyDataSetChanged()
                if (scrollToEnd) {
                    findViewById<RecyclerView>(R.id.rvConversation).scrollToPosition(count - 1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives each repository delivery. A non-null list replaces conversations in place and uses
     * scrollOnLoad once. The progress overlay hides on every delivery, and a pending group save
     * runs after the list is current.
     */
    private fun updateConversationList(list: List<ConversationEntity>?) {
        if (list != null) {
            this.conversations?.clear()
            this.conversations?.addAll(list)
            this.refreshConversationList(this.scrollOnLoad)
            this.scrollOnLoad = false
        }

        findViewById<RelativeLayout>(R.id.rlProgress)?.post { this@ConversationActivity.hideProgress() }
        if (this.needsSaveGroups) {
            this.needsSaveGroups = false
            this.saveConversations()
        }
    }

    /**
     * Posts the redraw to the RecyclerView, so it runs on the UI thread even when called from the
     * MessageBus update. Nothing happens before the adapter exists.
     */
    private fun refreshConversationList(scrollToEnd: Boolean) {
        if ((this.adapter != null) &&
            (findViewById<RecyclerView>(R.id.rvConversation) != null)
        ) {
            findViewById<RecyclerView>(R.id.rvConversation).post {
                this@ConversationActivity.refreshListOnUi(
                    scrollToEnd
                )
            }
        }
    }

    private fun hideProgress() {
        try {
            findViewById<RelativeLayout>(R.id.rlProgress).setVisibility(View.GONE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the auto conversation tip as seen and stops this screen from offering it again.
     */
    private fun completeAutoTutorial() {
        GeneralPreferences.getInstance().setTipShown(
            this.applicationContext,
            "TUTORIAL_CHECKOUT_AUTO_CONVERSATION",
            true
        )
        this.showAutoTutorial = false
    }

    /**
     * Highlights the overflow icon with the auto conversation tip and marks the tip done right
     * after showing it. A failure is only logged.
     */
    private fun showAutoTutorialDialog() {
        try {
            TapTargetHelper.getInstance().show(
                this,
                findViewById<ImageView>(R.id.ivMore),
                this.getString(R.string.auto_conversation_tutorial),
                "",
                true,
                true,
                false,
                30,
                this
            )

            this.completeAutoTutorial()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Highlights the dummy date container with the date divider tip and records the tip at once,
     * so it is not offered again.
     */
    private fun showConversationTutorial() {
        try {
            TapTargetHelper.getInstance().showForLayout(
                this,
                findViewById<RelativeLayout>(R.id.rlDummyDateContainerForTutorial),
                this.getString(R.string.tutorial_date_divider),
                "",
                true,
                false,
                true,
                this
            )
            GeneralPreferences.getInstance().setTipShown(
                this.applicationContext,
                ConversationActivity::class.java.getSimpleName(), true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Not cancelable. Its OK chains into the conversation tutorial when that is still pending,
     * since onCreate skips the tutorial while the notice is shown.
     */
    private fun showNoticeDialog() {
        try {
            TransparentAlertDialogBuilder(this)
                .setMessage(R.string.conversation_notice)
                .setCancelable(false)
                .setPositiveButton(R.string.ok) { _, _ ->
                    if (this@ConversationActivity.showTutorial) {
                        this@ConversationActivity.showConversationTutorial()
                    }
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes one row from the local list and the repository, redraws, and hands an IMAGE or VIDEO
     * row's files to deleteConversationMediaAsync. A null row does nothing.
     */
    private fun deleteConversationEntity(conv: ConversationEntity?) {
        if (conv == null) {
            return
        }

        val mediaForDeletion = ArrayList<ConversationEntity>()
        this.conversations?.remove(conv)

        if ((conv.messageType == ConversationEntity.MessageType.IMAGE) ||
            (conv.messageType == ConversationEntity.MessageType.VIDEO)
        ) {
            mediaForDeletion.add(conv)
        }

        val deleted = ArrayList<ConversationEntity>()
        deleted.add(conv)
        ChatDataRepository.removeConversations(
            this.applicationContext, deleted
        )
        // Runs after the removal, so the flags are applied to the shortened list.
        this.saveConversations()
        this.adapter?.notifyDataSetChanged()
        val contact = contact
        if (contact != null) {
            MediaFileManager.deleteConversationMediaAsync(
                this.applicationContext, mediaForDeletion, contact.contactId
            )
        }
    }

    /**
     * Removes every row, date dividers included, from the repository and the local list, and
     * queues IMAGE, VIDEO and AUDIO files for deletion. Nothing happens when conversations is
     * null.
     */
    private fun deleteAllConversations() {
        val media = ArrayList<ConversationEntity>()
        val convs = ArrayList<ConversationEntity>()
        val list = this.conversations
        if (list != null) {
            // Rows are copied into their own lists first, because conversations is cleared before
            // the media deletion starts.
            for (conversation in list) {
                convs.add(conversation)
                if ((conversation.messageType == ConversationEntity.MessageType.IMAGE) ||
                    (conversation.messageType == ConversationEntity.MessageType.VIDEO) ||
                    (conversation.messageType == ConversationEntity.MessageType.AUDIO)
                ) {
                    media.add(conversation)
                }
            }

            ChatDataRepository.removeConversations(this.applicationContext, convs)
            // Runs before the clear, so applyConversationFlags still receives the full list.
            this.saveConversations()
            this.conversations?.clear()
            this.adapter?.notifyDataSetChanged()
            MediaFileManager.deleteConversationMediaAsync(
                this.applicationContext, media, contact?.contactId
            )
        }
    }

    /**
     * Puts a DATE row stamped now at the head of an empty list, both locally and through
     * saveConversationEntity. A non-empty list is left alone.
     */
    private fun ensureDateDivider() {
        if (this.conversations == null) {
            this.conversations = ArrayList()
        }

        if (this.conversations?.size == 0) {
            val divider: ConversationEntity = this.createEmptyConversation()
            divider.timestamp = Date(System.currentTimeMillis())

            val formatter = SimpleDateFormat("MMMM dd", Locale.getDefault())
            divider.text = formatter.format(divider.timestamp)
            divider.direction = ConversationEntity.Direction.DATE
            // Added to the local list at once, so the message added right after sees the divider
            // as its predecessor: DATE against OUTGOING gives isExtended false.
            this.conversations?.add(divider)
            this.saveConversationEntity(divider)
        }
    }

    /**
     * Sets up the list layout, adapts the footer and header to the contact type, wires the text
     * watcher and the click listeners, and prepares the recorder. contact must already be set.
     */
    private fun setupUi() {
        val density = AppUtils.getDensityScale(this@ConversationActivity.applicationContext)
        // Row spacing is density times -3 plus 1, so density 2 gives -5 and density 3 gives -8.
        val decoration = ConversationAdapter.SpacingDecoration(
            density * -3 + 1
        )
        findViewById<RecyclerView>(R.id.rvConversation)?.addItemDecoration(decoration)
        val manager: LinearLayoutManager = WrapContentLinearLayoutManager(this)
        // Stacking from the end keeps a short chat at the bottom of the screen, next to the input.
        manager.setStackFromEnd(true)
        findViewById<RecyclerView>(R.id.rvConversation).setLayoutManager(manager)
        if (contact?.contactType == ContactEntity.ContactType.CHANNEL) {
            findViewById<EditText>(R.id.etMessage).setHint(getString(R.string.channel_broadcast_hint))
        } else if (contact?.contactType == ContactEntity.ContactType.SECRET_CHAT) {
            // Secret chats replace the profile container's current icon with the angle icon,
            // tinted secret_chat_green, on a dark circle without padding.
            val container = findViewById<View>(R.id.rlProfilePicContainer)
            val circle = container.findViewById<RelativeLayout>(R.id.rlCurrentContainer)
            val image = container.findViewById<ImageView>(R.id.ivCurrent)
            circle.setBackgroundResource(R.drawable.shape_circle_telefun_blue_very_dark)
            circle.setPadding(0, 0, 0, 0)
            image.setImageResource(R.drawable.ic_ninty_angle_right_24)
            image.setPadding(0, 0, 0, 0)
            UiUtils.tintMultiply(
                image,
                ContextCompat.getColor(
                    this.applicationContext,
                    R.color.secret_chat_green
                )
            )
            image.setVisibility(View.VISIBLE)
        }
        // The silent broadcast button exists only in channels.
        if (contact?.contactType != ContactEntity.ContactType.CHANNEL) {
            findViewById<ImageButton>(R.id.ibSilentBroadcast).setVisibility(View.GONE)
        }

        // Non-empty text swaps the media and record buttons for the send buttons. Outside playback,
        // the incoming send button shows except in channels. Its first appearance during the
        // tutorial schedules the footer tutorial 400 ms later; showTutorial is cleared first so
        // later keystrokes do not repeat it.
        findViewById<EditText>(R.id.etMessage).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<RelativeLayout>(R.id.llMediaButtonContainer)
                        .setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.llSendReceiveContainer).setVisibility(View.VISIBLE)
                    findViewById<RecordButton>(R.id.recordButton).setVisibility(View.GONE)
                    if (!playbackMode) {
                        if (contact?.contactType == ContactEntity.ContactType.CHANNEL) {
                            findViewById<ImageButton>(R.id.ibSendIncoming).setVisibility(View.GONE)
                        } else {
                            findViewById<ImageButton>(R.id.ibSendIncoming).setVisibility(View.VISIBLE)
                        }
                        if (showTutorial &&
                            (findViewById<ImageButton>(R.id.ibSendIncoming).getVisibility() == View.VISIBLE)
                        ) {
                            showTutorial = false
                            scheduleFooterTutorial(
                                findViewById<ImageButton>(R.id.ibSendIncoming),
                                400
                            )
                        }
                    } else {
                        findViewById<ImageButton>(R.id.ibSendIncoming).setVisibility(View.GONE)
                    }
                } else {
                    findViewById<RelativeLayout>(R.id.llMediaButtonContainer)
                        .setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.llSendReceiveContainer).setVisibility(View.GONE)
                    findViewById<RecordButton>(R.id.recordButton).setVisibility(View.VISIBLE)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // Looked up here so that refreshHeader, which runs after setupUi, can fill them.
        profileInitials = findViewById<View>(R.id.rlProfilePicContainer)
            .findViewById<CircularTextView>(R.id.tvInitials)
        profileImage = findViewById<View>(R.id.rlProfilePicContainer)
            .findViewById<CircleImageView>(R.id.contactProfilePic)

        findViewById<ImageButton>(R.id.ibSendOutGoing).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibSendIncoming).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        findViewById<View>(R.id.rlProfilePicContainer)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlNameContainer).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivEmoji).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibAttach).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibSilentBroadcast).setOnClickListener(this)
        // Only CONTACT and SECRET_CHAT chats get a working call icon; every other type hides it.
        if ((contact?.contactType == ContactEntity.ContactType.CONTACT) ||
            (contact?.contactType == ContactEntity.ContactType.SECRET_CHAT)
        ) {
            findViewById<ImageView>(R.id.ivCall).setOnClickListener(this)
        } else {
            findViewById<ImageView>(R.id.ivCall).setVisibility(View.GONE)
        }
        findViewById<ImageView>(R.id.ivMore).setOnClickListener(this)

        // The light themes ARCTIC and DAY get a black watermark, and all others white.
        when (ThemeManager.getTheme()) {
            ThemeManager.AppTheme.ARCTIC, ThemeManager.AppTheme.DAY ->
                findViewById<WatermarkTextView>(R.id.tvWmark).setTextColor(Color.BLACK)

            else -> findViewById<WatermarkTextView>(R.id.tvWmark).setTextColor(Color.WHITE)
        }
        // If the recorder cannot be set up, the rest of the screen still works.
        try {
            this.setupRecordView()
        } catch (e: Exception) {
        }
    }

    /**
     * Connects RecordButton to RecordView and styles it with the theme's accent colour. Start
     * begins recording, cancel and too-short end it as failed so the file is deleted, and finish
     * sends it as a message.
     */
    private fun setupRecordView() {
        findViewById<RecordButton>(R.id.recordButton).setRecordView(findViewById<RecordView>(R.id.recordView))
        val typedValue = TypedValue()
        this@ConversationActivity.getTheme()
            .resolveAttribute(R.attr.chatAccentColor, typedValue, true)
        findViewById<RecordView>(R.id.recordView).setSlideToCancelTextColor(typedValue.data)
        findViewById<RecordView>(R.id.recordView).setSlideToCancelArrowColor(typedValue.data)
        findViewById<RecordView>(R.id.recordView).setTrashIconColor(Color.parseColor("#f34646"))
        findViewById<RecordView>(R.id.recordView).setCounterTimeColor(typedValue.data)

        findViewById<RecordView>(R.id.recordView).setSoundEnabled(false)
        findViewById<RecordView>(R.id.recordView).setSmallMicIcon(R.drawable.ic_baseline_fiber_manual_record_24)

        findViewById<RecordView>(R.id.recordView).setCancelBounds(50f)
        findViewById<RecordView>(R.id.recordView)
            .setOnRecordListener(object : OnRecordListener {
                override fun onStart() {
                    this@ConversationActivity.stopAudioPlayback()
                    this@ConversationActivity.startVoiceRecording(true)
                }

                // A cancelled recording is treated as failed, so its file is deleted.
                override fun onCancel() {
                    this@ConversationActivity.finishRecording(false)
                }

                override fun onLessThanSecond() {
                    this@ConversationActivity.finishRecording(false)
                }

                // canceled and recordTime are not read; finishRecording takes the length from the
                // recorder itself.
                override fun onFinish(recordTime: Long, canceled: Boolean) {
                    this@ConversationActivity.finishRecording(true)
                }
            })
        // Restores the emoji icon that startVoiceRecording hid.
        findViewById<RecordView>(R.id.recordView).setOnBasketAnimationEndListener {
            findViewById<AppCompatImageView>(R.id.ivEmoji).setVisibility(View.VISIBLE)
        }

        // The handler reports permission as granted, so RecordView always starts.
        // startVoiceRecording then checks and requests the real permissions.
        findViewById<RecordView>(R.id.recordView).setRecordPermissionHandler { true }
    }

    /**
     * Highlights the given view with the send-incoming tip. A failure is only logged.
     */
    private fun showFooterTutorial(destination: View) {
        try {
            TapTargetHelper.getInstance().show(
                this,
                destination,
                this.getString(R.string.tutorial_send_incoming),
                "",
                true,
                false,
                false,
                40,
                this
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes any pending copy of runnable before posting it, so scheduling again moves the
     * deadline rather than stacking runs.
     */
    private fun scheduleRunnable(runnable: Runnable, delayMillis: Long) {
        this.cancelCallback(runnable)
        this.uiHandler.postDelayed(runnable, delayMillis)
    }

    private fun cancelCallback(runnable: Runnable) {
        this.uiHandler.removeCallbacks(runnable)
    }

    /**
     * Long-pressing a media, date or message row opens a menu to delete or edit it. Other views
     * are not consumed.
     */
    override fun onLongClick(view: View): Boolean {
        try {
            val id = view.getId()
            if ((id == R.id.photoView) ||
                (id == R.id.rlDateContainer) ||
                (id == R.id.root)
            ) {
                // The R.id.entity tag must hold a ConversationEntity. The cast throws otherwise,
                // and the catch returns false.
                val conversation = view.getTag(R.id.entity) as ConversationEntity
                val popup = PopupMenu(this, view)
                popup.inflate(R.menu.menu_conversation_item)
                popup.setOnMenuItemClickListener { item: MenuItem ->
                    when (item.itemId) {
                        R.id.menu_delete -> this@ConversationActivity.confirmDeleteMessage(conversation)
                        R.id.menu_edit -> this@ConversationActivity.openMessageEditor(conversation)
                        else -> {}
                    }
                    false
                }
                popup.show()
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Date dividers open the text dialog. Other rows open EditConversationActivity with their
     * neighbours and group details, and its OK result sets needsSaveGroups.
     */
    private fun openMessageEditor(conv: ConversationEntity) {
        if (conv.direction == ConversationEntity.Direction.DATE) {
            this.showDividerTextDialog(conv)
            return
        }

        val list = this.conversations ?: return
        // At position 3 of 5 rows, rows 2 and 4 are sent; the first row sends only NEXT and the
        // last only PREV. A row not in the list gives -1, which sends no PREV and sends the first
        // row as NEXT.
        val position = list.indexOf(conv)
        val intent = Intent(this, EditConversationActivity::class.java)
        intent.putExtra(EXTRA_CONVERSATION, conv)
        // PREV_CONVERSATION is sent when there is an earlier message, NEXT_CONVERSATION when there
        // is a later one.
        if (position > 0) {
            intent.putExtra(
                "PREV_CONVERSATION", list.get(position - 1)
            )
        }
        if (position < list.size - 1) {
            intent.putExtra(
                "NEXT_CONVERSATION", list.get(position + 1)
            )
        }

        if (contact?.contactType == ContactEntity.ContactType.GROUP) {
            intent.putExtra("IS_GROUP", true)
            if (conv.direction == ConversationEntity.Direction.INCOMING) {
                var member: GroupMemberEntity? = null
                try {
                    if (this.groupMembers != null) {
                        // Incoming group rows pass their sender's member entity when groupMembers
                        // holds it.
                        member = this.groupMembers?.get(conv.groupMemberId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (member != null) {
                    intent.putExtra("GROUP_MEMBER", member)
                }
            }
        } else if (contact?.contactType == ContactEntity.ContactType.CHANNEL) {
            intent.putExtra("IS_CHANNEL", true)
        }
        startActivityForResult(intent, VIEW_CONVERSATION_DETAILS)
    }

    /**
     * The picker gets the contact's id as SUB_DIR, the same folder name that attachMedia and voice
     * recordings use.
     */
    private fun bundleForPicker(): Bundle {
        val bundle = Bundle()
        bundle.putString(
            "SUB_DIR", contact?.contactId.toString()
        )
        return bundle
    }

    /**
     * The members map is created before observing, so updateMemberCount has a map to fill for
     * groups and channels.
     */
    private fun loadGroupMembers() {
        this.groupMembers = LongSparseArray()
        ChatDataRepository.GroupMemberRepository.observeGroupMembers(
            this.applicationContext,
            contact?.contactId ?: -1L
        ).observe(this) { groupMembers ->
            this@ConversationActivity.onGroupMembersLoaded(groupMembers)
        }
    }

    /**
     * Retries pass askPermission false, so a refused permission is not requested again in a loop.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_ATTACH_MEDIA) {
            this.attachMedia(false)
        } else if (requestCode == REQUEST_MIC_RECORD) {
            // After the microphone request, storage is requested too if it is still missing.
            // Recording does not restart and waits for the next press.
            val pm = PermissionManager.getInstance()
            if (!pm.hasStoragePermission(this.applicationContext)) {
                pm.requestStoragePermission(this, "", 0)
            }
        } else if (requestCode == REQUEST_SAVE_SCREENSHOT) {
            this.takeScreenshot(false, REQUEST_SAVE_SCREENSHOT, true) { }
        } else if (requestCode == REQUEST_SHARE_SCREENSHOT) {
            this.shareScreenshot(false, REQUEST_SHARE_SCREENSHOT)
        }
    }

    /**
     * java.util.Observer callback: a change reported by MessageBus redraws the list without
     * scrolling. Other observables are ignored.
     */
    override fun update(observable: Observable, o: Any) {
        if (observable is MessageBus) {
            this.refreshConversationList(false)
        }
    }

    /**
     * Request codes 6007 and 6014 are used inline in onActivityResult. RESULT_DELETED is checked
     * as a result code from the edit screen.
     */
    companion object {
        const val VIEW_MEDIA: Int = 6001
        const val REQUEST_MEDIA_PICKER: Int = 6003

        /**
         * Shared by all three contact editors. RESULT_DELETED is the result code that closes this
         * chat.
         */
        const val REQUEST_ACTION_EDIT: Int = 6005
        const val RESULT_DELETED: Int = 8001

        const val VIEW_CONVERSATION_DETAILS: Int = 6011
        const val REQUEST_FULL_SCREEN_IMAGE: Int = 6013

        /**
         * Intent keys. EXTRA_CONTACT and EXTRA_CONVERSATION are read in onCreate, and
         * EXTRA_CONVERSATION also carries a single row to the editor and to the full-screen image
         * view.
         */
        const val EXTRA_CONVERSATION = "CONVERSATION"
        const val EXTRA_CONTACT = "CONTACT"

        const val EXTRA_CONTACT_NAME: String = "CONTACT_NAME"
        /**
         * The screenshot, microphone and attach codes are matched again in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_SAVE_SCREENSHOT = 5004
        private const val REQUEST_SHARE_SCREENSHOT = 5005
        private const val REQUEST_MIC_RECORD = 6012
        private const val REQUEST_ATTACH_MEDIA: Int = 5002
        private const val MEDIA_LAUNCH_AUDIO = 5015
    }
}

// The entity stores the message text as title, and the WelbeTec id only on the WelbeTecEntity
// rows that autoConversations holds.
private var ConversationEntity.text: String?
    get() = title
    set(value) {
        // Writes go to title, so text and title are always the same value.
        title = value
    }
/**
 * Only WelbeTecEntity rows carry the id; any other row reports 0.
 */
private val ConversationEntity.welbeTecId: Long
    get() = (this as? WelbeTecEntity)?.welbeTecId ?: 0L

// An advanced reply's typing time and its extra wait are stored as typingDuration and messageDelay.
private val AdvancedWelbeTecEntity.delaySeconds: Long
    get() = typingDuration
/**
 * messageDelay counts seconds and is added as milliseconds in restartAdvancedTimer.
 */
private val AdvancedWelbeTecEntity.extraDelaySeconds: Long
    get() = messageDelay

// Session flags read in property form.
private val SessionManager.isMuted: Boolean
    get() = isMuted()
/**
 * With isEnabled off, text replies delete their source rows after being shown, in both
 * postAutoReply and addAdvancedConversation.
 */
private val SessionManager.isEnabled: Boolean
    get() = isEnabled()
