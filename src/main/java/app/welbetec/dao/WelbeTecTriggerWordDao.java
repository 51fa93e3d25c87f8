/*
 * Declares batch writes for trigger-word rows; insert, update and delete each take a list.
 */
package app.welbetec.dao;

import com.tellavio.fakechat.telefun.room.entities.WelbeTecTriggerWordEntity;

import java.util.List;

public interface WelbeTecTriggerWordDao {
    void insertAll(List<WelbeTecTriggerWordEntity> triggerWords);

    void updateAll(List<WelbeTecTriggerWordEntity> triggerWords);

    void deleteAll(List<WelbeTecTriggerWordEntity> triggerWords);
}
