/*
 * Robolectric tests of the admin selection screen, each run after resetting AppDeck. The screen is
 * built on first use, its buttons are tapped, and the tests check the intents it starts, its
 * toasts and the deck row count. Confirmation dialogs are answered by clicking the positive button
 * of the latest AlertDialog. The main looper is then idled so that work posted by the click has
 * run before anything is asserted.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.loadMasterDeck
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    private val admin by lazy { Robolectric.buildActivity(MPCAdminSelection::class.java).setup().get() }
    /**
     * Idling the main looper after the click lets work that the click posts to the main thread
     * finish before the test reads toasts, intents or counts.
     */
    private fun tap(button: Int) = admin.findViewById<View>(button).performClick().also { idleMain() }
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }
    /**
     * Counts deck rows through the DAO inside the onIo helper rather than directly on the test
     * thread.
     */
    private fun deckCount() = onIo { MPCMasterApplication.database.CardDeckDao().getCount() }

    @Test
    fun buttonsOpenSettingsMaintenanceDeckListAndMasterDeckMaintenance() {
        tap(R.id.settings_btn)
        assertEquals(SettingsActivity::class.java.name, shadowOf(admin).nextStartedActivity.component!!.className)
        tap(R.id.create_or_edit_btn)
        val list = shadowOf(admin).nextStartedActivity
        assertEquals(DeckListActivity::class.java.name, list.component!!.className)
        assertEquals(DeckListActivity.MAINTENANCE_MODE, list.getIntExtra(DeckListActivity.LIST_MODE, -1))
        tap(R.id.mod_master_btn)
        assertEquals(MasterDeckMaintenance::class.java.name, shadowOf(admin).nextStartedActivity.component!!.className)
    }

    @Test
    fun reloadTestDecksStoresTwoMoreAndDeleteAllReportsTheCountAfterConfirming() {
        // One stored deck plus the two test decks that the reload adds gives the 3 expected below.
        storeDeck()
        tap(R.id.reload_test_decks_btn)
        assertEquals("Test decks inserted", ShadowToast.getTextOfLatestToast())
        assertEquals(3, deckCount())

        tap(R.id.delete_all_decks_btn)
        assertEquals(3, deckCount()) // nothing goes before the confirmation
        confirm()
        assertEquals("Decks deleted: 3", ShadowToast.getTextOfLatestToast())
        assertEquals(0, deckCount())
    }

    @Test
    fun reloadMasterDeckAfterConfirmingDropsTheUserWordsAndImages() {
        // Gives card 0 a user word "Anchor" and an image file, both of which the confirmed reload
        // must discard.
        val before = loadMasterDeck()
        AppDeck.createMasterRecallDeck()
        AppDeck.updateOverrideWordArray(0, "Anchor")
        AppDeck.updateMasterDeck(app)
        val image = AppDeck.getOverrideImageFile(app, 0).apply { writeText("jpg") }

        tap(R.id.reload_master_btn)
        // The tap alone only opens the confirmation, so the stored master deck still holds the
        // override word.
        assertEquals("Anchor", onIo { AppDeck.repository.getTheMasterDeck() }!!.let { Utils.convertStringToArray(it.overrideWordArray)[0] })
        confirm()
        val stored = onIo { AppDeck.repository.getTheMasterDeck() }!!
        // The reload stores a new master row, so its id differs from the old one, and AppDeck's
        // in-memory master deck now points at that new row.
        assertNotEquals(before.id, stored.id)
        assertEquals(stored.id, AppDeck.mMasterDeck!!.id)
        // With the override gone, card 0 shows its default word again.
        assertEquals("Sail", AppDeck.getCardWord(0))
        assertFalse(Utils.convertStringToArray(stored.overrideWordArray).contains("Anchor"))
        assertFalse(image.exists())
    }
}
