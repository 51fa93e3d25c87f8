/*
 * Stores and reads GroupMemberEntity rows in the `group_member` table through Room. The
 * constructor prepares an insert, a delete and an update adapter on the shared database handle.
 * Each write method runs one adapter inside its own transaction, so a failure anywhere rolls the
 * whole call back. The only read is an observed query for one refContactId, ordered by
 * groupMemberId and run again whenever the table changes, while the blocking writes first check
 * that no suspending Room transaction is active.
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

import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class GroupMemberDao implements GroupMemberDaoContract {
  /**
   * Handle shared by the three adapters and the observed query.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertAll; a conflicting row is skipped rather than failing the batch.
   */
  private final EntityInsertionAdapter<GroupMemberEntity> __insertionAdapterOfGroupMemberEntity;

  /**
   * Deletes by groupMemberId alone, so the other fields of the passed member do not matter.
   */
  private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> __deletionAdapterOfGroupMemberEntity;

  /**
   * Rewrites every column of the row whose groupMemberId matches, and throws on a constraint
   * conflict.
   */
  private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> __updateAdapterOfGroupMemberEntity;

  public GroupMemberDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberEntity = new EntityInsertionAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL and leaves the id for the database to choose,
        // while a nonzero id such as 5 is written as is. OR IGNORE skips a row that breaks a
        // constraint, so insertAll carries on past it.
        return "INSERT OR IGNORE INTO `group_member` (`groupMemberId`,`refContactId`,`connectedContactId`,`firstName`,`lastName`,`color`,`profilePic`,`memberFromContactId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity entity) {
        statement.bindLong(1, entity.getGroupMemberId());
        statement.bindLong(2, entity.getRefContactId());
        // connectedContactId and color are primitives and are always bound as numbers, never as
        // NULL.
        statement.bindLong(3, entity.getConnectedContactId());
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        statement.bindLong(6, entity.getColor());
        if (entity.getProfilePic() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProfilePic());
        }
        // memberFromContactId is a nullable Long. Null becomes SQL NULL, and any other value is
        // unboxed; unboxing null would throw, which is why it is checked first.
        if (entity.getMemberFromContactId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getMemberFromContactId());
        }
      }
    };
    this.__deletionAdapterOfGroupMemberEntity = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `group_member` WHERE `groupMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity entity) {
        statement.bindLong(1, entity.getGroupMemberId());
      }
    };
    this.__updateAdapterOfGroupMemberEntity = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint clash throws. Since updateAll then never reaches
        // setTransactionSuccessful, earlier updates in the same call roll back too. Slot 9 repeats
        // the id for the WHERE clause, so the key never changes.
        return "UPDATE OR ABORT `group_member` SET `groupMemberId` = ?,`refContactId` = ?,`connectedContactId` = ?,`firstName` = ?,`lastName` = ?,`color` = ?,`profilePic` = ?,`memberFromContactId` = ? WHERE `groupMemberId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity entity) {
        statement.bindLong(1, entity.getGroupMemberId());
        statement.bindLong(2, entity.getRefContactId());
        statement.bindLong(3, entity.getConnectedContactId());
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        statement.bindLong(6, entity.getColor());
        if (entity.getProfilePic() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProfilePic());
        }
        if (entity.getMemberFromContactId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getMemberFromContactId());
        }
        statement.bindLong(9, entity.getGroupMemberId());
      }
    };
    // This prepared statement is created but never kept or used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_member where refContactId = ?";
        return _query;
      }
    };
  }

  /**
   * Updates every member in one transaction. A member whose id has no row changes nothing, and an
   * empty list commits an empty transaction.
   */
  @Override
  public void updateAll(final List<GroupMemberEntity> members) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupMemberEntity.handleMultiple(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits the members for refContactId sorted by groupMemberId ascending, and runs again whenever
   * any write touches group_member; no match emits an empty list.
   */
  @Override
  public LiveData<List<GroupMemberEntity>> observeByRefContactId(final long refContactId) {
    final String _sql = "SELECT * FROM group_member where refContactId = ? ORDER BY groupMemberId ASC";
    // This statement is kept until finalize, because each later run reuses its bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, refContactId);
    return __db.getInvalidationTracker().createLiveData(new String[] {"group_member"}, false, new Callable<List<GroupMemberEntity>>() {
      @Override
      public List<GroupMemberEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGroupMemberId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupMemberId");
          final int _cursorIndexOfRefContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "refContactId");
          final int _cursorIndexOfConnectedContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedContactId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfMemberFromContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "memberFromContactId");
          // Sized to the row count; each run builds new entity objects instead of reusing earlier
          // ones.
          final List<GroupMemberEntity> _result = new ArrayList<GroupMemberEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GroupMemberEntity _item;
            _item = new GroupMemberEntity();
            final long _tmpGroupMemberId;
            _tmpGroupMemberId = _cursor.getLong(_cursorIndexOfGroupMemberId);
            _item.setGroupMemberId(_tmpGroupMemberId);
            final long _tmpRefContactId;
            _tmpRefContactId = _cursor.getLong(_cursorIndexOfRefContactId);
            _item.setRefContactId(_tmpRefContactId);
            final long _tmpConnectedContactId;
            _tmpConnectedContactId = _cursor.getLong(_cursorIndexOfConnectedContactId);
            _item.setConnectedContactId(_tmpConnectedContactId);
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
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            _item.setColor(_tmpColor);
            final String _tmpProfilePic;
            if (_cursor.isNull(_cursorIndexOfProfilePic)) {
              _tmpProfilePic = null;
            } else {
              _tmpProfilePic = _cursor.getString(_cursorIndexOfProfilePic);
            }
            _item.setProfilePic(_tmpProfilePic);
            final Long _tmpMemberFromContactId;
            // A NULL memberFromContactId stays null instead of reading as 0, matching the nullable
            // bind.
            if (_cursor.isNull(_cursorIndexOfMemberFromContactId)) {
              _tmpMemberFromContactId = null;
            } else {
              _tmpMemberFromContactId = _cursor.getLong(_cursorIndexOfMemberFromContactId);
            }
            _item.setMemberFromContactId(_tmpMemberFromContactId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the statement to Room's pool once the callable is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Removes the row with the member's groupMemberId inside a transaction; if no row has that id,
   * nothing is deleted.
   */
  @Override
  public void delete(final GroupMemberEntity member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGroupMemberEntity.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the members one by one inside a single transaction. OR IGNORE skips rows that
   * conflict, while any thrown error rolls back every earlier insert of the call. The generated
   * ids are not returned, so callers that need them must read the rows back.
   */
  @Override
  public void insertAll(final List<GroupMemberEntity> members) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberEntity.insert(members);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No converter instances need to be supplied, since every column here maps directly to a plain
   * type.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
