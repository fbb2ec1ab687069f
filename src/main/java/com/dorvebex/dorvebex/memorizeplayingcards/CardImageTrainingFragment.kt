/*
 * A fragment that steps through the master recall deck one card at a time, showing the card image
 * and, depending on two toggles, the mnemonic word and mnemonic image for that position. All
 * position state lives in AppDeck; taps, held buttons, swipes and the seek bar each call an
 * AppDeck move method and then displayTheCardImages to redraw the card, the mnemonic, the counter
 * and the seek bar. The two toggles come from saved instance state or shared preferences in
 * onCreate. They are copied into the applied flags in setupScreenObjects, and are written back
 * through saveTheSettings when the settings dialog is confirmed. onCreateView must build the deck
 * before it restores the position and draws the first card.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardImageTrainingFragment : Fragment() {

    private lateinit var mFragCardTrainingView: View
    private lateinit var mPrevCardImage: ImageView
    private lateinit var mNextCardWord: TextView
    private lateinit var mNextCardImage: ImageButton
    private lateinit var mSeekBar: SeekBar
    private lateinit var mStats: TextView
    private lateinit var mDetector: GestureDetectorCompat

    // mSettingsValues holds the last settings decided by the user for training with images
    internal val mSettingsValues = booleanArrayOf(true, true)
    /**
     * The flags the display actually uses; mSettingsValues is the dialog's working copy and only
     * reaches these two fields when OK is pressed.
     */
    internal var mDisplayText = true
    internal var mDisplayImage = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved instance state takes priority over shared preferences, so a rotation keeps the
        // unsaved choices; the position is restored once the deck is built in onCreateView.
        if (savedInstanceState != null) {
            mSettingsValues[DISP_TEXT_OPT] = savedInstanceState.getBoolean(DISPLAY_TEXT)
            mSettingsValues[DISP_IMAGE_OPT] = savedInstanceState.getBoolean(DISPLAY_IMAGE)

        } else {
            // Load the settings held in shared preferences
            AppDeck.getCardImagePref(context)
            // Reads the values left in AppDeck.trainSharedPref by the call above, so that call has
            // to come first.
            mSettingsValues[DISP_TEXT_OPT] = AppDeck.trainSharedPref[DISP_TEXT_OPT]
            mSettingsValues[DISP_IMAGE_OPT] = AppDeck.trainSharedPref[DISP_IMAGE_OPT]
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mFragCardTrainingView = inflater.inflate(R.layout.card_image_training, container, false)

        // Initialise the User Interface components
        setupScreenObjects()

        // Built after setupScreenObjects; the touch listener there only reads mDetector when a
        // touch arrives, by which time this lateinit field is set.
        mDetector = GestureDetectorCompat(activity, MyGestureListener())

        // The deck is built before the saved position is applied, so the restored index refers to
        // the new deck and the first draw below uses it.
        AppDeck.createMasterRecallDeck()
        if (savedInstanceState != null) AppDeck.currentPosition = savedInstanceState.getInt(DECK_POSITION)

        (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.card_training_title))
        (activity as AppCompatActivity).supportActionBar?.subtitle =
            AppDeck.mMasterDeck!!.mpcDeckName

        displayTheCardImages()

        return mFragCardTrainingView
    }

    // ------------------------------------------------------------------------------------------------------
    // region Initialise Screen Components
    // ------------------------------------------------------------------------------------------------------

    private fun setupScreenObjects() {
        mPrevCardImage = mFragCardTrainingView.findViewById<ImageView>(R.id.prev_card_iv)
        mNextCardWord = mFragCardTrainingView.findViewById<TextView>(R.id.next_card_word_tv)
        mNextCardImage = mFragCardTrainingView.findViewById<ImageButton>(R.id.next_card_ib)
        // Tapping the mnemonic image briefly reveals whichever of the image or word the user has
        // hidden.
        mNextCardImage.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    flashImageWord()
                }
            })

        // set up the seek bar used to move through the deck
        mSeekBar = mFragCardTrainingView.findViewById<SeekBar>(R.id.deck_position_bar)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Holds the latest value so the deck only moves once, when the drag ends, instead of
            // on every intermediate step.
            var progress = 0

            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                progress = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Example with max 100 and deckSize 52: progress 50 gives 50 / 100 * 52 = 26. The ends
            // are handled apart, 0 going to the start index and max going through moveToEnd.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (progress == 0) {
                    moveToMiddle(TRAINING_START_INDEX)
                } else if (progress == mSeekBar.max) {
                    moveToEnd()
                } else {
                    moveToMiddle((progress.toDouble() / mSeekBar.max * AppDeck.deckSize).toInt())
                }

                // Runs after the move's own redraw; setSeekBarProgress inside it snaps the thumb
                // to the position the deck actually landed on.
                displayTheCardImages()
            }
        })

        mStats = mFragCardTrainingView.findViewById<TextView>(R.id.stats_tv)

        val cl = mFragCardTrainingView.findViewById<ConstraintLayout>(R.id.card_display)
        // Returning true consumes every event, so the detector receives the whole down/move/up
        // sequence it needs to recognise a fling.
        cl.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                mDetector.onTouchEvent(motionEvent)
                return true
            }
        })

        mFragCardTrainingView.findViewById<ImageButton>(R.id.back_btn).run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        moveBack()
                    }
                })

                // Holding the button down keeps moving back through the deck
                setOnTouchListener(object : View.OnTouchListener {
                    // Non-null only while a hold is in progress, which stops a second ACTION_DOWN
                    // from starting a second repeating loop.
                    private var mHandler: Handler? = null

                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                if (mHandler != null) return true
                                mHandler = Handler()
                                // The first repeat waits 250 ms, so a short tap only triggers the
                                // click listener. Because onTouch returns false, normal click
                                // handling still runs, and releasing after a hold also fires one
                                // onClick step.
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
                            // Clamps at the first card, so holding near the start lands on index 0
                            // rather than a negative position.
                            val pos = when  {
                                (AppDeck.mCurrentPosition - FAST_POSITION_CHANGE < 0)    -> TRAINING_START_INDEX
                                else -> AppDeck.mCurrentPosition - FAST_POSITION_CHANGE
                            }
                            moveToMiddle(pos)
                            // The runnable re-posts itself until ACTION_UP or ACTION_CANCEL removes it.
                            // At 250 ms and 5 cards per step, a hold moves about 20 cards a second.
                            mHandler!!.postDelayed(this, BTN_HOLD_DOWN_DELAY.toLong())
                        }
                    }

                })


            }

        mFragCardTrainingView.findViewById<ImageButton>(R.id.forward_btn).run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        moveToNext()
                    }
                })

                // Holding the button down keeps moving forward through the deck
                setOnTouchListener(object : View.OnTouchListener {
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
                            val pos = when  {
                                // Clamps at the last index; with deckSize 52 and the position at
                                // 49, the step gives 54, so it moves to 51 instead.
                                AppDeck.mCurrentPosition + FAST_POSITION_CHANGE > AppDeck.deckSize - 1   -> AppDeck.deckSize - 1
                                else -> AppDeck.mCurrentPosition + FAST_POSITION_CHANGE
                            }

                            moveToMiddle(pos)
                            mHandler!!.postDelayed(this, BTN_HOLD_DOWN_DELAY.toLong())
                        }
                    }

                })
            }

        // Applies the loaded or restored toggles before the first draw.
        mDisplayText = mSettingsValues[DISP_TEXT_OPT]
        mDisplayImage = mSettingsValues[DISP_IMAGE_OPT]

        mFragCardTrainingView.findViewById<ImageButton>(R.id.settings_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val builder = AlertDialog.Builder(
                        activity!!,
                        R.style.MyDialogTheme
                    )
                    val mSettings = resources.getStringArray(R.array.memorise_settings)
                    // The dialog is handed mSettingsValues itself, so its checks start from those
                    // values and each toggle writes straight into the array. The item order is
                    // built to match DISP_TEXT_OPT and DISP_IMAGE_OPT, so index i lines up.
                    builder.setMultiChoiceItems(
                        arrayOf<CharSequence>(mSettings[DISP_TEXT_OPT], mSettings[DISP_IMAGE_OPT]),
                        mSettingsValues,
                        object : DialogInterface.OnMultiChoiceClickListener {
                            override fun onClick(di: DialogInterface, i: Int, b: Boolean) {
                                mSettingsValues[i] = b
                            }
                        })

                    // Non-cancelable, so the dialog can only close through OK or Cancel, and each
                    // of those brings mSettingsValues back into step with the applied flags.
                    builder.setCancelable(false)
                    builder.setTitle(R.string.settings_title)
                    builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Only here do the dialog choices become the displayed settings; they
                            // are then persisted and the current card is redrawn with them.
                            mDisplayText = mSettingsValues[DISP_TEXT_OPT]
                            mDisplayImage = mSettingsValues[DISP_IMAGE_OPT]

                            saveTheSettings()

                            // The settings need to be displayed
                            displayTheCardImages()
                        }
                    })
                    builder.setNeutralButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The dialog's toggles are dropped: the next dialog starts from the choices shown.
                            mSettingsValues[DISP_TEXT_OPT] = mDisplayText
                            mSettingsValues[DISP_IMAGE_OPT] = mDisplayImage
                        }
                    })
                    val dialog = builder.create()
                    dialog.show()
                }
            })
    }


    //endregion

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is restored in onCreateView through AppDeck.currentPosition.
        outState.putInt(DECK_POSITION, AppDeck.mCurrentPosition)
        // Saves the applied flags, not the dialog's working copy; onCreate reads them back into
        // mSettingsValues.
        outState.putBoolean(DISPLAY_IMAGE, mDisplayImage)
        outState.putBoolean(DISPLAY_TEXT, mDisplayText)
    }

    private fun setTheText(tv: TextView?, txt: String) {
        tv?.text = txt
    }

    /**
     * Selects the word for mNextPosition when given NEXT_CARD, and for the current position
     * otherwise; every call here passes PREV_CARD. Hiding uses INVISIBLE, so the text view keeps
     * its layout space. The flag and the view must be non-null.
     */
    internal fun displayMnemonic(
        displayFlag: Boolean?,
        tv: TextView?,
        whichCard: String) {

        if (displayFlag!!) {
            // This is the case where the user wants to display the mnemonic text
            tv!!.visibility = View.VISIBLE

            if (whichCard == NEXT_CARD) {
                setTheText(tv, AppDeck.getCardWord(AppDeck.mNextPosition))
            } else {
                setTheText(tv, AppDeck.getCardWord(AppDeck.mCurrentPosition))
            }
        } else {
            tv!!.visibility = View.INVISIBLE
        }
    }

    internal fun displayMnemonicImage(displayMnemonic: Boolean?) {
        // Falls back to the application context when the fragment has no context, for example when
        // a delayed unflash runs after detaching.
        val localContext = context ?: MPCMasterApplication.myAppContext

        if (displayMnemonic!!) {
            AppDeck.displayImageOfTheMnemonic(mNextCardImage,
                AppDeck.mCurrentPosition, localContext
            )
        } else {
            AppDeck.displayNoImage(mNextCardImage, localContext)
        }
    }

    // region Deck display methods -------------------------------------------------------

    private fun endOfDeckDisplay() {
        // Shows the last card and its word, then a toast saying the deck has ended; the caller
        // still redraws the word, counter and seek bar afterwards.
        AppDeck.displayImageOfTheCard(mPrevCardImage, AppDeck.mCurrentPosition, context!!)
        displayMnemonic(mDisplayText, mNextCardWord, PREV_CARD)
        displayMnemonicImage(mDisplayImage)
        Utils.showToast(activity!!, getString(R.string.end_of_deck))
    }

    /**
     * The single redraw path used after every move. The counter is one-based, so position 0 in a
     * 52-card deck shows "1/52".
     */
    fun displayTheCardImages() {
        AppDeck.displayImageOfTheCard(mPrevCardImage, AppDeck.mCurrentPosition, context!!)
        if (AppDeck.endOfDeckStatus) {
            endOfDeckDisplay()
        } else {
            displayMnemonicImage(mDisplayImage)
        }
        displayMnemonic(mDisplayText, mNextCardWord, PREV_CARD)
        setTheText(mStats, (AppDeck.mCurrentPosition + 1).toString() + "/" + AppDeck.deckSize)
        setSeekBarProgress(mSeekBar)
    }

    /**
     * A suspending wrapper around delay, used by the flash coroutines.
     */
    internal suspend fun aDelay(time: Long): Unit = delay(time)

    // Briefly shows the hidden mnemonic image and/or word, then restores the chosen settings
    private fun flashImageWord() {
        if (!mDisplayImage) {
            displayMnemonicImage(true)
            // Waits off the main thread, then switches to Main to change views. It restores from
            // mDisplayImage as it stands when the 500 ms end, so a setting changed meanwhile is
            // honoured.
            CoroutineScope(Dispatchers.IO).launch{
                aDelay(FLASH_MILLISEC)
                withContext(Dispatchers.Main) {
                    // unflash
                    displayMnemonicImage(mDisplayImage)
                }
            }
        }
        if (!mDisplayText) {
            displayMnemonic(true, mNextCardWord, PREV_CARD)
            CoroutineScope(Dispatchers.IO).launch {
                aDelay(FLASH_MILLISEC)
                withContext(Dispatchers.Main) {
                    // unflash
                    displayMnemonic(mDisplayText, mNextCardWord, PREV_CARD)
                }
            }
        }
    }

    private fun setSeekBarProgress(sb: SeekBar?) {
        // The inverse of the seek bar mapping; position 26 of 52 with max 100 gives 50. The last
        // card, 51, gives 98, so the thumb only reaches max after the deck is moved to its end.
        val pos = ((AppDeck.mCurrentPosition.toDouble() / AppDeck.deckSize) * sb!!.max).toInt()
        sb.progress = pos
    }

    //endregion

    //region Control Navigation
    fun moveToNext() {
        // Moves are blocked once AppDeck reports the end of the deck, so swipes and taps past the
        // last card do nothing.
        if (!AppDeck.endOfDeckStatus) {
            AppDeck.incrementPositions()
            displayTheCardImages()
        }
    }

    fun moveBack() {
        // Stops at the first card; the button and the right swipe do nothing there.
        if (AppDeck.mCurrentPosition > TRAINING_START_INDEX) {
            AppDeck.decrementPositions()
            displayTheCardImages()
        }
    }

    fun moveToEnd() {
        AppDeck.moveToEndOfDeck()
        displayTheCardImages()
    }

    fun moveToMiddle(position: Int) {
        AppDeck.moveToPositionInDeck(position)
        displayTheCardImages()
    }

    //endregion

    //region Preferences
    internal fun saveTheSettings() {
        // Persists the applied flags into trainSharedPref and then through updateMasterDeck, so
        // the next opening of the screen without saved state starts from them.
        AppDeck.trainSharedPref[DISP_TEXT_OPT] = mDisplayText
        AppDeck.trainSharedPref[DISP_IMAGE_OPT] = mDisplayImage
        AppDeck.updateMasterDeck(context!!)
    }
    //endregion

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(
            event1: MotionEvent, event2: MotionEvent,
            velocityX: Float, velocityY: Float
        ): Boolean {
            // A rightward drag of more than 100 pixels goes back and a leftward one goes forward;
            // shorter or mostly vertical flings move nothing.
            if (event2.x - event1.x > SWIPE_MIN_DISTANCE) {
                moveBack()
            } else if (event1.x - event2.x > SWIPE_MIN_DISTANCE) {
                moveToNext()
            }
            return true
        }

        /**
         * Returning true from onDown is what lets GestureDetector go on to report the fling for
         * this touch sequence.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        /**
         * Long presses on the card area are swallowed and do nothing.
         */
        override fun onLongPress(event: MotionEvent) {}
    }

    companion object {

        /**
         * Index positions shared by mSettingsValues, AppDeck.trainSharedPref and the settings
         * string array, so all three must keep text first and image second.
         */
        val DISP_TEXT_OPT = 0
        val DISP_IMAGE_OPT = 1

        val TRAINING_START_INDEX = 0


        // Card selectors and saved instance state keys
        var NEXT_CARD = "NEXT"
        var PREV_CARD = "PREV"
        var DECK_POSITION = "deck_position"
        var DISPLAY_IMAGE = "display_image"
        var DISPLAY_TEXT = "display_text"

        // Image Training Display Settings
        val FLASH_MILLISEC = 500L

        /**
         * Measured in pixels along x, comparing the fling's start and end points.
         */
        private var SWIPE_MIN_DISTANCE = 100

        // Cater for long press on direction buttons.
        internal var BTN_HOLD_DOWN_DELAY = 250

        /**
         * Number of cards moved per repeat while a direction button is held.
         */
        internal var FAST_POSITION_CHANGE = 5
    }
}
