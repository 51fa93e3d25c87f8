/*
 * Runs conversation reads and writes for the chat store on the IntentService worker thread, one
 * queued intent at a time. The companion's start helpers put an action and one conversation, or a
 * list of them, under a shared extra key and start the service. onHandleIntent dispatches on the
 * action to a private helper, and each helper calls the ChatRepository singleton. The load path
 * instead reads a contact id and a ResultReceiver from the intent and sends the found
 * conversations back in a Bundle with RESULT_OK.
 */
package com.tellavio.fakechat.telefun.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import app.chat.data.ChatRepository
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity

class ConversationIntentService : IntentService("ConversationIntentService") {
    companion object {
        /**
         * onHandleIntent compares actions and extra keys with ==, so senders must use these exact
         * strings. The starters below set them for add, update and remove.
         */
        private val ACTION_LOAD =
            "com.fakecenter.whatsfakeapp.service.action.LOAD"
        private val ACTION_ADD =
            "com.fakecenter.whatsfakeapp.service.action.ADD"
        private val ACTION_UPDATE =
            "com.fakecenter.whatsfakeapp.service.action.UPDATE"
        private val ACTION_REMOVE =
            "com.fakecenter.whatsfakeapp.service.action.REMOVE"
        private val EXTRA_CONVERSATION =
            "com.fakecenter.whatsfakeapp.service.extra.CONVERSATION"
        private val EXTRA_CONTACT_ID =
            "com.fakecenter.whatsfakeapp.service.extra.EXTRA_CONTACT_ID"

        private val EXTRA_LOAD_RECEIVER =
            "com.fakecenter.whatsfakeapp.service.extra.LOAD_RECEIVER"

        /**
         * The load reply uses this same key in its Bundle, so a receiver can read the returned
         * list with it.
         */
        fun getExtraConversationKey(): String {
            return EXTRA_CONVERSATION
        }

        fun startAdd(context: Context, conversationEntity: ConversationEntity) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_ADD
            intent.putExtra(getExtraConversationKey(), conversationEntity)
            context.startService(intent)
        }

        /**
         * The whole list travels as a parcelable ArrayList, and onHandleIntent reads it back with
         * getParcelableArrayListExtra under the same key.
         */
        fun startRemove(context: Context, conversationEntity: ArrayList<ConversationEntity>) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_REMOVE
            intent.putParcelableArrayListExtra(getExtraConversationKey(), conversationEntity)
            context.startService(intent)
        }

        fun startUpdate(context: Context, conversationEntities: ArrayList<ConversationEntity>) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_UPDATE
            intent.putParcelableArrayListExtra(getExtraConversationKey(), conversationEntities)
            context.startService(intent)
        }
    }

    /**
     * A possibly null entity is passed straight to saveConversation, and the repository decides
     * what happens with null.
     */
    private fun insertConversation(conversation: ConversationEntity?) {
        ChatRepository.getInstance(applicationContext).saveConversation(conversation)
    }

    @SuppressLint("RestrictedApi")
    private fun loadConversations(contactId: Int, resultReceiver: ResultReceiver?) {
        // -1 is the getIntExtra default in onHandleIntent, so a missing contact id returns without
        // querying and without replying.
        if (contactId == -1)
            return
        val conversationEntities =
            ChatRepository.getInstance(applicationContext).getConversationsOfContact(contactId)
        // With no receiver the query still runs but nothing is sent. If the repository returns
        // null, an empty Bundle is still sent with RESULT_OK, so the receiver must handle a
        // missing list.
        resultReceiver?.apply {
            val bundle = Bundle()
            conversationEntities?.apply {
                // The result is copied into an ArrayList because putParcelableArrayList takes that
                // type rather than a general List.
                val tempList = ArrayList<ConversationEntity>()
                tempList.addAll(conversationEntities)
                bundle.putParcelableArrayList(EXTRA_CONVERSATION, tempList)
            }
            send(Activity.RESULT_OK, bundle)
        }
    }

    private fun removeConversations(conversations: ArrayList<ConversationEntity>?) {
        // A null list, for example when the extra is absent, skips the repository call.
        conversations?.apply {
            ChatRepository.getInstance(applicationContext).removeConversations(this)
        }
    }

    private fun updateConversations(conversations: ArrayList<ConversationEntity>?) {
        conversations?.apply {
            ChatRepository.getInstance(applicationContext).updateConversations(this)
        }
    }

    /**
     * Runs on the worker thread. A null intent or an unrecognised action does nothing.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            try {
                val action = intent.action
                if (ACTION_LOAD == action) {
                    loadConversations(
                        intent.getIntExtra(EXTRA_CONTACT_ID, -1),
                        intent.getParcelableExtra(EXTRA_LOAD_RECEIVER)
                    )
                } else if (ACTION_ADD == action) {
                    insertConversation(
                        intent.getParcelableExtra(
                            EXTRA_CONVERSATION
                        )
                    )
                } else if (ACTION_UPDATE == action) {
                    updateConversations(intent.getParcelableArrayListExtra(EXTRA_CONVERSATION))
                } else if (ACTION_REMOVE == action) {
                    removeConversations(intent.getParcelableArrayListExtra(EXTRA_CONVERSATION))
                }

            } catch (e: Throwable) {
                // Catching Throwable stops one failing intent from ending the handling. The error
                // is only printed, and the sender gets no result.
                e.printStackTrace()
            }
        }
    }
}
