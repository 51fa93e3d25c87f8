/*
 * Lets the user pick an image from a gallery, a chooser or the camera, edit it in a crop view and
 * save it, then returns the saved file name and its details to the caller. onCreate reads the
 * storage type, sub-folder, wallpaper flag, name and source from the launching intent and opens
 * the source. onActivityResult turns the returned URI or camera file into a bitmap shown in
 * cropImageView, through loadImageFromPath, loadImageFromUri or the view's own async loader. The
 * save buttons either crop and scale the view's image or re-decode the source and reapply the
 * tracked rotation and flip. saveImage then writes the bitmap on an IO coroutine, and onImageSaved
 * sets the result and finishes. The camera file URI and the last picked result are kept in saved
 * state, so a recreated activity can show the image again.
 */
package com.tellavio.fakechat.telefun.utility_activities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import app.ads.PermissionManager
import app.util.AppUtils
import com.tellavio.fakechat.telefun.BaseActivity
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.utils.MediaFileManager as ImageHelper
import kotlinx.android.synthetic.main.activity_media_picker_crop.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

class MediaPickerActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * INTENT_IMAGE_PICKER and REQUEST_TAKE_PHOTO are request codes matched in
         * onActivityResult. The REQUEST_SOURCE values are what callers pass as INTENT_TYPE to
         * choose the source in launchSource. Both size constants are passed to the decode and
         * scale helpers as the requested size.
         */
        private const val INTENT_IMAGE_PICKER = 6003
        private const val REQUEST_TAKE_PHOTO = 6009
        private const val REQUEST_SOURCE_GALLERY = 1001
        private const val REQUEST_SOURCE_CAMERA = 1002
        private const val REQUEST_SOURCE_CHOOSER = 1003
        private const val CROPPED_IMG_SIZE = 1440
        private const val SELECTED_IMG_SIZE = 1440
    }

    /**
     * The full-image save re-decodes from currentImagePath when it is set, and otherwise from
     * currentImageUri. loadImageFromUri clears the path so that the URI branch is taken.
     */
    private  var currentImagePath: String? = null
    private var currentImageUri: Uri? = null
    /**
     * Holds the sum of rotate clicks in degrees; for example, two left clicks give -180. The
     * full-image save rotates by this amount because it re-decodes the unrotated source.
     */
    private var rotation = 0
    // Whether the flip button has mirrored the shown image; the full-image save mirrors it too.
    private var flipped = false

    private var subDir: String? = null
    private var isWallpaper = false
    private var imageName: String? = null
    /**
     * The storage type, sub-folder and name come from the launching intent and are passed
     * unchanged to the save helpers.
     */
    private var imageType: ImageHelper.Companion.StorageType =
        ImageHelper.Companion.StorageType.MEDIA
    /**
     * Size of the bitmap actually saved. saveImageAsync sets these, and they are returned as
     * IMAGE_WIDTH and IMAGE_HEIGHT.
     */
    private var imageHeight = 0
    private var imageWidth = 0
    /**
     * Points to the camera's temp file. It is kept in saved state because the camera app writes to
     * that file while this activity may be destroyed.
     */
    private var outputFileUri: Uri? = null
    // The source's result, handled again when the activity is recreated
    private var pickedRequest = 0
    private var pickedData: Intent? = null

    enum class MediaType {
        IMAGE, VIDEO, AUDIO
    }

    private var mediaType: MediaType? = null

    /**
     * The editing bars are shown before the empty check. An empty path cancels. Otherwise the
     * bitmap is decoded with SELECTED_IMG_SIZE as the requested width and height, then passed with
     * the path to fixBitmapOrientation before it is shown.
     */
    private fun loadImageFromPath(path: String) {
        rlSaveContainer?.visibility = View.VISIBLE
        rlTaskBar?.visibility = View.VISIBLE
        if (TextUtils.isEmpty(path)) {
            finishWithCancel()
            return
        }

        val imageBitmap = ImageHelper.decodeSampledBitmap(
            path,
            SELECTED_IMG_SIZE,
            SELECTED_IMG_SIZE
        )

        currentImagePath = path

        val correctedBitmap = ImageHelper.fixBitmapOrientation(imageBitmap, path)
        cropImageView?.setImageBitmap(correctedBitmap)
    }

    private fun loadImageFromUri(uri: Uri?) {
        rlSaveContainer?.visibility = View.VISIBLE
        rlTaskBar?.visibility = View.VISIBLE
        if (uri == null) {
            finishWithCancel()
            return
        }

        // Any decode failure cancels the activity.
        try {
            currentImageUri = uri
            currentImagePath = null

            val imageBitmap = ImageHelper.decodeSampledBitmapFromUri(
                this,
                uri,
                SELECTED_IMG_SIZE,
                SELECTED_IMG_SIZE
            )
            cropImageView?.setImageBitmap(imageBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            finishWithCancel()
        }
    }

    /**
     * A null bitmap, for example when nothing was cropped, cancels at once. Otherwise the file is
     * written in a coroutine on Dispatchers.IO so the main thread stays free while the progress
     * bar shows.
     */
    private fun saveImage(bmp: Bitmap?) {
        if (bmp == null) {
            finishWithCancel()
        }
        else{

            CoroutineScope(Dispatchers.IO).launch {
                saveImageAsync(bmp!!)
            }
        }
    }

    // Mirrors the bitmap left to right when the shown image is flipped
    private fun flip(bmp: Bitmap?): Bitmap? {
        if (bmp == null || !flipped) return bmp
        // preScale(-1, 1) negates x, and createBitmap applies that matrix with filtering, so the
        // result is a mirrored copy of the same size.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, Matrix().apply { preScale(-1f, 1f) }, true)
    }

    /**
     * Runs on an IO thread. A non-empty imageName saves under that name; otherwise saveBitmap
     * chooses the name. The returned file name goes to onImageSaved on the main thread.
     */
    private suspend fun saveImageAsync(bmp: Bitmap) {
        imageHeight = bmp!!.height
        imageWidth = bmp.width
        val fileName = if (!TextUtils.isEmpty(imageName)) {
            ImageHelper.saveBitmapToFolder(
                applicationContext,
                bmp,
                subDir,
                imageName,
                imageType,
                null
            )

        } else {
            ImageHelper.saveBitmap(
                applicationContext,
                bmp,
                subDir,
                imageType,
                null
            )
        }

        withContext(Dispatchers.Main) {
            onImageSaved(fileName)
        }
    }

    /**
     * A null URI cancels. Only non-camera URIs are loaded here, and the loader is chosen by the
     * URI's text.
     */
    private fun handlePickedUri(uri: Uri?, fromCamera: Boolean) {
        if(uri==null){
            finishWithCancel()
            return
        }
        if (!fromCamera) {
            // Photo-app URIs are decoded directly from the URI. Media-store image URIs are looked
            // up for a file path so the path loader, with its orientation fix, can be used; if no
            // path is found, the view stays empty.
            val isFromGooglePhotos = uri?.toString()?.contains("com.google.android.apps.photos") == true
            when {
                isFromGooglePhotos -> {
                    loadImageFromUri(uri )
                    mediaType = MediaType.IMAGE
                }
                uri.toString().contains("/images/") -> {
                    mediaType = MediaType.IMAGE
                    val imagePath = queryColumn(uri,  MediaStore.Images.Media.DATA)
                    imagePath?.let {
                        loadImageFromPath(it)
                    }
                }
                else -> {
                    // Here the crop view loads the URI itself, and neither currentImagePath nor
                    // currentImageUri is set, so the full-image button is hidden.
                    tvSaveFullImage.visibility = View.GONE
                    mediaType = MediaType.IMAGE
                    rlSaveContainer?.visibility = View.VISIBLE
                    rlTaskBar?.visibility = View.VISIBLE
                    cropImageView?.setImageUriAsync(uri)
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val fileName = "Camera_tmp"
        // The temp file lives in app-specific external pictures storage. createTempFile adds a
        // generated part to the prefix, so each capture gets a new file.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            fileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        outputFileUri = Uri.fromFile(image)
        return image
    }


    private fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Reads one column from the first row. A null URI, no cursor, an empty result or any exception
     * gives null, and cursor.use closes the cursor after reading.
     */
    private fun queryColumn(uri: Uri?, column: String?): String? {
        return try {

            val filePathColumn = arrayOf(column)
            val cursor: Cursor?
            if (uri != null) {
                cursor = this.contentResolver.query(uri, filePathColumn, null, null, null)
                if (cursor != null) {
                    cursor.moveToFirst()
                }

                if (cursor == null) {
                    return null
                }

                cursor.use { it.getString(it.getColumnIndex(filePathColumn[0])) }
            } else null

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    private fun createGalleryChooser(): Intent {
        val galleryIntents = ArrayList<Intent>()
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        val listGallery: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
        for (res in listGallery) {
            val galleryIntent = Intent(intent)
            val info = res.activityInfo
            galleryIntent.component = ComponentName(info.packageName, info.name)
            galleryIntent.setPackage(res.activityInfo.packageName)
            galleryIntents.add(galleryIntent)
        }

        // The documents UI activity, if found, becomes the chooser's main intent; otherwise the
        // last match is used, or the generic intent if there are no matches. The main intent is
        // removed from the list so it is not offered a second time as an initial intent.
        var mainIntent = galleryIntents.lastOrNull() ?: intent
        for (galleryIntent in galleryIntents) {
            if (galleryIntent.component?.className == "com.android.documentsui.DocumentsActivity") {
                mainIntent = galleryIntent
                break
            }
        }
        galleryIntents.remove(mainIntent)

        val chooserIntent = Intent.createChooser(mainIntent, "Select source")

        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            galleryIntents.toTypedArray<Parcelable>()
        )

        return chooserIntent
    }


    private fun setupClickListeners() {
        ibFlip.setOnClickListener(this)
        ibRotateLeft.setOnClickListener(this)
        ibRotateRight.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        ibBack.setOnClickListener(this)
        tvSaveFullImage.setOnClickListener(this)

        // Wallpaper mode fixes the crop frame to the screen's width-to-height ratio and hides
        // full-image save, so only a crop in that ratio can be saved.
        if (isWallpaper) {
            tvSaveFullImage.visibility = View.GONE
            val requiredW = AppUtils.getScreenWidth()
            val requiredH = AppUtils.getScreenHeight()
            cropImageView?.setAspectRatio(requiredW, requiredH)
        }
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app resolves the capture intent, the camera is not started.
        if (intent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                finishWithCancel()
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is packageName plus .provider and must match the authority the
                // FileProvider is declared with. The camera writes the full photo into this file.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    packageName + ".provider",
                    photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, REQUEST_TAKE_PHOTO)
            }
        }
    }

    private fun launchGalleryPicker() {
        val getIntent = Intent(Intent.ACTION_GET_CONTENT)
        getIntent.type = "image/*"

        val chooserIntent = Intent.createChooser(getIntent, "Select Picture")

        startActivityForResult(chooserIntent, INTENT_IMAGE_PICKER)
    }

    private fun launchChooser() {
        val chooser = createGalleryChooser()
        startActivityForResult(chooser, INTENT_IMAGE_PICKER)
    }

    /**
     * An INTENT_TYPE value outside these three opens nothing.
     */
    private fun launchSource(requestSource: Int) {
        when (requestSource) {
            REQUEST_SOURCE_GALLERY -> launchGalleryPicker()
            REQUEST_SOURCE_CAMERA -> launchCamera()
            REQUEST_SOURCE_CHOOSER -> launchChooser()
        }
    }

    /**
     * The result is OK only when a file name came back. IMAGE_NAME, IMAGE_TYPE and IS_WALLPAPER
     * reuse the launching intent's key names, although IMAGE_TYPE now carries the MediaType. The
     * result is set and the progress bar hidden on the UI thread.
     */
    override fun onImageSaved(fileName: String?) {
        val intent = Intent()
        val result = fileName != null
        intent.putExtra("IMAGE_NAME", fileName)
        intent.putExtra("IMAGE_TYPE", mediaType)
        intent.putExtra("IS_WALLPAPER", isWallpaper)
        intent.putExtra("IMAGE_WIDTH", imageWidth)
        intent.putExtra("IMAGE_HEIGHT", imageHeight)
        runOnUiThread(Runnable {
            setResult(if (result) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
             progressBar?.visibility = View.GONE
             fileName.let { finish() }
        })
    }

        /**
         * The successful request and its data are recorded before handling, so onSaveInstanceState
         * can store them for replay. Any result that is not OK cancels.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                pickedRequest = requestCode
                pickedData = data
                try {
                    if (requestCode == INTENT_IMAGE_PICKER) {
                        var cameraResult = false
                        var uri: Uri? = null
                        // Null data, or data whose action is image capture, counts as a camera
                        // result and uses the stored outputFileUri. Otherwise the data's own URI
                        // is used.
                        if (data == null) {
                            cameraResult = true
                        } else {
                            val action = data.action
                            if (action != null) {
                                cameraResult = action == MediaStore.ACTION_IMAGE_CAPTURE
                            }
                        }

                        uri = if (cameraResult){
                            outputFileUri
                        }
                        else{
                            if (data != null) {
                                    data.data
                                } else {
                                    null
                                }
                        }
                        handlePickedUri(uri, cameraResult)

                    }
                    else if (requestCode == REQUEST_TAKE_PHOTO) {
                        //handle camera output
                        if (outputFileUri != null) {
                            mediaType = MediaType.IMAGE
                            val path = File(outputFileUri?.path)
                            loadImageFromPath(path.absolutePath)
                        }
                    } else {
                        finishWithCancel()
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    finishWithCancel()
                }
            } else {
                try {
                    finishWithCancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                    finishWithCancel()
                }
            }

        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.ibBack -> finish()
                R.id.ibFlip -> {
                    flipped = !flipped
                    cropImageView?.flipImageHorizontally()
                }
                R.id.ibRotateLeft -> {
                    rotation -= 90
                    cropImageView?.rotateImage(-90)
                }
                R.id.ibRotateRight -> {
                    rotation += 90
                    cropImageView?.rotateImage(90)
                }
                R.id.tvSave -> {
                    progressBar?.visibility = View.VISIBLE
                    // The crop save scales the cropped bitmap using CROPPED_IMG_SIZE. The
                    // full-image save below decodes the source again and applies the accumulated
                    // rotation itself.
                    saveImage(ImageHelper.scaleBitmap(cropImageView?.getCroppedImage(), CROPPED_IMG_SIZE))
                }
                R.id.tvSaveFullImage ->{
                    progressBar?.visibility = View.VISIBLE
                    // The path branch re-decodes the image, reapplies the orientation fix, then
                    // applies the clicked rotation and flip; for example, one right click rotates
                    // by 90. The URI branch skips the orientation step.
                    if (currentImagePath != null) {
                        try {
                            val originalBitmap = ImageHelper.decodeSampledBitmap(currentImagePath!!, SELECTED_IMG_SIZE, SELECTED_IMG_SIZE)
                            val correctedBitmap = ImageHelper.fixBitmapOrientation(originalBitmap, currentImagePath!!)
                            val rotatedBitmap = ImageHelper.rotateBitmap(correctedBitmap, rotation)
                            saveImage(flip(rotatedBitmap))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            finishWithCancel()
                        }
                    } else if (currentImageUri != null) {
                        currentImageUri?.let { uri ->
                            try {
                                val bitmap = ImageHelper.decodeSampledBitmapFromUri(
                                    this, uri, SELECTED_IMG_SIZE, SELECTED_IMG_SIZE)
                                val rotatedBitmap = ImageHelper.rotateBitmap(bitmap, rotation)
                                saveImage(flip(rotatedBitmap))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                finishWithCancel()
                            }
                        }
                    }
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_media_picker_crop)
            // Asks for storage permission without waiting for the answer; setup and opening the
            // source continue straight after.
            if (!PermissionManager.getInstance().hasStoragePermission(applicationContext)) {
                PermissionManager.getInstance().requestStoragePermission(this, "", 1)
            }

            //set values from intent
            var requestSource = REQUEST_SOURCE_CHOOSER
            val intent = getIntent()
            if (intent != null) {
                // Each field keeps its default unless the caller supplied that extra. The source
                // defaults to the chooser.
                if (intent.hasExtra("IMAGE_TYPE")) {
                    imageType =
                        intent.getSerializableExtra("IMAGE_TYPE") as ImageHelper.Companion.StorageType
                }
                if (intent.hasExtra("SUB_DIR")) {
                    subDir = intent.getStringExtra("SUB_DIR")
                }
                if (intent.hasExtra("IS_WALLPAPER")) {
                    isWallpaper = intent.getBooleanExtra("IS_WALLPAPER", false)
                }
                if (intent.hasExtra("IMAGE_NAME")) {
                    imageName = intent.getStringExtra("IMAGE_NAME")
                }
                if (intent.hasExtra("INTENT_TYPE")) {
                    requestSource =
                        intent.getIntExtra("INTENT_TYPE", REQUEST_SOURCE_CHOOSER)
                }
            }

            setupClickListeners()

            // A recreated activity keeps the camera's file and shows the picked image again, and
            // opens the source only on its first creation.
            outputFileUri = savedInstanceState?.getParcelable("OUTPUT_FILE_URI")
            if (savedInstanceState == null)
                launchSource(requestSource)
            else if (savedInstanceState.getInt("PICKED_REQUEST") != 0)
                // The replay passes RESULT_OK so the stored request is handled again as a success.
                // pickedRequest stays 0 until a pick succeeds, so nothing is replayed before then.
                onActivityResult(savedInstanceState.getInt("PICKED_REQUEST"), Activity.RESULT_OK, savedInstanceState.getParcelable("PICKED_DATA"))
        }

        /**
         * Stores the camera file URI and the last picked result, which onCreate reads back under
         * the same keys.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putParcelable("OUTPUT_FILE_URI", outputFileUri)
            outState.putInt("PICKED_REQUEST", pickedRequest)
            outState.putParcelable("PICKED_DATA", pickedData)
        }
}
