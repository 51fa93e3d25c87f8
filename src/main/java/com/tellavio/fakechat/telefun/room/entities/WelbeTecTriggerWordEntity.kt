/*
 * Stores one trigger word as a child row of an advanced reply. It also moves between screens as a
 * Parcelable, with writeToParcel and CREATOR written by hand and reading fields in the same order.
 */
package com.tellavio.fakechat.telefun.room.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * A trigger word of an advanced automatic reply (table auto_trigger_words); refWelbeTecId is the
 * welbeTecId of its [AdvancedWelbeTecEntity], and wordType says how the word is matched. Parceled
 * by hand, to hand the words to the edit screen.
 */
@Entity(
    tableName = "auto_trigger_words",
    foreignKeys = [ForeignKey(entity = AdvancedWelbeTecEntity::class, parentColumns = ["welbeTecId"],
        childColumns = ["refWelbeTecId"], onDelete = ForeignKey.CASCADE)]
)
/**
 * With the CASCADE foreign key, deleting an advanced reply row deletes its trigger word rows too.
 */
class WelbeTecTriggerWordEntity(
    @PrimaryKey(autoGenerate = true)
    var triggerWordId: Long = 0,
    var refWelbeTecId: Long = 0,
    var word: String? = null,
    var wordType: MatchMode = MatchMode.SINGLE_WORD
) : Parcelable {

    override fun describeContents(): Int = 0

    // The field order must match createFromParcel.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(triggerWordId)
        out.writeLong(refWelbeTecId)
        out.writeString(word)
        // The enum is written by name, so renaming a MatchMode constant breaks reading it back,
        // while reordering the constants does not.
        out.writeString(wordType.name)
    }

    companion object CREATOR : Parcelable.Creator<WelbeTecTriggerWordEntity> {
        override fun createFromParcel(parcel: Parcel): WelbeTecTriggerWordEntity {
            // valueOf throws for a name that is not a MatchMode constant.
            return WelbeTecTriggerWordEntity(parcel.readLong(), parcel.readLong(), parcel.readString(),
                MatchMode.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<WelbeTecTriggerWordEntity?> = arrayOfNulls(size)
    }
}
