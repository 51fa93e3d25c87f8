/*
 * Shows the current user's chat list and handles everything that acts on it: switching, adding and
 * deleting users from the drawer, selecting and deleting several chats, per-chat options, and
 * renaming the app title. Chats flow from ChatDataRepository's LiveData through chatsObserver into
 * onChatsChanged and showChats, which keep the ConversationListAdapter and each contact's isMarked
 * flag in step with selectedChats. The selection state is selectionMode, selectedChats and
 * isMarked. Every method that changes it then calls updateToolbar and refreshChatList so the title
 * count and the rows match. onCreate has to bind the views and the drawer toggle before any
 * observer fires, because updateToolbar and onOptionsItemSelected read those lateinit fields.
 */
package com.tellavio.fakechat.telefun

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.dialogs.ContactOptionsSheet
import com.tellavio.fakechat.telefun.dialogs.NewFeaturesDialog
import com.tellavio.fakechat.telefun.dialogs.TextInputDialog
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import app.chats.ConversationListAdapter
import app.models.ContactConversation
import app.ads.GeneralPreferences
import app.ads.SessionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.util.ActivityNavigator
import app.util.AppUtils
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import managers.TapTargetHelper
import np.dcc.protect.EntryPoint

/**
 * The home screen: the current user's chats, the drawer with the users and the app's menu, and
 * the click, long-click, tap-target and dialog results that act on them.
 */
class MainActivity : BannerActivity()
    , View.OnClickListener
    , View.OnLongClickListener
    , TapTargetHelper.TapTargetListener
    , ContactOptionsSheet.ActionListener
    , TextInputDialog.TextInputListener
    , NewFeaturesDialog.ResultListener {

    // Last list delivered by the observer; null until the first delivery, so the selection helpers
    // do nothing before then.
    private var chats: List<ContactConversation>? = null
    // Created by the first showChats and kept afterwards; later lists only replace its items.
    private var chatAdapter: ConversationListAdapter? = null
    private var selectionMode = false

    // Assigned in setUpToolbarAndDrawer and read first thing in onOptionsItemSelected, so that
    // setup must run before any menu item can be handled.
    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var mainLayout: RelativeLayout
    lateinit var headerImage: ImageView
    lateinit var topLayout: LinearLayout
    lateinit var bottomLayout: LinearLayout
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var statusView: TextView
    lateinit var menuIcon: ImageView
    lateinit var toolbarLayout: RelativeLayout

    // The source currently observed and the user it was bound for; the users observer in onCreate
    // compares chatsUserId with the current user so it rebinds only when the user actually
    // changes.
    private var chatsLiveData: LiveData<List<ContactConversation>>? = null
    private var chatsUserId: Long? = null
    // True until the first list arrives; onFirstChats clears it, so the tip check runs once per
    // activity instance.
    private var firstRun = true

    // Chats marked in selection mode; showChats reapplies marks by contactId, so a refreshed list
    // made of new objects keeps its selection.
    private var selectedChats = ArrayList<ContactConversation>()

    // Id handed to TextInputDialog and matched in onConfirmed to recognise the rename result.
    private var renameRequestCode = 999

    // Created once per activity and bound to this instance. The list is handed on as nullable
    // because onChatsChanged accepts null.
    private val chatsObserver = Observer<List<ContactConversation>> { list -> onChatsChanged(this, list) }

    // Clears the chat's history: every message of the contact
    private fun clearChatHistory(id: Long) {
        // Reached only through clearHistory, after the user confirms; the contact itself is kept.
        ChatDataRepository.removeConversationsOfContact(applicationContext, id)
    }

    // Selection mode: marks or unmarks the chat of this contact; the last unmark leaves the mode
    private fun toggleChatSelection(id: Long) {
        // Looks the chat up by contactId in the current list; an unknown id, or a row without a
        // contact, is ignored.
        val item = chats?.firstOrNull { it.contact?.contactId == id } ?: return
        val contact = item.contact ?: return
        contact.isMarked = !contact.isMarked
        // Removal matches on contactId rather than identity, since after a refresh the stored item
        // may be an older object for the same contact. Example: marking A and B gives a count of
        // 2; unmarking B leaves 1; unmarking A then empties the list and leaves selection mode.
        if (contact.isMarked) selectedChats.add(item) else selectedChats.removeAll { it.contact?.contactId == id }
        if (selectedChats.isEmpty()) leaveSelectionMode() else updateToolbar()
        // Rows draw from isMarked, so the adapter is told to redraw after every toggle.
        refreshChatList(this)
    }

    // Binds the views and their listeners
    private fun bindViews() {
        mainLayout = findViewById(R.id.mainLayout)
        toolbarLayout = findViewById(R.id.toolbarLayout)
        topLayout = findViewById(R.id.topLayout)
        bottomLayout = findViewById(R.id.bottomLayout)
        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)
        statusView = findViewById(R.id.status)
        menuIcon = findViewById(R.id.menuIcon)
        headerImage = findViewById<NavigationView>(R.id.navView).getHeaderView(0).findViewById(R.id.ivHeaderPhoto)
        // Tapping the drawer header opens the user editor for the current user, and does nothing
        // when there is none.
        findViewById<NavigationView>(R.id.navView).getHeaderView(0).setOnClickListener { UserManager.getInstance().getCurrentUser()?.let { user -> ActivityNavigator.openAddUser(this, user) } }
        topLayout.setOnClickListener(this)
        menuIcon.setOnClickListener(this)
        findViewById<View>(R.id.fabCompose).setOnClickListener(this)
        val checkBox = findViewById<CheckBox>(R.id.cbSelectAll)
        // The box itself is passed so onSelectAllChanged can test isShown; setting isChecked from
        // code, as enterSelectionMode does, fires this listener too.
        checkBox.setOnCheckedChangeListener { button, isChecked -> onSelectAllChanged(checkBox, this, button, isChecked) }
    }

    // Shows the tip on the view after the given delay in milliseconds
    private fun showTipDelayed(view: View, text: String, delayMillis: Long) {
        // The runnable is queued on the view itself, so the tip appears only once the delay has
        // passed.
        view.postDelayed({ showTip(this, view, text) }, delayMillis)
    }

    // Toolbar, its menu and the drawer; both menus are handled by onOptionsItemSelected
    private fun setUpToolbarAndDrawer() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerToggle = DrawerToggle(this, drawerLayout, toolbar)
        // Registering the toggle as a drawer listener lets it follow the drawer and lets
        // DrawerToggle's open and close callbacks run; syncState then matches the toolbar icon to
        // the drawer's current state.
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        toolbar.inflateMenu(R.menu.main_toolbar)
        // Toolbar and drawer items both go through onOptionsItemSelected, so one when handles both
        // menus.
        toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        findViewById<NavigationView>(R.id.navView).setNavigationItemSelectedListener { onOptionsItemSelected(it) }
    }

    private fun setUpChatList() {
        // No adapter is attached here; showChats attaches one when the first list arrives.
        findViewById<RecyclerView>(R.id.rvChats).layoutManager = WrapContentLinearLayoutManager(this)
    }

    // Drawer header with the current user, and one checkable entry per user
    private fun showUsersInDrawer(navigationView: NavigationView) {
        val user = UserManager.getInstance().getCurrentUser()
        val header = navigationView.getHeaderView(0)
        header.findViewById<TextView>(R.id.tvHeaderName).text = AppUtils.joinNames(user?.firstName, user?.lastName)
        header.findViewById<TextView>(R.id.tvHeaderPhone).text = user?.phoneNumber
        // The placeholder is set before loading, so a missing or slow picture leaves the default
        // image rather than the previous user's photo.
        headerImage.setImageResource(R.drawable.placeholder_circled)
        MediaFileManager.loadThumbnail(applicationContext, user?.profilePic, null, MediaFileManager.Companion.StorageType.PROFILE, R.drawable.placeholder_circled, headerImage, true)
        val menu = navigationView.menu
        // The whole user group is removed before re-adding, so calling this again after a user
        // change does not duplicate entries.
        menu.removeGroup(R.id.nav_users)
        for (u in UserManager.getInstance().getUsers().values.sortedBy { it.userId }) {
            // The item id is the userId as Int; onOptionsItemSelected converts it back with toLong
            // to find the user, and sorting by userId keeps the order stable.
            val item = menu.add(R.id.nav_users, u.userId.toInt(), 0, AppUtils.joinNames(u.firstName, u.lastName))
            item.isCheckable = true
            // Only the current user's entry is checked; with no current user, none is.
            item.isChecked = u.userId == user?.userId
        }
    }

    private fun observeChats(liveData: LiveData<List<ContactConversation>>) {
        // Detaching from the previous source first stops a former user's list from still reaching
        // showChats after a switch.
        chatsLiveData?.removeObserver(chatsObserver)
        // Records which user this source belongs to, for the comparison in onCreate's users
        // observer.
        chatsUserId = UserManager.getInstance().getCurrentUser()?.userId
        chatsLiveData = liveData
        // Observation is tied to the activity's lifecycle, so deliveries stop once it is
        // destroyed.
        liveData.observe(this, chatsObserver)
    }

    private fun openConversation(contact: ContactEntity) {
        ActivityNavigator.openConversation(this, contact)
    }

    // Switches to the user and shows their chats
    private fun switchToUser(user: UserEntity) {
        // The switch happens first so that the chat source, the drawer and the toolbar below all
        // read the new user; a running selection is dropped because those chats belong to the
        // previous user.
        UserManager.getInstance().switchUser(applicationContext, user)
        if (selectionMode) leaveSelectionMode()
        observeChats(ChatDataRepository.observeChatList(applicationContext, user.userId))
        showUsersInDrawer(findViewById(R.id.navView))
        updateToolbar()
    }

    // Enters selection mode with nothing selected
    private fun enterSelectionMode() {
        selectionMode = true
        selectedChats.clear()
        // When the box was left checked, unchecking it fires its listener; onSelectAllChanged
        // returns early because the box is still GONE until updateToolbar runs.
        findViewById<CheckBox>(R.id.cbSelectAll).isChecked = false
        updateToolbar()
    }

    // Leaves selection mode and unmarks every chat
    private fun leaveSelectionMode() {
        selectionMode = false
        selectedChats.clear()
        // Clears the marks on the objects currently in the list, so the redraw below shows no row
        // selected.
        chats?.forEach { it.contact?.isMarked = false }
        updateToolbar()
        refreshChatList(this)
    }

    // Toolbar for the current mode: app name and user, or the selected count and its actions
    private fun updateToolbar() {
        val menu = findViewById<Toolbar>(R.id.toolbar).menu
        menu.findItem(R.id.action_select_chats)?.isVisible = !selectionMode
        menu.findItem(R.id.action_delete_chats)?.isVisible = selectionMode
        findViewById<View>(R.id.cbSelectAll).visibility = if (selectionMode) View.VISIBLE else View.GONE
        menuIcon.visibility = if (selectionMode) View.GONE else View.VISIBLE
        subtitleView.visibility = if (selectionMode) View.GONE else View.VISIBLE
        val user = UserManager.getInstance().getCurrentUser()
        subtitleView.text = AppUtils.joinNames(user?.firstName, user?.lastName)
        // In selection mode the title shows selectedChats.size, e.g. 3 selected fills
        // x_chats_selected with 3; otherwise it shows the stored app name. The subtitle text is
        // set even while hidden.
        titleView.text = if (selectionMode) getString(R.string.x_chats_selected, selectedChats.size) else SessionManager.getInstance().getAppName(this)
    }

    // Deletes the selected chats
    private fun deleteSelectedChats() {
        // Each selected chat has its contact removed from the repository and its media deleted
        // asynchronously; leaveSelectionMode then clears the selection and the marks.
        for (item in selectedChats) {
            ChatDataRepository.deleteContact(applicationContext, item.contact)
            MediaFileManager.deleteContactMediaAsync(applicationContext, item.contact)
        }
        leaveSelectionMode()
    }

    // Asks before deleting the selected chats
    private fun confirmDeleteSelectedChats() {
        // With nothing selected there is nothing to confirm, so no dialog opens.
        if (selectedChats.isEmpty()) return
        AlertDialog.Builder(this)
            .setMessage(R.string.confirm_delete_chats)
            .setPositiveButton(android.R.string.ok) { _, _ -> deleteSelectedChats() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // Single-chat delete from the options sheet: OK deletes the chat and dismisses the dialog,
    // Cancel only dismisses it.
    private fun confirmDeleteChat(contact: ContactEntity) {
        AlertDialog.Builder(this)
            .setTitle(AppUtils.joinNames(contact.firstName, contact.lastName))
            .setMessage(R.string.confirm_delete_chat)
            .setPositiveButton(android.R.string.ok) { dialog, which -> deleteChat(this, contact, dialog, which) }
            .setNegativeButton(android.R.string.cancel) { dialog, which -> dismissDeleteChat(dialog, which) }
            .show()
    }

    // Same flow for clearing history: OK removes the contact's messages, Cancel only dismisses.
    private fun confirmClearHistory(contact: ContactEntity) {
        AlertDialog.Builder(this)
            .setTitle(AppUtils.joinNames(contact.firstName, contact.lastName))
            .setMessage(R.string.confirm_clear_history)
            .setPositiveButton(android.R.string.ok) { dialog, which -> clearHistory(this, contact, dialog, which) }
            .setNegativeButton(android.R.string.cancel) { dialog, which -> dismissClearHistory(dialog, which) }
            .show()
    }

    // Renames the app: the title here and the name other screens show
    private fun renameApp(text: String) {
        // The name is stored through SessionManager, and updateToolbar reads it back from there
        // for the title.
        SessionManager.getInstance().setAppName(applicationContext, text)
        updateToolbar()
    }

    // Shows the chats; selected ones stay marked across updates
    private fun showChats(list: List<ContactConversation>) {
        chats = list
        // Each incoming item's mark is recomputed from selectedChats by contactId. Example: with
        // chats 1 and 2 selected, a new list holding 2 and 3 shows 2 marked and 3 unmarked.
        list.forEach { item -> item.contact?.isMarked = selectedChats.any { it.contact?.contactId == item.contact?.contactId } }
        val adapter = chatAdapter
        if (adapter == null) {
            // The list is copied into an ArrayList of nullable items for the adapter; the first
            // call creates the adapter and attaches it, and later calls swap its items and redraw.
            chatAdapter = ConversationListAdapter(this, ArrayList<ContactConversation?>(list), this, this)
            findViewById<RecyclerView>(R.id.rvChats).adapter = chatAdapter
        } else {
            adapter.setItems(ArrayList<ContactConversation?>(list))
            refreshChatList(this)
        }
        // The status text is visible only when the list is empty.
        statusView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    // Opens the editor for the contact's type
    private fun editContact(contact: ContactEntity) {
        // Each of the four contact types has its own editor; CONTACT and SECRET_CHAT share one.
        when (contact.contactType) {
            ContactEntity.ContactType.CONTACT, ContactEntity.ContactType.SECRET_CHAT -> ActivityNavigator.openAddContact(this, contact)
            ContactEntity.ContactType.GROUP -> ActivityNavigator.openNewGroup(this, contact)
            ContactEntity.ContactType.CHANNEL -> ActivityNavigator.openNewGroupChannel(this, contact)
        }
    }

    // Marks the chat as unread
    private fun markAsUnread(contact: ContactEntity) {
        // Sets the unread count to 1 and saves the contact.
        contact.messageUnread = 1
        ChatDataRepository.saveContact(applicationContext, contact)
    }

    // Only OK acts, calling deleteUser; Cancel closes the dialog.
    private fun confirmDeleteUser(user: UserEntity) {
        AlertDialog.Builder(this)
            .setTitle(AppUtils.joinNames(user.firstName, user.lastName))
            .setMessage(R.string.confirm_delete_account)
            .setPositiveButton(android.R.string.ok) { dialog, which -> deleteUser(this, user, dialog, which) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    // First-run tip on the compose button
    private fun showNewMessageTip() {
        // Waits 500 ms before the tip on the compose button appears.
        showTipDelayed(findViewById(R.id.fabCompose), getString(R.string.tip_new_message), 500)
    }

    // After an update, tells what is new
    private fun showNewFeaturesIfUpdated() {
        // The dialog opens only when checkVersion reports true; its result comes back through
        // onResult.
        if (SessionManager.getInstance().checkVersion(applicationContext)) {
            NewFeaturesDialog.newInstance(NEW_FEATURES_DIALOG, this).show(supportFragmentManager, NewFeaturesDialog::class.java.simpleName)
        }
    }

    private fun closeDrawer() {
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
    }

    override fun onResult(requestCode: Int, resultCode: Int) {
        // Only delegates to the base class; new-features results need nothing more here.
        super.onResult(requestCode, resultCode)
    }

    // A cancelled text dialog needs no action.
    override fun onCancelled(id: Int) {
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        // Back closes the drawer first, then leaves selection mode, and only otherwise falls
        // through to the default behaviour.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer()
        } else if (selectionMode) {
            leaveSelectionMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabCompose -> startActivity(Intent(this, NewMessageActivity::class.java))
            // Rename opens only outside selection mode, when the title area shows the app name;
            // the request code lets onConfirmed recognise the result.
            R.id.topLayout, R.id.menuIcon -> if (!selectionMode) {
                TextInputDialog.newInstance(renameRequestCode, getString(R.string.rename_app), SessionManager.getInstance().getAppName(this), getString(R.string.app_name), false, this)
                    .show(supportFragmentManager, TextInputDialog::class.java.simpleName)
            }
            else -> {
                // A chat row: its tag is the ContactConversation
                val contact = (v?.getTag(R.id.profileId) as? ContactConversation)?.contact ?: return
                // A row click toggles the chat in selection mode and otherwise opens the
                // conversation.
                if (selectionMode) toggleChatSelection(contact.contactId) else openConversation(contact)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Layout, views and toolbar are set up before any observer is registered, because the
        // callbacks use those fields.
        setContentView(R.layout.activity_main)
        bindViews()
        setUpToolbarAndDrawer()
        setUpChatList()
        // Users added, changed or deleted on other screens reach the drawer from here; a new
        // current user (the first, or one that replaces a deleted one) also gets its chats bound
        ChatDataRepository.UserRepository.observeUsers(applicationContext).observe(this) { users ->
            UserManager.getInstance().setUsers(users)
            val user = UserManager.getInstance().getCurrentUser()
            // Rebinding happens only when the current user differs from chatsUserId. On the first
            // delivery chatsUserId is null, so any current user gets its chats bound.
            if (user != null && user.userId != chatsUserId) observeChats(ChatDataRepository.observeChatList(applicationContext, user.userId))
            showUsersInDrawer(findViewById(R.id.navView))
            updateToolbar()
        }
        // Fills the toolbar before the users arrive; until then the subtitle shows whatever
        // joinNames returns for null names.
        updateToolbar()
        showNewFeaturesIfUpdated()
    }

    override fun onLongClick(v: View?): Boolean {
        // Views without a conversation tag return false, leaving the long press unconsumed.
        val contact = (v?.getTag(R.id.profileId) as? ContactConversation)?.contact ?: return false
        // In selection mode a long press toggles the chat; otherwise it opens the options sheet,
        // whose choice comes back through onAction.
        if (selectionMode) toggleChatSelection(contact.contactId) else ContactOptionsSheet.newInstance(contact, this).show(supportFragmentManager, ContactOptionsSheet::class.java.simpleName)
        return true
    }

    // Items of the toolbar menu and of the drawer
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the first chance, so its own icon item is handled there.
        if (drawerToggle.onOptionsItemSelected(item)) return true
        // Every other item closes the drawer before it acts.
        closeDrawer()
        if (item.groupId == R.id.nav_users) {
            // User entries are recognised by their group, and their item id maps back to the user;
            // an id with no matching user is ignored.
            UserManager.getInstance().getUsers()[item.itemId.toLong()]?.let { switchToUser(it) }
            return true
        }
        when (item.itemId) {
            R.id.nav_new_message -> startActivity(Intent(this, NewMessageActivity::class.java))
            R.id.nav_settings -> ActivityNavigator.openSettings(this)
            R.id.nav_info -> startActivity(Intent(this, InfoActivity::class.java))
            R.id.nav_remove_ads -> showNoAdsDialog(true)
            R.id.nav_social -> showSocialLinksDialog()
            R.id.nav_add_user -> ActivityNavigator.openAddUser(this, null)
            R.id.nav_delete_user -> UserManager.getInstance().getCurrentUser()?.let { confirmDeleteUser(it) }
            R.id.action_select_chats -> enterSelectionMode()
            R.id.action_delete_chats -> confirmDeleteSelectedChats()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every matched item is reported as handled; unmatched ones went to the base class.
        return true
    }

    override fun onOuterCircleClick(view: View?) {
    }

    override fun onTargetCancel(view: View?) {
    }

    override fun onTargetClick(view: View?) {
        // Tapping the highlighted target counts as clicking the view, so the compose tip leads to
        // a new message.
        if (view != null) onClick(view)
    }

    override fun onTargetLongClick(view: View?) {
    }

    override fun onConfirmed(id: Int, data: String, extra: Any?) {
        // Results with any other id are ignored.
        if (id == renameRequestCode) renameApp(data)
    }

    override fun onAction(contact: ContactEntity?, action: ContactOptionsSheet.Action) {
        // A null contact is ignored.
        if (contact == null) return
        when (action) {
            ContactOptionsSheet.Action.EDIT -> editContact(contact)
            ContactOptionsSheet.Action.MARK_AS_UNREAD -> markAsUnread(contact)
            ContactOptionsSheet.Action.CLEAR_HISTORY -> confirmClearHistory(contact)
            ContactOptionsSheet.Action.DELETE -> confirmDeleteChat(contact)
        }
    }

    // Drawer toggle that refreshes the options menu whenever the drawer opens or closes
    class DrawerToggle(
        private val activity: MainActivity,
        drawerLayout: View,
        toolbar: View
    ) : ActionBarDrawerToggle(activity, drawerLayout as DrawerLayout, toolbar as Toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            // Refreshes the options menu each time the drawer opens.
            activity.invalidateOptionsMenu()
        }

        override fun onDrawerClosed(drawerView: View) {
            super.onDrawerClosed(drawerView)
            // Refreshes the options menu again once the drawer has closed.
            activity.invalidateOptionsMenu()
        }
    }

    companion object {
        // itemId of the new-features dialog
        private const val NEW_FEATURES_DIALOG = 1000

        init {
            // Companion init blocks compile into MainActivity's static initializer, so this runs
            // before onCreate or any other member can be called. If it throws, the class fails
            // to load.
            EntryPoint.stub(20)
        }

        @JvmStatic
        private fun showTip(activity: MainActivity, view: View, text: String) {
            try {
                // If showing the tip throws, the error is printed and swallowed, and the tip is
                // not recorded as shown.
                TapTargetHelper.getInstance().show(activity, view, text, "", true, false, true, 40, activity)
                GeneralPreferences.getInstance().setTipShown(activity.applicationContext, MainActivity::class.java.simpleName, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        private fun onChatsChanged(activity: MainActivity, list: List<ContactConversation>?) {
            // Null becomes an empty list, so the status text shows.
            activity.showChats(list ?: ArrayList())
            // The first-run check runs only after the list is on screen.
            if (activity.firstRun) onFirstChats(activity, list)
        }

        // Select-all box of selection mode: selects every chat, or none
        @JvmStatic
        private fun onSelectAllChanged(checkBox: CheckBox, activity: MainActivity, button: CompoundButton, isChecked: Boolean) {
            // Changes outside selection mode, or while the box is hidden, are ignored; this skips
            // the programmatic reset in enterSelectionMode.
            if (!activity.selectionMode || !checkBox.isShown) return
            // The selection is rebuilt from scratch: with 5 chats, checking selects all 5 and
            // unchecking leaves 0 while staying in selection mode.
            activity.selectedChats.clear()
            activity.chats?.forEach { item ->
                item.contact?.isMarked = isChecked
                if (isChecked) activity.selectedChats.add(item)
            }
            activity.updateToolbar()
            refreshChatList(activity)
        }

        // The first list of this screen: with no chats yet, the tip shows once
        @JvmStatic
        private fun onFirstChats(activity: MainActivity, list: List<ContactConversation>?) {
            // Cleared before the check, so later lists never show the tip again in this instance.
            activity.firstRun = false
            // The tip shows only when the first list is null or empty and the tip has not already
            // been recorded as shown.
            if (list.isNullOrEmpty() && !GeneralPreferences.getInstance().isTipShown(activity.applicationContext, MainActivity::class.java.simpleName)) {
                activity.showNewMessageTip()
            }
        }

        @JvmStatic
        private fun refreshChatList(activity: MainActivity) {
            // Redraws every row, since marks may change on any of them.
            activity.chatAdapter?.notifyDataSetChanged()
        }

        @JvmStatic
        private fun deleteChat(activity: MainActivity, contact: ContactEntity, dialog: DialogInterface, which: Int) {
            // Removes the contact record, starts deleting its media in the background, then closes
            // the dialog.
            ChatDataRepository.deleteContact(activity.applicationContext, contact)
            MediaFileManager.deleteContactMediaAsync(activity.applicationContext, contact)
            dialog.dismiss()
        }

        @JvmStatic
        private fun dismissDeleteChat(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        @JvmStatic
        private fun clearHistory(activity: MainActivity, contact: ContactEntity, dialog: DialogInterface, which: Int) {
            // Removes the contact's messages, then closes the dialog.
            activity.clearChatHistory(contact.contactId)
            dialog.dismiss()
        }

        @JvmStatic
        private fun dismissClearHistory(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        // Deletes the user; with none left the app starts over, else a deleted current user is replaced
        @JvmStatic
        private fun deleteUser(activity: MainActivity, user: UserEntity, dialog: DialogInterface, which: Int) {
            val userManager = UserManager.getInstance()
            ChatDataRepository.UserRepository.deleteUser(activity.applicationContext, user)
            // The user also leaves the in-memory map right away, so the checks below see the
            // remaining users.
            userManager.getUsers().remove(user.userId)
            // With no users left, the current user is cleared and the splash screen opens.
            if (userManager.getUsers().isEmpty()) {
                userManager.setCurrentUser(null)
                activity.openSplashScreen()
                return
            }
            // If the deleted user was current, another user is picked and switchToUser rebinds the
            // chats, drawer and toolbar; otherwise only the drawer is refreshed.
            if (userManager.getCurrentUser()?.userId == user.userId) {
                userManager.switchToOtherUser(activity.applicationContext)
                userManager.getCurrentUser()?.let { activity.switchToUser(it) }
            } else {
                activity.showUsersInDrawer(activity.findViewById(R.id.navView))
            }
            dialog.dismiss()
        }
    }
}
