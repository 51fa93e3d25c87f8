/*
 * Stores an advanced automatic reply as the inherited message columns plus timing and trigger
 * columns. Its trigger words are separate WelbeTecTriggerWordEntity rows that point back at
 * welbeTecId. TriggerType is saved by ordinal and read back through fromOrdinal.
 */
package com.tellavio.fakechat.telefun.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An advanced automatic reply (table advanced_auto_conversation): a message with the fields and
 * stored columns of [ConversationEntity], sent after typingDuration and messageDelay when its
 * trigger fires: a word, a time of day (triggerTime) or a sent picture, video, music or audio.
 */
@Entity(tableName = "advanced_auto_conversation")
class AdvancedWelbeTecEntity(
    @PrimaryKey(autoGenerate = true)
    var welbeTecId: Long = 0,
    var typingDuration: Long = 0,
    var messageDelay: Long = 0,
    var triggerWords: String? = null,
    var triggerDate: Long = 0,
    var triggerTime: Long = 0,
    var isCanNotify: Boolean = false,
    var triggerType: TriggerType? = TriggerType.WORD
) : ConversationEntity() {

    // Copies the message of the given entity; welbeTecId stays 0, so it is stored as a new row.
    constructor(ce: ConversationEntity) : this() {
        copyMessage(ce)
    }

    /**
     * Stored as the ordinal, so the order of the constants must not change.
     */
    enum class TriggerType {
        /**
         * WORD has ordinal 0, so it is both the default triggerType and what fromOrdinal gives for
         * an unknown ordinal such as 6 or -1.
         */
        WORD,
        TIME,
        IMAGE,
        VIDEO,
        MUSIC,
        AUDIO;

        companion object {
            /**
             * An unknown ordinal falls back to WORD.
             */
            fun fromOrdinal(value: Int): TriggerType = values().firstOrNull { it.ordinal == value } ?: WORD
        }
    }

    /**
     * mapNotNull drops entries whose word is null, so words [null, "hi"] give "hi".
     */
    companion object {
        /**
         * The words joined with ", " for display, e.g. "hi, hello"; null or no words give "".
         */
        fun triggerWordsToString(words: List<WelbeTecTriggerWordEntity>?): String =
            words?.mapNotNull { it.word }?.joinToString(", ") ?: ""
    }
}
