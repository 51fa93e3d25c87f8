/*
 * Shows a list of ContactEntity rows in a RecyclerView, each with a name, an optional lock icon, a
 * channel marker, a selection check and an avatar. The adapter keeps the caller's list by
 * reference, and setItems refills that same list in place. Neither setItems nor setSelectionMode
 * notifies the RecyclerView, so their changes appear only when rows are next bound.
 * onCreateViewHolder attaches the shared click listeners to each row's root, and onBindViewHolder
 * stores the entity and position as view tags so those listeners can tell which row was touched.
 * Every bind resets each view it touches because holders are recycled.
 */
package app.chats

import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import app.util.UiUtils
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import de.hdodenhof.circleimageview.CircleImageView
import com.tellavio.fakechat.telefun.views.CircularTextView

class ContactListAdapter(context: Context, items: MutableList<ContactEntity>?, clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener?) :
    RecyclerView.Adapter<ContactListAdapter.ContactViewHolder>() {
    /**
     * Held by reference, not copied: setItems clears and refills this same list, so the list
     * passed to the constructor changes with it. If it is null, the adapter shows zero rows and
     * setItems does nothing.
     */
    private val items: MutableList<ContactEntity>?
    private val clickListener: View.OnClickListener
    private val longClickListener: View.OnLongClickListener?
    private var selectionMode: Boolean
    private val textColor: Int

    init {
        this.selectionMode = false
        this.items = items
        this.clickListener = clickListener
        this.longClickListener = longClickListener
        // Resolved once from the theme of the given context, so a later theme change is not picked
        // up; used as the name color for non-secret contacts.
        textColor = UiUtils.resolveThemeAttribute(context, R.attr.primary_text_color)
    }

    // Prefixes the text with the lock icon shown for secret chats
    private fun setTextWithIcon(textView: TextView?, str: String?) {
        if (textView != null) {
            try {
                val builder: SpannableStringBuilder = SpannableStringBuilder()
                // The append overload that attaches a span exists from API 21. The older branch
                // appends the space and spans its last character instead. Both give the same
                // result: the icon on the first character, then a space, then the name.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.append(" ", ImageSpan(textView.context, R.drawable.ic_lock_keyline, DynamicDrawableSpan.ALIGN_BASELINE), 0).append(" ").append(str)
                } else {
                    builder.append(" ")
                    builder.setSpan(
                        ImageSpan(textView.context, R.drawable.ic_lock_keyline, DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length - 1,
                        builder.length,
                        0
                    )
                    builder.append(" ")
                    builder.append(str)
                }
                textView.text = builder
            } catch (e: Exception) {
                // A failure here is only logged, and the view keeps its previous text, which on a
                // recycled row is the previous contact's name.
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ContactViewHolder {
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied. All rows share one listener pair, and the listeners tell rows apart through the
        // tags set in onBindViewHolder.
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.contact_item, null)
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        return ContactViewHolder(view, clickListener)
    }

    /**
     * Only stores the flag; visible rows pick up the new check visibility when they are next
     * bound.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    /**
     * A null argument, or a null backing list, leaves the rows unchanged. Passing the adapter's
     * own list clears it before copying, which leaves it empty. No notify call is made here.
     */
    fun setItems(newItems: MutableList<ContactEntity>?) {
        if (newItems != null) {
            items?.clear()
            items?.addAll(newItems)
        }
    }

    override fun onBindViewHolder(viewHolder: ContactViewHolder, position: Int) {
        try {
            val contactEntity: ContactEntity? = if (items != null) items!![position] else null
            if (contactEntity != null) {
                val context: Context? = viewHolder.nameView!!.context
                var name: String? = AppUtils.joinNames(contactEntity.firstName, contactEntity.lastName)
                if (name == null) name = ""
                // Both branches set the text and the color, because a recycled holder may still
                // carry a secret chat's lock icon and color.
                if (contactEntity.contactType === ContactEntity.ContactType.SECRET_CHAT) {
                    setTextWithIcon(viewHolder.nameView, name)
                    viewHolder.nameView!!.setTextColor(ContextCompat.getColor(context!!, R.color.secretChatColor))
                } else {
                    viewHolder.nameView!!.text = name
                    viewHolder.nameView!!.setTextColor(textColor)
                }
                // The check shows only when selection mode is on and the contact is marked. For
                // example, a marked contact with selectionMode false gets GONE.
                if (selectionMode) {
                    if (contactEntity.isMarked) {
                        viewHolder.currentIndicator!!.visibility = View.VISIBLE
                    } else {
                        viewHolder.currentIndicator!!.visibility = View.GONE
                    }
                } else viewHolder.currentIndicator!!.visibility = View.GONE
                if (contactEntity.contactType === ContactEntity.ContactType.CHANNEL) {
                    viewHolder.nameImage!!.visibility = View.VISIBLE
                } else {
                    viewHolder.nameImage!!.visibility = View.GONE
                }
                // Contact rows never show a delivery tick.
                viewHolder.deliveryStatus!!.visibility = View.GONE
                viewHolder.initialsView!!.text = AppUtils.getInitials(contactEntity.firstName, contactEntity.lastName)
                viewHolder.initialsView!!.setBGColor(contactEntity.profileColor)
                // The placeholder is set before any load so a recycled view does not keep the
                // previous row's picture; with no picture path, the image view is hidden.
                viewHolder.profileImage!!.setImageResource(R.drawable.abc_ic_ab_back_material)
                viewHolder.profileImage!!.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(contactEntity.profilePic)) {
                    MediaFileManager.loadThumbnail(
                        context!!.getApplicationContext(),
                        contactEntity.profilePic,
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
                // The shared click listeners read these tags to find the contact and position of a
                // tapped row or avatar.
                viewHolder.itemView.setTag(R.id.profileId, contactEntity)
                viewHolder.itemView.setTag(R.id.position, position)
                viewHolder.profileImage!!.setTag(R.id.profileId, contactEntity)
            }
        } catch (e: Exception) {
            // A failure during binding is only logged, so the row may keep parts of an earlier
            // binding.
            e.printStackTrace()
        }
    }

    /**
     * Caches the row's subviews once per inflated view. currentIndicator is looked up inside
     * rlItemContainer, and the non-null assertion throws if that container is missing from the
     * layout.
     */
    inner class ContactViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        val nameView: TextView
        val profileImage: CircleImageView
        val deliveryStatus: ImageView
        val initialsView: CircularTextView
        val nameImage: ImageView
        private val unreadIndicator: View
        val currentIndicator: ImageView
        private val messageContainer: RelativeLayout
        init {
            nameView = itemView.findViewById(R.id.tvName)
            val lastMessageView: TextView = itemView.findViewById(R.id.tvLastMessage)
            val timeView: TextView = itemView.findViewById(R.id.tvTime)
            profileImage = itemView.findViewById(R.id.civProfilePic)
            unreadIndicator = itemView.findViewById(R.id.rlUnreadIndicator)
            deliveryStatus = itemView.findViewById(R.id.ivDeliveryStatus)
            initialsView = itemView.findViewById(R.id.tvProfilePicInitials)
            nameImage = itemView.findViewById(R.id.ivNameImage)
            messageContainer = itemView.findViewById(R.id.tvMessageContainer)
            val itemContainer: View? = itemView.findViewById(R.id.rlItemContainer)
            currentIndicator = itemContainer!!.findViewById(R.id.ivCurrent)
            // Contact rows use the conversation row layout but hide its message area.
            messageContainer.visibility = View.GONE
        }
    }
}
