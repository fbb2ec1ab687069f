package com.dorvebex.dorvebex.memorizeplayingcards

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MasterDeckDao {
    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM master_deck LIMIT 1")
    fun getMasterFirstRecord(): MasterDeck?

    // Returns the new row id
    @Insert
    fun insertMasterDeck(deck: MasterDeck): Long

    /**
     * Returns the rows changed; 0 means no row had this id.
     */
    @Update
    fun updateMasterDeck(deck: MasterDeck): Int

    @Query("DELETE FROM master_deck")
    fun deleteMasterAll(): Int
}
