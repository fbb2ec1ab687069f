package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun initialiseMasterDeck(context: Context) {
    // create a master deck row in the database
    val deckValues = MasterDeck(null, "Master Deck", "The Master Deck",
        Utils.getCurrentDate(context), Utils.getCurrentDate(context),
        Utils.convertArrayToString(AppDeck.MASTER_DECK), Utils.convertIntArrayToString(AppDeck.MASTER_DECK_INT),
        Utils.convertArrayToString(AppDeck.MASTER_DECK_DEFAULT_WORD), Utils.convertArrayToString(AppDeck.MASTER_DECK_OVERRIDE_WORD),
        Utils.convertArrayToString(AppDeck.MASTER_CARD_IMAGE), "0",
        "1", "1", "1", "1000"
    )
    val rowCreated = withContext(Dispatchers.IO) {
        AppDeck.repository.insertTheMasterDeck(deckValues)
    }
    // A result of zero or less counts as a failed insert, so the cached master deck is cleared and
    // a toast shown.
    if (rowCreated <= 0) {
        val message: String = context.resources.getString(R.string.initialize_md_error)
        Utils.showToast(context, message)
        AppDeck.mMasterDeck = null
    } else {
        // The cached deck is set only after the insert completes, with the id of its new row.
        deckValues.id = rowCreated
        AppDeck.mMasterDeck = deckValues
    }
}
