/*
 * Shows group members in a RecyclerView using the same row layout as the contact list, with a
 * name, initials, an avatar and a selection check. The member list is kept by reference and
 * refilled in place by setMembers. Neither setMembers nor setSelectionMode notifies the
 * RecyclerView, so their changes appear when rows are next bound. Each row carries its member as
 * the plain view tag and its position under R.id.position for the shared click listeners.
 */
package app.chats

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView

class GroupMemberListAdapter(members: MutableList<GroupMemberEntity>?, clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener?) :
    RecyclerView.Adapter<GroupMemberListAdapter.GroupMemberViewHolder>() {
    /**
     * A null list gives zero rows and makes setMembers do nothing.
     */
    private val members: MutableList<GroupMemberEntity>?
    private val clickListener: View.OnClickListener
    private val longClickListener: View.OnLongClickListener?
    private var selectionMode: Boolean

    init {
        this.selectionMode = false
        this.members = members
        this.clickListener = clickListener
        this.longClickListener = longClickListener
    }

    /**
     * The null parent means the root's layout_* attributes are not applied; all rows share the two
     * listeners.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroupMemberViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.contact_item, null)
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return GroupMemberViewHolder(view, clickListener)
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    override fun getItemCount(): Int {
        return if (members != null) members.size else 0
    }

    /**
     * Passing the adapter's own list clears it before copying, which leaves it empty. No notify
     * call is made.
     */
    fun setMembers(newGroupMembers: MutableList<GroupMemberEntity>?) {
        if (newGroupMembers != null) {
            this.members?.clear()
            this.members?.addAll(newGroupMembers)
        }
    }

    override fun onBindViewHolder(viewHolder: GroupMemberViewHolder, position: Int) {
        try {
            val groupMemberEntity: GroupMemberEntity? = if (members != null) members[position] else null
            if (groupMemberEntity != null) {
                val context: Context? = viewHolder.nameView!!.context
                // Not defaulted to empty; a TextView shows null text as empty.
                val name: String? = AppUtils.joinNames(groupMemberEntity.firstName, groupMemberEntity.lastName)

                viewHolder.nameView!!.text = name
                // The check is visible only when selection mode is on and the member is marked.
                if (selectionMode) {
                    if (groupMemberEntity.marked) {
                        viewHolder.currentIndicator!!.visibility = View.VISIBLE
                    } else {
                        viewHolder.currentIndicator!!.visibility = View.GONE
                    }
                } else viewHolder.currentIndicator!!.visibility = View.GONE
                // Members never show the name image.
                viewHolder.nameImage!!.visibility = View.GONE
                viewHolder.initialsView!!.text = AppUtils.getInitials(groupMemberEntity.firstName, groupMemberEntity.lastName)
                viewHolder.initialsView!!.setBGColor(groupMemberEntity.color)
                // The placeholder is set first so a recycled row does not keep another member's
                // picture; with no path, the image view is hidden.
                viewHolder.profileImage!!.setImageResource(R.drawable.abc_ic_ab_back_material)
                viewHolder.profileImage!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(groupMemberEntity.profilePic)) {
                    MediaFileManager.loadThumbnail(
                        context!!.getApplicationContext(),
                        groupMemberEntity.profilePic,
                        null,
                        MediaFileManager.Companion.StorageType.PROFILE,
                        R.drawable.abc_ic_ab_back_material,
                        viewHolder.profileImage,
                        true
                    )
                    viewHolder.profileImage!!.setBorderWidth(0)
                } else {
                    viewHolder.profileImage!!.visibility = View.GONE
                }
                // Unlike the other adapters, the member goes into the unkeyed tag slot, so
                // listeners read it with getTag() and not under R.id.profileId. The avatar gets no
                // tag.
                viewHolder.itemView.setTag(groupMemberEntity)
                viewHolder.itemView.setTag(R.id.position, position)
            }
        } catch (e: Exception) {
            // Binding errors are only logged, so the row may keep parts of an earlier binding.
            e.printStackTrace()
        }
    }

    /**
     * currentIndicator is looked up inside rlItemContainer, and the non-null assertion throws if
     * that container is absent.
     */
    inner class GroupMemberViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val profileImage: CircleImageView
        val initialsView: CircularTextView
        val nameImage: ImageView
        val currentIndicator: ImageView

        init {
            nameView = itemView.findViewById(R.id.tvName)
            val lastMessageView: TextView = itemView.findViewById(R.id.tvLastMessage)
            profileImage = itemView.findViewById<CircleImageView>(R.id.civProfilePic)
            initialsView = itemView.findViewById(R.id.tvProfilePicInitials)
            nameImage = itemView.findViewById(R.id.ivNameImage)
            val itemContainer: View? = itemView.findViewById(R.id.rlItemContainer)
            currentIndicator = itemContainer!!.findViewById(R.id.ivCurrent)
        }
    }
}
