/*
 * Builds three statement adapters on one database: an insert-or-replace, a delete by triggerWordId
 * and an update by triggerWordId. The insert and update binds share one EnumConverter to turn
 * wordType into an integer. insertAll, deleteAll and updateAll all follow the same order: check
 * the transaction kind, begin, run the adapter over the list, mark success, and end in finally.
 */
package app.welbetec.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converter.EnumConverter;

import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room data access for the `auto_trigger_words` table. Each write method runs its whole list in
 * one transaction, so a failure partway through leaves the table as it was before the call.
 */
public final class WelbeTecTriggerWordDaoImpl implements WelbeTecTriggerWordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WelbeTecTriggerWordEntity> __insertionAdapterOfWelbeTecTriggerWordEntity;

  /**
   * One converter serves both the insert and update binds, so both paths store wordType with the
   * same mapping.
   */
  private final EnumConverter __enumConverters = new EnumConverter();

  private final EntityDeletionOrUpdateAdapter<WelbeTecTriggerWordEntity> __deletionAdapterOfWelbeTecTriggerWordEntity;

  private final EntityDeletionOrUpdateAdapter<WelbeTecTriggerWordEntity> __updateAdapterOfWelbeTecTriggerWordEntity;

  public WelbeTecTriggerWordDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWelbeTecTriggerWordEntity = new EntityInsertionAdapter<WelbeTecTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL, so SQLite assigns a new key. Any other id is written as
        // given. Because of OR REPLACE, a row that already holds that id is deleted and replaced
        // instead of causing an error.
        return "INSERT OR REPLACE INTO `auto_trigger_words` (`triggerWordId`,`refWelbeTecId`,`word`,`wordType`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecTriggerWordEntity entity) {
        // Bind indexes follow the column list in the query. Adding or reordering a column means
        // renumbering every bind after it.
        statement.bindLong(1, entity.getTriggerWordId());
        // refWelbeTecId links the word to its reply; AdvancedWelbeTecRecord's relation reads it
        // back through this column.
        statement.bindLong(2, entity.getRefWelbeTecId());
        // A null word is bound as NULL, since bindString does not accept null.
        if (entity.getWord() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getWord());
        }
        // wordType is stored through matchModeToInt. A null result stores NULL rather than a
        // number.
        final Integer _tmp = __enumConverters.matchModeToInt(entity.getWordType());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfWelbeTecTriggerWordEntity = new EntityDeletionOrUpdateAdapter<WelbeTecTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `auto_trigger_words` WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecTriggerWordEntity entity) {
        statement.bindLong(1, entity.getTriggerWordId());
      }
    };
    this.__updateAdapterOfWelbeTecTriggerWordEntity = new EntityDeletionOrUpdateAdapter<WelbeTecTriggerWordEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint conflict throws. The transaction is then never marked
        // successful, so earlier rows in the same batch roll back too.
        return "UPDATE OR ABORT `auto_trigger_words` SET `triggerWordId` = ?,`refWelbeTecId` = ?,`word` = ?,`wordType` = ? WHERE `triggerWordId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WelbeTecTriggerWordEntity entity) {
        // Indexes 1 to 4 follow the SET list in the same order as the insert binds.
        statement.bindLong(1, entity.getTriggerWordId());
        statement.bindLong(2, entity.getRefWelbeTecId());
        if (entity.getWord() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getWord());
        }
        // Uses the same conversion as the insert, so an update stores wordType exactly as an
        // insert would.
        final Integer _tmp = __enumConverters.matchModeToInt(entity.getWordType());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // The WHERE clause gets the same id as the SET clause, so an update never moves a row to
        // another id. An entity whose id matches no row changes nothing.
        statement.bindLong(5, entity.getTriggerWordId());
      }
    };
    // These prepared statements are created but never kept or used
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where triggerWordId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM auto_trigger_words where refWelbeTecId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<WelbeTecTriggerWordEntity> triggers) {
    // Throws if called from inside a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list writes nothing and commits an empty transaction.
      __insertionAdapterOfWelbeTecTriggerWordEntity.insert(triggers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<WelbeTecTriggerWordEntity> triggers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are matched on triggerWordId only; the other fields of each entity are ignored.
      __deletionAdapterOfWelbeTecTriggerWordEntity.handleMultiple(triggers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<WelbeTecTriggerWordEntity> triggers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the number of changed rows, but this method discards it.
      __updateAdapterOfWelbeTecTriggerWordEntity.handleMultiple(triggers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reports no type converters beyond the EnumConverter created in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
