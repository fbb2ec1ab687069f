package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** ViewModel for the training screen. */
class TrainingViewModel(application: Application) : AndroidViewModel(application) {

    // all decks in database
    val allDecks: LiveData<List<CardDeck>>

    // job for cleanup
    private var parentJob: CompletableJob = Job()
    // Repository Access
    private val mRepository: CardRepository = CardRepository()

    init {
        // get list of decks from database via repository
        allDecks = mRepository.allDecks
    }

    /**
     * Cancelling only while active; cancelling an already completed or cancelled Job would have no
     * effect anyway.
     */
    override fun onCleared() {
        super.onCleared()
        // cancel all coroutines
        if (parentJob.isActive) {
            parentJob.cancel()
        }
    }
}
