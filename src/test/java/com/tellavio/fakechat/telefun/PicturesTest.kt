/*
 * Checks the two picture paths. The chat's attach button starts MediaPickerActivity for a result,
 * and the add-contact photo starts ProfileImagePickerActivity. Each test builds the picker from
 * the request its caller recorded, presses its buttons, and passes the result back to the caller
 * with feed. It then decodes the file MediaFileManager names, to compare stored sizes or colours.
 * NATIVE graphics mode makes Bitmap and BitmapFactory work on real pixels, which those comparisons
 * need. mediaReady runs before each test.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
        // Class and request code are checked together, since the chat matches the returned result
        // by that code.
        assertEquals(listOf(MediaPickerActivity::class.java.name, 6003), listOf(attach.intent.component!!.className, attach.requestCode))
        val picker = pick(Robolectric.buildActivity(MediaPickerActivity::class.java, attach.intent).setup().get(), R.id.cropImageView)
        picker.findViewById<View>(R.id.ibRotateRight).performClick()
        picker.findViewById<View>(R.id.tvSave).performClick()
        feed(picker, chat, attach.intent)
        confirm() // sent as outgoing
        // single() fails unless exactly one picture message is stored for Bob.
        val name = pictures(bob.contactId).single().imageUrl
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(MediaFileManager.getFilePath(app, name, "${bob.contactId}", StorageType.MEDIA, false), bounds)
        assertEquals(listOf(1, 2), listOf(bounds.outWidth, bounds.outHeight)) // the 2x1 picture turned upright
    }

    @Test
    fun profilePickerResultBecomesTheNewContactsPhoto() {
        storeBob()
        val form = Robolectric.buildActivity(AddContactActivity::class.java).setup().get()
        form.findViewById<View>(R.id.rlPicContainer).performClick()
        // The form records a plain start for the photo picker, not one for result, so the request
        // is read with nextStartedActivity.
        val request = shadowOf(form).nextStartedActivity
        val picker = pick(Robolectric.buildActivity(ProfileImagePickerActivity::class.java, request).setup().get(), R.id.crop_image_view)
        picker.findViewById<View>(R.id.crop_btn_save).performClick()
        feed(picker, form, request)
        form.findViewById<EditText>(R.id.etFirstName).setText("Cy")
        form.findViewById<View>(R.id.ivSave).performClick()
        // Waits until two plain contacts exist, Bob from storeBob and the new Cy, then picks Cy.
        val cy = ChatDataRepository.observeContactsByType(app, ContactEntity.ContactType.CONTACT.ordinal).await { it.size == 2 }.single { it.firstName == "Cy" }
        // A non-empty file at Cy's PROFILE path shows that the picked photo was written for him.
        assertTrue(File(MediaFileManager.getFilePath(app, cy.profilePic, null, StorageType.PROFILE, false)!!).length() > 0)
    }

    @Test
    fun withNoGalleryInstalledBothPickersStillOfferTheSystemChooser() {
        // Drops the "gallery" handler for image GET_CONTENT intents, so no app answers that
        // request directly.
        shadowOf(app.packageManager).removeResolveInfosForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery")
        for (picker in listOf(ProfileImagePickerActivity::class.java, MediaPickerActivity::class.java)) {
            // Both pickers are started with the same INTENT_TYPE extra, so the two differ only in
            // their class.
            val screen = Robolectric.buildActivity(picker, Intent(app, picker).putExtra("INTENT_TYPE", 1003)).setup().get()
            // Each picker still starts a request for result, wrapped in the system chooser.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).nextStartedActivityForResult.intent.action)
        }
    }

    @Test
    fun pickerTurnedWhileTheGalleryIsOpenAndAgainWhileCroppingOpensOneGalleryAndKeepsThePicture() {
        val chat = openChat(storeBob())
        chat.findViewById<View>(R.id.ibAttach).performClick()
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, shadowOf(chat).nextStartedActivityForResult.intent).setup()
        // This first recreate comes while the gallery request is outstanding; the second comes
        // after the picture arrived, during cropping.
        picker.recreate()
        pick(picker.get(), R.id.cropImageView)
        picker.recreate()
        idleUntil { picker.get().findViewById<ImageView>(R.id.cropImageView).drawable != null }
        // No new gallery request follows either recreate, and the cropper still holds the picture.
        assertNull(shadowOf(picker.get()).nextStartedActivityForResult)
        assertNotNull(picker.get().findViewById<ImageView>(R.id.cropImageView).drawable)
    }

    @Test
    fun flippedPictureSavedWholeIsStoredFlipped() {
        val bob = storeBob()
        val chat = openChat(bob)
        chat.findViewById<View>(R.id.ibAttach).performClick()
        val attach = shadowOf(chat).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, attach.intent).setup().get()
        // A red left half and a blue right half, handed over as the Google Photos app does
        val photo = File(app.cacheDir, "com.google.android.apps.photos").apply { mkdirs() }.resolve("pic.png")
        // An 8x4 image where index % 8 < 4 makes columns 0–3 red and 4–7 blue. For example, pixel
        // 0 is red and pixel 4 is blue.
        val pixels = IntArray(32) { if (it % 8 < 4) Color.RED else Color.BLUE }
        photo.outputStream().use { Bitmap.createBitmap(pixels, 8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the file's URI as the gallery result, from a folder named after that app's
        // package.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        picker.findViewById<View>(R.id.ibFlip).performClick()
        // Saves the whole image rather than the crop, after the flip.
        picker.findViewById<View>(R.id.tvSaveFullImage).performClick()
        feed(picker, chat, attach.intent)
        confirm()
        val saved = BitmapFactory.decodeFile(MediaFileManager.getFilePath(app, pictures(bob.contactId).single().imageUrl, "${bob.contactId}", StorageType.MEDIA, false))
        // The top-left pixel was red before the flip, so it must now be more blue than red.
        assertTrue(Color.blue(saved.getPixel(0, 0)) > Color.red(saved.getPixel(0, 0)))
    }
}
