/*
 * Declares the calls on scripted reply rows. insert returns the new row's key; writes and deletes
 * go by entity, list, key or group member; the two reads return LiveData.
 */
package dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.WelbeTecEntity;

import java.util.List;

/**
 * Data access for the `auto_conversation` table, the scripted replies of a chat.
 */
public interface AutoConversationDao {
    void delete(WelbeTecEntity welbeTec);

    long insert(WelbeTecEntity welbeTec);

    void update(WelbeTecEntity welbeTec);

    void update(List<WelbeTecEntity> welbeTecs);

    void deleteById(long welbeTecId);

    void deleteByGroupMemberId(long groupMemberId);

    void deleteAll(List<WelbeTecEntity> welbeTecs);

    LiveData<WelbeTecEntity> get(long welbeTecId);

    LiveData<List<WelbeTecEntity>> getByRefContactId(long refContactId);
}
