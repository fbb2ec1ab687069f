/*
 * Gives the rest of the app one access point to the card-deck and master-deck DAOs of the
 * application-wide database. Each method hands its call straight to a DAO and returns what the DAO
 * returns: a row id, a row count or a looked-up record. allDecks is fetched once, at construction.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.util.Log

import androidx.lifecycle.LiveData

class CardRepository {
    private val mCardDeckDao: CardDeckDao
    private val mMasterDao: MasterDeckDao
    val allDecks: LiveData<List<CardDeck>>
    private val appDatabase: AppDatabase

    /**
     * This function is currently returning only the FIRST record in
     * the table as there is only one record in the table.
     */
    fun getTheMasterDeck(): MasterDeck? {
        return mMasterDao.getMasterFirstRecord()
    }

    /**
     * Every master row is deleted before the insert, so the table keeps at most one row, which is
     * what getTheMasterDeck's first-record lookup depends on.
     */
    fun insertTheMasterDeck(deck: MasterDeck): Long {
        val count = mMasterDao.deleteMasterAll()
        if (count > 0) Log.d("insertTheMasterDeck", "Count: $count rows deleted")
        return mMasterDao.insertMasterDeck(deck)
    }

    fun updateTheMasterDeck(deck: MasterDeck): Int {
        return mMasterDao.updateMasterDeck(deck)
    }

    fun deleteTheMasterDeck(): Int {
        return mMasterDao.deleteMasterAll()
    }

    fun deleteAllCardDecks(): Int {
        return mCardDeckDao.deleteAll()
    }

    fun insert(deck: CardDeck): Long {
        return mCardDeckDao.insertDeck(deck)
    }

    /**
     * delete the record represented by passed in deck
     */
    fun deleteCardDeck(deck: CardDeck): Int {
        return mCardDeckDao.deleteDeck(deck)
    }

    fun getIndividualDeck(id: Long): CardDeck? {
        return mCardDeckDao.findDeckById(id)
    }

    fun updateCardDeck(deck: CardDeck): Int {
        return mCardDeckDao.updateDeck(deck)
    }

    /**
     * The DAO fields and allDecks have no initializers, so they are set here in order: the
     * database first, then the DAOs taken from it, then the query taken from the card DAO.
     */
    init {
        // MPCMasterApplication.database must already be set up before any CardRepository is
        // constructed.
        appDatabase = MPCMasterApplication.database
        mCardDeckDao = appDatabase.CardDeckDao()
        mMasterDao = appDatabase.MasterDeckDao()
        allDecks = mCardDeckDao.getAllDecks()
    }
}
