/*
 * Drives the repository's static calls under Robolectric the way screens do, and reads the results
 * back through LiveData. Writes queued on the executor are waited for with drain, and message
 * writes started as a service are run with runService. Direct ChatRepository calls go inside
 * onDbThread, and tearDown resets the shared repository after each test.
 */
package app.chat.data

import android.app.Application
import app.relation.AdvancedWelbeTecRecord
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * The repository as the screens call it: writes are queued on its executor, messages go through
 * ConversationIntentService.
 */
@RunWith(RobolectricTestRunner::class)
class ChatDataRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository = ChatRepository.getInstance(context)

    @After
    fun tearDown() = resetChatRepository()

    // Waits for the writes queued so far.
    private fun drain() = ChatDataRepository.dbThreadPool.submit {}.get()

    // Runs the service for the intent the last call started.
    private fun runService() {
        // nextStartedService takes the oldest intent not yet taken, so each runService handles the
        // next started service call, in order.
        val intent = shadowOf(context).nextStartedService
        Robolectric.buildService(ConversationIntentService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * until is passed to await as the condition the list must meet; the default accepts any list.
     */
    private fun messages(contactId: Long, until: (List<ConversationEntity>) -> Boolean = { true }) =
        ChatDataRepository.observeConversations(contactId, context).await(until)

    @Test
    fun savingContactKeepsItAndItsMessages() {
        val user = storeContact(repository)
        ChatDataRepository.insertContact(context, ContactEntity(refUserId = user.refUserId, firstName = "Cy"))
        drain()
        // single() needs Cy to be the only CONTACT-typed contact, so the contact that storeContact
        // made must be of another type.
        val contact = ChatDataRepository.observeContactsByType(context, ContactEntity.ContactType.CONTACT.ordinal).await().single()
        contact.firstName = "Cyd"
        ChatDataRepository.saveContact(context, contact)
        drain()
        assertEquals("Cyd", ChatDataRepository.observeContact(context, contact.contactId).await()!!.firstName)
        // The saved chat is expected to hold exactly one message, a DATE row, and no more after
        // the save.
        assertEquals(ConversationEntity.Direction.DATE, messages(contact.contactId).single().direction)
    }

    @Test
    fun serviceAddsUpdatesAndRemovesMessage() {
        val contactId = storeContact(repository).contactId
        // sendConversation only starts ConversationIntentService, so nothing is read back until
        // runService has run it.
        ChatDataRepository.sendConversation(context, ConversationEntity(title = "hi", refContactId = contactId))
        runService()
        // Waits for a non-empty list, since the service's write may show up after the first
        // observed value.
        val message = messages(contactId) { it.isNotEmpty() }.single()
        assertEquals("hi", message.title)
        message.title = "bye"
        ChatDataRepository.dispatchConversations(context, arrayListOf(message))
        runService()
        assertEquals("bye", messages(contactId) { it.single().title == "bye" }.single().title)
        ChatDataRepository.removeConversations(context, arrayListOf(message))
        runService()
        assertTrue(messages(contactId) { it.isEmpty() }.isEmpty())
    }

    @Test
    fun removingGroupMemberDeletesOnlyThatMembersRows() {
        val groupId = storeContact(repository).contactId
        ChatDataRepository.GroupMemberRepository.saveGroupMembers(context, listOf("Dee", "Eve").map {
            GroupMemberEntity(refContactId = groupId, connectedContactId = groupId, firstName = it)
        })
        drain()
        // Destructuring takes the first two members in the order returned; the final checks need
        // dee to be Dee.
        val (dee, eve) = ChatDataRepository.GroupMemberRepository.observeGroupMembers(context, groupId).await()
        onDbThread {
            for (member in listOf(dee, eve)) {
                repository.insertConversation(ConversationEntity(title = member.firstName, refContactId = groupId, groupMemberId = member.groupMemberId))
                repository.saveSimpleWelbeTec(WelbeTecEntity().apply { title = member.firstName; refContactId = groupId; groupMemberId = member.groupMemberId })
            }
        }
        // As the group screen removes a stored member
        ChatDataRepository.GroupMemberRepository.removeGroupMember(context, dee)
        // The member, its messages and its scripted replies are removed by three separate calls,
        // each matching on dee's groupMemberId.
        ChatDataRepository.removeConversationsOfMember(context, dee.groupMemberId)
        ChatDataRepository.WelbeTecRepository.deleteWelbeTecsOfMember(context, dee.groupMemberId)
        drain()
        assertEquals(listOf("Eve"), ChatDataRepository.GroupMemberRepository.observeGroupMembers(context, groupId).await().map { it.firstName })
        assertEquals(listOf("Eve"), messages(groupId).map { it.title })
        // Each table must keep only Eve's row, which shows the deletes match by member and not by
        // contact.
        assertEquals(listOf("Eve"), ChatDataRepository.WelbeTecRepository.observeAutoConversations(groupId, context).await().map { it.title })
    }

    @Test
    fun chatListSummaryCarriesLastMessageAndItsTime() {
        val contact = storeContact(repository)
        onDbThread {
            // Timestamps 1000 and 2000 ms; the summary must carry the later message's text and
            // time.
            repository.insertConversation(ConversationEntity(title = "first", refContactId = contact.contactId, timestamp = Date(1000)))
            repository.insertConversation(ConversationEntity(title = "last", refContactId = contact.contactId, timestamp = Date(2000)))
        }
        // One contact means one summary row for its user.
        val summary = ChatDataRepository.observeChatList(context, contact.refUserId).await().single()
        assertEquals(contact.contactId, summary.contact!!.contactId)
        assertEquals("last", summary.preview)
        assertEquals(Date(2000), summary.timestamp)
    }

    @Test
    fun advancedReplyIsFoundByItsTriggerWord() {
        val contactId = storeContact(repository).contactId
        val reply = AdvancedWelbeTecEntity(triggerType = AdvancedWelbeTecEntity.TriggerType.WORD).apply { title = "pong"; refContactId = contactId }
        ChatDataRepository.AdvancedWelbeTecRepository.saveAdvancedWelbeTecRecord(context, AdvancedWelbeTecRecord().apply {
            entity = reply
            // The word is built with refWelbeTecId 0, so saving the record has to give it the
            // reply's new key for the lookups below to find it.
            triggerWords = mutableListOf(WelbeTecTriggerWordEntity(word = "ping"))
        })
        drain()
        val record = ChatDataRepository.AdvancedWelbeTecRepository.observeAdvancedWelbeTecSummaries(contactId, context).await().single()
        assertEquals(listOf("ping"), record.triggerWords!!.map { it.word })
        // Looks up the contact's replies by the word "ping" and expects the reply titled "pong".
        val found = ChatDataRepository.AdvancedWelbeTecRepository.observeAdvancedAutoConversationsByWord(contactId, "ping", context).await()
        assertEquals(listOf("pong"), found.map { it.title })
    }
}
