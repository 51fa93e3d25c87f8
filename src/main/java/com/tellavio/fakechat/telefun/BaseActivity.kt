/*
 * Base for the app's screens: it applies the saved theme and system-bar look before the activity
 * is created, locks screens to portrait once a layout is set, and routes image picking and the
 * upgrade dialog through shared code. A caller builds a MediaItem, passes it to launchMediaPicker,
 * and the item is held in the media field until the picker result comes back. onActivityResult
 * then fills in its name and size, directly or after re-saving the bitmap on an IO coroutine, and
 * hands it to onImageSaved and onMediaPicked on the main thread.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.tellavio.fakechat.telefun.dialogs.ProFeaturesDialog
import com.tellavio.fakechat.telefun.dialogs.SocialLinksDialog
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import app.util.Themeable
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.github.dhaval2404.imagepicker.ImagePicker
import app.ads.Analytics
import app.ads.ThemeManager
import models.MediaItem

abstract class BaseActivity : AppCompatActivity(), Themeable, ProFeaturesDialog.ProChoiceListener {

    /**
     * The one pending picker request; set when the picker starts, read when its result arrives,
     * and cleared by the base onMediaPicked, so only one pick can be in flight at a time.
     */
    private var media: MediaItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the views are built with it; any failure
        // here is ignored and the activity keeps its default theme.
        try {
            when (ThemeManager.getTheme()) {
                ThemeManager.AppTheme.CLASSIC -> setTheme(R.style.LightTheme)

                ThemeManager.AppTheme.DAY -> {
                    setTheme(R.style.LightTheme2)
                    // Taking off translucent status and letting the window draw the bar
                    // backgrounds lets the theme colour the system bars.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Light themes get dark status-bar icons; this replaces any earlier flags,
                        // and the API 26 step below ORs dark navigation-bar icons onto that value.
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.decorView.systemUiVisibility =
                            window.decorView!!.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                }

                ThemeManager.AppTheme.DARK -> {
                    setTheme(R.style.DarkTheme)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Dark themes reset the flags to 0 so the bar icons return to their light
                        // default.
                        window.decorView.systemUiVisibility = 0
                    }
                }

                ThemeManager.AppTheme.NIGHT -> {
                    setTheme(R.style.NightTheme)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.decorView.systemUiVisibility = 0
                    }
                }

                ThemeManager.AppTheme.ARCTIC -> {
                    setTheme(R.style.LightTheme3)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        window.decorView.systemUiVisibility =
                            window.decorView!!.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                }

            }
        } catch (ignored: Exception) {
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Fired by ProFeaturesDialog; the event is logged only for the upgrade request code and a
     * matching result code.
     */
    override fun onResult(requestCode: Int, resultCode: Int) {
        if (requestCode == REQUEST_REMOVE_ADS && resultCode == RESULT_OK) {
            Analytics.getInstance().logNoAdsUpgrade(Analytics.AdAction.CLICK)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Portrait is forced after every layout inflation; a platform refusal is swallowed so the
     * layout still shows.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * NEW_TASK with CLEAR_TASK drops every activity in the current task, so MainActivity becomes
     * the root and Back does not return here.
     */
    fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    protected fun showSocialLinksDialog() {
        try {
            SocialLinksDialog.create(1)
                .show(supportFragmentManager, SocialLinksDialog::class.java.simpleName)
        } catch (ignored: Exception) {
        }
    }

    fun createMediaItem(folder: String?): MediaItem {
        // New items are always typed as images and carry only a folder; the file name stays null
        // until a pick completes.
        val media = MediaItem(folderName = folder)
        media.mediaType = MediaPickerActivity.MediaType.IMAGE
        return media
    }


    /**
     * The base version just ends the pending request; an override that skips super keeps media set
     * after the pick.
     */
    open fun onMediaPicked(mediaItem: MediaItem?) {
        media = null
    }

    fun showNoAdsDialog(isGallery: Boolean) {
        val fragment = ProFeaturesDialog.create(REQUEST_REMOVE_ADS, isGallery, this)
        fragment.show(supportFragmentManager, "ALERT_PRO_UPGRADE")
    }

    fun launchMediaPicker(mediaItem: MediaItem, generateName: Boolean = false) {
        // Gallery only, with results capped at 1440 by 1440 and 256 passed to the picker's
        // compress limit.
        startMediaPicker(mediaItem, false, 1440, 256, generateName)
    }

    private fun startMediaPicker(
        mediaItem: MediaItem,
        cameraOnly: Boolean,
        upperSize: Int,
        lowerSize: Int,
        generateName: Boolean
    ) {
        try {
            // Stored before launch so onActivityResult can find the item the result belongs to.
            media = mediaItem
            val picker = ImagePicker.with(this)
                .galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg"))
                .compress(lowerSize)
                .maxResultSize(upperSize, upperSize)
            var sourcePicker = if (cameraOnly) picker.cameraOnly() else picker.galleryOnly()
            // With generateName an existing name is kept, otherwise a random UUID plus ".jpg" is
            // used; a named item makes onActivityResult re-save the bitmap under that name.
            if (generateName) {
                val item = media
                if (item != null) item.fileName =
                    if (item.fileName != null) item.fileName else UUID.randomUUID()
                        .toString() + ".jpg"
            } else if (TextUtils.isEmpty(media?.fileName)) {
                val folder = media?.folderName
                val type = media?.storageType ?: MediaFileManager.Companion.StorageType.MEDIA
                val tempFile = MediaFileManager.getTypedFile(applicationContext, folder, type)
                    ?: return
                sourcePicker = sourcePicker.saveDir(tempFile)
            }
            // A missing picker activity is only logged; any other failure is dropped by the outer
            // catch, and in both cases media stays set.
            try {
                sourcePicker.start(MEDIA_PICKER_REQUEST)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } catch (ignored: Exception) {
        }
    }

    fun openSplashScreen() {
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no pending item are ignored, and a cancelled pick leaves media set.
        if (requestCode == MEDIA_PICKER_REQUEST) try {
            if (media == null) return
            if (resultCode == Activity.RESULT_OK) {
                // A named item means the picked image has to be copied under that name, so
                // decoding and writing move off the main thread.
                if (!TextUtils.isEmpty(media?.fileName)) {
                    val scope = CoroutineScope(Dispatchers.IO)
                    scope.launch {
                        saveImage(data)
                    }
                } else {
                    val selectedImage: File? = ImagePicker.getFile(data)
                    media?.fileName = selectedImage?.name
                    // With inJustDecodeBounds only the header is read, giving width and height
                    // without loading pixels; an unreadable file leaves both at -1.
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(selectedImage?.absolutePath, options)
                    media?.width = options.outWidth
                    media?.height = options.outHeight
                    onImageSaved(media?.fileName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun saveImage(data: Intent?) {
        val filePath: String? = ImagePicker.getFilePath(data)
        // A failed decode yields a null bitmap, and the stored size becomes 0 by 0.
        val bitmap = BitmapFactory.decodeFile(filePath)
        val imageHeight = if (bitmap != null) bitmap.height else 0
        val imageWidth = if (bitmap != null) bitmap.width else 0
        media?.height = imageHeight
        media?.width = imageWidth
        val folder = media?.folderName
        val name = media?.fileName
        val type = media?.storageType ?: MediaFileManager.Companion.StorageType.MEDIA
        // The name returned here, not the requested one, is what onImageSaved receives.
        val fileName = MediaFileManager.saveBitmapToFolder(
            applicationContext, bitmap, folder,
            name, type, null
        )
        // The callbacks touch UI state, so they are switched back to the main thread.
        withContext(Dispatchers.Main) {
            onImageSaved(fileName)
        }
    }

    open fun onImageSaved(fileName: String?) {
        // The final name is written before onMediaPicked runs so overrides see it; the base
        // onMediaPicked then clears media.
        media?.fileName = fileName
        onMediaPicked(media)
    }

    companion object {
        /**
         * Tags picker results so onActivityResult can tell them from other requests.
         */
        protected const val MEDIA_PICKER_REQUEST = 6017
        /**
         * Passed to ProFeaturesDialog and matched again in onResult.
         */
        const val REQUEST_REMOVE_ADS = 101
        /**
         * Private to this class; the picker result is compared with Activity.RESULT_OK instead.
         */
        private const val RESULT_OK = 201
    }
}
