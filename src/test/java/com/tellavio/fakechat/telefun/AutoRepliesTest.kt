package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.data.ChatDataRepository
import app.chat.data.await
import app.util.AppUtils
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.tellavio.fakechat.telefun.dialogs.TimePicker
import com.tellavio.fakechat.telefun.dialogs.TimePickerAlertDialog
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Scripted and advanced automatic replies, written on their screens and played back in the chat. */
@RunWith(RobolectricTestRunner::class)
class AutoRepliesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() = resetApp()

    private fun drain() = ChatDataRepository.dbThreadPool.submit {}.get()

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    // Opens the anchor's popup menu and picks the item titled so
    private fun pick(anchor: View, title: Int) {
        anchor.performClick()
        looper.idle()
        val list = shadowOf(context).latestPopupWindow.contentView as ListView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == context.getString(title) }
        list.performItemClick(null, position, 0)
        looper.idle()
    }

    private fun Activity.send(text: String) {
        findViewById<EditText>(R.id.etMessage).setText(text)
        findViewById<View>(R.id.ibSendOutGoing).performClick()
        drain()
    }

    // Lets the clock go on, running the message service for each message the chat hands it in turn
    private fun idleFor(contact: ContactEntity, seconds: Int) = repeat(seconds * 2) {
        looper.idleFor(Duration.ofMillis(500))
        while (true) {
            val started = shadowOf(context).nextStartedService ?: break
            val count = messages(contact).size
            Robolectric.buildService(ConversationIntentService::class.java, started).create().startCommand(0, 1)
            ChatDataRepository.observeConversations(contact.contactId, context).await { it.size > count }
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    // Whether the view comes to show all the texts, idling the main looper for at most 5 s
    private fun shows(view: View, vararg wanted: String): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!texts(view).containsAll(wanted.toList()) && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            looper.idle()
        }
        return texts(view).containsAll(wanted.toList())
    }

    private fun messages(contact: ContactEntity) = ChatDataRepository.observeConversations(contact.contactId, context).await().map { it.title }

    @Test
    fun scriptedRepliesAreListedAndEachFollowsASentMessageInPlayback() {
        val bob = storeBob()
        val chat = openChat(bob)
        pick(chat.findViewById(R.id.ivMore), R.string.auto_conversation)
        val script = open(AddWelbeTecActivity::class.java, shadowOf(chat).nextStartedActivity)
        script.send("Hi there")
        script.send("How are you?")
        assertEquals(listOf("Hi there", "How are you?"), ChatDataRepository.WelbeTecRepository.observeAutoConversations(bob.contactId, context).await { it.size == 2 }.map { it.title })
        assertTrue(shows(script.findViewById(R.id.rvConversation), "Hi there", "How are you?"))
        pick(chat.findViewById(R.id.ivMore), R.string.conversation_menu_playback_mode)
        chat.send("Hello")
        idleFor(bob, 2)
        assertEquals(context.getString(R.string.typing), chat.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("Hello", messages(bob).last())
        idleFor(bob, 3)
        assertEquals(listOf("Hello", "Hi there"), messages(bob).takeLast(2))
        chat.send("Fine")
        idleFor(bob, 5)
        assertEquals(listOf("Hello", "Hi there", "Fine", "How are you?"), messages(bob).takeLast(4))
    }

    @Test
    fun advancedWordRuleIsStoredAndAnswersOnlyItsWordWhileTheFreeAppLeadsToThePro() {
        val bob = storeBob()
        val chat = openChat(bob)
        pick(chat.findViewById(R.id.ivMore), R.string.auto_conversation)
        val script = open(AddWelbeTecActivity::class.java, shadowOf(chat).nextStartedActivity)
        pick(script.findViewById(R.id.ibMore), R.string.advanced_auto_reply)
        script.supportFragmentManager.fragments.filterIsInstance<OptionsDialog>().single().requireView().findViewById<View>(R.id.tvPositive).performClick()
        assertEquals("market://details?id=com.tellavio.fakechat.telefun.pro", shadowOf(script).nextStartedActivity.dataString)
        // The pro app starts the rules screen directly
        val rules = open(AdvancedWelbeTecActivity::class.java, Intent(context, AdvancedWelbeTecActivity::class.java).putExtra("CONTACT", bob))
        rules.send("Fine, thanks")
        val list = rules.findViewById<RecyclerView>(R.id.rvConversation)
        assertTrue(shows(list, "Fine, thanks"))
        list.getChildAt(0).performClick()
        val edit = shadowOf(rules).nextStartedActivity
        val editor = open(EditAdvancedWelbeTecActivity::class.java, edit)
        assertTrue(shows(editor.findViewById(R.id.etMessage), "Fine, thanks"))
        editor.findViewById<EditText>(R.id.etTriggerWords).setText("hello")
        editor.findViewById<View>(R.id.ibSave).performClick()
        drain()
        shadowOf(rules).receiveResult(edit, Activity.RESULT_OK, null)
        val rule = ChatDataRepository.AdvancedWelbeTecRepository.observeAdvancedWelbeTecSummaries(bob.contactId, context).await { it.single().triggerWords?.size == 1 }.single()
        assertEquals(listOf(AdvancedWelbeTecEntity.TriggerType.WORD, "hello"), listOf(rule.entity!!.triggerType, rule.triggerWords!!.single().word))
        assertTrue(shows(list, "hello"))
        pick(chat.findViewById(R.id.ivMore), R.string.conversation_menu_playback_mode)
        chat.send("bye")
        idleFor(bob, 6)
        chat.send("hello")
        idleFor(bob, 6)
        assertEquals(listOf("bye", "hello", "Fine, thanks"), messages(bob).takeLast(3))
    }

    @Test
    fun ruleTimeIsSetFromThePickerAfterTheDialogsStateIsRestored() {
        ChatDataRepository.AdvancedWelbeTecRepository.insertAdvancedWelbeTec(context, AdvancedWelbeTecEntity(welbeTecId = 1, triggerType = AdvancedWelbeTecEntity.TriggerType.TIME))
        drain()
        val editor = open(EditAdvancedWelbeTecActivity::class.java, Intent(context, EditAdvancedWelbeTecActivity::class.java).putExtra("CONVERSATION_ID", 1L))
        idleUntil { editor.findViewById<RadioButton>(R.id.rbTriggerTime).isChecked }
        editor.findViewById<View>(R.id.btChangeTime).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerAlertDialog
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { setCurrentHour(7); setCurrentMinute(30) }
        dialog.onRestoreInstanceState(dialog.onSaveInstanceState()) // as a recreated screen hands it back
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        assertEquals(AppUtils.formatElapsed(7 * 3600L + 30 * 60), editor.findViewById<TextView>(R.id.tvTriggerTime).text.toString())
    }
}
