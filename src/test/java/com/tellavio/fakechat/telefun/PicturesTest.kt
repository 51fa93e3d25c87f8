package com.tellavio.fakechat.telefun

import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import app.chat.data.ChatDataRepository
import app.chat.data.await
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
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
