/*
 * Lets the user pick an image from a content or gallery app, crop it in a CropImageView, and
 * return the saved image's name to the caller. onCreate opens a chooser from
 * createGalleryChooserIntent, which also sets imageUri to a temp file URI. onActivityResult
 * decides between that temp file and the returned URI, and loadImageFromUri sends it to one of
 * three loaders. Saving scales the crop, writes it on an IO coroutine, and finishes through
 * onImageSaved on the main thread. pickedData is kept in the instance state so a recreated
 * activity can show the pick again.
 */
package com.tellavio.fakechat.telefun.utility_activities

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import app.ads.PermissionManager
import app.util.Logger
import com.tellavio.fakechat.telefun.BaseActivity
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileImagePickerActivity : BaseActivity(), View.OnClickListener {


    private var cropImageView: CropImageView? = null
    /**
     * URI of profile.png in the external cache; null when there is no external cache dir. It is
     * rebuilt in onCreate on recreation because it is not saved in the bundle.
     */
    private var imageUri: Uri? = null
    /**
     * Target from the IMAGE_NAME_KEY extra; when non-empty, the bitmap is saved with
     * saveBitmapToFolder instead of saveBitmap.
     */
    private var imagePath: String? = null
    // The picker's result, handled again when the activity is recreated
    private var pickedData: Intent? = null

    /**
     * Runs on Dispatchers.IO. Any exception leaves saved null, which onImageSaved treats as
     * failure, and the result is always handed back on the main thread.
     */
    private suspend fun saveProfileBitmap(bitmap: Bitmap?) {
        var saved: String? = null
        try {
            if (!TextUtils.isEmpty(imagePath)) {
                saved = MediaFileManager.saveBitmapToFolder(applicationContext, bitmap, null, imagePath, StorageType.PROFILE,null)
            } else {
                saved = MediaFileManager.saveBitmap(applicationContext, bitmap, null, StorageType.PROFILE,null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        withContext(Dispatchers.Main) { onImageSaved(saved) }
    }


    private fun loadImageFromUri(uri: Uri, fromFile: Boolean) {
        if (!fromFile) {
            if (uri.toString().contains("com.google.android.apps.photos")) {
                showImageFromUri(uri)
            } else if (uri.toString().contains("/images/")) {
                val path = getColumnValue(uri, MediaStore.Images.Media.DATA)
                showImageFromPath(path)
            } else {
                cropImageView?.setImageUriAsync(uri)
            }
        } else {
            // For the temp file only the URI's path part is used.
            val path = File(uri.path).absolutePath
            showImageFromPath(path)
        }
    }

    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Only builds the URI and does not create the file. The fixed name means every pick and every
     * recreation points at the same file.
     */
    private fun createTempImageUri(): Uri? {
        if (externalCacheDir != null) {
            val file = File(externalCacheDir!!.path, "profile.png")

            return Uri.fromFile(file)
        }

        return null
    }

    /**
     * Queries one column and reads the first row. Any exception is logged and gives null, which
     * showImageFromPath turns into a cancel.
     */
    private fun getColumnValue(uri: Uri, column: String): String? {
        try {
            val projection = arrayOf(column)
            val cursor = contentResolver.query(uri, projection, null, null, null)
            // Returns null when the query yields no cursor. The cursor is closed once read, also
            // when reading throws.
            cursor?.moveToFirst() ?: return null

            val columnIndex = cursor.getColumnIndex(projection[0])
            return cursor.use { it.getString(columnIndex) }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null

    }

    private fun initViews() {
        cropImageView = findViewById<View>(R.id.crop_image_view) as CropImageView
        findViewById<View>(R.id.crop_btn_rotate_left).setOnClickListener(this)
        findViewById<View>(R.id.crop_btn_rotate_right).setOnClickListener(this)
        findViewById<View>(R.id.crop_btn_reset).setOnClickListener(this)
        findViewById<View>(R.id.crop_btn_save).setOnClickListener(this)
        findViewById<View>(R.id.profile_picker_close).setOnClickListener(this)
    }

    private fun launchPickerIntent() {
        val galleryIntents = createGalleryChooserIntent()
        startActivityForResult(galleryIntents, PixResultCode)
    }

    /**
     * The data intent is attached whatever the result, so IMAGE_NAME_KEY may hold null on cancel.
     */
    private fun finishWithResult(result: Boolean, data: Intent) {
        setResult(if (result) RESULT_OK else RESULT_CANCELED, data)
        finish()
    }

    /**
     * An empty or null path cancels the whole activity. Decoding is bounded by 1440 in both
     * dimensions, and the orientation is then fixed using the file at path.
     */
    private fun showImageFromPath(path: String?) {
        if (TextUtils.isEmpty(path)) {
            cancelAndFinish()
            return
        }

        val maxSize = 1440
        if (path != null) {
            val bitmap = MediaFileManager.decodeSampledBitmap(path, maxSize, maxSize)
            cropImageView?.setImageBitmap(MediaFileManager.fixBitmapOrientation(bitmap, path))
        }
    }

    /**
     * Only IOException is caught here. Other exceptions reach onActivityResult's catch, which also
     * cancels.
     */
    private fun showImageFromUri(uri: Uri?) {
        if (uri == null) {
            cancelAndFinish()
            return
        }

        try {
            val maxSize = 1440
            val bitmap = MediaFileManager.decodeSampledBitmapFromUri(this, uri, maxSize, maxSize)
            cropImageView?.setImageBitmap(bitmap)
        } catch (e: IOException) {
            e.printStackTrace()
            cancelAndFinish()
        }
    }

    /**
     * The current crop is scaled with a 720 limit before saving. If cropping or scaling throws,
     * the activity finishes without an explicit result, so the caller sees RESULT_CANCELED.
     */
    private fun saveCroppedImage() {
        try {
            val croppedImage = MediaFileManager.scaleBitmap(cropImageView?.croppedImage, 720)
            CoroutineScope(Dispatchers.IO).launch { saveProfileBitmap(croppedImage) }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Success means only that a name came back. runOnUiThread lets finishing happen on the UI
     * thread whichever thread calls this.
     */
    override fun onImageSaved(name: String?) {
        val success = name != null
        Logger.identity(applicationContext, if (success) "Image saved $name" else "Image save failed...")

        val data = Intent()
        data.putExtra(IMAGE_NAME_KEY, name)

        runOnUiThread {
            finishWithResult(success, data)
        }
    }

    /**
     * Cases: no intent, or an ACTION_IMAGE_CAPTURE action, reads the temp file. Any other intent
     * uses its data URI and falls back to the temp file when that is null. A request code other
     * than PixResultCode, or a non-OK result, cancels.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == PixResultCode) {
                    // A null result is stored as an empty Intent, so onCreate's getParcelable is
                    // non-null and the replay still happens after recreation.
                    pickedData = data ?: Intent()
                    val imageReturnedIntent = data
                    var fromFile = false

                    if (imageReturnedIntent == null) {
                        fromFile = true
                    } else if (imageReturnedIntent.action != null) {
                        fromFile = imageReturnedIntent.action == MediaStore.ACTION_IMAGE_CAPTURE
                    }

                    // fromFile true means the image comes from the temp file: no returned intent, or a
                    // camera-capture action. Otherwise the URI the picker returned is used.
                    var uri: Uri? = if (fromFile) imageUri else if (imageReturnedIntent != null) imageReturnedIntent.data else null
                    if (uri == null) {
                        fromFile = true
                        uri = imageUri
					}

                    // When both the returned URI and the temp URI are null, nothing is loaded and
                    // the activity stays open.
                    if (uri != null) {
                        this.loadImageFromUri(uri, fromFile)
                    }
				} else {
                    cancelAndFinish()
                }
            } else {
                cancelAndFinish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            cancelAndFinish()
        }
    }

    /**
     * Rotation is in steps of 90 degrees. Close finishes without a result, which the caller
     * receives as cancelled.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.crop_btn_reset -> this.cropImageView?.resetCropRect()
            R.id.crop_btn_rotate_right -> this.cropImageView?.rotateImage(90)
            R.id.crop_btn_rotate_left -> this.cropImageView?.rotateImage(-90)
            R.id.crop_btn_save -> this.saveCroppedImage()
            R.id.profile_picker_close -> finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_image_picker)


        // check for runtime permissions
        if (!PermissionManager.getInstance().hasStoragePermission(applicationContext)) {
            // request the Storage permission
            PermissionManager.getInstance().requestStoragePermission(this, "", 1)
        }

        // getting the image name from the starting intent
        val intent = intent
        if (intent != null) {
            // IMAGE_NAME_KEY is read here as the save target and written back in onImageSaved as
            // the saved name.
            if (intent.hasExtra(IMAGE_NAME_KEY)) {
                imagePath = intent.getStringExtra(IMAGE_NAME_KEY)
            }
        }

        initViews()
        // The picker opens as soon as the activity is first created. The cropper only gets an image
        // once a result returns, and a recreated activity shows that result again.
        if (savedInstanceState == null)
            launchPickerIntent()
        else {
            // The temp URI must exist before the replay, because a replayed capture result reads
            // from imageUri.
            imageUri = createTempImageUri()
            savedInstanceState.getParcelable<Intent>("PICKED_DATA")?.let { onActivityResult(PixResultCode, RESULT_OK, it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // May be null when nothing was picked yet; then no replay happens on recreation.
        outState.putParcelable("PICKED_DATA", pickedData)
    }

    // create the gallery picker intent
    fun createGalleryChooserIntent(): Intent {
        // Side effect: the temp URI must be set before the picker's result arrives.
        imageUri = createTempImageUri()

        val galleryIntents = ArrayList<Intent>()
        val getIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = CROP_IMAGE_TYPE }
        val resInfo = packageManager.queryIntentActivities(getIntent, 0)

        for (info in resInfo) {
            val intent = Intent(getIntent).apply {
                setComponent(ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                setPackage(info.activityInfo.packageName)
            }

            galleryIntents.add(intent)
        }

        // the main gallery intent
        var mainIntent = galleryIntents.lastOrNull() ?: getIntent
        // The system DocumentsActivity is preferred as the main entry, otherwise the last resolved
        // activity is used. If none resolved, the generic intent is used and the list stays as
        // built.
        for (intent in galleryIntents) {
            if (intent.component?.className == "com.android.documentsui.DocumentsActivity") {
                mainIntent = intent
                break
            }
        }

        // the remaining intents become the chooser's initial intents
        galleryIntents.remove(mainIntent)

        // create the picker intent
        val chooserIntent = Intent.createChooser(mainIntent, "Select source")
        // The rest appear as extra chooser entries. For example, resolved A, B and
        // DocumentsActivity give DocumentsActivity as main, with A and B as initial intents.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, galleryIntents.toTypedArray<Parcelable>())
        return chooserIntent
    }

    companion object {
        /**
         * Used both as the input extra (save target) and the output extra (saved name).
         */
        val IMAGE_NAME_KEY = "IMAGE_NAME"
        private val CROP_IMAGE_TYPE = "image/*"

        // request code for the image picker
        private val PixResultCode = 6003
    }

}
