/*
 * Bottom sheet that lets the user start, pause and reset a timer, switch between counting up and
 * counting down, and adjust a countdown preset by minutes or seconds. All timer state lives in an
 * activity-scoped TimerViewModel, and the sheet only forwards button presses to it and redraws.
 * onCreateView fetches the view model and subscribes the two time strings to their labels.
 * setupScreenObjects then wires the listeners and calls displayTimer, which each button handler
 * calls again after changing state so mode colours, visibility and labels stay in step.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

class BottomSheetTimer : BottomSheetDialogFragment()  {

    /**
     * Taken from the host activity in onCreateView, so the timer state outlives a single showing
     * of the sheet; it must be set before any listener or displayTimer runs.
     */
    private lateinit var vModel: TimerViewModel
    lateinit var timerView : View
    /**
     * Times of the current and previous adjust-button press in epoch milliseconds, shared by all
     * four adjust buttons; a last time of zero means the first press never counts as a double
     * press.
     */
    var timerPressedTime = 0L
    var timerLastPressedTime = 0L
    //Get the maximum interval between two clicks - the delay for a double-tap
    val TIMER_DOUBLE_PRESS_INTERVAL = ViewConfiguration.getDoubleTapTimeout().toLong()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        timerView = inflater.inflate(R.layout.mpc_timer, container, false)

        val activity = activity ?: throw Exception("Invalid Activity")
        vModel = ViewModelProviders.of(activity).get(TimerViewModel::class.java) ?: throw Exception(
            "Invalid Activity"
        )

        // Both observers use the fragment as lifecycle owner, so LiveData updates reach the labels
        // only while the sheet is active.
        vModel.timeString.observe(this, Observer { timeString -> updateCurrentTime(timeString) })
        vModel.presetTimeString.observe(this, Observer { timeString -> updatePresetTime(timeString) })

        setupScreenObjects()

        return timerView
    }

    private fun setupScreenObjects() {
        timerView  = layoutInflater.inflate(R.layout.mpc_timer, null)
        timerView.findViewById<FloatingActionButton>(R.id.play_fab).setOnClickListener{startTheTimer()}
        timerView.findViewById<FloatingActionButton>(R.id.reset_fab).setOnClickListener{vModel.resetTimer(); displayTimer()}

        timerView.findViewById<SwitchCompat>(R.id.timer_type_sw).isChecked = vModel.timerIsCountUp.value ?: false
        // Passes the switch's new checked state to the view model, then redraws; displayTimer
        // takes the mode from the switch itself rather than from timerIsCountUp.
        timerView.findViewById<SwitchCompat>(R.id.timer_type_sw).setOnClickListener{vModel.countTypeSwitch(it.findViewById<SwitchCompat>(R.id.timer_type_sw).isChecked); displayTimer()}

        timerView.findViewById<FloatingActionButton>(R.id.inc_min_fab).setOnClickListener{determineTimerChange(true, true); displayTimer()}
        timerView.findViewById<FloatingActionButton>(R.id.inc_sec_fab).setOnClickListener{determineTimerChange(true, false); displayTimer()}
        timerView.findViewById<FloatingActionButton>(R.id.dec_min_fab).setOnClickListener{determineTimerChange(false, true); displayTimer()}
        timerView.findViewById<FloatingActionButton>(R.id.dec_sec_fab).setOnClickListener{determineTimerChange(false, false); displayTimer()}

        timerView.findViewById<Button>(R.id.set_timer_btn).setOnClickListener{vModel.setCountFromPreset()}

        displayTimer()

    }

    /**
     * A checked switch means count-up: the preset label, set button and four adjust buttons are
     * hidden and the count-up label is coloured, while unchecked shows them and colours the
     * count-down label; both time labels are then refreshed from the current LiveData values.
     */
    fun displayTimer() {
        timerView.findViewById<TextView>(R.id.timer_status).text = vModel.timerStatus.value
        if (timerView.findViewById<SwitchCompat>(R.id.timer_type_sw).isChecked) {
            timerView.findViewById<TextView>(R.id.count_up_tv).setTextColor(Color.parseColor("#00B0FF"))
            timerView.findViewById<TextView>(R.id.count_down_tv).setTextColor(Color.parseColor("#000000"))
            timerView.findViewById<FloatingActionButton>(R.id.inc_min_fab).hide()
            timerView.findViewById<FloatingActionButton>(R.id.inc_sec_fab).hide()
            timerView.findViewById<FloatingActionButton>(R.id.dec_min_fab).hide()
            timerView.findViewById<FloatingActionButton>(R.id.dec_sec_fab).hide()
            timerView.findViewById<AppCompatTextView>(R.id.time_min_tv).visibility = View.INVISIBLE
            timerView.findViewById<Button>(R.id.set_timer_btn).visibility = View.INVISIBLE

        } else {
            timerView.findViewById<TextView>(R.id.count_up_tv).setTextColor(Color.parseColor("#000000"))
            timerView.findViewById<TextView>(R.id.count_down_tv).setTextColor(Color.parseColor("#ff4081"))
            timerView.findViewById<FloatingActionButton>(R.id.inc_min_fab).show()
            timerView.findViewById<FloatingActionButton>(R.id.inc_sec_fab).show()
            timerView.findViewById<FloatingActionButton>(R.id.dec_min_fab).show()
            timerView.findViewById<FloatingActionButton>(R.id.dec_sec_fab).show()
            timerView.findViewById<AppCompatTextView>(R.id.time_min_tv).visibility = View.VISIBLE
            timerView.findViewById<Button>(R.id.set_timer_btn).visibility = View.VISIBLE
        }

        // Falls back to "00:00" when the view model has not yet posted a value.
        updatePresetTime(vModel.presetTimeString.value ?: "00:00")
        updateCurrentTime(vModel.timeString.value ?: "00:00")
    }

    private fun updatePresetTime(presetTimeString: String) {
        timerView.findViewById<AppCompatTextView>(R.id.time_min_tv).text = presetTimeString
    }

    private fun updateCurrentTime(timeString: String) {
        timerView.findViewById<TextView>(R.id.time_current_min_tv).text = timeString
    }

    /**
     * The play button acts as a toggle: while running it pauses and keeps the sheet open,
     * otherwise it starts the timer and dismisses the sheet.
     */
    private fun startTheTimer() {
        // A null running flag is treated as running, so the press pauses rather than starts.
        if (vModel.timerIsRunning.value ?: true) {
            vModel.pauseTimer()
        } else {
            vModel.startTimer()
            this.dismiss()
        }
        displayTimer()
    }

    /**
     * Marks a press as a double press when it follows the previous adjust-button press within the
     * double-tap timeout, whichever of the four buttons either was; with a 300 ms timeout, presses
     * at 1000 and 1250 ms differ by 250 so the flag is true, while 1000 and 1400 ms differ by 400
     * and give false.
     */
    private fun determineTimerChange(isIncrement:Boolean, isMinutes:Boolean) {
        timerPressedTime = System.currentTimeMillis()
        if (timerPressedTime - timerLastPressedTime <= TIMER_DOUBLE_PRESS_INTERVAL) {
            vModel.changeCountDownValue(true, isIncrement, isMinutes)
        } else {
            vModel.changeCountDownValue(false, isIncrement, isMinutes)
        }
        // Updated after every press, so three quick presses pass false, then true, then true.
        timerLastPressedTime = timerPressedTime
    }
}
