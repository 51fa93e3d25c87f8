/*
 * Drives the settings screens the way a user reaches them and checks their effect where it shows.
 * Home's drawer item starts SettingsActivity, whose chat-settings row starts ChatSettingsActivity,
 * and each test builds the next screen from the intent the previous one started. Each change is
 * then read back in one of three places: a chat opened afterwards, the stored preferences, or a
 * home screen built from the intent that chat settings started. bobSaysHi puts one message in
 * Bob's chat and chatRow reads a view of that chat's first row, so the time and font checks look
 * at the same message.
 */
package com.tellavio.fakechat.telefun

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.GeneralPreferences
import app.ads.ThemeManager
import app.chat.data.ChatDataRepository
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.room.entities.ContactEntity
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import com.tellavio.fakechat.telefun.utils.MediaFileManager
import com.tellavio.fakechat.telefun.utils.MediaFileManager.Companion.StorageType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar

/** Settings and chat settings, reached from home's drawer, as the chat and home then show them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @After
    fun tearDown() = resetApp()

    /**
     * Builds home with setup(), which runs it through create and resume. It then fires the
     * drawer's settings item on the menu directly, without opening the drawer. Finally it builds
     * SettingsActivity from the intent home started, so it relies on that item starting an
     * activity.
     */
    private fun settings(): Activity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_settings, 0)
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Goes through settings() so chat settings is reached along the user's path. It returns only
     * the intent, so each test can build ChatSettingsActivity from it and keep either the
     * controller, as the font test does, or just the activity.
     */
    private fun chatSettings(): Intent = settings().let {
        it.findViewById<View>(R.id.rlChatSettings).performClick()
        shadowOf(it).nextStartedActivity
    }

    // Opens Bob's chat and gives the view of its first row with the given id
    private fun chatRow(bob: ContactEntity, id: Int): TextView {
        val rows = openChat(bob).findViewById<RecyclerView>(R.id.rvConversation)
        // Waits until the list has laid out at least one child before reading it, since
        // getChildAt(0) on an empty list gives null.
        idleUntil { rows.childCount > 0 }
        return rows.getChildAt(0).findViewById(id)
    }

    // Bob with his message "Hi" of 15:05 today
    private fun bobSaysHi(): ContactEntity {
        val bob = storeBob()
        // Only hour and minute are set, so the date stays today and the seconds keep the current
        // value; the checks read the time only to the minute.
        val time = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 5) }.time
        ChatDataRepository.sendConversation(app, ConversationEntity(title = "Hi", refContactId = bob.contactId, timestamp = time))
        serve()
        return bob
    }

    @Test
    fun twentyFourHourSwitchChangesTheChatsTimes() {
        val bob = bobSaysHi()
        // The first read fixes the 12-hour form as the state before any click. One click on the
        // time-format row switches to 24-hour, so the same message reads 03:05 PM first and 15:05
        // after.
        assertEquals("03:05 PM", chatRow(bob, R.id.time).text.toString())
        settings().findViewById<View>(R.id.rlTimeFormat).performClick()
        assertEquals("15:05", chatRow(bob, R.id.time).text.toString())
    }

    @Test
    fun advancedMediaPickerSwitchMakesAttachUseTheImagePicker() {
        mediaReady()
        val bob = storeBob()
        // The switch is turned on before the chat is opened, so the chat built on the next line
        // already runs with it.
        settings().findViewById<View>(R.id.rlAdvancedMediaPicker).performClick()
        val chat = openChat(bob)
        chat.findViewById<View>(R.id.ibAttach).performClick()
        val attach = shadowOf(chat).nextStartedActivityForResult
        // The attach button must start ImagePickerActivity for a result with request code 6017;
        // putting both in one list makes a failure report them together.
        assertEquals(listOf(ImagePickerActivity::class.java.name, 6017), listOf(attach.intent.component!!.className, attach.requestCode))
        // The picker is built from the intent exactly as the chat sent it, so every extra the chat
        // set reaches the picker.
        val picker = pick(Robolectric.buildActivity(ImagePickerActivity::class.java, attach.intent).setup().get())
        feed(picker, chat, attach.intent)
        confirm() // sent as outgoing
        // The chat stores only the file name of the picked image, not its path. That name must
        // then be found again under Bob's contact id in MEDIA storage.
        val name = pictures(bob.contactId).single().imageUrl
        assertEquals(File(shadowOf(picker).resultIntent.getStringExtra("extra.file_path")!!).name, name)
        assertNotNull(MediaFileManager.getFilePath(app, name, "${bob.contactId}", StorageType.MEDIA, false))
    }

    @Test
    fun chosenThemeIsStoredAndHomeRestartsInIt() {
        storeBob()
        val chatSettings = Robolectric.buildActivity(ChatSettingsActivity::class.java, chatSettings()).setup().get()
        // The dark theme tile takes the click on its inner root view, not on the tile itself.
        chatSettings.findViewById<View>(R.id.themeDark).findViewById<View>(R.id.root).performClick()
        // The choice is stored as the enum's ordinal, so reordering AppTheme changes which theme a
        // stored number means.
        assertEquals(ThemeManager.AppTheme.DARK.ordinal, GeneralPreferences.getInstance().getTheme())
        // Home is built from the intent chat settings started after the choice, so the theme must
        // be in effect for a home started anew.
        val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(chatSettings).nextStartedActivity).setup().get()
        // With resolveRefs true, resolveAttribute follows the attribute through to the colour
        // itself, so data holds the ARGB value being compared.
        val primary = TypedValue().also { home.theme.resolveAttribute(R.attr.colorPrimary, it, true) }
        assertEquals(0xFF242F3D.toInt(), primary.data)
    }

    @Test
    fun chosenFontSizeIsUsedByTheChatsMessages() {
        val bob = bobSaysHi()
        // The controller is kept, rather than only the activity, so the screen can be paused after
        // the slider moves.
        val chatSettings = Robolectric.buildActivity(ChatSettingsActivity::class.java, chatSettings()).setup()
        chatSettings.get().findViewById<SeekBar>(R.id.sbFontSize).progress = 8 // 20 sp
        // The size is expected to be in effect once chat settings is paused, as when the user
        // leaves it for the chat.
        chatSettings.pause()
        // TextView.getTextSize is in pixels, so the expected 20 sp is converted with the display's
        // metrics before comparing.
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, app.resources.displayMetrics)
        assertEquals(size, chatRow(bob, R.id.message).textSize)
    }
}
