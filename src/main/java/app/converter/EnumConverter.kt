/*
 * Lets Room store eight enum types as integers by ordinal and read them back through each enum's
 * fromOrdinal, with null passing through in both directions. Because the stored values are
 * ordinals, reordering or inserting constants in any of these enums changes what existing rows
 * decode to.
 */
package app.converter

import androidx.room.TypeConverter
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.MatchMode

class EnumConverter {
    /**
     * For example, a constant declared third is stored as 2.
     */
    @TypeConverter
    fun callStatusToInt(value: ConversationEntity.CallStatus?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun contactTypeToInt(value: ContactEntity.ContactType?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun messageTypeToInt(value: ConversationEntity.MessageType?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun deliveryStatusToInt(value: ConversationEntity.DeliveryStatus?): Int? {
        return value?.ordinal
    }

    /**
     * Turning the integer back into a constant is left to CallStatus.fromOrdinal; this converter
     * does no range check of its own.
     */
    @TypeConverter
    fun intToCallStatus(value: Int?): ConversationEntity.CallStatus? {
        return value?.let { ConversationEntity.CallStatus.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToContactType(value: Int?): ContactEntity.ContactType? {
        return value?.let { ContactEntity.ContactType.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToMessageType(value: Int?): ConversationEntity.MessageType? {
        return value?.let { ConversationEntity.MessageType.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToDeliveryStatus(value: Int?): ConversationEntity.DeliveryStatus? {
        return value?.let { ConversationEntity.DeliveryStatus.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToDirection(value: Int?): ConversationEntity.Direction? {
        return value?.let { ConversationEntity.Direction.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToOnlineStatus(value: Int?): ContactEntity.OnlineStatus? {
        return value?.let { ContactEntity.OnlineStatus.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToTriggerType(value: Int?): AdvancedWelbeTecEntity.TriggerType? {
        return value?.let { AdvancedWelbeTecEntity.TriggerType.fromOrdinal(it) }
    }

    @TypeConverter
    fun intToMatchMode(value: Int?): MatchMode? {
        return value?.let { MatchMode.fromOrdinal(it) }
    }

    /**
     * Direction, OnlineStatus, TriggerType and MatchMode each pair with their intTo converter
     * above and use the same ordinal mapping, so both sides must agree on declaration order.
     */
    @TypeConverter
    fun directionToInt(value: ConversationEntity.Direction?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun onlineStatusToInt(value: ContactEntity.OnlineStatus?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun triggerTypeToInt(value: AdvancedWelbeTecEntity.TriggerType?): Int? {
        return value?.ordinal
    }

    @TypeConverter
    fun matchModeToInt(value: MatchMode?): Int? {
        return value?.ordinal
    }
}
