/*
 * Sets up the SQLite schema behind AppDatabase and connects Room's open helper, change tracking
 * and DAO access to it. createOpenHelper gives Room a delegate whose callbacks create or drop the
 * ten entity tables. When a connection opens, the delegate switches on foreign keys and starts
 * change tracking, and it can compare each live table against a fixed description of its columns,
 * keys and indexes. Table names recur in the DDL, the drop list, the validator, the tracker's list
 * and clearAllTables, and these places must stay in step. Each DAO getter lazily builds one
 * implementation per database instance and shares it across threads, and clearAllTables empties
 * every table in one transaction.
 */
package com.tellavio.fakechat.telefun.room.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.welbetec.dao.AdvancedWelbeTecDao;
import app.welbetec.dao.AdvancedWelbeTecDaoImpl;
import dao.AutoConversationDao;
import app.welbetec.dao.WelbeTecDaoImpl;
import app.welbetec.dao.WelbeTecTriggerWordDao;
import app.welbetec.dao.WelbeTecTriggerWordDaoImpl;
import app.welbetec.dao.ContactDao;
import app.welbetec.dao.ContactDaoImpl;
import app.welbetec.dao.ConversationDao;
import app.welbetec.dao.ConversationDaoContract;
import app.welbetec.dao.GroupMemberDao;
import app.welbetec.dao.GroupMemberDaoContract;
import dao.StatusDao;
import dao.StatusDaoImpl;
import app.welbetec.dao.UserDao;
import app.welbetec.dao.UserDaoImpl;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The class holds no schema state of its own beyond the cached DAOs. Everything about the tables
 * lives in the callback object built by createOpenHelper, which Room asks for when the database is
 * first opened.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each of these eight DAO caches starts null and is written only inside a synchronized(this)
   * block in its getter. volatile makes the fully built instance visible to threads that read it
   * on the unlocked fast path.
   */
  private volatile ContactDao _contactDao;

  private volatile ConversationDaoContract _conversationDao;

  private volatile GroupMemberDaoContract _groupMemberDao;

  private volatile AutoConversationDao _welbeTecDao;

  private volatile AdvancedWelbeTecDao _advancedWelbeTecDao;

  private volatile WelbeTecTriggerWordDao _welbeTecTriggerWordDao;

  private volatile StatusDao _statusDao;

  private volatile UserDao _userDao;

  /**
   * Builds the helper Room uses for connections to this file. The RoomOpenHelper wraps the
   * delegate below and picks its callbacks: createAllTables for a new file, migrations then
   * onValidateSchema for an older schema, or dropAllTables then createAllTables when a destructive
   * fallback applies. The helper itself comes from the factory in config, so the builder, not this
   * method, chooses the SQLite implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 2 is the schema version, which the helper compares with the version stored in the file.
    // Raising it without a matching migration or a destructive fallback on the builder makes
    // opening an existing file fail.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Every statement uses IF NOT EXISTS, so the method can run on an empty file or after
      // dropAllTables without error. Each table gets one index on its primary key column and one
      // on each foreign key column, and the validator below expects exactly these index names.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // contact references user, which is created further down. SQLite accepts this because a
        // foreign key target is only resolved when rows are written, not when the table is
        // created. Deleting a user cascades to its contacts, and from there to every table that
        // references contact.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refUserId` INTEGER NOT NULL, `firstName` TEXT, `lastName` TEXT, `channelDescription` TEXT, `number` TEXT, `about` TEXT, `aboutDate` TEXT, `lastUpdated` INTEGER NOT NULL, `onlineStatus` INTEGER, `profilePic` TEXT, `wallpaper` TEXT, `customStatus` TEXT, `messageUnread` INTEGER NOT NULL, `profileColor` INTEGER NOT NULL, `contactType` INTEGER NOT NULL, `isGroup` INTEGER NOT NULL, FOREIGN KEY(`refUserId`) REFERENCES `user`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // SQLite does not index foreign key columns by itself. index_contact_refUserId lets a
        // cascade from user find that user's contacts without scanning the whole contact table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_contactId` ON `contact` (`contactId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_refUserId` ON `contact` (`refUserId`)");
        // Each message row belongs to one contact through refContactId, so deleting a contact
        // removes its messages. groupMemberId is NOT NULL but carries no constraint, so the schema
        // does not tie it to group_member.
        db.execSQL("CREATE TABLE IF NOT EXISTS `conversation` (`conversationId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `callStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `imageHeightRatio` REAL NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_conversationId` ON `conversation` (`conversationId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_conversation_refContactId` ON `conversation` (`refContactId`)");
        // Both refContactId and connectedContactId point at contact with CASCADE, so a member row
        // disappears when either of its two contacts is deleted. memberFromContactId is nullable
        // and carries no constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_member` (`groupMemberId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER NOT NULL, `connectedContactId` INTEGER NOT NULL, `firstName` TEXT, `lastName` TEXT, `color` INTEGER NOT NULL, `profilePic` TEXT, `memberFromContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`connectedContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_groupMemberId` ON `group_member` (`groupMemberId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_refContactId` ON `group_member` (`refContactId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_member_connectedContactId` ON `group_member` (`connectedContactId`)");
        // This table carries all 17 conversation columns, conversationId included, plus its own
        // welbeTecId key. Here conversationId is a plain NOT NULL integer, not a reference to
        // conversation, and only refContactId is constrained.
        db.execSQL("CREATE TABLE IF NOT EXISTS `auto_conversation` (`welbeTecId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `callStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `imageHeightRatio` REAL NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_welbeTecId` ON `auto_conversation` (`welbeTecId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_conversation_refContactId` ON `auto_conversation` (`refContactId`)");
        // user references no other table and is the root of the cascade chain. currentUser is NOT
        // NULL with no default, so every insert must supply it or the insert fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstName` TEXT, `lastName` TEXT, `profilePic` TEXT, `phoneNumber` TEXT, `userName` TEXT, `bio` TEXT, `currentUser` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_userId` ON `user` (`userId`)");
        // callStatus is NOT NULL here, while the column of the same name in conversation is
        // nullable. The validator keeps that difference table by table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`callId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER, `refContactId` INTEGER NOT NULL, `callStatus` INTEGER NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_callId` ON `call` (`callId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_refContactId` ON `call` (`refContactId`)");
        // This table has its own welbeTecId sequence, separate from auto_conversation.
        // auto_trigger_words references this table, not auto_conversation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `advanced_auto_conversation` (`welbeTecId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typingDuration` INTEGER NOT NULL, `messageDelay` INTEGER NOT NULL, `triggerWords` TEXT, `triggerDate` INTEGER NOT NULL, `triggerTime` INTEGER NOT NULL, `isCanNotify` INTEGER NOT NULL, `triggerType` INTEGER, `conversationId` INTEGER NOT NULL, `data` TEXT, `imageUrl` TEXT, `type` INTEGER, `messageDirection` INTEGER, `deliveryStatus` INTEGER, `callStatus` INTEGER, `time` INTEGER, `mediaLength` TEXT, `isExtended` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `groupMemberId` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `isRemoved` INTEGER NOT NULL, `likedCount` INTEGER NOT NULL, `imageHeightRatio` REAL NOT NULL, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_welbeTecId` ON `advanced_auto_conversation` (`welbeTecId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_advanced_auto_conversation_refContactId` ON `advanced_auto_conversation` (`refContactId`)");
        // Deleting an advanced_auto_conversation row removes its trigger words. A contact delete
        // reaches them in two steps, contact to advanced_auto_conversation to auto_trigger_words.
        db.execSQL("CREATE TABLE IF NOT EXISTS `auto_trigger_words` (`triggerWordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refWelbeTecId` INTEGER NOT NULL, `word` TEXT, `wordType` INTEGER NOT NULL, FOREIGN KEY(`refWelbeTecId`) REFERENCES `advanced_auto_conversation`(`welbeTecId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_triggerWordId` ON `auto_trigger_words` (`triggerWordId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_auto_trigger_words_refWelbeTecId` ON `auto_trigger_words` (`refWelbeTecId`)");
        // refContactId is nullable, and SQLite does not check a foreign key whose child value is
        // NULL. A status with no contact is therefore accepted and is never removed by a contact
        // cascade.
        db.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_statusId` ON `status` (`statusId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_refContactId` ON `status` (`refContactId`)");
        // Unlike every other key here, statusEntryId is declared without NOT NULL. The validator
        // in onValidateSchema expects notNull false, so the two must stay in step. Because it is an INTEGER
        // PRIMARY KEY, inserting null still gets a rowid assigned.
        db.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Deleting a status removes its entries. Since status cascades from contact, a contact
        // delete clears both levels, but only for statuses whose refContactId is set.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
        // room_master_table sits outside the entity list. It is not dropped by dropAllTables, not
        // cleared by clearAllTables and not tracked for invalidation, so its row outlives both.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This is a single row keyed by a fixed id, so INSERT OR REPLACE overwrites the stored
        // hash instead of adding a row. The hash must be exactly the first string passed to the
        // helper's constructor. If it differs, the helper treats the file as belonging to a different
        // schema when it next opens it.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '807d643ed83f214e8123804207a4b46f')");
      }

      // Removes the ten entity tables but keeps room_master_table. createAllTables then rebuilds
      // the tables and overwrites the single hash row with INSERT OR REPLACE.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `contact`");
        db.execSQL("DROP TABLE IF EXISTS `conversation`");
        db.execSQL("DROP TABLE IF EXISTS `group_member`");
        db.execSQL("DROP TABLE IF EXISTS `auto_conversation`");
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `call`");
        db.execSQL("DROP TABLE IF EXISTS `advanced_auto_conversation`");
        db.execSQL("DROP TABLE IF EXISTS `auto_trigger_words`");
        db.execSQL("DROP TABLE IF EXISTS `status`");
        db.execSQL("DROP TABLE IF EXISTS `status_entry`");
        // The callbacks run after every drop, so an onDestructiveMigration handler sees a file
        // with no entity tables. mCallbacks is null when the builder registered none, and the loop
        // is then skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs once for a brand-new file, after createAllTables, and only forwards to the registered
      // callbacks. A callback that seeds rows here therefore writes into tables that already
      // exist.
      @Override
      protected void onCreate(final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open, after any create or migration step. mDatabase is set first so the base
      // class holds this connection before the tracker and the callbacks use it.
      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        // SQLite starts each connection with foreign keys off, so this must run on every open.
        // Without it, none of the CASCADE clauses above take effect and references are not checked
        // at all.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before the callbacks run. Rows a callback
        // then writes are covered by foreign key enforcement as well.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration and removes full-text-search sync triggers so a migration can
      // alter tables without them firing. The schema declares no FTS tables, which agrees with the
      // empty shadow table map in createInvalidationTracker.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Does nothing after migration, because the schema has no FTS content tables whose sync
      // triggers would need to be created again.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Checks the ten tables one at a time in DDL order and returns at the first mismatch. If
      // both call and status_entry are wrong, only call is reported. Each check builds the
      // expected TableInfo, reads the live one with TableInfo.read and compares the two with
      // equals.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase db) {
        // Each column entry gives name, declared type, notNull and primary key position: 1 for the
        // key column, 0 otherwise. The values must match the CREATE TABLE text above exactly, or
        // the equals check below fails. The map capacity equals the column count, here 17.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(17);
        _columnsContact.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("refUserId", new TableInfo.Column("refUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("channelDescription", new TableInfo.Column("channelDescription", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("about", new TableInfo.Column("about", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("aboutDate", new TableInfo.Column("aboutDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("onlineStatus", new TableInfo.Column("onlineStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("wallpaper", new TableInfo.Column("wallpaper", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("customStatus", new TableInfo.Column("customStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("messageUnread", new TableInfo.Column("messageUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("profileColor", new TableInfo.Column("profileColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("contactType", new TableInfo.Column("contactType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, then the child columns and the parent columns in matching order. Capacity 1
        // matches the single key.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysContact.add(new TableInfo.ForeignKey("user", "CASCADE", "NO ACTION", Arrays.asList("refUserId"), Arrays.asList("userId")));
        // The Index arguments are name, unique flag, columns and sort orders. false matches the
        // plain CREATE INDEX without UNIQUE, and ASC matches the default order of the DDL.
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(2);
        _indicesContact.add(new TableInfo.Index("index_contact_contactId", false, Arrays.asList("contactId"), Arrays.asList("ASC")));
        _indicesContact.add(new TableInfo.Index("index_contact_refUserId", false, Arrays.asList("refUserId"), Arrays.asList("ASC")));
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        // TableInfo.read builds the same kind of description from the file's own schema. For a
        // table absent from the file it yields no columns, which never equals the expected
        // description.
        final TableInfo _existingContact = TableInfo.read(db, "contact");
        if (!_infoContact.equals(_existingContact)) {
          // A false result does not throw here. The message goes back to the helper, and it names
          // both the table and the entity class, so a log shows which model disagrees with the
          // file.
          return new RoomOpenHelper.ValidationResult(false, "contact(com.tellavio.fakechat.telefun.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // The expected conversation columns. They must match the DDL above, including which
        // columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(17);
        // Position 1 marks conversationId as the whole primary key. Every other column in this
        // block uses 0, as no table here has a composite key.
        _columnsConversation.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversation.put("imageHeightRatio", new TableInfo.Column("imageHeightRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(1);
        // This must match the refContactId constraint of its DDL. Changing the delete action in only
        // one of the two places fails validation.
        _foreignKeysConversation.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(2);
        _indicesConversation.add(new TableInfo.Index("index_conversation_conversationId", false, Arrays.asList("conversationId"), Arrays.asList("ASC")));
        _indicesConversation.add(new TableInfo.Index("index_conversation_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        final TableInfo _infoConversation = new TableInfo("conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(db, "conversation");
        if (!_infoConversation.equals(_existingConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "conversation(com.tellavio.fakechat.telefun.room.entities.ConversationEntity).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
        // Eight entries, one per group_member column in the DDL. The three NOT NULL columns
        // besides the key, refContactId, connectedContactId and color, are flagged true.
        final HashMap<String, TableInfo.Column> _columnsGroupMember = new HashMap<String, TableInfo.Column>(8);
        _columnsGroupMember.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("connectedContactId", new TableInfo.Column("connectedContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupMember.put("memberFromContactId", new TableInfo.Column("memberFromContactId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Capacity 2 is for the two references to contact. They differ only in their child column,
        // so the set keeps both instead of treating them as duplicates.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupMember = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysGroupMember.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        // The second key mirrors the connectedContactId constraint of its DDL. Dropping either
        // constraint in the DDL requires removing its entry here.
        _foreignKeysGroupMember.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("connectedContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesGroupMember = new HashSet<TableInfo.Index>(3);
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_groupMemberId", false, Arrays.asList("groupMemberId"), Arrays.asList("ASC")));
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        _indicesGroupMember.add(new TableInfo.Index("index_group_member_connectedContactId", false, Arrays.asList("connectedContactId"), Arrays.asList("ASC")));
        final TableInfo _infoGroupMember = new TableInfo("group_member", _columnsGroupMember, _foreignKeysGroupMember, _indicesGroupMember);
        final TableInfo _existingGroupMember = TableInfo.read(db, "group_member");
        if (!_infoGroupMember.equals(_existingGroupMember)) {
          return new RoomOpenHelper.ValidationResult(false, "group_member(com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity).\n"
                  + " Expected:\n" + _infoGroupMember + "\n"
                  + " Found:\n" + _existingGroupMember);
        }
        // These entries repeat the conversation block above, plus welbeTecId as the key at
        // position 1. conversationId drops to an ordinary NOT NULL column at position 0.
        final HashMap<String, TableInfo.Column> _columnsWelbeTec = new HashMap<String, TableInfo.Column>(18);
        _columnsWelbeTec.put("welbeTecId", new TableInfo.Column("welbeTecId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWelbeTec.put("imageHeightRatio", new TableInfo.Column("imageHeightRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWelbeTec = new HashSet<TableInfo.ForeignKey>(1);
        // Like conversation, auto_conversation cascades only from contact, so deleting a contact
        // removes its rows here too.
        _foreignKeysWelbeTec.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesWelbeTec = new HashSet<TableInfo.Index>(2);
        _indicesWelbeTec.add(new TableInfo.Index("index_auto_conversation_welbeTecId", false, Arrays.asList("welbeTecId"), Arrays.asList("ASC")));
        _indicesWelbeTec.add(new TableInfo.Index("index_auto_conversation_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        final TableInfo _infoWelbeTec = new TableInfo("auto_conversation", _columnsWelbeTec, _foreignKeysWelbeTec, _indicesWelbeTec);
        final TableInfo _existingWelbeTec = TableInfo.read(db, "auto_conversation");
        if (!_infoWelbeTec.equals(_existingWelbeTec)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_conversation(com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity).\n"
                  + " Expected:\n" + _infoWelbeTec + "\n"
                  + " Found:\n" + _existingWelbeTec);
        }
        // Eight entries for user, where only userId and currentUser are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(8);
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("profilePic", new TableInfo.Column("profilePic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("bio", new TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("currentUser", new TableInfo.Column("currentUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The set is empty because user references no table. The live table must also have no
        // foreign keys for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        _indicesUser.add(new TableInfo.Index("index_user_userId", false, Arrays.asList("userId"), Arrays.asList("ASC")));
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "user");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.tellavio.fakechat.telefun.room.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // callDate is nullable while callStatus is not, as in the call DDL.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(4);
        _columnsCall.put("callId", new TableInfo.Column("callId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("callDate", new TableInfo.Column("callDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCall.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(2);
        _indicesCall.add(new TableInfo.Index("index_call_callId", false, Arrays.asList("callId"), Arrays.asList("ASC")));
        _indicesCall.add(new TableInfo.Index("index_call_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        final TableInfo _infoCall = new TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
        final TableInfo _existingCall = TableInfo.read(db, "call");
        if (!_infoCall.equals(_existingCall)) {
          return new RoomOpenHelper.ValidationResult(false, "call(com.tellavio.fakechat.telefun.room.entities.CallEntity).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // 25 entries: welbeTecId, seven scheduling columns from typingDuration to triggerType,
        // then the 17 columns shared with conversation, giving 1 + 7 + 17 = 25.
        final HashMap<String, TableInfo.Column> _columnsAdvancedWelbeTec = new HashMap<String, TableInfo.Column>(25);
        _columnsAdvancedWelbeTec.put("welbeTecId", new TableInfo.Column("welbeTecId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("typingDuration", new TableInfo.Column("typingDuration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("messageDelay", new TableInfo.Column("messageDelay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("triggerWords", new TableInfo.Column("triggerWords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("triggerDate", new TableInfo.Column("triggerDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("triggerTime", new TableInfo.Column("triggerTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("isCanNotify", new TableInfo.Column("isCanNotify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("triggerType", new TableInfo.Column("triggerType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("messageDirection", new TableInfo.Column("messageDirection", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("callStatus", new TableInfo.Column("callStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("mediaLength", new TableInfo.Column("mediaLength", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("isExtended", new TableInfo.Column("isExtended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("groupMemberId", new TableInfo.Column("groupMemberId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("isStarred", new TableInfo.Column("isStarred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("likedCount", new TableInfo.Column("likedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdvancedWelbeTec.put("imageHeightRatio", new TableInfo.Column("imageHeightRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdvancedWelbeTec = new HashSet<TableInfo.ForeignKey>(1);
        // The only reference here is to contact. Trigger words point at this table, not the other
        // way round, so this set stays at one entry.
        _foreignKeysAdvancedWelbeTec.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesAdvancedWelbeTec = new HashSet<TableInfo.Index>(2);
        _indicesAdvancedWelbeTec.add(new TableInfo.Index("index_advanced_auto_conversation_welbeTecId", false, Arrays.asList("welbeTecId"), Arrays.asList("ASC")));
        _indicesAdvancedWelbeTec.add(new TableInfo.Index("index_advanced_auto_conversation_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        final TableInfo _infoAdvancedWelbeTec = new TableInfo("advanced_auto_conversation", _columnsAdvancedWelbeTec, _foreignKeysAdvancedWelbeTec, _indicesAdvancedWelbeTec);
        final TableInfo _existingAdvancedWelbeTec = TableInfo.read(db, "advanced_auto_conversation");
        if (!_infoAdvancedWelbeTec.equals(_existingAdvancedWelbeTec)) {
          return new RoomOpenHelper.ValidationResult(false, "advanced_auto_conversation(com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity).\n"
                  + " Expected:\n" + _infoAdvancedWelbeTec + "\n"
                  + " Found:\n" + _existingAdvancedWelbeTec);
        }
        // wordType is NOT NULL while word may be null, as in the auto_trigger_words DDL.
        final HashMap<String, TableInfo.Column> _columnsAutoTriggerWords = new HashMap<String, TableInfo.Column>(4);
        _columnsAutoTriggerWords.put("triggerWordId", new TableInfo.Column("triggerWordId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoTriggerWords.put("refWelbeTecId", new TableInfo.Column("refWelbeTecId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoTriggerWords.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoTriggerWords.put("wordType", new TableInfo.Column("wordType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoTriggerWords = new HashSet<TableInfo.ForeignKey>(1);
        // This key targets advanced_auto_conversation, matching its DDL.
        _foreignKeysAutoTriggerWords.add(new TableInfo.ForeignKey("advanced_auto_conversation", "CASCADE", "NO ACTION", Arrays.asList("refWelbeTecId"), Arrays.asList("welbeTecId")));
        final HashSet<TableInfo.Index> _indicesAutoTriggerWords = new HashSet<TableInfo.Index>(2);
        _indicesAutoTriggerWords.add(new TableInfo.Index("index_auto_trigger_words_triggerWordId", false, Arrays.asList("triggerWordId"), Arrays.asList("ASC")));
        _indicesAutoTriggerWords.add(new TableInfo.Index("index_auto_trigger_words_refWelbeTecId", false, Arrays.asList("refWelbeTecId"), Arrays.asList("ASC")));
        final TableInfo _infoAutoTriggerWords = new TableInfo("auto_trigger_words", _columnsAutoTriggerWords, _foreignKeysAutoTriggerWords, _indicesAutoTriggerWords);
        final TableInfo _existingAutoTriggerWords = TableInfo.read(db, "auto_trigger_words");
        if (!_infoAutoTriggerWords.equals(_existingAutoTriggerWords)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_trigger_words(com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity).\n"
                  + " Expected:\n" + _infoAutoTriggerWords + "\n"
                  + " Found:\n" + _existingAutoTriggerWords);
        }
        // Both time and refContactId are nullable here, matching its DDL.
        final HashMap<String, TableInfo.Column> _columnsStatus = new HashMap<String, TableInfo.Column>(3);
        _columnsStatus.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatus.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatus.put("refContactId", new TableInfo.Column("refContactId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatus = new HashSet<TableInfo.ForeignKey>(1);
        // The key entry is the same as in the other contact children, even though refContactId is
        // nullable here. Nullability lives only in the column entry.
        _foreignKeysStatus.add(new TableInfo.ForeignKey("contact", "CASCADE", "NO ACTION", Arrays.asList("refContactId"), Arrays.asList("contactId")));
        final HashSet<TableInfo.Index> _indicesStatus = new HashSet<TableInfo.Index>(2);
        _indicesStatus.add(new TableInfo.Index("index_status_statusId", false, Arrays.asList("statusId"), Arrays.asList("ASC")));
        _indicesStatus.add(new TableInfo.Index("index_status_refContactId", false, Arrays.asList("refContactId"), Arrays.asList("ASC")));
        final TableInfo _infoStatus = new TableInfo("status", _columnsStatus, _foreignKeysStatus, _indicesStatus);
        final TableInfo _existingStatus = TableInfo.read(db, "status");
        if (!_infoStatus.equals(_existingStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "status(com.tellavio.fakechat.telefun.room.entities.StatusEntity).\n"
                  + " Expected:\n" + _infoStatus + "\n"
                  + " Found:\n" + _existingStatus);
        }
        // Ten entries, with refStatusId and time nullable as in the DDL. viewCount, bgColor and
        // isSeen are the only columns flagged NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsStatusEntry = new HashMap<String, TableInfo.Column>(10);
        // The key is expected with notNull false, matching its DDL. Adding NOT NULL in only
        // one of the two places makes validation fail.
        _columnsStatusEntry.put("statusEntryId", new TableInfo.Column("statusEntryId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("refStatusId", new TableInfo.Column("refStatusId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("fontPath", new TableInfo.Column("fontPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("viewCount", new TableInfo.Column("viewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("isSeen", new TableInfo.Column("isSeen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusEntry.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatusEntry = new HashSet<TableInfo.ForeignKey>(1);
        // refStatusId is nullable, so an entry without a status passes the foreign key check and
        // is not removed by a status delete.
        _foreignKeysStatusEntry.add(new TableInfo.ForeignKey("status", "CASCADE", "NO ACTION", Arrays.asList("refStatusId"), Arrays.asList("statusId")));
        final HashSet<TableInfo.Index> _indicesStatusEntry = new HashSet<TableInfo.Index>(2);
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_statusEntryId", false, Arrays.asList("statusEntryId"), Arrays.asList("ASC")));
        _indicesStatusEntry.add(new TableInfo.Index("index_status_entry_refStatusId", false, Arrays.asList("refStatusId"), Arrays.asList("ASC")));
        final TableInfo _infoStatusEntry = new TableInfo("status_entry", _columnsStatusEntry, _foreignKeysStatusEntry, _indicesStatusEntry);
        final TableInfo _existingStatusEntry = TableInfo.read(db, "status_entry");
        if (!_infoStatusEntry.equals(_existingStatusEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "status_entry(com.tellavio.fakechat.telefun.room.entities.StatusEntryEntity).\n"
                  + " Expected:\n" + _infoStatusEntry + "\n"
                  + " Found:\n" + _existingStatusEntry);
        }
        // Reached only when all ten comparisons matched. The message is null because nothing needs
        // reporting for a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "807d643ed83f214e8123804207a4b46f", "3bfe066faecfa9137cc7663e6b5286bd");
    // config.name is the database file name. Under the support library, a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides which SQLite binding backs the helper, so this method
    // never opens the file itself.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes observers can be told about, and a table left out of this list
   * cannot be observed. Both maps are empty because the schema has no FTS shadow tables and no
   * views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the SQL table names exactly. They follow the DDL order, though the
    // tracker does not depend on that order.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","conversation","group_member","auto_conversation","user","call","advanced_auto_conversation","auto_trigger_words","status","status_entry");
  }

  /**
   * Maps each DAO type returned by the getters below to the converter classes its implementation
   * says it needs. Room can then check, when the database is built, that the builder supplied
   * them.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ConversationDaoContract.class, ConversationDao.getRequiredConverters());
    _typeConvertersMap.put(GroupMemberDaoContract.class, GroupMemberDao.getRequiredConverters());
    // The key is AutoConversationDao, while the converter list comes from WelbeTecDaoImpl, the
    // class getWelbeTecDao instantiates. The two must change together.
    _typeConvertersMap.put(AutoConversationDao.class, WelbeTecDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AdvancedWelbeTecDao.class, AdvancedWelbeTecDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WelbeTecTriggerWordDao.class, WelbeTecTriggerWordDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(StatusDao.class, StatusDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns an empty set because no automatic migration needs a spec instance.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * No automatic migrations exist, so any schema version change must be covered by migrations or a
   * destructive fallback set on the builder.
   */
  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list, so adding to it throws.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  /**
   * Double-checked lazy creation. The first caller builds one ContactDaoImpl while holding the
   * database monitor, and later callers read the volatile field without locking.
   */
  @Override
  public ContactDao getContactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      // All eight getters lock on this, so first calls to different getters briefly wait on one
      // another.
      synchronized(this) {
        // The second null check stops two threads that both saw null from each building an
        // instance.
        if(_contactDao == null) {
          _contactDao = new ContactDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }

  /**
   * Same lazy pattern. The field is typed by ConversationDaoContract, and the concrete class is
   * ConversationDao, built with this database.
   */
  @Override
  public ConversationDaoContract getConversationDao() {
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao(this);
        }
        return _conversationDao;
      }
    }
  }

  /**
   * Same lazy pattern, with GroupMemberDao as the concrete class behind GroupMemberDaoContract.
   */
  @Override
  public GroupMemberDaoContract getGroupMemberDao() {
    if (_groupMemberDao != null) {
      return _groupMemberDao;
    } else {
      synchronized(this) {
        if(_groupMemberDao == null) {
          _groupMemberDao = new GroupMemberDao(this);
        }
        return _groupMemberDao;
      }
    }
  }

  @Override
  public AutoConversationDao getWelbeTecDao() {
    // This is the same double-checked pattern, giving one WelbeTecDaoImpl per database.
    if (_welbeTecDao != null) {
      return _welbeTecDao;
    } else {
      synchronized(this) {
        if(_welbeTecDao == null) {
          // The field is assigned only here, under the lock, and volatile keeps other threads from
          // reading a partly built instance.
          _welbeTecDao = new WelbeTecDaoImpl(this);
        }
        return _welbeTecDao;
      }
    }
  }

  @Override
  public AdvancedWelbeTecDao getAdvancedWelbeTecDao() {
    // This is the same double-checked pattern, giving one AdvancedWelbeTecDaoImpl per
    // database.
    if (_advancedWelbeTecDao != null) {
      return _advancedWelbeTecDao;
    } else {
      synchronized(this) {
        if(_advancedWelbeTecDao == null) {
          // Built once per database and returned to every later caller, so the DAO must not keep
          // per-call state.
          _advancedWelbeTecDao = new AdvancedWelbeTecDaoImpl(this);
        }
        return _advancedWelbeTecDao;
      }
    }
  }

  @Override
  public WelbeTecTriggerWordDao getWelbeTecTriggerWordDao() {
    // This is the same double-checked pattern. The instance returned here is a
    // WelbeTecTriggerWordDaoImpl.
    if (_welbeTecTriggerWordDao != null) {
      return _welbeTecTriggerWordDao;
    } else {
      synchronized(this) {
        if(_welbeTecTriggerWordDao == null) {
          // Same single assignment under the lock as in the other getters.
          _welbeTecTriggerWordDao = new WelbeTecTriggerWordDaoImpl(this);
        }
        return _welbeTecTriggerWordDao;
      }
    }
  }

  /**
   * StatusDaoImpl is created lazily, once per database, in the same way as the other DAOs.
   */
  @Override
  public StatusDao getStatusDao() {
    if (_statusDao != null) {
      return _statusDao;
    } else {
      synchronized(this) {
        if(_statusDao == null) {
          _statusDao = new StatusDaoImpl(this);
        }
        return _statusDao;
      }
    }
  }
  /**
   * Any thread may call this. The lock is taken only while _userDao is still null.
   */
  @Override
  public UserDao getUserDao() {
    // This is the same double-checked pattern, giving one UserDaoImpl per database.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Empties every entity table in one transaction, then pushes the write-ahead log into the main
   * file and compacts it. If a delete fails, setTransactionSuccessful is skipped and
   * endTransaction rolls every delete back. The finally steps still run, and the exception then
   * propagates to the caller.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database may first run creation or migration, before the transaction
    // below begins.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class, so when it ends the invalidation tracker can
      // refresh observers of the cleared tables.
      super.beginTransaction();
      // Foreign keys are checked only at commit, so the order of the deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // With foreign keys on, deleting contact already cascades into every table that references
      // it, so several of the later deletes may find nothing left. They still run to empty rows
      // that have no cascade path, such as a status with a null refContactId.
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `conversation`");
      _db.execSQL("DELETE FROM `group_member`");
      _db.execSQL("DELETE FROM `auto_conversation`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `call`");
      _db.execSQL("DELETE FROM `advanced_auto_conversation`");
      _db.execSQL("DELETE FROM `auto_trigger_words`");
      _db.execSQL("DELETE FROM `status`");
      _db.execSQL("DELETE FROM `status_entry`");
      // Marks the deletes for commit. The deferred foreign key checks run when endTransaction
      // commits, and SQLite switches defer_foreign_keys off again at that point.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back this level. Inside a transaction the caller already holds, it only
      // ends this nested level.
      super.endTransaction();
      // Forces the write-ahead log into the main database file. The cursor is closed at once
      // because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held a transaction, that
      // outer one is still open here, so the vacuum is skipped and the file is not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
