/*
 * Builds three statement adapters on one database: an insert that ignores a stored id, a delete by
 * id and an update by id. __upsert ties them together: it tries the insert, and when the insert
 * returns -1 it updates the stored row instead. Each public write wraps its work in its own
 * transaction; insertAll loops inside one transaction. getAllLive maps every row into a UserEntity
 * inside LiveData that reruns whenever the user table changes.
 */
package app.welbetec.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tellavio.fakechat.telefun.room.entities.UserEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the `user` table. Each property is stored under the column of the same
 * name. A stored user is updated rather than replaced, because replacing the row would cascade
 * the delete to the user's contacts.
 */
public final class UserDaoImpl implements UserDao {
  /**
   * Every adapter and every transaction here runs on this one database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  private final EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  private final EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  public UserDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) sends an id of 0 as NULL, so the database assigns a new key for a user not yet
    // stored.
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // A user whose id is already stored is skipped, and insertAndReturnId returns -1.
        return "INSERT OR IGNORE INTO `user` (`userId`,`firstName`,`lastName`,`profilePic`,`phoneNumber`,`userName`,`bio`,`currentUser`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserEntity entity) {
        bindUser(statement, entity);
      }
    };
    this.__deletionAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserEntity entity) {
        // Only the id is bound, so the other fields of the entity play no part in the match.
        statement.bindLong(1, entity.getUserId());
      }
    };
    this.__updateAdapterOfUserEntity = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT throws on a constraint conflict; the transaction is then never marked
        // successful, so it rolls back.
        return "UPDATE OR ABORT `user` SET `userId` = ?,`firstName` = ?,`lastName` = ?,`profilePic` = ?,`phoneNumber` = ?,`userName` = ?,`bio` = ?,`currentUser` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserEntity entity) {
        bindUser(statement, entity);
        // The WHERE id is the same as the SET id at index 1, so an update never moves a user to
        // another id.
        statement.bindLong(9, entity.getUserId());
      }
    };
  }

  // Binds the eight columns at 1 to 8, in the order of the insert and update column lists.
  private static void bindUser(SupportSQLiteStatement statement, UserEntity entity) {
    statement.bindLong(1, entity.getUserId());
    // The six text columns go to parameters 2 to 7 in this order: firstName is index 0 and binds
    // at 2, bio is index 5 and binds at 7.
    final String[] _texts = {entity.getFirstName(), entity.getLastName(), entity.getProfilePic(),
        entity.getPhoneNumber(), entity.getUserName(), entity.getBio()};
    for (int _i = 0; _i < _texts.length; _i++) {
      // Null text is bound as NULL, since bindString does not accept null.
      if (_texts[_i] == null) {
        statement.bindNull(_i + 2);
      } else {
        statement.bindString(_i + 2, _texts[_i]);
      }
    }
    // The Boolean is stored as 1 or 0; getAllLive turns any non-zero value back into true.
    statement.bindLong(8, entity.getCurrentUser() ? 1 : 0);
  }

  // Inserts a new user or updates the stored one; returns the user's id. Runs inside the caller's
  // transaction.
  private long __upsert(final UserEntity user) {
    // Example: with user 5 stored, inserting id 5 is ignored and returns -1, so the UPDATE with id
    // 5 runs and 5 is returned. A new user with id 0 returns the generated key instead.
    final long _id = __insertionAdapterOfUserEntity.insertAndReturnId(user);
    if (_id != -1) {
      return _id;
    }
    __updateAdapterOfUserEntity.handle(user);
    // Returns the entity's own id, not a value read from the database.
    return user.getUserId();
  }

  @Override
  public void upsert(final UserEntity user) {
    insertForId(user);
  }

  @Override
  public long insertForId(final UserEntity user) {
    // Throws if called inside a suspending transaction, where this blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __upsert(user);
      // Marked successful only after __upsert returns; if it throws, endTransaction in finally
      // rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<UserEntity> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so one failing user rolls back those stored before
      // it; an empty list commits nothing.
      for (UserEntity _user : users) {
        __upsert(_user);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The user's contacts, and everything stored under them, go with it through the cascades.
      __deletionAdapterOfUserEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<UserEntity>> getAllLive() {
    final String _sql = "SELECT * FROM user ORDER BY userId ASC";
    // The query takes no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room reruns call whenever the user table changes; false means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"user"}, false, new Callable<List<UserEntity>>() {
      @Override
      public List<UserEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per run; a missing column throws before any
          // row is read.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfProfilePic = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePic");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
          final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UserEntity _item = new UserEntity();
            // userId is read directly as a long; the text columns below check for NULL first.
            _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
            _item.setFirstName(_cursor.isNull(_cursorIndexOfFirstName) ? null : _cursor.getString(_cursorIndexOfFirstName));
            _item.setLastName(_cursor.isNull(_cursorIndexOfLastName) ? null : _cursor.getString(_cursorIndexOfLastName));
            _item.setProfilePic(_cursor.isNull(_cursorIndexOfProfilePic) ? null : _cursor.getString(_cursorIndexOfProfilePic));
            _item.setPhoneNumber(_cursor.isNull(_cursorIndexOfPhoneNumber) ? null : _cursor.getString(_cursorIndexOfPhoneNumber));
            _item.setUserName(_cursor.isNull(_cursorIndexOfUserName) ? null : _cursor.getString(_cursorIndexOfUserName));
            _item.setBio(_cursor.isNull(_cursorIndexOfBio) ? null : _cursor.getString(_cursorIndexOfBio));
            _item.setCurrentUser(_cursor.getInt(_cursorIndexOfCurrentUser) != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * No type converters are needed for this table.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
