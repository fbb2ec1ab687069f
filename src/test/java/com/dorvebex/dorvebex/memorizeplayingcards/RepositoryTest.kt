/*
 * Tests of AppDeck.repository against its database, with each call run through TestSupport.onIo.
 * The master deck behaves as a single row: inserting replaces it, and update and delete report how
 * many rows they touched. The card-deck test also observes the allDecks LiveData and polls the
 * main looper until the last change shows up there.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    private val repository get() = AppDeck.repository

    @Test
    fun theMasterDeckIsStoredReadUpdatedAndDeleted() {
        assertNull(onIo { repository.getTheMasterDeck() })
        val master = TestSupport.loadMasterDeck()
        // Inserting a copy with a null id creates a row with a new id and replaces the old one, so
        // a single master deck comes back, carrying the returned id.
        val again = onIo { repository.insertTheMasterDeck(master.copy(id = null)) } // replaces, not adds
        val stored = onIo { repository.getTheMasterDeck() }!!
        assertEquals(again, stored.id)
        assertEquals(master.copy(id = again), stored)

        stored.overrideWordArray = stored.overrideWordArray.replaceFirst("|NULL|", "Boat")
        stored.displayText = "0"
        assertEquals(1, onIo { repository.updateTheMasterDeck(stored) })
        assertEquals(stored, onIo { repository.getTheMasterDeck() })
        // The original object still holds the replaced row's id, so updating it matches no row.
        assertEquals(0, onIo { repository.updateTheMasterDeck(master) }) // its row was replaced

        assertEquals(1, onIo { repository.deleteTheMasterDeck() })
        assertNull(onIo { repository.getTheMasterDeck() })
    }

    @Test
    fun cardDecksAreInsertedFoundUpdatedDeletedAndListedLive() {
        val seen = mutableListOf<List<CardDeck>>()
        val live = repository.allDecks
        live.observeForever { seen.add(it) }
        val id = TestSupport.storeDeck()
        val other = TestSupport.storeDeck(AppDeck.defaultDeck2)
        val deck = TestSupport.storedDeck(id)
        deck.mpcDeckName = "Renamed"
        assertEquals(1, onIo { repository.updateCardDeck(deck) })
        assertEquals("Renamed", TestSupport.storedDeck(id).mpcDeckName)
        assertEquals(1, onIo { repository.deleteCardDeck(TestSupport.storedDeck(other)) })
        assertNull(onIo { repository.getIndividualDeck(other) })
        // A deck that was never stored matches no row, so the delete count is 0.
        assertEquals(0, onIo { repository.deleteCardDeck(AppDeck.defaultDeck1) }) // never stored

        val deadline = System.currentTimeMillis() + 5000
        // LiveData delivers its lists later, so the main looper is idled for up to 5 s until the
        // last list holds only the renamed deck.
        while (seen.lastOrNull()?.map { it.mpcDeckName } != listOf("Renamed") && System.currentTimeMillis() < deadline) {
            TestSupport.idleMain()
            Thread.sleep(10)
        }
        assertEquals(listOf(deck), seen.last())
        // Only one deck is left after the other was deleted, so deleting all of them counts 1.
        assertEquals(1, onIo { repository.deleteAllCardDecks() })
    }
}
