/*
 * Helpers start the deck list in a given mode and wait until its RecyclerView has laid out the
 * expected rows. The tests check the maintenance list, which updates while open when a deck is
 * stored, opens the editor with a row's deck id, and opens it for a new deck from the add button.
 * The memorise and recall lists hide that button and open their own screen with the deck id.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the deck list in [mode] and waits until it shows [rows] rows. */
internal fun deckList(mode: Int, rows: Int): Pair<DeckListActivity, RecyclerView> {
    val intent = Intent(app, DeckListActivity::class.java).putExtra(DeckListActivity.LIST_MODE, mode)
    val activity = Robolectric.buildActivity(DeckListActivity::class.java, intent).setup().get()
    return activity to waitForRows(activity, rows)
}

/**
 * Rows can appear only after a delay, so this polls for up to 5 seconds. Each round sleeps, idles
 * the main looper, then measures and lays out the list at 1000×1000 so the RecyclerView creates a
 * child view per row. The loop stops early once the count is reached.
 */
internal fun waitForRows(activity: DeckListActivity, rows: Int): RecyclerView {
    val list = activity.findViewById<RecyclerView>(R.id.rc_deck_list)
    val end = System.currentTimeMillis() + 5000
    do {
        Thread.sleep(20)
        idleMain()
        list.measure(1000, 1000)
        list.layout(0, 0, 1000, 1000)
    } while (list.childCount < rows && System.currentTimeMillis() < end)
    // An equality check also fails when more rows appear than expected.
    assertEquals(rows, list.childCount)
    return list
}

@RunWith(RobolectricTestRunner::class)
class DeckListTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    @Test
    fun maintenanceListShowsStoredDecksLiveAndOpensTheEditor() {
        val first = storeDeck()
        val (activity, list) = deckList(DeckListActivity.MAINTENANCE_MODE, 1)
        assertEquals("Test Deck 1", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.deck_list_name).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_data_tv).visibility)

        // Storing a second deck while the list is open must add a row without restarting the
        // activity.
        storeDeck(AppDeck.defaultDeck2)
        waitForRows(activity, 2)

        // Row 0 is the first stored deck, so the editor must receive that deck's id.
        list.getChildAt(0).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(DeckAddActivity::class.java.name, edit.component!!.className)
        assertEquals(first, edit.getLongExtra("deck_id", -1))

        val fab = activity.findViewById<View>(R.id.fab)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(DeckAddActivity::class.java.name, add.component!!.className)
        // The add button starts the editor without a deck id, which means a new deck.
        assertFalse(add.hasExtra("deck_id"))
    }

    @Test
    fun memoriseAndRecallListsHideTheAddButtonAndOpenTheirScreen() {
        val id = storeDeck()
        for ((mode, screen) in listOf(DeckListActivity.MEMORISE_MODE to DeckMemoriseActivity::class.java,
                DeckListActivity.RECALL_MODE to DeckRecallActivity::class.java)) {
            val (activity, list) = deckList(mode, 1)
            // isShown is false whether the button or one of its parents is hidden.
            assertFalse(activity.findViewById<View>(R.id.fab).isShown)
            list.getChildAt(0).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals(id, started.getLongExtra("deck_id", -1))
        }
    }
}
