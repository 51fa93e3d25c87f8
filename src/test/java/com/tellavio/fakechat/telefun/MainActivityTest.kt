/*
 * Exercises MainActivity against the real repository. storeUser writes a user, its contacts and
 * their messages and gives the users to UserManager; only then does start() build the screen.
 * Reads go through the rows the RecyclerView has laid out, polled with idleUntil, because Room's
 * LiveData and layout arrive asynchronously. Writes made by the screen land on the repository's
 * dbThreadPool, so drain() runs before the database is read back. Dialogs and sheets are fragments
 * that appear only after the main looper runs, which is why helpers idle it before looking them
 * up.
 */
package com.tellavio.fakechat.telefun

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.ads.GeneralPreferences
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import app.models.ContactConversation
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.dialogs.ContactOptionsSheet
import com.tellavio.fakechat.telefun.dialogs.ProFeaturesDialog
import com.tellavio.fakechat.telefun.dialogs.SocialLinksDialog
import com.tellavio.fakechat.telefun.dialogs.TextInputDialog
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The home screen as the splash screen starts it: the current user's chats from the repository,
 * and what a tap, a long press, the title and the drawer do with them.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()

    /**
     * Queues an empty task on dbThreadPool and blocks on its future, so earlier writes queued on
     * the pool have been picked up before the test reads the database.
     */
    private fun drain() = ChatDataRepository.dbThreadPool.submit {}.get()

    private fun users() = ChatDataRepository.UserRepository.observeUsers(context).await()

    /**
     * The stored messages of one contact, read through the same observed query the screens use.
     */
    private fun messages(contactId: Long) = ChatDataRepository.observeConversations(contactId, context).await()

    // Stores the user with one contact per chat (of the given type, else a plain contact), sends
    // each chat "Hi" and then its last message through the message service, and hands the users
    // to UserManager as the splash screen does.
    private fun storeUser(name: String, current: Boolean, chats: Map<String, String>, types: Map<String, ContactEntity.ContactType> = mapOf()): UserEntity {
        // A name missing from types defaults to CONTACT, so callers list only the special chats,
        // e.g. mapOf("Team" to GROUP).
        val contacts = chats.keys.map { ContactEntity(firstName = it, contactType = types[it] ?: ContactEntity.ContactType.CONTACT) }
        ChatDataRepository.UserRepository.saveUserWithContacts(context, UserEntity(firstName = name, currentUser = current), contacts)
        // Drains first so the saved user and contacts exist before they are read back with their
        // generated ids.
        drain()
        val users = users()
        val user = users.single { it.firstName == name }
        // Iterates over the contacts as stored, so each has a real contactId. Names must be
        // unique, since chats is keyed by name and looked up by firstName.
        for (contact in ChatDataRepository.observeChatList(context, user.userId).await().map { it.contact!! }) {
            // "Hi" goes first and the mapped text second, so the mapped text is the chat's last
            // message. For example, Bob gets "Hi" then "See you", and his row reads "See you".
            for (text in listOf("Hi", chats.getValue(contact.firstName!!))) {
                ChatDataRepository.sendConversation(context, ConversationEntity(title = text, refContactId = contact.contactId))
                // sendConversation only records a service start. The test builds
                // ConversationIntentService from that recorded intent and runs one command, so
                // each message needs its own pass.
                Robolectric.buildService(ConversationIntentService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
                // Waits until that exact text is stored before sending the next one, which keeps
                // the two messages in order.
                ChatDataRepository.observeConversations(contact.contactId, context).await { it.any { m -> m.title == text } }
            }
        }
        // Hands over every stored user, including any saved by an earlier storeUser call in the
        // same test.
        UserManager.getInstance().setUsers(users)
        return user
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // Idles the main looper (Room's LiveData, the list's layout) until done, for at most 5 s
    private fun idleUntil(done: () -> Boolean) {
        // The bound is 5000 ms. If done never holds, the loop simply stops, and the caller's
        // assertion fails on the last state instead of hanging.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            // The short sleep lets background threads post their results before the looper runs
            // them.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Trimmed so that padding spaces in row layouts don't break comparisons.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString().trim()

    /**
     * Only laid-out children are read, so rows scrolled out of view would be missed. The tests
     * keep their lists to a few chats.
     */
    private fun MainActivity.rowViews() = findViewById<RecyclerView>(R.id.rvChats).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * single() fails when no row, or more than one row, shows that name.
     */
    private fun MainActivity.row(name: String) = rowViews().single { it.text(R.id.tvName) == name }

    // The rows the list shows (name to last message), once they pass
    private fun MainActivity.rows(until: (Map<String, String>) -> Boolean = { it.isNotEmpty() }): Map<String, String> {
        // read runs again after the wait, so the returned map is the first state that passed
        // until, or the last state seen once 5 s ran out.
        val read = { rowViews().associate { it.text(R.id.tvName) to it.text(R.id.tvLastMessage) } }
        idleUntil { until(read()) }
        return read()
    }

    /**
     * single() fails if the dialog hasn't been committed yet or is shown twice, so callers idle
     * the main looper before looking it up.
     */
    private fun MainActivity.dialog(type: Class<out DialogFragment>) =
        supportFragmentManager.fragments.filterIsInstance(type).single()

    // Long-presses the chat and picks the option of its sheet
    private fun MainActivity.option(name: String, option: Int) {
        // The first idle lets the sheet fragment commit. The second lets the picked option's work
        // run.
        row(name).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog(ContactOptionsSheet::class.java).requireView().findViewById<View>(option).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    // Confirms the dialog (its button answers through the main looper) and waits for the writes
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's answer is posted to the main looper, and any database write it queues then
        // runs on dbThreadPool.
        shadowOf(Looper.getMainLooper()).idle()
        drain()
    }

    /**
     * component!! fails when nothing was started or the start was implicit, which makes a missing
     * navigation fail loudly.
     */
    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun listsTheCurrentUsersChatsWithTheirLastMessage() {
        storeUser("Ann", true, mapOf("Bob" to "See you", "Cy" to "Bye"))
        // Waits until both chats show. The first read could otherwise catch the list with only one
        // row.
        assertEquals(mapOf("Bob" to "See you", "Cy" to "Bye"), start().rows { it.size == 2 })
    }

    @Test
    fun tapOpensTheChat() {
        storeUser("Ann", true, mapOf("Bob" to "See you"))
        val activity = start().apply { rows() }
        activity.row("Bob").performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ConversationActivity::class.java.name, started.component!!.className)
        // The chat screen receives the tapped contact as a parcelable under "CONTACT".
        assertEquals("Bob", started.getParcelableExtra<ContactEntity>("CONTACT")!!.firstName)
    }

    @Test
    fun optionsSheetDeletesTheChatAndItsMessagesAfterConfirm() {
        storeUser("Ann", true, mapOf("Bob" to "See you", "Cy" to "Bye"))
        val activity = start().apply { rows { it.size == 2 } }
        // Rows carry their ContactConversation in the profileId tag. The contact is read before
        // deleting, since the row is gone afterwards.
        val bob = (activity.row("Bob").getTag(R.id.profileId) as ContactConversation).contact!!
        activity.option("Bob", R.id.rlDelete)
        confirm()
        assertEquals(mapOf("Cy" to "Bye"), activity.rows { it.size == 1 })
        // The messages must be gone from the repository too, not just the row from the list.
        assertTrue(messages(bob.contactId).isEmpty())
    }

    @Test
    fun optionsSheetEditsByTypeMarksUnreadAndClearsHistoryAfterConfirm() {
        storeUser("Ann", true, mapOf("Bob" to "See you", "Team" to "Bye"), mapOf("Team" to ContactEntity.ContactType.GROUP))
        val activity = start().apply { rows { it.size == 2 } }
        activity.option("Bob", R.id.rlEdit)
        // Edit picks its screen by contact type: a plain contact opens AddContactActivity, and the
        // group below opens NewGroupActivity.
        assertEquals(AddContactActivity::class.java.name, activity.nextStarted())
        activity.option("Team", R.id.rlEdit)
        assertEquals(NewGroupActivity::class.java.name, activity.nextStarted())
        activity.option("Bob", R.id.rlMarkUnread)
        drain()
        // Mark unread is a database write, so after drain the row's indicator must come to read
        // "1" once LiveData redraws it.
        idleUntil { activity.row("Bob").text(R.id.rlUnreadIndicator) == "1" }
        assertTrue(activity.row("Bob").findViewById<View>(R.id.rlUnreadIndicator).isShown)
        val team = (activity.row("Team").getTag(R.id.profileId) as ContactConversation).contact!!
        activity.option("Team", R.id.rlClearHistory)
        confirm()
        assertTrue(messages(team.contactId).isEmpty())
        // After clearing, the group's last message becomes "You created the group" rather than
        // empty. The wait ends once "Bye" is no longer shown.
        assertEquals("You created the group", activity.rows { it["Team"] != "Bye" }["Team"])
    }

    @Test
    fun renamingTheTitleIsStoredAndShown() {
        storeUser("Ann", true, mapOf("Bob" to "See you"))
        val activity = start()
        activity.findViewById<View>(R.id.topLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.dialog(TextInputDialog::class.java).requireView()
        view.findViewById<EditText>(R.id.etAppName).setText("My chats")
        view.findViewById<View>(R.id.tvOk).performClick()
        // The new name shows in the title at once and is also kept in GeneralPreferences.
        assertEquals("My chats", activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("My chats", GeneralPreferences.getInstance().getAppName(context))
    }

    @Test
    fun selectionModeDeletesTheSelectedChats() {
        storeUser("Ann", true, mapOf("Bob" to "See you", "Cy" to "Bye", "Dee" to "Later"))
        val activity = start().apply { rows { it.size == 3 } }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_select_chats, 0)
        // In selection mode a tap and a long press both select a row, so nothing is started and no
        // sheet opens.
        activity.row("Bob").performClick()
        activity.row("Dee").performLongClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        toolbar.menu.performIdentifierAction(R.id.action_delete_chats, 0)
        confirm()
        // Bob and Dee were selected, so only Cy is left after the confirmed delete.
        assertEquals(mapOf("Cy" to "Bye"), activity.rows { it.size == 1 })
    }

    @Test
    fun drawerSwitchesUsersAndDeletingTheCurrentOneGoesBackToTheOther() {
        storeUser("Ann", true, mapOf("Bob" to "See you"))
        val eve = storeUser("Eve", false, mapOf("Fay" to "Night"))
        val activity = start()
        val drawer = activity.findViewById<NavigationView>(R.id.navView)
        // User entries in the drawer use the userId as menu item id, and they are added
        // asynchronously, so the test waits for Eve's item.
        idleUntil { drawer.menu.findItem(eve.userId.toInt()) != null }
        drawer.menu.performIdentifierAction(eve.userId.toInt(), 0)
        assertEquals(mapOf("Fay" to "Night"), activity.rows { "Fay" in it })
        assertEquals("Eve", drawer.getHeaderView(0).text(R.id.tvHeaderName))
        drain()
        // Switching user is also stored: Eve becomes the only user marked current.
        assertEquals("Eve", users().single { it.currentUser }.firstName)
        drawer.menu.performIdentifierAction(R.id.nav_delete_user, 0)
        confirm()
        assertEquals(mapOf("Bob" to "See you"), activity.rows { "Bob" in it })
        // Deleting the current user Eve leaves Ann as the single stored user, and she is current
        // again.
        assertEquals("Ann", users().single().takeIf { it.currentUser }?.firstName)
    }

    @Test
    fun drawerMenuAndComposeButtonOpenTheirScreensAndDialogs() {
        storeUser("Ann", true, mapOf("Bob" to "See you"))
        val activity = start()
        val menu = activity.findViewById<NavigationView>(R.id.navView).menu
        // nextStarted pops one recorded start per item, so each pass checks exactly the screen
        // that its item opened.
        for ((item, screen) in mapOf(R.id.nav_new_message to NewMessageActivity::class.java, R.id.nav_settings to SettingsActivity::class.java, R.id.nav_info to InfoActivity::class.java)) {
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, activity.nextStarted())
        }
        activity.findViewById<View>(R.id.fabCompose).performClick()
        assertEquals(NewMessageActivity::class.java.name, activity.nextStarted())
        menu.performIdentifierAction(R.id.nav_remove_ads, 0)
        menu.performIdentifierAction(R.id.nav_social, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Both dialog fragments are present at once, since the second item doesn't close the first
        // dialog.
        assertTrue(activity.dialog(ProFeaturesDialog::class.java).requireView().isShown)
        assertTrue(activity.dialog(SocialLinksDialog::class.java).requireView().isShown)
    }

    @Test
    fun backClosesTheDrawerThenSelectionModeThenTheScreen() {
        storeUser("Ann", true, mapOf("Bob" to "See you"))
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        val selectAll = activity.findViewById<View>(R.id.cbSelectAll)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_select_chats, 0)
        // Opened without animation, so the drawer is open immediately when back is pressed.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll() // the frame that ends the closing slide; its end is posted
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back only closes the drawer and leaves selection mode on.
        assertTrue(selectAll.isShown)
        activity.onBackPressed()
        assertFalse(selectAll.isShown)
        // The second back leaves selection mode without finishing the screen. Only the third
        // finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
