package app.welbetec.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.i0_2;

import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.converter.DateConverter;
import app.converter.EnumConverter;

/**
 * Every write follows one order: d() and e() first, C() only after the write succeeds, and i() in
 * finally, so i() runs even when the write throws.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WelbeTecDaoImpl implements WelbeTecDao {
  private final i0_2 database;

  private final r0.g_2<WelbeTecEntity> insertAdapter;

  // Enum fields are stored as nullable integers and dates as nullable longs. Both converters are
  // built here.
  private final EnumConverter enumConverters = new EnumConverter();

  private final DateConverter timeConverters = new DateConverter();

  private final r0.f_2<WelbeTecEntity> deleteAdapter;

  private final r0.f_2<WelbeTecEntity> updateAdapter;

  private final r0.l_2 deleteByIdStatement;

  public WelbeTecDaoImpl(i0_2 __db) {
    this.database = __db;
    this.insertAdapter = new r0.g_2<WelbeTecEntity>(__db) {
      @Override
      public String d() {
        // OR IGNORE skips a conflicting row instead of replacing it. nullif(?, 0) binds NULL for
        // an id of 0, so an unset id is never stored as 0.
        return "INSERT OR IGNORE INTO `auto_conversation` (`welbeTecId`,`conversationId`,`data`,`imageUrl`,`type`,`messageDirection`,`deliveryStatus`,`callStatus`,`time`,`mediaLength`,`isExtended`,`refContactId`,`groupMemberId`,`isDownloaded`,`isStarred`,`isRemoved`,`likedCount`,`imageHeightRatio`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(u0.k_2 statement, WelbeTecEntity entity) {
        // Placeholders are positional and follow the column list: 3 `data` from getTitle, 4
        // `imageUrl` from getPreview, 10 `mediaLength` from getBody, 11 `isExtended` from
        // isPinned, 12 `refContactId` from getLastReadTime, 13 `groupMemberId` from
        // getUpdatedTime. Reordering either side shifts every later value.
        statement.I(1, entity.getWelbeTecId());
        statement.I(2, entity.getConversationId());
        if (entity.getTitle() == null) {
          statement.e0(3);
        } else {
          statement.s(3, entity.getTitle());
        }
        if (entity.getPreview() == null) {
          statement.e0(4);
        } else {
          statement.s(4, entity.getPreview());
        }
        final Integer _tmp = enumConverters.conversationKindToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.e0(5);
        } else {
          statement.I(5, _tmp);
        }
        final Integer _tmp_1 = enumConverters.conversationModeToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.e0(6);
        } else {
          statement.I(6, _tmp_1);
        }
        final Integer _tmp_2 = enumConverters.conversationStateToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.e0(7);
        } else {
          statement.I(7, _tmp_2);
        }
        final Integer _tmp_3 = enumConverters.conversationTypeToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.e0(8);
        } else {
          statement.I(8, _tmp_3);
        }
        // The same null check guards the boxed Long from the date converter.
        final Long _tmp_4 = timeConverters.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.e0(9);
        } else {
          statement.I(9, _tmp_4);
        }
        if (entity.getBody() == null) {
          statement.e0(10);
        } else {
          statement.s(10, entity.getBody());
        }
        // Booleans are stored as 1 or 0. They are read back with != 0, so any non-zero stored
        // value reads as true.
        final int _tmp_5 = entity.isPinned() ? 1 : 0;
        statement.I(11, _tmp_5);
        statement.I(12, entity.getLastReadTime());
        statement.I(13, entity.getUpdatedTime());
        final int _tmp_6 = entity.isArchived() ? 1 : 0;
        statement.I(14, _tmp_6);
        final int _tmp_7 = entity.isHidden() ? 1 : 0;
        statement.I(15, _tmp_7);
        final int _tmp_8 = entity.isForwarded() ? 1 : 0;
        statement.I(16, _tmp_8);
        statement.I(17, entity.getUnreadCount());
        // The float here is read back with getFloat.
        statement.z(18, entity.getProgress());
      }
    };
    this.deleteAdapter = new r0.f_2<WelbeTecEntity>(__db) {
      @Override
      public String d() {
        // Matches on welbeTecId only; every other field of the entity is ignored.
        return "DELETE FROM `auto_conversation` WHERE `welbeTecId` = ?";
      }

      @Override
      public void g(u0.k_2 statement, WelbeTecEntity entity) {
        statement.I(1, entity.getWelbeTecId());
      }
    };
    this.updateAdapter = new r0.f_2<WelbeTecEntity>(__db) {
      @Override
      public String d() {
        // OR REPLACE means that when the new values violate a uniqueness constraint, SQLite
        // removes the conflicting rows instead of failing.
        return "UPDATE OR REPLACE `auto_conversation` SET `welbeTecId` = ?,`conversationId` = ?,`data` = ?,`imageUrl` = ?,`type` = ?,`messageDirection` = ?,`deliveryStatus` = ?,`callStatus` = ?,`time` = ?,`mediaLength` = ?,`isExtended` = ?,`refContactId` = ?,`groupMemberId` = ?,`isDownloaded` = ?,`isStarred` = ?,`isRemoved` = ?,`likedCount` = ?,`imageHeightRatio` = ? WHERE `welbeTecId` = ?";
      }

      @Override
      public void g(u0.k_2 statement, WelbeTecEntity entity) {
        statement.I(1, entity.getWelbeTecId());
        statement.I(2, entity.getConversationId());
        if (entity.getTitle() == null) {
          statement.e0(3);
        } else {
          statement.s(3, entity.getTitle());
        }
        if (entity.getPreview() == null) {
          statement.e0(4);
        } else {
          statement.s(4, entity.getPreview());
        }
        final Integer _tmp = enumConverters.conversationKindToInt(entity.getMessageType());
        if (_tmp == null) {
          statement.e0(5);
        } else {
          statement.I(5, _tmp);
        }
        final Integer _tmp_1 = enumConverters.conversationModeToInt(entity.getDirection());
        if (_tmp_1 == null) {
          statement.e0(6);
        } else {
          statement.I(6, _tmp_1);
        }
        final Integer _tmp_2 = enumConverters.conversationStateToInt(entity.getDeliveryStatus());
        if (_tmp_2 == null) {
          statement.e0(7);
        } else {
          statement.I(7, _tmp_2);
        }
        final Integer _tmp_3 = enumConverters.conversationTypeToInt(entity.getCallStatus());
        if (_tmp_3 == null) {
          statement.e0(8);
        } else {
          statement.I(8, _tmp_3);
        }
        final Long _tmp_4 = timeConverters.dateToTimestamp(entity.getTimestamp());
        if (_tmp_4 == null) {
          statement.e0(9);
        } else {
          statement.I(9, _tmp_4);
        }
        if (entity.getBody() == null) {
          statement.e0(10);
        } else {
          statement.s(10, entity.getBody());
        }
        final int _tmp_5 = entity.isPinned() ? 1 : 0;
        statement.I(11, _tmp_5);
        statement.I(12, entity.getLastReadTime());
        statement.I(13, entity.getUpdatedTime());
        final int _tmp_6 = entity.isArchived() ? 1 : 0;
        statement.I(14, _tmp_6);
        final int _tmp_7 = entity.isHidden() ? 1 : 0;
        statement.I(15, _tmp_7);
        final int _tmp_8 = entity.isForwarded() ? 1 : 0;
        statement.I(16, _tmp_8);
        statement.I(17, entity.getUnreadCount());
        statement.z(18, entity.getProgress());
        // Parameter 19 is the WHERE key. It carries the same id as parameter 1, so this statement
        // never changes a row's id.
        statement.I(19, entity.getWelbeTecId());
      }
    };
    // This statement is created but never kept or executed.
    new r0.l_2(__db) {
      @Override
      public String d() {
        return "DELETE FROM auto_conversation WHERE groupMemberId = ?";
      }
    };
    this.deleteByIdStatement = new r0.l_2(__db) {
      @Override
      public String d() {
        // This shared statement is taken with a() and returned with f() on each use.
        return "DELETE FROM auto_conversation WHERE welbeTecId = ?";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because this DAO creates its own converters in enumConverters and
    // timeConverters.
    return Collections.emptyList();
  }

  @Override
  public void delete(final WelbeTecEntity welbeTec) {
    database.d();
    database.e();
    try {
      deleteAdapter.h(welbeTec);
      database.C();
    } finally {
      database.i();
    }
  }

  @Override
  public long insert(final WelbeTecEntity welbeTec) {
    database.d();
    database.e();
    try {
      // The finally block runs i() before the result reaches the caller.
      final long _result = insertAdapter.j(welbeTec);
      database.C();
      return _result;
    } finally {
      database.i();
    }
  }

  @Override
  public void update(final WelbeTecEntity welbeTec) {
    database.d();
    database.e();
    try {
      updateAdapter.h(welbeTec);
      database.C();
    } finally {
      database.i();
    }
  }

  @Override
  public void update(final List<WelbeTecEntity> autoConversations) {
    database.d();
    database.e();
    try {
      // The whole list goes through one e()/C() pair. If any element throws, C() is never called
      // for that batch.
      updateAdapter.i(autoConversations);
      database.C();
    } finally {
      database.i();
    }
  }

  @Override
  public void deleteById(final long welbeTecId) {
    database.d();
    // Arguments are bound before e(). f() runs in finally after i(), whether or not v() throws.
    final u0.k_2 _stmt = deleteByIdStatement.a();
    _stmt.I(1, welbeTecId);
    database.e();
    try {
      _stmt.v();
      database.C();
    } finally {
      database.i();
      deleteByIdStatement.f(_stmt);
    }
  }

  @Override
  public void deleteAll(final List<WelbeTecEntity> autoConversations) {
    database.d();
    database.e();
    try {
      // As in update, the whole list shares one e()/C() pair.
      deleteAdapter.i(autoConversations);
      database.C();
    } finally {
      database.i();
    }
  }

  @Override
  public LiveData<WelbeTecEntity> get(final long welbeTecId) {
    // LIMIT 1 means at most one entity comes back.
    final String _sql = "SELECT * FROM auto_conversation WHERE welbeTecId = ? LIMIT 1";
    // The 1 matches the single ? in the query.
    final r0.k_2 _statement = r0.k_2.c(_sql, 1);
    int _argIndex = 1;
    _statement.I(_argIndex, welbeTecId);
    // auto_conversation is the only table the query reads.
    return database.l().e(new String[] {"auto_conversation"}, false, new Callable<WelbeTecEntity>() {
      @Override
      public WelbeTecEntity call() throws Exception {
        final Cursor _cursor = t0.c_2.b(database, _statement, false, null);
        try {
          // Indices are looked up by column name, so the column order of SELECT * does not matter.
          // Field names differ from column names, for example the title is read from `data` and
          // the body from `mediaLength`.
          final int _cursorIndexOfWelbeTecId = t0.b_2.e(_cursor, "welbeTecId");
          final int _cursorIndexOfConversationId = t0.b_2.e(_cursor, "conversationId");
          final int _cursorIndexOfTitle = t0.b_2.e(_cursor, "data");
          final int _cursorIndexOfPreview = t0.b_2.e(_cursor, "imageUrl");
          final int _cursorIndexOfMessageType = t0.b_2.e(_cursor, "type");
          final int _cursorIndexOfDirection = t0.b_2.e(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = t0.b_2.e(_cursor, "deliveryStatus");
          final int _cursorIndexOfCallStatus = t0.b_2.e(_cursor, "callStatus");
          final int _cursorIndexOfTimestamp = t0.b_2.e(_cursor, "time");
          final int _cursorIndexOfBody = t0.b_2.e(_cursor, "mediaLength");
          final int _cursorIndexOfPinned = t0.b_2.e(_cursor, "isExtended");
          final int _cursorIndexOfLastReadTime = t0.b_2.e(_cursor, "refContactId");
          final int _cursorIndexOfUpdatedTime = t0.b_2.e(_cursor, "groupMemberId");
          final int _cursorIndexOfArchived = t0.b_2.e(_cursor, "isDownloaded");
          final int _cursorIndexOfHidden = t0.b_2.e(_cursor, "isStarred");
          final int _cursorIndexOfForwarded = t0.b_2.e(_cursor, "isRemoved");
          final int _cursorIndexOfUnreadCount = t0.b_2.e(_cursor, "likedCount");
          final int _cursorIndexOfProgress = t0.b_2.e(_cursor, "imageHeightRatio");
          final WelbeTecEntity _result;
          // When no row matches, moveToFirst is false and the LiveData value is null.
          if (_cursor.moveToFirst()) {
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
            _result = new WelbeTecEntity(_tmpWelbeTecId);
            final long _tmpConversationId;
            _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
            _result.setConversationId(_tmpConversationId);
            final String _tmpTitle;
            // A NULL column becomes a null field; getString is only reached for a non-null value.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmpTitle);
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            _result.setPreview(_tmpPreview);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _result.setMessageType(enumConverters.intToConversationKind(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _result.setDirection(enumConverters.intToConversationMode(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _result.setDeliveryStatus(enumConverters.intToConversationState(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            _result.setCallStatus(enumConverters.intToConversationType(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _result.setTimestamp(timeConverters.timestampToDate(_tmp_4));
            final String _tmpBody;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmpBody = null;
            } else {
              _tmpBody = _cursor.getString(_cursorIndexOfBody);
            }
            _result.setBody(_tmpBody);
            final boolean _tmpPinned;
            final int _tmp_5;
            // Unlike the nullable columns, the boolean, long, int and float columns are read
            // without an isNull check.
            _tmp_5 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_5 != 0;
            _result.setPinned(_tmpPinned);
            final long _tmpLastReadTime;
            _tmpLastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
            _result.setLastReadTime(_tmpLastReadTime);
            final long _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
            _result.setUpdatedTime(_tmpUpdatedTime);
            final boolean _tmpArchived;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_6 != 0;
            _result.setArchived(_tmpArchived);
            final boolean _tmpHidden;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_7 != 0;
            _result.setHidden(_tmpHidden);
            final boolean _tmpForwarded;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfForwarded);
            _tmpForwarded = _tmp_8 != 0;
            _result.setForwarded(_tmpForwarded);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _result.setUnreadCount(_tmpUnreadCount);
            final float _tmpProgress;
            _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Each call() reuses _statement, so it is released here rather than after the first query.
        _statement.k();
      }
    });
  }

  @Override
  public LiveData<List<WelbeTecEntity>> getByRefContactId(final long refContactId) {
    // Results come back in ascending welbeTecId order.
    final String _sql = "SELECT * FROM auto_conversation WHERE refContactId = ? ORDER BY welbeTecId ASC";
    final r0.k_2 _statement = r0.k_2.c(_sql, 1);
    int _argIndex = 1;
    _statement.I(_argIndex, refContactId);
    return database.l().e(new String[] {"auto_conversation"}, false, new Callable<List<WelbeTecEntity>>() {
      @Override
      public List<WelbeTecEntity> call() throws Exception {
        final Cursor _cursor = t0.c_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfWelbeTecId = t0.b_2.e(_cursor, "welbeTecId");
          final int _cursorIndexOfConversationId = t0.b_2.e(_cursor, "conversationId");
          final int _cursorIndexOfTitle = t0.b_2.e(_cursor, "data");
          final int _cursorIndexOfPreview = t0.b_2.e(_cursor, "imageUrl");
          final int _cursorIndexOfMessageType = t0.b_2.e(_cursor, "type");
          final int _cursorIndexOfDirection = t0.b_2.e(_cursor, "messageDirection");
          final int _cursorIndexOfDeliveryStatus = t0.b_2.e(_cursor, "deliveryStatus");
          final int _cursorIndexOfCallStatus = t0.b_2.e(_cursor, "callStatus");
          final int _cursorIndexOfTimestamp = t0.b_2.e(_cursor, "time");
          final int _cursorIndexOfBody = t0.b_2.e(_cursor, "mediaLength");
          final int _cursorIndexOfPinned = t0.b_2.e(_cursor, "isExtended");
          final int _cursorIndexOfLastReadTime = t0.b_2.e(_cursor, "refContactId");
          final int _cursorIndexOfUpdatedTime = t0.b_2.e(_cursor, "groupMemberId");
          final int _cursorIndexOfArchived = t0.b_2.e(_cursor, "isDownloaded");
          final int _cursorIndexOfHidden = t0.b_2.e(_cursor, "isStarred");
          final int _cursorIndexOfForwarded = t0.b_2.e(_cursor, "isRemoved");
          final int _cursorIndexOfUnreadCount = t0.b_2.e(_cursor, "likedCount");
          final int _cursorIndexOfProgress = t0.b_2.e(_cursor, "imageHeightRatio");
          // Capacity comes from getCount. An empty result gives an empty list, never null.
          final List<WelbeTecEntity> _result = new ArrayList<WelbeTecEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WelbeTecEntity _item;
            final long _tmpWelbeTecId;
            _tmpWelbeTecId = _cursor.getLong(_cursorIndexOfWelbeTecId);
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
            final String _tmpPreview;
            if (_cursor.isNull(_cursorIndexOfPreview)) {
              _tmpPreview = null;
            } else {
              _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
            }
            _item.setPreview(_tmpPreview);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfMessageType);
            }
            _item.setMessageType(enumConverters.intToConversationKind(_tmp));
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDirection)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfDirection);
            }
            _item.setDirection(enumConverters.intToConversationMode(_tmp_1));
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDeliveryStatus)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
            }
            _item.setDeliveryStatus(enumConverters.intToConversationState(_tmp_2));
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCallStatus)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfCallStatus);
            }
            _item.setCallStatus(enumConverters.intToConversationType(_tmp_3));
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfTimestamp)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfTimestamp);
            }
            _item.setTimestamp(timeConverters.timestampToDate(_tmp_4));
            final String _tmpBody;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmpBody = null;
            } else {
              _tmpBody = _cursor.getString(_cursorIndexOfBody);
            }
            _item.setBody(_tmpBody);
            final boolean _tmpPinned;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPinned);
            _tmpPinned = _tmp_5 != 0;
            _item.setPinned(_tmpPinned);
            final long _tmpLastReadTime;
            _tmpLastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
            _item.setLastReadTime(_tmpLastReadTime);
            final long _tmpUpdatedTime;
            _tmpUpdatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime);
            _item.setUpdatedTime(_tmpUpdatedTime);
            final boolean _tmpArchived;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_6 != 0;
            _item.setArchived(_tmpArchived);
            final boolean _tmpHidden;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHidden);
            _tmpHidden = _tmp_7 != 0;
            _item.setHidden(_tmpHidden);
            final boolean _tmpForwarded;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfForwarded);
            _tmpForwarded = _tmp_8 != 0;
            _item.setForwarded(_tmpForwarded);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item.setUnreadCount(_tmpUnreadCount);
            final float _tmpProgress;
            _tmpProgress = _cursor.getFloat(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.k();
      }
    });
  }
}
