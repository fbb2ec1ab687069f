package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.ImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import java.io.File

/**
 * The deck in play: the cards of the deck being trained, memorised or recalled, the positions
 * walked through it, the master deck with its words and images, and the settings the screens
 * share.
 *
 * Memorise and recall show two slots, the card at mCurrentPosition (previous) and the card at
 * mNextPosition (next). At the start of a deck the position is -1, so no previous card shows and
 * the next slot holds the first card; at the end no next card shows. Training and master
 * maintenance show the card at mCurrentPosition itself, so their decks never stand at the start.
 * A position outside the deck has no card, word or image.
 */
object AppDeck {

    const val TAG = "AppDeck"
    const val NO_OVERRIDE_WORD = "|NULL|"
    private const val OVERRIDE_IMAGE_DIR = "mnemonic_images"
    private const val CARD_IMAGE_PREFIX = "card_"
    private const val MNEMONIC_IMAGE_PREFIX = "mnemonic_"
    private const val DEFAULT_SPEED = "1000"

    private val RANKS = arrayOf("A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K")
    private val SUITS = arrayOf("S", "H", "C", "D")

    // The master deck, in master order: ace to king of spades, hearts, clubs, then diamonds
    val MASTER_DECK: Array<String> = Array(52) { RANKS[it % 13] + SUITS[it / 13] }
    val MASTER_DECK_INT: Array<Int> = Array(52) { it }
    val MASTER_DECK_DEFAULT_WORD: Array<String> = arrayOf(
        "Sail", "Saw", "Scarf", "Seal", "Shark", "Shell", "Ship", "Skull", "Sled", "Snail", "Sock", "Spoon", "Star",
        "Harp", "Hammer", "Hat", "Horse", "Hive", "Hook", "Helmet", "Hourglass", "Hotdog", "Hoop", "Hawk", "Harbour", "Hedgehog",
        "Cactus", "Camel", "Candle", "Canoe", "Castle", "Cat", "Cello", "Chair", "Clock", "Cloud", "Comet", "Crown", "Cherry",
        "Dagger", "Daisy", "Desk", "Dice", "Dolphin", "Door", "Dragon", "Drum", "Duck", "Dome", "Donkey", "Dart", "Dove"
    )
    val MASTER_DECK_OVERRIDE_WORD: Array<String> = Array(52) { NO_OVERRIDE_WORD }
    val MASTER_CARD_IMAGE: Array<String> = Array(52) { CARD_IMAGE_PREFIX + MASTER_DECK[it].lowercase() }

    /** Built over the application's database each time, as the application holds the database. */
    val repository: CardRepository
        get() = CardRepository()

    var mMasterDeck: MasterDeck? = null
    var mCurrentDeck: CardDeck? = null

    // the cards being walked, as indexes into the master deck
    private var recallDeck: Array<Int> = MASTER_DECK_INT
    var mCurrentPosition = 0
    var mNextPosition = 1
    var startOfDeckStatus = false
    var endOfDeckStatus = false
    val deckSize: Int
        get() = recallDeck.size

    /** The position given back from saved state. */
    var currentPosition: Int
        get() = mCurrentPosition
        set(value) = moveToPositionInDeck(value)

    // Settings caches, indexed by the fragments' DISP_*_OPT values
    val trainSharedPref = booleanArrayOf(true, true)
    val memSharedPref = booleanArrayOf(true, false, true)
    val recallSharedPref = booleanArrayOf(true, false, true, true)
    // seconds per deck: [0] memorise, [1] recall
    val timerSharedPref = intArrayOf(300, 300)

    fun setCurrentCardDeck(deck: CardDeck?) {
        mCurrentDeck = deck
    }

    /** Loads the training options, which the master deck keeps, defaulting to shown. */
    fun getCardImagePref(context: Context?) {
        if (mMasterDeck == null && context != null) validateMasterDeckData(context)
        trainSharedPref[CardImageTrainingFragment.DISP_TEXT_OPT] = (mMasterDeck?.displayText ?: "1") == "1"
        trainSharedPref[CardImageTrainingFragment.DISP_IMAGE_OPT] = (mMasterDeck?.displayImage ?: "1") == "1"
    }

    // region Building decks

    /** A new deck with one deck of cards, taking its display options from the settings caches. */
    fun createNewDeck() {
        mCurrentDeck = newCardDeck("", "", arrayOf(), 1, false)
    }

    val defaultDeck1: CardDeck
        get() = newCardDeck("Test Deck 1", "One deck in shuffled order", createShuffledDeck(), 1, false)

    val defaultDeck2: CardDeck
        get() = newCardDeck("Test Deck 2", "Two decks mixed together",
            shuffleDeck(createShuffledDeck() + createShuffledDeck()), 2, true)

    private fun newCardDeck(name: String, description: String, cards: Array<Int>, decks: Int, mix: Boolean): CardDeck {
        val now = Utils.getCurrentDateTime()
        return CardDeck(null, name, description, now, now, Utils.convertIntArrayToString(cards),
            decks.toString(), if (mix) "Y" else "N",
            "0", flag(memSharedPref[DeckMemoriseFragment.DISP_TEXT_OPT]),
            flag(memSharedPref[DeckMemoriseFragment.DISP_IMAGE_OPT]),
            flag(memSharedPref[DeckMemoriseFragment.DISP_CARD_OPT]), DEFAULT_SPEED,
            "0", flag(recallSharedPref[DeckRecallFragment.DISP_TEXT_OPT]),
            flag(recallSharedPref[DeckRecallFragment.DISP_IMAGE_OPT]),
            flag(recallSharedPref[DeckRecallFragment.DISP_CARD_OPT]), DEFAULT_SPEED,
            flag(recallSharedPref[DeckRecallFragment.DISP_FLASH_OPT]))
    }

    private fun flag(on: Boolean) = if (on) "1" else "0"

    /** One deck of 52 cards in pseudo-random order. */
    fun createShuffledDeck(): Array<Int> = shuffleDeck(MASTER_DECK_INT)

    /** The same cards in a new pseudo-random order. */
    fun shuffleDeck(cards: Array<Int>): Array<Int> = cards.copyOf().apply { shuffle() }

    /**
     * Makes [cards] the deck that is walked, at [position]. A master deck is walked card by card,
     * so its position 0 is the first card; any other deck opens at its start from position 0.
     */
    fun createRecallDeck(cards: Array<Int>, position: Int, isMasterDeck: Boolean) {
        recallDeck = cards
        if (!isMasterDeck && position <= 0) moveToStartOfDeck() else moveToPositionInDeck(position)
    }

    /** The master deck's 52 cards in master order, for training and maintenance. */
    fun createMasterRecallDeck() {
        createRecallDeck(Utils.convertStringToIntArray(mMasterDeck!!.indexArray), 0, true)
    }

    // endregion

    // region Walking a deck

    fun moveToPositionInDeck(position: Int) {
        mCurrentPosition = position.coerceIn(-1, deckSize - 1)
        mNextPosition = mCurrentPosition + 1
        startOfDeckStatus = mCurrentPosition == -1
        endOfDeckStatus = mNextPosition == deckSize
    }

    fun incrementPositions() = moveToPositionInDeck(mCurrentPosition + 1)

    fun decrementPositions() = moveToPositionInDeck(mCurrentPosition - 1)

    fun moveToStartOfDeck() = moveToPositionInDeck(-1)

    fun moveToEndOfDeck() = moveToPositionInDeck(deckSize - 1)

    // endregion

    // region Cards and words

    /** The master index of the card at a position, null outside the deck. */
    private fun cardIndex(position: Int): Int? = recallDeck.getOrNull(position)

    /** The card at a position, spelled as the deck keyboard spells it, e.g. "AS", "10H", "QD". */
    fun getCard(position: Int): String = cardIndex(position)?.let { MASTER_DECK[it] } ?: ""

    /** The card's mnemonic word: its override word when one is set, else its default word. */
    fun getCardWord(position: Int): String {
        val index = cardIndex(position) ?: return ""
        val word = Utils.convertStringToArray(mMasterDeck!!.overrideWordArray)[index]
        return if (word == NO_OVERRIDE_WORD) getMasterCardWord(position) else word
    }

    fun getMasterCardWord(position: Int): String =
        cardIndex(position)?.let { Utils.convertStringToArray(mMasterDeck!!.wordArray)[it] } ?: ""

    /** Sets the card's override word; "|NULL|" resets the card to its default word. */
    fun updateOverrideWordArray(position: Int, word: String) {
        val words = Utils.convertStringToArray(mMasterDeck!!.overrideWordArray)
        words[cardIndex(position)!!] = word
        mMasterDeck!!.overrideWordArray = Utils.convertArrayToString(words)
    }

    /**
     * 1 when [card] is the next card, 0 when only its rank or only its suit is right, -1 when
     * neither is; null at the end of the deck, where there is no next card.
     */
    fun compareWithNextCard(card: String): Int? {
        if (endOfDeckStatus) return null
        val next = getCard(mNextPosition)
        return when {
            card == next -> 1
            card.dropLast(1) == next.dropLast(1) || card.takeLast(1) == next.takeLast(1) -> 0
            else -> -1
        }
    }

    // endregion

    // region Images

    fun getCardImageName(position: Int): String = MASTER_CARD_IMAGE[cardIndex(position)!!]

    /** The drawable id of the card's default mnemonic image, 0 for none. */
    fun getDefaultMnemonicImage(context: Context, position: Int): Int =
        context.resources.getIdentifier(MNEMONIC_IMAGE_PREFIX + getCard(position).lowercase(),
            "drawable", context.packageName)

    fun displayImageOfTheCard(view: ImageView?, position: Int, context: Context) {
        if (cardIndex(position) == null) return displayNoImage(view, context)
        view?.setImageResource(context.resources.getIdentifier(getCardImageName(position),
            "drawable", context.packageName))
    }

    /** Shows the card's override image when it has one, else its default mnemonic image. */
    fun displayImageOfTheMnemonic(view: ImageView?, position: Int, context: Context) {
        val index = cardIndex(position) ?: return displayNoImage(view, context)
        if (overrideFileExists(context, index)) {
            view?.setImageBitmap(BitmapFactory.decodeFile(getOverrideImageFile(context, index).path))
        } else {
            val image = getDefaultMnemonicImage(context, position)
            view?.setImageResource(if (image == 0) R.mipmap.ic_no_image else image)
        }
    }

    fun displayNoImage(view: ImageView?, context: Context) {
        view?.setImageResource(R.mipmap.ic_no_image)
    }

    fun getOverrideImageDir(context: Context): String = File(context.filesDir, OVERRIDE_IMAGE_DIR).path

    /** The override image file of the card with master index [index], 0 to 51. */
    fun getOverrideImageFile(context: Context, index: Int): File {
        val dir = File(getOverrideImageDir(context))
        dir.mkdirs()
        return File(dir, "$MNEMONIC_IMAGE_PREFIX$index.jpg")
    }

    fun overrideFileExists(context: Context, index: Int): Boolean = getOverrideImageFile(context, index).exists()

    // endregion

    // region Master deck and seed deck storage

    /**
     * Runs [block] to its end. From a worker thread it runs on the main thread, where the toasts
     * of the storage functions must show.
     */
    private fun <T> completeOnMain(block: suspend CoroutineScope.() -> T): T =
        if (Looper.myLooper() == Looper.getMainLooper()) runBlocking(block = block)
        else runBlocking(Dispatchers.Main, block)

    fun initialiseMasterDeck(context: Context) = completeOnMain {
        com.dorvebex.dorvebex.memorizeplayingcards.initialiseMasterDeck(context)
    }

    fun insertSeedDecks(feedBackRequired: Boolean) = completeOnMain {
        com.dorvebex.dorvebex.memorizeplayingcards.insertSeedDecks(feedBackRequired)
    }

    fun deleteMasterDeckData() = completeOnMain {
        com.dorvebex.dorvebex.memorizeplayingcards.deleteMasterDeckData()
    }

    /** Stores the training options into the master deck, then saves the master deck. */
    fun updateMasterDeck(context: Context): Int {
        mMasterDeck!!.displayText = flag(trainSharedPref[CardImageTrainingFragment.DISP_TEXT_OPT])
        mMasterDeck!!.displayImage = flag(trainSharedPref[CardImageTrainingFragment.DISP_IMAGE_OPT])
        mMasterDeck!!.modDate = Utils.getCurrentDate(context)
        return completeOnMain {
            withContext(Dispatchers.IO) { com.dorvebex.dorvebex.memorizeplayingcards.updateMasterDeck() }
        }
    }

    /** Loads the stored master deck, creating it when none is stored. */
    fun validateMasterDeckData(context: Context) = completeOnMain {
        mMasterDeck = withContext(Dispatchers.IO) { repository.getTheMasterDeck() }
        if (mMasterDeck == null) com.dorvebex.dorvebex.memorizeplayingcards.initialiseMasterDeck(context)
    }

    // endregion
}
