/*
 * Declares data access for rows tied to a contact through refContactId. Reads are LiveData lookups
 * by contact combined with a trigger word, trigger type or trigger time, or by row id. Writes are
 * plain calls for one entity or a list. Only getAllByRefContactId returns AdvancedWelbeTecRecord
 * objects; every other read returns AdvancedWelbeTecEntity rows.
 */
package app.welbetec.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.AdvancedWelbeTecEntity;

import java.util.List;

import app.relation.AdvancedWelbeTecRecord;

public interface AdvancedWelbeTecDao {
    LiveData<List<AdvancedWelbeTecRecord>> getAllByRefContactId(long refContactId);

    /**
     * Rows must match the contact, a trigger word and the trigger type.
     */
    LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndWord(
            long refContactId, String word, AdvancedWelbeTecEntity.TriggerType triggerType);

    LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndTriggerType(
            long refContactId, AdvancedWelbeTecEntity.TriggerType triggerType);

    LiveData<AdvancedWelbeTecEntity> getById(long id);

    void delete(AdvancedWelbeTecEntity advancedWelbeTecEntity);

    void deleteAll(List<AdvancedWelbeTecEntity> advancedWelbeTecEntities);

    void update(AdvancedWelbeTecEntity advancedWelbeTecEntity);

    long insert(AdvancedWelbeTecEntity advancedWelbeTecEntity);

    /**
     * Removes a row by its key alone, so the caller needs no entity object, unlike delete.
     */
    void deleteById(long id);

    /**
     * Narrows by trigger time as well as by contact and trigger type.
     */
    LiveData<List<AdvancedWelbeTecEntity>> getAllByRefContactIdAndTriggerTime(long refContactId, long triggerTime,
                                                                                        AdvancedWelbeTecEntity.TriggerType triggerType);
}
