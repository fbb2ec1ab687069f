/*
 * Robolectric tests of the recall screen. The card still to be named is hidden behind
 * R.drawable.back, and the screen advances only when the right card is typed on its deck keyboard.
 * key() hands key codes straight to the KeyboardView's action listener, and enter() builds a card
 * entry from them, rank first and then suit. Three lights report each entry through their image
 * alpha, 50 when dim and 255 when lit, in the order green, orange, red. The tests also cover the
 * clear and settings keys, the options and position stored on the deck, a restore after AppDeck is
 * lost, and the flash that briefly reveals cards.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.content.DialogInterface
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_A
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_CLEAR
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_CLUBS
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_DIAMONDS
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_FLASH
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_HEARTS
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_J
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_K
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_Q
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_SETTINGS
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_SPADES
import com.dorvebex.dorvebex.memorizeplayingcards.DeckKeyboard.Companion.CODE_T
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.Slots
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.advance
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.cardImage
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.cards
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.open
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.shownImage
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.shownWord
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.word
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storedDeck
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecallTest {
    @Before
    fun setUp() {
        // AppDeck state outlives a test in the same process, so it is rebuilt before each one.
        TestSupport.resetAppDeck()
        TestSupport.loadMasterDeck()
    }

    /** Presses a key of the deck keyboard, as the KeyboardView reports a tap on it. */
    private fun Activity.key(code: Int) {
        val view = findViewById<KeyboardView>(R.id.deckkeyboardview)
        // the listener's getter is protected: reach it as the framework's own touch handling does
        val getter = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener")
        // Without this call, invoking the protected getter throws IllegalAccessException.
        getter.isAccessible = true
        (getter.invoke(view) as KeyboardView.OnKeyboardActionListener).onKey(code, intArrayOf(code))
    }

    /** Types a card, rank then suit, e.g. "10H". */
    private fun Activity.enter(card: String) {
        // Dropping the suit letter leaves the rank, so "10H" gives "10" and "QS" gives "Q".
        val rank = card.dropLast(1)
        // The two-character rank "10" goes through one key, CODE_T.
        key(when (rank) {
            "A" -> CODE_A; "10" -> CODE_T; "J" -> CODE_J; "Q" -> CODE_Q; "K" -> CODE_K
            else -> rank[0].code // "2".."9" are their own ASCII codes
        })
        // Any suit letter other than S, H or C is typed as diamonds.
        key(when (card.last()) { 'S' -> CODE_SPADES; 'H' -> CODE_HEARTS; 'C' -> CODE_CLUBS; else -> CODE_DIAMONDS })
    }

    /**
     * Gives a suit that is sure to differ from the card's own: hearts for a spade, spades for any
     * other.
     */
    private fun otherSuit(card: String) = if (card.last() == 'S') "H" else "S"

    private fun Activity.lights() =
        listOf(R.id.green_light_iv, R.id.orange_light_iv, R.id.red_light_iv).map { findViewById<ImageView>(it).imageAlpha }

    @Test
    fun theRightCardLightsGreenAndAdvancesAPartMatchOrangeAndAWrongCardRed() {
        val id = storeDeck() // words and card images on, flash on
        val cards = cards(id)
        val activity = open(DeckRecallActivity::class.java, id).get()
        val slots = Slots(activity)
        val first = cards[0]
        val back = R.drawable.back
        // At the start all three lights are dim, the previous slot is empty and the next card is
        // face down.
        assertEquals(listOf(50, 50, 50), activity.lights())
        assertEquals(R.mipmap.ic_no_image, shownImage(slots.prevImage))
        assertEquals(back, shownImage(slots.nextImage))

        val part = first.dropLast(1) + otherSuit(first) // the rank right, the suit wrong
        // Both rank and suit differ from the first card, so for "KS" this yields "AH".
        val wrong = (if (first.startsWith("K")) "A" else "K") + otherSuit(first)
        // A rank-only match lights the middle (orange) light and a full miss lights the last (red)
        // one. Neither kind of entry moves the position.
        for ((entry, lit) in listOf(part to listOf(50, 255, 50), wrong to listOf(50, 50, 255))) {
            activity.enter(entry)
            assertEquals(lit, activity.lights())
            advance(1100) // the light fades out over a second
            assertEquals(listOf(50, 50, 50), activity.lights())
            assertEquals(R.mipmap.ic_no_image, shownImage(slots.prevImage)) // not advanced
            assertEquals(back, shownImage(slots.nextImage))
            assertEquals("0 of 52", slots.stats.text.toString())
        }

        // The right card lights green and shows its face and word in the previous slot. The next
        // card stays face down, but its word is visible because the words option is on.
        activity.enter(first)
        assertEquals(listOf(255, 50, 50), activity.lights())
        advance(1100)
        assertEquals(listOf(50, 50, 50), activity.lights())
        assertEquals(cardImage(first), shownImage(slots.prevImage))
        assertEquals(word(first), shownWord(slots.prevWord))
        assertEquals(back, shownImage(slots.nextImage))
        assertEquals(word(cards[1]), shownWord(slots.nextWord))
        // The next entry is accepted before the green light has faded, and it advances the counter
        // to 2.
        activity.enter(cards[1])
        assertEquals(cardImage(cards[1]), shownImage(slots.prevImage))
        assertEquals("2 of 52", slots.stats.text.toString())
    }

    @Test
    fun theScreenComesBackWithItsDeckAfterTheProcessWasKilled() {
        val id = storeDeck()
        val cards = cards(id)
        val first = open(DeckRecallActivity::class.java, id)
        first.get().apply { enter(cards[0]); enter(cards[1]) }
        val saved = Bundle()
        first.pause().saveInstanceState(saved)
        TestSupport.resetAppDeck() // the process is gone, and AppDeck with it
        // The screen is rebuilt from the same Intent and the saved Bundle while AppDeck is empty.
        // It must still show the second card in the previous slot and a count of 2.
        val slots = Slots(Robolectric.buildActivity(DeckRecallActivity::class.java, first.get().intent).setup(saved).get())
        assertEquals(cardImage(cards[1]), shownImage(slots.prevImage))
        assertEquals(word(cards[1]), shownWord(slots.prevWord))
        assertEquals("2 of 52", slots.stats.text.toString())
    }

    @Test
    fun theClearAndSettingsKeysEmptyTheEntryAndStoreTheOptionsWithThePosition() {
        val id = storeDeck()
        val cards = cards(id)
        val controller = open(DeckRecallActivity::class.java, id)
        val activity = controller.get()
        activity.enter(cards[0])
        activity.enter(cards[1])
        // A half-typed rank is removed by the clear key, leaving the entry field empty.
        activity.key(CODE_K)
        activity.key(CODE_CLEAR)
        assertEquals("", activity.findViewById<EditText>(R.id.card_id_et).text.toString())

        activity.key(CODE_SETTINGS)
        // The settings dialog is only shown once the main looper runs.
        idleMain()
        (ShadowDialog.getLatestDialog() as AlertDialog).apply {
            assertEquals(4, listView.count) // text, image, card and flash
            // Position 3 is the flash option, which starts on, so this tap turns it off.
            listView.performItemClick(null, DeckRecallFragment.DISP_FLASH_OPT, 3)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idleMain()
        fun stored() = storedDeck(id).run { listOf(recallDisplayText, recallDisplayImage, recallDisplayCard, recallDispFlash, recallPos) }
        // The stored options read text on, image off, card on and flash off. recallPos is "1"
        // after two correct cards, because it is the index of the card in the previous slot.
        assertEquals(listOf("1", "0", "1", "0", "1"), stored())
        activity.key(CODE_FLASH) // the flash is off now
        assertEquals(R.drawable.back, shownImage(Slots(activity).nextImage))

        activity.enter(cards[2])
        // Pausing stores the position again, now index 2 after a third correct card.
        controller.pause()
        assertEquals(listOf("1", "0", "1", "0", "2"), stored())
    }

    @Test
    fun theFlashShowsTheHiddenCardsAndRestoresThemOnTheMainThread() {
        // With words hidden, a completed restore leaves both word slots empty.
        val id = storeDeck(AppDeck.defaultDeck1.apply { recallDisplayText = "0" }) // words hidden
        val cards = cards(id)
        val controller = open(DeckRecallActivity::class.java, id)
        val activity = controller.get()
        val slots = Slots(activity)
        // An exception on another thread does not fail the test by itself. The default handler
        // therefore collects every uncaught one, and the list is asserted to be empty. The
        // original handler is put back in the finally block.
        val failures = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failures) { failures += e } }

        /** Flashes, checks what shows, then waits for the restore, which runs on the main looper. */
        fun flash(prev: String?, next: String) {
            // While flashing, the hidden next card and the previous card (if any) show their faces
            // and words.
            activity.key(CODE_FLASH)
            fun assertFlashed() {
                assertEquals(prev?.let(::cardImage) ?: R.mipmap.ic_no_image, shownImage(slots.prevImage))
                assertEquals(cardImage(next), shownImage(slots.nextImage))
                assertEquals(prev?.let(::word) ?: "", shownWord(slots.prevWord))
                assertEquals(word(next), shownWord(slots.nextWord))
            }
            assertFlashed()
            // past FLASH_MILLISEC nothing changes until the main thread runs its queue
            Thread.sleep(DeckRecallFragment.FLASH_MILLISEC + 500)
            // The restore is posted to the main looper, and Robolectric runs that looper only when
            // it is idled, so the flash is still shown here.
            assertFlashed()
            var waits = 0 // up to 5 s
            // Polls up to 250 times, 20 ms apart, idling the main looper each time, until the next
            // card is face down and its word hidden.
            while ((shownImage(slots.nextImage) != R.drawable.back || slots.nextWord.visibility == View.VISIBLE)
                && waits++ < 250) {
                Thread.sleep(20)
                idleMain()
            }
            // A final sleep and idle let any work that arrived late run before the checks.
            Thread.sleep(100)
            idleMain()
            assertTrue(failures.toString(), failures.isEmpty())
            assertEquals(prev?.let(::cardImage) ?: R.mipmap.ic_no_image, shownImage(slots.prevImage))
            assertEquals(R.drawable.back, shownImage(slots.nextImage))
            assertEquals("", shownWord(slots.prevWord))
            assertEquals("", shownWord(slots.nextWord))
        }
        try {
            flash(null, cards[0]) // at the start no previous card
            activity.enter(cards[0])
            flash(cards[0], cards[1])
            // The screen is destroyed while a flash is pending. The restore that fires afterwards
            // must not throw on any thread.
            activity.key(CODE_FLASH)
            controller.pause().stop().destroy() // the screen closes during the flash
            Thread.sleep(DeckRecallFragment.FLASH_MILLISEC + 500)
            idleMain()
            Thread.sleep(100)
            assertTrue(failures.toString(), failures.isEmpty())
        } finally {
            // Putting the default handler back keeps later tests in the same process from having
            // their exceptions swallowed.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
