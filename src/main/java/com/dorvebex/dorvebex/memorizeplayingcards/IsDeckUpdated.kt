/*
 * Saves the current deck through the repository on the IO dispatcher and reports whether the
 * update returned something other than ZERO.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeckRecallFragment.isDeckUpdated(): Boolean {
    return withContext(Dispatchers.IO) {
        // A null AppDeck.mCurrentDeck throws here.
        mRepository.updateCardDeck(AppDeck.mCurrentDeck!!) != DeckRecallFragment.ZERO
    }
}
