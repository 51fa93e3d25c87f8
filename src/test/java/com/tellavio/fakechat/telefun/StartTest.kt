/*
 * Runs the app's first start through Robolectric's main looper. The launcher activity named in the
 * manifest shows a disclaimer and then a consent dialog; answer() presses a button on whichever
 * dialog is on top, and nextStarted() waits for the activity that follows. With no stored user,
 * accepting both leads to AddContactActivity for the user's own profile. Saving there stores the
 * user, after which both the waiting splash and any new launch lead home. The dialogs must be
 * answered in order, disclaimer first, because each answer clicks the latest dialog shown.
 */
package com.tellavio.fakechat.telefun

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.chat.data.ChatDataRepository
import app.chat.data.ChatRepository
import app.chat.data.await
import com.tellavio.fakechat.telefun.utility_activities.ProfileImagePickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The app's start as the phone runs it: the Application, the launcher's disclaimer and consent
 * dialogs, and the first user's profile screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The Application Robolectric created from the manifest; the tests use it as a Context and
     * also check its class.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()

    // Starts the manifest's launcher activity.
    private fun launch(): Activity {
        // getLaunchIntentForPackage resolves the manifest's launcher entry. The class is then
        // loaded by name, so the tests follow whatever activity the manifest names.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    // Clicks a button of the dialog on top.
    private fun answer(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        // Idling the main looper after the click runs what the click posted, such as showing the
        // next dialog, before the next answer reads the latest one.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The activity's next start, waiting for its delays and the database.
    private fun nextStarted(activity: Activity): Intent {
        // The 5000 ms limit is on the wall clock, while each round moves the looper clock 2
        // seconds ahead so delayed posts come due quickly. For example, a start posted with a 1.5
        // s delay runs in the first round.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            shadowOf(activity).nextStartedActivity?.let { return it }
            // The short real sleep gives threads off the main looper, such as database work, time
            // to finish and post back before the next round.
            Thread.sleep(10)
        }
        // Fails the test once 5 seconds have passed with nothing started.
        throw AssertionError("nothing started")
    }

    // Accepts the disclaimer and the consent; with no user the profile screen follows.
    private fun openProfile(splash: Activity = launch()): AddContactActivity {
        answer(AlertDialog.BUTTON_POSITIVE)
        answer(AlertDialog.BUTTON_POSITIVE)
        // The default argument calls launch() on each call. A caller that passes its own splash,
        // as firstUserIsStoredAndLeadsHome does, can keep that splash and wait on it later.
        return Robolectric.buildActivity(AddContactActivity::class.java, nextStarted(splash)).setup().get()
    }

    private fun save(profile: Activity, firstName: String) {
        profile.findViewById<EditText>(R.id.etFirstName).setText(firstName)
        profile.findViewById<EditText>(R.id.etNumber).setText("555")
        profile.findViewById<View>(R.id.ivSave).performClick()
        // Waiting on an empty task submitted to dbThreadPool holds the test until that pool has
        // reached it. Work the save queued there ahead of it is expected to be done before users
        // are read.
        ChatDataRepository.dbThreadPool.submit {}.get()
    }

    @Test
    fun launcherRunsApplicationAndShowsDisclaimer() {
        launch()
        // The Application in use must be the manifest's own class, already created when the
        // launcher activity starts.
        assertTrue(app is TeleFunApplication)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        // Only the start of the message is compared with intro_desc2, so the disclaimer may carry
        // more text after it.
        assertTrue(message.startsWith(app.getString(R.string.intro_desc2)))
    }

    @Test
    fun acceptingBothWithNoUserOpensUserProfile() {
        val intent = openProfile().intent
        assertEquals(AddContactActivity::class.java.name, intent.component!!.className)
        // The profile screen must be opened for the user's own profile, marked by the CONTACT_TYPE
        // extra.
        assertEquals("CONTACT_TYPE_USER", intent.getStringExtra("CONTACT_TYPE"))
    }

    @Test
    fun quittingOrChoosingProClosesTheApp() {
        // Each case launches afresh and so starts with its own disclaimer. A negative answer to
        // the disclaimer closes the app; a positive and then a negative answer declines the
        // consent and closes it; the neutral answer opens the pro app's store page and closes.
        val quitDisclaimer = launch()
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(quitDisclaimer.isFinishing)
        val quitConsent = launch()
        answer(AlertDialog.BUTTON_POSITIVE)
        answer(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(quitConsent.isFinishing)
        val pro = launch()
        answer(AlertDialog.BUTTON_NEUTRAL)
        assertEquals("market://details?id=com.tellavio.fakechat.telefun.pro", shadowOf(pro).nextStartedActivity.dataString)
        assertTrue(pro.isFinishing)
    }

    @Test
    fun firstUserIsStoredAndLeadsHome() {
        val splash = launch()
        val profile = openProfile(splash)
        // The media permission is granted first, so the click on the picture is expected to start
        // the picker at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        profile.findViewById<View>(R.id.rlPicContainer).performClick()
        val picker = shadowOf(profile).nextStartedActivity
        assertEquals(ProfileImagePickerActivity::class.java.name, picker.component!!.className)
        // The picker's result is delivered by hand with only an image name, so the stored
        // profilePic must be exactly that name, ann.jpg.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(ProfileImagePickerActivity.IMAGE_NAME_KEY, "ann.jpg"))
        save(profile, "Ann")
        // The waiting splash leads on, and so does the next start
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        // Once a user is stored, a fresh launch leads home without the test answering any dialog.
        assertEquals(MainActivity::class.java.name, nextStarted(launch()).component!!.className)
        val user = ChatRepository.getInstance(app).getUsersLive().await().single()
        // Exactly one user must be stored, carrying the typed name and number, the picked image's
        // name and currentUser set.
        assertEquals(listOf("Ann", "555", "ann.jpg", true), listOf(user.firstName, user.phoneNumber, user.profilePic, user.currentUser))
    }

    @Test
    fun userWithoutFirstNameIsNotStored() {
        val profile = openProfile()
        // An empty first name must keep the profile screen open and store no user, even after
        // waiting on the database pool.
        save(profile, "")
        assertFalse(profile.isFinishing)
        assertTrue(ChatRepository.getInstance(app).getUsersLive().await().isEmpty())
    }
}
