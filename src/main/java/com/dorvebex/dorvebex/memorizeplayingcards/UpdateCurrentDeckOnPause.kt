/*
 * Saves the current deck through the repository on the IO dispatcher and returns the repository's
 * result unchanged.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeckRecallFragment.updateCurrentDeckOnPause(): Int {
    return withContext(Dispatchers.IO) {
        // The caller suspends until this returns; a null current deck throws.
        mRepository.updateCardDeck(
            AppDeck.mCurrentDeck!!
        )
    }
}
