/*
 * Tracks the known users in memory, keyed by user id, and which one is current. setUsers fills the
 * map from a loaded list and picks the current user from each entity's currentUser flag.
 * switchUser moves that flag, saves the change through ChatDataRepository and updates the
 * in-memory current user. One instance is shared through getInstance.
 */
package app.ads

import android.content.Context
import app.chat.data.ChatDataRepository
import com.tellavio.fakechat.telefun.room.entities.UserEntity

class UserManager {
    private var currentUser: UserEntity? = null
    /**
     * Keyed by user id. Iteration follows HashMap order, so "first" in switchToOtherUser is not
     * insertion order.
     */
    private var users: HashMap<Long, UserEntity> = HashMap()

    // Switches to the first stored user that is not the current one
    fun switchToOtherUser(context: Context) {
        for (userId in users.keys) {
            val userEntity = users[userId] ?: continue
            val candidateId = userEntity.userId
            // With no current user, ids are compared against -1, so the first user whose id is not
            // -1 is chosen.
            if (candidateId != (currentUser?.userId ?: -1L)) {
                switchUser(context, userEntity)
                return
            }
        }
    }

    fun getCurrentUser(): UserEntity? {
        return currentUser
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect this manager.
     */
    fun getUsers(): HashMap<Long, UserEntity> {
        return users
    }

    fun switchUser(context: Context, chosenUser: UserEntity) {
        val chosenUserId: Long
        // With an empty map, the chosen user is only added in memory. Nothing is saved, and its
        // currentUser flag is left as given.
        if (users.isNotEmpty()) {
            val userList: MutableList<UserEntity> = ArrayList()
            var found = false
            for (uid in users.keys) {
                val user = users[uid] ?: continue
                // Every stored user has its flag reset, and only the one whose map key equals the
                // chosen id is set true. All of them go into userList for one batch save.
                if (chosenUser.userId != uid) {
                    user.currentUser = false
                    userList.add(user)
                    continue
                }
                user.currentUser = true
                userList.add(user)
                found = true
            }
            // A chosen user not yet in the map is flagged, added and saved with its contacts on
            // its own, because userList was built before it was added.
            if (!found) {
                chosenUser.currentUser = true
                users[chosenUser.userId] = chosenUser
                ChatDataRepository.UserRepository.saveUserWithContacts(context, chosenUser, null)
            }
            ChatDataRepository.UserRepository.saveUsers(context, userList)
        } else {
            chosenUserId = chosenUser.userId
            users[chosenUserId] = chosenUser
        }
        // The current user is the object passed in, even when a different instance with the same
        // id is in the map.
        this.currentUser = chosenUser
    }

    fun setCurrentUser(currentUser: UserEntity?) {
        this.currentUser = currentUser
    }

    fun setUsers(users: List<UserEntity>) {
        this.users.clear()
        for (user in users) {
            this.users[user.userId] = user
            // If several users are flagged, the last one in list order wins. If none is flagged,
            // the previous currentUser is kept.
            if (user.currentUser) {
                currentUser = user
            }
        }
    }

    companion object {
        @Volatile
        private var instance: UserManager? = null

        fun getInstance(): UserManager {
            return instance ?: synchronized(this) {
                instance ?: UserManager().also { instance = it }
            }
        }
    }
}
