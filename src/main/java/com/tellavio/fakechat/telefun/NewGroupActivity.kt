/*
 * Lets the user pick contacts for a new group or channel, or edit the members of an existing one,
 * then hands the selection to CreateGroupActivity. onCreate reads an optional contact and a group
 * type from the intent. With a contact, the group's stored members are observed once before
 * contacts load; without one, contacts load directly. Each contacts emission is merged into
 * allMembers and filtered into filteredMembers for the adapter, while selectedMembers and the
 * chips in the FlowLayout track the marked entries. When the create screen returns RESULT_OK, its
 * data is passed back and this screen finishes.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.nex3z.flowlayout.FlowLayout
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView
import com.tellavio.fakechat.telefun.dialogs.TransparentAlertDialogBuilder

import app.chats.GroupMemberListAdapter

import app.ads.GeneralPreferences
import managers.TapTargetHelper
import app.ads.UserManager

import app.chat.data.ChatDataRepository

import app.util.AppUtils

import app.search.SearchQueryHolder

class NewGroupActivity : BannerActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    
    /**
     * When set, the screen manages this contact's existing members and passes the contact on to
     * the create screen. When null, it starts from contacts alone.
     */
    private var contact: ContactEntity? = null
    /**
     * Stored members of the group, set once by loadGroupMembers before contacts load. addContacts
     * uses it to preselect them.
     */
    private var groupMembers: List<GroupMemberEntity>? = null
    private var adapter: GroupMemberListAdapter? = null
    /**
     * Compared against the two companion constants. Any value other than GROUP_TYPE_GROUP follows
     * the non-group branch in updateSelectionSummary.
     */
    private var groupType: String = GROUP_TYPE_GROUP

    /**
     * The list handed to the adapter. It is cleared and refilled in place by filterMembers.
     */
    private val filteredMembers = ArrayList<GroupMemberEntity>()
    /**
     * Marked entries, kept in the same order as the chips added by addMemberView.
     */
    private val selectedMembers = ArrayList<GroupMemberEntity>()
    /**
     * One entry per contact seen so far, matched by connectedContactId.
     */
    private val allMembers = ArrayList<GroupMemberEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneralPreferences.getInstance()
            .isTipShown(applicationContext, NewGroupActivity::class.java.simpleName)
        setContentView(R.layout.activity_new_group)
        // Both extras are optional. Without them, contact stays null and groupType keeps its
        // default.
        intent?.let { intent ->
            // Get contact
            if (intent.hasExtra("CONTACT")) {
                contact = intent.getParcelableExtra("CONTACT")
            }
            // Get group type
            if (intent.hasExtra("GROUP_TYPE")) {
                groupType = intent.getStringExtra("GROUP_TYPE") ?: ""
            }
        }

        // The views must be set up before loading, because both load paths write to them. The
        // adapter is attached later, in setupContactList.
        setupViews()
        if (contact != null) {
            loadGroupMembers()
        } else {
            loadContacts()
        }
    }

    private fun setupViews() {
        // Setup contacts list
        val recipients = findViewById<RecyclerView>(R.id.rvContacts)
        recipients.layoutManager = WrapContentLinearLayoutManager(applicationContext)

        // Enable click listeners
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener(this)
        // Channel title for a new channel. loadGroupMembers overwrites the title when a contact
        // was given.
        if (GROUP_TYPE_CHANNEL == groupType) {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.add_channel)
        }
    }

    private fun loadContacts() {
        findViewById<RelativeLayout>(R.id.rlContacts).visibility = View.VISIBLE
        // Setup contact list
        val currentUser = UserManager.getInstance().getCurrentUser()
        // User id 0 is passed when there is no current user.
        val contacts = ChatDataRepository.observeContactsByTypeForUser(
            applicationContext,
            ContactEntity.ContactType.CONTACT.ordinal, currentUser?.userId ?: 0L
        )
        // Setup contact list adapter
        setupContactList(contacts)
    }

    /**
     * Posts a full refresh to the UI thread. It does nothing until setupContactList has created
     * the adapter.
     */
    private fun notifyAdapterChanged() {
        if (adapter != null) {
            runOnUiThread {
                try {
                    adapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Confirms removal of a stored member. Cancel just closes the dialog.
     */
    private fun showRemoveDialog(groupMember: GroupMemberEntity, anchor: View?) {
        TransparentAlertDialogBuilder(this)
            .setCancelable(true)
            .setTitle(getString(R.string.are_you_sure))
            .setMessage(getString(R.string.remove_member_msg))
            .setPositiveButton(getString(R.string.remove)) { _, _ ->
                removeMember(groupMember, anchor)
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->

            }
            .show()
    }

    /**
     * Deletes the stored data first, then clears the selection and the chip. Resetting
     * groupMemberId to 0 afterwards makes later taps toggle the entry instead of prompting again.
     * A thrown exception is printed and skips the remaining steps.
     */
    private fun removeMember(groupMember: GroupMemberEntity, anchor: View?) {
        try {
            // A nonzero groupMemberId means the member is stored, so only then are the stored
            // member, its conversations and its auto-conversation deleted.
            if (groupMember.groupMemberId != 0L) {
                ChatDataRepository.GroupMemberRepository.removeGroupMember(applicationContext,
                    GroupMemberEntity(groupMember.groupMemberId)
                )
                ChatDataRepository.removeConversationsOfMember(applicationContext, groupMember.groupMemberId)
                ChatDataRepository.WelbeTecRepository.deleteWelbeTecsOfMember(
                    applicationContext,
                    groupMember.groupMemberId
                )
            }
            deselectMember(groupMember)
            if (anchor != null) {
                findViewById<FlowLayout>(R.id.flAddedMembers).removeView(anchor)
            } else {
                // With no anchor (the tap came from a list row), the chip is found by contact id.
                removeMemberView(groupMember)
            }
            groupMember.groupMemberId = 0L
            notifyAdapterChanged()
            updateSelectionSummary()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the first chip whose tagged member has the same connectedContactId. It returns
     * straight after removal, so the loop never reads past the shrunken child count.
     */
    private fun removeMemberView(groupMember: GroupMemberEntity) {
        val length = findViewById<FlowLayout>(R.id.flAddedMembers).childCount
        for (i in 0 until length) {
            val childView = findViewById<FlowLayout>(R.id.flAddedMembers).getChildAt(i)
            val member = childView.tag as GroupMemberEntity
            if (member.connectedContactId == groupMember.connectedContactId) {
                findViewById<FlowLayout>(R.id.flAddedMembers).removeView(childView)
                return
            }
        }
    }

    /**
     * Matches by connectedContactId rather than identity, so a different object for the same
     * contact still deselects. The break right after remove stops iteration over the modified
     * list, which would otherwise throw ConcurrentModificationException.
     */
    private fun deselectMember(groupMember: GroupMemberEntity) {
        for (member in selectedMembers) {
            if (member.connectedContactId == groupMember.connectedContactId) {
                member.marked = false
                selectedMembers.remove(member)
                break
            }
        }
    }

    /**
     * Any checkbox change marks or unmarks every entry.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        selectAllMembers(isChecked)
    }

    /**
     * Only the marked flags change here. An empty query is then passed, so the full list is shown.
     */
    private fun selectAllMembers(selectAll: Boolean) {
        for (groupMember in allMembers) {
            groupMember.marked = selectAll
        }
        filterMembers("")
    }

    override fun onClick(v: View) {
        // The keyboard is hidden before any click is handled.
        AppUtils.hideKeyboard(this, v)
        when (v.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlAdd -> openCreateGroup()
            R.id.llContactContainer -> {
                try {
                    val groupMember = v.tag as GroupMemberEntity
                    // Check if groupMemberId !=0, it means this person is already member of group
                    if (groupMember.groupMemberId != 0L) {
                        showRemoveDialog(groupMember, null)
                    } else {
                        // The adapter position is stored under the position tag. It is checked
                        // against itemCount because the list may have shrunk since the row was
                        // bound.
                        val position = v.getTag(R.id.position) as Int
                        // Toggles the row. The chip and selectedMembers follow the new state
                        // below.
                        groupMember.marked = !groupMember.marked
                        if (position < (adapter?.itemCount ?: 0)) {
                            adapter?.notifyItemChanged(position)
                        }
                        // The chip and the list entry are appended together, keeping their orders
                        // aligned.
                        if (groupMember.marked) {
                            addMemberView(groupMember)
                            selectedMembers.add(groupMember)
                        } else {
                            selectedMembers.remove(groupMember)
                            removeMemberView(groupMember)
                        }
                        updateSelectionSummary()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // v is the tapped chip itself, so it is removed directly and passed to the dialog as
            // the anchor.
            R.id.rlMember -> {
                val groupMember = v.tag as GroupMemberEntity
                // Check if groupMemberId !=0, it means this person is already member of group
                if (groupMember.groupMemberId != 0L) {
                    showRemoveDialog(groupMember, v)
                } else {
                    deselectMember(groupMember)
                    findViewById<FlowLayout>(R.id.flAddedMembers).removeView(v)
                    notifyAdapterChanged()
                    updateSelectionSummary()
                }
            }
        }
    }

    /**
     * Inflates a chip with no parent, then adds it to the FlowLayout. The tag holds the member so
     * that onClick and removeMemberView can identify it. Without a profilePic, civProfilePic's
     * visibility is left unchanged and the coloured initials are shown.
     */
    private fun addMemberView(groupMember: GroupMemberEntity) {
        val view =
            LayoutInflater.from(applicationContext).inflate(R.layout.recipient_layout, null)
        val tvInitials: CircularTextView = view.findViewById(R.id.tvInitials)
        val tvName: TextView = view.findViewById(R.id.tvName)
        val civProfilePic: CircleImageView = view.findViewById(R.id.civProfilePic)
        groupMember.profilePic?.let {
            civProfilePic.visibility = View.VISIBLE
            MediaFileManager.loadThumbnail(
                applicationContext, it, null, MediaFileManager.Companion.StorageType.PROFILE, R.drawable.ic_profile_view_bg, civProfilePic, true)
        }

        tvInitials.text = AppUtils.getInitials(groupMember.firstName, groupMember.lastName)
        tvInitials.setBGColor(groupMember.color)
        tvName.text = groupMember.firstName
        view.tag = groupMember
        view.setOnClickListener(this)
        findViewById<FlowLayout>(R.id.flAddedMembers).addView(view)
    }

    /**
     * With nothing selected, groups hide the add button while other types keep it visible.
     * Otherwise "$1" in the template is replaced by the count, so three selected members put "3"
     * in its place.
     */
    private fun updateSelectionSummary() {
        if (selectedMembers.size == 0) {
            findViewById<TextView>(R.id.tvAddPeople).visibility = View.VISIBLE
            if (GROUP_TYPE_GROUP == groupType) {
                findViewById<RelativeLayout>(R.id.rlAdd).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rlAdd).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvDescription).text = getString(R.string.members_selected)
        } else {
            findViewById<RelativeLayout>(R.id.rlAdd).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAddPeople).visibility = View.GONE
            findViewById<TextView>(R.id.tvDescription).text =
                getString(R.string.x_of_n_selected).replace("\$1", "" + selectedMembers.size)
        }
    }

    /**
     * The selection is copied into a fresh ArrayList for the parcelable extra. Request code 101 is
     * matched in onActivityResult. The returned true is ignored by onClick.
     */
    private fun openCreateGroup(): Boolean {
        val intent = Intent(this, CreateGroupActivity::class.java)
        contact?.let {
            intent.putExtra("CONTACT", it)
        }
        val members = ArrayList<GroupMemberEntity>()
        members.addAll(selectedMembers)
        intent.putParcelableArrayListExtra("GROUP_MEMBER", members)
        intent.putExtra("GROUP_TYPE", groupType)
        startActivityForResult(intent, 101)
        return true
    }

    /**
     * Matches the query as a case-insensitive substring of firstName, so "an" matches "Anna" and
     * "Dan". A null or empty query shows every entry. Entries without a first name are shown only
     * when there is no query.
     */
    private fun filterMembers(query: String?) {
        filteredMembers.clear()
        if (TextUtils.isEmpty(query) || allMembers.isEmpty()) {
            filteredMembers.addAll(allMembers)
        } else {
            for (filteredMember in allMembers) {
                if (TextUtils.isEmpty(filteredMember.firstName)) {
                    continue
                }
                if (filteredMember.firstName?.lowercase()
                        ?.contains(query?.lowercase() ?: "") == true
                ) {
                    filteredMembers.add(filteredMember)
                }
            }
        }
        // Before the adapter exists, only filteredMembers is updated.
        if (adapter != null) {
            adapter?.setMembers(filteredMembers)
            notifyAdapterChanged()
        }
    }

    /**
     * Runs on every contacts emission and appends only contacts not seen before. Stored members
     * are marked and given chips; every other contact is wrapped with fromContact.
     */
    private fun addContacts(contacts: List<ContactEntity>?) {
        contacts?.let {
            for (contact in contacts) {
                // A contact already listed from an earlier emission keeps its entry and selection.
                if (allMembers.any { it.connectedContactId == contact.contactId }) continue
                // Check If any contact is member of group, if yes, add him to members list
                val groupMember = groupMembers?.firstOrNull { it.connectedContactId == contact.contactId }
                if (groupMember != null) {
                    allMembers.add(groupMember)
                    // Mark as selected
                    groupMember.marked = true
                    selectedMembers.add(groupMember)
                    // Add member to views
                    addMemberView(groupMember)
                } else {
                    allMembers.add(GroupMemberEntity.fromContact(contact))
                }
            }
        }
    }

    /**
     * Only called when contact is non-null, so the -1 fallback is not reached from onCreate.
     */
    private fun loadGroupMembers() {
        if (GROUP_TYPE_CHANNEL == groupType) {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.manage_channel)
        } else {
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.manage_group)
        }
        // Get group members
        val groupMembers = ChatDataRepository.GroupMemberRepository.observeGroupMembers(
            applicationContext,
            contact?.contactId ?: -1L
        )
        groupMembers.observe(this,
            object : Observer<List<GroupMemberEntity>> {
                // Handles only the first emission, then loads contacts. Removing the observer
                // keeps later database changes from calling loadContacts again, which would
                // register another contacts observer.
                override fun onChanged(members: List<GroupMemberEntity>?) {
                    this@NewGroupActivity.groupMembers = members
                    loadContacts()
                    groupMembers.removeObserver(this)
                }

            })
    }

    /**
     * The adapter starts empty in selection mode. Each contacts emission merges new entries,
     * filters them by the shared search query and refreshes the summary.
     */
    private fun setupContactList(contacts: LiveData<List<ContactEntity>>) {
        adapter = GroupMemberListAdapter(
            ArrayList(), this,
            null
        )
        adapter?.let {
            it.setSelectionMode(true)
        }
        findViewById<RecyclerView>(R.id.rvContacts).adapter = adapter
        // Get contacts
        contacts.observe(this) { list ->
            if (list != null && !list.isEmpty()) {
                addContacts(list)
                findViewById<TextView>(R.id.tvNoContacts).visibility = View.GONE
                // TapTargetHelper is told whether any contacts exist, so its state tracks this
                // list.
                TapTargetHelper.getInstance().setNoContacts(false)
            } else {
                // An empty or null list shows the no-contacts text, but allMembers keeps entries
                // from earlier emissions.
                findViewById<TextView>(R.id.tvNoContacts).visibility = View.VISIBLE
                TapTargetHelper.getInstance().setNoContacts(true)
            }
            filterMembers(SearchQueryHolder.getInstance().searchQuery)
            updateSelectionSummary()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request 101 forwards its data and closes this screen. Any
        // other result leaves the screen open.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * The intent values accepted for GROUP_TYPE.
     */
    companion object {
        private const val GROUP_TYPE_GROUP = "GROUP_TYPE_GROUP"
        private const val GROUP_TYPE_CHANNEL = "GROUP_TYPE_CHANNEL"
    }
}
