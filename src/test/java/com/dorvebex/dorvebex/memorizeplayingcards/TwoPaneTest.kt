/*
 * Runs on a 1024×768 dp screen, where the screens use their two-pane layouts. It checks that the
 * main screen, the deck list and the settings show their content as a fragment in a pane beside
 * them, and that none of them starts a new activity. Each test resets AppDeck first.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.view.View
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.launchMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp")
class TwoPaneTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    @Test
    fun mainScreenShowsAdminBesideTheButtonsAndTrainingReplacesIt() {
        val main = launchMain()
        // Reads off the welcome screen's intent, so the assertNull at the end checks only what the
        // training button starts.
        shadowOf(main).nextStartedActivity // the welcome screen
        val detail = { main.supportFragmentManager.findFragmentById(R.id.activity_main_detail) }
        assertTrue(detail() is MPCAdminSelectionFragment)
        main.findViewById<View>(R.id.card_training_btn).performClick()
        idleMain()
        assertTrue(detail() is CardImageTrainingFragment)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun deckListOpensTheRowsScreenBesideTheList() {
        TestSupport.loadMasterDeck()
        val id = storeDeck()
        // Deck-list helper call; it returns the list screen and its rows, and a row is clicked to
        // open a deck.
        val (memorise, rows) = deckList(DeckListActivity.MEMORISE_MODE, 1)
        rows.getChildAt(0).performClick()
        idleMain()
        val shown = memorise.supportFragmentManager.findFragmentById(R.id.deck_detail_container)
        assertTrue(shown is DeckMemoriseFragment)
        // The detail fragment receives the stored deck's id under the "deck_id" argument.
        assertEquals(id, shown!!.requireArguments().getLong("deck_id"))
        assertNull(shadowOf(memorise).nextStartedActivity)

        val maintenance = deckList(DeckListActivity.MAINTENANCE_MODE, 1).first
        // In maintenance mode the add button puts the add-deck fragment in the pane.
        maintenance.findViewById<View>(R.id.fab).performClick()
        idleMain()
        assertTrue(maintenance.supportFragmentManager.findFragmentById(R.id.deck_detail_container) is DeckAddFragment)
        assertNull(shadowOf(maintenance).nextStartedActivity)
    }

    @Test
    fun settingsPageOpensInTheDetailPane() {
        // Settings-page helper call; the fragment type and the title show that page 2 is the
        // training page.
        val (activity, page) = settingsPage(2, R.id.settings_detail)
        assertTrue(page is SettingsActivity.TrainPreferenceFragment)
        assertEquals("Training", activity.title)
    }
}
