/*
 * Checks ChatRepository's direct calls: a user, a contact and a message survive a round trip with
 * their columns intact, and deleting a contact deletes its messages. Message reads and writes run
 * inside onDbThread, the user and contact reads go through LiveData with await, and tearDown
 * resets the shared repository.
 */
package app.chat.data

import android.app.Application
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    private val repository = ChatRepository.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = resetChatRepository()

    private fun storeContactWithMessage(): ContactEntity {
        val contact = storeContact(repository)
        // The values 7, true and 1.5f are read back by the first test to check that these columns
        // are stored.
        onDbThread { repository.insertConversation(ConversationEntity(title = "hello", refContactId = contact.contactId, groupMemberId = 7, isExtended = true, imageHeightRatio = 1.5f)) }
        return contact
    }

    @Test
    fun roundTripsUserContactAndMessage() {
        val contact = storeContactWithMessage()
        val user = repository.getUsersLive().await().single()
        assertEquals("Ann", user.firstName)
        assertTrue(user.currentUser)
        val stored = repository.getContactLive(contact.contactId).await()!!
        assertEquals(user.userId, stored.refUserId)
        assertEquals("Bob", stored.firstName)
        assertTrue(stored.isGroup)
        // toInt keeps only the low 32 bits of the Long key.
        val message = onDbThread { repository.getConversationsOfContact(contact.contactId.toInt()) }.single()
        assertEquals("hello", message.title)
        assertEquals(7L, message.groupMemberId)
        assertTrue(message.isExtended)
        assertEquals(1.5f, message.imageHeightRatio)
    }

    @Test
    fun deletingContactDeletesItsMessages() {
        val contact = storeContactWithMessage()
        assertEquals(1, onDbThread { repository.getConversationsOfContact(contact.contactId.toInt()) }.size)
        onDbThread { repository.deleteContact(contact) }
        assertTrue(onDbThread { repository.getConversationsOfContact(contact.contactId.toInt()) }.isEmpty())
    }
}
