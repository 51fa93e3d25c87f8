/*
 * Stores and reads rows of the advanced_auto_conversation table through a RoomDatabase, and reads
 * the auto_trigger_words rows that point at them. Writes go through three entity adapters built
 * once in the constructor (insert-or-ignore, delete by welbeTecId, update-or-replace) and one
 * shared delete-by-id statement, and each write method wraps its statement in a transaction. Reads
 * return LiveData whose Callable reruns the query whenever the invalidation tracker reports a
 * change to a listed table, and each cursor row is mapped into an AdvancedWelbeTecEntity with
 * EnumConverter and DateConverter. getAllByRefContactId also collects the row ids, loads their
 * trigger words in a second query, and wraps each entity with its word list in an
 * AdvancedWelbeTecRecord. The write binders and every read loop must agree on the same 25 column
 * names, including the pairs data/title, type/messageType, messageDirection/direction and
 * time/timestamp.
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
import app.relation.AdvancedWelbeTecRecord;

import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity;
import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity;
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity;
import com.tellavio.fakechat.telefun.room.entities.MatchMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.collection.LongSparseArray;
import androidx.room.util.StringUtil;

/**
 * All state is set in the constructor and never reassigned, so the adapters, the shared statement
 * and both converters serve every call made on one instance.
 */
@SuppressWarnings("unchecked")
public final class AdvancedWelbeTecDaoImpl implements AdvancedWelbeTecDao {
  /**
   * Every adapter, statement and query in this class runs against this database. It also supplies
   * the transaction calls and the invalidation tracker behind each LiveData read.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insert(). Its column list and bind indexes must stay in step with the update
   * adapter and with the column names the read loops look up.
   */
  private final EntityInsertionAdapter<AdvancedWelbeTecEntity> __insertionAdapterOfAdvancedWelbeTecEntity;

  /**
   * Used by delete() and deleteAll(). It binds only getWelbeTecId(), so every other field of the
   * passed entity is ignored when choosing the row to remove.
   */
  private final EntityDeletionOrUpdateAdapter<AdvancedWelbeTecEntity> __deletionAdapterOfAdvancedWelbeTecEntity;

  /**
   * Used only by update(). It rewrites all 25 columns of the row whose welbeTecId matches the
   * entity, so a field left unset on the entity overwrites the stored value.
   */
  private final EntityDeletionOrUpdateAdapter<AdvancedWelbeTecEntity> __updateAdapterOfAdvancedWelbeTecEntity;

  /**
   * Pooled statement for deleteById(). Each acquire() must be matched by a release() on the same
   * object, or the pooled statement is not handed back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Turns the trigger type, message type, direction, delivery status and call status into integers
   * for binding, and back into enums when rows are read. A null integer from the write side is
   * bound as NULL.
   */
  private final EnumConverter __enumConverter = new EnumConverter();

  /**
   * Converts the entity's Date timestamp to a Long for the `time` column and back on read. A null
   * Long on either side is carried through as NULL or null rather than as 0.
   */
  private final DateConverter __dateConverter = new DateConverter();

  /**
   * Only builds the adapter and statement objects. Their SQL text comes from each createQuery(),
   * and the bind() methods fill the placeholders when a DAO method runs.
   */
  public AdvancedWelbeTecDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter reads the entity through its getters only. The column order in
    // createQuery() fixes which getter goes to which bind index.
    this.__insertionAdapterOfAdvancedWelbeTecEntity = new EntityInsertionAdapter<AdvancedWelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a welbeTecId of 0 into NULL before it reaches the column, while any
        // other id is inserted as given. OR IGNORE makes a row that breaks a constraint be skipped
        // instead of raising an error.
        return "INSERT OR IGNORE INTO `advanced_auto_conversation` (`welbeTecId`,`typingDuration`,`messageDelay`,`triggerWords`,`triggerDate`,`triggerTime`,`isCanNotify`,`triggerType`,`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`callStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`likedCount`,`imageHeightRatio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          AdvancedWelbeTecEntity entity) {
        // Index 1 feeds nullif(?, 0), so an entity with welbeTecId 0 is inserted with a NULL key,
        // and one with welbeTecId 42 is inserted with key 42.
        stmt.bindLong(1, entity.getWelbeTecId());
        stmt.bindLong(2, entity.getTypingDuration());
        stmt.bindLong(3, entity.getMessageDelay());
        // Nullable strings take this two-way branch so that a null value is bound explicitly with
        // bindNull and never passed to bindString.
        if (entity.getTriggerWords() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getTriggerWords());
        }
        // triggerDate and triggerTime are primitive longs, so they are always bound as numbers and
        // never as NULL. The read loops take them back with getLong.
        stmt.bindLong(5, entity.getTriggerDate());
        stmt.bindLong(6, entity.getTriggerTime());
        // Booleans are stored as 1 or 0. The read side tests `!= 0`, so any non-zero value stored
        // by other code also reads back as true.
        final int _tmp = entity.isCanNotify() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // A null result from the converter is bound as NULL in column 8. The read loops check
        // isNull first and hand null back to intToTriggerType.
        final Integer _tmp_1 = __enumConverter.triggerTypeToInt(entity.getTriggerType());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        // conversationId is a primitive long and cannot be NULL here. The read loops restore it
        // with setConversationId after the constructor call, not through the constructor.
        stmt.bindLong(9, entity.getConversationId());
        // getTitle() is stored in the `data` column and getImageUrl() in `imageUrl`. The read loops
        // look these columns up by the same names to fill setTitle and setImageUrl.
        if (entity.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getImageUrl());
        }
        // The message type enum is written to the column named `type`, and the read loops look up
        // `type` to call setMessageType.
        final Integer _tmp_2 = __enumConverter.messageTypeToInt(entity.getMessageType());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        // The direction enum goes into `messageDirection`, and the read loops look up that same
        // name to call setDirection.
        final Integer _tmp_3 = __enumConverter.directionToInt(entity.getDirection());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_3);
        }
        // Delivery and call status use the same pattern: a converter integer, or NULL when the
        // converter returns null.
        final Integer _tmp_4 = __enumConverter.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        final Integer _tmp_5 = __enumConverter.callStatusToInt(entity.getCallStatus());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_5);
        }
        // The Date travels as a Long through DateConverter into the `time` column. Reads pass a
        // NULL column to timestampToDate as null instead of reading it as 0.
        final Long _tmp_6 = __dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_6);
        }
        // getMediaLength() is stored in `mediaLength` as text, and isExtended() in `isExtended`.
        if (entity.getMediaLength() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getMediaLength());
        }
        // isExtended follows the same 1/0 encoding as isCanNotify and is read back with `!= 0`.
        final int _tmp_7 = entity.isExtended() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        // getRefContactId() fills `refContactId` and getGroupMemberId() fills `groupMemberId`. Both
        // columns are used as filters by the queries and delete statements in this class, so
        // changing either property moves the row between contacts or members.
        stmt.bindLong(19, entity.getRefContactId());
        stmt.bindLong(20, entity.getGroupMemberId());
        // isDownloaded, isStarred and isRemoved each become 1 or 0 in columns 21 to 23, in that
        // order, matching the column list in createQuery().
        final int _tmp_8 = entity.isDownloaded() ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        final int _tmp_9 = entity.isStarred() ? 1 : 0;
        stmt.bindLong(22, _tmp_9);
        final int _tmp_10 = entity.isRemoved() ? 1 : 0;
        stmt.bindLong(23, _tmp_10);
        // likedCount is an int bound with bindLong. The read loops take it back with getInt, so
        // values outside the int range would not round-trip.
        stmt.bindLong(24, entity.getLikedCount());
        // The float imageHeightRatio value is stored in `imageHeightRatio` and read back with getFloat.
        stmt.bindDouble(25, entity.getImageHeightRatio());
      }
    };
    // The deletion adapter matches on the key alone. handle() reports how many rows it removed,
    // and delete() does not use that count.
    this.__deletionAdapterOfAdvancedWelbeTecEntity = new EntityDeletionOrUpdateAdapter<AdvancedWelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        // An entity whose welbeTecId matches no row deletes nothing and raises no error.
        return "DELETE FROM `advanced_auto_conversation` WHERE `welbeTecId` = ?";
      }

      // Only index 1 is bound, which matches the single placeholder in the DELETE above.
      @Override
      public void bind(SupportSQLiteStatement stmt,
          AdvancedWelbeTecEntity entity) {
        stmt.bindLong(1, entity.getWelbeTecId());
      }
    };
    // The update adapter binds the same 25 values as the insert adapter, plus the key again at
    // index 26 for the WHERE clause.
    this.__updateAdapterOfAdvancedWelbeTecEntity = new EntityDeletionOrUpdateAdapter<AdvancedWelbeTecEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite resolve a uniqueness conflict by deleting the conflicting row
        // and keeping this update, instead of failing. Because indexes 1 and 26 both carry
        // getWelbeTecId(), the key set equals the key matched, so an update never moves a row to a
        // new id.
        return "UPDATE OR REPLACE `advanced_auto_conversation` SET `welbeTecId` = ?,`typingDuration` = ?,`messageDelay` = ?,`triggerWords` = ?,`triggerDate` = ?,`triggerTime` = ?,`isCanNotify` = ?,`triggerType` = ?,`conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`callStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`likedCount` = ?,`imageHeightRatio` = ? WHERE `welbeTecId` = ?";
      }

      // Indexes 1 to 25 follow the insert adapter's bind code exactly. Only index 26 is new.
      @Override
      public void bind(SupportSQLiteStatement stmt,
          AdvancedWelbeTecEntity entity) {
        // Unlike the insert, index 1 here is bound without nullif, so an entity with welbeTecId 0
        // sets the key to 0, and only on a row whose key is already 0.
        stmt.bindLong(1, entity.getWelbeTecId());
        stmt.bindLong(2, entity.getTypingDuration());
        stmt.bindLong(3, entity.getMessageDelay());
        if (entity.getTriggerWords() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getTriggerWords());
        }
        stmt.bindLong(5, entity.getTriggerDate());
        stmt.bindLong(6, entity.getTriggerTime());
        final int _tmp = entity.isCanNotify() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // Same enum-to-integer rule as on insert. A null converter result stores NULL in
        // triggerType, and such a row then cannot be matched by the `triggerType = ?` queries
        // below, because an equality test against NULL is never true in SQL.
        final Integer _tmp_1 = __enumConverter.triggerTypeToInt(entity.getTriggerType());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, entity.getConversationId());
        if (entity.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, entity.getTitle());
        }
        if (entity.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, entity.getImageUrl());
        }
        final Integer _tmp_2 = __enumConverter.messageTypeToInt(entity.getMessageType());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_2);
        }
        final Integer _tmp_3 = __enumConverter.directionToInt(entity.getDirection());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_3);
        }
        final Integer _tmp_4 = __enumConverter.deliveryStatusToInt(entity.getDeliveryStatus());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_4);
        }
        final Integer _tmp_5 = __enumConverter.callStatusToInt(entity.getCallStatus());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_5);
        }
        // A null timestamp, or a null result from dateToTimestamp, clears the `time` column to
        // NULL for this row.
        final Long _tmp_6 = __dateConverter.dateToTimestamp(entity.getTimestamp());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_6);
        }
        if (entity.getMediaLength() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, entity.getMediaLength());
        }
        final int _tmp_7 = entity.isExtended() ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        // refContactId and groupMemberId are rewritten like every other column, so an update can
        // move a row to another contact and change which read queries return it.
        stmt.bindLong(19, entity.getRefContactId());
        stmt.bindLong(20, entity.getGroupMemberId());
        final int _tmp_8 = entity.isDownloaded() ? 1 : 0;
        stmt.bindLong(21, _tmp_8);
        final int _tmp_9 = entity.isStarred() ? 1 : 0;
        stmt.bindLong(22, _tmp_9);
        final int _tmp_10 = entity.isRemoved() ? 1 : 0;
        stmt.bindLong(23, _tmp_10);
        stmt.bindLong(24, entity.getLikedCount());
        stmt.bindDouble(25, entity.getImageHeightRatio());
        // Index 26 feeds the WHERE clause. An entity whose id matches no row updates nothing and
        // raises no error.
        stmt.bindLong(26, entity.getWelbeTecId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM advanced_auto_conversation WHERE groupMemberId = ?";
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM advanced_auto_conversation WHERE advanced_auto_conversation.groupMemberId IN (SELECT group_member.groupMemberId FROM group_member WHERE group_member.connectedContactId = ?)";
      }
    };
    // Deletes by key without needing an entity, with the same effect as the deletion adapter on
    // the same id.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM advanced_auto_conversation WHERE welbeTecId = ?";
      }
    };
  }

  /**
   * setTransactionSuccessful() is reached only when the insert does not throw. The finally block always calls endTransaction(),
   * whether or not the insert succeeded.
   */
  @Override
  public long insert(final AdvancedWelbeTecEntity entity) {
    // Room check that this blocking method is not called from inside a suspending transaction,
    // where it could not run on the transaction's thread.
    __db.assertNotSuspendingTransaction();
    // The insert is one statement, but running it in a transaction lets it join a caller's outer
    // transaction. In that case it commits or rolls back together with that transaction.
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the new row's id. When OR IGNORE skips the row, the Android
      // insert call returns -1 instead of an id.
      long _result = __insertionAdapterOfAdvancedWelbeTecEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose welbeTecId equals the entity's, in a transaction of its own or nested in
   * the caller's.
   */
  @Override
  public void delete(final AdvancedWelbeTecEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the entity's key into the shared DELETE and runs it once. An exception here
      // skips setTransactionSuccessful, so the finally block rolls the transaction back.
      __deletionAdapterOfAdvancedWelbeTecEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the row with the entity's welbeTecId. Nothing happens when no row has
   * that id.
   */
  @Override
  public void update(final AdvancedWelbeTecEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() runs the UPDATE OR REPLACE once for this entity. A constraint conflict removes
      // the other row rather than throwing.
      __updateAdapterOfAdvancedWelbeTecEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * One try block covers the whole list. If a delete throws partway through, control reaches endTransaction()
   * without setTransactionSuccessful() having run for any item. An empty list passes straight through to setTransactionSuccessful().
   */
  @Override
  public void deleteAll(final List<AdvancedWelbeTecEntity> entityList) {
    // Same check as in insert(): this method blocks and must not run inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the DELETE once per entity in list order, each by its own
      // welbeTecId, so duplicates in the list just delete nothing the second time.
      __deletionAdapterOfAdvancedWelbeTecEntity.handleMultiple(entityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most one row, since welbeTecId is the key used by the adapters. An id with no row
   * is silently ignored.
   */
  @Override
  public void deleteById(final long welbeTecId) {
    // This method also blocks, so the same suspending-transaction guard runs before anything is
    // acquired.
    __db.assertNotSuspendingTransaction();
    // The statement is obtained and bound before the try block. The finally block passes it back
    // with release() even when execution throws, so every use must release it in the same way.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, welbeTecId);
    // The transaction starts after binding, so a failure while binding happens before any
    // transaction is opened.
    __db.beginTransaction();
    try {
      // The affected-row count returned here is dropped, so the caller cannot tell whether a row
      // existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // This release has to stay after endTransaction() and inside the finally block. Otherwise an exception
      // from executeUpdateDelete() would skip the release.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Emits the rows of one contact with one trigger type, ordered by welbeTecId from highest to
   * lowest, and emits again after every change to advanced_auto_conversation.
   */
  @Override
  public LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndTriggerType(
      final long refContactId, final AdvancedWelbeTecEntity.TriggerType triggerType) {
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? ORDER BY welbeTecId DESC";
    // The query is taken from Room's pool with room for 2 arguments. It is handed back only in the
    // Callable's finalize(), so it stays bound for as long as the LiveData needs to rerun it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // A trigger type that converts to null binds NULL, and `triggerType = NULL` matches no row, so
    // the LiveData then emits an empty list.
    final Integer _tmp = __enumConverter.triggerTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The table list decides when the query reruns: only writes to advanced_auto_conversation
    // trigger it. The false argument means the Callable runs without a surrounding transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"advanced_auto_conversation"}, false, new Callable<List<AdvancedWelbeTecEntity>>() {
      @Override
      public List<AdvancedWelbeTecEntity> call() throws Exception {
        // Each run queries with the same bound statement. No cursor copy is requested and no
        // cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run. getColumnIndexOrThrow throws if a name is
          // missing, so renaming a column without updating these names fails at read time, not
          // silently.
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          // Columns are looked up by name, not by position, so the SELECT * column order does not
          // matter here. The pairs data→title and time→timestamp must still match the insert
          // adapter.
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
          // The list is sized from the row count up front. With no matching rows the method
          // returns an empty list, never null.
          final List<AdvancedWelbeTecEntity> _result = new ArrayList<AdvancedWelbeTecEntity>(_cursor.getCount());
          // One AdvancedWelbeTecEntity is built per cursor row, in the ORDER BY order of the SQL.
          while (_cursor.moveToNext()) {
            final AdvancedWelbeTecEntity _item;
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            // Nullable text columns are checked with isNull before getString, so a NULL stays null
            // in the entity instead of being read through getString.
            if (_cursor.isNull(_cursorIndexOfTriggerWords)) {
              _tmpTriggerWords = null;
            } else {
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            }
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsCanNotify);
            // Any non-zero stored value gives true. For example, 1 and 5 both read as true, and
            // only 0 reads as false.
            _tmpIsCanNotify = _tmp_1 != 0;
            final Integer _tmp_2;
            // A NULL trigger type reaches intToTriggerType as null, not as 0, so a stored 0 and a
            // NULL can map to different enum values.
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedWelbeTecEntity.TriggerType _tmpTriggerType;
            _tmpTriggerType = __enumConverter.intToTriggerType(_tmp_2);
            // The constructor takes the first eight columns, in the argument order shown. Every
            // other field is filled afterwards through setters, so a new column needs either a
            // constructor argument or a setter call here.
            _item = new AdvancedWelbeTecEntity(_tmpWelbeTecId,_tmpTypingDuration,_tmpMessageDelay,_tmpTriggerWords,_tmpTriggerDate,_tmpTriggerTime,_tmpIsCanNotify,_tmpTriggerType);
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
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageType);
            }
            final ConversationEntity.MessageType _tmpMessageType;
            // A NULL `type` column reaches intToMessageType as null instead of the default int 0.
            _tmpMessageType = __enumConverter.intToMessageType(_tmp_3);
            _item.setMessageType(_tmpMessageType);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDirection);
            }
            final ConversationEntity.Direction _tmpDirection;
            _tmpDirection = __enumConverter.intToDirection(_tmp_4);
            _item.setDirection(_tmpDirection);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            final ConversationEntity.DeliveryStatus _tmpDeliveryStatus;
            _tmpDeliveryStatus = __enumConverter.intToDeliveryStatus(_tmp_5);
            _item.setDeliveryStatus(_tmpDeliveryStatus);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            final ConversationEntity.CallStatus _tmpCallStatus;
            _tmpCallStatus = __enumConverter.intToCallStatus(_tmp_6);
            _item.setCallStatus(_tmpCallStatus);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            // The `time` column becomes a Date through DateConverter. A NULL column passes null
            // into timestampToDate.
            _tmpTimestamp = __dateConverter.timestampToDate(_tmp_7);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsExtended);
            // isExtended uses the same non-zero test as isCanNotify.
            _tmpIsExtended = _tmp_8 != 0;
            _item.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_9 != 0;
            _item.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_10 != 0;
            _item.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_11 != 0;
            _item.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            // imageHeightRatio is read as a float from a value bound with bindDouble, so the
            // stored double is narrowed back to float precision.
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _item.setImageHeightRatio(_tmpImageHeightRatio);
            _result.add(_item);
          }
          // The finished list is returned to the LiveData, which publishes it to observers.
          return _result;
        } finally {
          // The cursor is closed on every run, even when a column lookup throws, while the pooled
          // statement stays open for the next run.
          _cursor.close();
        }
      }

      // Releasing here, when the Callable is garbage-collected, returns the pooled query. Before
      // that, every rerun reuses the same bound arguments.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the rows of one contact and trigger type that have at least one auto_trigger_words row
   * pointing at them whose word is LIKE the given pattern, highest welbeTecId first.
   */
  @Override
  public LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndWord(
      final long refContactId, final String word,
      final AdvancedWelbeTecEntity.TriggerType triggerType) {
    // The third argument goes to LIKE without escaping. A % or _ in it acts as a wildcard, and
    // matching is limited to trigger words belonging to the same row through
    // aac.welbeTecId.
    final String _sql = "SELECT * FROM advanced_auto_conversation aac WHERE refContactId = ? AND triggerType = ? AND EXISTS (SELECT * FROM auto_trigger_words WHERE refWelbeTecId = aac.welbeTecId AND word LIKE (?)) ORDER BY welbeTecId DESC";
    // Three arguments are bound in the order they appear in the SQL: contact id, trigger type
    // integer, then the LIKE pattern.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // As in the query above, a trigger type that converts to null makes the `triggerType = ?` test
    // fail for every row, so the list comes back empty.
    final Integer _tmp = __enumConverter.triggerTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null word binds NULL, and `word LIKE NULL` is never true, so no row passes the EXISTS test
    // and the result is empty.
    if (word == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, word);
    }
    // Both tables are watched, so adding or removing a trigger word also reruns the query, because
    // it changes which rows pass the EXISTS filter.
    return __db.getInvalidationTracker().createLiveData(new String[] {"advanced_auto_conversation",
        "auto_trigger_words"}, false, new Callable<List<AdvancedWelbeTecEntity>>() {
      @Override
      public List<AdvancedWelbeTecEntity> call() throws Exception {
        // Apart from the filter, the mapping below builds each entity exactly as the query by
        // trigger type does, column by column.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          // The `data` column fills the title, matching the insert adapter, which stores
          // getTitle() in `data`.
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
          // A row appears at most once, however many of its trigger words match, because EXISTS
          // only tests for a match and does not join the word rows in.
          final List<AdvancedWelbeTecEntity> _result = new ArrayList<AdvancedWelbeTecEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdvancedWelbeTecEntity _item;
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            if (_cursor.isNull(_cursorIndexOfTriggerWords)) {
              _tmpTriggerWords = null;
            } else {
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            }
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp_1 != 0;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedWelbeTecEntity.TriggerType _tmpTriggerType;
            _tmpTriggerType = __enumConverter.intToTriggerType(_tmp_2);
            // The entity gets only its own columns. The matched trigger-word rows are not attached
            // to it here, and its triggerWords value comes from its own column.
            _item = new AdvancedWelbeTecEntity(_tmpWelbeTecId,_tmpTypingDuration,_tmpMessageDelay,_tmpTriggerWords,_tmpTriggerDate,_tmpTriggerTime,_tmpIsCanNotify,_tmpTriggerType);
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
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageType);
            }
            final ConversationEntity.MessageType _tmpMessageType;
            _tmpMessageType = __enumConverter.intToMessageType(_tmp_3);
            _item.setMessageType(_tmpMessageType);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDirection);
            }
            final ConversationEntity.Direction _tmpDirection;
            _tmpDirection = __enumConverter.intToDirection(_tmp_4);
            _item.setDirection(_tmpDirection);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            final ConversationEntity.DeliveryStatus _tmpDeliveryStatus;
            _tmpDeliveryStatus = __enumConverter.intToDeliveryStatus(_tmp_5);
            _item.setDeliveryStatus(_tmpDeliveryStatus);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            final ConversationEntity.CallStatus _tmpCallStatus;
            _tmpCallStatus = __enumConverter.intToCallStatus(_tmp_6);
            _item.setCallStatus(_tmpCallStatus);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            // The DateConverter turns the stored Long back into a Date, the reverse of
            // dateToTimestamp in the binders.
            _tmpTimestamp = __dateConverter.timestampToDate(_tmp_7);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_8 != 0;
            _item.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_9 != 0;
            _item.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_10 != 0;
            _item.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_11 != 0;
            _item.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _item.setImageHeightRatio(_tmpImageHeightRatio);
            _result.add(_item);
          }
          // An empty list, not null, is emitted when nothing matches.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns this query's pooled statement once the Callable is no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the rows of one contact and trigger type whose triggerTime is not below the given value.
   * For example, with stored times 90, 100 and 150 and an argument of 100, it emits the rows for
   * 150 then 100.
   */
  @Override
  public LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndTriggerTime(
      final long refContactId, final long triggerTime,
      final AdvancedWelbeTecEntity.TriggerType triggerType) {
    // Keeps the rows at or after the given triggerTime. Rows whose
    // triggerTime equals the argument are included, and the latest triggerTime comes first.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? AND triggerType = ? AND triggerTime >= ? ORDER BY triggerTime DESC";
    // The three placeholders appear in the SQL as contact, trigger type, then time, and the binds
    // below follow that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    _argIndex = 2;
    // A null converter result binds NULL here too, which leaves the list empty.
    final Integer _tmp = __enumConverter.triggerTypeToInt(triggerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // triggerTime goes last because its placeholder comes after the triggerType one in the WHERE
    // clause.
    _argIndex = 3;
    _statement.bindLong(_argIndex, triggerTime);
    // Only advanced_auto_conversation is watched. The time argument stays fixed, so the same
    // cutoff applies on every rerun.
    return __db.getInvalidationTracker().createLiveData(new String[] {"advanced_auto_conversation"}, false, new Callable<List<AdvancedWelbeTecEntity>>() {
      @Override
      public List<AdvancedWelbeTecEntity> call() throws Exception {
        // Each rerun reads the whole filtered result again rather than only the changed rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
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
          final List<AdvancedWelbeTecEntity> _result = new ArrayList<AdvancedWelbeTecEntity>(_cursor.getCount());
          // Rows come in descending triggerTime order. Rows with equal triggerTime have no ORDER
          // BY tie-break, so their relative order is up to SQLite.
          while (_cursor.moveToNext()) {
            final AdvancedWelbeTecEntity _item;
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            if (_cursor.isNull(_cursorIndexOfTriggerWords)) {
              _tmpTriggerWords = null;
            } else {
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            }
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            // triggerTime is read with getLong and passed to the constructor, so the value that
            // passed the `>=` filter is the one the entity holds.
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp_1 != 0;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedWelbeTecEntity.TriggerType _tmpTriggerType;
            _tmpTriggerType = __enumConverter.intToTriggerType(_tmp_2);
            // Built exactly as in the other list queries: constructor for the first eight columns,
            // setters for the rest.
            _item = new AdvancedWelbeTecEntity(_tmpWelbeTecId,_tmpTypingDuration,_tmpMessageDelay,_tmpTriggerWords,_tmpTriggerDate,_tmpTriggerTime,_tmpIsCanNotify,_tmpTriggerType);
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
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMessageType);
            }
            final ConversationEntity.MessageType _tmpMessageType;
            _tmpMessageType = __enumConverter.intToMessageType(_tmp_3);
            _item.setMessageType(_tmpMessageType);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDirection);
            }
            final ConversationEntity.Direction _tmpDirection;
            _tmpDirection = __enumConverter.intToDirection(_tmp_4);
            _item.setDirection(_tmpDirection);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            final ConversationEntity.DeliveryStatus _tmpDeliveryStatus;
            _tmpDeliveryStatus = __enumConverter.intToDeliveryStatus(_tmp_5);
            _item.setDeliveryStatus(_tmpDeliveryStatus);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            final ConversationEntity.CallStatus _tmpCallStatus;
            _tmpCallStatus = __enumConverter.intToCallStatus(_tmp_6);
            _item.setCallStatus(_tmpCallStatus);
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            _tmpTimestamp = __dateConverter.timestampToDate(_tmp_7);
            _item.setTimestamp(_tmpTimestamp);
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _item.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_8 != 0;
            _item.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_9 != 0;
            _item.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_10 != 0;
            _item.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_11 != 0;
            _item.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _item.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _item.setImageHeightRatio(_tmpImageHeightRatio);
            _result.add(_item);
          }
          // The list is never null. It is empty when no row reaches the cutoff.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query when the Callable is collected, so the bound contact, type and
      // time are no longer kept.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the single row with the given welbeTecId, or null when there is none, and emits again
   * after any write to the table.
   */
  @Override
  public LiveData<AdvancedWelbeTecEntity> getById(final long welbeTecId) {
    // LIMIT 1 stops after the first match, so at most one entity is ever built.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE welbeTecId = ? LIMIT 1";
    // One argument slot, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, welbeTecId);
    // This Callable returns one entity rather than a list. Every change to the table reruns it,
    // even when the change concerns another row.
    return __db.getInvalidationTracker().createLiveData(new String[] {"advanced_auto_conversation"}, false, new Callable<AdvancedWelbeTecEntity>() {
      @Override
      public AdvancedWelbeTecEntity call() throws Exception {
        // No cursor copy is requested because the result is read in a single pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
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
          // The result stays null unless the cursor has a first row.
          final AdvancedWelbeTecEntity _result;
          // moveToFirst() returns false on an empty result, which leads to the null branch at the
          // end. A deleted row therefore shows up to observers as null.
          if (_cursor.moveToFirst()) {
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            final long _tmpTypingDuration;
            _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
            final long _tmpMessageDelay;
            _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
            final String _tmpTriggerWords;
            if (_cursor.isNull(_cursorIndexOfTriggerWords)) {
              _tmpTriggerWords = null;
            } else {
              _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
            }
            final long _tmpTriggerDate;
            _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
            final long _tmpTriggerTime;
            _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
            final boolean _tmpIsCanNotify;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
            _tmpIsCanNotify = _tmp != 0;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTriggerType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfTriggerType);
            }
            final AdvancedWelbeTecEntity.TriggerType _tmpTriggerType;
            _tmpTriggerType = __enumConverter.intToTriggerType(_tmp_1);
            // The same constructor and setter sequence as the list queries is applied to this one
            // row.
            _result = new AdvancedWelbeTecEntity(_tmpWelbeTecId,_tmpTypingDuration,_tmpMessageDelay,_tmpTriggerWords,_tmpTriggerDate,_tmpTriggerTime,_tmpIsCanNotify,_tmpTriggerType);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _result.setConversationId(_tmpConversationId);
            final String _tmpTitle;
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
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMessageType);
            }
            final ConversationEntity.MessageType _tmpMessageType;
            _tmpMessageType = __enumConverter.intToMessageType(_tmp_2);
            _result.setMessageType(_tmpMessageType);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfDirection);
            }
            final ConversationEntity.Direction _tmpDirection;
            _tmpDirection = __enumConverter.intToDirection(_tmp_3);
            _result.setDirection(_tmpDirection);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            final ConversationEntity.DeliveryStatus _tmpDeliveryStatus;
            _tmpDeliveryStatus = __enumConverter.intToDeliveryStatus(_tmp_4);
            _result.setDeliveryStatus(_tmpDeliveryStatus);
            final Integer _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            final ConversationEntity.CallStatus _tmpCallStatus;
            _tmpCallStatus = __enumConverter.intToCallStatus(_tmp_5);
            _result.setCallStatus(_tmpCallStatus);
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            final Date _tmpTimestamp;
            _tmpTimestamp = __dateConverter.timestampToDate(_tmp_6);
            _result.setTimestamp(_tmpTimestamp);
            final String _tmpMediaLength;
            if (_cursor.isNull(_cursorIndexOfMediaLength)) {
              _tmpMediaLength = null;
            } else {
              _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
            }
            _result.setMediaLength(_tmpMediaLength);
            final boolean _tmpIsExtended;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfIsExtended);
            _tmpIsExtended = _tmp_7 != 0;
            _result.setIsExtended(_tmpIsExtended);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _result.setRefContactId(_tmpRefContactId);
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _result.setGroupMemberId(_tmpGroupMemberId);
            final boolean _tmpIsDownloaded;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsDownloaded);
            _tmpIsDownloaded = _tmp_8 != 0;
            _result.setIsDownloaded(_tmpIsDownloaded);
            final boolean _tmpIsStarred;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIsStarred);
            _tmpIsStarred = _tmp_9 != 0;
            _result.setIsStarred(_tmpIsStarred);
            final boolean _tmpIsRemoved;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIsRemoved);
            _tmpIsRemoved = _tmp_10 != 0;
            _result.setIsRemoved(_tmpIsRemoved);
            final int _tmpLikedCount;
            _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
            _result.setLikedCount(_tmpLikedCount);
            final float _tmpImageHeightRatio;
            _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
            _result.setImageHeightRatio(_tmpImageHeightRatio);
          } else {
            // An id with no row yields null instead of an exception, so observers must handle a
            // null value.
            _result = null;
          }
          // Returned inside try, so the finally block still closes the cursor.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns this query's pooled statement when the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits every row of one contact, ordered by ascending welbeTecId, each wrapped in an
   * AdvancedWelbeTecRecord together with the auto_trigger_words rows whose refWelbeTecId equals
   * that row's id.
   */
  @Override
  public LiveData<List<AdvancedWelbeTecRecord>> getAllByRefContactId(
      final long refContactId) {
    // There is no trigger-type filter here, so rows of every trigger type for the contact are
    // returned.
    final String _sql = "SELECT * FROM advanced_auto_conversation WHERE refContactId = ? ORDER BY welbeTecId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    // Both tables are watched, so a change to the trigger words alone also rebuilds the records.
    return __db.getInvalidationTracker().createLiveData(new String[] {"auto_trigger_words",
        "advanced_auto_conversation"}, false, new Callable<List<AdvancedWelbeTecRecord>>() {
      @Override
      public List<AdvancedWelbeTecRecord> call() throws Exception {
        // Passing true lets DBUtil copy the result into memory. This cursor is walked twice, with
        // the trigger-word query running between the two passes.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfWelbeTecId = CursorUtil.getColumnIndexOrThrow(_cursor, "welbeTecId");
          final int _cursorIndexOfTypingDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "typingDuration");
          final int _cursorIndexOfMessageDelay = CursorUtil.getColumnIndexOrThrow(_cursor, "messageDelay");
          final int _cursorIndexOfTriggerWords = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerWords");
          final int _cursorIndexOfTriggerDate = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerDate");
          final int _cursorIndexOfTriggerTime = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerTime");
          final int _cursorIndexOfIsCanNotify = CursorUtil.getColumnIndexOrThrow(_cursor, "isCanNotify");
          final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "triggerType");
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
          // Maps each welbeTecId to the list that will hold its trigger words. The same list
          // objects are handed to the records, so filling the map fills the records.
          final LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>> _collectionTriggerWords = new LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>>();
          // First pass: only the key column is read, to register every distinct id before the
          // words are fetched.
          while (_cursor.moveToNext()) {
            // A NULL key gets no entry, and its record later receives a fresh empty list.
            if (!_cursor.isNull(_cursorIndexOfWelbeTecId)) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfWelbeTecId);
              // If two rows share an id, both reuse the first list created, so they end up holding
              // the same words.
              ArrayList<WelbeTecTriggerWordEntity> _tmpTriggerWordsCollection = _collectionTriggerWords.get(_tmpKey);
              if (_tmpTriggerWordsCollection == null) {
                _tmpTriggerWordsCollection = new ArrayList<WelbeTecTriggerWordEntity>();
                _collectionTriggerWords.put(_tmpKey, _tmpTriggerWordsCollection);
              }
            }
          }
          // Rewinds to before the first row so that the moveToNext() loop below starts again at
          // row 0.
          _cursor.moveToPosition(-1);
          // Loads the trigger words for all collected ids in one query, or in chunks of up to 999
          // ids, and appends them to the lists in the map.
          __fetchRelationshipautoTriggerWordsAscomTellavioFakechatTelefunRoomEntitiesWelbeTecTriggerWordEntity(_collectionTriggerWords);
          // Second pass: one record per cursor row, in ascending welbeTecId order.
          final List<AdvancedWelbeTecRecord> _result = new ArrayList<AdvancedWelbeTecRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdvancedWelbeTecRecord _item;
            final AdvancedWelbeTecEntity _tmpEntity;
            // The entity is left null only when all 25 columns are NULL at once. If any single
            // column has a value, a full entity is built.
            if (_cursor.isNull(_cursorIndexOfWelbeTecId) && _cursor.isNull(_cursorIndexOfTypingDuration) && _cursor.isNull(_cursorIndexOfMessageDelay) && _cursor.isNull(_cursorIndexOfTriggerWords) && _cursor.isNull(_cursorIndexOfTriggerDate) && _cursor.isNull(_cursorIndexOfTriggerTime) && _cursor.isNull(_cursorIndexOfIsCanNotify) && _cursor.isNull(_cursorIndexOfTriggerType) && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfDeliveryStatus) && _cursor.isNull(_cursorIndexOfCallStatus) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfMediaLength) && _cursor.isNull(_cursorIndexOfIsExtended) && _cursor.isNull(_cursorIndexOfRefContactId) && _cursor.isNull(_cursorIndexOfGroupMemberId) && _cursor.isNull(_cursorIndexOfIsDownloaded) && _cursor.isNull(_cursorIndexOfIsStarred) && _cursor.isNull(_cursorIndexOfIsRemoved) && _cursor.isNull(_cursorIndexOfLikedCount) && _cursor.isNull(_cursorIndexOfImageHeightRatio)) {
              _tmpEntity = null;
            } else {
              final long _tmpWelbeTecId;
              _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
              final long _tmpTypingDuration;
              _tmpTypingDuration = _cursor.getLong(_cursorIndexOfTypingDuration);
              final long _tmpMessageDelay;
              _tmpMessageDelay = _cursor.getLong(_cursorIndexOfMessageDelay);
              final String _tmpTriggerWords;
              if (_cursor.isNull(_cursorIndexOfTriggerWords)) {
                _tmpTriggerWords = null;
              } else {
                _tmpTriggerWords = _cursor.getString(_cursorIndexOfTriggerWords);
              }
              final long _tmpTriggerDate;
              _tmpTriggerDate = _cursor.getLong(_cursorIndexOfTriggerDate);
              final long _tmpTriggerTime;
              _tmpTriggerTime = _cursor.getLong(_cursorIndexOfTriggerTime);
              final boolean _tmpIsCanNotify;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsCanNotify);
              _tmpIsCanNotify = _tmp != 0;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfTriggerType)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfTriggerType);
              }
              final AdvancedWelbeTecEntity.TriggerType _tmpTriggerType;
              _tmpTriggerType = __enumConverter.intToTriggerType(_tmp_1);
              // Entity construction matches the other read paths. Only the pairing with trigger
              // words is new here.
              _tmpEntity = new AdvancedWelbeTecEntity(_tmpWelbeTecId,_tmpTypingDuration,_tmpMessageDelay,_tmpTriggerWords,_tmpTriggerDate,_tmpTriggerTime,_tmpIsCanNotify,_tmpTriggerType);
              final long _tmpConversationId;
              _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
              _tmpEntity.setConversationId(_tmpConversationId);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              _tmpEntity.setTitle(_tmpTitle);
              final String _tmpImageUrl;
              if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                _tmpImageUrl = null;
              } else {
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              }
              _tmpEntity.setImageUrl(_tmpImageUrl);
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfMessageType)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfMessageType);
              }
              final ConversationEntity.MessageType _tmpMessageType;
              _tmpMessageType = __enumConverter.intToMessageType(_tmp_2);
              _tmpEntity.setMessageType(_tmpMessageType);
              final Integer _tmp_3;
              if (_cursor.isNull(_cursorIndexOfDirection)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getInt(_cursorIndexOfDirection);
              }
              final ConversationEntity.Direction _tmpDirection;
              _tmpDirection = __enumConverter.intToDirection(_tmp_3);
              _tmpEntity.setDirection(_tmpDirection);
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
              }
              final ConversationEntity.DeliveryStatus _tmpDeliveryStatus;
              _tmpDeliveryStatus = __enumConverter.intToDeliveryStatus(_tmp_4);
              _tmpEntity.setDeliveryStatus(_tmpDeliveryStatus);
              final Integer _tmp_5;
              if (_cursor.isNull(_cursorIndexOfCallStatus)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getInt(_cursorIndexOfCallStatus);
              }
              final ConversationEntity.CallStatus _tmpCallStatus;
              _tmpCallStatus = __enumConverter.intToCallStatus(_tmp_5);
              _tmpEntity.setCallStatus(_tmpCallStatus);
              final Long _tmp_6;
              if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getLong(_cursorIndexOfTimestamp);
              }
              final Date _tmpTimestamp;
              _tmpTimestamp = __dateConverter.timestampToDate(_tmp_6);
              _tmpEntity.setTimestamp(_tmpTimestamp);
              final String _tmpMediaLength;
              if (_cursor.isNull(_cursorIndexOfMediaLength)) {
                _tmpMediaLength = null;
              } else {
                _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
              }
              _tmpEntity.setMediaLength(_tmpMediaLength);
              final boolean _tmpIsExtended;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsExtended);
              _tmpIsExtended = _tmp_7 != 0;
              _tmpEntity.setIsExtended(_tmpIsExtended);
              final long _tmpRefContactId;
              _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
              _tmpEntity.setRefContactId(_tmpRefContactId);
              final long _tmpGroupMemberId;
              _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
              _tmpEntity.setGroupMemberId(_tmpGroupMemberId);
              final boolean _tmpIsDownloaded;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsDownloaded);
              _tmpIsDownloaded = _tmp_8 != 0;
              _tmpEntity.setIsDownloaded(_tmpIsDownloaded);
              final boolean _tmpIsStarred;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsStarred);
              _tmpIsStarred = _tmp_9 != 0;
              _tmpEntity.setIsStarred(_tmpIsStarred);
              final boolean _tmpIsRemoved;
              final int _tmp_10;
              _tmp_10 = _cursor.getInt(_cursorIndexOfIsRemoved);
              _tmpIsRemoved = _tmp_10 != 0;
              _tmpEntity.setIsRemoved(_tmpIsRemoved);
              final int _tmpLikedCount;
              _tmpLikedCount = _cursor.getInt(_cursorIndexOfLikedCount);
              _tmpEntity.setLikedCount(_tmpLikedCount);
              final float _tmpImageHeightRatio;
              _tmpImageHeightRatio = _cursor.getFloat(_cursorIndexOfImageHeightRatio);
              _tmpEntity.setImageHeightRatio(_tmpImageHeightRatio);
            }
            final ArrayList<WelbeTecTriggerWordEntity> _tmpTriggerWordsCollection_1;
            // The words are found again by the row's key. For a non-NULL key the map always has a
            // list, because the first pass added one.
            if (!_cursor.isNull(_cursorIndexOfWelbeTecId)) {
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfWelbeTecId);
              _tmpTriggerWordsCollection_1 = _collectionTriggerWords.get(_tmpKey_1);
            } else {
              _tmpTriggerWordsCollection_1 = null;
            }
            // Falls back to a new empty list, so setTriggerWords never receives null.
            final ArrayList<WelbeTecTriggerWordEntity> _tmpTriggerWordsCollection = _tmpTriggerWordsCollection_1 != null ? _tmpTriggerWordsCollection_1 : new ArrayList<WelbeTecTriggerWordEntity>();
            // Each record gets the entity, or null when the row was entirely NULL, and its word
            // list.
            _item = new AdvancedWelbeTecRecord();
            _item.setEntity(_tmpEntity);
            // The list passed here is the one held in the map, not a copy.
            _item.setTriggerWords(_tmpTriggerWordsCollection);
            _result.add(_item);
          }
          // The returned list has one record per cursor row and is empty when the contact has no
          // rows.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query once the Callable is collected. The inner trigger-word queries
      // release nothing here, because their pooled statements are not released anywhere in the
      // shown code.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Attaches trigger-word rows to the lists held in _map, keyed by welbeTecId. It appends
   * to the existing lists and does not replace them. An id with no matching words keeps its empty
   * list.
   */
  private void __fetchRelationshipautoTriggerWordsAscomTellavioFakechatTelefunRoomEntitiesWelbeTecTriggerWordEntity(
      final LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>> _map) {
    // With no keys there is nothing to look up, so no query runs and an empty IN () is never
    // built.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are fetched in chunks of 999 to stay within SQLite's bind-argument limit.
    if (_map.size() > 999) {
      // Splits the keys into chunks and recurses on each. For example, 2500 keys become chunks of
      // 999, 999 and 502, each chunk running one query of its own.
      LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>>(999);
      int _tmpIndex = 0;
      // _mapIndex walks the full map while _tmpIndex counts entries in the current chunk.
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A chunk is flushed as soon as it holds 999 entries. Its values are the same list objects
        // as in _map, so words land in the caller's lists.
        if (_tmpIndex == 999) {
          __fetchRelationshipautoTriggerWordsAscomTellavioFakechatTelefunRoomEntitiesWelbeTecTriggerWordEntity(_tmpInnerMap);
          // A new chunk map is started so the flushed keys are not queried again.
          _tmpInnerMap = new LongSparseArray<ArrayList<WelbeTecTriggerWordEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the final partial chunk, here the last 502 keys. When the size is an exact
      // multiple of 999, _tmpIndex is 0 and nothing is left to flush.
      if(_tmpIndex > 0) {
        __fetchRelationshipautoTriggerWordsAscomTellavioFakechatTelefunRoomEntitiesWelbeTecTriggerWordEntity(_tmpInnerMap);
      }
      // The whole map was handled chunk by chunk, so the single-query path below is skipped.
      return;
    }
    // For at most 999 keys, a single SELECT with one placeholder per key is built.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `triggerWordId`,`refWelbeTecId`,`word`,`wordType` FROM `auto_trigger_words` WHERE `refWelbeTecId` IN (");
    final int _inputSize = _map.size();
    // appendPlaceholders writes "?" once per key, separated by commas. For 3 keys the clause
    // becomes IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count. The query has no other parameters.
    final int _argCount = 0 + _inputSize;
    // Acquired from Room's pool with exactly as many slots as placeholders.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order. LongSparseArray keeps its keys sorted, and IN does
    // not depend on order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // This runs inside the caller's Callable while its own cursor is still open and rewound.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is looked up by name. If it is absent, the method returns and leaves every
      // list as it was, so those records have empty word lists.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "refWelbeTecId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed positions follow the column order in the SELECT above. Reordering that SELECT
      // without changing these numbers would read the wrong columns.
      final int _cursorIndexOfTriggerWordId = 0;
      final int _cursorIndexOfRefWelbeTecId = 1;
      final int _cursorIndexOfWord = 2;
      final int _cursorIndexOfWordType = 3;
      // Word rows come in whatever order SQLite returns them, since the query has no ORDER BY.
      while (_cursor.moveToNext()) {
        // A word row with a NULL refWelbeTecId cannot be matched to any list and is skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Only keys in this chunk's map are found. A row for another key would return null and
          // be skipped.
          final ArrayList<WelbeTecTriggerWordEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final WelbeTecTriggerWordEntity _item_1;
            final long _tmpTriggerWordId;
            _tmpTriggerWordId = _cursor.getLong(_cursorIndexOfTriggerWordId);
            final long _tmpRefWelbeTecId;
            _tmpRefWelbeTecId = _cursor.getLong(_cursorIndexOfRefWelbeTecId);
            final String _tmpWord;
            if (_cursor.isNull(_cursorIndexOfWord)) {
              _tmpWord = null;
            } else {
              _tmpWord = _cursor.getString(_cursorIndexOfWord);
            }
            // A NULL wordType becomes null before conversion, not 0.
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfWordType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfWordType);
            }
            final MatchMode _tmpWordType;
            // The word type is read back through intToMatchMode into a MatchMode. A NULL column is
            // passed in as null.
            _tmpWordType = __enumConverter.intToMatchMode(_tmp_1);
            // Built with all four selected columns, passed in the SELECT's column order.
            _item_1 = new WelbeTecTriggerWordEntity(_tmpTriggerWordId,_tmpRefWelbeTecId,_tmpWord,_tmpWordType);
            // Appended to the shared list, so the record or records holding this list see the word
            // without further copying.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed even when the key column is missing and the method returns early.
      _cursor.close();
    }
  }

  /**
   * Returns an empty list. The converters this class uses are the two fields created directly
   * above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
