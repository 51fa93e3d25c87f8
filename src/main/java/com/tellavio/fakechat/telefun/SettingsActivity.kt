/*
 * Shows the settings screen: profile picture add and remove, two checkbox preferences stored in
 * SessionManager, and links to chat settings. The current user is read once when the activity is
 * constructed, and its profilePic name is resolved to a file through MediaFileManager's PROFILE
 * storage. Picking a picture first checks storage permission: it requests permission with code
 * 5001, then launches the picker with code 6004. The picker's result feeds loadProfilePicture,
 * which writes the name back to the user record. Leaving the screen makes one attempt to show an
 * ad before it finishes with RESULT_OK.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout
import app.ads.PermissionManager
import app.ads.SessionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.util.ActivityNavigator
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class SettingsActivity : BannerActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Read once when the activity is created; later changes to the stored user are not seen here.
     */
    private val currentUser: UserEntity? = UserManager.getInstance().getCurrentUser()

    /**
     * Overwritten in onCreate by the user's saved picture name, which may be null.
     */
    private var profilePicPath: String? = "my_profile_pic.png"
    private var adTried = false

    /**
     * Resolves the stored name to a path and shows it only if the file exists and is larger than
     * 50 bytes. On success it shows the delete button, saves the name into the user record and
     * returns true. A missing or small file, or an exception, leaves the view unchanged and
     * returns false.
     */
    private fun loadProfilePicture(): Boolean {
        try {
            val path = MediaFileManager.getFilePath(applicationContext, profilePicPath,
                null, MediaFileManager.Companion.StorageType.PROFILE, false)

            if (!TextUtils.isEmpty(path)) {
                val file = File(path!!)
                if (file.exists() && file.length() > 50) {
                    findViewById<CircleImageView>(R.id.civProfilePic).setImageBitmap(null)
                    findViewById<CircleImageView>(R.id.civProfilePic).setImageURI(Uri.parse(path))
                    findViewById<RelativeLayout>(R.id.rlDeleteImage).visibility = View.VISIBLE

                    currentUser?.let {
                        it.profilePic = profilePicPath
                        ChatDataRepository.UserRepository.updateUser(applicationContext, it)
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun setupCheckboxes() {
        // Check if we have storage permission to load profile pic
        val hasPermission = PermissionManager.getInstance().hasStoragePermission(this)
        if (hasPermission) {
            loadProfilePicture()
        }

        // Checked states are set before the listeners are attached, so this first assignment does
        // not fire onCheckedChanged and write the same values back to SessionManager.
        findViewById<CheckBox>(R.id.cbTwentyFourHourTime).isChecked =
            SessionManager.getInstance().isMuted()
        findViewById<CheckBox>(R.id.cbAdvancedMediaPicker).isChecked =
            SessionManager.getInstance().isEnabled()

        findViewById<CheckBox>(R.id.cbTwentyFourHourTime).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.cbAdvancedMediaPicker).setOnCheckedChangeListener(this)
    }

    /**
     * When allowRequest is false, the screen never asks for permission again. This stops the
     * permission callback from starting another request after a denial.
     */
    private fun pickProfileImage(allowRequest: Boolean) {
        if (PermissionManager.getInstance().hasStoragePermission(applicationContext)) {
            startActivityForResult(Intent(this,
                ProfileImagePickerActivity::class.java), 6004)
        } else if (allowRequest) {
            PermissionManager.getInstance().requestStoragePermission(this,
                "Permission Required", 5001)
        }
    }

    /**
     * Deletes the file only when a path resolves, but always resets the view to the add
     * placeholder and clears the user's saved picture.
     */
    private fun deleteProfilePicture() {
        try {
            val path = MediaFileManager.getFilePath(applicationContext, profilePicPath,
                null, MediaFileManager.Companion.StorageType.PROFILE, false)
            if (path != null) {
                MediaFileManager.deleteFileAtPath(path)
            }

            findViewById<RelativeLayout>(R.id.rlDeleteImage).visibility = View.GONE
            findViewById<CircleImageView>(R.id.civProfilePic).setImageBitmap(null)
            findViewById<CircleImageView>(R.id.civProfilePic).setImageResource(
                R.drawable.ic_add_round
            )

            currentUser?.let {
                it.profilePic = null
                ChatDataRepository.UserRepository.updateUser(applicationContext, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupClickListeners() {
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAddImage).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlDeleteImage).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTimeFormat).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChatSettings).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAdvancedMediaPicker).setOnClickListener(this)
    }

    private fun showRemovePhotoDialog() {
        // The dialog cannot be dismissed by tapping outside it, so only OK removes the photo and
        // Cancel does nothing.
        TransparentAlertDialogBuilder(this)
            .setCancelable(false)
            .setTitle(R.string.photo_will_be_removed)
            .setPositiveButton(R.string.OK) { _, _ -> deleteProfilePicture() }
            .setNegativeButton(R.string.Cancel) { _, _ -> }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 6004 && resultCode == RESULT_OK) {
            try {
                // The picker returns the saved image name under IMAGE_NAME_KEY; if that extra is
                // missing, the name becomes null before loadProfilePicture runs.
                profilePicPath = if (data?.hasExtra(
                        ProfileImagePickerActivity.IMAGE_NAME_KEY) == true
                ) {
                    data.getStringExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY)
                } else {
                    null
                }

                loadProfilePicture()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The first back press tries to show an ad once. If the ad shows, the screen stays open, and
     * the next press finishes with RESULT_OK because adTried is already true.
     */
    override fun onBackPressed() {
        var showingAd = false

        if (!adTried) {
            adTried = true
            showingAd = AdHelper.showAd(this, false)
        }

        if (!showingAd) {
            setResult(RESULT_OK)
            super.onBackPressed()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cbTwentyFourHourTime -> SessionManager.getInstance().setMuted(isChecked)
            R.id.cbAdvancedMediaPicker -> SessionManager.getInstance().setAdvancedMediaPickerEnabled(isChecked)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlAddImage -> pickProfileImage(true)
            R.id.rlDeleteImage -> showRemovePhotoDialog()
            // Tapping the whole row toggles its checkbox through performClick, which fires
            // onCheckedChanged just like a direct tap.
            R.id.rlTimeFormat -> findViewById<CheckBox>(R.id.cbTwentyFourHourTime).performClick()
            R.id.rlChatSettings -> ActivityNavigator.openChatSettings(this, null)
            R.id.rlAdvancedMediaPicker -> findViewById<CheckBox>(
                R.id.cbAdvancedMediaPicker).performClick()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        profilePicPath = currentUser?.profilePic
        setupClickListeners()
        setupCheckboxes()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant results are not read here. pickProfileImage checks the permission again and,
        // because allowRequest is false, does nothing if it was denied.
        if (requestCode == 5001) pickProfileImage(false)
    }
}
