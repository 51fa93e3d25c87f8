/*
 * Creates a new group or channel contact, or edits one passed in, together with a member list
 * supplied by the caller. onCreate reads the optional contact (edit mode), the members and the
 * group type from the intent. It then wires listeners, fills in existing info and shows the
 * members, in that order. A picture is chosen through a storage permission check, the picker
 * launched with request 6004, and onActivityResult. The first tap on the add row may show an ad
 * instead of saving. When no ad shows, saveGroup validates the name, fills and persists the entity
 * through ChatDataRepository, and returns it as RESULT_OK before the screen finishes.
 */
package com.tellavio.fakechat.telefun

import app.chats.GroupMemberListAdapter
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.Logger
import app.ads.PermissionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository

class CreateGroupActivity : BannerActivity(), View.OnClickListener {
    /**
     * Name of the picture currently shown; it is written to the entity's profilePic on save.
     */
    private var picPath: String? = null
    /**
     * File picked earlier in this session, deleted when another pick replaces it.
     */
    private var savedPicPath: String? = null
    private var contact: ContactEntity? = null
    private var members: MutableList<GroupMemberEntity>? = null
    private var adapter: GroupMemberListAdapter? = null
    private var groupType: String = "GROUP_TYPE_GROUP"
    /**
     * Set on the first add tap, so the ad is tried at most once per screen.
     */
    private var adTried = false

    private fun setupMembers() {
        adapter = GroupMemberListAdapter(ArrayList(), this, null)
        val recyclerView = findViewById<RecyclerView>(R.id.rvContacts)
        recyclerView.adapter = adapter
        if (adapter != null) {
            adapter?.setMembers(members)
            refreshAdapter()
        }

        findViewById<TextView>(R.id.tvMembers)
            .text = getString(R.string.x_members).replace("\$1", "" + members?.size, false)
    }

    private fun saveGroup(): Boolean {
        val etName = findViewById<EditText>(R.id.etGroupName)
        if (TextUtils.isEmpty(etName.text)) {
            // An empty type string (see onCreate) matches neither branch, so no toast is shown,
            // though the save is still refused.
            if (groupType == "GROUP_TYPE_GROUP") {
                Logger.toast(applicationContext, getString(R.string.err_group_name))
            } else if (groupType == "GROUP_TYPE_CHANNEL") {
                Logger.toast(applicationContext, getString(R.string.err_channel_name))
            }
            return false
        }
        val entity: ContactEntity
        val originalPath: String?
        val existing = contact
        // Editing reuses the passed contact so its identity is kept; a new one gets a random
        // profile colour.
        if (existing != null) {
            entity = existing
            // Captured before profilePic is overwritten below, so the replaced picture can be
            // deleted after saving.
            originalPath = existing.profilePic
        } else {
            entity = ContactEntity()
            entity.profileColor = AppUtils.randomColor()
            originalPath = null
        }
        entity.lastUpdated = System.currentTimeMillis()
        entity.firstName = etName.text.toString()
        entity.profilePic = picPath
        if ("GROUP_TYPE_GROUP" == groupType) {
            entity.contactType = ContactEntity.ContactType.GROUP
        } else if ("GROUP_TYPE_CHANNEL" == groupType) {
            entity.contactType = ContactEntity.ContactType.CHANNEL
        }
        // With no current user the contact is tied to id 0.
        entity.refUserId = UserManager.getInstance().getCurrentUser()?.userId ?: 0L

        val currentMembers = members
        // Nothing is written when no member list was passed, yet the result below is still
        // RESULT_OK.
        if (currentMembers != null) {
            // Only members that are not stored yet have no id
            val membersToSave = ArrayList<GroupMemberEntity>()
            for (m in currentMembers) {
                if (m.groupMemberId == 0L) membersToSave.add(m)
            }
            // New members are stored together with the entity; with no new members the contact
            // alone is inserted or updated.
            if (membersToSave.isNotEmpty()) ChatDataRepository.saveGroupMembers(
                application,
                entity,
                membersToSave
            )
            else if (contact == null) ChatDataRepository.insertContact(applicationContext, entity)
            else ChatDataRepository.saveContact(applicationContext, entity)
        }

        // Deletes the old picture only when a different one (or none) is now set.
        if (originalPath != null && originalPath != picPath)
            MediaFileManager.deleteTypedFile(applicationContext, originalPath, StorageType.PROFILE)

        val intent = Intent()
        intent.putExtra("CONTACT", entity)
        setResult(RESULT_OK, intent)
        return true
    }

    private fun pickProfileImage(askPermission: Boolean) {
        // After the permission result this runs with askPermission false, so a refusal does not
        // lead to another request.
        if (PermissionManager.getInstance().hasStoragePermission(applicationContext))  ActivityNavigator.openProfileImagePicker(this, 6004)
        else if (askPermission) PermissionManager.getInstance().requestStoragePermission(this, "Permission Required", 5001)
    }

    private fun setupListeners() {
        val rvContacts = findViewById<RecyclerView>(R.id.rvContacts)
        rvContacts.layoutManager =
            WrapContentLinearLayoutManager(applicationContext)
        findViewById<RelativeLayout>(R.id.rlPicContainer).setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener(this)
        val etName = findViewById<EditText>(R.id.etGroupName)
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                val name = findViewById<EditText>(R.id.etGroupName)
                // The add row is hidden while the name is empty, so saveGroup's empty-name check
                // is mainly a guard.
                if (name.text.length == 0) findViewById<RelativeLayout>(R.id.rlAdd).visibility = View.GONE
                else findViewById<RelativeLayout>(R.id.rlAdd).visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Channel mode relabels the hint and title; bindGroupInfo later overwrites the title when
        // editing.
        if (groupType == "GROUP_TYPE_CHANNEL") {
            etName.hint = getString(R.string.channel_name)
            findViewById<TextView>(R.id.tvTitle)
                .text = getString(R.string.new_channel)
        }
    }

    private fun refreshAdapter() {
        // Posted to the UI thread because notifyDataSetChanged must run there.
        if (adapter != null) runOnUiThread {
            try {
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun bindGroupInfo() {
        findViewById<TextView>(R.id.tvTitle)
            .text = getString(R.string.edit_group)
        if (!TextUtils.isEmpty(contact?.firstName)) {
            val etName = findViewById<EditText>(R.id.etGroupName)
            // The watcher is already attached, so appending the existing name makes the add row
            // visible.
            etName.append(contact?.firstName)
        }
        // Starting from the stored picture means saving without a new pick keeps it.
        picPath = contact?.profilePic
        MediaFileManager.loadThumbnail(
            applicationContext,
            picPath,
            null,
            StorageType.PROFILE,
            R.drawable.default_user,
            findViewById<CircleImageView>(R.id.civProfilePic),
            true
        )
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        returnedIntent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        if (requestCode == 6004) {
            if (resultCode == RESULT_OK) {
                // Stays null when the picker returns no name extra, which clears picPath.
                var name: String? = null
                if (returnedIntent != null && returnedIntent.hasExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)) name =
                    returnedIntent.getStringExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)
                MediaFileManager.loadThumbnail(
                    applicationContext,
                    name,
                    null,
                    StorageType.PROFILE,
                    R.drawable.default_user,
                    findViewById<CircleImageView>(R.id.civProfilePic),
                    true
                )
                picPath = name
                // Removes the previous pick from this session; the contact's original picture is
                // handled in saveGroup instead.
                MediaFileManager.deleteTypedFile(
                    applicationContext,
                    savedPicPath,
                    StorageType.PROFILE
                )
                savedPicPath = name
            }
        }
    }

    public override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // The keyboard is hidden on every tap, before the action runs.
        AppUtils.hideKeyboard(this, v)
        when (v.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlPicContainer -> pickProfileImage(true)
            R.id.rlAdd -> {
                var showing = false
                if (!adTried) {
                    adTried = true
                    showing = AdHelper.showAd(this, false)
                }
                // When the ad shows, this tap does not save; since adTried is set, the next tap
                // saves.
                if (!showing) {
                    if (saveGroup()) finish()
                }
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        val intent = getIntent()
        if (intent != null) {
            if (intent.hasExtra("CONTACT")) contact = intent.getParcelableExtra("CONTACT")
            if (intent.hasExtra("GROUP_MEMBER"))members = intent.getParcelableArrayListExtra("GROUP_MEMBER")
            if (intent.hasExtra("GROUP_TYPE")) groupType = intent.getStringExtra("GROUP_TYPE") ?: ""
        }
        setupListeners()
        // Runs after setupListeners so the edit title wins over the channel title.
        if (contact != null) bindGroupInfo()
        setupMembers()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retries the pick once permission handling ends, without asking again.
        if (requestCode == 5001) pickProfileImage(false)
    }
}
