package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/*
    Use when the user is going to add a new Card Deck to be learned
    Also, use when the user wants to modify an existing Card Deck to be learned
 */

class DeckAddFragment: Fragment() {
    private lateinit var mFragAddView: View
    private lateinit var mDeckName: EditText
    private lateinit var mDeckDescription: EditText
    private lateinit var mCreatedDateTime: TextView
    private lateinit var mModDateTime: TextView
    private lateinit var mDeckQty: TextView
    private lateinit var mShuffleOption: CheckBox
    private var newDeck: Boolean = false
    private var existingDeck: Boolean = false
    private var fragRecreate: Boolean = false  // true if this fragment is being re-created by the system, false if it is new to the system
    private var mDeckId: Long = ZERO
    val mRepository: CardRepository = CardRepository()
    private var mDeckQtyValue = DECK_QTY_MIN  // this is the running tally of the deck quantity (how many decks are going to be combined to make the total deck size).
    private val singleDeckSize = 52  // a standard card deck has 52 cards in it

    /**
     * The "Y"/"N" text is what is stored in mixDecks; displayData compares against YES to restore
     * the checkbox.
     */
    private fun getTextShuffleOption(): String {
        return when (mShuffleOption.isChecked) {
            true -> YES
            false -> NO
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // this view is new to the system
            fragRecreate = false
            // get Arguments passed into fragment during fragmentManager.add....
            val argsDeckId = arguments
            if (argsDeckId != null && argsDeckId.containsKey("deck_id")) {
                mDeckId = argsDeckId.getLong("deck_id", ZERO)
            }
            // A deck_id of ZERO, or no deck_id argument, means a new deck is being created.
            newDeck = (mDeckId == ZERO)
            existingDeck = (mDeckId != ZERO)
        } else {
            // A process killed in the background left AppDeck without the deck: load it as on a first start
            fragRecreate = (AppDeck.mCurrentDeck != null)
            mDeckId = arguments?.getLong("deck_id", ZERO) ?: ZERO
            // get saved data
            newDeck = savedInstanceState.getBoolean(NEW_DECK, false)
            existingDeck = savedInstanceState.getBoolean(EXISTING_DECK, false)
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragAddView = inflater.inflate(R.layout.deck_add, container, false)
        setupScreenObjects()
        if (!fragRecreate) {
            // screen is NOT being re-created
            if (existingDeck) {
                displayData(retrieveData(mDeckId))
                // if the user is modifying the existing deck, always make the modified data time = current date time(stamp)
                AppDeck.mCurrentDeck!!.modDate = Utils.getCurrentDateTime()
            } else if (newDeck) {
                //set background colour for "NEW DECK"
                mFragAddView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorAddDeckBG))
                AppDeck.createNewDeck()
            }
        }
        displayData(AppDeck.mCurrentDeck!!)  // throws if no current deck has been set
        checkShuffleOption()
        return mFragAddView
    }

    private fun setupScreenObjects() {
        mDeckName = mFragAddView.findViewById(R.id.enter_deck_name)
        mDeckDescription = mFragAddView.findViewById(R.id.enter_deck_desc)
        mCreatedDateTime = mFragAddView.findViewById(R.id.date_time_tv)
        mModDateTime = mFragAddView.findViewById(R.id.date_time_mod_tv)
        mDeckQty = mFragAddView.findViewById(R.id.deck_quantity_tv)
        mDeckQty.text = mDeckQtyValue.toString()
        mFragAddView.findViewById<ImageButton>(R.id.quantity_plus).setOnClickListener {
            addToDeckQty(DEFAULT_DECK_QTY_CHANGE)
        }
        // holding the button down keeps changing the quantity in larger steps until it is released
        mFragAddView.findViewById<ImageButton>(R.id.quantity_plus).setOnTouchListener(object : View.OnTouchListener {
            private var mHandler: Handler? = null
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A second ACTION_DOWN while a handler exists is ignored, so only one
                        // repeating callback is ever queued per button.
                        if (mHandler != null) return true
                        mHandler = Handler()
                        mHandler!!.postDelayed(mAction, BTN_HOLD_DOWN_DELAY.toLong())
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (mHandler == null) return true
                        mHandler!!.removeCallbacks(mAction)
                        mHandler = null
                    }
                }
                // Returning false leaves the event to the button's own handling, so the click
                // listener still runs alongside the hold-to-repeat behaviour.
                return false
            }

            // Re-posts itself every BTN_HOLD_DOWN_DELAY ms until ACTION_UP removes it; a hold of
            // about 600 ms runs it at 250 and 500 ms, changing the quantity by 10.
            var mAction: Runnable = object : Runnable {
                override fun run() {
                    addToDeckQty(FAST_DECK_QTY_CHANGE)
                    mHandler!!.postDelayed(this, BTN_HOLD_DOWN_DELAY.toLong())
                }
            }
        })


        mFragAddView.findViewById<ImageButton>(R.id.quantity_minus).setOnClickListener {
            minusFromDeckQty(DEFAULT_DECK_QTY_CHANGE)
        }
            mFragAddView.findViewById<ImageButton>(R.id.quantity_minus).setOnTouchListener(object : View.OnTouchListener {
                private var mHandler: Handler? = null
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (mHandler != null) return true
                            mHandler = Handler()
                            mHandler!!.postDelayed(mAction, BTN_HOLD_DOWN_DELAY.toLong())
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            if (mHandler == null) return true
                            mHandler!!.removeCallbacks(mAction)
                            mHandler = null
                        }
                    }
                    return false
                }

                var mAction: Runnable = object : Runnable {
                    override fun run() {
                        minusFromDeckQty(FAST_DECK_QTY_CHANGE)
                        mHandler!!.postDelayed(this, BTN_HOLD_DOWN_DELAY.toLong())
                    }
                }
            })
        mShuffleOption = mFragAddView.findViewById(R.id.shuffle_option_cb)


    }

    private fun retrieveData(deckId: Long): CardDeck {
        // runBlocking waits for the lookup, so mCurrentDeck is set before the next line reads it.
        runBlocking(Dispatchers.Default) {
            AppDeck.setCurrentCardDeck(mRepository.getIndividualDeck(deckId))
        }
        return AppDeck.mCurrentDeck!!
    }


    private fun displayData(deck: CardDeck) {
        mDeckName.setText(deck.mpcDeckName)
        mDeckDescription.setText(deck.description)
        mCreatedDateTime.text = deck.createDate
        mModDateTime.text = deck.modDate
        mDeckQty.text = deck.numberOfDecks
        // The quantity is read back from the text, so numberOfDecks must hold a plain integer
        // string or toInt() throws.
        mDeckQtyValue = mDeckQty.text.toString().toInt()
        mShuffleOption.isChecked = (deck.mixDecks == YES)
    }

    fun addToDeckQty(qty: Int) {
        mDeckQtyValue += qty
        // Clamped to DECK_QTY_MAX: 97 plus a fast step of 5 gives 99, not 102.
        if (mDeckQtyValue >= DECK_QTY_MAX) {
            mDeckQtyValue = DECK_QTY_MAX
        }
        mDeckQty.text = mDeckQtyValue.toString()
        checkShuffleOption()
    }

    fun minusFromDeckQty(qty: Int) {
        mDeckQtyValue -= qty
        // Clamped to DECK_QTY_MIN: 3 minus 5 gives 1, never zero or negative.
        if (mDeckQtyValue < DECK_QTY_MIN) {
            mDeckQtyValue = DECK_QTY_MIN
        }
        mDeckQty.text = mDeckQtyValue.toString()
        checkShuffleOption()
    }

    private fun checkShuffleOption() {
        // Mixing only makes sense with more than one deck, so at the minimum of 1 the option is
        // disabled and also cleared.
        if (mDeckQtyValue > DECK_QTY_MIN) {
            mShuffleOption.isEnabled = true
        } else {
            mShuffleOption.isEnabled = false
            mShuffleOption.isChecked = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.deck_add_menu, menu)
        if (newDeck) {
            // we don't delete a deck that we are trying to create!
            menu.findItem(R.id.delete_deck).isVisible = false
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.save_deck -> {
                // saveTheDeck shows the result's toast while the fragment is still attached
                if (saveTheDeck()){
                    fragmentManager!!.popBackStackImmediate()
                }
                true
            }
            R.id.delete_deck -> {
                deleteTheDeck()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun saveTheDeck(): Boolean {
        var result = true
        // Blank fields are filled first so that the defaults are what gets copied into the deck
        // below.
        checkData()
        if (newDeck) {
            // if it is possible that their is an ID already there, then reset that ID to be sure we're creating a new ID from it
            AppDeck.mCurrentDeck!!.id = null
        }
        AppDeck.mCurrentDeck!!.mpcDeckName = mDeckName.text.toString().trim()
        AppDeck.mCurrentDeck!!.description = mDeckDescription.text.toString().trim()
        AppDeck.mCurrentDeck!!.createDate = mCreatedDateTime.text.toString().trim()
        AppDeck.mCurrentDeck!!.modDate =
            if (!existingDeck) {
                mModDateTime.text.toString().trim()
            } else {
                // if the user is modifying the deck, always make the last modified data time = current date time(stamp)
                Utils.getCurrentDateTime()
            }
        // A fresh card order is generated on every save, so saving an existing deck also replaces
        // its stored order.
        AppDeck.mCurrentDeck!!.deckArray = Utils.convertIntArrayToString(createDeckArray())
        AppDeck.mCurrentDeck!!.numberOfDecks = mDeckQty.text.toString()
        AppDeck.mCurrentDeck!!.mixDecks = getTextShuffleOption()
        var deckId: Long = ZERO
        var numofDecks = 0
        // Blocks the calling (UI) thread until the database call returns, so the result is known
        // before the toast is chosen.
        runBlocking {
            if (!existingDeck) {
                withContext(Dispatchers.IO) {
                    deckId = mRepository.insert(AppDeck.mCurrentDeck!!)
                }
            } else {
                withContext(Dispatchers.IO) {
                    numofDecks = mRepository.updateCardDeck(AppDeck.mCurrentDeck!!)
                }
            }
        }
        // An insert succeeds when it returns a positive row id; an update succeeds when at least
        // one row changed.
        if (deckId > ZERO || numofDecks > 0) {
            Utils.showToast(activity!!, getString(R.string.deck_save_ok))
        } else {
            Utils.showToast(activity!!, getString(R.string.deck_save_err))
            result = false
        }

        return result

    }

    fun checkData() {
        if (TextUtils.isEmpty(mDeckName.text)) {
            // An empty name falls back to the creation date text; the description becomes, for
            // example, "<created date> and deck count 3".
            mDeckName.setText(mCreatedDateTime.text.toString().trim())
        }
        if (TextUtils.isEmpty(mDeckDescription.text)) {
            mDeckDescription.setText(
                mCreatedDateTime.text.toString().trim() + " and deck count " +
                        mDeckQty.text.toString().trim()
            )
        }
    }


    private fun deleteTheDeck(): Boolean {
        var numberOfRows = 0
        runBlocking {
            withContext(Dispatchers.IO) {
                numberOfRows = mRepository.deleteCardDeck(AppDeck.mCurrentDeck!!)
            }
        }
        if (numberOfRows != 0) {
            Utils.showToast(activity!!, getString(R.string.delete_deck_successful))
            // In the two-pane layout the hosting activity is started again before finishing,
            // rather than only being closed.
            if (resources.getBoolean(R.bool.can_have_two_panes)) {
                startActivity(Intent(activity!!, activity!!.javaClass))
                activity!!.finish()
            } else {
                activity!!.finish()  // close the activity holding this fragment
            }
            return true
        } else {
            Utils.showToast(activity!!, getString(R.string.delete_deck_unsuccessful))
            return false

        }
    }


    // convert MPC's specific non-random order into their psuedo-random shuffled order
    // using the call to createShuffledDeck() and shuffleDeck().
    // this randomizes the deck
    private fun createDeckArray(): Array<Int> {
        // all of the cards are added to this Array
        val fullDeckIntArray = Array(mDeckQtyValue * singleDeckSize) {ZERO.toInt()}
        for (i in fullDeckIntArray.indices)
            fullDeckIntArray[i] = 0
        var oneSingleDeck: Array<Int>
        var ppos = 0    // fullDeckIntArray position
        // Each deck is shuffled on its own and appended; with 3 decks the array has 156 entries,
        // and without mixing deck n fills positions n*52 to n*52+51.
        for (n in 0 until mDeckQtyValue) {
            oneSingleDeck = AppDeck.createShuffledDeck()  // create a single deck in shuffled order (psuedo-random)
            for (k in 0 until singleDeckSize) {
                fullDeckIntArray[ppos] = oneSingleDeck[k]
                ppos++
            }
        }
        // only shuffle the full deck across all decks if mShuffleOption is turned on
        // (user desires the decks all mixed up)
        if (mShuffleOption.isChecked) {
            // The combined deck is shuffled twice only when mixing is on; otherwise the decks stay
            // in separate blocks.
            var tempIntArray = AppDeck.shuffleDeck(fullDeckIntArray)
            tempIntArray = AppDeck.shuffleDeck(tempIntArray)
            return tempIntArray
        } else {
            return fullDeckIntArray
        }
    }

    // It is possible to lose data from a screen (and other views) if its onDestroy is
    // called without saving this data first.
    // The save and restore of these variables go into effect when the orientation has changed or
    // your device has gone to sleep and then awakened.
    override fun onPause() {
        super.onPause()
    // Copies the on-screen edits into the shared current deck so that a recreated fragment can
    // show them again; deckArray is not rebuilt here, only on save.
    AppDeck.mCurrentDeck!!.mpcDeckName =
        mDeckName.text.toString().trim()
    AppDeck.mCurrentDeck!!.description = mDeckDescription.text.toString().trim()
    AppDeck.mCurrentDeck!!.createDate = mCreatedDateTime.text.toString().trim()
    AppDeck.mCurrentDeck!!.modDate = mModDateTime.text.toString().trim()
    AppDeck.mCurrentDeck!!.numberOfDecks = mDeckQty.text.toString()
    AppDeck.mCurrentDeck!!.mixDecks = getTextShuffleOption()
}

override fun onSaveInstanceState(savedInstanceState: Bundle) {
    super.onSaveInstanceState(savedInstanceState)
    // Only the two flags are kept; mDeckId is not saved, so after recreation the deck comes from
    // AppDeck.mCurrentDeck, or from the arguments when the process was killed.
    savedInstanceState.putBoolean(NEW_DECK, newDeck)
    savedInstanceState.putBoolean(EXISTING_DECK, existingDeck)
}

companion object {
    @JvmField
    var BTN_HOLD_DOWN_DELAY = 250 // time in msec
    val ZERO: Long = 0

    @JvmField
    var FAST_DECK_QTY_CHANGE = 5

    private val NEW_DECK = "new_deck"
    /**
     * These keys only have to match between onSaveInstanceState and onCreate; the text itself is
     * never shown.
     */
    private val EXISTING_DECK = "existind_deck"
    private const val DECK_QTY_MAX = 99
    private const val DECK_QTY_MIN = 1
    private const val YES = "Y"
    private const val NO = "N"
    private const val DEFAULT_DECK_QTY_CHANGE = 1
}
}
