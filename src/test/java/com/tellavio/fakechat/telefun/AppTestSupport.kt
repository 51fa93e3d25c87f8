/*
 * Shared setup and driving steps for the screen tests under Robolectric. resetApp runs after each
 * test and clears static singletons, ad counters and SDK flags by reflection, so state from one
 * test does not carry into the next. storeBob and openChat seed a user and contact, then open the
 * chat with that contact. serve, pictures, pick and feed play the parts of the message service,
 * the gallery and a child screen returning its result. confirm and idleUntil move the main looper
 * on until the UI reaches the wanted state.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.ads.AdMediationManager
import app.ads.AdPreferences
import app.ads.GeneralPreferences
import app.ads.InterstitialAdManager
import app.ads.SessionManager
import app.ads.StartAppAdManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import app.chat.data.resetChatRepository
import com.ironsource.mediationsdk.IronSource
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import com.tellavio.fakechat.telefun.utils.AdHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

// Helpers shared by the screens' tests

internal val app get() = RuntimeEnvironment.getApplication()

// Forgets what the app keeps in memory (its singletons, the ad rotation's counters, the stand-in
// SDK's loaded ad, the database), so that the next test starts as a new process does.
internal fun resetApp() {
    resetChatRepository()
    for (type in listOf(UserManager::class.java, SessionManager::class.java, GeneralPreferences::class.java, AdPreferences::class.java,
            AdMediationManager::class.java, InterstitialAdManager::class.java, StartAppAdManager::class.java))
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    // Each value is written into the static field of that name: AdHelper goes back to no calls
    // counted, nothing loaded, showInterval 10 and enabled; the mediation SDK goes back to no
    // ready interstitial, no listener and not resumed.
    val fields = mapOf(AdHelper::class.java to mapOf("callCount" to 0, "adLoaded" to false, "showInterval" to 10, "enabled" to true),
        IronSource::class.java to mapOf("interstitialReady" to false, "interstitialListener" to null, "resumed" to false))
    for ((type, values) in fields) for ((name, value) in values) type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    (AdHelper::class.java.getDeclaredField("ads").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
}

// Shared storage mounted, the media permission granted and a gallery installed
internal fun mediaReady() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
    // Registering a resolver entry for the image GET_CONTENT intent makes the package manager
    // report an activity able to answer that intent.
    val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } }
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery)
}

// Ann with her contact Bob, handed to UserManager as the splash screen does
internal fun storeBob(): ContactEntity {
    ChatDataRepository.UserRepository.saveUserWithContacts(app, UserEntity(firstName = "Ann", currentUser = true), listOf(ContactEntity(firstName = "Bob")))
    // Blocks on an empty task queued behind the save on the database pool, so the save has been
    // taken up before users are queried; the await below still waits for a non-empty list.
    ChatDataRepository.dbThreadPool.submit {}.get()
    val users = ChatDataRepository.UserRepository.observeUsers(app).await { it.isNotEmpty() }
    UserManager.getInstance().setUsers(users)
    // The chat list row for the single user's id carries Bob's stored contact; the non-null
    // assertion throws if the row has none.
    return ChatDataRepository.observeChatList(app, users.single().userId).await { it.isNotEmpty() }.single().contact!!
}

/**
 * The contact travels in the CONTACT extra, and setup takes the activity from creation to visible
 * and resumed.
 */
internal fun openChat(contact: ContactEntity): ConversationActivity =
    Robolectric.buildActivity(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java).putExtra("CONTACT", contact)).setup().get()

// Runs the message service with the work the screens handed it
internal fun serve() {
    // Each pass takes the next service intent the app started and runs a fresh service instance on
    // it; the loop returns once no started intent is left, so starts made while serving are served
    // too.
    while (true) Robolectric.buildService(ConversationIntentService::class.java, shadowOf(app).nextStartedService ?: return).create().startCommand(0, 1)
}

internal fun pictures(contactId: Long): List<ConversationEntity> {
    serve()
    // Serving first stores the pending messages; the await then waits until an image row appears,
    // and only image rows are returned.
    return ChatDataRepository.observeConversations(contactId, app).await { it.any(::isPicture) }.filter(::isPicture)
}

private fun isPicture(message: ConversationEntity) = message.messageType == ConversationEntity.MessageType.IMAGE

// Answers the picker's gallery request with a 2x1 PNG and waits until its crop view, if any, shows it
internal fun pick(picker: Activity, cropView: Int = 0): Activity {
    val png = File(app.cacheDir, "pick.png")
    // A 2x1 ARGB bitmap is written as PNG into the cache dir, giving the picker a real file to
    // decode.
    png.outputStream().use { Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // Reads the gallery request the picker has already started, so the result is delivered against
    // that same intent.
    val gallery = shadowOf(picker).nextStartedActivityForResult.intent
    shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    // The default cropView of 0 means no crop view is waited for.
    if (cropView != 0) idleUntil { picker.findViewById<ImageView>(cropView).drawable != null }
    return picker
}

// Waits for the picker to finish and hands its result to the screen that started it
internal fun feed(picker: Activity, caller: Activity, request: Intent) {
    idleUntil { picker.isFinishing }
    // The picker's result code and data are passed to the caller against the request intent the
    // caller had started.
    shadowOf(caller).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}

// Answers the latest dialog with its positive button
internal fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    // Runs whatever the click posted to the main looper before the test goes on.
    shadowOf(Looper.getMainLooper()).idle()
}

// Idles the main looper until done, for at most 10 s
internal fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // Returns without error after 10 s even when done is still false.
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
