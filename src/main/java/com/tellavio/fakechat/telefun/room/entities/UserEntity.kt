/*
 * Stores a user profile as a Room row and makes it Parcelable, with writeToParcel and CREATOR
 * sharing one field order. equals, hashCode and toString all cover the same eight fields, so two
 * profiles that differ in any field, even only in bio, are distinct.
 */
package com.tellavio.fakechat.telefun.room.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user")
class UserEntity(

    @PrimaryKey(autoGenerate = true)
    var userId: Long = 0,
    var firstName: String? = null,
    var lastName: String? = null,
    var profilePic: String? = null,
    var phoneNumber: String? = null,
    var userName: String? = null,
    var bio: String? = null,
    var currentUser: Boolean=false): Parcelable{

    override fun describeContents(): Int = 0

    /**
     * currentUser goes as an int, 1 or 0; the other fields are a long and nullable strings. The
     * eight writes must stay in the order CREATOR reads them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(userId)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(profilePic)
        out.writeString(phoneNumber)
        out.writeString(userName)
        out.writeString(bio)
        out.writeInt(if (currentUser) 1 else 0)
    }

    companion object CREATOR:Parcelable.Creator<UserEntity>{
        /**
         * Reads the values positionally in write order; any nonzero int restores currentUser as
         * true.
         */
        override fun createFromParcel(parcel: Parcel): UserEntity {
            return UserEntity(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Two users are equal only when all eight fields match, id included, so an unsaved copy with
     * id 0 never equals its stored row.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserEntity) return false

        if (userId != other.userId) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (profilePic != other.profilePic) return false
        if (phoneNumber != other.phoneNumber) return false
        if (userName != other.userName) return false
        if (bio != other.bio) return false
        if (currentUser != other.currentUser) return false

        return true
    }

    /**
     * Folds the same fields as equals with the 31 multiplier, null strings counting as 0, which
     * keeps equal users hashing alike.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (profilePic?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (bio?.hashCode() ?: 0)
        result = 31 * result + (if (currentUser) 1 else 0)
        return result
    }

    /**
     * Prints every field by name, including null strings as "null".
     */
    override fun toString(): String {
        return "UserEntity(userId=$userId, firstName=$firstName, lastName=$lastName, profilePic=$profilePic, phoneNumber=$phoneNumber, userName=$userName, bio=$bio, currentUser=$currentUser)"
    }

}
