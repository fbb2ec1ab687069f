package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests. AppDeck is a process-wide object, so every test starts by resetting it. */
object TestSupport {
    val app: MPCMasterApplication get() = RuntimeEnvironment.getApplication() as MPCMasterApplication

    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Database work runs off the main thread, as Room requires. */
    fun <T> onIo(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    fun resetAppDeck() {
        AppDeck.mMasterDeck = null
        AppDeck.mCurrentDeck = null
        AppDeck.trainSharedPref.fill(true)
        booleanArrayOf(true, false, true).copyInto(AppDeck.memSharedPref)
        booleanArrayOf(true, false, true, true).copyInto(AppDeck.recallSharedPref)
        AppDeck.timerSharedPref.fill(300)
    }

    /** Starts the launcher screen and waits until its master deck is loaded or created. */
    fun launchMain(): MPCSelection {
        val activity = Robolectric.buildActivity(MPCSelection::class.java).setup().get()
        while (activity.masterDeckLoadJob?.isActive == true) {
            idleMain()
            Thread.sleep(5)
        }
        idleMain()
        return activity
    }

    /** Loads the stored master deck into AppDeck, creating it when none is stored. */
    fun loadMasterDeck(): MasterDeck {
        AppDeck.validateMasterDeckData(app)
        return AppDeck.mMasterDeck!!
    }

    /** Stores a deck built like the first seed deck and returns its id. */
    fun storeDeck(deck: CardDeck = AppDeck.defaultDeck1): Long = onIo { AppDeck.repository.insert(deck) }

    fun storedDeck(id: Long): CardDeck = onIo { AppDeck.repository.getIndividualDeck(id)!! }
}
