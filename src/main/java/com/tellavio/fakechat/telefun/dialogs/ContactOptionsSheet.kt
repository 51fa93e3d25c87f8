package com.tellavio.fakechat.telefun.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.tellavio.fakechat.telefun.R
import com.tellavio.fakechat.telefun.room.entities.ContactEntity

/**
 * Bottom sheet offering edit, mark unread, clear history and delete. The chosen action is reported
 * with the contact given to newInstance.
 */
class ContactOptionsSheet : com.google.android.material.bottomsheet.BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * View cache
     */
    private var viewCache = LinkedHashMap<Int, View>()

    /**
     * The listener to be notified when an action is selected
     */
    private var actionListener: ActionListener? = null

    /**
     * The contact the actions apply to
     */
    private var contact: ContactEntity? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.contact_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    /**
     * Bind click listeners to views
     */
    private fun bindClickListeners() {
        (findCachedView(R.id.rlEdit) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.rlMarkUnread) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.rlClearHistory) as RelativeLayout).setOnClickListener(this)
        (findCachedView(R.id.rlDelete) as RelativeLayout).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // dismiss() runs before the listener on every click, including clicks on ids outside the list.
        dismiss()
        // A null view gives a null id, which matches no branch.
        when (if (view != null) view.id else null) {
            R.id.rlEdit -> {
                // contact may be null; it is passed to the listener unchanged.
                if (actionListener != null) actionListener!!.onAction(contact, Action.EDIT)
            }
            R.id.rlMarkUnread -> {
                if (actionListener != null) actionListener!!.onAction(contact, Action.MARK_AS_UNREAD)
            }
            R.id.rlClearHistory -> {
                if (actionListener != null) actionListener!!.onAction(contact, Action.CLEAR_HISTORY)
            }
            R.id.rlDelete -> {
                if (actionListener != null) actionListener!!.onAction(contact, Action.DELETE)
            }
        }
    }

    /**
     * Clear view cache
     */
    fun clearViewCache() {
        viewCache!!.clear()
    }

    /**
     * Clears the view cache after the superclass call
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Find and return a child view
     */
    fun findCachedView(id: Int): View? {
        // Returns null when view is null or the id is absent. Only non-null results are cached, so
        // a failed lookup is retried on the next call.
        var view: View?
        if (viewCache!!.get(id) == null) {
            val fragmentView = this.view
            view = if (fragmentView != null) fragmentView.findViewById(id) else null
            if (view != null) {
                viewCache!!.put(id, view)
            }
        } else {
            view = viewCache!!.get(id)
        }
        return view
    }

    enum class Action {
        EDIT, MARK_AS_UNREAD, CLEAR_HISTORY, DELETE
    }

    /**
     * An interface to notify about dialog events
     *
     */
    interface ActionListener {
        /**
         * Called when action were selected
         */
        fun onAction(contact: ContactEntity?, action: Action)
    }

    /**
     * Contact and listener are set only here, through newInstance, and kept in fields.
     */
    private fun assignContact(contact: ContactEntity?, actionListener: ActionListener?) {
        this.contact = contact
        this.actionListener = actionListener
    }

    companion object {
        /**
         * Create a new instance
         */
        fun newInstance(contact: ContactEntity?, actionListener: ActionListener?): ContactOptionsSheet {
            val sheet = ContactOptionsSheet()
            sheet.assignContact(contact, actionListener)
            return sheet
        }
    }
}
