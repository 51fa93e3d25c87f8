/*
 * Stores a scripted reply as every message column of ConversationEntity plus its own generated
 * key; the secondary constructor builds one from an existing message.
 */
package com.tellavio.fakechat.telefun.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A scripted reply of a chat (table auto_conversation): a message with the fields and stored
 * columns of [ConversationEntity], keyed by its own welbeTecId.
 */
@Entity(tableName = "auto_conversation")
class WelbeTecEntity(
    @PrimaryKey(autoGenerate = true)
    var welbeTecId: Long = 0
) : ConversationEntity() {

    // Copies the message of the given entity; welbeTecId stays 0, so it is stored as a new row.
    constructor(ce: ConversationEntity) : this() {
        copyMessage(ce)
    }
}
