/*
 * Shows a stored card deck two cards at a time, an earlier card and the one after it, each as a
 * word, a card picture or a mnemonic picture, and saves the reading position and display choices
 * back to the database. On a fresh start the deck is loaded by id through CardRepository into the
 * AppDeck singleton, which is then turned into a recall deck. After a restore, the deck already
 * held by AppDeck is reused. Every way of moving (swipe, tap, held button, seek bar) first changes
 * AppDeck's positions and then calls displayTheCardImages, which redraws both card slots, the
 * words, the counter and the seek bar. An activity-scoped TimerViewModel drives the countdown text
 * and the bottom timer sheet. Database writes block the calling thread until they finish.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * All card state lives in AppDeck, not in this fragment, so any method here that moves or draws
 * reads AppDeck's current values at the time it runs.
 */
class DeckMemoriseFragment : Fragment() {

    companion object {
        /**
         * The three DISP_*_OPT values are indexes into mSettingsValues and into the
         * memorise_settings string array, so they must stay 0, 1 and 2 in that order.
         */
        val DISP_TEXT_OPT = 0
        var DISP_IMAGE_OPT = 1
            private set
        var DISP_CARD_OPT = 2
            private set
        /**
         * While a step button is held, the view jumps FAST_POSITION_CHANGE cards every
         * BTN_HOLD_DOWN_DELAY milliseconds: holding for one second gives about four jumps of 5, or
         * 20 cards.
         */
        private var BTN_HOLD_DOWN_DELAY = 250
        private var FAST_POSITION_CHANGE = 5
        var NEXT_CARD = "NEXT"
        var PREV_CARD = "PREV"
        /**
         * Sentinel id meaning the deck is not to be loaded from the repository.
         */
        var NO_DECK: Long = -1
            private set
        val ZERO = 0
        /**
         * Minimum horizontal travel, in pixels, before a fling counts as a card change.
         */
        private var SWIPE_MIN_DISTANCE = 100
        private var LAST_CARD_POS = "last_card_pos"
    }


    private lateinit var mFragMemView: View
    private var mDeckId: Long = 0

    private lateinit var mPrevCardWord: TextView
    private lateinit var mPrevCardImage: ImageView

    private lateinit var mNextCardWord: TextView
    private lateinit var mNextCardImage: ImageView

    private lateinit var mSeekBar: SeekBar
    private var mStats: TextView? = null
    /**
     * Working copy edited by the settings dialog; the mDisplay* fields below hold the values that
     * were last confirmed with OK.
     */
    val mSettingsValues = booleanArrayOf(false, false, false)
    var mDisplayText = true
    var mDisplayImage = true
    var mDisplayCard = true
    private lateinit var vModel : TimerViewModel
    /**
     * Read once when the fragment is created; used as the number of seconds the timer allows for
     * each deck.
     */
    private val mTimeForDeck = AppDeck.timerSharedPref[0]
    lateinit var bottomSheetTimer: BottomSheetTimer
    val mRepository = CardRepository()


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // A process killed in the background also lost the master deck the words come from
        if (AppDeck.mMasterDeck == null) AppDeck.validateMasterDeckData(context!!)

        // Restored state: keep the reading position from the bundle and reuse the deck AppDeck
        // already holds, loading it again only if the singleton is empty.
        if(savedInstanceState !=null) {
            AppDeck.currentPosition = savedInstanceState.getInt(LAST_CARD_POS,1)
            mDeckId = NO_DECK
            // A process killed in the background left AppDeck without the deck: load it again
            if (AppDeck.mCurrentDeck == null) mDeckId = arguments!!.getLong("deck_id", NO_DECK)

        } else {
            // Fresh start: the deck id comes only from the "deck_id" argument.
            arguments?.let {
                if (it.containsKey("deck_id")) {
                    mDeckId = it.getLong("deck_id", NO_DECK)
                }
            }
            // The caller passed NO_DECK, so there is nothing to show and the screen is closed.
            if(mDeckId==NO_DECK) {
                Utils.showToast(activity!!,getString(R.string.no_deck_returned))
                activity?.onBackPressed()
            }
        }

        // Needed for onCreateOptionsMenu to be called, which adds the timer menu entry.
        setHasOptionsMenu(true)

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mFragMemView = inflater.inflate(R.layout.deck_memorise, container, false)
        // Scoped to the activity so the timer state outlives this fragment's view and is shared
        // with anything else that asks the same activity for TimerViewModel.
        vModel = activity?.let { ViewModelProviders.of(it).get(TimerViewModel::class.java)}
            ?: throw Exception("Invalid Activity")

        // Observers are tied to viewLifecycleOwner so they stop when the view is destroyed and are
        // not registered twice when the view is rebuilt.
        vModel.timeString.observe(viewLifecycleOwner, Observer {

            updateTimer(it)
        })
        vModel.timerIsStopped.observe(viewLifecycleOwner, Observer {
              showHideTimer(it)
        })
        vModel.timerIsFinished.observe(viewLifecycleOwner, Observer {
            if(it) showTheBottomTimer()
        })
        // Set before the timer fields are derived below.
        vModel.setTimeSecondsPerDeck(mTimeForDeck)


        setupScreenObjects()

        // Only a freshly loaded deck resets the timer: for example 2 decks at 300 seconds each
        // give 600 seconds for count, preset and length. After a restore, the ViewModel keeps its
        // running timer.
        if (mDeckId != NO_DECK) {
            displayData(retrieveData(mDeckId))
            // set values for Timer
            vModel.timerCountSeconds = (AppDeck.mCurrentDeck!!.numberOfDecks.toInt() * mTimeForDeck).toLong()
            vModel.timerPresetSeconds = vModel.timerCountSeconds
            vModel.timerLengthSeconds = vModel.timerCountSeconds
            vModel.formatCurrentTimeString()
            vModel.formatPresetTimeString()

        } else {
            // Restored case: the recall deck is rebuilt from the deck's stored memPos.
            displayData(AppDeck.mCurrentDeck!!)
        }

        // Set Up the ActionBar
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.mem_title)
        (activity as AppCompatActivity).supportActionBar?.subtitle = AppDeck.mCurrentDeck!!.mpcDeckName

        return mFragMemView
    }


    /**
     * Must run after mFragMemView is inflated and vModel is assigned, because it finds views in
     * the layout and reads the timer state.
     */
    private fun setupScreenObjects() {

        // Set up the swipe detector class and register the GestureDetector
        mDetector = GestureDetectorCompat(activity,MyGestureListener())

        mPrevCardWord = mFragMemView.findViewById(R.id.prev_card_word_tv)
        mPrevCardImage = mFragMemView.findViewById(R.id.prev_card_iv)

        mNextCardWord = mFragMemView.findViewById(R.id.next_card_word_tv)
        mNextCardImage = mFragMemView.findViewById(R.id.next_card_ib)

        // Returning true consumes every event, so the gesture detector receives the whole down,
        // move and up sequence it needs to recognise a fling.
        mFragMemView.findViewById<ConstraintLayout>(R.id.card_display).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                mDetector!!.onTouchEvent(event)
                return true
            }
        })

        mSeekBar = mFragMemView.findViewById<SeekBar>(R.id.deck_position_bar)

        // The seek bar only records progress while it is dragged and acts once, when the finger
        // lifts, so the cards are not redrawn at every step.
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var progress = 0
            override fun onProgressChanged(seekBar: SeekBar, progr: Int, fromUser: Boolean) {
                progress = progr
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Not used
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (progress == 0) moveToStart()
                else if (progress == mSeekBar.max) moveToEnd()
                else {
                    // Maps bar progress to a card index; for example a max of 100, progress 50 and
                    // 52 cards give index 26. Progress 0 and max are handled separately so the
                    // deck ends are reached exactly.
                    val scaledProgress = ((progress.toDouble() / mSeekBar.max) * AppDeck.deckSize).toInt()
                    moveToMiddle(scaledProgress)
                }
                displayTheCardImages()
            }
        })

        mStats = mFragMemView.findViewById(R.id.stats_tv)

        mFragMemView.findViewById<ImageButton>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                moveBack()
            }
        })
        // Tap and hold work together here. ACTION_DOWN schedules mAction after the hold delay, and
        // mAction keeps rescheduling itself until ACTION_UP or ACTION_CANCEL removes it. Returning
        // false lets the button's own click handling, and so the onClick above, still run.
        mFragMemView.findViewById<ImageButton>(R.id.back_btn).setOnTouchListener(object : View.OnTouchListener {
            var mHandler: Handler? = null
            var mAction: Runnable = object : Runnable{
                override fun run() {
                    // Clamped at the first card: from position 3, stepping back by 5 would give
                    // -2, so the result is 0.
                    var newPos: Int =
                        if ((AppDeck.mCurrentPosition - FAST_POSITION_CHANGE) < 0) {
                            0
                        } else {
                            AppDeck.mCurrentPosition - FAST_POSITION_CHANGE
                        }
                    moveToMiddle(newPos)
                    mHandler!!.postDelayed(this,BTN_HOLD_DOWN_DELAY.toLong())
                }
            }


            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->
                        if (mHandler != null) return true
                        else {
                            mHandler = Handler()
                            mHandler!!.postDelayed(mAction, BTN_HOLD_DOWN_DELAY.toLong())
                        }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL-> if (mHandler == null) return true
                        else {
                            mHandler!!.removeCallbacks(mAction)
                            mHandler = null
                    }

                }
                return false
            }
        })

        mFragMemView.findViewById<ImageButton>(R.id.forward_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                moveToNext()
            }
        })
        mFragMemView.findViewById<ImageButton>(R.id.forward_btn).setOnTouchListener(object : View.OnTouchListener {
            var mHandler: Handler? = null
            var mAction: Runnable = object : Runnable{
                override fun run() {
                    // Clamped at the last card: with 52 cards, position 49 plus 5 is 54, so the
                    // result is 51.
                    var newPos: Int =
                        if ((AppDeck.mCurrentPosition + FAST_POSITION_CHANGE) > (AppDeck.deckSize -1)) {
                            AppDeck.deckSize - 1
                        } else {
                            (AppDeck.mCurrentPosition + FAST_POSITION_CHANGE)
                        }
                    moveToMiddle(newPos)
                    mHandler!!.postDelayed(this,BTN_HOLD_DOWN_DELAY.toLong())
                }
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->
                        if (mHandler != null) return true
                        else {
                            mHandler = Handler()
                            mHandler!!.postDelayed(mAction, BTN_HOLD_DOWN_DELAY.toLong())
                        }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL-> if (mHandler == null) return true
                        else {
                            mHandler!!.removeCallbacks(mAction)
                            mHandler = null
                        }

                }
                return false
            }
        })

        // The dialog edits mSettingsValues in place, because setMultiChoiceItems writes into the
        // array it is given. The mDisplay* fields change only when OK is pressed.
        mFragMemView.findViewById<ImageButton>(R.id.settings_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = AlertDialog.Builder(activity!!, R.style.MyDialogTheme)

                val memOptions = resources.getStringArray(R.array.memorise_settings)


                builder.setMultiChoiceItems(arrayOf(memOptions[DISP_TEXT_OPT], memOptions[DISP_IMAGE_OPT],
                    memOptions[DISP_CARD_OPT]), mSettingsValues, object : DialogInterface.OnMultiChoiceClickListener {
                    override fun onClick(di: DialogInterface, which: Int, isChecked: Boolean) {
                        mSettingsValues[which] = isChecked

                        // do not allow a selection of all false as at least one option should be displayed
                        if (!mSettingsValues[DISP_TEXT_OPT] && !mSettingsValues[DISP_IMAGE_OPT] && !mSettingsValues[DISP_CARD_OPT]) {
                            (di as AlertDialog).listView.setItemChecked(DISP_TEXT_OPT, true)
                            Utils.showToast(activity!!, getString(R.string.must_select_one_option))
                            mSettingsValues[DISP_TEXT_OPT] = true
                        }
                        // do not allow a selection of image and display card to both be true
                        // one must be off to allow the other to be on
                        if (mSettingsValues[DISP_IMAGE_OPT] && mSettingsValues[DISP_CARD_OPT]) {
                            val dlg = di as AlertDialog

                            if (which==DISP_IMAGE_OPT) {
                                dlg.listView.setItemChecked(DISP_IMAGE_OPT,true)
                                dlg.listView.setItemChecked(DISP_CARD_OPT,false)
                                mSettingsValues[DISP_IMAGE_OPT] = true
                                mSettingsValues[DISP_CARD_OPT] = false
                            } else {
                                dlg.listView.setItemChecked(DISP_CARD_OPT,true)
                                dlg.listView.setItemChecked(DISP_IMAGE_OPT,false)
                                mSettingsValues[DISP_CARD_OPT] = true
                                mSettingsValues[DISP_IMAGE_OPT] = false
                            }
                        }
                    }
                })

                // Not cancelable, so only OK or Cancel can close it, and each of them leaves
                // mSettingsValues consistent with the mDisplay* fields.
                builder.setCancelable(false)

                builder.setTitle(R.string.settings_title)

                // Set the OK click
                builder.setPositiveButton(getString(R.string.ok_text), object :DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, which: Int) {
                        mDisplayText = mSettingsValues[DISP_TEXT_OPT]
                        mDisplayImage = mSettingsValues[DISP_IMAGE_OPT]
                        mDisplayCard = mSettingsValues[DISP_CARD_OPT]
                        val isSaved = savedDisplaySettings()
                        if(!isSaved) Utils.showToast(activity!!,getString(R.string.saved_options_failed))
                        displayTheCardImages()
                    }
                })
                // Set the Cancel click
                builder.setNeutralButton(getString(R.string.cancel_text), DialogInterface.OnClickListener{ dialog, id ->
                    // put back the options the dialog changed
                    booleanArrayOf(mDisplayText, mDisplayImage, mDisplayCard).copyInto(mSettingsValues)
                })

                val alert = builder.create()

                alert.show()

            }

        })

        mFragMemView.findViewById<TextView>(R.id.time_tv).setOnClickListener{
            // A missing value is treated as running, so in that case a tap pauses the timer.
            if(vModel.timerIsRunning.value?: true) vModel.pauseTimer() else vModel.startTimer()
        }

        // set up the bottom timer sheet

        bottomSheetTimer = BottomSheetTimer()

        // Initial visibility comes from the current ViewModel value; with no value yet, the timer
        // is hidden.
        showHideTimer(vModel.timerIsStopped.value?: true)

    }

    private fun updateTimer(time: String){
        mFragMemView.findViewById<TextView>(R.id.time_tv).text = time
    }

    /**
     * A stopped timer is hidden and its text is cleared.
     */
    private fun showHideTimer(isStopped: Boolean) {
        if(isStopped) {
            mFragMemView.findViewById<TextView>(R.id.time_tv).visibility = View.INVISIBLE
            mFragMemView.findViewById<TextView>(R.id.time_tv).text = ""
        } else {
            mFragMemView.findViewById<TextView>(R.id.time_tv).visibility = View.VISIBLE
        }
    }

    /**
     * runBlocking holds the calling thread until the repository returns; the result is stored in
     * AppDeck and then read back from mCurrentDeck.
     */
    @Throws(InterruptedException::class)
    private fun retrieveData(id: Long): CardDeck {
        // Retrieve the specified deck on a background thread and wait for it

        runBlocking(Dispatchers.Default) {
            // Get the data
            AppDeck.setCurrentCardDeck(mRepository.getIndividualDeck(id))
        }
        return AppDeck.mCurrentDeck!!
    }

    /**
     * The deck's display flags are stored as numeric text, where 1 means on. memPos makes the
     * recall deck resume at the saved card.
     */
    private fun displayData(whichDeck: CardDeck) {
        // Get the array of Card Integers from the data and create a new RecallDeck Array in Memory
        // to manipulate and display the data
        AppDeck.createRecallDeck(Utils.convertStringToIntArray(whichDeck.deckArray),whichDeck.memPos.toInt(),false)

        mDisplayText = whichDeck.memDisplayText.toInt() == 1
        mDisplayImage = whichDeck.memDisplayImage.toInt() == 1
        mDisplayCard = whichDeck.memDisplayCard.toInt() == 1
        mDisplaySpeed = whichDeck.memDisplaySpeed.toInt()

        // Set the Display Options
        mSettingsValues.set(DISP_TEXT_OPT,mDisplayText )
        mSettingsValues.set(DISP_IMAGE_OPT,mDisplayImage )
        mSettingsValues.set(DISP_CARD_OPT,mDisplayCard )

        //  Get the Cards from the recall deck for display
        mNextCard = AppDeck.getCard(AppDeck.mNextPosition)
        mPrevCard = AppDeck.getCard(AppDeck.mCurrentPosition)


        // Display the Card Images
        displayTheCardImages()
    }

    /**
     * Hold the card values last drawn in each slot; they are set to null when that slot is blank
     * at a deck edge.
     */
    private var mNextCard: String?=null
    private var mPrevCard: String?=null

    private var mDetector: GestureDetectorCompat? = null
    private var mDisplaySpeed: Int? = null


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.deck_mem_menu,menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {

            R.id.mem_timer -> {
                showTheBottomTimer()
                true
            }

            else ->  super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opening the timer sheet, from the menu or when the timer finishes, also pauses a running
     * timer.
     */
    fun showTheBottomTimer() {
        bottomSheetTimer.show(fragmentManager!!,bottomSheetTimer.tag)
        if(vModel.timerIsRunning.value?: true ) vModel.pauseTimer()
    }

    /**
     * The same method serves both word fields; whichCard decides whether the next or the current
     * position supplies the word.
     */
    private fun displayMnemonic(displayFlag: Boolean, tv: TextView, whichCard: String) {
        if (displayFlag) {
            tv.visibility = View.VISIBLE
            if(whichCard == NEXT_CARD) {
                tv.text = AppDeck.getCardWord(AppDeck.mNextPosition)
            }else {
                tv.text = AppDeck.getCardWord(AppDeck.mCurrentPosition)
            }
        } else {
            tv.visibility = View.INVISIBLE
        }

    }

    /**
     * Priority is card picture, then mnemonic picture, then a blank image. The dialog keeps card
     * and image from both being on, so this order only matters for stored data with both set to 1.
     */
    private fun displayCardImage(image: ImageView, pos: Int) {
        if(mDisplayCard) {
            AppDeck.displayImageOfTheCard(image, pos, context!!)
        }
        else if(mDisplayImage) {
            AppDeck.displayImageOfTheMnemonic(image, pos, context!!)
        }
        else {
            AppDeck.displayNoImage(image, context!!)
        }
    }

    private fun setStatsDisplay() {

        // The counter is 1-based: position 0 in a 52-card deck shows 1 and 52.
        val statsText = resources.getString(R.string.status_text, (AppDeck.mCurrentPosition+1).toString(),
            AppDeck.deckSize.toString())
        mStats!!.text = statsText
    }

    /**
     * At the end of the deck the next slot is blank, and only the earlier card is drawn.
     */
    private fun endOfDeckDisplay() {
        AppDeck.displayNoImage(mNextCardImage, context!!)
        mNextCard = null
        displayPrevImage()
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        Utils.showToast(activity!!, getString(R.string.end_of_deck))
    }

    /**
     * At the start of the deck the earlier slot is blank, and only the next card is drawn.
     */
    private fun startOfDeckDisplay() {
        AppDeck.displayNoImage(mPrevCardImage, context!!)
        mPrevCard = null
        displayNextImage()
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        Utils.showToast(activity!!, getString(R.string.start_of_deck))
    }

    /**
     * Single redraw point for every kind of movement. The earlier slot is drawn first, then the
     * next slot, then both words, the counter and the seek bar. The start and end branches are
     * checked separately, so both slots can be blank together.
     */
    fun displayTheCardImages() {

        if (AppDeck.startOfDeckStatus) {
            startOfDeckDisplay()
        } else {
            mPrevCard = AppDeck.getCard(AppDeck.mCurrentPosition)
            displayPrevImage()
        }

        if (AppDeck.endOfDeckStatus) {
            endOfDeckDisplay()
        } else {
            // Set up the next card
            mNextCard = AppDeck.getCard(AppDeck.mNextPosition)
            displayNextImage()
        }
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)
        setStatsDisplay()
        setSeekBarProgress()
    }

    private fun displayPrevImage() {
        if (!AppDeck.startOfDeckStatus) {
            displayCardImage(mPrevCardImage, AppDeck.mCurrentPosition)
        } else {
            AppDeck.displayNoImage(mPrevCardImage, context!!)
        }

    }

    private fun displayNextImage() {
        if (!AppDeck.endOfDeckStatus) {
            displayCardImage(mNextCardImage, AppDeck.mNextPosition)
        }
        else {
            AppDeck.displayNoImage(mNextCardImage, context!!)
        }
    }

    private fun setSeekBarProgress() {
        // Inverse of the seek bar mapping: position 26 of 52 with a max of 100 gives progress 50.
        mSeekBar.progress = (mSeekBar.max*(AppDeck.mCurrentPosition.toDouble()/AppDeck.deckSize)).toInt()
    }

    /**
     * If the step reaches the end, moveToEnd pins the positions to the deck's end before drawing.
     */
    fun moveToNext() {
        AppDeck.incrementPositions()
        if (!AppDeck.endOfDeckStatus) {
            displayTheCardImages()
        } else {
            moveToEnd()
        }
    }

    /**
     * If the step reaches the start, moveToStart pins the positions to the deck's start before
     * drawing.
     */
    fun moveBack() {
        AppDeck.decrementPositions()
        if (!AppDeck.startOfDeckStatus) {
            displayTheCardImages()
        } else {
            moveToStart()
        }
    }

    fun moveToStart() {
        AppDeck.moveToStartOfDeck()
        displayTheCardImages()
    }

    fun moveToEnd() {
        AppDeck.moveToEndOfDeck()
        displayTheCardImages()
    }

    fun moveToMiddle(position: Int) {
        AppDeck.moveToPositionInDeck(position)
        displayTheCardImages()
    }

    /**
     * Writes the options as "1" or "0" together with the current position, and blocks until the IO
     * update returns. The result is true only when at least one row was changed.
     */
    fun savedDisplaySettings(): Boolean {
        // Set all of the new Settings for this deck
        AppDeck.mCurrentDeck!!.memDisplayText = if (mSettingsValues[DISP_TEXT_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.memDisplayImage = if (mSettingsValues[DISP_IMAGE_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.memDisplayCard = if (mSettingsValues[DISP_CARD_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.memPos = AppDeck.mCurrentPosition.toString()

        var numberOfRowsAffected:Int = ZERO
        runBlocking(Dispatchers.Default) {
            withContext(Dispatchers.IO) {
                numberOfRowsAffected = mRepository.updateCardDeck(AppDeck.mCurrentDeck!!)
                }
        }
        return(numberOfRowsAffected != ZERO)
    }

    /**
     * Every pause pauses the timer and writes the position back, so a later fresh start resumes
     * from the same card.
     */
    override fun onPause() {
        super.onPause()
        if(vModel.timerIsRunning.value?: true ) vModel.pauseTimer()
        AppDeck.mCurrentDeck!!.memPos = AppDeck.currentPosition.toString()
        var numberOfRowsAffected : Int = ZERO
       // Save the singleton current deck to the database, blocking until done

          runBlocking {
            withContext(Dispatchers.IO) {
                numberOfRowsAffected = mRepository.updateCardDeck(AppDeck.mCurrentDeck!!)
            }
        }

        // Zero updated rows means the position was not stored, and the user is told.
        if(numberOfRowsAffected==0) Utils.showToast(activity!!,getString(R.string.deck_update_err))
    }

    override fun onSaveInstanceState(outState: Bundle) {
       super.onSaveInstanceState(outState)
        // Read back in onCreate under the same key, with a default of 1 if it is absent.
        outState.putInt(LAST_CARD_POS,AppDeck.currentPosition)
    }


    inner class MyGestureListener  : GestureDetector.SimpleOnGestureListener(){

        /**
         * Without true here, the detector ignores the rest of the gesture and onFling is never
         * called.
         */
        override fun onDown(event: MotionEvent): Boolean {
            // This is required for the gestures
            return true
        }
        /**
         * Only horizontal distance is checked, not velocity. A start at x=400 and an end at x=250
         * is 150 pixels to the left, so the view moves to the next card. Movement to the right
         * goes back a card, and anything under 100 pixels is ignored.
         */
        override fun onFling( event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Fling right to Left is movement forward in the deck i.e. fling
            // the current card away and use the next card
            if(event2.x - event1.x > SWIPE_MIN_DISTANCE) moveBack()
            else if(event1.x - event2.x > SWIPE_MIN_DISTANCE) moveToNext()
            return true
        }
    }
}
