/*
 * Lists the current user's saved contacts so a new chat can be started, and offers shortcuts to
 * new group, secret chat, channel and add-contact screens. onCreate wires the click targets, then
 * loadContacts gets a LiveData of contacts from ChatDataRepository and bindContacts observes it.
 * Each emission replaces the contacts list and runs filterContacts with the shared search query;
 * the filtered list goes to the adapter and the refresh is posted to the UI thread. A one-time
 * tap-target hint over the add-contact row is scheduled on first visit, and tapping its target
 * opens add-contact.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.ads.GeneralPreferences as AppPreferences
import managers.TapTargetHelper
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chats.ContactListAdapter
import app.search.SearchQueryHolder
import app.util.ActivityNavigator
import app.util.AppUtils
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import java.util.Locale

class NewMessageActivity : BannerActivity(), View.OnClickListener,
    TapTargetHelper.TapTargetListener {

    /**
     * Latest list from the LiveData observer, used as the source for every filter pass; null until
     * the first emission.
     */
    private var contacts: List<ContactEntity>? = null
    /**
     * Reused buffer that is cleared and refilled on each filter pass, then handed to the adapter.
     */
    private val filteredContacts = ArrayList<ContactEntity>()
    private var contactsAdapter: ContactListAdapter? = null
    private var hintPending = false

    private fun notifyAdapterChanged(activity: NewMessageActivity?) {
        try {
            activity?.contactsAdapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Matches on first name only, as a case-insensitive substring; for example, query "an" keeps
     * "Anna" and "Dan" but not "Bob". Contacts with an empty or null first name never match a
     * non-empty query. A null or empty query copies every contact.
     */
    private fun filterContacts(query: String?) {
        filteredContacts.clear()

        if (!TextUtils.isEmpty(query)) {
            // Filter logic
            if (contacts != null && contacts!!.isNotEmpty()) {
                for (contact in contacts!!) {
                    val matches =
                        !TextUtils.isEmpty(contact.firstName) && contact.firstName!!.lowercase(Locale.ROOT).contains(
                            query?.lowercase(Locale.ROOT) ?: "",
                            false
                        )

                    if (matches) filteredContacts.add(contact)
                }
            }
        } else {
            // Show all contacts
            contacts?.let { filteredContacts.addAll(it) }
        }

        // Update adapter with filtered list
        contactsAdapter?.let {
            it.setItems(filteredContacts)
            notifyAdapterOnUiThread()
        }
    }

    private fun showAddContactHint(delayMs: Long) {
        val rootView = findViewById<RelativeLayout>(R.id.rlAdd)
        val message = getString(R.string.click_here_to_create_contact)

        // The tip is marked shown right away, before the delay runs, so later launches will not
        // schedule it again even if this one closes before it appears.
        showHintDelayed(rootView, message, delayMs)
        AppPreferences.getInstance().setTipShown(
            applicationContext, NewMessageActivity::class.java.simpleName, true
        )
    }

    private fun showHintDelayed(rootView: View?, message: String, delayMs: Long) {
        if (rootView == null) return
        try {
            rootView.postDelayed({ showHintNow(this, rootView, message) }, delayMs)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showHintNow(activity: NewMessageActivity, rootView: View?, message: String) {
        try {
            TapTargetHelper.getInstance().show(
                activity, rootView, message, "", true, false,
                true, 40, activity
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun bindContacts(contactsLive: LiveData<List<ContactEntity>>) {
        // The adapter starts with an empty list and is filled only through filterContacts once the
        // observer fires.
        contactsAdapter = ContactListAdapter(this, ArrayList(), this, null)

        val recyclerView = findViewById<RecyclerView>(R.id.rvContacts)
        recyclerView.adapter = contactsAdapter

        // Observe contacts
        contactsLive.observe(this) { list ->
            contacts = list

            if (!list.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvNoContacts).visibility = View.GONE
                TapTargetHelper.getInstance().setNoContacts(false)
            } else {
                findViewById<TextView>(R.id.tvNoContacts).visibility = View.VISIBLE
                TapTargetHelper.getInstance().setNoContacts(true)
            }

            // Filter contacts with current search query
            val searchQuery = SearchQueryHolder.getInstance().searchQuery
            filterContacts(searchQuery)
        }
    }

    private fun setupClickListeners() {
        val recyclerView = findViewById<RecyclerView>(R.id.rvContacts)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(applicationContext)
        findViewById<View>(R.id.rlNewGroup).setOnClickListener(this)
        findViewById<View>(R.id.rlNewSecretChat).setOnClickListener(this)
        findViewById<View>(R.id.rlNewChannel).setOnClickListener(this)
        findViewById<View>(R.id.ibBack).setOnClickListener(this)
        R.id.rlAdd.let { findViewById<View>(it).setOnClickListener(this) }
    }

    private fun loadContacts() {
        val user = UserManager.getInstance().getCurrentUser()
        val type = ContactEntity.ContactType.CONTACT.ordinal
        // With no current user, owner id 0 is queried.
        val ownerId = user?.userId ?: 0L
        val contactsLive = ChatDataRepository.observeContactsByTypeForUser(
            applicationContext, type, ownerId
        )
        bindContacts(contactsLive)
    }

    private fun notifyAdapterOnUiThread() {
        if (contactsAdapter != null) {
            val activity = this
            runOnUiThread { notifyAdapterChanged(activity) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any screen opened from here that returns RESULT_OK also closes this one.
        if (resultCode == RESULT_OK) finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        AppUtils.hideKeyboard(this, v)
        when (v.id) {
            R.id.rlNewGroup -> ActivityNavigator.openNewGroup(this, null)
            R.id.rlNewSecretChat -> ActivityNavigator.openAddSecretChat(this, null)
            R.id.rlNewChannel -> ActivityNavigator.openNewGroupChannel(this, null)
            R.id.ibBack -> onBackPressed()
            R.id.rlAdd -> ActivityNavigator.openAddContact(this, null)
            // Contact rows must carry their ContactEntity as a tag under R.id.profileId; any other
            // tag makes this cast throw.
            R.id.llContactContainer -> ActivityNavigator.openConversation(this, v.getTag(R.id.profileId) as ContactEntity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_chat_activity)

        val className = NewMessageActivity::class.java.simpleName
        hintPending = !AppPreferences.getInstance().isTipShown(applicationContext, className)

        // The 100 ms delay lets the layout settle before the hint is anchored to the add row.
        if (hintPending) showAddContactHint(100)

        setupClickListeners()
        loadContacts()
    }

    // TapTargetHelper callbacks
    override fun onTargetClick(view: View?) {
        ActivityNavigator.openAddContact(this, null)
    }

    override fun onOuterCircleClick(view: View?) {}
    override fun onTargetLongClick(view: View?) {}
    override fun onTargetCancel(view: View?) {}
}
