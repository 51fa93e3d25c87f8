/*
 * Shows a group's members in a RecyclerView, the admin first when given and then the other
 * members. Each row, and its edit and delete buttons, share one click listener. onBindViewHolder
 * sets the bound GroupMemberEntity as the tag of those views so the listener can tell which member
 * was clicked.
 */
package app.chats

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager

class GroupMemberAdapter(private val showActions: Boolean, private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<GroupMemberAdapter.GroupMemberViewHolder>() {

    /**
     * Null until setMembers first runs, and getItemCount reports 0 until then.
     */
    private var items: MutableList<GroupMemberEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupMemberAdapter.GroupMemberViewHolder {
        // The row's own click goes to the same listener that the holder gives the edit and delete
        // buttons.
        return GroupMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.group_member_cell, parent, false),
            onClickListener
        ).also { holder ->
            holder.itemView.setOnClickListener(onClickListener)
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun setMembers(admin: GroupMemberEntity?, members: List<GroupMemberEntity>?) {
        // Reuses one list: it clears it, adds the admin if non-null, then adds the members. It
        // does not notify the adapter of the change itself.
        if (this.items == null) {
            this.items = mutableListOf()
        }
        this.items?.clear()
        admin?.let { this.items?.add(admin) }
        members?.let { this.items?.addAll(members) }
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        if (this.items == null) {
            return
        }
        val context = holder.itemView.context
        // Positions past the end of the list bind nothing and leave the holder as it was.
        if (position < items!!.size) {
            val member = items!!.get(position)
            // Resetting to the placeholder first means a recycled holder does not keep the
            // previous member's picture.
            holder.memberPhotoView.setImageResource(R.drawable.profile_round_image)
            if (!TextUtils.isEmpty(member.profilePic)) {
                MediaFileManager.loadThumbnail(
                    context.applicationContext, member.profilePic,
                    null, MediaFileManager.Companion.StorageType.PROFILE,
                    R.drawable.profile_round_image, holder.memberPhotoView, true
                )
            } else {
                holder.memberPhotoView.setImageResource(R.drawable.profile_round_image)
            }
            holder.memberNameView.text = AppUtils.joinNames(member.firstName, member.lastName)
            // The name text takes the member's own color value.
            holder.memberNameView.setTextColor(member.color)
            holder.itemView.tag = member

            // When showActions is false, the container keeps whatever visibility the layout gives
            // it, and the button tags are not set.
            if (showActions) {
                holder.editButtonContainer.visibility = View.VISIBLE
                holder.editButton.tag = member
                holder.deleteButton.tag = member
            }
        }
    }

    /**
     * As an inner class, each holder keeps a reference to the adapter. The buttons get the
     * listener once here, while their tags change on every bind.
     */
    inner class GroupMemberViewHolder(itemView: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val memberPhotoView: ImageView = itemView.findViewById(R.id.ivMemberColor)
        val memberNameView: TextView = itemView.findViewById(R.id.tvMemberName)
        val editButtonContainer: ViewGroup = itemView.findViewById(R.id.llEditButtonContainer)
        val editButton: ImageButton = itemView.findViewById(R.id.ibEditMember)
        val deleteButton: ImageButton = itemView.findViewById(R.id.ibDeleteMember)

        init {
            editButton.setOnClickListener(onClickListener)
            deleteButton.setOnClickListener(onClickListener)
        }
    }
}
