/*
 * Helpers let Robolectric tests use the chat database the way the app does. Writes go through a
 * one-off background thread. LiveData queries are observed while the main looper is idled, until a
 * wanted value arrives. The repository singleton is closed and cleared between tests. storeContact
 * chains these steps: it saves through onDbThread, then awaits the group list to learn the
 * generated id.
 */
package app.chat.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

// Runs block off the main thread, as the app's database work runs, and returns its result.
fun <T> onDbThread(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

// The first value the LiveData delivers that passes until, waiting for Room's query thread and
// the main looper; the last value seen when none passes within 5 s.
fun <T> LiveData<T>.await(until: (T) -> Boolean = { true }): T {
    // Every delivered value is kept, so a matching value is found even if it arrived in an earlier
    // poll.
    val values = ArrayList<T>()
    val observer = Observer<T> { values.add(it) }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    while (values.none(until) && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        // Idling the main looper delivers the values Room posted from its query thread; without it
        // the observer would not be called while the test waits.
        shadowOf(Looper.getMainLooper()).idle()
    }
    removeObserver(observer)
    return values.firstOrNull(until) ?: values.last()
}

// A user Ann with her group Bob, stored as the app stores a new user with contacts.
fun storeContact(repository: ChatRepository): ContactEntity {
    val contact = ContactEntity(firstName = "Bob", contactType = ContactEntity.ContactType.GROUP, isGroup = true)
    onDbThread { repository.saveUserWithContacts(UserEntity(firstName = "Ann", currentUser = true), listOf(contact)) }
    // The entity passed in carries no id, so the generated id is read back from the single stored
    // group row and copied onto it.
    contact.contactId = repository.getContactsByTypeLive(ContactEntity.ContactType.GROUP.ordinal).await().single().contactId
    return contact
}

// Closes the database and forgets the repository, so the next test opens a fresh one.
fun resetChatRepository() {
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    ChatRepository.getInstance(context).getDatabase().close()
    // Setting the private static field to null makes the next getInstance build a new repository
    // over a newly opened database.
    ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
