/*
 * Room contract for conversation rows; observeByRefContactId is the only one that returns
 * LiveData.
 */
package app.welbetec.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.ConversationEntity;

import java.util.List;

/**
 * Data access for the `conversation` table; refContactId is the contact a message belongs to and
 * groupMemberId its sender in a group.
 */
public interface ConversationDaoContract {
    void update(ConversationEntity conversation);

    void deleteAll(List<? extends ConversationEntity> conversations);

    /**
     * Removes a group member's messages.
     */
    void deleteByGroupMemberId(long groupMemberId);

    long insert(ConversationEntity conversation);

    List<ConversationEntity> getByRefContactId(int refContactId);

    void updateAll(List<? extends ConversationEntity> conversations);

    /**
     * Removes every message of one contact.
     */
    void deleteByRefContactId(long refContactId);

    LiveData<List<ConversationEntity>> observeByRefContactId(long refContactId);
}
