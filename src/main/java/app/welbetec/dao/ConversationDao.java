/*
 * Maps ConversationEntity objects to rows of the `conversation` table and back for a Room
 * database. The constructor builds one insert, one delete and one update adapter plus two shared
 * delete statements, all tied to the same database handle. Each public write runs its adapter or
 * statement inside its own transaction. Reads rebuild entities column by column and pass the enum
 * and date columns through the two converter fields. The observing read re-runs its query whenever
 * Room reports a change to the table, while the blocking calls first check that no suspending Room
 * transaction is active.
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

import com.tellavio.fakechat.telefun.room.entities.ConversationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationDao implements ConversationDaoContract {
  /**
   * Database handle shared by every adapter, statement and query in this class; the transactions
   * begun on it bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert; its statement skips a conflicting row instead of throwing.
   */
  private final EntityInsertionAdapter<ConversationEntity> __insertionAdapterOfConversationEntity;

  /**
   * Converts the four enum properties to nullable Integer codes and back. Both bind and the read
   * loops call this one instance, so changing its codes changes both what is written and how
   * stored rows are read.
   */
  private final EnumConverter __enumConverters = new EnumConverter();

  /**
   * Turns the timestamp into a nullable Long for the `time` column and back again; a null result
   * is stored as SQL NULL.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Deletes by conversationId alone, so every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ConversationEntity> __deletionAdapterOfConversationEntity;

  /**
   * Rewrites every column of the row whose conversationId matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<ConversationEntity> __updateAdapterOfConversationEntity;

  /**
   * Reused compiled statement; each call acquires it and releases it in finally, so the SQL is not
   * rebuilt on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRefContactId;

  /**
   * Same acquire and release pattern as the refContactId statement, but it matches the
   * `groupMemberId` column.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupMemberId;

  /**
   * Only builds the adapter and statement wrappers; Room compiles each SQL string when that
   * wrapper is first used.
   */
  public ConversationDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversationEntity = new EntityInsertionAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which leaves the id for the database to choose;
        // an id such as 42 is written as is. OR IGNORE makes a row that breaks a constraint, for
        // example one that reuses an existing id, be skipped rather than fail.
        return "INSERT OR IGNORE INTO `conversation` (`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`callStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`likedCount`,`imageHeightRatio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConversationEntity entity) {
        // Pairing by index: 2 `data` holds title, 4 `type` holds messageType, 5 `messageDirection`
        // holds direction and 8 `time` holds timestamp; every other column holds the property of
        // its own name.
        statement.bindLong(1, entity.getConversationId());
        // Nullable text columns are bound as SQL NULL explicitly, because bindString does not
        // accept a null value.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImageUrl());
        }
        // The converter can return null, for example for a null messageType. That case is bound as
        // NULL, because passing a null Integer to bindLong would throw while unboxing.
        final Integer _tmp = __enumConverters.messageTypeToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        final Integer _tmp_1 = __enumConverters.directionToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2 = __enumConverters.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
        final Integer _tmp_3 = __enumConverters.callStatusToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_3);
        }
        // A null Long from the converter, for example for a null timestamp, is stored as NULL, and
        // the read path turns it back into a null timestamp.
        final Long _tmp_4 = __dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_4);
        }
        if (entity.getMediaLength() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMediaLength());
        }
        // Booleans are stored as 1 or 0; the read loops treat any nonzero value as true.
        final int _tmp_5 = entity.isExtended() ? 1 : 0;
        statement.bindLong(10, _tmp_5);
        // refContactId and groupMemberId are primitives, so they are always bound as numbers and
        // never as NULL; the two delete-by methods and the queries match on these values.
        statement.bindLong(11, entity.getRefContactId());
        statement.bindLong(12, entity.getGroupMemberId());
        final int _tmp_6 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(13, _tmp_6);
        final int _tmp_7 = entity.isStarred() ? 1 : 0;
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = entity.isRemoved() ? 1 : 0;
        statement.bindLong(15, _tmp_8);
        statement.bindLong(16, entity.getLikedCount());
        // The float imageHeightRatio is widened to double for binding. Reading it back with getFloat
        // narrows it again.
        statement.bindDouble(17, entity.getImageHeightRatio());
      }
    };
    // Room runs this adapter's statement once for each entity it is given.
    this.__deletionAdapterOfConversationEntity = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so a stale or partly filled entity still deletes the stored row
        // with that id; if no row has the id, nothing is deleted.
        return "DELETE FROM `conversation` WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConversationEntity entity) {
        statement.bindLong(1, entity.getConversationId());
      }
    };
    this.__updateAdapterOfConversationEntity = new EntityDeletionOrUpdateAdapter<ConversationEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values clash with a uniqueness constraint on another row,
        // that other row is removed and this update goes ahead. Slot 1 sets the id and slot 18
        // matches it, both taken from the same getter, so the key itself never changes; an id with
        // no row updates nothing.
        return "UPDATE OR REPLACE `conversation` SET `conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`callStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`likedCount` = ?,`imageHeightRatio` = ? WHERE `conversationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConversationEntity entity) {
        // Slots 1 to 17 follow the same order and conversions as the insert bind, so the two binds
        // must change together when a column is added.
        statement.bindLong(1, entity.getConversationId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImageUrl());
        }
        final Integer _tmp = __enumConverters.messageTypeToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        final Integer _tmp_1 = __enumConverters.directionToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2 = __enumConverters.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_2);
        }
        final Integer _tmp_3 = __enumConverters.callStatusToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_3);
        }
        final Long _tmp_4 = __dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_4);
        }
        if (entity.getMediaLength() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMediaLength());
        }
        final int _tmp_5 = entity.isExtended() ? 1 : 0;
        statement.bindLong(10, _tmp_5);
        statement.bindLong(11, entity.getRefContactId());
        statement.bindLong(12, entity.getGroupMemberId());
        final int _tmp_6 = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(13, _tmp_6);
        final int _tmp_7 = entity.isStarred() ? 1 : 0;
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = entity.isRemoved() ? 1 : 0;
        statement.bindLong(15, _tmp_8);
        statement.bindLong(16, entity.getLikedCount());
        statement.bindDouble(17, entity.getImageHeightRatio());
        // Slot 18 feeds the WHERE clause and fixes which row is rewritten.
        statement.bindLong(18, entity.getConversationId());
      }
    };
    // Removes every conversation row for one refContactId in a single statement, whatever its
    // other fields hold.
    this.__preparedStmtOfDeleteByRefContactId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversation WHERE refContactId = ?";
        return _query;
      }
    };
    // Removes every conversation row whose `groupMemberId` equals the bound value.
    this.__preparedStmtOfDeleteByGroupMemberId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM conversation WHERE groupMemberId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the update adapter in its own transaction. If handle throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the change back.
   */
  @Override
  public void update(final ConversationEntity conversation) {
    // Fails fast when called from within a suspending Room transaction, where this blocking call
    // would not belong to that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConversationEntity.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed entity by its id inside one transaction, so either every deletion commits
   * or, if one throws, none do. A repeated entity matches nothing the second time, and an empty
   * list commits an empty transaction.
   */
  @Override
  public void deleteAll(final List<? extends ConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfConversationEntity.handleMultiple(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByGroupMemberId(final long groupMemberId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is handed back even when execution throws.
    final SupportSQLiteStatement __stmt = __preparedStmtOfDeleteByGroupMemberId.acquire();
    __stmt.bindLong(1, groupMemberId);
    __db.beginTransaction();
    try {
      // This matches the `groupMemberId` column, which bind fills from groupMemberId. Matching zero
      // rows is not an error.
      __stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByGroupMemberId.release(__stmt);
    }
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict, so callers
   * must check the result before using it as a key.
   */
  @Override
  public long insert(final ConversationEntity conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfConversationEntity.insertAndReturnId(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Blocking one-shot read of every conversation for refContactId. Rows come in the order the
   * database returns them, because the query has no ORDER BY, and no match yields an empty list.
   * The int argument is widened to long when bound.
   */
  @Override
  public List<ConversationEntity> getByRefContactId(final int refContactId) {
    final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
    // Pooled query object with one argument slot; it is released in finally so the pool can reuse
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread without a transaction, and the cursor is closed in finally on
    // every path.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query instead of once per row; a missing
      // column throws here before any row is read.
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
      // The `refContactId` column fills refContactId, mirroring bind. Every row this query returns
      // therefore has refContactId equal to the refContactId argument; for example, querying 7
      // yields items with refContactId 7.
      final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
      final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsStarred = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarred");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfLikedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likedCount");
      final int _cursorIndexOfImageHeightRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "imageHeightRatio");
      // Sized to the row count up front; an empty cursor gives an empty list.
      final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ConversationEntity _item;
        _item = new ConversationEntity();
        final long _tmpConversationId;
        // Primitive properties are read without a NULL check, unlike the nullable columns that
        // follow.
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
        final Integer _tmpMessageType;
        // A NULL code stays null and goes to the converter, which decides what a missing
        // messageType becomes.
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _tmpMessageType = null;
        } else {
          _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        }
        _item.setMessageType(__enumConverters.intToMessageType(_tmpMessageType));
        final Integer _tmpDirection;
        if (_cursor.isNull(_cursorIndexOfDirection)) {
          _tmpDirection = null;
        } else {
          _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        }
        _item.setDirection(__enumConverters.intToDirection(_tmpDirection));
        final Integer _tmpDeliveryStatus;
        if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
          _tmpDeliveryStatus = null;
        } else {
          _tmpDeliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
        }
        _item.setDeliveryStatus(__enumConverters.intToDeliveryStatus(_tmpDeliveryStatus));
        final Integer _tmpCallStatus;
        if (_cursor.isNull(_cursorIndexOfCallStatus)) {
          _tmpCallStatus = null;
        } else {
          _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
        }
        _item.setCallStatus(__enumConverters.intToCallStatus(_tmpCallStatus));
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // The stored Long goes back through the same date converter that bind used.
        _item.setTimestamp(__dateConverter.timestampToDate(_tmpTimestamp));
        final String _tmpMediaLength;
        if (_cursor.isNull(_cursorIndexOfMediaLength)) {
          _tmpMediaLength = null;
        } else {
          _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
        }
        _item.setMediaLength(_tmpMediaLength);
        final boolean _tmpIsExtended;
        final int _tmp;
        // Any nonzero value reads as true; for example, a stored 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsExtended);
        _tmpIsExtended = _tmp != 0;
        _item.setIsExtended(_tmpIsExtended);
        final long _tmpRefContactId;
        _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
        _item.setRefContactId(_tmpRefContactId);
        final long _tmpGroupMemberId;
        _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
        _item.setGroupMemberId(_tmpGroupMemberId);
        final boolean _tmpIsDownloaded;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_1 != 0;
        _item.setIsDownloaded(_tmpIsDownloaded);
        final boolean _tmpIsStarred;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStarred);
        _tmpIsStarred = _tmp_2 != 0;
        _item.setIsStarred(_tmpIsStarred);
        final boolean _tmpIsRemoved;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_3 != 0;
        _item.setIsRemoved(_tmpIsRemoved);
        final int _tmpLikedCount;
        _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
        _item.setLikedCount(_tmpLikedCount);
        final float _tmpImageHeightRatio;
        _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
        _item.setImageHeightRatio(_tmpImageHeightRatio);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query frees both even if building an item
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Updates each entity inside one transaction, so a single failure rolls back the whole call. An
   * entity whose id has no row is skipped and raises no error.
   */
  @Override
  public void updateAll(final List<? extends ConversationEntity> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConversationEntity.handleMultiple(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same acquire, transaction and release order as deleteByGroupMemberId. The number of
   * rows deleted, which executeUpdateDelete returns, is discarded, so zero matches goes unnoticed.
   */
  @Override
  public void deleteByRefContactId(final long refContactId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement __stmt = __preparedStmtOfDeleteByRefContactId.acquire();
    __stmt.bindLong(1, refContactId);
    __db.beginTransaction();
    try {
      __stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRefContactId.release(__stmt);
    }
  }

  /**
   * Returns a LiveData that runs the query while it is observed. It runs again each time Room's
   * invalidation tracker reports a write to the conversation table, including writes for other
   * refContactId values, and each run emits a freshly built list.
   */
  @Override
  public LiveData<List<ConversationEntity>> observeByRefContactId(final long refContactId) {
    final String _sql = "SELECT * FROM conversation WHERE refContactId = ?";
    // Unlike the one-shot read, this statement is not released after a run, because every later
    // run reuses its bound argument; it is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    // false means each run of the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"conversation"}, false, new Callable<List<ConversationEntity>>() {
      @Override
      public List<ConversationEntity> call() throws Exception {
        // Only the cursor is closed per run; the statement stays alive for later runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final List<ConversationEntity> _result = new ArrayList<ConversationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ConversationEntity _item;
            _item = new ConversationEntity();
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
            final Integer _tmpMessageType;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmpMessageType = null;
            } else {
              _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _item.setMessageType(__enumConverters.intToMessageType(_tmpMessageType));
            final Integer _tmpDirection;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmpDirection = null;
            } else {
              _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item.setDirection(__enumConverters.intToDirection(_tmpDirection));
            final Integer _tmpDeliveryStatus;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmpDeliveryStatus = null;
            } else {
              _tmpDeliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setDeliveryStatus(__enumConverters.intToDeliveryStatus(_tmpDeliveryStatus));
            final Integer _tmpCallStatus;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmpCallStatus = null;
            } else {
              _tmpCallStatus = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            _item.setCallStatus(__enumConverters.intToCallStatus(_tmpCallStatus));
            final Long _tmpTimestamp;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmpTimestamp = null;
            } else {
              _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(__dateConverter.timestampToDate(_tmpTimestamp));
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp != 0;
            _item.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_1 != 0;
            _item.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_2 != 0;
            _item.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_3 != 0;
            _item.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _item.setImageHeightRatio(_tmpImageHeightRatio);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement once the callable, and with it the LiveData that holds it, is
      // garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * No converter instances have to be supplied to this DAO; the two it uses are created as fields.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
