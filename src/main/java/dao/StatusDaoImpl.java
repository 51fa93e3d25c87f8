/*
 * Implements StatusDao, which has no methods. The constructor keeps nothing of the database, and
 * no type converters are required.
 */
package dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * The StatusDao of a database; it has no queries yet.
 */
public final class StatusDaoImpl implements StatusDao {
  public StatusDaoImpl(final RoomDatabase __db) {
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
