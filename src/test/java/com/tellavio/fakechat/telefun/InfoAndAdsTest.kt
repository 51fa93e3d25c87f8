/*
 * Checks the info screen's share and rate links, the banners and interstitial slot each home
 * launch shows and stores, the remove-ads upsell, and the interstitial that can intercept the
 * editor's back press. Each test stores a contact first and builds MainActivity anew. Started
 * screens are read from the shadow activity rather than launched, except where a test builds the
 * next activity from the recorded intent itself. The banner and slot tests count home launches
 * within one test, so each home() call is one more launch in the sequence they expect.
 */
package com.tellavio.fakechat.telefun

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdMediationManager
import app.ads.GeneralPreferences
import app.chat.data.ChatDataRepository
import app.chat.data.await
import com.google.android.material.navigation.NavigationView
import com.tellavio.fakechat.telefun.dialogs.ProFeaturesDialog
import com.tellavio.fakechat.telefun.room.entities.ConversationEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The info screen's share and rate, and the ads and upsell while no no-ads unlock is stored. */
@RunWith(RobolectricTestRunner::class)
class InfoAndAdsTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = resetApp()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Runs a drawer item's action straight through the NavigationView menu, as a tap on that item
     * would, without opening the drawer first.
     */
    private fun MainActivity.drawer(item: Int) = findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(item, 0)

    /**
     * Walks the tree depth first and keeps only texts that are shown. A hidden view returns an
     * empty list for its whole subtree, since isShown is false for it and every descendant. So a
     * container whose ad view is hidden contributes nothing.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun infoSharesTheAppAndRatesItOnItsStorePage() {
        storeBob()
        val home = home()
        home.drawer(R.id.nav_info)
        // The drawer item only records an intent on home's shadow, so building InfoActivity from
        // that intent is what brings the info screen up.
        val info = Robolectric.buildActivity(InfoActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        info.findViewById<View>(R.id.rlShare).performClick()
        // Share goes through a chooser, so the ACTION_SEND intent is the chooser's EXTRA_INTENT
        // and not the started intent itself.
        val send = shadowOf(info).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Only the ending is checked: the text may say anything before the store link, but must
        // end with this package's details link and a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=${context.packageName}\n"))
        info.findViewById<View>(R.id.rlRate).performClick()
        // Rate opens this app's own package through the market scheme, with no chooser in between.
        assertEquals("market://details?id=${context.packageName}", shadowOf(info).nextStartedActivity.dataString)
    }

    @Test
    fun bannerScreensShowTheBannerStandInsInTurn() {
        storeBob()
        // IronSource's banner on the first screen, Start.io's on the next
        for (banner in listOf(R.id.bannerLayout, R.id.startapp_banner)) {
            // Each pass builds a new home screen and expects exactly one shown text, "Ad", inside
            // that pass's banner container.
            assertEquals(listOf("Ad"), shownTexts(home().findViewById(banner)))
        }
    }

    @Test
    fun eachScreenStoresTheInterstitialSlotItTurnedTo() {
        storeBob()
        // One home launch per slot, in list order. After each launch the stored tracking JSON must
        // name that slot's ordinal, so consecutive launches must store different slots.
        for (slot in listOf(AdMediationManager.AdService.IRONSOURCE, AdMediationManager.AdService.STARTAPP)) {
            home()
            assertTrue(GeneralPreferences.getInstance().adTrackData!!.contains("\"interstitialAdOrdinal\":${slot.ordinal}"))
        }
    }

    @Test
    fun removeAdsButtonOpensTheProAppsStorePage() {
        storeBob()
        val home = home()
        home.drawer(R.id.nav_remove_ads)
        // The upsell dialog is a fragment committed through the main looper, so the looper must
        // run before the fragment manager lists it.
        shadowOf(Looper.getMainLooper()).idle()
        home.supportFragmentManager.fragments.filterIsInstance<ProFeaturesDialog>().single().requireView().findViewById<View>(R.id.tvPositive).performClick()
        // The positive button leads to the store page of a separate .pro package, not to this
        // app's own page.
        assertEquals("market://details?id=com.tellavio.fakechat.telefun.pro", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun withNoUnlockStoredAnInterstitialTakesAnEditorsBackWhenDue() {
        val bob = storeBob()
        ChatDataRepository.sendConversation(context, ConversationEntity(title = "Hi", refContactId = bob.contactId))
        serve()
        // Blocks until the repository reports at least one message for Bob, so the chat screen has
        // a row to show.
        ChatDataRepository.observeConversations(bob.contactId, context).await { it.isNotEmpty() }
        val chat = openChat(bob)
        val list = chat.findViewById<RecyclerView>(R.id.rvConversation)
        // Rows arrive through LiveData and layout on the main looper, so the test waits until one
        // exists before tapping it.
        idleUntil { list.findViewById<View>(R.id.root) != null }
        list.findViewById<View>(R.id.root).performClick()
        // The tap records the EditConversationActivity intent, which every try below reuses to
        // build a fresh editor.
        val edit = shadowOf(chat).nextStartedActivity
        // AdHelper offers an interstitial at every twelfth chance, counted over the app's run
        assertTrue((1..14).any {
            val editor = Robolectric.buildActivity(EditConversationActivity::class.java, edit).setup().get()
            editor.findViewById<View>(R.id.ibBack).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // A plain back finishes the editor. An editor that is still open after back counts as
            // one whose back was taken by an interstitial, and any() stops at the first such try.
            !editor.isFinishing
        })
    }
}
