package com.dorvebex.dorvebex.memorizeplayingcards

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DeckRecallFragment.flashThenShowImages() {
    // display prev/next after flash
    aDelay(DeckRecallFragment.FLASH_MILLISEC)
    // Views may only be changed on the main thread, so switch back after the wait.
    withContext(Dispatchers.Main) {
        // a screen closed during the flash has no context and nothing left to restore
        if (context == null) return@withContext
        // redisplay the next card after flash
        displayNextImage()
        // redisplay the prev card after flash
        displayPrevImage()
    }
}
