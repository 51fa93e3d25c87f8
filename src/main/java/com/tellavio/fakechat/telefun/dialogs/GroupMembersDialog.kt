/*
 * Shows the members of one conversation's group in a list and reports the row the user taps to a
 * MemberPickListener. Factory.create passes the item id, conversation, listener and showMeEntry
 * flag to configure before the dialog is shown. onViewCreated then sets up the RecyclerView and
 * starts observing the repository. Each emission goes through showMembers to updateList, which
 * builds the adapter once and refreshes its data.
 */
package com.tellavio.fakechat.telefun.dialogs

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.chat.data.ChatDataRepository
import app.chats.GroupMemberAdapter
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.WrapContentLinearLayoutManager

class GroupMembersDialog : BaseDialogFragment(), View.OnClickListener {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var adapter: GroupMemberAdapter? = null
    private var listener: MemberPickListener? = null
    private var conversation: ConversationEntity? = null
    /**
     * When true, createMeMember supplies an extra "Me" entry to the adapter, and the empty-list
     * text stays hidden.
     */
    private var showMeEntry = false
    /**
     * When true, a non-empty member list is not displayed: its last entry is reported to the
     * listener and the dialog closes.
     */
    private var pickMode = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_group_members, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        loadMembers()
    }

    /**
     * The picked member is reported before dismiss, together with the item id and conversation
     * stored by configure.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            // member row; its tag holds the GroupMemberEntity
            R.id.root -> {
                run {
                    val member = v!!.getTag() as GroupMemberEntity
                        listener?.onMemberPicked(itemId, member, conversation)
                        dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

     /**
      * Gives the "Me" entry, black with the fixed id -1L, only when showMeEntry is set. Otherwise
      * it returns null, which updateList passes to the adapter unchanged.
      */
     private fun createMeMember(): GroupMemberEntity?{
        if(showMeEntry){
            var entity = GroupMemberEntity()
            entity.firstName = "Me"
            entity.color = Color.BLACK
            entity.groupMemberId = -1L
            return entity
        }
        return null
    }
    /**
     * Needs an attached activity: without one, the list gets no layout manager and the two text
     * views get no click listener.
     */
    private fun setupRecycler() {
        val activity: Activity? = getActivity()
        if (activity != null) {
            requireView().findViewById<RecyclerView>(R.id.rvGroupMembers).setLayoutManager(WrapContentLinearLayoutManager(activity!!.getApplicationContext()))
            requireView().findViewById<TextView>(R.id.tvNoMembers).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvAddNewMember).setOnClickListener(this)
        }
    }

    /**
     * Private, so Factory.create is the only way to set these fields; this dialog is never
     * fullscreen.
     */
    private fun configure(itemId: Int, listener: MemberPickListener, showMeEntry : Boolean ,conversation:ConversationEntity) {
        this.itemId = itemId
        this.conversation = conversation
        this.showMeEntry = showMeEntry
        this.listener = listener
        fullscreen = false
    }

    private fun loadMembers() {
        // Errors from the repository lookup or the observe call are printed and not rethrown, so
        // the dialog stays open with no list.
        try {
            val activity: FragmentActivity? = getActivity()
            if (activity != null) {
                // The repository is queried with the conversation's refContactId, or -1 when no
                // conversation is set.
                val liveData: LiveData<List<GroupMemberEntity>> = ChatDataRepository.GroupMemberRepository.observeGroupMembers(activity.getApplicationContext(), conversation?.refContactId ?: -1L)
                // The observer is bound to this dialog's view, so it ends with the view.
                liveData.observe(viewLifecycleOwner
                ) { groupMemberEntities: List<GroupMemberEntity?>? ->
                    if (pickMode && groupMemberEntities != null && !groupMemberEntities!!.isEmpty()) {
                        // With three members, for example, the entry at index 2 is the one
                        // reported.
                        listener?.onMemberPicked(itemId, groupMemberEntities.get(groupMemberEntities!!.size - 1), conversation)
                        dismiss()
                        return@observe
                    }
                    showMembers(groupMemberEntities)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs updateList on the UI thread through the activity. If the dialog has lost its activity
     * by then, the emission is dropped.
     */
    private fun showMembers(groupMemberEntities: List<GroupMemberEntity?>?) {
        val activity: Activity? = getActivity()
        if (activity != null) {
            activity!!.runOnUiThread { updateList(groupMemberEntities) }
        }
    }

    /**
     * The adapter is created and attached on the first call; later calls only replace its data.
     * Null entries are filtered out before the adapter sees them.
     */
    private fun updateList(groupMemberEntities: List<GroupMemberEntity?>?) {
        if (adapter == null) {
            adapter = GroupMemberAdapter(false, this)
            val rvGroupMembers: RecyclerView = requireView().findViewById<RecyclerView>(R.id.rvGroupMembers)
            rvGroupMembers.setAdapter(adapter)
        }
        adapter?.setMembers(createMeMember(), groupMemberEntities?.filterNotNull())
        adapter?.notifyDataSetChanged()
        // An empty list with showMeEntry false shows the empty text. The same list with
        // showMeEntry true hides it, because the "Me" row is listed.
        if (groupMemberEntities != null && !groupMemberEntities!!.isEmpty() || showMeEntry) {
            requireView().findViewById<TextView>(R.id.tvNoMembers).setVisibility(View.GONE)
        } else {
            requireView().findViewById<TextView>(R.id.tvNoMembers).setVisibility(View.VISIBLE)
        }
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    interface MemberPickListener {
        fun onMemberPicked(itemId: Int, member: GroupMemberEntity?, conversationEntity: ConversationEntity?)
    }

    companion object Factory {
        fun create(itemId: Int, conversationEntity: ConversationEntity, showMeEntry:Boolean, fromListener:MemberPickListener): GroupMembersDialog {
            val dialog = GroupMembersDialog()
            dialog.configure(itemId, fromListener, showMeEntry, conversationEntity)
            return dialog
        }
    }
}
