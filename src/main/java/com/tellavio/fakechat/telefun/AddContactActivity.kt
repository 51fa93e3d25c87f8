/*
 * Creates or edits either a chat contact or a user profile, chosen by the "CONTACT_TYPE",
 * "CONTACT" and "USER" intent extras that onCreate reads before filling the form. onCreate
 * inflates the layout, wires every listener and then either copies the passed entity into the
 * fields or, for a new user, observes the stored contacts so some can be marked and attached to
 * that user. On save, saveContact copies the form into the entity and writes it through
 * ChatDataRepository, taking online status from the last-seen radio group and the time picker.
 * Profile pictures come from a picker activity behind a storage-permission check. A first-visit
 * flag drives the save tooltip, blocks leaving with back and skips the interstitial ad.
 */
package com.tellavio.fakechat.telefun

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import app.ads.Analytics
import managers.TapTargetHelper
import app.ads.GeneralPreferences
import app.ads.PermissionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chats.ContactListAdapter
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.Logger
import app.search.SearchQueryHolder

import com.tellavio.fakechat.telefun.dialogs.ThemedTimePickerDialog
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.ContactType.CONTACT
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.OnlineStatus.CUSTOM
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.OnlineStatus.LAST_SEEN
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.OnlineStatus.NONE
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.OnlineStatus.ONLINE
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.OnlineStatus.TYPING
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddContactActivity : BannerActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
    TapTargetHelper.TapTargetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * The contact being edited. It is null when a new one is added, and saveContact and
     * fillContactFields branch on that.
     */
    private var contact: ContactEntity? = null
    /**
     * The user being edited. It is null when a new user is created, and it takes precedence over
     * contact in showDeleteDialog.
     */
    private var user: UserEntity? = null
    /**
     * True until the save tip has been recorded as shown for this screen. While it is true, the
     * save tooltip appears on radio changes and on back, and the ad is skipped.
     */
    private var firstVisit = false
    /**
     * The latest list emitted by the contacts LiveData. Filtering, select-all and the
     * marked-contact collection in saveContact all read it.
     */
    private var contacts: List<ContactEntity>? = null
    private var contactsAdapter: ContactListAdapter? = null
    /**
     * The image picked in the previous round of this screen. onActivityResult deletes it when a
     * newer one arrives. It starts null, so a picture loaded from the entity is never put here.
     */
    private var previousPhotoPath: String? = null
    /**
     * The picture name that gets saved into the entity. It is set from the entity when the form is
     * filled, or from the picker result.
     */
    private var photoPath: String? = null
    /**
     * Makes sure the interstitial is tried at most once per screen, so the next save tap goes
     * straight to saving.
     */
    private var adTried = false

    /**
     * Holds the views already found. The layout is set once in onCreate, so cached entries stay
     * valid. setContentView must run before the first lookup.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view or looks it up by id. Only non-null results are cached, so a missing
     * id is searched again on every call.
     */
    private fun findView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    /**
     * Round-trips the last-seen time as a 24-hour "HH:mm" string, for example "14:05". That string
     * is stored in customStatus and shown in tvTime.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Defaults to the contact form when the intent has no "CONTACT_TYPE" extra.
     */
    private var contactType = CONTACT_TYPE_CONTACT
    private var filteredContacts = ArrayList<ContactEntity>()
    /**
     * Holds the hour and minute the time picker opens with. onTimeSet writes them back.
     */
    private var calendar = Calendar.getInstance()

    /**
     * The two request codes let onActivityResult and onRequestPermissionsResult tell their own
     * callbacks apart from others.
     */
    companion object {
        private const val CONTACT_TYPE_CONTACT = "CONTACT_TYPE_CONTACT"
        private const val CONTACT_TYPE_USER = "CONTACT_TYPE_USER"
        private const val PROFILE_PIC_REQUEST = 6004
        private const val REQUEST_CODE_PERMISSIONS = 5001
    }

    /**
     * Deletes the user being edited. If that user is the current one, it first asks UserManager to
     * switch to another user, so the current user never points at the deleted row.
     */
    private fun removeUser() {
        val currentUser = UserManager.getInstance().getCurrentUser()
        val currentUserId = currentUser?.userId ?: 0L
        // Both ids fall back to 0, so when both are missing they compare equal and switchToOtherUser
        // still runs.
        val userId = user?.userId ?: 0L

        if (currentUserId == userId) {
            UserManager.getInstance().switchToOtherUser(applicationContext)
        }

        ChatDataRepository.UserRepository.deleteUser(applicationContext, user)
    }

    /**
     * Maps the checked radio button to a status. The hide option has no branch of its own: it,
     * like an empty group, falls through to NONE.
     */
    private fun getSelectedLastSeenType(): ContactEntity.OnlineStatus {
        var onlineStatus = NONE
        if ((findView(R.id.rbOnline) as RadioButton).isChecked) {
            onlineStatus = ONLINE
        } else if ((findView(R.id.rbTyping) as RadioButton).isChecked) {
            onlineStatus = TYPING
        } else if ((findView(R.id.rbTime) as RadioButton).isChecked) {
            onlineStatus = LAST_SEEN
        } else if ((findView(R.id.rbCustom) as RadioButton).isChecked) {
            onlineStatus = CUSTOM
        }
        return onlineStatus
    }

    /**
     * Must run before fillContactFields in onCreate. That order is what lets the radio check made
     * there fire onCheckedChanged and show the matching container.
     */
    private fun setupListeners() {
        (findView(R.id.rvContacts) as RecyclerView).layoutManager =
            WrapContentLinearLayoutManager(applicationContext)
        (findView(R.id.ibBack) as ImageButton).setOnClickListener(this)
        (findView(R.id.ivSave) as ImageButton).setOnClickListener(this)
        (findView(R.id.btEditTime) as Button).setOnClickListener(this)
        (findView(R.id.ivDelete) as ImageButton).setOnClickListener(this)
        (findView(R.id.rlPicContainer) as RelativeLayout).setOnClickListener(this)
        (findView(R.id.rgLastSeen) as RadioGroup).setOnCheckedChangeListener(this)
        (findView(R.id.etFirstName) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Both watchers rebuild the initials from the first and last name together, so editing
            // either field updates the avatar text.
            override fun afterTextChanged(s: Editable) {
                (findView(R.id.tvInitials) as CircularTextView).text = AppUtils.getInitials(
                    (findView(R.id.etFirstName) as EditText).text.toString(),
                    (findView(R.id.etLastName) as EditText).text.toString()
                )
            }
        })
        (findView(R.id.etLastName) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                (findView(R.id.tvInitials) as CircularTextView).text = AppUtils.getInitials(
                    (findView(R.id.etFirstName) as EditText).text.toString(),
                    (findView(R.id.etLastName) as EditText).text.toString()
                )
            }
        })
        (findView(R.id.cbSelectAll) as CheckBox).setOnCheckedChangeListener(this)
    }

    /**
     * Shows the contact picker and observes every stored entry of type CONTACT. It is used only
     * when a new user is created.
     */
    private fun loadAllContacts() {
        (findView(R.id.rlContacts) as RelativeLayout).visibility = View.VISIBLE
        val contacts =
            ChatDataRepository.observeContactsByType(applicationContext, CONTACT.ordinal)

        setContactsSource(contacts)
    }

    /**
     * Posts the full refresh to the UI thread. A failure there is printed rather than thrown.
     */
    private fun refreshAdapterOnUiThread() {
        if (contactsAdapter != null) {
            runOnUiThread {
                try {
                    contactsAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Rebuilds filteredContacts from contacts. An empty or null query keeps everything. Otherwise
     * the match is a case-insensitive substring test on the first name only: "an" keeps "Anna" and
     * "Dan". Entries with an empty first name are dropped.
     */
    private fun filterContacts(query: String?) {
        filteredContacts.clear()

        if (!TextUtils.isEmpty(query)) {
            val all = contacts

            // With a non-empty query and no loaded contacts, the filtered list stays empty.
            if (all == null || all.isEmpty()) {
                // no-op
            } else {
                for (contact in all) {
                    if (!TextUtils.isEmpty(contact.firstName)) {
                        val firstName = contact.firstName

                        if ((firstName?.lowercase() ?: "").contains(query?.lowercase() ?: "")) {
                            filteredContacts.add(contact)
                        }
                    }
                }
            }
        } else {
            contacts?.let { filteredContacts.addAll(it) }
        }

        // The adapter receives the same list instance every time, followed by a full refresh.
        contactsAdapter?.let {
            it.setItems(filteredContacts)
            refreshAdapterOnUiThread()
        }
    }

    /**
     * Does nothing when neither a user nor a contact is being edited. Otherwise it confirms,
     * deletes the user or the contact, and closes the screen with RESULT_DELETED.
     */
    private fun showDeleteDialog() {
        if (user != null || contact != null) {
            val message = if (user != null) {
                R.string.message_delete_user
            } else {
                R.string.message_delete_contact
            }

            TransparentAlertDialogBuilder(this).apply {
                setMessage(message)
                setPositiveButton(R.string.button_yes) { _, _ ->
                    if (user != null) {
                        removeUser()
                    } else {
                        deleteContact()
                    }

                    setResult(ConversationActivity.RESULT_DELETED)
                    finish()
                }
                setNegativeButton(R.string.button_no, null)
            }.show()
        }
    }

    /**
     * Marks or unmarks every loaded contact. It then re-filters with an empty query, so the full
     * list is shown even if a search query is set.
     */
    private fun selectAllContacts(isChecked: Boolean) {
        contacts?.let { list ->
            for (contact in list) {
                contact.isMarked = isChecked
            }

            filterContacts("")
        }
    }

    /**
     * A null path hides the avatar image. Otherwise the thumbnail is loaded from profile storage,
     * with default_image as the fallback.
     */
    private fun loadProfilePic(photoPath: String?) {
        if (photoPath != null) {
            (findView(R.id.civProfilePic) as CircleImageView).visibility = View.VISIBLE
            MediaFileManager.loadThumbnail(
                applicationContext,
                photoPath,
                null,
                MediaFileManager.Companion.StorageType.PROFILE,
                R.drawable.default_image,
                findView(R.id.civProfilePic) as CircleImageView?,
                true
            )
        } else {
            (findView(R.id.civProfilePic) as CircleImageView).visibility = View.GONE
        }
    }

    /**
     * Switches the screen into update mode: the delete button is shown and the stored fields are
     * copied into the form.
     */
    private fun fillContactFields() {
        (findView(R.id.ivDelete) as ImageButton).visibility = View.VISIBLE
        (findView(R.id.tvTitle) as TextView).text = getString(R.string.label_update_contact)

        if (!TextUtils.isEmpty(contact?.firstName)) {
            (findView(R.id.etFirstName) as EditText).append(contact?.firstName)
        }

        if (!TextUtils.isEmpty(contact?.lastName)) {
            (findView(R.id.etLastName) as EditText).append(contact?.lastName)
        }

        if (!TextUtils.isEmpty(contact?.number)) {
            (findView(R.id.etNumber) as EditText).append(contact?.number)
        }

        // For LAST_SEEN, customStatus is parsed as "HH:mm" into calendar so the time picker opens
        // at that time. If parsing fails, tvTime shows "09:00" and calendar keeps the current
        // time.
        if (contact?.onlineStatus == LAST_SEEN) {
            calendar = Calendar.getInstance()

            try {
                calendar.time = timeFormat.parse(contact?.customStatus)
                (findView(R.id.tvTime) as TextView).text = timeFormat.format(calendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
                (findView(R.id.tvTime) as TextView).text = "09:00"
            }
        } else if (contact?.onlineStatus == CUSTOM) {
            (findView(R.id.etCustom) as EditText).setText(contact?.customStatus)
        }

        // Checking a radio button here triggers onCheckedChanged. That reveals the matching time
        // or custom container.
        when (contact?.onlineStatus) {
            NONE -> (findView(R.id.rbHideLastSeen) as RadioButton).isChecked = true
            ONLINE -> (findView(R.id.rbOnline) as RadioButton).isChecked = true
            TYPING -> (findView(R.id.rbTyping) as RadioButton).isChecked = true
            LAST_SEEN -> (findView(R.id.rbTime) as RadioButton).isChecked = true
            CUSTOM -> (findView(R.id.rbCustom) as RadioButton).isChecked = true
            null -> {}
        }

        photoPath = contact?.profilePic

        loadProfilePic(photoPath)
    }

    /**
     * The delete button appears only when more than one user exists, so the last remaining user
     * cannot be deleted from here.
     */
    private fun fillUserFields() {
        if (user != null) {
            if (UserManager.getInstance().getUsers().size > 1) {
                (findView(R.id.ivDelete) as ImageButton).visibility = View.VISIBLE
            }

            if (!TextUtils.isEmpty(user!!.firstName)) {
                (findView(R.id.etFirstName) as EditText).append(user!!.firstName)
            }

            if (!TextUtils.isEmpty(user!!.lastName)) {
                (findView(R.id.etLastName) as EditText).append(user!!.lastName)
            }

            if (!TextUtils.isEmpty(user!!.phoneNumber)) {
                (findView(R.id.etNumber) as EditText).append(user!!.phoneNumber)
            }

            photoPath = user?.profilePic

            loadProfilePic(photoPath)
        }
    }

    /**
     * Defers the tooltip by the given milliseconds via the save button's message queue.
     */
    private fun showSaveTipDelayed(delay: Long) {
        try {
            (findView(R.id.ivSave) as ImageButton).postDelayed({
                showSaveTooltip()
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSaveTooltip() {
        try {
            if (findView(R.id.ivSave) as ImageButton? != null) {
                TapTargetHelper.getInstance().show(
                    this,
                    findView(R.id.ivSave) as ImageButton?,
                    getString(R.string.message_save_contact_tip),
                    "",
                    true,
                    true,
                    false,
                    40,
                    this
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter starts empty in selection mode, with this activity passed in as its listener.
     * Each LiveData emission, bound to this activity's lifecycle, replaces contacts and re-applies
     * the shared search query.
     */
    private fun setContactsSource(contacts: LiveData<List<ContactEntity>>) {
        contactsAdapter = ContactListAdapter(this, ArrayList<ContactEntity>(), this, null)
        contactsAdapter!!.setSelectionMode(true)
        (findView(R.id.rvContacts) as RecyclerView).adapter = contactsAdapter
        contacts.observe(this) { items ->
            this.contacts = items

            // An empty result hides the list, shows the empty label and tells TapTargetHelper that
            // there are no contacts.
            if (items == null || items.isEmpty()) {
                (findView(R.id.rlContacts) as RelativeLayout).visibility = View.GONE
                (findView(R.id.tvNoContacts) as TextView).visibility = View.VISIBLE
                TapTargetHelper.getInstance().setNoContacts(true)
            } else {
                (findView(R.id.tvNoContacts) as TextView).visibility = View.GONE
                TapTargetHelper.getInstance().setNoContacts(false)
            }

            filterContacts(SearchQueryHolder.getInstance().searchQuery)
        }
    }

    /**
     * Hides both optional containers, then shows only the one for the checked id. Any other id
     * leaves both hidden.
     */
    private fun updateLastSeenContainers(checkedId: Int) {
        (findView(R.id.rlCustomContainer) as RelativeLayout).visibility = View.GONE
        (findView(R.id.rlTimeContainer) as RelativeLayout).visibility = View.GONE

        when (checkedId) {
            R.id.rbCustom -> (findView(R.id.rlCustomContainer) as RelativeLayout).visibility =
                View.VISIBLE
            R.id.rbTime -> (findView(R.id.rlTimeContainer) as RelativeLayout).visibility =
                View.VISIBLE
        }
    }

    /**
     * Returns false and shows a toast when the first name is empty. Otherwise it writes the user
     * or contact and returns true. Only the contact branch sets RESULT_OK with the saved entity
     * under "CONTACT".
     */
    private fun saveContact(): Boolean {
        if (TextUtils.isEmpty((findView(R.id.etFirstName) as EditText).text)) {
            Logger.toast(applicationContext, getString(R.string.message_empty_first_name))
            return false
        }

        if (contactType == CONTACT_TYPE_USER) {
            val user = this.user ?: UserEntity()

            user.firstName = (findView(R.id.etFirstName) as EditText).text.toString()
            user.lastName = (findView(R.id.etLastName) as EditText).text.toString()
            user.phoneNumber = (findView(R.id.etNumber) as EditText).text.toString()
            user.profilePic = photoPath

            // An existing user is updated. If that user is the current one, UserManager is handed
            // the edited object.
            if (this.user != null) {
                ChatDataRepository.UserRepository.updateUser(applicationContext, user)

                if (user.currentUser) {
                    UserManager.getInstance().setCurrentUser(user)
                }
            } else {
                val contacts: MutableList<ContactEntity> = ArrayList()

                // Collects the contacts marked in the list, resetting each contactId to 0L before
                // they are saved with the new user.
                if (this.contacts != null) {
                    for (contact in this.contacts!!) {
                        if (contact.isMarked) {
                            contact.contactId = 0L
                            contacts.add(contact)
                        }
                    }
                }

                // The first user is stored as the current one, so a later start finds it flagged.
                user.currentUser = UserManager.getInstance().getCurrentUser() == null
                ChatDataRepository.UserRepository.saveUserWithContacts(
                    applicationContext,
                    user,
                    contacts
                )
            }
        } else if (contactType == CONTACT_TYPE_CONTACT) {
            // A new contact gets a random profile colour and the CONTACT type. An edited one keeps
            // both.
            val contact = this.contact ?: ContactEntity().apply {
                profileColor = AppUtils.randomColor()
                contactType = CONTACT
            }

            contact.lastUpdated = System.currentTimeMillis()
            contact.firstName = (findView(R.id.etFirstName) as EditText).text.toString()
            contact.lastName = (findView(R.id.etLastName) as EditText).text.toString()
            contact.number = (findView(R.id.etNumber) as EditText).text.toString()
            contact.profilePic = photoPath

            // Ties the contact to the current user, or to 0L when there is none.
            contact.refUserId =
                UserManager.getInstance().getCurrentUser()?.userId ?: 0L

            val selectedLastSeenType = getSelectedLastSeenType()

            // customStatus is overwritten only for LAST_SEEN and CUSTOM. For other statuses the
            // previous text stays stored.
            if (selectedLastSeenType == LAST_SEEN) {
                contact.customStatus = (findView(R.id.tvTime) as TextView).text.toString()
            } else if (selectedLastSeenType == CUSTOM) {
                contact.customStatus = (findView(R.id.etCustom) as EditText).text.toString()
            }

            contact.onlineStatus = selectedLastSeenType

            // A contact that came in through the intent is saved in place. A new one is inserted.
            if (this.contact == null) {
                ChatDataRepository.insertContact(applicationContext, contact)
            } else {
                ChatDataRepository.saveContact(applicationContext, contact)
            }

            val intent = Intent()

            intent.putExtra("CONTACT", contact)
            setResult(RESULT_OK, intent)
        }

        return true
    }

    /**
     * Opens the picker only when storage permission is held. The prompt is shown only when
     * askPermission is true.
     */
    private fun pickProfileImage(askPermission: Boolean) {
        if (PermissionManager.getInstance().hasStoragePermission(applicationContext)) {
            ActivityNavigator.openProfileImagePicker(this, PROFILE_PIC_REQUEST)
        } else if (askPermission) {
            PermissionManager.getInstance().requestStoragePermission(
                this, "Permission Required", REQUEST_CODE_PERMISSIONS
            )
        }
    }

    /**
     * Deletes the contact passed in through the intent.
     */
    private fun deleteContact() {
        ChatDataRepository.deleteContact(applicationContext, contact)
    }

    /**
     * On a successful pick, the new image name replaces photoPath, or null if the extra is
     * missing. The file from the previous pick in this session is then deleted and the new name is
     * remembered, so repeated picks leave only the latest file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PROFILE_PIC_REQUEST) {
            if (resultCode == RESULT_OK) {
                photoPath = null

                if (data != null) {
                    if (data.hasExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)) {
                        photoPath = data.getStringExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)
                    }
                }

                loadProfilePic(photoPath)

                MediaFileManager.deleteTypedFile(
                    applicationContext,
                    previousPhotoPath,
                    MediaFileManager.Companion.StorageType.PROFILE
                )

                previousPhotoPath = photoPath
            }
        }
    }

    /**
     * When creating a user while no current user exists, back is ignored. On a first visit, back
     * shows the save tip after 100 ms instead of leaving.
     */
    public override fun onBackPressed() {
        try {
            if (contactType == CONTACT_TYPE_USER
                && UserManager.getInstance().getCurrentUser() == null
            ) {
                return
            }

            if (firstVisit) {
                showSaveTipDelayed(100)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    /**
     * contactType, contact and user are read from the intent before setupListeners and the fill
     * methods use them. A contact passed in takes precedence over the type branches.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firstVisit = !GeneralPreferences.getInstance()
            .isTipShown(applicationContext, AddContactActivity::class.java.simpleName)

        setContentView(R.layout.activity_create_contact)

        if (intent != null) {
            if (intent.hasExtra("CONTACT_TYPE")) {
                val type = intent.getStringExtra("CONTACT_TYPE")
                // A present but null extra becomes "". That matches neither type, so the form is
                // left without a title or extra setup.
                contactType = type ?: ""
            }

            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT")
            }

            if (intent.hasExtra("USER")) {
                user = intent.getParcelableExtra("USER")
            }
        }

        setupListeners()

        if (contact != null) {
            fillContactFields()
        } else if (contactType == CONTACT_TYPE_CONTACT) {
            (findView(R.id.tvTitle) as TextView).text = getString(R.string.label_add_contact)
        } else if (contactType == CONTACT_TYPE_USER) {
            (findView(R.id.llLastSeenContainer) as LinearLayout).visibility = View.GONE

            if (user == null) {
                (findView(R.id.tvTitle) as TextView).text = getString(R.string.label_add_user)
                loadAllContacts()
            } else {
                (findView(R.id.tvTitle) as TextView).text =
                    getString(R.string.label_update_user_profile)
                fillUserFields()
            }
        }
    }

    /**
     * Wired to cbSelectAll in setupListeners. It marks or unmarks every loaded contact.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        selectAllContacts(isChecked)
    }

    override fun onClick(v: View) {
        AppUtils.hideKeyboard(this, v)

        when (v.id) {
            // Opens a 24-hour picker at calendar's hour and minute. The result comes back in
            // onTimeSet.
            R.id.btEditTime -> ThemedTimePickerDialog(
                this,
                this,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                true
            ).show()
            R.id.ivDelete -> showDeleteDialog()
            R.id.ivSave -> {
                // Outside the first visit, the first save tap tries an interstitial. If
                // AdHelper.showAd returns true, nothing is saved on that tap. adTried is already
                // set, so the next tap saves directly.
                val showInterstitial = !firstVisit && !adTried

                if (showInterstitial) {
                    adTried = true
                }

                val adShowing = showInterstitial && AdHelper.showAd(this, false)

                if (!adShowing) {
                    if (saveContact()) {
                        // After the first successful contact save, the tip is recorded as shown
                        // and the event is logged. Saving a user does not count.
                        if (firstVisit && contactType != CONTACT_TYPE_USER) {
                            GeneralPreferences.getInstance().setTipShown(
                                applicationContext,
                                AddContactActivity::class.java.simpleName,
                                true
                            )

                            Analytics.getInstance().logCreateFirstContact(false)
                        }

                        finish()
                    }
                }
            }
            R.id.ibBack -> onBackPressed()
            R.id.rlPicContainer -> pickProfileImage(true)
            // Rows carry their entity and position as view tags. Toggling isMarked here is what
            // saveContact reads later. The position check keeps notifyItemChanged within the
            // adapter's current item count.
            R.id.llContactContainer -> {
                try {
                    val contact = v.getTag(R.id.profileId) as ContactEntity
                    val position = v.getTag(R.id.position) as Int

                    contact.isMarked = !contact.isMarked

                    if (position < (contactsAdapter?.itemCount ?: 0)) {
                        contactsAdapter?.notifyItemChanged(position)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Retries the picker without prompting again. If permission was denied, nothing opens and the
     * prompt does not loop.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            pickProfileImage(false)
        }
    }

    /**
     * Every radio change updates the visible containers. On a first visit it also points at the
     * save button right away.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        updateLastSeenContainers(checkedId)

        if (firstVisit) {
            showSaveTipDelayed(0)
        }
    }

    override fun onOuterCircleClick(view: View?) {}

    override fun onTargetCancel(view: View?) {}

    /**
     * Tapping the highlighted save target acts as a tap on the save button itself.
     */
    override fun onTargetClick(view: View?) {
        if (view == findView(R.id.ivSave)) {
            (findView(R.id.ivSave) as ImageButton).performClick()
        }
    }

    override fun onTargetLongClick(view: View?) {}

    /**
     * Stores the picked time in calendar and shows it as "HH:mm" in tvTime. saveContact copies
     * tvTime into customStatus for LAST_SEEN.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute

        (findView(R.id.tvTime) as TextView).text = timeFormat.format(calendar.time)
    }
}
