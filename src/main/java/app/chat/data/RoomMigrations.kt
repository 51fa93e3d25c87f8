/*
 * Adds the contactType column with default 0, so every existing row starts at ordinal 0. Then it
 * sets the GROUP ordinal on rows whose isGroup is 1.
 */
package app.chat.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tellavio.fakechat.telefun.room.entities.ContactEntity

/**
 * Brings a database of schema version 1 to version 2, which added the contact type: existing
 * contacts become plain contacts, and groups become groups.
 */
object RoomMigrations {
    val migrations: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE `contact` ADD COLUMN `contactType` INTEGER NOT NULL DEFAULT 0")
            // The ordinal is bound when the migration runs, so it follows GROUP's position in
            // ContactType; reordering that enum changes what this migration writes.
            database.execSQL("UPDATE `contact` SET `contactType` = ? WHERE `isGroup` = 1", arrayOf<Any>(ContactEntity.ContactType.GROUP.ordinal))
        }
    }
}
