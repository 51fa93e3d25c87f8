/*
 * Every field starts null and is mutable, so an item can be filled in stages: where it is saved
 * (folder, file, storage type), media type, size, caption and source.
 */
package models

import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager

/**
 * A picture on its way through the image picker: where it is saved, and what came back.
 */
class MediaItem(
    var folderName: String? = null,
    var fileName: String? = null,
    var storageType: MediaFileManager.Companion.StorageType? = null,
    var mediaType: MediaPickerActivity.MediaType? = null,
    var width: Int? = null,
    var height: Int? = null,
    var caption: String? = null,
    var source: Source? = null
) {
    enum class Source {
        CAMERA_GALLERY
    }
}
