package com.tellavio.fakechat.telefun.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * A trigger word of an advanced automatic reply (table auto_trigger_words); refWelbeTecId is the
 * welbeTecId of its [AdvancedWelbeTecEntity], and wordType says how the word is matched.
 */
@Entity(
    tableName = "auto_trigger_words",
    foreignKeys = [ForeignKey(entity = AdvancedWelbeTecEntity::class, parentColumns = ["welbeTecId"],
        childColumns = ["refWelbeTecId"], onDelete = ForeignKey.CASCADE)]
)
class WelbeTecTriggerWordEntity(
    @PrimaryKey(autoGenerate = true)
    var triggerWordId: Long = 0,
    var refWelbeTecId: Long = 0,
    var word: String? = null,
    var wordType: MatchMode = MatchMode.SINGLE_WORD
)
