/*
 * Declares the Room queries for card_deck_table: single-row insert, update and delete keyed by the
 * CardDeck id, plus bulk deletes, lookups and a row count.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface CardDeckDao {
    /**
     * With IGNORE a conflicting row is skipped and -1 is returned instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertDeck(deck: CardDeck): Long

    /**
     * Matches on id and returns the number of rows changed, so 0 means no row had that id.
     */
    @Update
    fun updateDeck(deck: CardDeck): Int

    @Delete
    fun deleteDeck(deck: CardDeck): Int

    @Query("SELECT * FROM card_deck_table")
    fun getAllDecks(): LiveData<List<CardDeck>>

    // Removes every deck except the one with the given id
    @Query("DELETE FROM card_deck_table WHERE id != :id")
    fun deleteExtra(id: Long?): Int

    @Query("DELETE FROM card_deck_table")
    fun deleteAll(): Int

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM card_deck_table WHERE id = :id")
    fun findDeckById(id: Long): CardDeck?

    @Query("SELECT COUNT(*) from card_deck_table")
    fun getCount(): Int
}
