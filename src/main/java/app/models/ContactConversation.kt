/*
 * A Room result holder: the contact and the conversation are both embedded, so their columns come
 * from the same query row.
 */
package app.models

import androidx.room.Embedded
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import java.util.Date

/**
 * One row of the chat list: a contact with its last conversation (null when it has none). Setting
 * the conversation also sets timestamp and preview, its time and text.
 */
class ContactConversation {
    @Embedded
    var contact: ContactEntity? = null

    @Embedded
    var conversation: ConversationEntity? = null
        set(value) {
            field = value
            timestamp = value?.timestamp
            preview = value?.title
        }

    /**
     * Only the conversation setter keeps this in step; assigning it directly makes it differ from
     * the embedded conversation.
     */
    var timestamp: Date? = null

    var preview: String? = null
}
