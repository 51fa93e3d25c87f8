/*
 * Stores and reads contact rows in SQLite through Room. The constructor builds insert, delete and
 * update adapters that hold fixed SQL and bind each ContactEntity field to a numbered placeholder,
 * and the write methods run those adapters inside a database transaction. Each read method binds
 * its arguments into a pooled RoomSQLiteQuery and copies every cursor row, field by field, into a
 * new entity, passing enum and timestamp columns through the two converter instances held in
 * fields. The observe methods wrap that copying in a callable that the invalidation tracker reruns
 * whenever a watched table changes, while getContact reads once on the caller's thread. The join
 * query pairs each contact of a user with one conversation row, or with null when the contact has
 * none.
 */
package app.welbetec.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.DateConverter;
import app.converter.EnumConverter;

import com.tellavio.fakechat.telefun.room.entities.ContactEntity;
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.models.ContactConversation;

/**
 * One instance serves a single RoomDatabase: the adapters, both converters and the database handle
 * are fixed at construction and shared by every write method and every read callable.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDaoImpl implements ContactDao {
  // Every adapter, query and transaction goes through this one database, and the observe methods
  // also take their invalidation tracker from it.
  private final RoomDatabase database;

  // Holds the INSERT OR IGNORE statement. A row whose key or other constraint conflicts with an
  // existing row is skipped without an exception, so repeated inserts of the same contact leave
  // the first copy in place.
  private final EntityInsertionAdapter<ContactEntity> insertAdapter;

  // Deletes match rows by contactId alone, so only that field of the passed entity matters.
  private final EntityDeletionOrUpdateAdapter<ContactEntity> deleteAdapter;

  // Rewrites every column of the row whose contactId equals the entity's id; it is used only by
  // updateContact.
  private final EntityDeletionOrUpdateAdapter<ContactEntity> updateAdapter;

  // Turns the enum fields into nullable integers when binding and turns them back when reading. It
  // is shared by the bind methods and by all read callables, which may run on other threads.
  private final EnumConverter enumConverters = new EnumConverter();

  // Used only by the join query, to turn the conversation time column back from a nullable long.
  private final DateConverter dateConverter = new DateConverter();

  // Returns an empty list of converter classes, because this DAO builds the two converters it uses
  // itself.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds each adapter once. The adapters bind fresh values on every call but keep their SQL
  // fixed, so the column order in each query string must stay in step with the bind indexes below.
  public ContactDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a contactId of 0 as NULL, so the row is inserted without an explicit
        // key. For example, contactId 0 is written as NULL, while contactId 42 is written as 42.
        // The other sixteen placeholders map one by one to the listed columns.
        return "INSERT OR IGNORE INTO `contact` (`contactId`,`refUserId`,`firstName`,`lastName`,`channelDescription`,`number`,`about`,`aboutDate`,`lastUpdated`,`onlineStatus`,`profilePic`,`wallpaper`,`customStatus`,`messageUnread`,`profileColor`,`contactType`,`isGroup`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ContactEntity entity) {
        // Placeholder indexes start at 1 and follow the column list of the INSERT. Moving a column
        // in the SQL without moving its bind would silently write the value into the wrong column.
        statement.bindLong(1, entity.getContactId());
        statement.bindLong(2, entity.getRefUserId());
        // Each nullable String field is bound with bindNull when it is null, because the
        // statement's bindString takes only non-null text. A null firstName is therefore stored as
        // SQL NULL, not as an empty string.
        if (entity.getFirstName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLastName());
        }
        if (entity.getChannelDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getChannelDescription());
        }
        if (entity.getNumber() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNumber());
        }
        if (entity.getAbout() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAbout());
        }
        if (entity.getAboutDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAboutDate());
        }
        // lastUpdated is a primitive long, so it is always bound. All list queries sort on this
        // column, newest first.
        statement.bindLong(9, entity.getLastUpdated());
        // When the converter returns null, column 10 is stored as NULL. The readers pass a NULL
        // column back through intToOnlineStatus(null).
        final Integer _tmp = enumConverters.onlineStatusToInt(entity.getOnlineStatus());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp);
        }
        if (entity.getProfilePic() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getProfilePic());
        }
        if (entity.getWallpaper() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getWallpaper());
        }
        if (entity.getCustomStatus() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCustomStatus());
        }
        statement.bindLong(14, entity.getMessageUnread());
        statement.bindLong(15, entity.getProfileColor());
        // contactType is stored as the converter's integer, and observeContactsByType and
        // observeContactsByTypeForUser compare their int argument against that stored value. If
        // the converter returns null, the column is NULL and matches neither query.
        final Integer _tmp_1 = enumConverters.contactTypeToInt(entity.getContactType());
        if (_tmp_1 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_1);
        }
        // The boolean is stored as 1 or 0. Readers treat any non-zero value as true.
        final int _tmp_2 = entity.isGroup() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is compared, so deleting an entity whose other fields are stale still
        // removes the stored row.
        return "DELETE FROM `contact` WHERE `contactId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ContactEntity entity) {
        // The entity's contactId is the only value read from it here.
        statement.bindLong(1, entity.getContactId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContactEntity>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT writes all seventeen columns and keeps the WHERE key as the eighteenth
        // placeholder. On a constraint conflict the statement aborts with an exception instead of
        // skipping or replacing the row.
        return "UPDATE OR ABORT `contact` SET `contactId` = ?,`refUserId` = ?,`firstName` = ?,`lastName` = ?,`channelDescription` = ?,`number` = ?,`about` = ?,`aboutDate` = ?,`lastUpdated` = ?,`onlineStatus` = ?,`profilePic` = ?,`wallpaper` = ?,`customStatus` = ?,`messageUnread` = ?,`profileColor` = ?,`contactType` = ?,`isGroup` = ? WHERE `contactId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ContactEntity entity) {
        // Indexes 1 to 17 follow the same column order and null handling as the insert binding, so
        // a field added to the entity needs matching changes in both places.
        statement.bindLong(1, entity.getContactId());
        statement.bindLong(2, entity.getRefUserId());
        if (entity.getFirstName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLastName());
        }
        if (entity.getChannelDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getChannelDescription());
        }
        if (entity.getNumber() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNumber());
        }
        if (entity.getAbout() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAbout());
        }
        if (entity.getAboutDate() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAboutDate());
        }
        statement.bindLong(9, entity.getLastUpdated());
        final Integer _tmp = enumConverters.onlineStatusToInt(entity.getOnlineStatus());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp);
        }
        if (entity.getProfilePic() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getProfilePic());
        }
        if (entity.getWallpaper() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getWallpaper());
        }
        if (entity.getCustomStatus() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCustomStatus());
        }
        statement.bindLong(14, entity.getMessageUnread());
        statement.bindLong(15, entity.getProfileColor());
        final Integer _tmp_1 = enumConverters.contactTypeToInt(entity.getContactType());
        if (_tmp_1 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_1);
        }
        final int _tmp_2 = entity.isGroup() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        // The WHERE key is bound from the same getContactId() as index 1. For example, an entity
        // with id 7 runs SET contactId = 7 ... WHERE contactId = 7, so this path never changes a
        // contact's key.
        statement.bindLong(18, entity.getContactId());
      }
    };
    // The clear-all statement is created but never kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contact";
        return _query;
      }
    };
  }

  @Override
  public void deleteContact(final ContactEntity contact) {
    // Room checks that the calling thread is not inside a suspending transaction before this
    // blocking transaction is opened; otherwise it throws.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // Because endTransaction() sits in finally, it runs whether handle returns or throws. setTransactionSuccessful() is reached only when handle
    // returns normally.
    try {
      // handle returns the number of rows deleted, and it is discarded here. An entity whose id is
      // not stored therefore deletes nothing and raises no error.
      deleteAdapter.handle(contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertContacts(final List<ContactEntity> contacts) {
    // This runs the same guard as deleteContact, and it must come before beginTransaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same call pattern as deleteContact, applied to the whole list in one insert call.
      insertAdapter.insert(contacts);
      // The transaction is marked successful only after the insert for every entity in the list
      // has returned. If any insert throws, none of the list is committed. An empty list commits a
      // transaction that changed nothing.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public long insertContact(final ContactEntity contact) {
    // This is the same guarded transaction as insertContacts, for a single entity.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The result is kept before setTransactionSuccessful() and returned only after the finally block has run endTransaction().
      long _result = insertAdapter.insertAndReturnId(contact);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<ContactEntity>> observeContactsByType(final int contactType) {
    // The argument is bound once, when this method is called. Every later rerun of the LiveData
    // uses that same bound statement, so a different contactType needs a new call and a new
    // LiveData.
    final String _sql = "SELECT * FROM contact WHERE contactType=? ORDER BY lastUpdated DESC";
    // The query object is taken from Room's pool with room for one argument. It goes back to the
    // pool in the callable's finalize, not when this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long for binding, and it is compared against the stored
    // converter integer.
    _statement.bindLong(_argIndex, contactType);
    // The callable runs each time the contact table is invalidated and once the LiveData becomes
    // active. The false argument means the read is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        // This runs the bound query and returns a live cursor; the false flag asks for no copy of
        // the cursor. The cursor is closed in finally even if a mapping step throws.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are resolved by name once per run, not once per row. A column missing
          // from the result throws, which fails that run of the callable.
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfChannelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "channelDescription");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfProfileColor = CursorUtil.getColumnIndexOrThrow(_cursor, "profileColor");
          final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contactType");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          // The list is sized to the cursor's row count. A table with no matching rows gives an
          // empty list, never null.
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          // Rows arrive ordered by lastUpdated DESC, so the list is newest first. Each row becomes
          // a new ContactEntity, filled through its setters.
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _item.setContactId(_tmpContactId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _item.setRefUserId(_tmpRefUserId);
            final String _tmpFirstName;
            // A NULL text column is carried through as a null field, matching how the insert
            // binding stores null strings.
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            _item.setLastName(_tmpLastName);
            final String _tmpChannelDescription;
            if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
              _tmpChannelDescription = null;
            } else {
              _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
            }
            _item.setChannelDescription(_tmpChannelDescription);
            final String _tmpNumber;
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            }
            _item.setNumber(_tmpNumber);
            final String _tmpAbout;
            if (_cursor.isNull(_cursorIndexOfAbout)) {
              _tmpAbout = null;
            } else {
              _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
            }
            _item.setAbout(_tmpAbout);
            final String _tmpAboutDate;
            if (_cursor.isNull(_cursorIndexOfAboutDate)) {
              _tmpAboutDate = null;
            } else {
              _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            }
            _item.setAboutDate(_tmpAboutDate);
            final long _tmpLastUpdated;
            // lastUpdated, messageUnread, profileColor and isGroup are read straight into
            // primitives without a null check, unlike the nullable text and enum columns.
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setLastUpdated(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            // A NULL onlineStatus is passed on as null to intToOnlineStatus rather than being
            // skipped.
            _item.setOnlineStatus(enumConverters.intToOnlineStatus(_tmpOnlineStatus));
            final String _tmpProfilePic;
            if (_cursor.isNull(_cursorIndexOfProfilePic)) {
              _tmpProfilePic = null;
            } else {
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            }
            _item.setProfilePic(_tmpProfilePic);
            final String _tmpWallpaper;
            if (_cursor.isNull(_cursorIndexOfWallpaper)) {
              _tmpWallpaper = null;
            } else {
              _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            }
            _item.setWallpaper(_tmpWallpaper);
            final String _tmpCustomStatus;
            if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            _item.setCustomStatus(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _item.setMessageUnread(_tmpMessageUnread);
            final int _tmpProfileColor;
            _tmpProfileColor = _cursor.getInt(_cursorIndexOfProfileColor);
            _item.setProfileColor(_tmpProfileColor);
            final Integer _tmpContactType;
            // A NULL contactType is passed to intToContactType as null, the same way onlineStatus
            // is handled above.
            if (_cursor.isNull(_cursorIndexOfContactType)) {
              _tmpContactType = null;
            } else {
              _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
            }
            _item.setContactType(enumConverters.intToContactType(_tmpContactType));
            final boolean _tmpIsGroup;
            final int _tmp;
            // The stored integer becomes a boolean by comparing it with zero. For example, 1 gives
            // true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp != 0;
            _item.setIsGroup(_tmpIsGroup);
            _result.add(_item);
          }
          // The whole list is built before it is returned, so observers always get a complete
          // snapshot and never a partly filled list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released when the callable is garbage-collected, so it stays bound for
      // as long as the LiveData can still rerun the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<ContactEntity>> observeContactsByTypeForUser(final int contactType, final long refUserId) {
    // This works like observeContactsByType but also filters on refUserId. The placeholders are
    // filled in SQL order: contactType at index 1, refUserId at index 2.
    final String _sql = "SELECT * FROM contact WHERE contactType=? AND refUserId = ? ORDER BY lastUpdated DESC";
    // The pooled query is acquired with two argument slots, one for each placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, refUserId);
    // Only the contact table is watched, so changes to any contact row rerun the query, even rows
    // of other users.
    return database.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<List<ContactEntity>>() {
      @Override
      public List<ContactEntity> call() throws Exception {
        // The cursor mapping that follows copies the same seventeen columns, in the same way, as
        // observeContactsByType.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfChannelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "channelDescription");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfProfileColor = CursorUtil.getColumnIndexOrThrow(_cursor, "profileColor");
          final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contactType");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          // Rows of other users or other types are never in the cursor, so the list holds only
          // matches, newest first, and is empty when there are none.
          final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactEntity _item;
            _item = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _item.setContactId(_tmpContactId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _item.setRefUserId(_tmpRefUserId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _item.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            _item.setLastName(_tmpLastName);
            final String _tmpChannelDescription;
            if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
              _tmpChannelDescription = null;
            } else {
              _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
            }
            _item.setChannelDescription(_tmpChannelDescription);
            final String _tmpNumber;
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            }
            _item.setNumber(_tmpNumber);
            final String _tmpAbout;
            if (_cursor.isNull(_cursorIndexOfAbout)) {
              _tmpAbout = null;
            } else {
              _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
            }
            _item.setAbout(_tmpAbout);
            final String _tmpAboutDate;
            if (_cursor.isNull(_cursorIndexOfAboutDate)) {
              _tmpAboutDate = null;
            } else {
              _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            }
            _item.setAboutDate(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _item.setLastUpdated(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            // A NULL onlineStatus reaches the converter as null, just as in the other readers.
            _item.setOnlineStatus(enumConverters.intToOnlineStatus(_tmpOnlineStatus));
            final String _tmpProfilePic;
            if (_cursor.isNull(_cursorIndexOfProfilePic)) {
              _tmpProfilePic = null;
            } else {
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            }
            _item.setProfilePic(_tmpProfilePic);
            final String _tmpWallpaper;
            if (_cursor.isNull(_cursorIndexOfWallpaper)) {
              _tmpWallpaper = null;
            } else {
              _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            }
            _item.setWallpaper(_tmpWallpaper);
            final String _tmpCustomStatus;
            if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            _item.setCustomStatus(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _item.setMessageUnread(_tmpMessageUnread);
            final int _tmpProfileColor;
            _tmpProfileColor = _cursor.getInt(_cursorIndexOfProfileColor);
            _item.setProfileColor(_tmpProfileColor);
            final Integer _tmpContactType;
            if (_cursor.isNull(_cursorIndexOfContactType)) {
              _tmpContactType = null;
            } else {
              _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
            }
            _item.setContactType(enumConverters.intToContactType(_tmpContactType));
            final boolean _tmpIsGroup;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
            // As in the other readers, any non-zero isGroup value is read as true.
            _tmpIsGroup = _tmp != 0;
            _item.setIsGroup(_tmpIsGroup);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, but the statement stays acquired until finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void updateContact(final ContactEntity contact) {
    // updateContact guards its transaction in the same way as the insert and delete methods.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of updated rows, and it is discarded. An entity whose id has no
      // stored row changes nothing and raises no error. An aborted update throws, and the finally
      // block ends the transaction without marking it successful.
      updateAdapter.handle(contact);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<ContactEntity> observeContact(final long contactId) {
    // This query has no LIMIT. The callable reads only the first row, which is enough for a unique
    // contactId.
    final String _sql = "SELECT * FROM contact WHERE contactId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    // The single entity is re-read whenever anything in the contact table changes, not only when
    // this contact's row changes.
    return database.getInvalidationTracker().createLiveData(new String[] {"contact"}, false, new Callable<ContactEntity>() {
      @Override
      public ContactEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfChannelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "channelDescription");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfProfileColor = CursorUtil.getColumnIndexOrThrow(_cursor, "profileColor");
          final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contactType");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          // The result is declared final and assigned on both branches: a filled entity or null.
          final ContactEntity _result;
          // When no row matches, for example after deleteContact removed the contact, the callable
          // returns null and observers receive null, not an empty entity.
          if(_cursor.moveToFirst()) {
            _result = new ContactEntity();
            final long _tmpContactId;
            _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
            _result.setContactId(_tmpContactId);
            final long _tmpRefUserId;
            _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
            _result.setRefUserId(_tmpRefUserId);
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            _result.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            _result.setLastName(_tmpLastName);
            final String _tmpChannelDescription;
            if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
              _tmpChannelDescription = null;
            } else {
              _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
            }
            _result.setChannelDescription(_tmpChannelDescription);
            final String _tmpNumber;
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            }
            _result.setNumber(_tmpNumber);
            final String _tmpAbout;
            if (_cursor.isNull(_cursorIndexOfAbout)) {
              _tmpAbout = null;
            } else {
              _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
            }
            _result.setAbout(_tmpAbout);
            final String _tmpAboutDate;
            if (_cursor.isNull(_cursorIndexOfAboutDate)) {
              _tmpAboutDate = null;
            } else {
              _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
            }
            _result.setAboutDate(_tmpAboutDate);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            _result.setLastUpdated(_tmpLastUpdated);
            final Integer _tmpOnlineStatus;
            if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
              _tmpOnlineStatus = null;
            } else {
              _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
            }
            // Enum columns go through the same converter calls as the list readers, so a contact
            // read here equals one read through observeContactsByType.
            _result.setOnlineStatus(enumConverters.intToOnlineStatus(_tmpOnlineStatus));
            final String _tmpProfilePic;
            if (_cursor.isNull(_cursorIndexOfProfilePic)) {
              _tmpProfilePic = null;
            } else {
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            }
            _result.setProfilePic(_tmpProfilePic);
            final String _tmpWallpaper;
            if (_cursor.isNull(_cursorIndexOfWallpaper)) {
              _tmpWallpaper = null;
            } else {
              _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
            }
            _result.setWallpaper(_tmpWallpaper);
            final String _tmpCustomStatus;
            if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
              _tmpCustomStatus = null;
            } else {
              _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
            }
            _result.setCustomStatus(_tmpCustomStatus);
            final int _tmpMessageUnread;
            _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
            _result.setMessageUnread(_tmpMessageUnread);
            final int _tmpProfileColor;
            _tmpProfileColor = _cursor.getInt(_cursorIndexOfProfileColor);
            _result.setProfileColor(_tmpProfileColor);
            final Integer _tmpContactType;
            if (_cursor.isNull(_cursorIndexOfContactType)) {
              _tmpContactType = null;
            } else {
              _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
            }
            _result.setContactType(enumConverters.intToContactType(_tmpContactType));
            final boolean _tmpIsGroup;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
            _tmpIsGroup = _tmp != 0;
            _result.setIsGroup(_tmpIsGroup);
          } else {
            _result = null;
          }
          // The cursor is closed after the return value is chosen, through the finally block.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the other observers, the pooled query is released only when this callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ContactEntity getContact(final long contactId) {
    // LIMIT 1 stops the read after the first match. The result is null when no contact has this
    // id.
    final String _sql = "SELECT * FROM contact WHERE contactId = ? LIMIT 1";
    // Unlike the observe methods, this query is released in this method's own finally block,
    // because no callable keeps it alive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    // The guard runs after binding but before the query, and it throws when called from a
    // suspending transaction. The query itself runs on the caller's thread.
    database.assertNotSuspendingTransaction();
    // The cursor is not copied, so the mapping below reads straight from the live cursor before it
    // is closed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfChannelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "channelDescription");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
      final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
      final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
      final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
      final int _cursorIndexOfProfileColor = CursorUtil.getColumnIndexOrThrow(_cursor, "profileColor");
      final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contactType");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final ContactEntity _result;
      // Only the first row is mapped. A missing contact gives null, so callers must check for null
      // before using the result.
      if(_cursor.moveToFirst()) {
        _result = new ContactEntity();
        final long _tmpContactId;
        _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
        _result.setContactId(_tmpContactId);
        final long _tmpRefUserId;
        _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
        _result.setRefUserId(_tmpRefUserId);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLastName(_tmpLastName);
        final String _tmpChannelDescription;
        if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
          _tmpChannelDescription = null;
        } else {
          _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        }
        _result.setChannelDescription(_tmpChannelDescription);
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        _result.setNumber(_tmpNumber);
        final String _tmpAbout;
        if (_cursor.isNull(_cursorIndexOfAbout)) {
          _tmpAbout = null;
        } else {
          _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
        }
        _result.setAbout(_tmpAbout);
        final String _tmpAboutDate;
        if (_cursor.isNull(_cursorIndexOfAboutDate)) {
          _tmpAboutDate = null;
        } else {
          _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
        }
        _result.setAboutDate(_tmpAboutDate);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result.setLastUpdated(_tmpLastUpdated);
        final Integer _tmpOnlineStatus;
        if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
          _tmpOnlineStatus = null;
        } else {
          _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
        }
        _result.setOnlineStatus(enumConverters.intToOnlineStatus(_tmpOnlineStatus));
        final String _tmpProfilePic;
        if (_cursor.isNull(_cursorIndexOfProfilePic)) {
          _tmpProfilePic = null;
        } else {
          _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
        }
        _result.setProfilePic(_tmpProfilePic);
        final String _tmpWallpaper;
        if (_cursor.isNull(_cursorIndexOfWallpaper)) {
          _tmpWallpaper = null;
        } else {
          _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
        }
        _result.setWallpaper(_tmpWallpaper);
        final String _tmpCustomStatus;
        if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
          _tmpCustomStatus = null;
        } else {
          _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
        }
        _result.setCustomStatus(_tmpCustomStatus);
        final int _tmpMessageUnread;
        _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
        _result.setMessageUnread(_tmpMessageUnread);
        final int _tmpProfileColor;
        _tmpProfileColor = _cursor.getInt(_cursorIndexOfProfileColor);
        _result.setProfileColor(_tmpProfileColor);
        final Integer _tmpContactType;
        if (_cursor.isNull(_cursorIndexOfContactType)) {
          _tmpContactType = null;
        } else {
          _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
        }
        // contactType goes through the same converter as in every other reader, so a stored NULL
        // reaches the entity as whatever intToContactType returns for null.
        _result.setContactType(enumConverters.intToContactType(_tmpContactType));
        final boolean _tmpIsGroup;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
        _tmpIsGroup = _tmp != 0;
        _result.setIsGroup(_tmpIsGroup);
      } else {
        _result = null;
      }
      // The result is returned after every field has been copied. Returning from inside try still
      // runs the finally block below.
      return _result;
    } finally {
      // The cursor is closed before release(), and both calls sit in finally so they run on every exit
      // path.
      _cursor.close();
      // After release, the query object can be reused by Room's pool, so it must not be touched
      // once this method has returned.
      _statement.release();
    }
  }

  // Contacts with their latest conversation row, plus contacts without any conversation (conversation columns NULL).
  @Override
  public LiveData<List<ContactConversation>> observeConversationsWithContacts(final long refUserId) {
    // The first SELECT joins each contact of the user to the conversation row with the highest
    // conversationId for that contact. For example, a contact with conversations 10 and 12 is
    // paired with 12. The second SELECT adds the user's contacts that have no conversation at all,
    // with one NULL for each of the seventeen conversation columns read below. SQLite requires
    // both SELECTs to have the same number of columns, and UNION also drops duplicate rows. ORDER
    // BY applies to the combined result, newest contact first.
    final String _sql = "SELECT contact.*, conversation.* FROM contact INNER JOIN conversation ON (conversation.conversationId IN (SELECT MAX(conversation.conversationId) from conversation WHERE contact.contactId = conversation.refContactId)) WHERE contact.refUserId = ? UNION SELECT contact.*, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL , NULL FROM contact WHERE contact.refUserId = ? AND contact.contactId NOT IN (SELECT DISTINCT(conversation.refContactId) from conversation) ORDER BY contact.lastUpdated DESC";
    // The SQL has two placeholders, one in each SELECT, and both must hold the same user id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // refUserId is bound twice, at index 1 for the joined half and at index 2 for the contacts
    // without a conversation. Binding different values would mix the contacts of two users.
    _statement.bindLong(_argIndex, refUserId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, refUserId);
    // Both tables are watched, so a new conversation row moves a contact from the NULL-padded half
    // into the joined half on the next run.
    return database.getInvalidationTracker().createLiveData(new String[] {"contact",
        "conversation"}, false, new Callable<List<ContactConversation>>() {
      @Override
      public List<ContactConversation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are looked up by name across the combined contact and conversation columns.
          // The seventeen contact names and seventeen conversation names read here are all
          // different, so each lookup finds a single column.
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfRefUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "refUserId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfChannelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "channelDescription");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
          final int _cursorIndexOfAboutDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aboutDate");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
          final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlineStatus");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
          final int _cursorIndexOfCustomStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatus");
          final int _cursorIndexOfMessageUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "messageUnread");
          final int _cursorIndexOfProfileColor = CursorUtil.getColumnIndexOrThrow(_cursor, "profileColor");
          final int _cursorIndexOfContactType = CursorUtil.getColumnIndexOrThrow(_cursor, "contactType");
          final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMessageDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
          // Each result row becomes one ContactConversation. A user with no contacts gets an empty
          // list.
          final List<ContactConversation> _result = new ArrayList<ContactConversation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ContactConversation _item;
            final ContactEntity _tmpContact;
            // A contact is built unless every one of its seventeen columns is NULL. Because both
            // SELECTs take contact.* from stored rows, the contact is normally present.
            if (!((_cursor.isNull(_cursorIndexOfContactId) && _cursor.isNull(_cursorIndexOfRefUserId) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfChannelDescription) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfAbout) && _cursor.isNull(_cursorIndexOfAboutDate) && _cursor.isNull(_cursorIndexOfLastUpdated) && _cursor.isNull(_cursorIndexOfOnlineStatus) && _cursor.isNull(_cursorIndexOfProfilePic) && _cursor.isNull(_cursorIndexOfWallpaper) && _cursor.isNull(_cursorIndexOfCustomStatus) && _cursor.isNull(_cursorIndexOfMessageUnread) && _cursor.isNull(_cursorIndexOfProfileColor) && _cursor.isNull(_cursorIndexOfContactType) && _cursor.isNull(_cursorIndexOfIsGroup)))) {
              // The contact fields are copied with the same null rules and converters as in the
              // single-table readers.
              _tmpContact = new ContactEntity();
              final long _tmpContactId;
              _tmpContactId = _cursor.getLong(_cursorIndexOfContactId);
              _tmpContact.setContactId(_tmpContactId);
              final long _tmpRefUserId;
              _tmpRefUserId = _cursor.getLong(_cursorIndexOfRefUserId);
              _tmpContact.setRefUserId(_tmpRefUserId);
              final String _tmpFirstName;
              if (_cursor.isNull(_cursorIndexOfFirstName)) {
                _tmpFirstName = null;
              } else {
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
              }
              _tmpContact.setFirstName(_tmpFirstName);
              final String _tmpLastName;
              if (_cursor.isNull(_cursorIndexOfLastName)) {
                _tmpLastName = null;
              } else {
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
              }
              _tmpContact.setLastName(_tmpLastName);
              final String _tmpChannelDescription;
              if (_cursor.isNull(_cursorIndexOfChannelDescription)) {
                _tmpChannelDescription = null;
              } else {
                _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
              }
              _tmpContact.setChannelDescription(_tmpChannelDescription);
              final String _tmpNumber;
              if (_cursor.isNull(_cursorIndexOfNumber)) {
                _tmpNumber = null;
              } else {
                _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
              }
              _tmpContact.setNumber(_tmpNumber);
              final String _tmpAbout;
              if (_cursor.isNull(_cursorIndexOfAbout)) {
                _tmpAbout = null;
              } else {
                _tmpAbout = _cursor.getString(_cursorIndexOfAbout);
              }
              _tmpContact.setAbout(_tmpAbout);
              final String _tmpAboutDate;
              if (_cursor.isNull(_cursorIndexOfAboutDate)) {
                _tmpAboutDate = null;
              } else {
                _tmpAboutDate = _cursor.getString(_cursorIndexOfAboutDate);
              }
              _tmpContact.setAboutDate(_tmpAboutDate);
              final long _tmpLastUpdated;
              _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
              _tmpContact.setLastUpdated(_tmpLastUpdated);
              final Integer _tmpOnlineStatus;
              if (_cursor.isNull(_cursorIndexOfOnlineStatus)) {
                _tmpOnlineStatus = null;
              } else {
                _tmpOnlineStatus = _cursor.getInt(_cursorIndexOfOnlineStatus);
              }
              _tmpContact.setOnlineStatus(enumConverters.intToOnlineStatus(_tmpOnlineStatus));
              final String _tmpProfilePic;
              if (_cursor.isNull(_cursorIndexOfProfilePic)) {
                _tmpProfilePic = null;
              } else {
                _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
              }
              _tmpContact.setProfilePic(_tmpProfilePic);
              final String _tmpWallpaper;
              if (_cursor.isNull(_cursorIndexOfWallpaper)) {
                _tmpWallpaper = null;
              } else {
                _tmpWallpaper = _cursor.getString(_cursorIndexOfWallpaper);
              }
              _tmpContact.setWallpaper(_tmpWallpaper);
              final String _tmpCustomStatus;
              if (_cursor.isNull(_cursorIndexOfCustomStatus)) {
                _tmpCustomStatus = null;
              } else {
                _tmpCustomStatus = _cursor.getString(_cursorIndexOfCustomStatus);
              }
              _tmpContact.setCustomStatus(_tmpCustomStatus);
              final int _tmpMessageUnread;
              _tmpMessageUnread = _cursor.getInt(_cursorIndexOfMessageUnread);
              _tmpContact.setMessageUnread(_tmpMessageUnread);
              final int _tmpProfileColor;
              _tmpProfileColor = _cursor.getInt(_cursorIndexOfProfileColor);
              _tmpContact.setProfileColor(_tmpProfileColor);
              final Integer _tmpContactType;
              if (_cursor.isNull(_cursorIndexOfContactType)) {
                _tmpContactType = null;
              } else {
                _tmpContactType = _cursor.getInt(_cursorIndexOfContactType);
              }
              _tmpContact.setContactType(enumConverters.intToContactType(_tmpContactType));
              final boolean _tmpIsGroup;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsGroup);
              _tmpIsGroup = _tmp != 0;
              _tmpContact.setIsGroup(_tmpIsGroup);
            } else  {
              // When all contact columns are NULL, the contact is null but the row still yields an
              // item.
              _tmpContact = null;
            }
            final ConversationEntity _tmpConversation;
            // The conversation is null only when all seventeen of its columns are NULL, which is
            // exactly what the second SELECT produces. A joined row with some NULL fields still
            // builds a conversation.
            if (!(_cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfMessageDirection) && _cursor.isNull(_cursorIndexOfDeliveryStatus) && _cursor.isNull(_cursorIndexOfCallStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfMediaLength) && _cursor.isNull(_cursorIndexOfIsExtended) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfGroupMemberId) && _cursor.isNull(_cursorIndexOfIsDownloaded) && _cursor.isNull(_cursorIndexOfIsStarred) && _cursor.isNull(_cursorIndexOfIsRemoved) && _cursor.isNull(_cursorIndexOfLikedCount) && _cursor.isNull(_cursorIndexOfImageHeightRatio))) {
              _tmpConversation = new ConversationEntity();
              final long _tmpConversationId;
              _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
              // conversationId is read as a primitive long without a null check. This branch runs
              // only when at least one conversation column is non-NULL.
              _tmpConversation.setConversationId(_tmpConversationId);
              final String _tmpData;
              if (_cursor.isNull(_cursorIndexOfData)) {
                _tmpData = null;
              } else {
                _tmpData = _cursor.getString(_cursorIndexOfData);
              }
              _tmpConversation.setData(_tmpData);
              final String _tmpImageUrl;
              if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                _tmpImageUrl = null;
              } else {
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              }
              _tmpConversation.setImageUrl(_tmpImageUrl);
              final Integer _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getInt(_cursorIndexOfType);
              }
              // Each enum column goes through the converter of its enum, whose name need not match
              // the column names: type uses intToMessageType, messageDirection uses
              // intToDirection, deliveryStatus uses intToDeliveryStatus, and callStatus
              // uses intToCallStatus.
              _tmpConversation.setType(enumConverters.intToMessageType(_tmpType));
              final Integer _tmpMessageDirection;
              if (_cursor.isNull(_cursorIndexOfMessageDirection)) {
                _tmpMessageDirection = null;
              } else {
                _tmpMessageDirection = _cursor.getInt(_cursorIndexOfMessageDirection);
              }
              _tmpConversation.setMessageDirection(enumConverters.intToDirection(_tmpMessageDirection));
              final Integer _tmpDeliveryStatus;
              if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                _tmpDeliveryStatus = null;
              } else {
                _tmpDeliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
              }
              _tmpConversation.setDeliveryStatus(enumConverters.intToDeliveryStatus(_tmpDeliveryStatus));
              final Integer _tmpCallStatus;
              if (_cursor.isNull(_cursorIndexOfCallStatus)) {
                _tmpCallStatus = null;
              } else {
                _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
              }
              _tmpConversation.setCallStatus(enumConverters.intToCallStatus(_tmpCallStatus));
              final Long _tmp_1;
              // A NULL time becomes a null Long, and that null is passed to timestampToDate rather
              // than skipped.
              if (_cursor.isNull(_cursorIndexOfTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfTime);
              }
              // The Date is built by the shared dateConverter. The converter's handling of null
              // decides what a missing time becomes.
              _tmpConversation.setTime(dateConverter.timestampToDate(_tmp_1));
              final String _tmpMediaLength;
              if (_cursor.isNull(_cursorIndexOfMediaLength)) {
                _tmpMediaLength = null;
              } else {
                _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
              }
              _tmpConversation.setMediaLength(_tmpMediaLength);
              final boolean _tmpIsExtended;
              final int _tmp_2;
              // isExtended, isDownloaded, isStarred and isRemoved all follow the rule that any
              // non-zero integer is true. For example, 2 reads as true.
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsExtended);
              _tmpIsExtended = _tmp_2 != 0;
              _tmpConversation.setIsExtended(_tmpIsExtended);
              final long _tmpRefContactId;
              // refContactId links the conversation back to the contact in the same row. In the
              // joined half it always equals that contact's contactId, because of the join
              // condition.
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              _tmpConversation.setRefContactId(_tmpRefContactId);
              final long _tmpGroupMemberId;
              _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
              _tmpConversation.setGroupMemberId(_tmpGroupMemberId);
              final boolean _tmpIsDownloaded;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
              _tmpIsDownloaded = _tmp_3 != 0;
              _tmpConversation.setIsDownloaded(_tmpIsDownloaded);
              final boolean _tmpIsStarred;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsStarred);
              _tmpIsStarred = _tmp_4 != 0;
              _tmpConversation.setIsStarred(_tmpIsStarred);
              final boolean _tmpIsRemoved;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsRemoved);
              _tmpIsRemoved = _tmp_5 != 0;
              _tmpConversation.setIsRemoved(_tmpIsRemoved);
              final int _tmpLikedCount;
              _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
              _tmpConversation.setLikedCount(_tmpLikedCount);
              final float _tmpImageHeightRatio;
              // imageHeightRatio is read as a float with no null check, like the other primitive
              // conversation fields.
              _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
              _tmpConversation.setImageHeightRatio(_tmpImageHeightRatio);
            } else  {
              _tmpConversation = null;
            }
            // An item is added for every row, even if both parts came out null. The list order
            // therefore follows the ORDER BY in the query.
            _item = new ContactConversation();
            _item.setContact(_tmpContact);
            _item.setConversation(_tmpConversation);
            _result.add(_item);
          }
          // The list is rebuilt in full on every invalidation of either watched table.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The two-argument query stays acquired while the LiveData may still rerun this callable,
      // and it is released when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
