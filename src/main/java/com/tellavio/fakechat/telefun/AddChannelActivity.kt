/*
 * Creates a new channel contact, or edits one passed in under the "CONTACT" extra, and returns the
 * saved entity to the caller as the activity result. In edit mode the form is filled from the
 * contact and the title changes to the manage text. Tapping the picture runs a storage-permission
 * check (request 5001) and then the image picker (request 6004), and the returned file name is
 * kept in profilePicPath until save. Saving validates the name, writes the fields onto the entity,
 * and inserts or updates it through ChatDataRepository. It then deletes the replaced picture file
 * and finishes the activity.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.ads.Analytics
import app.ads.GeneralPreferences
import app.ads.PermissionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.util.ActivityNavigator
import app.util.AppUtils
import app.util.Logger
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import de.hdodenhof.circleimageview.CircleImageView

class AddChannelActivity : BannerActivity(), View.OnClickListener {

    /**
     * Holds findViewById results by id; getOrPut does not keep a null result, so a missing view is
     * looked up again on each call.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    private var contact: ContactEntity? = null
    /**
     * The picture file name that saveChannel writes to the entity; it is seeded from the contact
     * in edit mode and replaced by each picker result.
     */
    private var profilePicPath: String? = null
    /**
     * The last file picked in this session, so a later pick deletes the earlier, now unused, file.
     */
    private var originalProfilePath: String? = null
    /**
     * True until the first-save tip is recorded for this class name; a successful save while it is
     * set records the tip and logs the first-contact analytics event once.
     */
    private var tipPending: Boolean = false

    // ---------------------------------------------------------
    // Activity Lifecycle
    // ---------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GeneralPreferences.getInstance().let {
            tipPending = !(it.isTipShown(applicationContext, AddChannelActivity::class.java.simpleName))
        }
        setContentView(R.layout.activity_add_channel)

        // Intent data
        intent?.takeIf { it.hasExtra("CONTACT") }?.let {
            // Without the extra, contact stays null and the screen works in create mode.
            contact = it.getParcelableExtra("CONTACT")
        }

        setClickListeners()
        // Only edit mode pre-fills the form; a new channel starts with empty fields.
        contact?.let { populateFields() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // ---------------------------------------------------------
    // UI Setup
    // ---------------------------------------------------------
    private fun setClickListeners() {
        // These three views are the only ones routed to onClick.
        getCachedView(R.id.rlPicContainer)!!.setOnClickListener(this)
        getCachedView(R.id.ibBack)!!.setOnClickListener(this)
        getCachedView(R.id.ivSave)!!.setOnClickListener(this)
    }

    // ---------------------------------------------------------
    // Profile Picture Handling
    // ---------------------------------------------------------
    private fun showProfilePic(path: String?) {
        MediaFileManager.loadThumbnail(
            applicationContext,
            path,
            null,
            MediaFileManager.Companion.StorageType.PROFILE,
            R.drawable.ic_add_on_white,
            getCachedView(R.id.civProfilePic) as CircleImageView?,
            true
        )
    }

    /**
     * When permission is already held it opens the picker right away; otherwise it asks for
     * permission only if prompt is true.
     */
    private fun pickProfileImage(prompt: Boolean) {
        PermissionManager.getInstance().let { pm ->
            when {
                pm.hasStoragePermission(applicationContext) ->
                    ActivityNavigator.openProfileImagePicker(
                        this@AddChannelActivity,
                        6004
                    )

                // The permission result calls back with prompt false, so a denial ends here
                // instead of asking again in a loop.
                prompt -> pm.requestStoragePermission(
                    this@AddChannelActivity,
                    "Permission Required",
                    5001
                )
                else -> {
                    // no-op
                }
            }
        }
    }

    private fun populateFields() {
        (getCachedView(R.id.tvCreateUser) as TextView).text = getString(R.string.manage_channel)

        contact?.firstName?.takeIf { it.isNotEmpty() }?.let {
            (getCachedView(R.id.etChannelName) as EditText).append(contact?.firstName)
        }
        (getCachedView(R.id.etDescription) as EditText).setText(contact?.channelDescription)

        // Seeding the path from the contact means saving without a new pick keeps the existing
        // picture.
        profilePicPath = contact?.profilePic
        showProfilePic(profilePicPath)
    }

    // ---------------------------------------------------------
    // Save Channel
    // ---------------------------------------------------------
    private fun saveChannel(): Boolean {
        val name = (getCachedView(R.id.etChannelName) as EditText).text
        // An empty name shows a toast and returns false, so onClick leaves the activity open.
        if (TextUtils.isEmpty(name)) {
            Logger.toast(applicationContext, getString(R.string.err_channel_name))
            return false
        }

        // Read before the entity is changed, because in edit mode channel is the same object as
        // contact and its profilePic is overwritten below.
        val existingPic = contact?.profilePic
        // Only a new channel gets a random profile colour; an edited one keeps its own.
        val channel = contact ?: ContactEntity().apply { profileColor = AppUtils.randomColor() }

        // Apply data
        channel.apply {
            lastUpdated = System.currentTimeMillis()
            firstName = (getCachedView(R.id.etChannelName) as EditText).text.toString()
            profilePic = profilePicPath
            contactType = ContactEntity.ContactType.CHANNEL
            channelDescription = (getCachedView(R.id.etDescription) as EditText).text.toString()
            // Falls back to 0 when no user is signed in.
            refUserId = UserManager.getInstance().getCurrentUser()?.userId ?: 0L

            // Persist
            if (contact == null) {
                ChatDataRepository.insertContact(applicationContext, this)
            } else {
                ChatDataRepository.saveContact(applicationContext, this)
            }
        }

        // Cleanup old profile pic
        if (existingPic != null && existingPic != profilePicPath) {
            MediaFileManager.deleteTypedFile(
                applicationContext,
                existingPic,
                MediaFileManager.Companion.StorageType.PROFILE
            )
        }

        // The caller receives the saved channel, including its new fields, under the same
        // "CONTACT" key.
        Intent().apply { putExtra("CONTACT", channel) }.also {
            setResult(RESULT_OK, it)
        }
        return true
    }

    // ---------------------------------------------------------
    // Activity Results / Permissions
    // ---------------------------------------------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6004 && resultCode == RESULT_OK) {
            // If the key is missing, the path becomes null.
            profilePicPath = data?.takeIf { it.hasExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY) }
                ?.getStringExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)

            showProfilePic(profilePicPath)

            // Removes the file from the previous pick in this session. The contact's stored
            // picture is handled in saveChannel instead.
            MediaFileManager.deleteTypedFile(
                applicationContext,
                originalProfilePath,
                MediaFileManager.Companion.StorageType.PROFILE
            )

            originalProfilePath = profilePicPath
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the dialog, a grant opens the picker; a denial does nothing.
        if (requestCode == 5001) {
            pickProfileImage(false)
        }
    }

    // ---------------------------------------------------------
    // OnClickListener
    // ---------------------------------------------------------
    override fun onClick(view: View) {
        AppUtils.hideKeyboard(this, view)

        when (view.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlPicContainer -> pickProfileImage(true)
            R.id.ivSave -> {
                // The activity finishes only after a successful save.
                if (saveChannel()) {
                    if (tipPending) {
                        GeneralPreferences.getInstance()
                            .setTipShown(applicationContext, AddChannelActivity::class.java.simpleName, true)
                        Analytics.getInstance().logCreateFirstContact(false)
                    }
                    finish()
                }
            }
        }
    }

    // ---------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }
}
