/*
 * Holds a countdown or count-up timer and publishes its state to the UI through LiveData: a
 * formatted mm:ss current time, a formatted preset time, a status name and one flag per
 * TimerState. Count-up mode runs the same CountDownTimer down from TIMER_MAX and shows the elapsed
 * time as TIMER_MAX minus the remaining seconds. timerLengthSeconds is the length being edited,
 * timerPresetSeconds mirrors it for the preset display and for reset, and timerCountSeconds is
 * where startTimer begins and what each tick rewrites. Each status change goes through
 * setTimerStatus, and LiveData setValue must run on the main thread.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Application
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.CountDownTimer

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/** ViewModel for the countdown / count-up timer. */
class TimerViewModel(application: Application) : AndroidViewModel(application) {
    val timeString: MutableLiveData<String> = MutableLiveData()
    val presetTimeString: MutableLiveData<String> = MutableLiveData()
    val timerStatus: MutableLiveData<String> = MutableLiveData()
    val timerIsRunning: MutableLiveData<Boolean> = MutableLiveData()
    val timerIsPaused: MutableLiveData<Boolean> = MutableLiveData()
    val timerIsStopped: MutableLiveData<Boolean> = MutableLiveData()
    val timerIsFinished: MutableLiveData<Boolean> = MutableLiveData()
    val timerIsCountUp: MutableLiveData<Boolean> = MutableLiveData()
    var timerState: TimerState
    var timer: CountDownTimer? = null
    var TIMER_MIN: Long = 0
        private set
    val TIMER_MAX: Long
    val TIMER_MIN_FAST_CHANGE_QTY: Int
    val TIMER_SEC_FAST_CHANGE_QTY: Int
    val TIMER_MIN_CHANGE_QTY: Int
    val TIMER_SEC_CHANGE_QTY: Int
    var timerLengthSeconds: Long = 0
    var timerCountSeconds: Long = 0
    var timerPresetSeconds: Long = 0
    var timerSecondsPerDeck: Int

    init {
        // 5999 seconds is 99 min 59 s, the largest value that still formats as two-digit minutes
        // ("99:59").
        TIMER_MAX = 5999L
        // A double tap moves the length by 240 s (4 minutes) or 4 s, and a single tap moves it by
        // 60 s or 1 s.
        TIMER_MIN_FAST_CHANGE_QTY = 240
        TIMER_SEC_FAST_CHANGE_QTY = 4
        TIMER_MIN_CHANGE_QTY = 60
        TIMER_SEC_CHANGE_QTY = 1
        timerState = TimerState.Stopped
        timerSecondsPerDeck = 120
        timerIsRunning.setValue(false)
        timerIsPaused.setValue(false)
        timerIsStopped.setValue(true)
        timerIsFinished.setValue(false)
        timerIsCountUp.setValue(false)
        timerStatus.setValue(TimerState.Stopped.toString())
    }

    // job for cleanup
    private var parentJob: CompletableJob = Job()

    // Repository Access
    private val mRepository: CardRepository = CardRepository()

    private fun currentTimeString(timeString: String) {
        this.timeString.value = timeString
    }

    private fun presetTimeString(timeString: String) {
        this.presetTimeString.value = timeString
    }

    private fun timerSetStatus(status: String) {
        timerStatus.value = status
    }

    private fun timerRunning(bool: Boolean) {
        timerIsRunning.value = bool
    }

    private fun timerPaused(bool: Boolean) {
        timerIsPaused.value = bool
    }

    private fun timerStopped(bool: Boolean) {
        timerIsStopped.value = bool
    }

    private fun timerFinished(bool: Boolean) {
        timerIsFinished.value = bool
    }

    private fun timerCountUp(bool: Boolean) {
        timerIsCountUp.value = bool
    }

    // API methods
    fun setTimeSecondsPerDeck(value: Int){
        this.timerSecondsPerDeck = value
    }

    override fun onCleared() {
        super.onCleared()
        // cancel all coroutines
        if (parentJob.isActive) {
            parentJob.cancel()
        }
        // a closed screen's countdown must not run on, nor sound at its end
        timer?.cancel()
    }

    fun countTypeSwitch(isCountUp: Boolean) {
        timerCountUp(isCountUp)
        if (!isCountUp){
            // The preset is decks times seconds per deck, for example 3 × 120 = 360 s, shown as
            // "06:00"; the !! throws if no current deck is set.
            timerPresetSeconds = ((AppDeck.mCurrentDeck!!.numberOfDecks.toInt() *
                    timerSecondsPerDeck).toLong())
            timerCountSeconds = timerPresetSeconds
            timerLengthSeconds = timerCountSeconds
            formatPresetTimeString()
            formatCurrentTimeString()
        } else {
            // All three counters become TIMER_MAX, so the elapsed display starts at 5999 − 5999 =
            // "00:00"; the preset string is left as it was.
            timerLengthSeconds = TIMER_MAX
            timerCountSeconds = timerLengthSeconds
            timerPresetSeconds = timerLengthSeconds
            formatCurrentTimeString()
        }
    }

    fun changeCountDownValue(isDoubleTap: Boolean, isIncrement: Boolean, isMinute: Boolean) {
        val increment: Int = if (isDoubleTap) {
            if (isMinute) {
                TIMER_MIN_FAST_CHANGE_QTY
            } else {
                TIMER_SEC_FAST_CHANGE_QTY
            }
        } else {
            if (isMinute) {
                TIMER_MIN_CHANGE_QTY
            } else {
                TIMER_SEC_CHANGE_QTY
            }
        }

        if (isIncrement) {
            timerLengthSeconds += increment.toLong()
        } else {
            timerLengthSeconds -= increment.toLong()
        }

        // The length is clamped to [TIMER_MIN, TIMER_MAX], so a decrement of 60 from 40 gives 0,
        // not −20.
        if (timerLengthSeconds >= TIMER_MAX) {
            timerLengthSeconds = TIMER_MAX
        }
        if (timerLengthSeconds <= TIMER_MIN) {
            timerLengthSeconds = TIMER_MIN
        }
        // The count is only ever lowered here, so it never exceeds the length; after raising the
        // length from 100 to 160, the count stays at 100 until setCountFromPreset or resetTimer
        // copies the preset.
        if (timerLengthSeconds <= timerCountSeconds) {
            timerCountSeconds = timerLengthSeconds
        }

        timerPresetSeconds = timerLengthSeconds
        formatPresetTimeString()
    }

    fun startTimer(){
        setTimerStatus(TimerState.Running)
        // The timer runs from timerCountSeconds, so starting after pauseTimer resumes from the
        // last ticked second.
        timer = object : CountDownTimer(1000 * timerCountSeconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remaining milliseconds, for example 59 950 ms
                // becomes 59.
                timerCountSeconds = millisUntilFinished / 1000
                formatCurrentTimeString()
            }

            override fun onFinish() {
                timerFinished()
            }
        }.start()
    }
    private fun stopTimer(){
        setTimerStatus(TimerState.Stopped)
        timer?.cancel()
    }
    fun pauseTimer() {
        setTimerStatus(TimerState.Paused)
        timer?.cancel()
        formatCurrentTimeString()
    }
    fun resetTimer(){
        stopTimer()
        // A null flag counts as count-up, though init sets it to false.
        if (timerIsCountUp.value ?: true) {
            timerCountSeconds = TIMER_MAX
            timerLengthSeconds = timerCountSeconds
        } else {
            timerCountSeconds = timerPresetSeconds
            timerLengthSeconds = timerCountSeconds
        }
        formatCurrentTimeString()
    }
    fun timerFinished() {
        setTimerStatus(TimerState.Finished)
        timer?.cancel()
        // A host without a notification sound has no URI, and a player made from none throws
        RingtoneManager.getActualDefaultRingtoneUri(
                MPCMasterApplication.myAppContext, RingtoneManager.TYPE_NOTIFICATION
        )?.let { MediaPlayer.create(MPCMasterApplication.myAppContext, it) }?.run {
            setOnCompletionListener { it.release() }
            start()
        }
        // The finished text replaces the time string until the next formatCurrentTimeString call.
        currentTimeString(MPCMasterApplication.myAppContext.getString(R.string.timer_finished))
    }

    private fun setTimerStatus(status: TimerState) {

        // Each of the four comparisons matches a single TimerState value, so exactly one flag is
        // set to true.
        timerRunning(status == TimerState.Running)
        timerPaused(status == TimerState.Paused)
        timerStopped(status == TimerState.Stopped)
        timerFinished(status == TimerState.Finished)
        timerState = status
        timerSetStatus(timerState.toString())
    }

    fun setCountFromPreset() {
        timerCountSeconds = timerPresetSeconds
        formatCurrentTimeString()
    }
    fun formatCurrentTimeString() {
        var count = timerCountSeconds
        // In count-up mode, 5879 s remaining shows 5999 − 5879 = 120 s elapsed, formatted as
        // "02:00".
        if (timerIsCountUp.value == true){
            count = TIMER_MAX - timerCountSeconds
        }
        val min = count / 60
        val sec = count % 60
        currentTimeString(addZeroIfNeeded(min.toString())+":"+ addZeroIfNeeded(sec.toString()))
    }

    fun formatPresetTimeString() {
        val min = timerPresetSeconds / 60
        val sec = timerPresetSeconds % 60

        presetTimeString(addZeroIfNeeded(min.toString())+":"+ addZeroIfNeeded(sec.toString()))
    }

    private fun addZeroIfNeeded(numText: String): String {
        // Pads single digits only, so "7" becomes "07"; minutes never reach three digits because
        // counts stay at or below TIMER_MAX.
        return if (numText.length == 1){
            "0$numText"
        } else numText
    }

    enum class TimerState { Stopped, Paused, Running, Finished }

}
