/*
 * Robolectric tests drive the scripted-reply and advanced-rule screens through their views, then
 * check what Room stores and what the chat plays back. Each test seeds a user and contact and
 * opens screens by building activities from the intents the previous screen started. It types and
 * taps through those screens, then reads rows back through ChatDataRepository's LiveData with
 * await. drain waits for queued database writes, idleFor steps the main looper's clock in
 * half-second moves while running the message service by hand, and shows polls a view tree for
 * texts. resetApp runs after each test and clears the singletons and the database.
 */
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
import app.ads.SessionManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import app.chats.AdvancedAutoAdapter
import app.util.AppUtils
import com.tellavio.fakechat.telefun.dialogs.OptionsDialog
import com.tellavio.fakechat.telefun.dialogs.TimePicker
import com.tellavio.fakechat.telefun.dialogs.TimePickerAlertDialog
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity.TriggerType
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.ContactType
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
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
import java.util.Calendar

/** Scripted and advanced automatic replies, written on their screens and played back in the chat. */
@RunWith(RobolectricTestRunner::class)
class AutoRepliesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() = resetApp()

    /**
     * Blocks until an empty task queued behind the earlier writes has run on the database pool.
     */
    private fun drain() = ChatDataRepository.dbThreadPool.submit {}.get()

    /**
     * setup takes the activity from creation to visible and resumed before it is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    // Opens the anchor's popup menu and picks the item titled so
    private fun pick(anchor: View, title: Int) {
        anchor.performClick()
        looper.idle()
        // The menu opens as a popup window whose content is a ListView, and items are matched by
        // their displayed text against the string resource.
        val list = shadowOf(context).latestPopupWindow.contentView as ListView
        // first throws when no item carries that title, which fails the test.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == context.getString(title) }
        list.performItemClick(null, position, 0)
        looper.idle()
    }

    private fun Activity.send(text: String) {
        findViewById<EditText>(R.id.etMessage).setText(text)
        findViewById<View>(R.id.ibSendOutGoing).performClick()
        // Waits for the send's database write, so the next step reads or sends after it.
        drain()
    }

    // Lets the clock go on, running the message service for each message the chat hands it in turn
    private fun idleFor(contact: ContactEntity, seconds: Int) = repeat(seconds * 2) {
        looper.idleFor(Duration.ofMillis(500))
        while (true) {
            val started = shadowOf(context).nextStartedService ?: break
            // The row count taken before serving lets the await below wait for one more stored
            // row, so the next start is served only after this one's message is written.
            val count = messages(contact).size
            Robolectric.buildService(ConversationIntentService::class.java, started).create().startCommand(0, 1)
            ChatDataRepository.observeConversations(contact.contactId, context).await { it.size > count }
        }
    }

    /**
     * Collects texts depth-first from every TextView under the view; EditTexts count, since
     * EditText is a TextView.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    // Whether the view comes to show all the texts, idling the main looper for at most 5 s
    private fun shows(view: View, vararg wanted: String): Boolean {
        val end = System.currentTimeMillis() + 5000
        // Polls until every wanted text appears somewhere in the tree, in any order and among any
        // other texts.
        while (!texts(view).containsAll(wanted.toList()) && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            looper.idle()
        }
        // Checked once more after the loop, so a timeout yields false instead of throwing.
        return texts(view).containsAll(wanted.toList())
    }

    /**
     * Titles of the contact's stored messages in stored order, taken from the first list
     * delivered, because the default predicate accepts any value.
     */
    private fun messages(contact: ContactEntity) = ChatDataRepository.observeConversations(contact.contactId, context).await().map { it.title }

    @Test
    fun scriptedRepliesAreListedAndEachFollowsASentMessageInPlayback() {
        val bob = storeBob()
        val chat = openChat(bob)
        pick(chat.findViewById(R.id.ivMore), R.string.auto_conversation)
        // The menu item's started intent opens the script screen with the extras the chat put in
        // it.
        val script = open(AddWelbeTecActivity::class.java, shadowOf(chat).nextStartedActivity)
        script.send("Hi there")
        script.send("How are you?")
        assertEquals(listOf("Hi there", "How are you?"), ChatDataRepository.WelbeTecRepository.observeAutoConversations(bob.contactId, context).await { it.size == 2 }.map { it.title })
        assertTrue(shows(script.findViewById(R.id.rvConversation), "Hi there", "How are you?"))
        pick(chat.findViewById(R.id.ivMore), R.string.conversation_menu_playback_mode)
        chat.send("Hello")
        // After 2 s the status reads typing and Hello is still the last stored row; 3 s more bring
        // the first scripted line right after it.
        idleFor(bob, 2)
        assertEquals(context.getString(R.string.typing), chat.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("Hello", messages(bob).last())
        idleFor(bob, 3)
        assertEquals(listOf("Hello", "Hi there"), messages(bob).takeLast(2))
        chat.send("Fine")
        // The second sent message draws the second scripted line, so playback moves one line
        // forward per sent message.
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
        // The advanced-reply item shows an OptionsDialog, and its positive button starts a market
        // intent for the pro app's page.
        script.supportFragmentManager.fragments.filterIsInstance<OptionsDialog>().single().requireView().findViewById<View>(R.id.tvPositive).performClick()
        assertEquals("market://details?id=com.tellavio.fakechat.telefun.pro", shadowOf(script).nextStartedActivity.dataString)
        // The pro app starts the rules screen directly
        val rules = open(AdvancedWelbeTecActivity::class.java, Intent(context, AdvancedWelbeTecActivity::class.java).putExtra("CONTACT", bob))
        rules.send("Fine, thanks")
        val list = rules.findViewById<RecyclerView>(R.id.rvConversation)
        assertTrue(shows(list, "Fine, thanks"))
        // Tapping the first row starts the rule editor; the intent is kept so its result can be
        // handed back later.
        list.getChildAt(0).performClick()
        val edit = shadowOf(rules).nextStartedActivity
        val editor = open(EditAdvancedWelbeTecActivity::class.java, edit)
        assertTrue(shows(editor.findViewById(R.id.etMessage), "Fine, thanks"))
        editor.findViewById<EditText>(R.id.etTriggerWords).setText("hello")
        editor.findViewById<View>(R.id.ibSave).performClick()
        drain()
        // The rules screen receives an OK result for the editor's intent, as if the editor had
        // returned it on finishing.
        shadowOf(rules).receiveResult(edit, Activity.RESULT_OK, null)
        // Waits for the summary whose rule has exactly one trigger word, which is the state after
        // the editor's save.
        val rule = ChatDataRepository.AdvancedWelbeTecRepository.observeAdvancedWelbeTecSummaries(bob.contactId, context).await { it.single().triggerWords?.size == 1 }.single()
        assertEquals(listOf(AdvancedWelbeTecEntity.TriggerType.WORD, "hello"), listOf(rule.entity!!.triggerType, rule.triggerWords!!.single().word))
        assertTrue(shows(list, "hello"))
        pick(chat.findViewById(R.id.ivMore), R.string.conversation_menu_playback_mode)
        chat.send("bye")
        // bye matches no trigger word, so 6 s bring no answer; hello then draws the rule's text,
        // making the last three rows bye, hello and Fine, thanks.
        idleFor(bob, 6)
        chat.send("hello")
        idleFor(bob, 6)
        assertEquals(listOf("bye", "hello", "Fine, thanks"), messages(bob).takeLast(3))
    }

    /**
     * Waits until the text shows, then returns the single direct child of the list whose subtree
     * shows it; single throws when none or several rows match.
     */
    private fun row(list: View, text: String): View {
        assertTrue(shows(list, text))
        val rows = list as ViewGroup
        return (0 until rows.childCount).map { rows.getChildAt(it) }.single { text in texts(it) }
    }

    @Test
    fun anEditedScriptedReplyKeepsItsNewTextAndADeletedRuleIsGone() {
        val bob = storeBob()
        val script = open(AddWelbeTecActivity::class.java, Intent(context, AddWelbeTecActivity::class.java).putExtra("CONTACT", bob))
        script.send("Hi there")
        // The row click starts the editor, and nextStartedActivity then yields the intent that was
        // started.
        val edit = shadowOf(script).run { row(script.findViewById(R.id.rvConversation), "Hi there").performClick(); nextStartedActivity }
        val editor = open(EditConversationActivity::class.java, edit)
        assertTrue(shows(editor.findViewById(R.id.etMessage), "Hi there"))
        editor.findViewById<EditText>(R.id.etMessage).setText("Hey")
        editor.findViewById<View>(R.id.ibSave).performClick()
        drain()
        // Waits until the single stored reply no longer has the old title, then expects it to read
        // Hey.
        assertEquals(listOf("Hey"), ChatDataRepository.WelbeTecRepository.observeAutoConversations(bob.contactId, context).await { it.singleOrNull()?.title != "Hi there" }.map { it.title })
        val rules = open(AdvancedWelbeTecActivity::class.java, Intent(context, AdvancedWelbeTecActivity::class.java).putExtra("CONTACT", bob))
        rules.send("Fine, thanks")
        // The rule is deleted with the delete button inside its own row, not from a menu.
        row(rules.findViewById(R.id.rvConversation), "Fine, thanks").findViewById<View>(R.id.ibDelete).performClick()
        drain()
        assertTrue(ChatDataRepository.AdvancedWelbeTecRepository.observeAdvancedWelbeTecSummaries(bob.contactId, context).await().isEmpty())
    }

    @Test
    fun aGroupRuleRowShowsItsSenderOnlyWhenTheRowIsNotPinned() {
        ChatDataRepository.UserRepository.saveUserWithContacts(context, UserEntity(firstName = "Ann", currentUser = true), listOf(ContactEntity(firstName = "Team", contactType = ContactType.GROUP), ContactEntity(firstName = "Cy")))
        drain()
        // With one group and one plain contact stored, each type's query returns exactly one row,
        // which single checks.
        val (team, cyContact) = listOf(ContactType.GROUP, ContactType.CONTACT).map { ChatDataRepository.observeContactsByType(context, it.ordinal).await().single() }
        ChatDataRepository.saveGroupMembers(context, team, listOf(GroupMemberEntity(connectedContactId = cyContact.contactId, firstName = "Cy")))
        drain()
        val cy = ChatDataRepository.GroupMemberRepository.observeGroupMembers(context, team.contactId).await { it.isNotEmpty() }.single()
        // Two incoming rules for the same member differ only in isExtended and are titled Rule
        // false and Rule true.
        for (extended in listOf(false, true)) ChatDataRepository.AdvancedWelbeTecRepository.insertAdvancedWelbeTec(context, AdvancedWelbeTecEntity().apply {
            title = "Rule $extended"; refContactId = team.contactId; direction = ConversationEntity.Direction.INCOMING; groupMemberId = cy.groupMemberId; this.isExtended = extended })
        drain()
        val rules = open(AdvancedWelbeTecActivity::class.java, Intent(context, AdvancedWelbeTecActivity::class.java).putExtra("CONTACT", team))
        val list = rules.findViewById<RecyclerView>(R.id.rvConversation)
        assertTrue(shows(list, "Rule false", "Rule true"))
        // A row scrolled out is bound again to the other entry
        val adapter = list.adapter as AdvancedAutoAdapter
        // One detached holder is bound to position 0 and then to position 1, as a recycled row
        // would be, so the second bind must reset what the first one set.
        val holder = adapter.createViewHolder(list, 0)
        val sender = { position: Int -> adapter.bindViewHolder(holder, position); holder.groupNameView!!.visibility }
        // The first row shows the sender name view and the second row hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(sender(0), sender(1)))
    }

    @Test
    fun scriptedRepliesAreDeletedOneAndThenAll() {
        val bob = storeBob()
        val script = open(AddWelbeTecActivity::class.java, Intent(context, AddWelbeTecActivity::class.java).putExtra("CONTACT", bob))
        listOf("One", "Two", "Three").forEach { script.send(it) }
        val list = script.findViewById<RecyclerView>(R.id.rvConversation)
        assertTrue(shows(list, "One", "Two", "Three"))
        val stored = { rows: Int -> ChatDataRepository.WelbeTecRepository.observeAutoConversations(bob.contactId, context).await { it.size == rows }.map { it.title } }
        row(list, "Two").findViewById<View>(R.id.ibDelete).performClick()
        drain()
        // Deleting the middle row leaves the other two in their original order.
        assertEquals(listOf("One", "Three"), stored(2))
        script.findViewById<View>(R.id.ibDeleteAll).performClick()
        // Delete all asks for confirmation first, and confirm taps the dialog's positive button.
        confirm()
        drain()
        assertEquals(listOf<String>(), stored(0))
    }

    @Test
    fun groupReplyScreensKeepTheirListWhenAMemberIsAdded() {
        ChatDataRepository.UserRepository.saveUserWithContacts(context, UserEntity(firstName = "Ann", currentUser = true), listOf(ContactEntity(firstName = "Team", contactType = ContactType.GROUP), ContactEntity(firstName = "Cy"), ContactEntity(firstName = "Dee")))
        drain()
        val team = ChatDataRepository.observeContactsByType(context, ContactType.GROUP.ordinal).await().single()
        // Sorted by first name, the two plain contacts destructure as Cy and then Dee.
        val (cy, dee) = ChatDataRepository.observeContactsByType(context, ContactType.CONTACT.ordinal).await().sortedBy { it.firstName }
        // Each call stores one member for the group and waits for the write.
        val add = { member: ContactEntity -> ChatDataRepository.saveGroupMembers(context, team, listOf(GroupMemberEntity(connectedContactId = member.contactId, firstName = member.firstName))); drain() }
        add(cy)
        val lists = listOf(AddWelbeTecActivity::class.java, AdvancedWelbeTecActivity::class.java).map { open(it, Intent(context, it).putExtra("CONTACT", team)).findViewById<RecyclerView>(R.id.rvConversation) }
        // The lists get adapters once each screen has loaded, and those adapter objects are
        // recorded before the second member is added.
        idleUntil { lists.all { it.adapter != null } }
        val adapters = lists.map { it.adapter }
        add(dee)
        // Waits until the store reports both members before the screens are checked.
        ChatDataRepository.GroupMemberRepository.observeGroupMembers(context, team.contactId).await { it.size == 2 }
        // Gives the screens' own member observers the time to take the new list
        val end = System.currentTimeMillis() + 500
        idleUntil { System.currentTimeMillis() > end }
        // The same adapter instances must still be attached, showing that the screens kept their
        // lists instead of replacing them.
        assertEquals(adapters, lists.map { it.adapter })
    }

    @Test
    fun aTimeRuleThatHasPassedLeavesTheNextOneAtItsOwnTime() {
        SessionManager.getInstance().setMuted(true)
        val bob = storeBob()
        // Rule trigger times are seconds since midnight, as secondsOfDay gives for the current
        // clock.
        val now = AppUtils.secondsOfDay(Calendar.getInstance())
        val store = { title: String, at: Long ->
            ChatDataRepository.AdvancedWelbeTecRepository.insertAdvancedWelbeTec(context, AdvancedWelbeTecEntity(triggerType = TriggerType.TIME, triggerTime = at).apply { this.title = title; refContactId = bob.contactId })
            drain()
        }
        // Soon is due one second ahead and Later six hundred seconds ahead, with Last added at
        // nine hundred seconds after Soon has passed.
        store("Soon", now + 1)
        store("Later", now + 600)
        val chat = openChat(bob)
        // Waits until the current second of the day is past Soon's trigger time.
        idleUntil { AppUtils.secondsOfDay(Calendar.getInstance()) > now + 1 }
        // A rule stored once "Soon" has passed makes the chat read its rules again
        store("Last", now + 900)
        // Waits until the chat's triggeredAdvanced list holds Last, which shows the chat read its
        // rules again.
        idleUntil { chat.triggeredAdvanced.any { it.title == "Last" } }
        idleFor(bob, 10)
        // Later and Last are still minutes away after ten looper seconds, and no stored message is
        // expected at all.
        assertEquals(listOf<String?>(), messages(bob))
    }

    @Test
    fun ruleTimeIsSetFromThePickerAfterTheDialogsStateIsRestored() {
        // A fixed welbeTecId of 1 lets the editor be opened with CONVERSATION_ID 1.
        ChatDataRepository.AdvancedWelbeTecRepository.insertAdvancedWelbeTec(context, AdvancedWelbeTecEntity(welbeTecId = 1, triggerType = TriggerType.TIME))
        drain()
        val editor = open(EditAdvancedWelbeTecActivity::class.java, Intent(context, EditAdvancedWelbeTecActivity::class.java).putExtra("CONVERSATION_ID", 1L))
        // Waits until the editor has loaded the rule and checked the time trigger radio button.
        idleUntil { editor.findViewById<RadioButton>(R.id.rbTriggerTime).isChecked }
        editor.findViewById<View>(R.id.btChangeTime).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerAlertDialog
        // The picker is set to 7:30, and its state is then saved and restored before the positive
        // button is pressed.
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { setCurrentHour(7); setCurrentMinute(30) }
        dialog.onRestoreInstanceState(dialog.onSaveInstanceState()) // as a recreated screen hands it back
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        looper.idle()
        // 7 h 30 min is 25200 + 1800 = 27000 s since midnight, formatted by formatElapsed as the
        // editor shows it.
        assertEquals(AppUtils.formatElapsed(7 * 3600L + 30 * 60), editor.findViewById<TextView>(R.id.tvTriggerTime).text.toString())
    }
}
