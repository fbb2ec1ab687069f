/*
 * Robolectric tests of the deck editor activity and the fragment that holds its controls. They
 * cover saving a new unnamed deck with defaults, keeping the quantity within 1 to 99, and stepping
 * while a button is held. They also cover popping a back-stack editor on save, reloading a deck
 * after the process is recreated, and editing and deleting a stored deck. The editor works on a
 * stored deck when it gets a "deck_id" extra and starts a new deck otherwise.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storedDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeckAddTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    /**
     * With a deckId, the editor opens on that stored deck. Without one, it starts a new deck.
     */
    private fun editor(deckId: Long? = null): DeckAddActivity {
        val intent = Intent(app, DeckAddActivity::class.java)
        deckId?.let { intent.putExtra("deck_id", it) }
        return Robolectric.buildActivity(DeckAddActivity::class.java, intent).setup().get()
    }

    /**
     * The fragment in the detail container owns the quantity buttons and their step methods.
     */
    private val DeckAddActivity.fragment get() =
        supportFragmentManager.findFragmentById(R.id.deck_detail_container) as DeckAddFragment
    private val DeckAddActivity.qty get() = findViewById<TextView>(R.id.deck_quantity_tv).text.toString()
    private val DeckAddActivity.mix get() = findViewById<CheckBox>(R.id.shuffle_option_cb)

    @Test
    fun newDeckWithoutNameIsSavedWithDefaultsAndEveryCardOncePerDeck() {
        val activity = editor()
        assertEquals("New Deck", activity.supportActionBar!!.title)
        assertFalse(shadowOf(activity).optionsMenu.findItem(R.id.delete_deck).isVisible)
        assertFalse(activity.mix.isEnabled)
        // Two clicks raise the quantity from 1 to 3. The mix box becomes available only once there
        // is more than one deck.
        repeat(2) { activity.findViewById<View>(R.id.quantity_plus).performClick() }
        assertTrue(activity.mix.isEnabled)
        activity.mix.isChecked = true
        shadowOf(activity).clickMenuItem(R.id.save_deck)

        assertEquals("Deck saved", ShadowToast.getTextOfLatestToast())
        val saved = onIo { MPCMasterApplication.database.CardDeckDao().findDeckById(1) }!! // the first row of a fresh database
        // With no name entered, the creation date serves as the name and also starts the
        // description.
        assertEquals(saved.createDate, saved.mpcDeckName)
        assertEquals(saved.createDate + " and deck count 3", saved.description)
        assertEquals("3" to "Y", saved.numberOfDecks to saved.mixDecks)
        val cards = Utils.convertStringToIntArray(saved.deckArray)
        // 3 decks of 52 cards give 156 cards.
        assertEquals(156, cards.size)
        assertEquals((0..51).associateWith { 3 }, cards.groupingBy { it }.eachCount())
    }

    @Test
    fun quantityStaysWithinOneAndNinetyNineAndHoldingStepsByFive() {
        val activity = editor()
        val fragment = activity.fragment
        // Minus at 1 is ignored, so the quantity never drops below 1.
        activity.findViewById<View>(R.id.quantity_minus).performClick()
        assertEquals("1", activity.qty)
        // From 2 with mixing on, a fast step down clamps at 1. At one deck, the mix box is then
        // cleared and disabled.
        fragment.addToDeckQty(1)
        activity.mix.isChecked = true
        fragment.minusFromDeckQty(DeckAddFragment.FAST_DECK_QTY_CHANGE)
        assertEquals("1", activity.qty)
        assertFalse(activity.mix.isChecked || activity.mix.isEnabled)

        val plus = activity.findViewById<View>(R.id.quantity_plus)
        // Holding plus for 600 ms while the looper advances steps twice by 5, and the release then
        // counts as a click: 1 + 5 + 5 + 1 = 12.
        val down = SystemClock.uptimeMillis()
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        plus.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idleMain()
        assertEquals("12", activity.qty) // two steps of 5 while held, then the click's 1
        // a hold whose touch is cancelled, not released, stops stepping too
        for ((button, qty) in listOf(plus to "17", activity.findViewById<View>(R.id.quantity_minus) to "12")) {
            // Each 300 ms hold steps once by 5 before the cancel: plus goes from 12 to 17, then
            // minus goes back to 12. The extra 1000 ms of idling shows that no further steps
            // follow and that a cancel adds no click.
            button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            button.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            assertEquals(qty, activity.qty)
        }

        // 12 + 85 = 97, so the fast step would pass 99 and clamps there. A plain click at 99 also
        // leaves it unchanged.
        fragment.addToDeckQty(85)
        fragment.addToDeckQty(DeckAddFragment.FAST_DECK_QTY_CHANGE)
        assertEquals("99", activity.qty)
        plus.performClick()
        assertEquals("99", activity.qty)
    }

    @Test
    fun savingAnEditorFromTheBackStackPopsIt() {
        val activity = editor()
        // Pushes a second editor fragment onto the back stack, which saving must pop.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.deck_detail_container, DeckAddFragment()).addToBackStack(null).commit()
        idleMain()
        shadowOf(activity).clickMenuItem(R.id.save_deck)
        assertEquals("Deck saved", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun anEditorRecreatedAfterTheProcessWasKilledLoadsItsDeckAgain() {
        val id = storeDeck()
        val saved = Bundle()
        val intent = Intent(app, DeckAddActivity::class.java).putExtra("deck_id", id)
        // Builds and pauses an editor on the stored deck only to capture its saved-state bundle.
        Robolectric.buildActivity(DeckAddActivity::class.java, intent).setup().pause().saveInstanceState(saved)
        TestSupport.resetAppDeck() // the process is gone, and AppDeck with it
        // Recreating from the bundle must still show the deck's name even though AppDeck was
        // reset, so the editor has to load the deck again.
        val activity = Robolectric.buildActivity(DeckAddActivity::class.java, intent).setup(saved).get()
        assertEquals("Test Deck 1", activity.findViewById<EditText>(R.id.enter_deck_name).text.toString())
    }

    @Test
    fun editUpdatesTheStoredDeckAndDeleteRemovesIt() {
        val id = storeDeck()
        val activity = editor(id)
        val name = activity.findViewById<EditText>(R.id.enter_deck_name)
        assertEquals("Test Deck 1" to "Edit Deck", name.text.toString() to activity.supportActionBar!!.title)
        name.setText("Renamed")
        shadowOf(activity).clickMenuItem(R.id.save_deck)
        // Saving an edit updates the row in place, so the count stays at 1.
        assertEquals("Renamed", storedDeck(id).mpcDeckName)
        assertEquals(1, onIo { MPCMasterApplication.database.CardDeckDao().getCount() })

        shadowOf(activity).clickMenuItem(R.id.delete_deck)
        assertEquals("Deck deleted", ShadowToast.getTextOfLatestToast())
        assertNull(onIo { AppDeck.repository.getIndividualDeck(id) })
        // Deleting also finishes the editor.
        assertTrue(activity.isFinishing)
    }
}
