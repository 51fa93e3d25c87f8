// Stand-in for the view accessors that Kotlin Android Extensions generated for the layout
// activity_media_picker_crop (its compiler plugin is gone from current Kotlin): each property
// looks its view up by id in the activity.
package kotlinx.android.synthetic.main.activity_media_picker_crop

import android.app.Activity
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tellavio.fakechat.telefun.R
import com.theartofdev.edmodo.cropper.CropImageView

/**
 * Every read looks the view up again, where the plugin's accessors cached it after the first
 * lookup.
 */
val Activity.rlSaveContainer: RelativeLayout? get() = findViewById(R.id.rlSaveContainer)
val Activity.rlTaskBar: RelativeLayout? get() = findViewById(R.id.rlTaskBar)
val Activity.cropImageView: CropImageView? get() = findViewById(R.id.cropImageView)
val Activity.progressBar: ProgressBar? get() = findViewById(R.id.progressBar)
val Activity.tvSave: TextView get() = findViewById(R.id.tvSave)
val Activity.tvSaveFullImage: TextView get() = findViewById(R.id.tvSaveFullImage)
val Activity.ibFlip: ImageButton get() = findViewById(R.id.ibFlip)
val Activity.ibRotateLeft: ImageButton get() = findViewById(R.id.ibRotateLeft)
val Activity.ibRotateRight: ImageButton get() = findViewById(R.id.ibRotateRight)
val Activity.ibBack: ImageButton get() = findViewById(R.id.ibBack)
