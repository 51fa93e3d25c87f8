/*
 * The contact parameter is nullable, so implementations must handle a null contact.
 */
package listeners

import com.tellavio.fakechat.telefun.room.entities.ContactEntity

/**
 * Told on the database thread when a secret chat contact has been stored, with the stored row.
 */
interface SecretChatAddListener {
    fun onContactAdded(contact: ContactEntity?)
}
