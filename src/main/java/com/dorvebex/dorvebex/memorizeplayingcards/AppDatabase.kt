/*
 * Room database that hands out the MasterDeckDao and CardDeckDao to callers.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import androidx.room.RoomDatabase

// Define the database class
abstract class AppDatabase : RoomDatabase() {
    abstract fun MasterDeckDao(): MasterDeckDao
    abstract fun CardDeckDao(): CardDeckDao
}
