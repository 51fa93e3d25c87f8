package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.ads.SessionManager
import app.ads.UserManager
import app.chat.data.ChatDataRepository
import app.chat.data.await
import app.chat.data.resetChatRepository
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.room.entities.UserEntity
import com.tellavio.fakechat.telefun.service.ConversationIntentService
import com.tellavio.fakechat.telefun.utility_activities.MediaPickerActivity
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Pictures: the chat's attach button through MediaPickerActivity, and a new contact's photo through ProfileImagePickerActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicturesTest {
    @Before
    fun setUp() = mediaReady()

    @After
    fun tearDown() = resetApp()

    @Test
    fun attachedPictureIsRotatedSavedAndStoredAsThatContactsPictureMessage() {
        val bob = storeBob()
        val chat = openChat(bob)
        chat.findViewById<View>(R.id.ibAttach).performClick()
        val attach = shadowOf(chat).nextStartedActivityForResult
        assertEquals(listOf(MediaPickerActivity::class.java.name, 6003), listOf(attach.intent.component!!.className, attach.requestCode))
        val picker = pick(Robolectric.buildActivity(MediaPickerActivity::class.java, attach.intent).setup().get(), R.id.cropImageView)
        picker.findViewById<View>(R.id.ibRotateRight).performClick()
        picker.findViewById<View>(R.id.tvSave).performClick()
        feed(picker, chat, attach.intent)
        confirm() // sent as outgoing
        val name = pictures(bob.contactId).single().preview
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(MediaFileManager.getFilePath(app, name, "${bob.contactId}", StorageType.MEDIA, false), bounds)
        assertEquals(listOf(1, 2), listOf(bounds.outWidth, bounds.outHeight)) // the 2x1 picture turned upright
    }

    @Test
    fun profilePickerResultBecomesTheNewContactsPhoto() {
        storeBob()
        val form = Robolectric.buildActivity(AddContactActivity::class.java).setup().get()
        form.findViewById<View>(R.id.rlPicContainer).performClick()
        val request = shadowOf(form).nextStartedActivity
        val picker = pick(Robolectric.buildActivity(ProfileImagePickerActivity::class.java, request).setup().get(), R.id.crop_image_view)
        picker.findViewById<View>(R.id.crop_btn_save).performClick()
        feed(picker, form, request)
        form.findViewById<EditText>(R.id.etFirstName).setText("Cy")
        form.findViewById<View>(R.id.ivSave).performClick()
        val cy = ChatDataRepository.observeContactsByType(app, ContactEntity.ContactType.CONTACT.ordinal).await { it.size == 2 }.single { it.firstName == "Cy" }
        assertTrue(File(MediaFileManager.getFilePath(app, cy.profilePic, null, StorageType.PROFILE, false)!!).length() > 0)
    }
}

// Helpers shared with SettingsTest

internal val app get() = RuntimeEnvironment.getApplication()

internal fun resetApp() {
    resetChatRepository()
    for (type in listOf(UserManager::class.java, SessionManager::class.java)) type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

// Shared storage mounted, the media permission granted and a gallery installed
internal fun mediaReady() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES)
    val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } }
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery)
}

// Ann with her contact Bob, handed to UserManager as the splash screen does
internal fun storeBob(): ContactEntity {
    ChatDataRepository.UserRepository.saveUserWithContacts(app, UserEntity(firstName = "Ann", currentUser = true), listOf(ContactEntity(firstName = "Bob")))
    ChatDataRepository.dbThreadPool.submit {}.get()
    val users = ChatDataRepository.UserRepository.observeUsers(app).await { it.isNotEmpty() }
    UserManager.getInstance().setUsers(users)
    return ChatDataRepository.observeMessages(app, users.single().userId).await { it.isNotEmpty() }.single().contact!!
}

internal fun openChat(contact: ContactEntity): ConversationActivity =
    Robolectric.buildActivity(ConversationActivity::class.java, Intent(app, ConversationActivity::class.java).putExtra("CONTACT", contact)).setup().get()

// Runs the message service with the work the screens handed it
internal fun serve() {
    while (true) Robolectric.buildService(ConversationIntentService::class.java, shadowOf(app).nextStartedService ?: return).create().startCommand(0, 1)
}

internal fun pictures(contactId: Long): List<ConversationEntity> {
    serve()
    return ChatDataRepository.observeConversations(contactId, app).await { it.any(::isPicture) }.filter(::isPicture)
}

private fun isPicture(message: ConversationEntity) = message.messageType == ConversationEntity.MessageType.IMAGE

// Answers the picker's gallery request with a 2x1 PNG and waits until its crop view, if any, shows it
internal fun pick(picker: Activity, cropView: Int = 0): Activity {
    val png = File(app.cacheDir, "pick.png")
    png.outputStream().use { Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val gallery = shadowOf(picker).nextStartedActivityForResult.intent
    shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    if (cropView != 0) idleUntil { picker.findViewById<ImageView>(cropView).drawable != null }
    return picker
}

// Waits for the picker to finish and hands its result to the screen that started it
internal fun feed(picker: Activity, caller: Activity, request: Intent) {
    idleUntil { picker.isFinishing }
    shadowOf(caller).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}

// Answers the latest dialog with its positive button
internal fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

// Idles the main looper until done, for at most 10 s
internal fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
