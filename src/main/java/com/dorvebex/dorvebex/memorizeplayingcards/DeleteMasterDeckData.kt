/*
 * Deletes the master deck rows off the main thread, logs the count only if it is above zero, then
 * deletes the override image file for each card index 0 to 51.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteMasterDeckData() {
    val numberRowsDeleted = withContext(Dispatchers.IO) {
        AppDeck.repository.deleteTheMasterDeck()
    }
    if (numberRowsDeleted > 0) {
        Log.d(AppDeck.TAG, "deleteMasterDeckData: $numberRowsDeleted rows deleted")
    }
    // delete any overriding card images
    for (i in 0..51) {
        AppDeck.getOverrideImageFile(MPCMasterApplication.myAppContext, i).delete()
    }
}
