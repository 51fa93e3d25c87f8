/*
 * Declares the Room database: the seven entity classes, the enum and date converters, and one
 * abstract accessor per DAO that Room's generated code fills in. Repositories reach every table
 * only through these accessors, so a new table needs an entity listed here and a new DAO needs an
 * accessor here.
 */
package com.tellavio.fakechat.telefun.room.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import app.converter.DateConverter
import app.converter.EnumConverter
import app.welbetec.dao.AdvancedWelbeTecDao
import app.welbetec.dao.ContactDao
import app.welbetec.dao.ConversationDaoContract
import app.welbetec.dao.GroupMemberDaoContract
import app.welbetec.dao.UserDao
import app.welbetec.dao.WelbeTecTriggerWordDao
import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity
import dao.AutoConversationDao
import dao.StatusDao

/**
 * The app's Room database, schema version 2. Its tables and DAOs are made by AppDatabase_Impl; the
 * call, status and status_entry tables have no entity class here.
 */
@Database(
    entities = [ContactEntity::class, ConversationEntity::class, GroupMemberEntity::class,
        WelbeTecEntity::class, UserEntity::class, AdvancedWelbeTecEntity::class,
        WelbeTecTriggerWordEntity::class],
    version = 2,
    exportSchema = false
)
/**
 * Set on the database, so these converters serve every entity and every DAO query in it.
 */
@TypeConverters(EnumConverter::class, DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract val contactDao: ContactDao

    abstract val conversationDao: ConversationDaoContract

    abstract val groupMemberDao: GroupMemberDaoContract

    /**
     * Named welbeTecDao but typed AutoConversationDao, the interface over the auto_conversation
     * rows of WelbeTecEntity.
     */
    abstract val welbeTecDao: AutoConversationDao

    abstract val advancedWelbeTecDao: AdvancedWelbeTecDao

    abstract val welbeTecTriggerWordDao: WelbeTecTriggerWordDao

    /**
     * StatusDao declares no methods, so this accessor has nothing to call yet.
     */
    abstract val statusDao: StatusDao

    abstract val userDao: UserDao
}
