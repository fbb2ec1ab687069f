/*
 * Robolectric tests of the memorise screen, which is opened with a stored deck id and driven
 * through its buttons, touches and settings dialog. After each step the tests check the two card
 * slots, the "n of 52" counter and the options and position written back to the stored deck. Slots
 * are compared by drawable resource id and visible word, and an empty slot shows
 * R.mipmap.ic_no_image with no word. Whatever AppDeck holds outlives a test in the same process,
 * so setUp rebuilds it before each one.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorvebex.dorvebex.memorizeplayingcards.DeckMemoriseFragment.Companion.DISP_CARD_OPT
import com.dorvebex.dorvebex.memorizeplayingcards.DeckMemoriseFragment.Companion.DISP_IMAGE_OPT
import com.dorvebex.dorvebex.memorizeplayingcards.DeckMemoriseFragment.Companion.DISP_TEXT_OPT
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.Slots
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.advance
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.cardImage
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.cards
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.mnemonicImage
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.open
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.shownImage
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.shownWord
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.word
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storedDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemoriseTest {
    @Before
    fun setUp() {
        TestSupport.resetAppDeck()
        TestSupport.loadMasterDeck()
    }

    /** The previous slot holds [prev] and the next slot [next] (null: an empty slot), shown as cards with words. */
    private fun Slots.assertShows(prev: String?, next: String?, stats: String) {
        // A null card means an empty slot; otherwise the id is looked up by name, so "10H" becomes
        // the drawable "card_10h".
        assertEquals(prev?.let(::cardImage) ?: R.mipmap.ic_no_image, shownImage(prevImage))
        assertEquals(next?.let(::cardImage) ?: R.mipmap.ic_no_image, shownImage(nextImage))
        assertEquals(prev?.let(::word) ?: "", shownWord(prevWord))
        assertEquals(next?.let(::word) ?: "", shownWord(nextWord))
        assertEquals(stats, this.stats.text.toString())
    }

    @Test
    fun theForwardButtonWalksTheStoredDeckFromItsFirstCardToItsLast() {
        val id = storeDeck() // words and card images on, as the settings default
        val cards = cards(id)
        val activity = open(DeckMemoriseActivity::class.java, id).get()
        val slots = Slots(activity)
        val forward = activity.findViewById<View>(R.id.forward_btn)

        // On opening, the position sits before the first card: the previous slot is empty and the
        // counter reads 0.
        slots.assertShows(null, cards[0], "0 of 52")
        // After i clicks the pair moves on by one, so after the first click the slots hold
        // cards[0] and cards[1] and the counter reads "1 of 52".
        for (i in 1..51) {
            forward.performClick()
            slots.assertShows(cards[i - 1], cards[i], "$i of 52")
        }
        // The 52nd click moves past the last card, which empties the next slot and raises the
        // end-of-deck toast.
        forward.performClick()
        slots.assertShows(cards[51], null, "52 of 52")
        assertEquals(app.getString(R.string.end_of_deck), ShadowToast.getTextOfLatestToast())
        // A further click at the end leaves both slots and the counter as they were.
        forward.performClick()
        slots.assertShows(cards[51], null, "52 of 52")
    }

    @Test
    fun aHoldWhoseTouchIsCancelledStopsMoving() {
        val activity = open(DeckMemoriseActivity::class.java, storeDeck()).get()
        // A held button steps 5 cards for each 250 ms that passes. Holding forward for 900 ms
        // fires at 250, 500 and 750 ms, which takes the counter from 0 to 15. The back pass starts
        // from there, and 300 ms fires once, giving 10.
        for ((button, held, shown) in listOf(Triple(R.id.forward_btn, 900L, "15 of 52"), Triple(R.id.back_btn, 300L, "10 of 52"))) {
            val view = activity.findViewById<View>(button)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            advance(held) // a step of 5 every 250 ms
            view.dispatchTouchEvent(MotionEvent.obtain(0, held, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
            // Had the repeat outlived the cancel, another second would add four more steps, so an
            // unchanged counter shows it stopped.
            advance(1000)
            assertEquals(shown, Slots(activity).stats.text.toString())
        }
    }

    @Test
    fun theSettingsDialogsOkStoresTheOptionsAndThePosition() {
        val id = storeDeck()
        val cards = cards(id)
        val activity = open(DeckMemoriseActivity::class.java, id).get()
        val slots = Slots(activity)
        repeat(5) { activity.findViewById<View>(R.id.forward_btn).performClick() }

        fun dialog(): AlertDialog {
            activity.findViewById<View>(R.id.settings_btn).performClick()
            // The dialog is only shown once the main looper runs, so it is idled before fetching
            // it.
            idleMain()
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        // The option index serves as both the list position and the item id.
        fun AlertDialog.tap(option: Int) = listView.performItemClick(null, option, option.toLong())
        fun stored() = storedDeck(id).run { listOf(memDisplayText, memDisplayImage, memDisplayCard, memPos) }

        // image and card exclude each other: ticking the image clears the card
        dialog().apply {
            tap(DISP_IMAGE_OPT)
            assertFalse(listView.isItemChecked(DISP_CARD_OPT))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleMain()
        // Five clicks show "5 of 52", yet "4" is stored, because memPos is the index of the card
        // in the previous slot, cards[4]. The values read text on, image on and card off.
        assertEquals(listOf("1", "1", "0", "4"), stored())
        // With the image option on and the card option off, both slots show "mnemonic_" drawables
        // instead of card faces.
        assertEquals(mnemonicImage(cards[4]), shownImage(slots.prevImage))
        assertEquals(mnemonicImage(cards[5]), shownImage(slots.nextImage))

        // at least one option stays on: clearing the last one turns the words back on
        activity.findViewById<View>(R.id.forward_btn).performClick()
        dialog().apply {
            // With text and image on, clearing text leaves only image, and clearing image too is
            // refused with the toast, so the stored result is text on and the others off.
            tap(DISP_TEXT_OPT)
            tap(DISP_IMAGE_OPT)
            assertEquals(app.getString(R.string.must_select_one_option), ShadowToast.getTextOfLatestToast())
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleMain()
        assertEquals(listOf("1", "0", "0", "5"), stored())
        // Without the image or card option, the next slot falls back to the no-image icon and
        // shows only the word.
        assertEquals(R.mipmap.ic_no_image, shownImage(slots.nextImage))
        assertEquals(word(cards[6]), shownWord(slots.nextWord))
    }

    @Test
    fun thePositionIsStoredOnPauseAndRestoredOnReopening() {
        val id = storeDeck()
        val cards = cards(id)
        val first = open(DeckMemoriseActivity::class.java, id)
        repeat(10) { first.get().findViewById<View>(R.id.forward_btn).performClick() }
        // The full teardown runs onPause, which writes the position; after ten clicks that is
        // index 9.
        first.pause().stop().destroy()
        assertEquals("9", storedDeck(id).memPos)

        // Clearing the in-memory current deck makes the second screen load the deck from storage.
        AppDeck.mCurrentDeck = null
        val second = open(DeckMemoriseActivity::class.java, id)
        Slots(second.get()).assertShows(cards[9], cards[10], "10 of 52")

        // The saved Bundle is the only state carried over, because the reset drops AppDeck. The
        // rebuilt screen must find its deck and position again from that Bundle and the same
        // Intent.
        val saved = Bundle()
        second.pause().saveInstanceState(saved)
        TestSupport.resetAppDeck() // the process is gone, and AppDeck with it
        val again = Robolectric.buildActivity(DeckMemoriseActivity::class.java, second.get().intent).setup(saved).get()
        Slots(again).assertShows(cards[9], cards[10], "10 of 52")
    }
}
