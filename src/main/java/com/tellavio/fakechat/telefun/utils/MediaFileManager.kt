/*
 * Stores and loads the app's image files in a hidden folder inside the app's external files
 * directory. Each StorageType gets its own subfolder, and a parentLabel such as a contact id can
 * add one more level. Every path is built by getAppDirectory, then getTypeDirectory, then
 * getOrCreateDirectory, and each step creates a missing folder. Save methods write JPEGs and
 * return only the file name, which callers later pass back with the same type and parentLabel to
 * getFilePath or the Glide loaders. Delete jobs go to one shared thread pool and run under the
 * companion's lock; the bitmap helpers resize, rotate and decode images, and recycle their input
 * whenever they return a new bitmap.
 */
package com.tellavio.fakechat.telefun.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import app.relation.AdvancedWelbeTecRecord
import androidx.exifinterface.media.ExifInterface
import app.util.Themeable

/**
 * Holds no instance state; every member lives in the companion object, so callers use the methods
 * through the class name.
 */
class MediaFileManager {
    companion object {
        /**
         * Each label is the literal folder name made under the app directory, so changing a label
         * hides every file already saved under that type.
         */
        enum class StorageType(val label: String) {
            PROFILE("Profile"),
            MEDIA("Media"),
            EXPORTED("Exported"),
            STATUS("Status"),
            TMP("_tmp")
        }

        /**
         * A non-empty fileName gives a directory of that name, created inside the type folder, not
         * a plain file. An empty or null name gives the type folder itself. Any failure, including
         * storage not being mounted writable, gives null.
         */
        fun getTypedFile(context: Context?, fileName: String?, type: StorageType): File? {
            return try {
                val directoryPath = getTypeDirectory(context, type)
                    ?: return null
                if (!TextUtils.isEmpty(fileName)) getOrCreateDirectory(directoryPath, fileName) else directoryPath
            } catch (throwable: Throwable) {
                null
            }
        }

        fun getTypeDirectory(context: Context?, type: StorageType): File? {
            val directory = getAppDirectory(context) ?: return null
            return getOrCreateDirectory(directory, type.label)
        }

        /**
         * Anything under 50 bytes counts as invalid, which also catches the empty file that
         * getFilePath leaves when called with createIfMissing set to true, or a JPEG write that
         * stopped early.
         */
        fun isValidFile(path: String?): Boolean {
            val file = File(path)
            return file.exists() && file.length() >= 50L
        }

        fun loadImage(
            context: Context?,
            fileName: String?,
            parentLabel: String?,
            type: StorageType,
            placeholderResId: Int,
            targetImageView: ImageView?,
            decode: Boolean = false,
            includeThemeColor: Boolean = true
        ) {
            try {
                if (TextUtils.isEmpty(fileName)) {
                    return
                }
                if (targetImageView == null) {
                    return
                }
                // createIfMissing is false, so a missing file ends the call here and leaves the
                // placeholder unset, instead of creating an empty file for Glide to fail on.
                val filePath: String? = getFilePath(context, fileName, parentLabel, type, false)
                if (TextUtils.isEmpty(filePath)) {
                    return
                }
                // Skipping the memory cache makes a file overwritten under the same name show its
                // new content, instead of a cached bitmap from the old one.
                var options: RequestOptions = RequestOptions().skipMemoryCache(true)
                if (placeholderResId != 0) {
                    options = options.placeholder(placeholderResId)
                }
                Glide.with(targetImageView.getContext()).load(File(filePath)).apply(options)
                    .into(targetImageView)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        fun loadThumbnail(
            context: Context?,
            fileName: String?,
            parentLabel: String?,
            type: StorageType,
            placeholderResId: Int,
            targetImageView: ImageView?,
            compress: Boolean
        ) {
            try {
                if (TextUtils.isEmpty(fileName)) {
                    return
                }
                if (targetImageView == null) {
                    return
                }
                // Same lookup as loadImage; only the caching and sizing options below differ.
                val filePath: String? = getFilePath(context, fileName, parentLabel, type, false)
                if (TextUtils.isEmpty(filePath)) {
                    return
                }
                // Thumbnails may use the memory cache, so lists that show the same small image
                // over and over do not decode it each time.
                var options: RequestOptions = RequestOptions().skipMemoryCache(false)
                if (placeholderResId != 0) {
                    options = options.placeholder(placeholderResId)
                }
                if (compress) {
                    // Glide decodes down to a 150 by 150 box and crops the centre to fill it, for
                    // example a 1200 by 800 photo becomes a 150 by 150 centre square.
                    options = options.override(150, 150).centerCrop()
                }
                Glide.with(targetImageView.getContext()).load(File(filePath)).apply(options)
                    .into(targetImageView)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        fun saveBitmap(
            context: Context?,
            bitmap: Bitmap?,
            parentLabel: String?,
            type: StorageType,
            themeAware: Themeable?
        ): String? {
            // With no file name, saveBitmapJpeg makes a random one, so every call creates a new
            // file instead of overwriting one.
            return saveBitmapToFolder(context, bitmap, parentLabel, null, type, themeAware)
        }

        fun saveBitmapToFolder(
            context: Context?,
            bitmap: Bitmap?,
            parentLabel: String?,
            fileName: String?,
            type: StorageType,
            themeAware: Themeable?
        ): String? {
            return if (bitmap == null) {
                null
            } else {
                // Quality is fixed at 50 for every save made through these public entry points.
                saveBitmapJpeg(context, bitmap, parentLabel, fileName, type, 50, themeAware)
            }
        }

        private fun saveBitmapJpeg(
            context: Context?,
            bitmap: Bitmap,
            parentLabel: String?,
            fileName: String?,
            type: StorageType,
            quality: Int,
            themeAware: Themeable?
        ): String? {
            // The ".jpg" suffix is added only to the generated UUID; a given fileName is used
            // exactly as passed, with whatever extension it has.
            val actualFileName = if (!TextUtils.isEmpty(fileName)) fileName else UUID.randomUUID()
                .toString() + ".jpg"
            // Returns the bare file name, not a path, so the caller must keep the same type and
            // parentLabel to find the file again.
            return writeBitmapFile(
                context,
                bitmap,
                actualFileName,
                parentLabel,
                type,
                quality
            )
        }

        private fun writeBitmapFile(
            context: Context?,
            bitmap: Bitmap,
            fileName: String?,
            parentLabel: String?,
            type: StorageType,
            quality: Int
        ): String? {
            val appDir = getTypeDirectory(context, type)
                ?: return null
            // An empty or null parentLabel saves straight into the type folder; otherwise the
            // subfolder is created one level deep if needed.
            val saveDir = if (!TextUtils.isEmpty(parentLabel)) getOrCreateDirectory(
                appDir,
                parentLabel
            ) else appDir
            val file = File(saveDir, fileName)
            var outputStream: FileOutputStream? = null
            return try {
                // createNewFile does nothing when the file exists; FileOutputStream then truncates
                // it, so saving under an existing name replaces its content.
                file.createNewFile()
                outputStream = FileOutputStream(file)
                val format = Bitmap.CompressFormat.JPEG
                bitmap.compress(format, quality, outputStream)
                fileName
            } catch (exception: Exception) {
                exception.printStackTrace()
                null
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush()
                        outputStream.close()
                    } catch (ioException: Exception) {
                        ioException.printStackTrace()
                        // A stream that cannot be closed means the file is not usable
                        return null
                    }
                }
            }
        }

        private val executor: java.util.concurrent.Executor = Executors.newSingleThreadExecutor()
        private val handler: Handler = Handler(Looper.getMainLooper())
        /**
         * The queue has no bound, so the pool never starts more than its single core thread.
         * Queued jobs therefore run one at a time, in submission order. It is a var so that
         * getSafeExecutor can replace it after a shutdown.
         */
        private var threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
            1,
            3,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingDeque()
        )

        fun getFilePath(
            context: Context?,
            fileName: String?,
            parentLabel: String?,
            type: StorageType,
            createIfMissing: Boolean
        ): String? {
            // Every failure, including an IOException from createNewFile, gives null. Callers
            // cannot tell "missing" apart from "could not check".
            return try {
                if (TextUtils.isEmpty(fileName)) {
                    return null
                }
                val typeDirectory = getTypeDirectory(context, type)
                    ?: return null
                // Even a read-only lookup creates the parentLabel subfolder if it is absent.
                val saveDir = if (!TextUtils.isEmpty(parentLabel)) getOrCreateDirectory(
                    typeDirectory,
                    parentLabel
                ) else typeDirectory
                val file = File(saveDir, fileName)
                if (file.exists()) file.getAbsolutePath()
                else if (createIfMissing) {
                    // With createIfMissing set to true, the result points at a new empty file,
                    // which isValidFile rejects until something writes at least 50 bytes.
                    file.createNewFile()
                    file.getAbsolutePath()
                } else null
            } catch (throwable: Throwable) {
                null
            }
        }

        /**
         * Removes only the contact's media folder; deleteContactAsync also removes the profile
         * picture.
         */
        fun deleteContactMediaAsync(context: Context?, contact: ContactEntity?) {
            if (contact == null) {
                return
            }
            try {
                // The delete runs later on the pool thread, so the files may still exist when this
                // method returns.
                getSafeExecutor().execute(Runnable {
                    deleteContactMedia(
                        context,
                        contact
                    )
                })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * A null contactId returns at once; the list is read on the worker thread later, so the
         * caller should not change it after this call.
         */
        fun deleteConversationMediaAsync(
            context: Context?,
            conversationEntities: List<ConversationEntity>,
            contactId: Long?
        ) {
            if (contactId == null) {
                return
            }
            try {
                getSafeExecutor().execute(Runnable {
                    deleteConversationMedia(
                        context,
                        conversationEntities,
                        contactId
                    )
                })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        @Synchronized
        private fun deleteConversationMedia(
            context: Context?,
            conversations: List<ConversationEntity>,
            contactId: Long
        ) {
            try {
                val directory = getTypeDirectory(context, StorageType.MEDIA)
                // Media files sit at MEDIA/<contactId>/<imageUrl>; getOrCreateDirectory creates
                // the contact folder if it is absent, even though there is then nothing to delete.
                val safeDirectory =
                    if (directory != null) getOrCreateDirectory(directory, contactId.toString()) else null
                if (safeDirectory != null) {
                    for (conversation in conversations) {
                        // Entries with an empty imageUrl are skipped; an imageUrl is a file name
                        // inside the contact's media folder.
                        if (!TextUtils.isEmpty(conversation.imageUrl)) {
                            val file = File(safeDirectory, conversation.imageUrl)
                            // A repeated imageUrl is harmless: the second pass finds no file and
                            // skips it.
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        fun deleteContactAsync(context: Context?, contact: ContactEntity?) {
            if (contact == null) {
                return
            }
            try {
                getSafeExecutor().execute(Runnable {
                    deleteContactProfile(context, contact)
                })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * Same folder layout and lock as deleteConversationMedia, reading imageUrl from each
         * WelbeTecEntity.
         */
        @Synchronized
        private fun deleteWelbeTecFiles(
            context: Context?,
            records: List<WelbeTecEntity>,
            contactId: Long
        ) {
            try {
                val directory = getTypeDirectory(context, StorageType.MEDIA)
                val safeDirectory =
                    if (directory != null) getOrCreateDirectory(directory, contactId.toString()) else null
                if (safeDirectory != null) {
                    for (record in records) {
                        if (!TextUtils.isEmpty(record.imageUrl)) {
                            val file = File(safeDirectory, record.imageUrl)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        fun deleteWelbeTecFilesAsync(
            context: Context?,
            records: List<WelbeTecEntity>,
            contactId: Long
        ) {
            try {
                getSafeExecutor().execute(Runnable {
                    deleteWelbeTecFiles(
                        context,
                        records,
                        contactId
                    )
                })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        @Synchronized
        private fun deleteAdvancedWelbeTecFiles(
            context: Context?,
            records: List<AdvancedWelbeTecRecord>,
            contactId: Long
        ) {
            try {
                val directory = getTypeDirectory(context, StorageType.MEDIA)
                val safeDirectory =
                    if (directory != null) getOrCreateDirectory(directory, contactId.toString()) else null
                if (safeDirectory != null) {
                    for (record in records) {
                        // Records whose entity is null have a null imageUrl, which isEmpty treats
                        // as empty, so they are skipped.
                        if (!TextUtils.isEmpty(record.entity?.imageUrl)) {
                            val file = File(safeDirectory, record.entity?.imageUrl)
                            if (file.exists()) {
                                file.delete()
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        fun deleteAdvancedWelbeTecFilesAsync(
            context: Context?,
            records: List<AdvancedWelbeTecRecord>,
            contactId: Long
        ) {
            try {
                // Submits straight to threadPool and skips the shutdown check that getSafeExecutor
                // does.
                threadPool.execute(Runnable {
                    deleteAdvancedWelbeTecFiles(
                        context,
                        records,
                        contactId
                    )
                })
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * A null name returns at once; an empty name is caught by the isEmpty check in
         * deleteFileInFolder.
         */
        fun deleteTypedFile(context: Context?, fileName: String?, type: StorageType) {
            if (fileName != null) {
                deleteFileInFolder(context, fileName, null, type)
            }
        }

        fun deleteFileInFolder(
            context: Context?,
            fileName: String?,
            parentLabel: String?,
            type: StorageType
        ) {
            try {
                if (TextUtils.isEmpty(fileName)) {
                    return
                }
                // Unlike the other lookups, this builds the parentLabel path without creating it,
                // so deleting from a missing subfolder creates no folders.
                val appDir = getTypeDirectory(context, type)
                val deleteDir =
                    if (parentLabel != null) File(appDir, parentLabel) else appDir
                val file = File(deleteDir, fileName)
                if (file.exists()) {
                    file.delete()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        @Synchronized
        private fun deleteContactProfile(context: Context?, contact: ContactEntity?) {
            try {
                // Both methods hold the same companion lock, and Java monitors are re-entrant, so
                // calling the synchronized deleteContactMedia from here does not block.
                deleteContactMedia(context, contact)
                if (!TextUtils.isEmpty(contact?.profilePic)) {
                    // Profile pictures sit directly in the PROFILE folder, with no per-contact
                    // subfolder.
                    val profileDir = getTypeDirectory(context, StorageType.PROFILE)
                    if (profileDir != null) {
                        File(profileDir, contact?.profilePic).delete()
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        @Synchronized
        private fun deleteContactMedia(context: Context?, contact: ContactEntity?) {
            try {
                val mediaDir = getTypeDirectory(context, StorageType.MEDIA)
                // The folder name comes from contactId turned into a string; for example, contact
                // 42 maps to MEDIA/42.
                val removeDir =
                    if (mediaDir != null) getOrCreateDirectory(mediaDir, contact?.contactId.toString()) else null
                if (removeDir != null) {
                    // Only direct children are deleted. A non-empty subfolder does not delete, and
                    // then the folder itself does not delete either; neither failure raises an
                    // error.
                    for (child in removeDir.listFiles()) {
                        child.delete()
                    }
                    removeDir.delete()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        private fun getSafeExecutor(): ThreadPoolExecutor {
            // Shutting down the pool would make execute reject jobs, so a fresh pool with the same
            // settings replaces it first.
            if (threadPool.isShutdown) {
                threadPool = ThreadPoolExecutor(
                    1,
                    3,
                    60L,
                    TimeUnit.SECONDS,
                    LinkedBlockingDeque()
                )
            }
            return threadPool
        }

        fun fixBitmapOrientation(bitmap: Bitmap?, path: String): Bitmap? {
            if (bitmap == null) {
                return bitmap
            }
            var resultBitmap = bitmap
            try {
                val exifInterface = ExifInterface(path)
                // A missing or unreadable tag reads as ORIENTATION_NORMAL. Mirrored orientations
                // also leave the matrix unrotated, because only the three pure rotations are
                // handled.
                val orientation: Int = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val matrix = Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180.0f)
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90.0f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270.0f)
                }
                // Passing true turns on filtering, which smooths the pixels when the rotation
                // resamples them.
                val rotatedBitmap: Bitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true
                )
                // The platform may return the same object when the matrix does nothing; recycling
                // it then would ruin the returned bitmap, hence the identity check.
                if (rotatedBitmap != bitmap) {
                    recycleBitmap(bitmap)
                }
                resultBitmap = rotatedBitmap
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
            return resultBitmap
        }

        fun rotateBitmap(bitmap: Bitmap?, rotation: Int): Bitmap? {
            var actualRotation = rotation
            if (bitmap == null) {
                return null
            }
            // Kotlin's % keeps the sign, so 450 becomes 90 and -90 stays -90 (a counter-clockwise
            // turn); 360 becomes 0 and returns the input untouched.
            actualRotation %= 360
            if (actualRotation == 0) {
                return bitmap
            }
            try {
                val matrix = Matrix()
                matrix.postRotate(actualRotation.toFloat())
                val rotatedBitmap: Bitmap? = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    true
                )
                if (rotatedBitmap == null) {
                    return bitmap
                }
                // When a new bitmap is returned, the input is recycled, so the caller must only
                // use the returned one.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                    return rotatedBitmap
                }
                return bitmap
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                return bitmap
            }
        }

        fun scaleBitmap(inputBitmap: Bitmap?, maxDimension: Int): Bitmap? {
            if (inputBitmap == null) {
                return null
            }
            val originalWidth: Int = inputBitmap.getWidth()
            val originalHeight: Int = inputBitmap.getHeight()
            // Both sides must be below maxDimension to skip scaling; for example, 1000 by 600 with
            // a maximum of 1000 still goes on, and is kept at 1000 by 600 by the branch below.
            if (originalWidth < maxDimension && originalHeight < maxDimension) {
                return inputBitmap
            }
            val scaledWidth: Int
            val scaledHeight: Int
            // Landscape case: for 2000 by 1000 with a maximum of 1000, the width becomes 1000 and
            // the height becomes 1000 times 0.5, which is 500.
            if (originalWidth > originalHeight) {
                if (originalWidth > maxDimension) {
                    scaledWidth = maxDimension
                    scaledHeight =
                        (maxDimension * (originalHeight.toFloat() / originalWidth.toFloat())).toInt()
                } else {
                    scaledWidth = originalWidth
                    scaledHeight = originalHeight
                }
            } else if (originalWidth < originalHeight) {
                scaledHeight = maxDimension
                scaledWidth =
                    (maxDimension * (originalWidth.toFloat() / originalHeight.toFloat())).toInt()
            } else {
                // A square always goes to maxDimension on both sides, for example 800 by 800
                // becomes 500 by 500 with a maximum of 500.
                scaledHeight = maxDimension
                scaledWidth = maxDimension
            }
            val scaledBitmap: Bitmap? = try {
                // Passing false turns off filtering, so downscaling picks nearest pixels, which is
                // faster but rougher.
                Bitmap.createScaledBitmap(inputBitmap, scaledWidth, scaledHeight, false)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                if (inputBitmap != inputBitmap) {
                    inputBitmap.recycle()
                }
                return inputBitmap
            }
            // The input is recycled only when a new bitmap was made; same-size scaling can return
            // the input itself.
            if (scaledBitmap != null && scaledBitmap != inputBitmap) {
                inputBitmap.recycle()
            }
            return scaledBitmap
        }

        fun decodeSampledBitmap(
            path: String,
            requestedWidth: Int,
            requestedHeight: Int
        ): Bitmap? {
            try {
                val options = BitmapFactory.Options()
                // The first pass reads only the width and height into options and returns no
                // bitmap. If the file cannot be read, they stay at -1, the sample size stays 1,
                // and the second decode gives null.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                // calculateInSampleSize must run between the two passes, because it reads outWidth
                // and outHeight from the bounds pass.
                options.inSampleSize = calculateInSampleSize(
                    options,
                    requestedWidth,
                    requestedHeight
                )
                options.inJustDecodeBounds = false
                return BitmapFactory.decodeFile(path, options)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                return null
            }
        }

        @Throws(IOException::class)
        fun decodeSampledBitmapFromUri(
            activity: Activity,
            uri: Uri,
            requestedWidth: Int,
            requestedHeight: Int
        ): Bitmap? {
            var fileDescriptor: ParcelFileDescriptor? = null
            return try {
                // The descriptor is opened read-only and closed on both the success and the
                // failure path, so a failed decode does not keep the content provider's file open.
                fileDescriptor = activity.getContentResolver()
                    .openFileDescriptor(uri, "r")
                val fileDescriptorObject: FileDescriptor? =
                    if (fileDescriptor != null) fileDescriptor.getFileDescriptor() else null
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                // Same two-pass decode as decodeSampledBitmap, read from a content Uri through its
                // file descriptor instead of a path.
                BitmapFactory.decodeFileDescriptor(fileDescriptorObject, null, options)
                options.inSampleSize = calculateInSampleSize(
                    options,
                    requestedWidth,
                    requestedHeight
                )
                options.inJustDecodeBounds = false
                val decodedBitmap: Bitmap? =
                    BitmapFactory.decodeFileDescriptor(fileDescriptorObject, null, options)
                if (fileDescriptor != null) {
                    fileDescriptor.close()
                }
                decodedBitmap
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                fileDescriptor?.close()
                null
            }
        }

        fun deleteFileAtPath(path: String) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    // Only plain files are removed; a path naming a directory is left alone.
                    if (file.exists() && !file.isDirectory()) {
                        file.delete()
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * Errors from recycle are printed and swallowed, so fixBitmapOrientation can still return
         * the rotated copy.
         */
        private fun recycleBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                try {
                    bitmap.recycle()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }
        }

        private fun getAppDirectory(context: Context?): File? {
            if (!isExternalStorageAvailable()) {
                return null
            }
            val externalFilesDir = context?.getExternalFilesDir(null)
            // Every StorageType folder sits under this one hidden folder inside the app-specific
            // external files directory.
            val appDir = File(externalFilesDir, ".TeleFunFree")
            if (!appDir.isDirectory()) {
                appDir.mkdir()
                // The .nomedia marker tells the Android media scanner to skip this tree, so saved
                // images do not show up in gallery apps. It is only written when the folder is
                // first made here.
                createNoMediaFile(appDir)
            }
            return appDir
        }

        private fun getOrCreateDirectory(parentDirectory: File?, label: String?): File {
            val directory = File(parentDirectory, label)
            if (!directory.isDirectory()) {
                // mkdir creates one level only, so the parent must already exist; the File is
                // returned even if mkdir fails.
                directory.mkdir()
            }
            return directory
        }

        private fun createNoMediaFile(directory: File?) {
            if (directory != null) {
                try {
                    File(directory, ".nomedia").createNewFile()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }

        // Storage counts as available only when it is mounted and writable
        private fun isExternalStorageAvailable(): Boolean {
            val mediaState = Environment.getExternalStorageState()
            var isAvailable = false
            var isWritable = true
            // A read-only mount ("mounted_ro") sets isAvailable but clears isWritable, so the
            // result is false and every path lookup returns null.
            if ("mounted" == mediaState) {
                isAvailable = true
            } else {
                if ("mounted_ro" == mediaState) {
                    isAvailable = true
                }
                isWritable = false
            }
            return isAvailable and isWritable
        }

        // Largest power of two that keeps both halved sides at or above the requested size
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            requestedWidth: Int,
            requestedHeight: Int
        ): Int {
            var inSampleSize: Int = 1
            val height: Int = options.outHeight
            val width: Int = options.outWidth
            // Example: a 4000 by 3000 image with a request of 1000 by 750 has halves of 2000 by
            // 1500. The size goes to 2 (2000/1 and 1500/1 fit), then 4 (1000 and 750 fit), and
            // stops because 500 falls below 1000. The result is 4, which decodes to 1000 by 750.
            if (height > requestedHeight || width > requestedWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2
                while (halfHeight / inSampleSize >= requestedHeight && halfWidth / inSampleSize >= requestedWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }
    }
}
