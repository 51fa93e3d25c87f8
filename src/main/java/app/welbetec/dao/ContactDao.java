/*
 * Room contract for contact rows. The observe methods return LiveData; getContact and every write
 * run directly on the calling thread.
 */
package app.welbetec.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.fakechat.telefun.room.entities.ContactEntity;

import java.util.List;

import app.models.ContactConversation;

/**
 * Data access for the `contact` table. contactType is the stored ordinal of the contact type.
 */
public interface ContactDao {
    void deleteContact(ContactEntity contact);

    void insertContacts(List<ContactEntity> contacts);

    /**
     * Returns the new row's id.
     */
    long insertContact(ContactEntity contact);

    LiveData<List<ContactEntity>> observeContactsByType(int contactType);

    /**
     * Narrows observeContactsByType to the contacts owned by the user refUserId.
     */
    LiveData<List<ContactEntity>> observeContactsByTypeForUser(int contactType, long refUserId);

    void updateContact(ContactEntity contact);

    LiveData<ContactEntity> observeContact(long contactId);

    ContactEntity getContact(long contactId);

    /**
     * The chat list of a user: each contact with its latest conversation, or none.
     */
    LiveData<List<ContactConversation>> observeConversationsWithContacts(long refUserId);
}
