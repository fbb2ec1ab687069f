package com.dorvebex.dorvebex.memorizeplayingcards

/**
 * Throws NullPointerException when mMasterDeck is null, e.g. after a failed initialise.
 */
suspend fun updateMasterDeck(): Int {
    // returns the number of records updated
    return AppDeck.repository.updateTheMasterDeck(AppDeck.mMasterDeck!!)
}
