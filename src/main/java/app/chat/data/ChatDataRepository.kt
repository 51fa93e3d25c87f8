/*
 * Gives the app a single entry point for chat data, made of one object and nested objects grouped
 * by kind of entity. Reads return LiveData straight from ChatRepository.getInstance, and the
 * caller observes it. Writes are queued on the shared executor and return at once with no result
 * or completion signal. Conversation add, update and remove are handed to
 * ConversationIntentService instead. applyConversationFlags walks an ordered conversation list on
 * the executor, recomputes isExtended, and sends only the entries it changed back through
 * dispatchConversations.
 */
package app.chat.data

import android.content.Context
import androidx.lifecycle.LiveData
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import listeners.SecretChatAddListener
import app.relation.AdvancedWelbeTecRecord as AdvancedAutoConversationRecord
import app.models.ContactConversation
import androidx.collection.LongSparseArray
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ChatDataRepository {

    /**
     * Read only through executor below, which replaces it with a new pool whenever it has been
     * shut down. Every nested object's writes also go through executor, so all of them share this
     * one queue.
     */
    lateinit var dbThreadPool: ThreadPoolExecutor

    // Creates the pool on first use or again after it was shut down
    private val executor: ThreadPoolExecutor
        get() {
            if (!::dbThreadPool.isInitialized || dbThreadPool.isShutdown) {
                // The core size is 1 and the LinkedBlockingDeque has no capacity limit, so
                // ThreadPoolExecutor never starts a second thread. Submitted tasks therefore run
                // one at a time, in the order they were submitted, and the maximum of 4 is never
                // reached.
                dbThreadPool =
                    ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>())
            }
            return dbThreadPool
        }

    /**
     * Goes through ConversationIntentService rather than executor, so this call is not queued
     * behind pending executor tasks.
     */
    fun removeConversations(
        context: Context,
        conversations: ArrayList<ConversationEntity>
    ) {
        ConversationIntentService.startRemove(context, conversations)
    }

    fun dispatchConversations(context: Context, conversations: List<ConversationEntity>) {
        // Copies the list into a new ArrayList so that callers can pass any read-only List.
        // applyConversationFlags calls this from the executor thread with only the conversations
        // whose flag it changed.
        ConversationIntentService.startUpdate(context, ArrayList(conversations))
    }

    fun sendConversation(context: Context, conversation: ConversationEntity) {
        ConversationIntentService.startAdd(context, conversation)
    }

    /**
     * The observe methods in this object and its nested objects submit nothing to executor and
     * return the repository's LiveData directly.
     */
    fun observeChatList(context: Context, userId: Long): LiveData<List<ContactConversation>> {
        return ChatRepository.getInstance(context).getContactSummariesLive(userId)
    }

    fun observeContact(context: Context, contactId: Long): LiveData<ContactEntity?> {
        return ChatRepository.getInstance(context).getContactLive(contactId)
    }

    fun observeContactsByType(context: Context, type: Int): LiveData<List<ContactEntity>> {
        return ChatRepository.getInstance(context).getContactsByTypeLive(type)
    }

    fun observeContactsByTypeForUser(
        context: Context,
        type: Int,
        userId: Long
    ): LiveData<List<ContactEntity>> {
        return ChatRepository.getInstance(context).getContactsFilteredLive(type, userId)
    }

    fun observeConversations(
        contactId: Long,
        context: Context
    ): LiveData<List<ConversationEntity>> {
        return ChatRepository.getInstance(context).getConversationsLive(contactId)
    }

    fun saveContact(context: Context, contactEntity: ContactEntity?) {
        if (contactEntity == null) return
        // The try block prints any failure from updateContact. Without it, an exception would stay
        // inside the Future returned by submit, which this method does not keep.
        executor.submit {
            try {
                ChatRepository.getInstance(context).updateContact(contactEntity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveGroupMembers(
        context: Context,
        contactEntity: ContactEntity?,
        members: List<GroupMemberEntity>?
    ) {
        // If either argument is null, nothing is queued. Otherwise the contact and its members go
        // to ChatRepository together in one saveContactWithMembers call.
        if (members == null || contactEntity == null) return
        executor.submit {
            ChatRepository.getInstance(context).saveContactWithMembers(contactEntity, members)
        }
    }

    /**
     * Recomputes isExtended on each conversation after the first, based on the one before it. The
     * caller's entities are changed in place on the executor thread, and only entries whose flag
     * actually changed are sent on to dispatchConversations.
     */
    fun applyConversationFlags(
        context: Context,
        conversations: List<ConversationEntity>?,
        contact: ContactEntity?,
        memberMap: LongSparseArray<GroupMemberEntity>?
    ) {
        // A null list returns on the calling thread. An empty list is still submitted and then
        // returns inside the task.
        if (conversations == null) return
        executor.submit {
            if (conversations.isEmpty()) return@submit
            val dispatchList = ArrayList<ConversationEntity>()
            try {
                // The first conversation only serves as the starting point for comparison, and its
                // own isExtended flag is never changed.
                val firstConversation = conversations[0]
                // Stays null in the non-group branch and is used only in the group branch.
                var lastMember: GroupMemberEntity? = null
                // 非群聊
                if (contact?.contactType != ContactEntity.ContactType.GROUP) {
                    var lastConversation = firstConversation
                    // This branch also runs when contact is null, because null never equals GROUP.
                    // A conversation is extended exactly when it has the same direction as the one
                    // before it. For example, with directions IN, IN, OUT, OUT, the second and
                    // fourth become true and the third becomes false.
                    for (i in 1 until conversations.size) {
                        val conversation = conversations[i]
                        // Each conversation is compared with its original predecessor in the list,
                        // not with the last extended one.
                        if (conversation.direction != lastConversation.direction) {
                            if (conversation.isExtended) {
                                conversation.isExtended = false
                                dispatchList.add(conversation)
                            }
                        } else {
                            if (!conversation.isExtended) {
                                conversation.isExtended = true
                                dispatchList.add(conversation)
                            }
                        }
                        lastConversation = conversation
                    }
                } else if (memberMap != null) {
                    // Reached only for a GROUP contact that has a non-null memberMap. A GROUP
                    // contact with a null memberMap leaves every flag as it is and dispatches
                    // nothing.
                    var lastConversation = firstConversation
                    // lastMember is the result of memberMap.get for the previous conversation's
                    // groupMemberId. Every branch below updates it so the next comparison uses this
                    // conversation's lookup.
                    lastMember = memberMap.get(firstConversation.groupMemberId)
                    for (i in 1 until conversations.size) {
                        val conversation = conversations[i]
                        // Two OUTGOING conversations in a row are always extended, without checking
                        // any member.
                        val ismine =
                            conversation.direction == ConversationEntity.Direction.OUTGOING && lastConversation.direction == ConversationEntity.Direction.OUTGOING
                        // For example, OUTGOING followed by OUTGOING sets the second one to true
                        // even if memberMap has no entry for either groupMemberId.
                        if (ismine) {
                            if (!conversation.isExtended) {
                                conversation.isExtended = true
                                dispatchList.add(conversation)
                            }
                            lastMember = memberMap.get(conversation.groupMemberId)
                        } else if (conversation.direction == lastConversation.direction) {
                            // For the same non-outgoing direction, extending also needs both lookups
                            // to be non-null with equal groupMemberId. If either lookup is null,
                            // the flag is cleared.
                            val member = memberMap.get(conversation.groupMemberId)
                            // 两条消息间的联系人相同 但是不能是自己发的
                            if (lastMember != null && member != null && member.groupMemberId == lastMember.groupMemberId) {
                                if (!conversation.isExtended) {
                                    conversation.isExtended = true
                                    dispatchList.add(conversation)
                                }
                                lastMember = memberMap.get(conversation.groupMemberId)
                            } else {
                                if (conversation.isExtended) {
                                    conversation.isExtended = false
                                    dispatchList.add(conversation)
                                }
                                lastMember = memberMap.get(conversation.groupMemberId)
                            }
                        } else {
                            // Reached when the directions differ, and also when an incoming
                            // conversation follows an outgoing one. Such an entry always starts a
                            // new run, so its flag is cleared.
                            if (conversation.isExtended) {
                                conversation.isExtended = false
                                dispatchList.add(conversation)
                            }
                            lastMember = memberMap.get(conversation.groupMemberId)
                        }
                        lastConversation = conversation
                    }
                }
            } catch (e: Exception) {
                // An exception stops the walk at that entry, but dispatchList keeps the entries
                // changed before it. Those entries are still dispatched below.
                e.printStackTrace()
            }

            // Runs on the executor thread after the walk, so the in-place changes and the update
            // request reach ConversationIntentService together.
            if (dispatchList.size > 0) {
                dispatchConversations(context, dispatchList)
            }
        }


    }

    fun removeConversationsOfContact(context: Context, contactId: Long?) {
        // A null contactId returns before anything is queued. A non-null id queues
        // deleteConversations for that contact.
        if (contactId == null) return
        executor.submit {
            ChatRepository.getInstance(context).deleteConversations(contactId)
        }
    }

    fun removeConversationsOfMember(context: Context, groupMemberId: Long) {
        // Deletes by group member id, with no null check because groupMemberId is a non-null Long.
        executor.submit {
            ChatRepository.getInstance(context).deleteConversationsOfMember(groupMemberId)
        }
    }

    fun insertContact(context: Context, contactEntity: ContactEntity?) {
        // A null contact is skipped on the calling thread. Otherwise the insert runs on the
        // executor after any writes already queued.
        if (contactEntity == null) return
        executor.submit {
            ChatRepository.getInstance(context).insertContact(contactEntity)
        }
    }

    fun deleteContact(context: Context, contactEntity: ContactEntity?) {
        // Like insertContact, a null contact is skipped on the calling thread. Otherwise the
        // delete runs on the executor after any writes already queued.
        if (contactEntity == null) return
        executor.submit {
            ChatRepository.getInstance(context).deleteContact(contactEntity)
        }
    }

    fun addSecretChat(context: Context, contactEntity: ContactEntity, addListener: SecretChatAddListener) {
        executor.submit {
            // Both arguments are non-null types. The listener is passed to insertSecretChatContact
            // together with the contact, and that method decides when the listener is called.
            ChatRepository.getInstance(context).insertSecretChatContact(contactEntity, addListener)
        }
    }

    /**
     * Uses the outer object's executor, so user writes are ordered with contact and conversation
     * writes in the same queue.
     */
    object UserRepository {
        fun saveUserWithContacts(
            context: Context,
            userEntity: UserEntity,
            contactEntities: List<ContactEntity>?
        ) {
            // contactEntities may be null and is passed on unchanged to saveUserWithContacts.
            executor.submit {
                ChatRepository.getInstance(context)
                    .saveUserWithContacts(userEntity, contactEntities)
            }
        }

        fun saveUser(context: Context, userEntity: UserEntity?) {
            if (userEntity == null) return
            executor.submit {
                ChatRepository.getInstance(context).saveUser(userEntity)
            }
        }

        fun deleteUser(context: Context, userEntity: UserEntity?) {
            if (userEntity == null) return
            executor.submit {
                ChatRepository.getInstance(context).deleteUser(userEntity)
            }
        }

        fun observeUsers(
            context: Context
        ): LiveData<List<UserEntity>> {
            return ChatRepository.getInstance(context).getUsersLive()
        }

        /**
         * Does the same as saveUser: both skip a null user and queue ChatRepository.saveUser.
         */
        fun updateUser(context: Context, userEntity: UserEntity?) {
            if (userEntity == null) return
            executor.submit {
                ChatRepository.getInstance(context).saveUser(userEntity)
            }
        }

        /**
         * The list is submitted as given, so an empty list still queues one task.
         */
        fun saveUsers(context: Context, userEntities: List<UserEntity>) {
            executor.submit {
                ChatRepository.getInstance(context)
                    .saveUsers(userEntities)
            }
        }
    }

    object GroupMemberRepository {
        /**
         * Inserts members only. The outer saveGroupMembers instead requires a contact and saves
         * both through saveContactWithMembers.
         */
        fun saveGroupMembers(context: Context, groupMemberEntities: List<GroupMemberEntity>) {
            executor.submit {
                ChatRepository.getInstance(context).insertGroupMembers(groupMemberEntities)
            }
        }

        fun removeGroupMember(context: Context, groupMemberEntity: GroupMemberEntity) {
            // Runs after any member inserts queued before it, because both use the same
            // single-thread queue.
            executor.submit {
                ChatRepository.getInstance(context).deleteGroupMember(groupMemberEntity)
            }
        }

        /**
         * Returns the members for groupId as LiveData, with no executor involved.
         */
        fun observeGroupMembers(context: Context, groupId: Long): LiveData<List<GroupMemberEntity>> {
            return ChatRepository.getInstance(context).getGroupMembersLive(groupId)
        }
    }

    object WelbeTecRepository {
        /**
         * Each write in this object maps to a ChatRepository method with "Simple" in its name, run
         * on the shared executor.
         */
        fun saveWelbeTec(context: Context, entity: WelbeTecEntity) {
            executor.submit {
                ChatRepository.getInstance(context).saveSimpleWelbeTec(entity)
            }
        }

        fun observeAutoConversations(contactId: Long, context: Context): LiveData<List<WelbeTecEntity>> {
            return ChatRepository.getInstance(context).getAutoConversationsByContactLive(contactId)
        }

        fun observeWelbeTec(welbeTecId: Long, context: Context): LiveData<WelbeTecEntity> {
            return ChatRepository.getInstance(context).getWelbeTecLive(welbeTecId)
        }

        fun updateWelbeTec(context: Context, entity: WelbeTecEntity) {
            executor.submit {
                // Calls updateSimpleWelbeTec, whereas saveWelbeTec above calls saveSimpleWelbeTec.
                ChatRepository.getInstance(context).updateSimpleWelbeTec(entity)
            }
        }

        fun deleteWelbeTecById(context: Context, entityId: Long) {
            executor.submit {
                // Deletes by id alone, so the caller does not need the entity itself.
                ChatRepository.getInstance(context).deleteSimpleWelbeTec(entityId)
            }
        }

        fun saveAutoConversations(context: Context, entities: List<WelbeTecEntity>) {
            executor.submit {
                // Calls insertSimpleAutoConversations. updateAutoConversations below calls
                // saveSimpleAutoConversations instead.
                ChatRepository.getInstance(context).insertSimpleAutoConversations(entities)
            }
        }

        fun deleteAutoConversations(context: Context, entities: List<WelbeTecEntity>) {
            executor.submit {
                ChatRepository.getInstance(context).deleteSimpleAutoConversations(entities)
            }
        }

        fun deleteWelbeTecsOfMember(context: Context, groupMemberId: Long) {
            executor.submit {
                // Removes entries by group member id, next to removeConversationsOfMember in the
                // outer object.
                ChatRepository.getInstance(context).deleteSimpleWelbeTecsOfMember(groupMemberId)
            }
        }

        fun updateAutoConversations(context: Context, welbeTecEntities: List<WelbeTecEntity>) {
            executor.submit {
                // Calls saveSimpleAutoConversations for the whole list in one task.
                ChatRepository.getInstance(context).saveSimpleAutoConversations(welbeTecEntities)
            }
        }
    }

    object TriggerWordRepository {
        /**
         * Both methods here pass the whole list to ChatRepository in a single queued task.
         */
        fun saveTriggerWords(context: Context, words: List<WelbeTecTriggerWordEntity>) {
            executor.submit {
                ChatRepository.getInstance(context).insertTriggerWords(words)
            }
        }

        fun deleteTriggerWords(context: Context, words: List<WelbeTecTriggerWordEntity>) {
            executor.submit {
                // Deletes the given trigger word entities in one call on the executor.
                ChatRepository.getInstance(context).deleteTriggerWords(words)
            }
        }
    }

    object AdvancedWelbeTecRepository {
        /**
         * The entity may be null and is passed on unchanged, with no check before it is queued.
         */
        fun insertAdvancedWelbeTec(context: Context, entity: AdvancedWelbeTecEntity?) {
            executor.submit {
                ChatRepository.getInstance(context).insertWelbeTec(entity)
            }
        }

        fun saveAdvancedWelbeTec(context: Context, entity: AdvancedWelbeTecEntity) {
            executor.submit {
                // Calls updateWelbeTec, so this method saves changes to an existing entity rather
                // than inserting one.
                ChatRepository.getInstance(context).updateWelbeTec(entity)
            }
        }

        fun deleteAdvancedWelbeTecById(context: Context, entityId: Long) {
            executor.submit {
                // Uses the same ChatRepository.deleteWelbeTec call as deleteAdvancedWelbeTec
                // below.
                ChatRepository.getInstance(context).deleteWelbeTec(entityId)
            }
        }

        fun deleteAdvancedAutoConversations(context: Context, entities: List<AdvancedAutoConversationRecord>) {
            executor.submit {
                // mapNotNull drops records whose entity is null. If every record's entity is null,
                // an empty list is still queued.
                ChatRepository.getInstance(context).deleteWelbeTecs(entities.mapNotNull { it.entity })
            }
        }

        fun deleteAdvancedWelbeTec(context: Context, entity: AdvancedWelbeTecEntity?) {
            // A null entity is skipped. Otherwise only its welbeTecId is used, so this takes the
            // same path as deleteAdvancedWelbeTecById.
            if (entity == null) return
            executor.submit {
                ChatRepository.getInstance(context).deleteWelbeTec(entity.welbeTecId)
            }
        }

        fun saveAdvancedWelbeTecRecord(
            context: Context,
            record: AdvancedAutoConversationRecord
        ) {
            executor.submit {
                // The record type is imported under the alias AdvancedAutoConversationRecord. The
                // whole record is passed to saveWelbeTecRecord.
                ChatRepository.getInstance(context).saveWelbeTecRecord(record)
            }
        }

        fun observeAdvancedAutoConversationsByTime(
            contactId: Long,
            time: Long,
            context: Context
        ): LiveData<List<AdvancedWelbeTecEntity>> {
            // The contactId and time are passed straight to the repository query with no checks.
            return ChatRepository.getInstance(context).getAutoConversationsByTimeLive(contactId, time)
        }

        fun observeAdvancedAutoConversationsByWord(contactId: Long, words: String, context: Context): LiveData<List<AdvancedWelbeTecEntity>> {
            // The words are passed as a single String, unchanged.
            return ChatRepository.getInstance(context).getAutoConversationsByWordLive(contactId, words)
        }

        fun observeAdvancedAutoConversationsByType(contactId: Long, type: AdvancedWelbeTecEntity.TriggerType, context: Context): LiveData<List<AdvancedWelbeTecEntity>> {
            // Filters one contact's entries by the given TriggerType.
            return ChatRepository.getInstance(context).getAutoConversationsByTriggerLive(contactId, type)
        }

        fun observeAdvancedWelbeTecSummaries(
            contactId: Long,
            context: Context
        ): LiveData<List<AdvancedAutoConversationRecord>> {
            // Returns records rather than bare entities, unlike the other observe methods in this
            // object.
            return ChatRepository.getInstance(context).getAutoConversationsLive(contactId)
        }

        fun observeAdvancedWelbeTec(
            welbeTecId: Long,
            context: Context
        ): LiveData<AdvancedWelbeTecEntity?> {
            // The LiveData value type is nullable, so observers must handle a null value.
            return ChatRepository.getInstance(context).getAdvancedWelbeTecLive(welbeTecId)
        }
    }
}
