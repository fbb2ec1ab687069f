/*
 * Runs a card-recall drill over a saved deck. It loads the deck through CardRepository into the
 * shared AppDeck state and shows two panes: the card at the current position and the card the user
 * must recall next. The user moves with swipes, a seek bar or the suit keys of DeckKeyboard, and
 * each typed suit is checked with AppDeck.compareWithNextCard. onCreate settles which deck to
 * load, and onCreateView wires the activity-scoped TimerViewModel and builds the views and
 * keyboard. Every move and every settings change ends in displayTheCardImages, which redraws the
 * screen from AppDeck. onPause pauses the timer and writes the recall position back to the deck.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.res.Configuration
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * DeckRecallFragment is part of the User Interface that allows the user
 * to move through a deck of playing cards testing their ability to recall
 * the cards.  The user moves through the deck by swiping left and right and
 * entering the suit via the onscreen keyboard.  The previous and next cards
 * are displayed.
 */

class DeckRecallFragment : Fragment() {
    /**
     * Id of the deck to load. It is set to NO_DECK when the fragment is restored with AppDeck
     * still holding the deck, so onCreateView redraws AppDeck.mCurrentDeck instead of reloading it
     * and resetting the timer.
     */
    private var mDeckId: Long = 0
    internal val mRepository: CardRepository = CardRepository()
    /**
     * Holds the card code, or the "no_card" sentinel once a pane is past an end of the deck;
     * displayFlash checks mNextCard against that sentinel before revealing images.
     */
    private var mPrevCard = "no_card"
    private var mNextCard = "no_card"
    /**
     * The four display flags are parsed from the deck's "1"/"0" string fields in displayData and
     * change again only when the settings dialog is confirmed with OK.
     */
    internal var mDisplayText = false
    private var mDisplayImage = false
    private var mDisplayCard = false
    private var mDisplayFlash = false
    /**
     * Working copy of the options, indexed by the DISP_*_OPT constants. The multi-choice dialog
     * edits it in place, OK copies it into the flags, and Cancel copies the flags back into it.
     */
    private val mSettingsValues = booleanArrayOf(false, false, false, false)
    private lateinit var mDetector: GestureDetectorCompat
    private lateinit var mStats: TextView
    internal lateinit var mNextCardWord: TextView
    internal lateinit var mPrevCardWord: TextView
    private lateinit var mPrevCardImage: ImageView
    private lateinit var mNextCardImage: ImageView
    private lateinit var mFragRecallView: View
    private lateinit var mRedLight: ImageView
    private lateinit var mGreenLight: ImageView
    private lateinit var mOrangeLight: ImageView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mCardId: EditText
    private lateinit var mDeckKeyboard: DeckKeyboard
    lateinit var bottomSheetTimer: BottomSheetTimer
    /**
     * Seconds allowed per deck. The timer length is this value times the deck's numberOfDecks, so
     * 2 decks at 300 seconds each give a 600 second countdown.
     */
    private val mTimeForDeck = AppDeck.timerSharedPref[1]
    private lateinit var mTimeCount: TextView
    private lateinit var vModel: TimerViewModel

    /**
     * onCreate is executed to instantiate the fragment and retrieve the data
     * of the selected deck.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A process killed in the background also lost the master deck the words come from
        if (AppDeck.mMasterDeck == null) AppDeck.validateMasterDeckData(context!!)

        // restore the card position after a change of the screen orientation
        if (savedInstanceState != null) {
            // The position saved in onSaveInstanceState; 1 is used if the key is missing.
            AppDeck.currentPosition = savedInstanceState.getInt(LAST_CARD_POS, 1)
            mDeckId= NO_DECK
            // A process killed in the background left AppDeck without the deck: load it again
            if (AppDeck.mCurrentDeck == null) {
                mDeckId= arguments!!.getLong("deck_id", NO_DECK)
                retrieveData(mDeckId)
            }
        } else {
            // retrieve the deck id from the arguments
            arguments?.let {
                if (it.containsKey("deck_id")) mDeckId =
                    it.getLong("deck_id", NO_DECK)
            }
            // since a deck was not returned advise the user and go back
            if (mDeckId == NO_DECK) {
                Utils.showToast(activity!!, getString(R.string.no_deck_returned))
                activity?.onBackPressed()
            } else {
                retrieveData(mDeckId)
            }
        }

        // inform the host that the fragment has an OptionMenu item.
        setHasOptionsMenu(true)
    }

    /**
     * onCreateView is executed after onCreate to inflate the fragment in the host to display
     * the deck recall frame.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mFragRecallView = inflater.inflate(R.layout.deck_recall, container, false)

        // set up the view model for the timer
        activity?.let {
            // The ViewModel is scoped to the activity, so its timer state survives the recreation
            // of this fragment on rotation and is shared with anything else that asks the same
            // activity's provider.
            vModel = ViewModelProviders.of(it)[TimerViewModel::class.java]
        }?: throw Exception("Invalid Activity")
        // Observing with the view lifecycle removes these observers when the view is destroyed, so
        // a recreated view does not collect a second set.
        val owner = viewLifecycleOwner
        with(vModel) {
            timeString.observe(owner, object : Observer<String> {
                override fun onChanged(t: String?) {
                    updateTimer(t!!)
                }
            })

            timerIsStopped.observe(owner, object : Observer<Boolean?> {
                override fun onChanged(value: Boolean?) {
                    showHideTimer(value!!)
                }
            })

            timerIsFinished.observe(owner, object : Observer<Boolean?> {
                override fun onChanged(value: Boolean?) {
                    if (value!!) {
                        // A finished countdown opens the bottom sheet, which also pauses the
                        // timer.
                        showTheBottomTimer()
                    }
                }
            })

            vModel.setTimeSecondsPerDeck(mTimeForDeck)
        }

        setupScreenObjects()
        // Only a freshly loaded deck presets the timer. Count, preset and length all get
        // numberOfDecks times mTimeForDeck, then both time strings are formatted; the restore path
        // keeps the values the ViewModel already holds.
        if (mDeckId!= NO_DECK) {
            val deckData = retrieveData(mDeckId)
            displayData(deckData)
            vModel.timerCountSeconds = ((AppDeck.mCurrentDeck!!.numberOfDecks).toInt() * mTimeForDeck).toLong()
            vModel.timerPresetSeconds= vModel.timerCountSeconds
            vModel.timerLengthSeconds = vModel.timerCountSeconds
            vModel.formatCurrentTimeString()
            vModel.formatPresetTimeString()
        } else {
            displayData(AppDeck.mCurrentDeck!!)
        }

        // set up the onscreen keyboard
        val mOrientation= activity!!.resources.configuration.orientation
        val mKeyboardView: KeyboardView = mFragRecallView.findViewById(R.id.deckkeyboardview)
        // The landscape orientation gets its own key layout; any other orientation uses the
        // portrait one.
        mDeckKeyboard = if (mOrientation== Configuration.ORIENTATION_LANDSCAPE) DeckKeyboard(activity!!, mKeyboardView, R.xml.deckkbd_land)
                        else DeckKeyboard(activity!!, mKeyboardView, R.xml.deckkbd)
        mDeckKeyboard.registerEditText(mCardId)
        // A typed suit is compared with the next card. Result 1 lights green and advances one
        // card; -1 and 0 only flash the red or orange light, so the user stays on the card.
        mDeckKeyboard.setFragment(object : DeckKeyboard.OnSuitSelectedListener {
            override fun OnSuitSelected(value: String) {
                // Once the end of the deck is reached, suit keys are ignored.
                if (!AppDeck.endOfDeckStatus) {
                    val indicator = AppDeck.compareWithNextCard(value)!!
                    feedbackIndicator(indicator)
                    if (indicator == 1) moveToNext()
                }
            }
            override fun OnCommandSelected(cmd: Int) {
                when(cmd){
                    DeckKeyboard.CODE_SETTINGS -> displaySettings()
                    // The clear key needs no action in this fragment.
                    DeckKeyboard.CODE_CLEAR -> {}
                    DeckKeyboard.CODE_FLASH -> displayFlash()
                    else -> Log.d("fun OnCommandSelected", "onKey: Unknown command from keyboard")
                }
            }
        })

        // set ActionBar with appropriate titles
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.recall_title)
        (activity as AppCompatActivity).supportActionBar?.
        setSubtitle(AppDeck.mCurrentDeck!!.mpcDeckName)

        return mFragRecallView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.deck_recall_menu, menu)
    }

    /**
     * The timer item opens the bottom sheet and returns true to consume the event; every other
     * item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            R.id.recall_timer -> showTheBottomTimer()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Must run after vModel is assigned, because it reads timerIsStopped, and while
     * AppDeck.mCurrentDeck is set, because it ends with displayData on that deck.
     */
    private fun setupScreenObjects() {
        // Following instantiations and code allow for a left right move of current card deck
        mDetector = GestureDetectorCompat(activity, MyGestureListener())
        mPrevCardWord= mFragRecallView.findViewById(R.id.prev_card_word_tv)
        mPrevCardImage= mFragRecallView.findViewById(R.id.prev_card_iv)
        mNextCardWord= mFragRecallView.findViewById(R.id.next_card_word_tv)
        mNextCardImage= mFragRecallView.findViewById(R.id.next_card_ib)
        // Shows the card back when the next-card view has no image yet.
        if (!Utils.hasImage(mNextCardImage)) mNextCardImage.setImageResource(R.drawable.back)
        mGreenLight= mFragRecallView.findViewById(R.id.green_light_iv)
        mGreenLight.setImageResource(R.mipmap.green_light)
        mRedLight= mFragRecallView.findViewById(R.id.red_light_iv)
        mRedLight.setImageResource(R.mipmap.red_light)
        mOrangeLight= mFragRecallView.findViewById(R.id.orange_light_iv)
        mOrangeLight.setImageResource(R.mipmap.orange_light)
        // The feedback lights rest dimmed at alpha 50 of 255; fadeOutAndHideImage lights one fully
        // for a moment.
        mGreenLight.imageAlpha= IMAGE_ALPHA_MIN
        mRedLight.imageAlpha= IMAGE_ALPHA_MIN
        mOrangeLight.imageAlpha= IMAGE_ALPHA_MIN
        // Returning true claims the whole gesture. Without consuming the down event, the detector
        // would not receive the later move and up events and onFling would never fire.
        mFragRecallView.findViewById<ConstraintLayout>(R.id.card_display).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                mDetector.onTouchEvent(event)
                return true
            }
        })
        mCardId= mFragRecallView.findViewById(R.id.card_id_et)
        mCardId.text= null

        mSeekBar= mFragRecallView.findViewById(R.id.deck_position_bar)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // The last progress value is cached because the jump is only made when the user lets
            // go of the thumb.
            var progress = 0
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                progress = progressValue
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The ends of the bar snap to the start or the end of the deck. A middle value is
                // scaled to a card position: with max 100 and 52 cards, progress 50 gives
                // (50/100)*52 = 26.
                if (progress == 0) moveToStart()
                else if (progress == mSeekBar.max) moveToEnd()
                else {
                val newProgress = ((progress.toDouble()/ mSeekBar.max) * AppDeck.deckSize).toInt() // get the accurate position
                    moveToMiddle(newProgress)
                }
                displayTheCardImages()
            }
        })

        mStats= mFragRecallView.findViewById(R.id.stats_tv)

        mTimeCount= mFragRecallView.findViewById(R.id.time_tv)
        mTimeCount.setOnClickListener( object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // A null running state counts as running, so the tap pauses; otherwise a paused
                // timer is started.
                val isRunning= vModel.timerIsRunning.value ?: true
                if (isRunning)vModel.pauseTimer() else vModel.startTimer()
            }
        })

        bottomSheetTimer = BottomSheetTimer()
        // Before the ViewModel reports anything, the timer is treated as stopped and hidden.
        showHideTimer(vModel.timerIsStopped.value?: true)
        displayData(AppDeck.mCurrentDeck!!)
    }

    private fun updateTimer(time: String){
        mTimeCount.text= time
    }

    /**
     * INVISIBLE keeps the view's layout space. The text is cleared so that stale time does not
     * flash when it is shown again.
     */
    private fun showHideTimer(isStopped: Boolean) {
        if (isStopped) {
            mTimeCount.visibility = View.INVISIBLE
            mTimeCount.text=""
        } else {
            mTimeCount.visibility = View.VISIBLE
        }
    }

    /**
     * Blocks the calling thread on Dispatchers.Default until the repository returns the deck. It
     * stores the deck in AppDeck and returns what AppDeck then holds, throwing if that is null.
     */
    private fun retrieveData(deckId: Long): CardDeck {
        runBlocking(Dispatchers.Default) {
            AppDeck.setCurrentCardDeck(mRepository.getIndividualDeck(deckId))
        }
        return AppDeck.mCurrentDeck!!
    }

    /**
     * Rebuilds AppDeck's recall deck from the stored card array, starting at recallPos.
     * Integer.parseInt throws NumberFormatException if recallPos or a "1"/"0" flag field is not
     * numeric.
     */
    private fun displayData(deck: CardDeck) {
        val mDeck= Utils.convertStringToIntArray(deck.deckArray)
        AppDeck.createRecallDeck(mDeck, Integer.parseInt(deck.recallPos), false)
        mDisplayText= (Integer.parseInt(deck.recallDisplayText) == 1)
        mDisplayImage= (Integer.parseInt(deck.recallDisplayImage) == 1)
        mDisplayCard= (Integer.parseInt(deck.recallDisplayCard) == 1)
        mDisplayFlash= (Integer.parseInt(deck.recallDispFlash) == 1)
        mSettingsValues[DISP_TEXT_OPT]= mDisplayText
        mSettingsValues[DISP_IMAGE_OPT]= mDisplayImage
        mSettingsValues[DISP_CARD_OPT]= mDisplayCard
        mSettingsValues[DISP_FLASH_OPT]= mDisplayFlash
        // The next pane is the card at mNextPosition, the one to recall. The previous pane is the
        // card at mCurrentPosition, the last one passed.
        mNextCard= AppDeck.getCard(AppDeck.mNextPosition)
        mPrevCard= AppDeck.getCard(AppDeck.mCurrentPosition)
        displayTheCardImages()
    }

    /**
     * Opening the sheet pauses a running timer; a null running state counts as running.
     */
    fun showTheBottomTimer() {
        bottomSheetTimer.show(fragmentManager!!, bottomSheetTimer.tag)
        val isRunning= (vModel.timerIsRunning.value?: true)
        if (isRunning) vModel.pauseTimer()
    }

    /**
     * whichCard is compared by reference, so only the NEXT_CARD string object itself selects the
     * next card's word. Any other string, PREV_CARD included, shows the word at the current
     * position. A false flag hides the view.
     */
    internal fun displayMnemonic(displayFlag: Boolean?, tv: TextView?, whichCard: String) {
        if (displayFlag!!) {
            tv!!.visibility = View.VISIBLE
            if (whichCard === NEXT_CARD) tv.text = AppDeck.getCardWord(
                AppDeck.mNextPosition
            )
            else tv.text = AppDeck.getCardWord(AppDeck.mCurrentPosition)
        } else tv!!.visibility = View.INVISIBLE
    }

    /**
     * The card image takes precedence over the mnemonic image. With neither option on, or with a
     * null position, the no-image placeholder is shown.
     */
    private fun displayCardImage(image: ImageView?, pos: Int?) {
        if (mDisplayCard && pos != null) AppDeck.displayImageOfTheCard(image, pos, context!!)
        else if (mDisplayImage && pos != null) AppDeck.displayImageOfTheMnemonic(image, pos, context!!)
        else AppDeck.displayNoImage(image, context!!)
    }

    /**
     * Maps -1 to the red light, 1 to green and 0 to orange; any other value, null included, shows
     * an unknown-match toast. Nothing happens at the end of the deck.
     */
    fun feedbackIndicator(selection: Int?) {
        if (!AppDeck.endOfDeckStatus) {
            when(selection) {
                -1 -> fadeOutAndHideImage(mRedLight)
                1 -> fadeOutAndHideImage(mGreenLight)
                0 -> fadeOutAndHideImage(mOrangeLight)
                else -> Utils.showToast(
                    activity!!,
                    getString(R.string.unknown_match)
                )
            }
        }
    }

    private fun setStatsDisplay() {
        // Shows the position 1-based, so mCurrentPosition 0 with 52 cards reads as position 1 of
        // 52.
        mStats.text= getString(R.string.status_text, (AppDeck.mCurrentPosition +1).toString(), AppDeck.deckSize.toString())
    }

    /**
     * Past the last card the next pane becomes a placeholder and is marked "no_card", which stops
     * displayFlash from revealing it. A toast appears on each redraw at this point.
     */
    private fun endOfDeckDisplay(){
        AppDeck.displayNoImage(mNextCardImage, context!!)
        mNextCard= "no_card"
        displayPrevImage()
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        Utils.showToast(activity!! ,getString(R.string.end_of_deck))
    }

    private fun startOfDeckDisplay(){
        AppDeck.displayNoImage(mPrevCardImage, context!!)
        mPrevCard= "no_card"
        displayNextImage()
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        Utils.showToast(activity!!, getString(R.string.start_of_deck))
    }

    /**
     * Central redraw, in this order: previous pane, next pane, both mnemonic words, the position
     * text and the seek bar. At either end the start or end helper replaces the pane logic and
     * shows its toast.
     */
    fun displayTheCardImages(){
        // set previous/current
        if (AppDeck.startOfDeckStatus) startOfDeckDisplay()
        else {
            mPrevCard = AppDeck.getCard(AppDeck.mCurrentPosition)
            displayPrevImage()
        }

        // set next
        if (AppDeck.endOfDeckStatus) endOfDeckDisplay()
        else {
            mNextCard = AppDeck.getCard(AppDeck.mNextPosition)
            displayNextImage()
        }

        // set text display options
        displayMnemonic(mDisplayText, mPrevCardWord, PREV_CARD)
        displayMnemonic(mDisplayText, mNextCardWord, NEXT_CARD)

        // set stats details
        setStatsDisplay()
        setSeekBarProgress()
    }

    internal fun displayPrevImage(){
        if (!AppDeck.startOfDeckStatus) displayCardImage(mPrevCardImage, AppDeck.mCurrentPosition)
        else AppDeck.displayNoImage(mPrevCardImage, context!!)

    }
    /**
     * The card to recall stays face down as the card back; only displayFlash reveals it.
     */
    internal fun displayNextImage(){
        if (!AppDeck.endOfDeckStatus) mNextCardImage.setImageResource(R.drawable.back)
        else AppDeck.displayNoImage(mNextCardImage, context!!)
    }

    /**
     * Inverse of the seek bar mapping: position 26 of 52 with max 100 sets progress (26/52)*100 =
     * 50.
     */
    private fun setSeekBarProgress() {
        val currPr= AppDeck.mCurrentPosition.toDouble()
        val maxPos= AppDeck.deckSize.toDouble()
        val seekPos= ((currPr/ maxPos) * mSeekBar.max).toInt()
        mSeekBar.progress = seekPos

    }

    /**
     * Lights the image at full alpha and runs a 1000 ms accelerating fade from opaque to clear.
     * AlphaAnimation only changes drawing, so the listener sets imageAlpha back to the dim 50 when
     * the fade ends.
     */
    private fun fadeOutAndHideImage(img: ImageView){
        img.imageAlpha= IMAGE_ALPHA_MAX
        val fadeOut = AlphaAnimation(1f,0f)
        with(fadeOut) {
            interpolator = AccelerateInterpolator()
            duration = 1000
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(p0: Animation?) {
                    img.imageAlpha= IMAGE_ALPHA_MIN
                }

                override fun onAnimationStart(p0: Animation?) {
                }

                override fun onAnimationRepeat(p0: Animation?) {
                }
            })
        }
        img.startAnimation(fadeOut)
    }

    /**
     * Does nothing unless the flash option is on. It reveals both cards as card images, or as
     * mnemonic images when only that option is chosen, and then launches flashThenShowImages on an
     * IO coroutine. Images are skipped once the next pane is "no_card".
     */
    private fun displayFlash() {
        if (mDisplayFlash) {
            if (mNextCard != "no_card") {
                if (mDisplayCard) {
                    AppDeck.displayImageOfTheCard(mNextCardImage, AppDeck.mNextPosition, context!!)
                    AppDeck.displayImageOfTheCard(mPrevCardImage,
                        AppDeck.mCurrentPosition, context!!)
                } else if (mDisplayImage) {
                    AppDeck.displayImageOfTheMnemonic(mNextCardImage, AppDeck.mNextPosition, context!!)
                    AppDeck.displayImageOfTheMnemonic(mPrevCardImage,
                        AppDeck.mCurrentPosition, context!!)
                } else {
                    AppDeck.displayImageOfTheCard(mNextCardImage, AppDeck.mNextPosition, context!!)
                    AppDeck.displayImageOfTheCard(mPrevCardImage,
                        AppDeck.mCurrentPosition, context!!)
                }
                // restore the images once the flash time is over
                CoroutineScope(Dispatchers.IO).launch { flashThenShowImages() }
            }
            // Words are flashed only when they are normally hidden, and flashThenShowMnemonics is
            // launched afterwards.
            if (!mDisplayText) {
                displayMnemonic(true, mNextCardWord, NEXT_CARD)
                displayMnemonic(true, mPrevCardWord, PREV_CARD)
                // restore the words once the flash time is over
                CoroutineScope(Dispatchers.IO).launch { flashThenShowMnemonics() }
            }
        }
    }

    /**
     * Keeps two rules while the user ticks items. At least one of text, image or card stays
     * checked: unchecking the last one re-checks text and shows a toast. Image and card are
     * exclusive, and the item just ticked wins. For example, with card on, ticking image leaves
     * image on and card off.
     */
    private fun displaySettings() {
        val builder = AlertDialog.Builder(activity!!, R.style.MyDialogTheme)
        val cb = resources.getStringArray(R.array.memorise_settings)
        builder.setMultiChoiceItems(
            cb, mSettingsValues
        ) { dialogInterface, itemPosition, itemValue ->
            mSettingsValues[itemPosition] = itemValue
            // Both the list view and mSettingsValues are updated, so the checkmarks and the array
            // stay in step.
            if (!mSettingsValues[DISP_TEXT_OPT] &&
                !mSettingsValues[DISP_IMAGE_OPT] &&
                !mSettingsValues[DISP_CARD_OPT]) {
                (dialogInterface as AlertDialog).listView.setItemChecked(DISP_TEXT_OPT, true)
                Utils.showToast(activity!!, getString(R.string.must_select_one_option))
                mSettingsValues[DISP_TEXT_OPT] = true
            }

            if (mSettingsValues[DISP_IMAGE_OPT] && mSettingsValues[DISP_CARD_OPT]) {
                if (itemPosition == DISP_IMAGE_OPT) {
                    (dialogInterface as AlertDialog).listView.setItemChecked(
                        DISP_IMAGE_OPT,
                        true
                    )
                    (dialogInterface as AlertDialog).listView.setItemChecked(DISP_CARD_OPT, false)
                    mSettingsValues[DISP_IMAGE_OPT] = true
                    mSettingsValues[DISP_CARD_OPT] = false
                } else {
                    (dialogInterface as AlertDialog).listView.setItemChecked(DISP_CARD_OPT, true)
                    (dialogInterface as AlertDialog).listView.setItemChecked(
                        DISP_IMAGE_OPT,
                        false
                    )
                    mSettingsValues[DISP_CARD_OPT] = true
                    mSettingsValues[DISP_IMAGE_OPT] = false
                }
            }
        }
        // Not cancelable, so the dialog can only close through OK or Cancel, and one of them
        // always reconciles mSettingsValues with the flags.
        builder.setCancelable(false)
        builder.setTitle(R.string.settings_title)
        builder.setPositiveButton(getString(R.string.ok_text)) {
            _, _ ->
            mDisplayText= mSettingsValues[DISP_TEXT_OPT]
            mDisplayImage= mSettingsValues[DISP_IMAGE_OPT]
            mDisplayCard= mSettingsValues[DISP_CARD_OPT]
            mDisplayFlash= mSettingsValues[DISP_FLASH_OPT]
            // False means the repository reported no updated row.
            if (!savedDisplaySettings()) {
                Utils.showToast(activity!!, getString(R.string.saved_options_failed))
            }

            // Redraws so the new options show at once.
            displayTheCardImages()
        }
        builder.setNeutralButton(getString(R.string.cancel_text)) {
            _, _ ->
            // put back the options the dialog changed
            booleanArrayOf(mDisplayText, mDisplayImage, mDisplayCard, mDisplayFlash).copyInto(mSettingsValues)
        }

        val mDialog= builder.create()
        mDialog.show()
    }

    /**
     * Handles only horizontal flings travelling more than SWIPE_MIN_DISTANCE pixels. A swipe to
     * the right goes back one card, a swipe to the left goes forward, and shorter flings are
     * ignored. onDown returns true so that the detector goes on to report the fling.
     */
    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(event: MotionEvent): Boolean= true
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            when {
                e2.x - e1.x > SWIPE_MIN_DISTANCE -> moveBack()
                e1.x - e2.x > SWIPE_MIN_DISTANCE -> moveToNext()
            }
            return true
        }
    }

    /**
     * When the step reaches the end of the deck, moveToEnd lets AppDeck settle the end position
     * before the redraw; moveBack does the same at the start.
     */
    fun moveToNext(){
        AppDeck.incrementPositions()
        if (!AppDeck.endOfDeckStatus) displayTheCardImages()
        else moveToEnd()
    }

    fun moveBack(){
        AppDeck.decrementPositions()
        if (!AppDeck.startOfDeckStatus) displayTheCardImages()
        else moveToStart()
    }

    fun moveToStart(){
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

    internal suspend fun aDelay(time: Long) = delay(time)

    /**
     * Writes the options as "1"/"0" strings, the form displayData parses, together with the
     * current position, into the shared deck before persisting it.
     */
    private fun savedDisplaySettings(): Boolean {
        AppDeck.mCurrentDeck!!.recallDisplayText= if (mSettingsValues[DISP_TEXT_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.recallDisplayImage= if (mSettingsValues[DISP_IMAGE_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.recallDisplayCard= if (mSettingsValues[DISP_CARD_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.recallDispFlash= if (mSettingsValues[DISP_FLASH_OPT]) "1" else "0"
        AppDeck.mCurrentDeck!!.recallPos= AppDeck.mCurrentPosition.toString()
        // Blocks the caller until the update finishes and reports success when a row was updated.
        return runBlocking(Dispatchers.Default) {
            isDeckUpdated()
        }
    }

    /**
     * Pauses a running timer, stores the position in the deck and waits on the main thread for the
     * IO update to finish. A result of 0 shows an update-error toast.
     */
    override fun onPause() {
        super.onPause()
        if (vModel.timerIsRunning.value ?: true) vModel.pauseTimer()
        AppDeck.mCurrentDeck!!.recallPos = AppDeck.currentPosition.toString()
        var result = DeckMemoriseFragment.ZERO
        runBlocking {
            GlobalScope.async(Dispatchers.IO) {
                result = updateCurrentDeckOnPause()

            }.await()
        }
        if (result == 0) {
            Utils.showToast(activity!!, getString(R.string.deck_update_err))
        }

    }

    // keep the current position for a change of the screen orientation
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key matches the one read back in onCreate.
        outState.putInt(LAST_CARD_POS, AppDeck.currentPosition)
    }

    /**
     * The DISP_*_OPT values index mSettingsValues and the dialog's item positions, so they must
     * follow the order of the memorise_settings string array.
     */
    companion object {
        val NO_DECK= -1L
        val DISP_TEXT_OPT= 0
        val DISP_IMAGE_OPT= 1
        val DISP_CARD_OPT= 2
        val DISP_FLASH_OPT= 3
        val FLASH_MILLISEC= 500L
        var NEXT_CARD= "NEXT"
        var PREV_CARD= "PREV"
        internal const val ZERO= 0
        private const val LAST_CARD_POS= "last_card_pos"
        /**
         * imageAlpha runs from 0 to 255. The lights use 255 while flashing and 50 at rest.
         */
        private const val IMAGE_ALPHA_MAX= 255
        internal const val IMAGE_ALPHA_MIN= 50
        /**
         * Measured in pixels, as MotionEvent x coordinates are.
         */
        private const val SWIPE_MIN_DISTANCE = 100
    }
}
