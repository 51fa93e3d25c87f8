/*
 * Defines the Room row for one conversation message, together with the message type, direction,
 * delivery status and call status enums it stores. It also makes the row Parcelable so it can be
 * passed between Android components. Room builds rows through the no-argument constructor and the
 * setters. Two secondary constructors copy the shared fields from the other message entities.
 * writeToParcel and CREATOR must keep the same field order, and equality and hashing look only at
 * conversationId.
 */
package com.tellavio.fakechat.telefun.room.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

@SuppressLint("ParcelCreator")
@Entity(tableName = "conversation")
open class ConversationEntity(
    @PrimaryKey(autoGenerate = true)
    var conversationId: Long = 0,

    var contactId: Long = 0,
    var title: String? = null,
    var imageUrl: String? = null,
    var messageType: MessageType? = MessageType.TEXT,
    var direction: Direction? = Direction.INCOMING,
    var deliveryStatus: DeliveryStatus? = DeliveryStatus.SEEN,
    var callStatus:CallStatus? = CallStatus.OUTGOING,
    var timestamp:Date? = null,
    var mediaLength:String? = null,
    @set:JvmName("setIsExtended") var isExtended: Boolean = false,
    var refContactId: Long = 0,
    var groupMemberId: Long = 0L,
    @set:JvmName("setIsDownloaded") var isDownloaded: Boolean = false,
    @set:JvmName("setIsStarred") var isStarred: Boolean = false,
    @set:JvmName("setIsRemoved") var isRemoved: Boolean = false,
    var unread: Boolean = false,
    var likedCount: Int = 0,

    @Ignore
    var imageHeightRatio: Float = 0.6f

):Parcelable{

    /**
     * Gives Room a constructor without the ignored imageHeightRatio parameter; the values must match the
     * primary constructor's defaults.
     */
    constructor(): this(
            0,
            0,
            null,
            null,
            MessageType.TEXT,
            Direction.INCOMING,
            DeliveryStatus.SEEN,
            CallStatus.OUTGOING,
            null,
            null,
            false,
            0L,
            0L,
            false,
            false,
            false,
            false,
            0,
            imageHeightRatio = 0.6f)

    // The id, call status and imageHeightRatio are not copied and keep their defaults
    constructor(ce: WelbeTecEntity) : this(
            0,
            ce.contactId,
            ce.title,
            ce.imageUrl,
            ce.messageType,
            ce.direction,
            ce.deliveryStatus,
            CallStatus.OUTGOING,
            ce.timestamp,
            ce.mediaLength,
            ce.isExtended,
            ce.refContactId,
            ce.groupMemberId,
            ce.isDownloaded,
            ce.isStarred,
            ce.isRemoved,
            ce.unread,
            ce.likedCount,
            0.6f
    )

    // The id, call status and imageHeightRatio are not copied and keep their defaults
    constructor(ce: AdvancedWelbeTecEntity) : this(
            0,
            ce.contactId,
            ce.title,
            ce.imageUrl,
            ce.messageType,
            ce.direction,
            ce.deliveryStatus,
            CallStatus.OUTGOING,
            ce.timestamp,
            ce.mediaLength,
            ce.isExtended,
            ce.refContactId,
            ce.groupMemberId,
            ce.isDownloaded,
            ce.isStarred,
            ce.isRemoved,
            ce.unread,
            ce.likedCount,
            0.6f
    )

    enum class MessageType{
        TEXT,
        VIDEO,
        AUDIO,
        IMAGE,
        CALL,
        MUSIC;

        companion object {
            /**
             * Scans every constant and keeps the one whose ordinal equals value; null or an
             * out-of-range number leaves TEXT. For example, 3 gives IMAGE and 9 gives TEXT, so the
             * result depends on the order in which the constants are declared.
             */
            fun fromOrdinal(value: Int?): MessageType {
                var returnVal = TEXT

                enumValues<MessageType>().forEach {
                    if (it.ordinal == value) {
                        returnVal = it
                    }
                }

                return returnVal
            }

            /**
             * Maps a picked MediaPickerActivity.MediaType (IMAGE, AUDIO or VIDEO) to the message
             * type of the same name; a null media type stays null. Taking any enum keeps the
             * database classes free of the activity.
             */
            fun fromMediaType(value: Enum<*>?) = value?.let { valueOf(it.name) }

        }

    }
    enum class Direction{
        INCOMING,
        OUTGOING,
        DATE;

        companion object {
            /**
             * Falls back to INCOMING, the first constant, for null or unknown ordinals; 2 gives
             * DATE and 3 gives INCOMING.
             */
            fun fromOrdinal(value: Int?): Direction {
                var returnVal = INCOMING

                enumValues<Direction>().forEach {
                    if (it.ordinal == value) {
                        returnVal = it
                    }
                }

                return returnVal
            }
        }
    }

    enum class DeliveryStatus{
        SENT,
        DELIVERED,
        SEEN,
        UNSENT;

        companion object {
            /**
             * Unlike the other enums, the fallback here is the last constant, UNSENT. So 2 gives
             * SEEN, while null or 4 gives UNSENT.
             */
            fun fromOrdinal(value: Int?): DeliveryStatus {
                var returnVal = UNSENT

                enumValues<DeliveryStatus>().forEach {
                    if (it.ordinal == value) {
                        returnVal = it
                    }
                }

                return returnVal
            }
        }
    }
    enum class CallStatus{
        OUTGOING,
        INCOMING,
        MISSED,
        DECLINED,
        CANCELED;

        companion object {
            /**
             * Falls back to OUTGOING, the first constant; 4 gives CANCELED and 5 gives OUTGOING.
             */
            fun fromOrdinal(value: Int?): CallStatus {
                var returnVal = OUTGOING

                enumValues<CallStatus>().forEach {
                    if (it.ordinal == value) {
                        returnVal = it
                    }
                }

                return returnVal
            }
        }
    }

    // Copies every field of ce, for the auto-reply subclasses built from a message
    protected fun copyMessage(ce: ConversationEntity) {
        conversationId = ce.conversationId
        contactId = ce.contactId
        title = ce.title
        imageUrl = ce.imageUrl
        messageType = ce.messageType
        direction = ce.direction
        deliveryStatus = ce.deliveryStatus
        callStatus = ce.callStatus
        timestamp = ce.timestamp
        mediaLength = ce.mediaLength
        isExtended = ce.isExtended
        refContactId = ce.refContactId
        groupMemberId = ce.groupMemberId
        isDownloaded = ce.isDownloaded
        isStarred = ce.isStarred
        isRemoved = ce.isRemoved
        unread = ce.unread
        likedCount = ce.likedCount
        // Copied as well even though it has no column, so an in-memory ratio carries over to the
        // new object.
        imageHeightRatio = ce.imageHeightRatio
    }

    // Setters named after the stored columns, which ContactDaoImpl's chat-list query fills
    fun setData(data: String?) { title = data }
    fun setType(type: MessageType?) { messageType = type }
    fun setMessageDirection(messageDirection: Direction?) { direction = messageDirection }
    fun setTime(time: Date?) { timestamp = time }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(conversationId)
        out.writeLong(contactId)
        out.writeString(title)
        out.writeString(imageUrl)
        // Each nullable enum is written as a 0/1 presence flag, then its name only when present.
        // CREATOR reads the flag first and skips the name when it is 0. Names rather than ordinals
        // are written, so reordering constants does not change what is read back, but renaming one
        // makes valueOf throw on read.
        out.writeInt(if (messageType == null) 0 else 1)
        messageType?.let {
            out.writeString(it.name)
        }
        out.writeInt(if (direction == null) 0 else 1)
        direction?.let {
            out.writeString(it.name)
        }
        out.writeInt(if (deliveryStatus == null) 0 else 1)
        deliveryStatus?.let {
            out.writeString(it.name)
        }
        out.writeInt(if (callStatus == null) 0 else 1)
        callStatus?.let {
            out.writeString(it.name)
        }
        // Date is Serializable, so the timestamp, including null, goes through Java serialization.
        out.writeSerializable(timestamp)
        out.writeString(mediaLength)
        // Booleans are written as 1 or 0 and read back with != 0.
        out.writeInt(if (isExtended) 1 else 0)
        out.writeLong(refContactId)
        out.writeLong(groupMemberId)
        out.writeInt(if (isDownloaded) 1 else 0)
        out.writeInt(if (isStarred) 1 else 0)
        out.writeInt(if (isRemoved) 1 else 0)
        out.writeInt(if (unread) 1 else 0)
        out.writeInt(likedCount)
        // Parcelled even though Room ignores it, so the ratio survives the trip.
        out.writeFloat(imageHeightRatio)
    }

    companion object CREATOR:Parcelable.Creator<ConversationEntity> {
        override fun createFromParcel(parcel: Parcel): ConversationEntity {
            // Reads in exactly the order writeToParcel wrote and passes the values positionally to
            // the primary constructor. A change to one side must be mirrored on the other, or
            // every later field shifts.
            return ConversationEntity(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else MessageType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else Direction.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else DeliveryStatus.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else CallStatus.valueOf(parcel.readString()!!),
                    parcel.readSerializable() as Date?,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readFloat()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, for the Parcelable framework
         * to fill.
         */
        override fun newArray(size: Int): Array<ConversationEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only conversationId decides equality, so two unsaved rows, both with id 0, are equal even
     * when their contents differ.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is ConversationEntity -> other.conversationId == conversationId
            else -> false
        }
    }

    /**
     * Hashes the decimal string of the id, which keeps it consistent with equals; for id 5 the
     * string "5" hashes to 53.
     */
    override fun hashCode(): Int {
        return conversationId.toString().hashCode()
    }

}
