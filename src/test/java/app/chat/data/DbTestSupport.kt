package app.chat.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

// Runs block off the main thread, as the app's database work runs, and returns its result.
fun <T> onDbThread(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable(block)).get()

// The first value the LiveData delivers, waiting for Room's query thread and the main looper.
fun <T> LiveData<T>.await(): T {
    val values = ArrayList<T>()
    val observer = Observer<T> { values.add(it) }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    while (values.isEmpty() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    removeObserver(observer)
    return values.first()
}

// Closes the database and forgets the repository, so the next test opens a fresh one.
fun resetChatRepository() {
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    ChatRepository.getInstance(context).getDatabase().close()
    ChatRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}
