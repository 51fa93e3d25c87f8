/*
 * Defines a contact row of the Room table "contact" that can also be passed between Android
 * components as a Parcelable. Columns come from the constructor properties, and enum columns go
 * through EnumConverter. getStatusText builds the display text for the status line from
 * onlineStatus and customStatus. writeToParcel and CREATOR must handle the same fields in the same
 * order, or every later field is read out of place.
 */
package com.tellavio.fakechat.telefun.room.entities

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import app.converter.EnumConverter
import com.tellavio.fakechat.telefun.R

@Entity(tableName = "contact")
@TypeConverters(EnumConverter::class)
data class ContactEntity(
    @PrimaryKey(autoGenerate = true) var contactId: Long = 0,
    @ColumnInfo(index = true) var refUserId: Long = 0,
    var firstName: String? = null,
    var lastName: String? = null,
    var channelDescription: String? = null,
    var number: String? = null,
    var about: String? = null,
    var aboutDate: String? = null,
    var lastUpdated: Long = 0,
    var onlineStatus: OnlineStatus? = OnlineStatus.NONE,
    var profilePic: String? = null,
    var wallpaper: String? = null,
    var customStatus: String? = null,
    var messageUnread: Int = 0,
    var profileColor: Int = Color.BLUE,
    @ColumnInfo(defaultValue = "0")
    var contactType: ContactType = ContactType.CONTACT,
    @set:JvmName("setIsGroup") var isGroup: Boolean = false,
    @Ignore var isMarked: Boolean = false
) : Parcelable {

    enum class ContactType {
        CONTACT,
        SECRET_CHAT,
        GROUP,
        CHANNEL;

        companion object {
            /**
             * Looks up the constant by a linear scan. Any ordinal with no match falls back to
             * CONTACT, so fromOrdinal(7) or fromOrdinal(-1) returns CONTACT rather than throwing.
             */
            fun fromOrdinal(ordinal: Int): ContactType {
                values().forEach {
                    if (it.ordinal == ordinal) return it
                }
                return CONTACT
            }
        }
    }


    /**
     * A label is only used as the status text when no Context is available. LAST_SEEN keeps a "$1"
     * slot for the time text.
     */
    enum class OnlineStatus(val label: String) {
        ONLINE("online"),
        TYPING("typing..."),
        LAST_SEEN("last seen today at $1"),
        CUSTOM(""),
        NONE("");

        companion object {
            /**
             * Same lookup as ContactType, but an unmatched ordinal gives NONE.
             */
            fun fromOrdinal(ordinal: Int): OnlineStatus {
                values().forEach {
                    if (it.ordinal == ordinal) return it
                }
                return NONE
            }
        }
    }

    // For LAST_SEEN the "$1" placeholder is filled with the custom status
    fun getStatusText(context: Context?): String? {
        // Without a Context, the untranslated labels are used. In this path NONE yields "" and a
        // null onlineStatus yields null.
        if (context == null) {
            return if (onlineStatus == OnlineStatus.LAST_SEEN) OnlineStatus.LAST_SEEN.label.replace("$1","${customStatus ?: ""}")
            else if (onlineStatus == OnlineStatus.CUSTOM) customStatus
            else onlineStatus?.label
        }
        // With a Context, the localized string must also contain "$1" for the replacement to take
        // effect. A null customStatus fills it with "".
        if (onlineStatus == OnlineStatus.LAST_SEEN) return context.getString(R.string.last_seen_at).replace("$1",
            "${customStatus ?: ""}")
        if (onlineStatus == OnlineStatus.CUSTOM) return customStatus
        // NONE, and also a null onlineStatus, give "" here rather than null.
        return if (onlineStatus == OnlineStatus.ONLINE) context.getString(R.string.online) else if (onlineStatus == OnlineStatus.TYPING) context.getString(R.string.typing) else ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(contactId)
        dest.writeLong(refUserId)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(channelDescription)
        dest.writeString(number)
        dest.writeString(about)
        dest.writeString(aboutDate)
        dest.writeLong(lastUpdated)
        // A flag int is written before the name so that a null status can be told apart on
        // reading: 0 means null and 1 means a name follows.
        if (onlineStatus == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(onlineStatus!!.name)
        }
        dest.writeString(profilePic)
        dest.writeString(wallpaper)
        dest.writeString(customStatus)
        dest.writeInt(messageUnread)
        dest.writeInt(profileColor)
        // The enum is written by name. If the name is unknown on reading, valueOf throws
        // IllegalArgumentException.
        dest.writeString(contactType.name)
        dest.writeInt(if (isGroup) 1 else 0)
        dest.writeInt(if (isMarked) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ContactEntity> {
        /**
         * Named arguments are evaluated in source order, which keeps the reads in the same
         * sequence as writeToParcel.
         */
        override fun createFromParcel(`in`: Parcel): ContactEntity {
            return ContactEntity(
                contactId = `in`.readLong(), refUserId = `in`.readLong(),
                firstName = `in`.readString(), lastName = `in`.readString(), channelDescription = `in`.readString(),
                number = `in`.readString(), about = `in`.readString(), aboutDate = `in`.readString(),
                lastUpdated = `in`.readLong(),
                onlineStatus = if (`in`.readInt() == 0) null else OnlineStatus.valueOf(`in`.readString()!!),
                profilePic = `in`.readString(), wallpaper = `in`.readString(), customStatus = `in`.readString(),
                messageUnread = `in`.readInt(), profileColor = `in`.readInt(),
                contactType = ContactType.valueOf(`in`.readString()!!), isGroup = `in`.readInt() != 0,
                isMarked = `in`.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ContactEntity?> {
            return arrayOfNulls(size)
        }

    }
}
