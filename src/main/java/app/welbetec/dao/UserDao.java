/*
 * Room contract for user rows: writes keyed on userId, single delete, and all users as LiveData.
 */
package app.welbetec.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.UserEntity;

import java.util.List;

/**
 * Data access for the `user` table. upsert, insertAll and insertForId insert a user whose id is
 * new and update one that is stored.
 */
public interface UserDao {
    /**
     * Same storage path as insertForId, with the id discarded.
     */
    void upsert(UserEntity user);

    void insertAll(List<UserEntity> users);

    void delete(UserEntity user);

    LiveData<List<UserEntity>> getAllLive();

    /**
     * Returns the id of the stored user.
     */
    long insertForId(UserEntity user);
}
