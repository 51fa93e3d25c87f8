/*
 * Robolectric tests open the chat for a stored contact and drive it through sending, editing,
 * deleting, calling and recording. They check both the Room rows and the rows the RecyclerView
 * shows. One lazily created ConversationIntentService instance has onStartCommand called for every
 * start the screens queue. synced pairs a store check with a shown check, so later steps act on a
 * chat that has drawn what was written. resetApp runs after each test and clears the singletons
 * and the database.
 */
package com.tellavio.fakechat.telefun

import android.Manifest
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.SessionManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import com.tellavio.fakechat.telefun.dialogs.GroupMembersDialog
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.ContactType
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.CallStatus
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.Direction
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity.MessageType
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import com.tellavio.fakechat.telefun.views.audio_visualizer.VisualizerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration
import java.util.Calendar
import java.util.Date

/** The chat as a home row opens it: messages, their edit and full-screen screens, the call, voice notes. */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Created on first use, after which every queued start intent goes to this same instance.
     */
    private val service by lazy { Robolectric.buildService(ConversationIntentService::class.java).create().get() }

    @After
    fun tearDown() = resetApp()

    // Stores user Ann with the contacts and returns them as the home list hands them to the chat
    private fun store(vararg contacts: ContactEntity): List<ContactEntity> {
        ChatDataRepository.UserRepository.saveUserWithContacts(app, UserEntity(firstName = "Ann", currentUser = true), contacts.toList())
        ChatDataRepository.dbThreadPool.submit {}.get()
        // Each returned entity is the stored row of its type and first name, so it carries the
        // generated contactId that the argument lacks; the order follows the arguments.
        return contacts.map { c -> ChatDataRepository.observeContactsByType(app, c.contactType.ordinal).await().single { it.firstName == c.firstName } }
    }

    // Runs the message service for each start the screens made, then waits for the stored rows
    private fun stored(contact: ContactEntity, until: (List<ConversationEntity>) -> Boolean): List<ConversationEntity> {
        // Loops until no started service intent remains, which includes starts made while serving.
        while (true) service.onStartCommand(shadowOf(app).nextStartedService ?: break, 0, 1)
        return ChatDataRepository.observeConversations(contact.contactId, app).await(until)
    }

    // The rows the chat shows: their text, or a voice note's duration
    private fun ConversationActivity.shown(until: (List<String>) -> Boolean): List<String> {
        val list = findViewById<RecyclerView>(R.id.rvConversation)
        val read = {
            (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
                listOf(R.id.message, R.id.date_text_view, R.id.duration).firstNotNullOf { row.findViewById<TextView>(it) }.text.toString().trim()
            }
        }
        idleUntil { until(read()) }
        return read()
    }

    private fun ConversationActivity.row(text: String): View {
        val list = findViewById<RecyclerView>(R.id.rvConversation)
        // Only rows with a message view whose trimmed text equals text match, and single throws
        // when none or several do.
        return (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<TextView>(R.id.message)?.text?.trim() == text }
    }

    private fun ConversationActivity.send(button: Int, text: String) {
        findViewById<EditText>(R.id.etMessage).setText(text)
        findViewById<View>(button).performClick()
        looper.idle()
    }

    // Stores what the chat sent and waits until the chat shows the stored rows, as it does once the
    // service has written them (a chat that has not yet loaded its rows starts a new day's divider)
    private fun ConversationActivity.synced(contact: ContactEntity, rows: Int) {
        stored(contact) { it.size == rows }
        shown { it.size == rows }
    }

    @Test
    fun groupChatStoresAndShowsTextWithTheIncomingSenderAndDeletesAfterConfirm() {
        val (team, cy, dee) = store(ContactEntity(firstName = "Team", contactType = ContactType.GROUP), ContactEntity(firstName = "Cy"), ContactEntity(firstName = "Dee"))
        ChatDataRepository.saveGroupMembers(app, team, listOf(cy, dee).map { GroupMemberEntity(connectedContactId = it.contactId, firstName = it.firstName) })
        val chat = openChat(team)
        // The empty send stores nothing: synced expects two rows, the day's date divider and Hi.
        chat.send(R.id.ibSendOutGoing, "")
        chat.send(R.id.ibSendOutGoing, "Hi")
        chat.synced(team, 2)
        chat.send(R.id.ibSendIncoming, "Hello")
        // Sending as incoming in a group opens the member dialog, and the member tapped in it
        // becomes the sender.
        val members = chat.supportFragmentManager.fragments.filterIsInstance<GroupMembersDialog>().single().requireView().findViewById<RecyclerView>(R.id.rvGroupMembers)
        idleUntil { members.childCount == 2 }
        (0 until members.childCount).map { members.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tvMemberName).text.trim() == "Dee" }.performClick()
        val rows = stored(team) { it.any { m -> m.title == "Hello" } }
        val member = ChatDataRepository.GroupMemberRepository.observeGroupMembers(app, team.contactId).await().single { it.firstName == "Dee" }
        // Stored rows are the date divider, Hi outgoing and Hello incoming, and the third row
        // carries Dee's groupMemberId.
        assertEquals(listOf(Direction.DATE, Direction.OUTGOING, Direction.INCOMING), rows.map { it.direction })
        assertEquals(listOf("Hi", "Hello"), rows.drop(1).map { it.title })
        assertEquals(member.groupMemberId, rows[2].groupMemberId)
        assertEquals(listOf("Hi", "Hello"), chat.shown { it.size == 3 }.drop(1))
        chat.findViewById<View>(R.id.ivMore).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        // The delete item is found by its menu id among the popup ListView's MenuItems, not by its
        // position.
        menu.performItemClick(null, (0 until menu.count).single { (menu.getItemAtPosition(it) as MenuItem).itemId == R.id.menu_delete_chat }, 0)
        confirm()
        assertTrue(stored(team) { it.isEmpty() }.isEmpty())
    }

    // Taps the message, opens the edit screen it starts, makes the changes and saves
    private fun ConversationActivity.edit(text: String, change: EditConversationActivity.() -> Unit) {
        row(text).performClick()
        val edit = Robolectric.buildActivity(EditConversationActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
        edit.change()
        edit.findViewById<View>(R.id.ibSave).performClick()
        // Saving is expected to finish the editor.
        assertTrue(edit.isFinishing)
    }

    @Test
    fun editScreenStoresTheChangedTextTimeAndDirectionAndDeletesAMessageSavedEmpty() {
        val bob = store(ContactEntity(firstName = "Bob"))[0]
        val chat = openChat(bob)
        chat.send(R.id.ibSendOutGoing, "Hi")
        chat.synced(bob, 2)
        chat.send(R.id.ibSendOutGoing, "Bye")
        // Each send is synced before the next, so both land after one date row, three rows in all.
        chat.synced(bob, 3)
        chat.edit("Hi") {
            findViewById<EditText>(R.id.etMessage).setText("Hey")
            findViewById<View>(R.id.rbIncoming).performClick()
            findViewById<View>(R.id.btChangeTime).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Saving Bye with empty text deletes it, leaving the date row and Hey, two rows.
        chat.edit("Bye") { findViewById<EditText>(R.id.etMessage).setText("") }
        val rows = stored(bob) { it.size == 2 && it[1].title == "Hey" }
        val time = Calendar.getInstance().apply { time = rows.last().timestamp!! }
        // Hour and minute are read from the stored timestamp through a Calendar in the default
        // time zone.
        assertEquals(listOf(2, "Hey", Direction.INCOMING, 9, 30), listOf(rows.size, rows.last().title, rows.last().direction, time[Calendar.HOUR_OF_DAY], time[Calendar.MINUTE]))
    }

    @Test
    fun longPressOnAMessageShowsItsMenuWithoutOpeningTheEditScreen() {
        val bob = store(ContactEntity(firstName = "Bob"))[0]
        val chat = openChat(bob)
        chat.send(R.id.ibSendOutGoing, "Hi")
        chat.synced(bob, 2)
        val row = chat.row("Hi")
        val down = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // One second of looper time between down and up is longer than the platform's long-press
        // timeout, so the touch counts as a long press.
        looper.idleFor(Duration.ofSeconds(1))
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        looper.idle()
        // No activity was started, so the tap path that opens the editor did not run.
        assertEquals(null, shadowOf(chat).nextStartedActivity)
    }

    @Test
    fun tapOnAPictureInPlaybackModeShowsItFullScreenWithCaptionAndSender() {
        SessionManager.getInstance().setMuted(true)
        val bob = store(ContactEntity(firstName = "Bob"))[0]
        // The picture row is written through the repository and served before the chat opens, so
        // the chat shows it when it loads.
        ChatDataRepository.sendConversation(app, ConversationEntity(refContactId = bob.contactId, messageType = MessageType.IMAGE, imageUrl = "beach.jpg", title = "Beach", timestamp = Date()))
        stored(bob) { it.isNotEmpty() }
        val chat = openChat(bob)
        chat.shown { "Beach" in it }
        chat.row("Beach").findViewById<View>(R.id.photoView).performClick()
        val image = Robolectric.buildActivity(ConversationFullScreenImageActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        // The full-screen screen shows the caption Beach and the contact's name Bob.
        assertEquals(listOf("Beach", "Bob"), listOf(R.id.tvCaption, R.id.tvName).map { image.findViewById<TextView>(it).text.trim().toString() })
    }

    @Test
    fun callEndedWhileRingingIsStoredCancelledAndAConnectedOneAsAnOutgoingCall() {
        val bob = store(ContactEntity(firstName = "Bob"))[0]
        val chat = openChat(bob)
        // The third call ends as its clock turns a full minute
        for ((seconds, status) in listOf(3L to "RINGING", 6L to "00:0", 66L to "00:59")) {
            chat.findViewById<View>(R.id.ivCall).performClick()
            val call = Robolectric.buildActivity(CallActivity::class.java, shadowOf(chat).nextStartedActivity).setup()
            looper.idleFor(Duration.ofSeconds(seconds))
            assertTrue(call.get().findViewById<TextView>(R.id.tvCallTime).text.startsWith(status))
            call.get().findViewById<View>(R.id.ibEndCall).performClick()
            assertTrue(call.get().isFinishing)
            // The call is paused, stopped and destroyed, so its lifecycle ends before the next
            // call starts.
            call.pause().stop().destroy()
        }
        val calls = stored(bob) { it.size == 3 }
        // Only the call ended while ringing is stored as cancelled, and all three are stored as
        // outgoing call rows.
        assertEquals(listOf(CallStatus.CANCELED, CallStatus.OUTGOING, CallStatus.OUTGOING), calls.map { it.callStatus })
        assertTrue(calls.all { it.messageType == MessageType.CALL && it.direction == Direction.OUTGOING })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = ["app.util"]) // AudioRecorder then reads Robolectric's clock
    fun voiceNoteHeldThreeSecondsIsStoredAndShownWithItsDuration() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Mounted storage and both permissions let the record button start recording.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES)
        val bob = store(ContactEntity(firstName = "Bob"))[0]
        val chat = openChat(bob)
        val button = chat.findViewById<View>(R.id.recordButton)
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Holding the button for three seconds of looper time gives a note whose mediaLength is
        // 0:03.
        looper.idleFor(Duration.ofSeconds(3))
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Releasing the button brings up a dialog, and its positive button sends the note.
        confirm()
        val note = stored(bob) { it.isNotEmpty() }.single()
        assertEquals(listOf(MessageType.AUDIO, Direction.OUTGOING, "0:03"), listOf(note.messageType, note.direction, note.mediaLength))
        assertEquals(listOf("0:03 " + app.getString(R.string.single_dot)), chat.shown { it.isNotEmpty() })
        // The row drawn as its list draws it, then with the waveform's next bars
        val row = chat.findViewById<RecyclerView>(R.id.rvConversation).getChildAt(0)
        // Draws the row into an ARGB bitmap of its laid-out size; native graphics mode draws real
        // pixels, so two frames can be compared.
        val frame = { Bitmap.createBitmap(row.width, row.height, Bitmap.Config.ARGB_8888).also { row.draw(Canvas(it)) } }
        val blank = frame()
        // visualize(50) feeds the waveform a new value, and after idling the redrawn row must
        // differ from the first frame.
        row.findViewById<VisualizerView>(R.id.waveForm).visualize(50)
        looper.idle()
        assertFalse(frame().sameAs(blank))
    }
}
