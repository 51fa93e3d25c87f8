/*
 * Stores and reads message rows in the auto_conversation table through Room, mapping each
 * WelbeTecEntity to 18 columns. Inserts and updates go through adapters that bind every field by
 * position. Deletes match on welbeTecId, either per entity or through a shared statement, or on
 * groupMemberId. The two reads wrap a bound query in LiveData from the invalidation tracker, so
 * the query reruns after writes to auto_conversation. They rebuild entities with the same enum and
 * date converters the writes use, so any change to a column must be made in the insert SQL, both
 * bind methods and both cursor readers together.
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

import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converter.DateConverter;
import app.converter.EnumConverter;
import dao.AutoConversationDao;

/**
 * Every write follows one order: assertNotSuspendingTransaction() and beginTransaction() first, setTransactionSuccessful() only after the write succeeds, and endTransaction() in
 * finally, so endTransaction() runs even when the write throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WelbeTecDaoImpl implements AutoConversationDao {
  // Supplies the transactions, the prepared statements and the invalidation tracker that every
  // method here depends on.
  private final RoomDatabase database;

  private final EntityInsertionAdapter<WelbeTecEntity> insertAdapter;

  // Turns the enum fields into nullable Integer codes and back, so a null enum is stored as SQL
  // NULL and read back by passing null to the converter.
  private final EnumConverter enumConverters = new EnumConverter();

  // Turns the timestamp into a nullable Long and back, so a missing date is stored as NULL in the
  // `time` column.
  private final DateConverter dateConverter = new DateConverter();

  private final EntityDeletionOrUpdateAdapter<WelbeTecEntity> deleteAdapter;

  // Rewrites all 18 columns of the row whose welbeTecId matches the entity, rather than only the
  // fields that changed.
  private final EntityDeletionOrUpdateAdapter<WelbeTecEntity> updateAdapter;

  // These two statements take a key instead of an entity, so a caller can delete rows without
  // loading them first.
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteByGroupMemberIdStatement;

  // Builds the adapters and statements from the given database; no SQL runs here, since each query
  // string is only handed to Room through createQuery().
  public WelbeTecDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<WelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that would break a uniqueness constraint instead of throwing.
        // nullif(?, 0) writes NULL for a welbeTecId of 0, so an entity with id 0 never inserts the
        // literal value 0 as its key.
        return "INSERT OR IGNORE INTO `auto_conversation` (`welbeTecId`,`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`callStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`likedCount`,`imageHeightRatio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecEntity entity) {
        // Placeholders are positional and follow the column list: 3 `data` from getTitle, 4
        // `imageUrl` from getImageUrl, 10 `mediaLength` from getMediaLength, 11 `isExtended` from
        // isExtended, 12 `refContactId` from getRefContactId, 13 `groupMemberId` from
        // getGroupMemberId. Reordering either side shifts every later value.
        statement.bindLong(1, entity.getWelbeTecId());
        // Primitive long fields are bound directly and cannot be NULL; the nullable String fields
        // below choose bindNull or bindString instead.
        statement.bindLong(2, entity.getConversationId());
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        // A converter may return null, and null then goes to bindNull, because bindLong cannot
        // take a null Integer.
        final Integer _tmp = enumConverters.messageTypeToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Integer _tmp_1 = enumConverters.directionToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2 = enumConverters.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_2);
        }
        final Integer _tmp_3 = enumConverters.callStatusToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_3);
        }
        // For example, a timestamp that converts to 1000 is bound as the long 1000 in `time`, and
        // a null date becomes NULL.
        final Long _tmp_4 = dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_4);
        }
        if (entity.getMediaLength() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getMediaLength());
        }
        // Booleans are stored as 1 or 0; the readers turn any nonzero value back into true.
        final int _tmp_5 = entity.isExtended() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        statement.bindLong(12, entity.getRefContactId());
        statement.bindLong(13, entity.getGroupMemberId());
        final int _tmp_6 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(14, _tmp_6);
        final int _tmp_7 = entity.isStarred() ? 1 : 0;
        statement.bindLong(15, _tmp_7);
        final int _tmp_8 = entity.isRemoved() ? 1 : 0;
        statement.bindLong(16, _tmp_8);
        statement.bindLong(17, entity.getLikedCount());
        // The float ratio widens to double for binding; the readers narrow it back with getFloat.
        statement.bindDouble(18, entity.getImageHeightRatio());
      }
    };
    // Removes a row by key only, so an entity whose welbeTecId matches no row removes nothing and
    // raises no error.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<WelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on welbeTecId only; every other field of the entity is ignored.
        return "DELETE FROM `auto_conversation` WHERE `welbeTecId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecEntity entity) {
        statement.bindLong(1, entity.getWelbeTecId());
      }
    };
    // OR REPLACE means that if the new values clash with a uniqueness constraint on another row,
    // SQLite deletes that other row instead of failing the update.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<WelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `auto_conversation` SET `welbeTecId` = ?,`conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`callStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`likedCount` = ?,`imageHeightRatio` = ? WHERE `welbeTecId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecEntity entity) {
        // Positions 1 to 18 must follow the SET list exactly as the insert binding follows its
        // column list.
        statement.bindLong(1, entity.getWelbeTecId());
        statement.bindLong(2, entity.getConversationId());
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getImageUrl());
        }
        final Integer _tmp = enumConverters.messageTypeToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        final Integer _tmp_1 = enumConverters.directionToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_1);
        }
        final Integer _tmp_2 = enumConverters.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_2);
        }
        final Integer _tmp_3 = enumConverters.callStatusToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_3);
        }
        final Long _tmp_4 = dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_4);
        }
        if (entity.getMediaLength() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getMediaLength());
        }
        final int _tmp_5 = entity.isExtended() ? 1 : 0;
        statement.bindLong(11, _tmp_5);
        statement.bindLong(12, entity.getRefContactId());
        statement.bindLong(13, entity.getGroupMemberId());
        final int _tmp_6 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(14, _tmp_6);
        final int _tmp_7 = entity.isStarred() ? 1 : 0;
        statement.bindLong(15, _tmp_7);
        final int _tmp_8 = entity.isRemoved() ? 1 : 0;
        statement.bindLong(16, _tmp_8);
        statement.bindLong(17, entity.getLikedCount());
        statement.bindDouble(18, entity.getImageHeightRatio());
        // The 19th placeholder is the WHERE key. For welbeTecId 7 the statement sets welbeTecId =
        // 7 and matches WHERE welbeTecId = 7, so the key itself never changes.
        statement.bindLong(19, entity.getWelbeTecId());
      }
    };
    // Removes every row sharing the given groupMemberId, which can be zero, one or many rows.
    this.deleteByGroupMemberIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM auto_conversation WHERE groupMemberId = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This shared statement is taken with acquire() and returned with release() on each use.
        return "DELETE FROM auto_conversation WHERE welbeTecId = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because this DAO creates its own converters in enumConverters and
    // dateConverter.
    return Collections.emptyList();
  }

  // The count of removed rows returned by handle is dropped, so a caller cannot tell whether a row
  // matched.
  @Override
  public void delete(final WelbeTecEntity welbeTec) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(welbeTec);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Returns the new row id from insertAndReturnId. When OR IGNORE skips a conflicting row,
  // Android's executeInsert reports -1 instead of an id.
  @Override
  public long insert(final WelbeTecEntity welbeTec) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The finally block runs endTransaction() before the result reaches the caller.
      final long _result = insertAdapter.insertAndReturnId(welbeTec);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Calling this with an entity that has no stored row changes nothing, because the WHERE clause
  // matches no row.
  @Override
  public void update(final WelbeTecEntity welbeTec) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(welbeTec);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final List<WelbeTecEntity> autoConversations) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list goes through one beginTransaction()/setTransactionSuccessful() pair. If any element throws, setTransactionSuccessful() is never called
      // for that batch.
      updateAdapter.handleMultiple(autoConversations);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Deleting an id that has no row is not an error; executeUpdateDelete simply affects no rows.
  @Override
  public void deleteById(final long welbeTecId) {
    database.assertNotSuspendingTransaction();
    // Arguments are bound before beginTransaction(). release() runs in finally after endTransaction(), whether or not executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    _stmt.bindLong(1, welbeTecId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  // Follows the same acquire, bind, transaction, release order as deleteById, so the shared
  // statement goes back for reuse even when the delete throws.
  @Override
  public void deleteByGroupMemberId(final long groupMemberId) {
    database.assertNotSuspendingTransaction();
    // Acquiring before beginTransaction keeps the binding outside the transaction, the same as in
    // deleteById.
    final SupportSQLiteStatement _stmt = deleteByGroupMemberIdStatement.acquire();
    _stmt.bindLong(1, groupMemberId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByGroupMemberIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final List<WelbeTecEntity> autoConversations) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As in update, the whole list shares one beginTransaction()/setTransactionSuccessful() pair.
      deleteAdapter.handleMultiple(autoConversations);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Returns LiveData rather than a value, so nothing is read until it is observed. Its callable
  // reruns after each write to auto_conversation and emits null when no row has this welbeTecId.
  @Override
  public LiveData<WelbeTecEntity> get(final long welbeTecId) {
    final String _sql = "SELECT * FROM auto_conversation WHERE welbeTecId = ? LIMIT 1";
    // The bound query is created once and reused by every rerun of the callable; it is released
    // only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, welbeTecId);
    // Passing false for inTransaction means each rerun reads without an explicit transaction
    // around the query.
    return database.getInvalidationTracker().createLiveData(new String[] {"auto_conversation"}, false, new Callable<WelbeTecEntity>() {
      @Override
      public WelbeTecEntity call() throws Exception {
        // The last two arguments turn off cursor copying and pass no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indices are looked up by column name, so the column order of SELECT * does not matter.
          // Field names differ from column names, for example the title is read from `data` and
          // the timestamp from `time`.
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
          final WelbeTecEntity _result;
          // LIMIT 1 leaves at most one row, so moveToFirst either finds that row or reports an
          // empty result.
          if (_cursor.moveToFirst()) {
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            // The id goes into the constructor; every other field is copied in afterwards through
            // setters.
            _result = new WelbeTecEntity(_tmpWelbeTecId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _result.setConversationId(_tmpConversationId);
            final String _tmpTitle;
            // A NULL column must be checked before reading, because getString would not tell NULL
            // apart from a value.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmpTitle);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _result.setImageUrl(_tmpImageUrl);
            // The nullable Integer lets a NULL `type` reach the converter as null instead of as 0
            // from getInt.
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _result.setMessageType(enumConverters.intToMessageType(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _result.setDirection(enumConverters.intToDirection(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _result.setDeliveryStatus(enumConverters.intToDeliveryStatus(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            _result.setCallStatus(enumConverters.intToCallStatus(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _result.setTimestamp(dateConverter.timestampToDate(_tmp_4));
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _result.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_5;
            // These flag columns are read with getInt and no NULL check, so a NULL would read as 0
            // and give false.
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_5 != 0;
            _result.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _result.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _result.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_6 != 0;
            _result.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_7 != 0;
            _result.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_8 != 0;
            _result.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _result.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            // A value stored through bindDouble is read back with getFloat, so the entity sees it
            // at float precision again.
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _result.setImageHeightRatio(_tmpImageHeightRatio);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally even when a column lookup or a converter throws, while
          // the reusable query stays open.
          _cursor.close();
        }
      }

      // Releases the pooled query only when the callable is collected, so every rerun while the
      // LiveData is alive can still reuse it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same LiveData pattern as get, but emits every row for the contact; an unknown refContactId
  // yields an empty list, not null.
  @Override
  public LiveData<List<WelbeTecEntity>> getByRefContactId(final long refContactId) {
    // Results come back in ascending welbeTecId order.
    final String _sql = "SELECT * FROM auto_conversation WHERE refContactId = ? ORDER BY welbeTecId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    return database.getInvalidationTracker().createLiveData(new String[] {"auto_conversation"}, false, new Callable<List<WelbeTecEntity>>() {
      @Override
      public List<WelbeTecEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryStatus");
          final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "callStatus");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMediaLength = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaLength");
          final int _cursorIndexOfIsExtended = CursorUtil.getColumnIndexOrThrow(_cursor, "isExtended");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
          final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
          final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
          final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
          final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
          // The list is sized to the row count up front, so rows are added without any resizing.
          final List<WelbeTecEntity> _result = new ArrayList<WelbeTecEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so it visits every row in the welbeTecId order
          // the query set, and the loop body never runs when there are no rows.
          while (_cursor.moveToNext()) {
            final WelbeTecEntity _item;
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            // Each row gets a new entity, so the list never shares one object between two rows.
            _item = new WelbeTecEntity(_tmpWelbeTecId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _item.setConversationId(_tmpConversationId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _item.setMessageType(enumConverters.intToMessageType(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item.setDirection(enumConverters.intToDirection(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setDeliveryStatus(enumConverters.intToDeliveryStatus(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            _item.setCallStatus(enumConverters.intToCallStatus(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(dateConverter.timestampToDate(_tmp_4));
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_5;
            // Only 0 maps to false; for example, a stored 2 still yields true.
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_5 != 0;
            _item.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_6 != 0;
            _item.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_7 != 0;
            _item.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_8 != 0;
            _item.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _item.setImageHeightRatio(_tmpImageHeightRatio);
            // Rows are appended in cursor order, so the list keeps the ascending welbeTecId order
            // set by the SQL.
            _result.add(_item);
          }
          return _result;
        } finally {
          // As in get, only the cursor is closed here; the query lives on for later reruns.
          _cursor.close();
        }
      }

      // Same release rule as in get: the pooled query is returned only when this callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
