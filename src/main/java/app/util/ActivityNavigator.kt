/*
 * Launches the app's screens through explicit intents built from the calling activity, so every
 * entry point needs a non-null Activity and returns at once without one. Each method can attach a
 * contact or user entity under a string key such as "CONTACT" or "USER". Where one screen serves
 * several purposes, it adds a mode extra, then starts the screen either plainly or for a result.
 * The short open* helpers forward to their *ForResult counterparts with a fixed request code,
 * which is the value the calling activity receives back in its result callback. Most launches
 * catch and print any exception instead of letting it reach the caller.
 */
package app.util

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tellavio.fakechat.telefun.AddWelbeTecActivity
import com.tellavio.fakechat.telefun.AddContactActivity
import com.tellavio.fakechat.telefun.AddSecretChatActivity
import com.tellavio.fakechat.telefun.CallActivity
import com.tellavio.fakechat.telefun.ChatSettingsActivity
import com.tellavio.fakechat.telefun.ConversationActivity
import com.tellavio.fakechat.telefun.NewGroupActivity
import com.tellavio.fakechat.telefun.SettingsActivity
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity

object ActivityNavigator {

    /**
     * Uses the fixed request code 100; a caller that needs another code calls openAddUserForResult
     * directly.
     */
    fun openAddUser(activity: Activity?, extra: UserEntity?) {
        openAddUserForResult(activity, extra, 100)
    }

    fun openAddContact(activity: Activity?, extra: ContactEntity?) {
        openAddContactForResult(activity, extra, 101)
    }

    fun openNewGroup(activity: Activity?, extra: ContactEntity?) {
        openNewGroupForResult(activity, extra, 102)
    }

    fun openAddSecretChat(activity: Activity?, extra: ContactEntity?) {
        openAddSecretChatForResult(activity, extra, 104)
    }

    fun openNewGroupChannel(activity: Activity?, extra: ContactEntity?) {
        openNewGroupChannelForResult(activity, extra, 103)
    }

    /**
     * Opens AddContactActivity, the same screen openAddContactForResult uses. The only differences
     * in the intent are the CONTACT_TYPE extra, set to CONTACT_TYPE_USER, and the entity being
     * stored under "USER" instead of "CONTACT".
     */
    fun openAddUserForResult(
        activity: Activity?,
        extra: UserEntity?,
        requestCode: Int

    ) {
        activity ?: return
        try {
            activity.startActivityForResult(
                Intent(activity, AddContactActivity::class.java).apply {
                    // A null user adds no USER key at all, while the CONTACT_TYPE extra is still
                    // set.
                    extra?.let {
                        putExtra("USER", extra)
                    }
                    putExtra("CONTACT_TYPE", "CONTACT_TYPE_USER")
                }, requestCode
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openAddContactForResult(
        activity: Activity?,
        extra: ContactEntity?,
        requestCode: Int
    ) {
        activity ?: return
        try {
            activity.startActivityForResult(Intent(
                activity,
                AddContactActivity::class.java
            ).apply {
                // Without an entity, the intent carries no extras at all.
                extra?.let {
                    putExtra("CONTACT", extra)
                }
            }, requestCode
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike most launches here, this one has no try/catch, so an exception from
     * startActivityForResult reaches the caller.
     */
    fun openProfileImagePicker(activity: Activity?, requestCode: Int) {
        activity ?: return
        activity.startActivityForResult(
            Intent(activity, ProfileImagePickerActivity::class.java),
            requestCode
        )
    }

    /**
     * The Bundle's entries are copied onto the intent as they are. The result always comes back
     * under request code 6003, and exceptions are not caught.
     */
    fun openMediaPicker(activity: Activity?, extra: Bundle?) {
        activity ?: return

        activity.startActivityForResult(
            Intent(activity, MediaPickerActivity::class.java).apply {
                extra?.let {
                    putExtras(it)
                }
            },
            6003
        )
    }


    /**
     * The entity is required here and is always sent under "CONTACT"; the result returns under
     * request code 6014.
     */
    fun openAddWelbeTec(activity: Activity?, entity: ContactEntity) {
        activity ?: return
        try {
            activity.startActivityForResult(
                Intent(activity, AddWelbeTecActivity::class.java).apply {
                    putExtra("CONTACT", entity)
                },
                6014
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Started without a request code, so the calling activity gets no result back from this
     * screen.
     */
    fun openConversation(activity: Activity?, entity: ContactEntity) {
        activity ?: return
        try {
            activity.startActivity(Intent(activity, ConversationActivity::class.java).apply {
                putExtra("CONTACT", entity)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openNewGroupForResult(
        activity: Activity?,
        extra: ContactEntity?,
        requestCode: Int
    ) {
        activity ?: return
        try {
            activity.startActivityForResult(Intent(
                activity,
                NewGroupActivity::class.java
            ).apply {
                extra?.let {
                    putExtra("CONTACT", extra)
                }
            }, requestCode
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun openAddSecretChatForResult(
        activity: Activity?,
        extra: ContactEntity?,
        requestCode: Int
    ) {
        activity ?: return
        try {
            activity.startActivityForResult(Intent(
                activity,
                AddSecretChatActivity::class.java
            ).apply {
                extra?.let {
                    putExtra("CONTACT", extra)
                }
            }, requestCode
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Opens the same NewGroupActivity as openNewGroupForResult, and the GROUP_TYPE extra is the
     * only difference in the intent. For example, openNewGroupChannel(a, c) sends CONTACT = c and
     * GROUP_TYPE = GROUP_TYPE_CHANNEL with code 103, while openNewGroup(a, c) sends just CONTACT =
     * c with code 102.
     */
    fun openNewGroupChannelForResult(
        activity: Activity?,
        extra: ContactEntity?,
        requestCode: Int
    ) {
        activity ?: return
        try {
            activity.startActivityForResult(Intent(
                activity,
                NewGroupActivity::class.java
            ).apply {
                extra?.let {
                    putExtra("CONTACT", extra)
                }
                putExtra("GROUP_TYPE", "GROUP_TYPE_CHANNEL")

            }, requestCode
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openSettings(activity: Activity?) {
        openSettingsForResult(activity, 104)
    }

    fun openSettingsForResult(activity: Activity?, requestCode: Int) {
        activity ?: return
        try {
            activity.startActivityForResult(
                Intent(
                    activity,
                    SettingsActivity::class.java
                ), requestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A plain launch with the Bundle's entries copied onto the intent. No result is requested, and
     * exceptions propagate to the caller.
     */
    fun openCall(activity: Activity?, extra: Bundle?) {
        activity ?: return
        activity.startActivity(Intent(activity, CallActivity::class.java).apply {
            extra?.let {
                putExtras(it)
            }
        })
    }

    /**
     * Follows the same pattern as openCall, targeting ChatSettingsActivity.
     */
    fun openChatSettings(activity: Activity?, extra: Bundle?) {
        activity ?: return
        activity.startActivity(Intent(activity, ChatSettingsActivity::class.java).apply {
            extra?.let {
                putExtras(it)
            }
        })
    }
}
