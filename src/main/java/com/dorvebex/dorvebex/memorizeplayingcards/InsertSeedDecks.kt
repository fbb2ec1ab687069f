/*
 * Inserts the two default decks one after the other on the IO dispatcher, treating a returned id
 * above zero as success, and can show a toast summary.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertSeedDecks(feedBackRequired: Boolean) {
    // insert the two default decks into the database
    val deckOneLoaded = withContext(Dispatchers.IO) {
        AppDeck.repository.insert(AppDeck.defaultDeck1)
    } > 0L
    val deckTwoLoaded = withContext(Dispatchers.IO) {
        AppDeck.repository.insert(AppDeck.defaultDeck2)
    } > 0L
    if (feedBackRequired) {
        // Three outcomes pick the message: both inserted, both failed, or exactly one inserted;
        // for example, the first succeeding and the second failing gives the partial-insert text.
        val message: String = when {
            deckOneLoaded && deckTwoLoaded -> MPCMasterApplication.myAppResources.getString(R.string.admin_test_decks_inserted)
            !deckOneLoaded && !deckTwoLoaded -> MPCMasterApplication.myAppResources.getString(R.string.admin_fail_insert)
            else -> MPCMasterApplication.myAppResources.getString(R.string.admin_partial_insert)
        }
        Utils.showToast(MPCMasterApplication.myAppContext, message)
    }
}
