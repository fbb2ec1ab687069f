package com.dorvebex.dorvebex.memorizeplayingcards

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same sequence as flashThenShowImages, but restores the previous and next mnemonic words instead
 * of images.
 */
suspend fun DeckRecallFragment.flashThenShowMnemonics() {
    aDelay(DeckRecallFragment.FLASH_MILLISEC)
    // display prev/next after flash
    withContext(Dispatchers.Main) {
        // redisplay the next card after flash
        displayMnemonic(mDisplayText, mNextCardWord, DeckRecallFragment.NEXT_CARD)
        // redisplay the prev card after flash
        displayMnemonic(mDisplayText, mPrevCardWord, DeckRecallFragment.PREV_CARD)
    }
}
