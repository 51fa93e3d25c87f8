/*
 * Keeps one lazily built Room database behind a process-wide singleton and exposes writes and
 * LiveData queries for users, contacts, conversations, group members, and two kinds of
 * auto-conversation rows with their trigger words. Every call reaches the database through
 * getDatabase, which builds it, or rebuilds it after it is closed, under a lock. Most writes catch
 * and print their exceptions, so callers get no failure signal; the user, trigger-word and
 * saveUserWithContacts methods let exceptions propagate instead. Composite saves write the parent
 * row first and stamp its id into child rows before writing them.
 */
package app.chat.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.tellavio.fakechat.telefun.room.db.AppDatabase
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import listeners.SecretChatAddListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.relation.AdvancedWelbeTecRecord as AdvancedAutoConversationRecord
import app.models.ContactConversation

/**
 * Instances come only from getInstance, so the whole process shares one repository and one cached
 * database.
 */
class ChatRepository private constructor(private val context: Context) {

    /**
     * Null until the first getDatabase call, and replaced there whenever the cached database
     * reports it is no longer open.
     */
    private var appDatabase: AppDatabase? = null

    companion object {
        /**
         * Volatile so the unlocked first read in getInstance sees an instance that another thread
         * published inside the lock.
         */
        @Volatile
        private var instance: ChatRepository? = null

        fun getInstance(context: Context): ChatRepository {
            // Double-checked locking: the fast path skips the lock once an instance exists, and
            // the second check inside the lock stops two racing threads from each creating one.
            return instance ?: synchronized(this) {
                // The application context is kept so the singleton holds no Activity. Only the
                // first caller's context is used; later contexts are ignored.
                instance ?: createInstance(context.applicationContext).also { instance = it }
            }
        }

        private fun createInstance(context: Context): ChatRepository {
            return ChatRepository(context)
        }
    }
    /**
     * Not wrapped in try/catch, so database errors reach the caller.
     */
    fun saveUser(userEntity: UserEntity) {
        getDatabase().userDao.upsert(userEntity)
    }

    /**
     * Only calls update, never insert, so an entity whose id is not set yet is not added here;
     * saveWelbeTecRecord handles that case.
     */
    fun saveWelbeTec(entity: AdvancedWelbeTecEntity){
        try {
            getDatabase().advancedWelbeTecDao.update(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null is ignored. An id above zero means the row exists: id 7 is updated, while id 0 is
     * inserted and gets a generated id.
     */
    fun saveSimpleWelbeTec(entity: WelbeTecEntity?) {
        if (entity == null) return

        try {
            if (entity.welbeTecId > 0) {
                updateSimpleWelbeTec(entity)
            } else {
                getDatabase().welbeTecDao.insert(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateSimpleWelbeTec(entity: WelbeTecEntity){
        try {
            getDatabase().welbeTecDao.update(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the whole list in a single DAO call.
     */
    fun saveSimpleAutoConversations(entities: List<WelbeTecEntity>) {
        try {
            getDatabase().welbeTecDao.update(entities)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the entity of each record is written, and trigger words are ignored. For three records
     * where one has a null entity, two rows are updated. A null or empty list, or a list whose
     * entities are all null, writes nothing.
     */
    fun saveWelbeTecBundles(bundles: List<AdvancedAutoConversationRecord>?) {
        try {
            if (!bundles.isNullOrEmpty()){
                val list : ArrayList<AdvancedWelbeTecEntity> = ArrayList()
                for (value in bundles) {
                    if (value.entity != null){
                        list.add(value.entity!!)
                    }
                }
                if (list.size > 0){
                    saveAutoConversations(list)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty lists are skipped. No catch here, so when saveWelbeTecRecord calls this, DAO
     * errors reach its catch block.
     */
    fun insertTriggerWords(triggerWords: List<WelbeTecTriggerWordEntity>?) {
        if (triggerWords != null && triggerWords.isNotEmpty()) {
            getDatabase().welbeTecTriggerWordDao.insertAll(triggerWords)
        }
    }

    fun updateTriggerWords(triggerWords: List<WelbeTecTriggerWordEntity>?) {
        if (triggerWords != null && triggerWords.isNotEmpty()) {
            getDatabase().welbeTecTriggerWordDao.updateAll(triggerWords)
        }
    }

    fun deleteTriggerWords(triggerWords: List<WelbeTecTriggerWordEntity>?) {
        if (triggerWords != null && triggerWords.isNotEmpty()) {
            getDatabase().welbeTecTriggerWordDao.deleteAll(triggerWords)
        }
    }

    /**
     * Batch insert with no catch; exceptions propagate to the caller.
     */
    fun saveUsers(userEntities: List<UserEntity>) {
        getDatabase().userDao.insertAll(userEntities)
    }

    fun deleteUser(userEntity: UserEntity) {
        getDatabase().userDao.delete(userEntity)
    }

    fun deleteWelbeTec(welbeTecId: Long){
        try {
            getDatabase().advancedWelbeTecDao.deleteById(welbeTecId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun deleteWelbeTecs(entities: List<AdvancedWelbeTecEntity>){
        try {
            getDatabase().advancedWelbeTecDao.deleteAll(entities)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Rows are updated one at a time, and the catch sits outside the loop. If the third of five
     * updates throws, the first two stay written and the last two are skipped.
     */
    fun saveAutoConversations(entities: List<AdvancedWelbeTecEntity>){
        try {
            entities.forEach(getDatabase().advancedWelbeTecDao::update)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun updateWelbeTec(entity: AdvancedWelbeTecEntity){
        try {
            getDatabase().advancedWelbeTecDao.update(entity)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Removes every conversation row whose contact reference equals contactId.
     */
    fun deleteConversations(contactId: Long){
        try {
            getDatabase().conversationDao.deleteByRefContactId(contactId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun insertSimpleWelbeTec(entity: WelbeTecEntity){
        try {
            getDatabase().welbeTecDao.insert(entity)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun deleteSimpleWelbeTec(welbeTecId: Long){
        try {
            getDatabase().welbeTecDao.deleteById(welbeTecId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun deleteSimpleAutoConversations(entities: List<WelbeTecEntity>){
        try {
            getDatabase().welbeTecDao.deleteAll(entities)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun deleteSimpleWelbeTecsOfMember(groupMemberId: Long){
        try {
            getDatabase().welbeTecDao.deleteByGroupMemberId(groupMemberId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Inserts one at a time, so the partial-failure behaviour matches saveAutoConversations.
     */
    fun insertSimpleAutoConversations(entities: List<WelbeTecEntity>){
        try {
            entities.forEach(getDatabase().welbeTecDao::insert)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun updateContact(contactEntity: ContactEntity) {
        try{
            getDatabase().contactDao.updateContact(contactEntity)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun updateConversations(conversationEntities: List<ConversationEntity>) {
        try{
            getDatabase().conversationDao.updateAll(conversationEntities)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reuses the batch update by wrapping the single member in a one-element list.
     */
    fun updateGroupMember(groupMemberEntity: GroupMemberEntity){
        try{
            getDatabase().groupMemberDao.updateAll(listOf(groupMemberEntity))
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun deleteGroupMember(groupMemberEntity: GroupMemberEntity){
        try{
            getDatabase().groupMemberDao.delete(groupMemberEntity)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * A null record, or a record with a null entity, writes nothing.
     */
    fun saveWelbeTecRecord(record: AdvancedAutoConversationRecord?) {
        if (record == null) return

        try {
            val entity = record.entity ?: return
            // The parent row is written first because new trigger words need its id.
            // insertWelbeTec returns -1 on failure, which the check below turns into an
            // early return.
            val welbeTecId = if (entity.welbeTecId > 0) {
                // updateWelbeTec swallows its own exceptions, so the existing id is still used for
                // the trigger words even if this update failed.
                updateWelbeTec(entity)
                entity.welbeTecId
            } else {
                insertWelbeTec(entity)
            }

            // Stops when no usable id came back or there are no words. Example: a new entity that
            // inserts as id 12, with two words of id 0 and one word of id 5, inserts the two words
            // with refWelbeTecId 12 and updates the third.
            if (welbeTecId <= 0 || record.triggerWords.isNullOrEmpty()) {
                return
            }

            val wordsToInsert = ArrayList<WelbeTecTriggerWordEntity>()
            val wordsToUpdate = ArrayList<WelbeTecTriggerWordEntity>()

            record.triggerWords!!.forEach {
                // Only new words (id <= 0) are attached to this conversation. Existing words are
                // updated with whatever welbeTecId they already carry.
                if (it.triggerWordId <= 0) {
                    it.refWelbeTecId = welbeTecId
                    wordsToInsert.add(it)
                } else {
                    wordsToUpdate.add(it)
                }
            }

            // Either list may be empty; both helpers skip empty input, so no DAO call is made for
            // it.
            insertTriggerWords(wordsToInsert)
            updateTriggerWords(wordsToUpdate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No existence check is made here; saveConversation routes rows with an id to this method.
     */
    fun updateConversation(conversationEntity: ConversationEntity){
        try {
            getDatabase().conversationDao.update(conversationEntity)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun removeConversations(conversationEntities: List<ConversationEntity>){
        try {
            getDatabase().conversationDao.deleteAll(conversationEntities)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun updateGroupMembers(groupMemberEntities: List<GroupMemberEntity>){
        try{
            getDatabase().groupMemberDao.updateAll(groupMemberEntities)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Deletes the conversation rows tied to one group member, matched by groupMemberId.
     */
    fun deleteConversationsOfMember(groupMemberId: Long){
        try{
            getDatabase().conversationDao.deleteByGroupMemberId(groupMemberId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Room LiveData queries run on Room's own executor and emit again whenever the observed tables
     * change, so this and the other Live getters can be called from the main thread.
     */
    fun getUsersLive(): LiveData<List<UserEntity>> {
        return getDatabase().userDao.getAllLive()
    }

    /**
     * Returns the new row id, or -1 in three cases: a null entity, an entity that already has an
     * id (which is updated instead), or a failed insert.
     */
    fun insertWelbeTec(entity: AdvancedWelbeTecEntity?): Long {
        if (entity == null) return -1

        try {
            if (entity.welbeTecId > 0) {
                updateWelbeTec(entity)
                return -1
            }

            return getDatabase().advancedWelbeTecDao.insert(entity)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return -1
    }

    /**
     * Returns the generated id, or 0 if the insert threw. A CONTACT-type contact also gets a
     * date-header conversation; that insert catches its own errors, so a failed header does not
     * change the returned id.
     */
    fun insertContact(contactEntity: ContactEntity): Long {
        var id = 0L

        try{
            id = getDatabase().contactDao.insertContact(contactEntity)

            if (contactEntity.contactType == ContactEntity.ContactType.CONTACT) {
                insertWelcomeConversation(id)
            }
        } catch(e: Exception){
            e.printStackTrace()
        }

        return id
    }

    /**
     * Batch insert that returns no ids and, unlike insertContact, adds no date-header
     * conversation.
     */
    fun insertContacts(contactEntities: List<ContactEntity>) {
        try{
            getDatabase().contactDao.insertContacts(contactEntities)
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    fun getAdvancedWelbeTecLive(welbeTecId: Long): LiveData<AdvancedWelbeTecEntity?>{
        return getDatabase().advancedWelbeTecDao.getById(welbeTecId)
    }

    /**
     * Returns records that carry both the entity and its triggerWords, which is the shape
     * saveWelbeTecRecord and saveWelbeTecBundles consume.
     */
    fun getAutoConversationsLive(contactId: Long): LiveData<List<AdvancedAutoConversationRecord>>{
        return getDatabase().advancedWelbeTecDao.getAllByRefContactId(contactId)
    }

    fun getAutoConversationsByTriggerLive(contactId: Long, triggerType: AdvancedWelbeTecEntity.TriggerType): LiveData<List<AdvancedWelbeTecEntity>>{
        return getDatabase().advancedWelbeTecDao.getAllByRefContactIdAndTriggerType(contactId, triggerType)
    }

    fun getWelbeTecLive(welbeTecId: Long): LiveData<WelbeTecEntity> {
        return getDatabase().welbeTecDao.get(welbeTecId)
    }

    fun getAutoConversationsByContactLive(contactId: Long): LiveData<List<WelbeTecEntity>> {
        return getDatabase().welbeTecDao.getByRefContactId(contactId)
    }

    /**
     * The trigger type is fixed to WORD, so callers pass only the contact and the word.
     */
    fun getAutoConversationsByWordLive(contactId: Long, word: String): LiveData<List<AdvancedWelbeTecEntity>>{
        return getDatabase().advancedWelbeTecDao.getAllByRefContactIdAndWord(contactId, word, AdvancedWelbeTecEntity.TriggerType.WORD)
    }

    /**
     * The trigger type is fixed to TIME, matched together with the given time value.
     */
    fun getAutoConversationsByTimeLive(contactId: Long, time: Long): LiveData<List<AdvancedWelbeTecEntity>>{
        return getDatabase().advancedWelbeTecDao.getAllByRefContactIdAndTriggerTime(contactId, time, AdvancedWelbeTecEntity.TriggerType.TIME)
    }


    fun getContactLive(contactId: Long): LiveData<ContactEntity?> {
        return getDatabase().contactDao.observeContact(contactId)
    }

    fun getContactsByTypeLive(contactType: Int): LiveData<List<ContactEntity>> {
        return getDatabase().contactDao.observeContactsByType(contactType)
    }

    fun getContactsFilteredLive(contactType: Int, refUserId: Long): LiveData<List<ContactEntity>> {
        return getDatabase().contactDao.observeContactsByTypeForUser(contactType, refUserId)
    }

    /**
     * Emits ContactConversation results scoped to one user through refUserId.
     */
    fun getContactSummariesLive(refUserId: Long): LiveData<List<ContactConversation>> {
        return getDatabase().contactDao.observeConversationsWithContacts(refUserId)
    }

    // Adds a date header entry to the chat of a newly created contact
    private fun insertWelcomeConversation(contactId: Long) {
        val conversation = ConversationEntity()
        // The pattern gives the full month name and a two-digit day in the device locale, for
        // example "March 05" in English.
        val sdf = SimpleDateFormat("MMMM dd", Locale.getDefault())

        conversation.apply {
            title = sdf.format(Date(System.currentTimeMillis()))
            timestamp = Date(System.currentTimeMillis())
            refContactId = contactId
            // Marked as already seen so the header adds no unread state.
            deliveryStatus = ConversationEntity.DeliveryStatus.SEEN
            messageType = ConversationEntity.MessageType.TEXT
            direction = ConversationEntity.Direction.DATE
        }

        // insertConversation catches its own exceptions, so a failure here is printed and the
        // contact insert stays in place.
        insertConversation(conversation)
    }

    fun insertGroupMembers(groupMemberEntities: List<GroupMemberEntity>){
        try{
            getDatabase().groupMemberDao.insertAll(groupMemberEntities)
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    fun insertConversation(conversationEntity: ConversationEntity) {
        try {
            getDatabase().conversationDao.insert(conversationEntity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null is ignored. An id above 0 goes to an update; 0 or below inserts a new row.
     */
    fun saveConversation(conversationEntity: ConversationEntity?) {
        if (conversationEntity == null) return

        try {
            if (conversationEntity.conversationId > 0L) {
                updateConversation(conversationEntity)
            } else {
                getDatabase().conversationDao.insert(conversationEntity)
            }
        } catch(e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The row just inserted is read back by its id and handed to the listener synchronously on the
     * calling thread. If the insert throws, the listener is not called and 0 is returned. If the
     * read-back or the listener throws, the inserted id is still returned.
     */
    fun insertSecretChatContact(contactEntity: ContactEntity, listener: SecretChatAddListener): Long {
        var rowId = 0L

        try {
            val contactDao = getDatabase().contactDao
            rowId = contactDao.insertContact(contactEntity)
            listener.onContactAdded(contactDao.getContact(rowId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rowId
    }

    fun getConversationsLive(contactId: Long): LiveData<List<ConversationEntity>>{
        return getDatabase().conversationDao.observeByRefContactId(contactId)
    }

    /**
     * Members are matched by the group's contact id, the same reference that
     * saveContactWithMembers writes into refContactId.
     */
    fun getGroupMembersLive(groupId: Long): LiveData<List<GroupMemberEntity>> {
        return getDatabase().groupMemberDao.observeByRefContactId(groupId)
    }

    // Builds the database on first use and rebuilds it once it has been closed
    @Synchronized
    fun getDatabase(): AppDatabase {
        val currentDatabase = appDatabase

        if (currentDatabase == null) {
            appDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "my-database")
                .addMigrations(RoomMigrations.migrations)
                .build()
        } else if (!currentDatabase.isOpen) {
            appDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "my-database")
                .addMigrations(RoomMigrations.migrations)
                .build()
        }

        return appDatabase!!
    }

    /**
     * Blocking read that returns a plain list, not LiveData, so it is subject to Room's ban on
     * synchronous queries on the main thread.
     */
    fun getConversationsOfContact(contactId: Int): MutableList<ConversationEntity>{
        return getDatabase().conversationDao.getByRefContactId(contactId)
    }

    /**
     * A contactId of 0 means a new contact; it goes through insertContact, which may also add the
     * date header. Any other id is updated in place.
     */
    fun saveContactWithMembers(contactEntity: ContactEntity, members: List<GroupMemberEntity>?) {
        try {
            val refId: Long

            if (contactEntity.contactId == 0L) {
                refId = insertContact(contactEntity)
            } else {
                refId = contactEntity.contactId
                updateContact(contactEntity)
            }
            // A refId of 0 means insertContact failed, so the members are not written with a
            // dangling reference. updateContact swallows its own errors, so existing contacts
            // always continue to the members.
            if (refId == 0L) return
            if (members != null && members.isNotEmpty()) {
                val insertMembers = ArrayList<GroupMemberEntity>()
                val updateMembers = ArrayList<GroupMemberEntity>()
                for (member in members) {
                    // Every member's refContactId is overwritten with refId before the split.
                    // Members with groupMemberId 0 are inserted and the rest are updated.
                    member.refContactId = refId
                    if (member.groupMemberId == 0L) {
                        insertMembers.add(member)
                    } else {
                        updateMembers.add(member)
                    }
                }

                if (insertMembers.size > 0) {
                    insertGroupMembers(insertMembers)
                }
                if (updateMembers.size > 0) {
                    updateGroupMembers(updateMembers)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveUserWithContacts(user: UserEntity, contacts: List<ContactEntity>?) {
        // No catch here: if the user insert throws, the exception propagates and no contacts are
        // written.
        val userId = getDatabase().userDao.insertForId(user)

        if (!contacts.isNullOrEmpty()) {
            // Each contact is stamped with the new user's id before the batch insert, which adds
            // no date-header conversations.
            contacts.forEach { it.refUserId = userId }
            insertContacts(contacts)
        }
    }

    fun deleteContact(contactEntity: ContactEntity) {
        try{
            getDatabase().contactDao.deleteContact(contactEntity)
        } catch(e: Exception){
            e.printStackTrace()
        }
    }
}
