/*
 * Stores one member of a group chat as a Room row and makes it Parcelable. fromContact can build a
 * member from a ContactEntity, linking it to that contact's id. A member can also be rebuilt from
 * a parcel in the same order writeToParcel uses. equals and hashCode cover every field, so two
 * members with the same id but different names are not equal.
 */
package com.tellavio.fakechat.telefun.room.entities

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * color defaults to a value parsed from a fixed hex string. memberFromContactId stays null unless
 * set, as fromContact does.
 */
@SuppressLint("ParcelCreator")
@Entity(tableName = "group_member")
class GroupMemberEntity(

        @PrimaryKey(autoGenerate = true)
        var groupMemberId: Long = 0,

        var refContactId: Long = 0,

        var connectedContactId: Long = 0,
        var firstName: String? = null,
        var lastName: String? = null,
        var color: Int = Color.parseColor("#517da2"),
        var profilePic: String? = null,
        var marked: Boolean = false,

        var memberFromContactId: Long? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(groupMemberId)
        out.writeLong(refContactId)
        out.writeLong(connectedContactId)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeInt(color)
        out.writeString(profilePic)
        out.writeInt(if (marked) 1 else 0)
        // The nullable Long is written as a 0/1 flag, then the value only when present, matching
        // the conditional read in CREATOR.
        out.writeInt(if (memberFromContactId == null) 0 else 1)
        memberFromContactId?.let {
            out.writeLong(it)
        }
    }

    companion object CREATOR : Parcelable.Creator<GroupMemberEntity> {
        /**
         * Reads the nine values in write order and passes them positionally to the constructor;
         * the last value is read only when its flag is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): GroupMemberEntity {
            return GroupMemberEntity(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<GroupMemberEntity?> {
            return arrayOfNulls(size)
        }

        /**
         * A null contact yields a member with all defaults. Otherwise the contact's id fills both
         * connectedContactId and memberFromContactId, while groupMemberId and refContactId stay 0
         * and marked stays false.
         */
        fun fromContact(ce: ContactEntity?) = GroupMemberEntity().apply {
            ce?.let {

                firstName = ce.firstName
                lastName = ce.lastName
                connectedContactId = ce.contactId
                color = ce.profileColor
                profilePic = ce.profilePic
                memberFromContactId = ce.contactId
            }
        }

    }

    /**
     * Compares all nine fields, unlike ConversationEntity, which compares only its id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupMemberEntity) return false

        if (groupMemberId != other.groupMemberId) return false
        if (refContactId != other.refContactId) return false
        if (connectedContactId != other.connectedContactId) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (color != other.color) return false
        if (profilePic != other.profilePic) return false
        if (marked != other.marked) return false
        if (memberFromContactId != other.memberFromContactId) return false

        return true
    }

    /**
     * Folds the same fields equals compares, using the 31 multiplier with null strings counting as
     * 0, so equal members hash alike.
     */
    override fun hashCode(): Int {
        var result = groupMemberId.hashCode()
        result = 31 * result + refContactId.hashCode()
        result = 31 * result + connectedContactId.hashCode()
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + color
        result = 31 * result + (profilePic?.hashCode() ?: 0)
        result = 31 * result + (if (marked) 1 else 0)
        result = 31 * result + (memberFromContactId?.hashCode() ?: 0)
        return result
    }

    /**
     * The marked field is labelled isMarked in the text.
     */
    override fun toString(): String {
        return "GroupMemberEntity(groupMemberId=$groupMemberId, refContactId=$refContactId, connectedContactId=$connectedContactId, firstName=$firstName, lastName=$lastName, color=$color, profilePic=$profilePic, isMarked=$marked, memberFromContactId=$memberFromContactId)"
    }

}
