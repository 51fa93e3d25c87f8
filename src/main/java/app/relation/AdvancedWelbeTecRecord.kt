/*
 * Room fills entity from the reply row and fills triggerWords with every trigger word row whose
 * refWelbeTecId equals the reply's welbeTecId.
 */
package app.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity

/**
 * An advanced automatic reply with its trigger words.
 */
class AdvancedWelbeTecRecord {
    @Embedded
    var entity: AdvancedWelbeTecEntity? = null

    @Relation(parentColumn = "welbeTecId", entityColumn = "refWelbeTecId")
    var triggerWords: MutableList<WelbeTecTriggerWordEntity>? = null
}
