/*
 * Room contract for a group's members: list writes, single delete, and LiveData of one group's
 * members.
 */
package app.welbetec.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.GroupMemberEntity;

import java.util.List;

/**
 * Data access for the `group_member` table; refContactId is the group a member belongs to.
 */
public interface GroupMemberDaoContract {
    void updateAll(List<GroupMemberEntity> members);

    LiveData<List<GroupMemberEntity>> observeByRefContactId(long refContactId);

    void delete(GroupMemberEntity member);

    void insertAll(List<GroupMemberEntity> members);
}
