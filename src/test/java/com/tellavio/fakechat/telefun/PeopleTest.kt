/*
 * Follows home and new message into the contact, group, secret chat, channel and user editors, and
 * checks what they store through the repository. Screens are chained with open: it clicks a view,
 * runs the main looper, and builds the next activity from the intent the current one recorded,
 * after asserting its class. List reads wait with row or idleUntil because rows come through
 * LiveData. Database reads follow drain so that writes queued on dbThreadPool are picked up first.
 * resetApp after each test clears what the next one starts from.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.dialogs.ContactOptionsSheet
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity.ContactType
import com.tellavio.fakechat.telefun.room.entities.UserEntity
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
import java.util.concurrent.CountDownLatch

/** Users, contacts, groups, secret chats and channels as home and new message lead to them. */
@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()

    private fun drain() = ChatDataRepository.dbThreadPool.submit {}.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun users() = ChatDataRepository.UserRepository.observeUsers(context).await()

    private fun contacts(type: ContactType) = ChatDataRepository.observeContactsByType(context, type.ordinal).await()

    // Stores the user with its contacts and hands the users to UserManager as the splash screen does
    private fun storeUser(name: String, current: Boolean, vararg contacts: String): UserEntity {
        // Every contact is a ContactEntity with only a first name, so type and other fields take
        // their defaults.
        ChatDataRepository.UserRepository.saveUserWithContacts(context, UserEntity(firstName = name, currentUser = current), contacts.map { ContactEntity(firstName = it) })
        drain()
        UserManager.getInstance().setUsers(users())
        // The user is read back after the save so the caller gets its generated userId.
        return users().single { it.firstName == name }
    }

    private inline fun <reified T : Activity> launch(intent: Intent): T {
        // The class is asserted before building, so navigating to the wrong screen fails as a name
        // mismatch rather than building an activity from another screen's intent.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    // Clicks the view and starts the screen it opens
    private inline fun <reified T : Activity> Activity.open(view: View?): T {
        view!!.performClick()
        idle()
        return launch(shadowOf(this).nextStartedActivity)
    }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Returns home along with new message so that tests can go back to home's rows after work in
     * the other screens.
     */
    private fun newMessage() = home().let { it to it.open<NewMessageActivity>(it.findViewById(R.id.fabCompose)) }

    /**
     * Home lists chats and the other screens list contacts in different RecyclerViews; picking by
     * type lets the same row helpers serve both.
     */
    private fun Activity.list() = findViewById<RecyclerView>(if (this is MainActivity) R.id.rvChats else R.id.rvContacts)

    private fun Activity.names() = list().let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString().trim() } }

    private fun Activity.row(name: String): View {
        // Waits until the name is laid out, then maps it to a child by its position in names().
        // Both come from laid-out children only, so the indexes match.
        idleUntil { name in names() }
        return list().getChildAt(names().indexOf(name))
    }

    // The chat the screen opened
    private fun Activity.openedChat(): ContactEntity {
        val started = shadowOf(this).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, started.component!!.className)
        return started.getParcelableExtra("CONTACT")!!
    }

    // Long-presses the chat on home and picks edit in its options sheet
    private inline fun <reified T : Activity> MainActivity.edit(name: String): T {
        row(name).performLongClick()
        idle()
        // single() fails unless the long press produced exactly one options sheet.
        val sheet = supportFragmentManager.fragments.filterIsInstance<ContactOptionsSheet>().single()
        return open(sheet.requireView().findViewById(R.id.rlEdit))
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun contactInNewMessageOpensItsChat() {
        storeUser("Ann", true, "Bob", "Cy")
        val (_, newMessage) = newMessage()
        newMessage.row("Bob").performClick()
        assertEquals("Bob", newMessage.openedChat().firstName)
    }

    @Test
    fun drawerHeaderEditsTheUserAndDeletingTheCurrentOneShowsTheOthersChats() {
        storeUser("Ann", true, "Bob")
        storeUser("Eve", false, "Fay")
        val home = home()
        val header = home.findViewById<NavigationView>(R.id.navView).getHeaderView(0)
        home.open<AddContactActivity>(header).apply {
            type(R.id.etFirstName, "Anna")
            findViewById<View>(R.id.ivSave).performClick()
        }
        drain()
        // After drain the current user is stored as Anna, while the header catches up later
        // through LiveData, hence the wait below.
        assertEquals("Anna", users().single { it.currentUser }.firstName)
        val shown = { header.findViewById<TextView>(R.id.tvHeaderName).text.toString().trim() }
        idleUntil { shown() == "Anna" }
        assertEquals("Anna", shown())
        // The header now opens the editor for the renamed current user, and its delete button,
        // once confirmed, removes Ann.
        home.open<AddContactActivity>(header).findViewById<View>(R.id.ivDelete).performClick()
        confirm()
        drain()
        // Home then shows Eve's chats, and Eve becomes the only and current user.
        idleUntil { home.names() == listOf("Fay") }
        assertEquals(listOf("Fay"), home.names())
        assertEquals("Eve", users().single().takeIf { it.currentUser }?.firstName)
    }

    @Test
    fun contactIsSavedWithItsNumberAndNeedsAFirstName() {
        storeUser("Ann", true)
        val (home, newMessage) = newMessage()
        val add = newMessage.open<AddContactActivity>(newMessage.findViewById(R.id.rlAdd))
        add.findViewById<View>(R.id.ivSave).performClick()
        drain()
        // Saving without a first name keeps the screen open and stores no contact.
        assertFalse(add.isFinishing)
        assertTrue(contacts(ContactType.CONTACT).isEmpty())
        add.type(R.id.etFirstName, "Bob")
        add.type(R.id.etNumber, "555")
        add.findViewById<View>(R.id.ivSave).performClick()
        // A valid save finishes the screen at once, before its write is drained.
        assertTrue(add.isFinishing)
        drain()
        // The stored number comes back when Bob is opened for editing from home.
        assertEquals("555", home.edit<AddContactActivity>("Bob").text(R.id.etNumber))
    }

    @Test
    fun groupHoldsThePickedContactsAndRemovingAStoredMemberRemovesOnlyIt() {
        val ann = storeUser("Ann", true, "Bob", "Cy", "Dee")
        val (home, newMessage) = newMessage()
        val pick = newMessage.open<NewGroupActivity>(newMessage.findViewById(R.id.rlNewGroup))
        pick.row("Bob").performClick()
        pick.row("Cy").performClick()
        pick.open<CreateGroupActivity>(pick.findViewById(R.id.rlAdd)).apply {
            type(R.id.etGroupName, "Team")
            findViewById<View>(R.id.rlAdd).performClick()
        }
        drain()
        val group = contacts(ContactType.GROUP).single()
        val members = { ChatDataRepository.GroupMemberRepository.observeGroupMembers(context, group.contactId).await().map { it.firstName } }
        // The group holds exactly the two picked contacts, not Dee.
        assertEquals(listOf("Bob", "Cy"), members())
        val manage = home.edit<NewGroupActivity>("Team")
        // Tapping a stored member on the manage screen offers its removal, which confirm then
        // accepts.
        manage.row("Bob").performClick()
        // Holds the database until the screen is done with the removal, as a busy one would
        val gate = CountDownLatch(1)
        // gate.await() blocks a pool thread until countDown, so the removal queued by confirm
        // waits behind it. drain then lets it finish before members are read.
        ChatDataRepository.dbThreadPool.submit { gate.await() }
        confirm()
        gate.countDown()
        drain()
        assertEquals(listOf("Cy"), members())
        // A contact stored while the screen is open lists once more, and the picks stay as they are
        ChatDataRepository.insertContact(context, ContactEntity(firstName = "Eve", refUserId = ann.userId))
        idleUntil { "Eve" in manage.names() }
        // Eve joins the list of all four contacts, while flAddedMembers still holds one child for
        // the single member left after the removal.
        assertEquals(listOf(listOf("Bob", "Cy", "Dee", "Eve"), 1), listOf(manage.names(), manage.findViewById<ViewGroup>(R.id.flAddedMembers).childCount))
    }

    @Test
    fun secretChatMadeFromAContactOpensIt() {
        storeUser("Ann", true, "Bob")
        val (_, newMessage) = newMessage()
        val secret = newMessage.open<AddSecretChatActivity>(newMessage.findViewById(R.id.rlNewSecretChat))
        secret.row("Bob").performClick()
        drain()
        idle()
        val chat = secret.openedChat()
        // A tap on a contact on the secret chat screen makes a new SECRET_CHAT contact with that
        // name and opens its chat.
        assertEquals(listOf("Bob", ContactType.SECRET_CHAT), listOf(chat.firstName, chat.contactType))
        // The opened contact is the one stored, which the matching contactId shows.
        assertEquals(chat.contactId, contacts(ContactType.SECRET_CHAT).single().contactId)
    }

    @Test
    fun editedChannelShowsAndKeepsItsDescription() {
        val ann = storeUser("Ann", true)
        ChatDataRepository.insertContact(context, ContactEntity(firstName = "News", contactType = ContactType.CHANNEL, channelDescription = "Daily", refUserId = ann.userId))
        drain()
        // The channel editor is launched directly with the stored channel under "CONTACT", the
        // same extra key the chat screens use.
        val intent = Intent(context, AddChannelActivity::class.java).putExtra("CONTACT", contacts(ContactType.CHANNEL).single())
        val edit = launch<AddChannelActivity>(intent)
        assertEquals("Daily", edit.text(R.id.etDescription))
        edit.type(R.id.etChannelName, "World")
        edit.findViewById<View>(R.id.ivSave).performClick()
        drain()
        val stored = contacts(ContactType.CHANNEL).single()
        // Renaming keeps the description, though it was not retyped.
        assertEquals(listOf("World", "Daily"), listOf(stored.firstName, stored.channelDescription))
    }
}
