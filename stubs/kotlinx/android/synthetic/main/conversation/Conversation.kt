// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout conversation (the plugin is gone from current Kotlin): one property per view that
// AdvancedWelbeTecActivity uses, looked up in the activity's content view.
package kotlinx.android.synthetic.main.conversation

import android.app.Activity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.devlomi.record_view.RecordButton
import com.devlomi.record_view.RecordView
import com.tellavio.fakechat.telefun.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Each read calls findViewById anew, whereas the plugin's accessors kept each view after its first
 * lookup.
 */
val Activity.rvConversation: RecyclerView get() = findViewById(R.id.rvConversation)
val Activity.etMessage: EditText get() = findViewById(R.id.etMessage)
val Activity.ivCamera: ImageView get() = findViewById(R.id.ivCamera)
val Activity.btAttach: ImageButton get() = findViewById(R.id.btAttach)
val Activity.ibSendOutGoing: ImageButton get() = findViewById(R.id.ibSendOutGoing)
val Activity.ibBack: ImageButton get() = findViewById(R.id.ibBack)
val Activity.rlProfilePicContainer: RelativeLayout get() = findViewById(R.id.rlProfilePicContainer)
val Activity.rlNameInnerContainer: RelativeLayout get() = findViewById(R.id.rlNameInnerContainer)
val Activity.rlTaskBar: LinearLayout get() = findViewById(R.id.rlTaskBar)
val Activity.rlProgress: RelativeLayout get() = findViewById(R.id.rlProgress)
val Activity.recordButton: RecordButton get() = findViewById(R.id.recordButton)
val Activity.recordView: RecordView get() = findViewById(R.id.recordView)
val Activity.civProfilePic: CircleImageView get() = findViewById(R.id.civProfilePic)
