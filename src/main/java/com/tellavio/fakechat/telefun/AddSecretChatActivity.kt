/*
 * Shows the signed-in user's ordinary contacts from a LiveData query, narrowed by the shared
 * search query. Tapping a contact stores a copy of it as a secret chat. The repository reports the
 * new chat through SecretChatAddListener, and onContactAdded then opens the conversation and
 * finishes the activity with RESULT_OK. Each LiveData emission stores the full list, updates the
 * empty-state view, and re-runs filterContacts. filterContacts fills the adapter's list in place.
 * onResume tries to show an ad until one attempt reports success.
 */
package com.tellavio.fakechat.telefun

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import managers.TapTargetHelper
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chats.ContactListAdapter
import app.util.ActivityNavigator
import app.util.AppUtils
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.utils.AdHelper
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import listeners.SecretChatAddListener
import app.search.SearchQueryHolder
import java.util.ArrayList
import java.util.Locale

class AddSecretChatActivity : BannerActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, SecretChatAddListener {
    /**
     * Caches findViewById results by id; a null result is looked up again on the next call.
     */
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * This is the one list instance handed to the adapter; it is cleared and refilled on every
     * filter pass.
     */
    private val filteredContacts: ArrayList<ContactEntity> = arrayListOf()
    /**
     * Holds the latest LiveData emission, which is the unfiltered source for filterContacts and
     * setAllChecked.
     */
    private var allContacts: List<ContactEntity>? = null

    private var hasLoaded: Boolean = false
    /**
     * Stores the showAd result, so an attempt that did not show an ad is retried on the next
     * resume.
     */
    private var adShown: Boolean = false
    private var adapter: ContactListAdapter? = null

    // ---------------------------------------------------------
    // Activity Lifecycle
    // ---------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_secret_chat)

        setupRecycler()
        loadContacts()
    }

    override fun onResume() {
        super.onResume()
        if (!hasLoaded && !adShown) adShown = AdHelper.showAd(this, false)
    }

    // ---------------------------------------------------------
    // Contact Load & Adapter
    // ---------------------------------------------------------
    private fun loadContacts() {
        (getCachedView(R.id.rlContacts) as RelativeLayout).visibility = View.VISIBLE

        // The repository query takes the contact type's ordinal, not the enum value.
        val contactType = ContactEntity.ContactType.CONTACT.ordinal
        val userId = UserManager.getInstance().getCurrentUser()?.userId ?: 0L

        observeContacts(ChatDataRepository.observeContactsByTypeForUser(applicationContext, contactType, userId))
    }

    private fun observeContacts(data: LiveData<List<ContactEntity>>) {
        // The adapter starts with an empty list in selection mode; rows arrive through
        // filterContacts.
        adapter = ContactListAdapter(this, ArrayList(), this, null).also {
            it.setSelectionMode(true)
            (getCachedView(R.id.rvContacts) as RecyclerView).setAdapter(it)
        }

        // Every emission re-applies the current shared search query, so the filter survives
        // database changes.
        data.observe(this) { items ->
            allContacts = items
            if (allContacts.isNullOrEmpty()) {
                (getCachedView(R.id.tvNoContacts) as TextView).visibility = View.VISIBLE
                TapTargetHelper.getInstance().setNoContacts(true)
            } else {
                (getCachedView(R.id.tvNoContacts) as TextView).visibility = View.GONE
                TapTargetHelper.getInstance().setNoContacts(false)
            }
            filterContacts(SearchQueryHolder.getInstance().searchQuery)
        }
    }

    private fun refreshAdapter() {
        adapter?.let {
            // Posted to the main thread; an exception from notifyDataSetChanged is printed and not
            // rethrown.
            runOnUiThread { notifyAdapterSafely(it) }
        }
    }

    private fun notifyAdapterSafely(adapter: ContactListAdapter) {
        try {
            adapter.notifyDataSetChanged()
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    private fun setupRecycler() {
        (getCachedView(R.id.rvContacts) as RecyclerView).layoutManager = WrapContentLinearLayoutManager(applicationContext)
        (getCachedView(R.id.ibBack) as ImageButton).setOnClickListener(this)
    }

    // ---------------------------------------------------------
    // Contact Filtering
    // ---------------------------------------------------------
    private fun filterContacts(query: String?) {
        filteredContacts.clear()

        // The match is a case-insensitive substring of firstName using Locale.ROOT, so the query
        // "an" matches "Anna". Contacts with a null or empty first name are dropped whenever a
        // query is set.
        if (!TextUtils.isEmpty(query)) {
            allContacts?.takeIf { it.isNotEmpty() }?.forEach { contact ->
                if (contact.firstName?.takeIf { it.isNotEmpty() }?.let { first ->
                        first.lowercase(Locale.ROOT).contains(query?.lowercase(Locale.ROOT) ?: "")
                    } == true) {
                    filteredContacts.add(contact)
                }
            }
        } else {
            allContacts?.let { filteredContacts.addAll(it) }
        }

        adapter?.let {
            // setItems receives the same list instance on every pass.
            it.setItems(filteredContacts)
            refreshAdapter()
        }
    }

    private fun setAllChecked(checked: Boolean) {
        allContacts?.let { contacts ->
            contacts.forEach { it.isMarked = checked }
            // Re-filters with an empty query so the list shows every contact, which discards any
            // active search.
            filterContacts("")
        }
    }

    // ---------------------------------------------------------
    // Listeners
    // ---------------------------------------------------------
    override fun onContactAdded(contact: ContactEntity?) = runOnUiThread {
        // Called on the database thread, so the rest runs on the main thread.
        contact?.let { ActivityNavigator.openConversation(this@AddSecretChatActivity, it) }
        // The activity returns RESULT_OK even when contact is null and no conversation opened.
        setResult(RESULT_OK)
        finish()
    }

    override fun onClick(view: View) {
        AppUtils.hideKeyboard(this, view)
        when (view.id) {
            R.id.ibBack -> onBackPressed()
            R.id.llContactContainer -> {
                try {
                    // The tapped row's entity is copied so the cached contact keeps its type and
                    // id. A missing tag or a failed cast is printed and ignored.
                    val contact = (view.getTag(R.id.profileId) as ContactEntity).copy()
                    contact.apply {
                        contactType = ContactEntity.ContactType.SECRET_CHAT
                        // The copy does not keep the source contact's id.
                        contactId = 0L
                        lastUpdated = System.currentTimeMillis()
                    }
                    // The repository reports back through onContactAdded on this activity.
                    ChatDataRepository.addSecretChat(applicationContext, contact, this@AddSecretChatActivity)
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            }
        }
    }

    override fun onCheckedChanged(cb: CompoundButton, isChecked: Boolean) {
        setAllChecked(isChecked)
    }

    // ---------------------------------------------------------
    // Utilities
    // ---------------------------------------------------------
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
