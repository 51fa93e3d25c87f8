/*
 * Plays a simulated outgoing call to one contact. It reads the contact id from the intent,
 * observes that contact to fill in the name and picture, and runs a main-thread timer that shows a
 * requesting status, then ringing, then a running call clock. The timer, the contact observer and
 * onDestroy share the call state. The call is stored as outgoing when it connects, or as canceled
 * if the screen closes earlier, unless the intent turned storing off.
 */
package com.tellavio.fakechat.telefun

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ads.SessionManager
import app.chat.data.ChatDataRepository
import app.util.AppUtils
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import java.util.Calendar
import java.util.Locale

class CallActivity : BaseActivity(), View.OnClickListener {


    private var callerName: String? = null
    private var profilePic: String? = null
    private var contactId: Long = 0
    /**
     * When false, recordCall stores nothing. It is read from the intent and defaults to true.
     */
    private var addToDb = true

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Moves from NORMAL to REQUESTING, then RINGING, then CONNECTED. The timer checks the previous
     * value so it acts only once at each transition.
     */
    private var callState: Int = CALL_STATE_NORMAL
    /**
     * Grows by 300 on every timer run, including the 1000 ms runs after connecting. Only its
     * crossing of 2000 and 5000 matters.
     */
    private var elapsedMillis: Int = 0
    /**
     * Number of dots appended to the status text, cycling 1, 2, 3.
     */
    private var dotCount: Int = 1
    private var statusText: String? = ""

    private var hours = 0
    private var minutes = 0
    private var seconds = 0

    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        intent?.run {
            if (hasExtra(INTENT_KEY_CONTACT_ID)) {
                contactId = getLongExtra(INTENT_KEY_CONTACT_ID, -1)
            }
            if (hasExtra(INTENT_KEY_ADD_CALL_STATE)) {
                addToDb = getBooleanExtra(INTENT_KEY_ADD_CALL_STATE, true)
            }

        }
        // Only a -1 id ends the screen here. That value is getLongExtra's default.
        if (contactId == -1L) {
            finish()
            return
        }

        bindClickListeners()

        loadContact()

        // The first run comes 300 ms in, so elapsedMillis reads 300 on that run.
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed(timerTask, 300)

    }

    private fun bindClickListeners() {
        (getCachedView(R.id.ivCompose) as AppCompatImageView).setOnClickListener(this)
        (getCachedView(R.id.ibEndCall) as ImageButton).setOnClickListener(this)
    }

    private fun loadContact() {
        ChatDataRepository.observeContact(applicationContext, contactId)
            .observe(this) { contact ->
                onContactLoaded(contact)
            }
    }

    // Moves the call from requesting to ringing to connected, then counts the call time
    private val timerTask = object : Runnable {
        override fun run() {
            // Runs at 300 through 1800 are requesting, which is six runs. Runs at 2100 through
            // 4800 are ringing. From 5100 on the call is connected and the task runs every second.
            elapsedMillis += 300
            if (elapsedMillis < 2000) {
                if (callState != CALL_STATE_REQUESTING) {
                    statusText = getString(R.string.requesting).uppercase(Locale.getDefault())
                }
                callState = CALL_STATE_REQUESTING
                updateCallTime()
                handler?.postDelayed(this, 300)
            } else if (elapsedMillis < 5000) {
                // Resets the dots so ringing starts again from one dot.
                if (callState == CALL_STATE_REQUESTING) {
                    statusText = getString(R.string.ringing).uppercase(Locale.getDefault())
                    dotCount = 1
                }
                callState = CALL_STATE_RINGING
                updateCallTime()
                handler?.postDelayed(this, 300)
            } else {
                // Only the first connected run, which comes straight from ringing, stores the
                // outgoing call.
                if (callState == CALL_STATE_RINGING) {
                    recordCall(ConversationEntity.CallStatus.OUTGOING)
                }
                callState = CALL_STATE_CONNECTED
                // The clock is shown before it ticks, so the first connected frame reads 00:00 and
                // the next reads 00:01.
                updateCallTime()
                tickClock()
                handler?.postDelayed(this, 1000)
            }
        }
    }

    private fun onContactLoaded(contact: ContactEntity?) {
        // A null contact ends the screen.
        contact?.let {
            contactId = it.contactId
            callerName = AppUtils.joinNames(it.firstName, it.lastName)
            profilePic = it.profilePic
            updateCallerUi()
        } ?: run {
            finish()
        }
    }

    private fun updateCallTime() {
        var text = statusText
        when (callState) {
            CALL_STATE_REQUESTING, CALL_STATE_RINGING -> {
                // With status RINGING and dotCount 3 this gives RINGING... and wraps the count
                // back to 1.
                text += ((1..dotCount).joinToString(separator = "") { "." })
                dotCount++
                if (dotCount > 3) dotCount = 1
            }

            CALL_STATE_CONNECTED -> {
                // Hours appear only once they are nonzero: 0h 3m 7s shows 03:07, and 1h 2m 5s
                // shows 01:02:05.
                val hourStr = if (hours > 0) "%02d:".format(Locale.getDefault(), hours) else ""
                val minStr = "%02d:".format(Locale.getDefault(), minutes)
                val secStr = "%02d".format(Locale.getDefault(), seconds)
                text = hourStr + minStr + secStr
            }
        }

        (getCachedView(R.id.tvCallTime) as TextView).text = text
    }

    private fun tickClock() {
        seconds++
        if (seconds >= 60) {
            minutes++
            seconds = 0
        }
        if (minutes >= 60) {
            hours++
            minutes = 0
        }
    }

    private fun updateCallerUi() {
        // An empty or missing name keeps the layout's own text.
        if (!callerName.isNullOrEmpty()) {
            (getCachedView(R.id.tvCallerName) as TextView).text = callerName
        }

        // Without a picture, neither the large image nor the bottom gradient is set.
        profilePic?.let { path ->
            MediaFileManager.loadImage(
                applicationContext,
                path,
                null,
                MediaFileManager.Companion.StorageType.PROFILE,
                0,
                getCachedView(R.id.ivProfileLarge) as ImageView?
            )
            (getCachedView(R.id.rlBottomContainer) as RelativeLayout)
                .setBackgroundResource(R.drawable.call_end_layout_gradient)

        }

        (getCachedView(R.id.tvTelegram) as TextView).text =
            String.format(
                getString(R.string.telefun_call),
                SessionManager.getInstance().getAppName(applicationContext)
            )
    }

    private fun recordCall(status: ConversationEntity.CallStatus) {
        if (addToDb) {
            val conversation = ConversationEntity().apply {
                // The contact id is stored in refContactId.
                refContactId = this@CallActivity.contactId
                messageType = ConversationEntity.MessageType.CALL
                // The direction is always outgoing. Only the status differs between a connected
                // call and a canceled one.
                direction = ConversationEntity.Direction.OUTGOING
                callStatus = status
                timestamp = Calendar.getInstance().time
            }
            ChatDataRepository.sendConversation(applicationContext, conversation)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ibEndCall -> finish()
        }
    }

    override fun onDestroy() {
        // Any failure while stopping or storing is only printed, so super.onDestroy still runs.
        try {
            // Removing every callback keeps timerTask from firing after the screen is gone.
            handler?.removeCallbacksAndMessages(null)
            handler = null
            // Ending before the call connects records it as canceled; a screen that never loaded
            // its contact records nothing.
            if (callState != CALL_STATE_CONNECTED && callerName != null) {
                recordCall(ConversationEntity.CallStatus.CANCELED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    fun getCachedView(id: Int): View? {
        // A missing view returns null without being cached, so later calls look it up again.
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    companion object {
        const val INTENT_KEY_CONTACT_ID = "CONTACT_ID"
        const val INTENT_KEY_ADD_CALL_STATE = "ADD_CALL_STATE_TO_DB"
        private const val CALL_STATE_NORMAL = 0
        private const val CALL_STATE_REQUESTING = 1
        private const val CALL_STATE_RINGING = 2
        private const val CALL_STATE_CONNECTED = 3

    }
}
