/*
 * Tests the countdown timer of the memorise and recall screens under Robolectric. Each test resets
 * AppDeck and loads the master deck, stores a seed deck and opens a screen through
 * MemoriseRecallSupport.open. It then opens the BottomSheetTimer from the screen's menu and moves
 * the clock with advance(). The preset is the per-deck seconds in AppDeck.timerSharedPref times
 * the number of decks stored. The last test calls TimerViewModel.changeCountDownValue directly to
 * check how the preset is clamped.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.Slots
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.advance
import com.dorvebex.dorvebex.memorizeplayingcards.MemoriseRecallSupport.open
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storeDeck
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    @Before
    fun setUp() {
        // AppDeck is process-wide, so it is reset first and the master deck reloaded, and no
        // values leak in from an earlier test.
        TestSupport.resetAppDeck()
        TestSupport.loadMasterDeck()
    }

    /** Opens the timer sheet from the screen's menu item and returns it. */
    private fun AppCompatActivity.openTimer(menuItem: Int): BottomSheetTimer {
        shadowOf(this).clickMenuItem(menuItem)
        idleMain()
        val fragment = supportFragmentManager.findFragmentById(R.id.deck_detail_container)
        // The screen hosts either a DeckMemoriseFragment or a DeckRecallFragment in
        // deck_detail_container. Any other fragment, or none, makes the cast fail and so fails the
        // test.
        val sheet = (fragment as? DeckMemoriseFragment)?.bottomSheetTimer ?: (fragment as DeckRecallFragment).bottomSheetTimer
        assertTrue(sheet.isAdded)
        return sheet
    }

    /**
     * Reads a label from the sheet's own inflated view, which holds the count, the preset and the
     * status.
     */
    private fun BottomSheetTimer.text(id: Int) = timerView.findViewById<TextView>(id).text.toString()
    private fun BottomSheetTimer.current() = text(R.id.time_current_min_tv)
    private fun BottomSheetTimer.preset() = text(R.id.time_min_tv)
    /**
     * Idles the main looper after the click so that posted work and observer updates finish before
     * the asserts read the labels.
     */
    private fun BottomSheetTimer.press(id: Int) {
        timerView.findViewById<View>(id).performClick()
        idleMain()
    }

    @Test
    fun theTimerCountsDownFromDecksTimesSecondsPerDeckPausesResumesAndFinishes() {
        // the host's notification sound, which the finished timer plays
        val sound = Uri.parse("content://media/internal/audio/media/1")
        Settings.System.putString(app.contentResolver, Settings.System.NOTIFICATION_SOUND, sound.toString())
        // Gives the shadow player a 60-second media entry for this URI so that it can take the URI
        // as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Records each MediaPlayer created, so the test can check that none exists before the
        // timer ends and exactly one after.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        AppDeck.timerSharedPref[0] = 30
        val id = storeDeck(AppDeck.defaultDeck2) // two decks: 60 seconds
        val activity = open(DeckMemoriseActivity::class.java, id).get()
        val time = Slots(activity).time
        assertEquals(View.INVISIBLE, time.visibility)

        val sheet = activity.openTimer(R.id.mem_timer)
        assertEquals("01:00", sheet.current())
        assertEquals("01:00", sheet.preset())
        sheet.press(R.id.play_fab)
        assertFalse(sheet.isAdded) // starting closes the sheet
        assertEquals(View.VISIBLE, time.visibility)
        // Counting down from 60 s, after 10 s the screen label reads 00:50.
        advance(10_000)
        assertEquals("00:50", time.text.toString())

        time.performClick() // pause
        advance(20_000)
        assertEquals("00:50", time.text.toString())
        time.performClick() // resume
        // The 20 s spent paused did not count, so 50 − 49 leaves 00:01.
        advance(49_000)
        assertEquals("00:01", time.text.toString())
        assertTrue(players.isEmpty())
        // Two more seconds pass the zero mark, which ends the timer and plays the notification
        // sound.
        advance(2_000)
        assertEquals(app.getString(R.string.timer_finished), time.text.toString())
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.single()).state)
        assertTrue(sheet.isAdded) // the finished timer shows its sheet
        assertEquals(app.getString(R.string.timer_finished), sheet.current())
        assertEquals(TimerViewModel.TimerState.Finished.toString(), sheet.text(R.id.timer_status))
    }

    @Test
    fun theCountUpSwitchCountsFromZeroAndSwitchingBackRestoresThePreset() {
        AppDeck.timerSharedPref[1] = 45
        val id = storeDeck(AppDeck.defaultDeck2) // two decks: 90 seconds
        val activity = open(DeckRecallActivity::class.java, id).get()
        var sheet = activity.openTimer(R.id.recall_timer)
        assertEquals("01:30", sheet.current())

        // Switching to count-up resets the count to 00:00, hides the set button and hides the
        // minute-increase button.
        sheet.press(R.id.timer_type_sw)
        assertEquals("00:00", sheet.current())
        assertEquals(View.INVISIBLE, sheet.timerView.findViewById<View>(R.id.set_timer_btn).visibility)
        assertTrue(sheet.timerView.findViewById<FloatingActionButton>(R.id.inc_min_fab).isOrWillBeHidden)
        sheet.press(R.id.play_fab)
        advance(5_000)
        assertEquals("00:05", Slots(activity).time.text.toString())

        sheet = activity.openTimer(R.id.recall_timer) // opening the sheet pauses the timer
        assertEquals("00:05", sheet.current())
        // The count stays at 00:05 while the sheet is open, because opening the sheet paused the
        // timer.
        advance(5_000)
        assertEquals("00:05", sheet.current())
        // Switching back to countdown restores the 90 s preset as both the count and the preset.
        sheet.press(R.id.timer_type_sw)
        assertEquals("01:30", sheet.current())
        assertEquals("01:30", sheet.preset())
        assertEquals(View.VISIBLE, sheet.timerView.findViewById<View>(R.id.set_timer_btn).visibility)
    }

    @Test
    fun theMinuteAndSecondButtonsStepThePresetFasterOnADoubleTap() {
        AppDeck.timerSharedPref[1] = 45
        val id = storeDeck(AppDeck.defaultDeck2) // 90 seconds
        val activity = open(DeckRecallActivity::class.java, id).get()
        var sheet = activity.openTimer(R.id.recall_timer)

        // A single tap adds one minute, so 1:30 becomes 2:30.
        sheet.press(R.id.inc_min_fab)
        assertEquals("02:30", sheet.preset())
        assertEquals("01:30", sheet.current()) // a longer preset leaves the count alone
        sheet.press(R.id.inc_min_fab) // a double tap steps 4 minutes
        assertEquals("06:30", sheet.preset())
        Thread.sleep(400) // past the double tap timeout, by the wall clock and by the looper's
        advance(400)
        // One tap takes off a second (6:30 to 6:29) and the second tap takes off four (6:29 to
        // 6:25).
        sheet.press(R.id.dec_sec_fab)
        assertEquals("06:29", sheet.preset())
        sheet.press(R.id.dec_sec_fab) // a double tap steps 4 seconds
        assertEquals("06:25", sheet.preset())

        // The set button copies the preset into the count.
        sheet.press(R.id.set_timer_btn)
        assertEquals("06:25", sheet.current())
        sheet.press(R.id.play_fab)
        advance(5_000)
        assertEquals("06:20", Slots(activity).time.text.toString())
        sheet = activity.openTimer(R.id.recall_timer)
        // Reset returns the count to the preset and sets the status to Stopped.
        sheet.press(R.id.reset_fab)
        assertEquals("06:25", sheet.current())
        assertEquals(TimerViewModel.TimerState.Stopped.toString(), sheet.text(R.id.timer_status))
    }

    @Test
    fun theStepsStayWithin0And5999Seconds() {
        // The view model is built directly, with no screen, so only its arithmetic is tested.
        val timer = TimerViewModel(app)
        timer.timerLengthSeconds = 5990
        timer.timerCountSeconds = 5990
        // The traced values show what the three flags do: the first picks the fourfold step, the
        // second picks increase over decrease, and the third picks minutes over seconds. From
        // 5990, adding 1 s and then 4 s gives 5995.
        timer.changeCountDownValue(false, true, false)
        timer.changeCountDownValue(true, true, false)
        assertEquals(5995L, timer.timerPresetSeconds)
        // Adding 60 s to 5995 would give 6055, so the result is clamped to 5999, shown as 99:59.
        timer.changeCountDownValue(false, true, true)
        assertEquals(5999L, timer.timerLengthSeconds)
        timer.changeCountDownValue(true, true, true)
        assertEquals(5999L, timer.timerPresetSeconds)
        assertEquals("99:59", timer.presetTimeString.value)
        assertEquals(5990L, timer.timerCountSeconds) // lengthening leaves the count alone

        // Taking 4 minutes off 5999 gives 5759, and the count of 5990 is lowered to match.
        timer.changeCountDownValue(true, false, true)
        assertEquals(5759L, timer.timerLengthSeconds)
        assertEquals(5759L, timer.timerCountSeconds) // shortening pulls the count down with it

        timer.timerLengthSeconds = 100
        // Taking a minute off 100 gives 40. Then 40 − 240 and 0 − 1 both clamp to 0.
        timer.changeCountDownValue(false, false, true)
        assertEquals(40L, timer.timerLengthSeconds)
        timer.changeCountDownValue(true, false, true)
        timer.changeCountDownValue(false, false, false)
        assertEquals(0L, timer.timerLengthSeconds)
        assertEquals(0L, timer.timerCountSeconds)
        assertEquals("00:00", timer.presetTimeString.value)
    }
}
