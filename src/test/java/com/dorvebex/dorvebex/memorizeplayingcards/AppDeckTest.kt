/*
 * Robolectric tests of AppDeck's shared deck state, reset before each test. They cover building
 * shuffled, default and mixed decks, and walking a recall deck's current and next positions
 * between the empty slots at either end. They also cover comparing an entry with the next card,
 * override words kept per card, and seeding a new deck's display options from the settings arrays.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDeckTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    /**
     * Decodes a stored deck's card string into card values.
     */
    private fun cards(deck: CardDeck) = Utils.convertStringToIntArray(deck.deckArray)

    /**
     * Compares all four position fields in one list, so a failure message shows the whole state at
     * once.
     */
    private fun assertAt(current: Int, next: Int, start: Boolean, end: Boolean) {
        assertEquals(listOf(current, next, start, end),
            listOf(AppDeck.mCurrentPosition, AppDeck.mNextPosition, AppDeck.startOfDeckStatus, AppDeck.endOfDeckStatus))
    }

    @Test
    fun shuffledAndMixedDecksKeepEveryCardTheRightNumberOfTimes() {
        // Sorting a shuffled deck gives back the master values, so each card appears exactly once
        // whatever the order.
        assertArrayEquals(AppDeck.MASTER_DECK_INT, AppDeck.createShuffledDeck().sortedArray())
        assertArrayEquals(AppDeck.MASTER_DECK_INT, cards(AppDeck.defaultDeck1).sortedArray())
        val two = AppDeck.defaultDeck2
        assertEquals(listOf("2", "Y"), listOf(two.numberOfDecks, two.mixDecks))
        // In a mixed two-deck set, every card value is counted exactly 2 times.
        assertEquals(AppDeck.MASTER_DECK_INT.associateWith { 2 }, cards(two).groupingBy { it }.eachCount())
    }

    @Test
    fun aRecallDeckWalksFromTheStartSlotToTheEndAndBack() {
        // Stored position 0 opens one slot before the first card: current is -1, next is 0, and
        // the start flag is set.
        AppDeck.createRecallDeck(arrayOf(5, 6, 7), 0, false)
        assertAt(-1, 0, start = true, end = false)
        assertEquals("", AppDeck.getCard(AppDeck.mCurrentPosition)) // the empty previous slot
        AppDeck.incrementPositions(); assertAt(0, 1, start = false, end = false)
        AppDeck.incrementPositions(); assertAt(1, 2, start = false, end = false)
        AppDeck.incrementPositions(); assertAt(2, 3, start = false, end = true)
        assertEquals("", AppDeck.getCard(AppDeck.mNextPosition)) // the empty next slot
        // Incrementing at the end changes nothing. Current stays on the last index 2 and next
        // stays on the empty slot 3.
        AppDeck.incrementPositions(); assertAt(2, 3, start = false, end = true)
        AppDeck.decrementPositions(); assertAt(1, 2, start = false, end = false)
        AppDeck.decrementPositions(); assertAt(0, 1, start = false, end = false)
        AppDeck.decrementPositions(); assertAt(-1, 0, start = true, end = false)
        AppDeck.moveToEndOfDeck(); assertAt(2, 3, start = false, end = true)
        AppDeck.moveToStartOfDeck(); assertAt(-1, 0, start = true, end = false)
        // Moving to position 1 puts current on index 1 and next on index 2.
        AppDeck.moveToPositionInDeck(1); assertAt(1, 2, start = false, end = false)
        // Index 2 holds value 7, whose name is 8S.
        assertEquals("8S", AppDeck.getCard(2))

        AppDeck.createRecallDeck(arrayOf(5, 6, 7), 2, false) // a stored position reopens there
        // Reopening at stored position 2 lands on the last card with only the end flag set.
        assertAt(2, 3, start = false, end = true)
        TestSupport.loadMasterDeck()
        AppDeck.createMasterRecallDeck() // training starts on the first card itself
        assertAt(0, 1, start = false, end = false)
        // The master recall deck holds all 52 cards in order, from AS at index 0 to KD at index
        // 51.
        assertEquals(listOf(52, "AS", "KD"), listOf(AppDeck.deckSize, AppDeck.getCard(0), AppDeck.getCard(51)))
    }

    @Test
    fun anEntryIsComparedWithTheNextCard() {
        AppDeck.createRecallDeck(arrayOf(9, 23), 0, false) // 10S then JH
        // With 10S next, the results run as follows. An exact match gives 1. 10D shares the rank
        // and 4S shares the suit, so each gives 0. QH shares neither with 10S, so it gives -1.
        assertEquals(1, AppDeck.compareWithNextCard("10S"))
        assertEquals(0, AppDeck.compareWithNextCard("10D"))
        assertEquals(0, AppDeck.compareWithNextCard("4S"))
        assertEquals(-1, AppDeck.compareWithNextCard("QH"))
        AppDeck.incrementPositions()
        assertEquals(1, AppDeck.compareWithNextCard("JH"))
        AppDeck.incrementPositions()
        // Once current is on the last card there is no next card, so the comparison returns null.
        assertNull(AppDeck.compareWithNextCard("JH"))
    }

    @Test
    fun anOverrideWordReplacesTheDefaultUntilReset() {
        TestSupport.loadMasterDeck()
        AppDeck.createRecallDeck(arrayOf(13, 0), 0, false) // AH, then AS
        // Position 0 holds value 13 (AH), so the word "Boat" is stored for that card.
        AppDeck.updateOverrideWordArray(0, "Boat")
        assertEquals(listOf("Boat", "Harp", "Sail"),
            listOf(AppDeck.getCardWord(0), AppDeck.getMasterCardWord(0), AppDeck.getCardWord(1)))
        AppDeck.createMasterRecallDeck() // the word belongs to the card, not the position
        assertEquals("Boat", AppDeck.getCardWord(13))
        // Storing the |NULL| marker clears the override, so the master word shows again.
        AppDeck.updateOverrideWordArray(13, "|NULL|")
        assertEquals("Harp", AppDeck.getCardWord(13))
    }

    @Test
    fun aNewDeckTakesItsDisplayOptionsFromTheSettings() {
        // copyInto writes into AppDeck's existing settings arrays, which createNewDeck then reads.
        booleanArrayOf(false, true, false).copyInto(AppDeck.memSharedPref)
        booleanArrayOf(true, true, false, false).copyInto(AppDeck.recallSharedPref)
        AppDeck.createNewDeck()
        val deck = AppDeck.mCurrentDeck!!
        // Each setting becomes "1" or "0". A new deck also starts as one unmixed deck at memorise
        // and recall position 0.
        assertEquals(listOf("0", "1", "0"), listOf(deck.memDisplayText, deck.memDisplayImage, deck.memDisplayCard))
        assertEquals(listOf("1", "1", "0", "0"),
            listOf(deck.recallDisplayText, deck.recallDisplayImage, deck.recallDisplayCard, deck.recallDispFlash))
        assertEquals(listOf("1", "N", "0", "0"), listOf(deck.numberOfDecks, deck.mixDecks, deck.memPos, deck.recallPos))
    }
}
