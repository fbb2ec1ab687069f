/*
 * Tests the card-image training screen over the 52-card master deck. The tests cover the back and
 * forward buttons, the repeat while a button is held, the seek bar and the settings dialog that
 * stores the display options. They also check that the current card survives a recreated screen.
 * Each test resets AppDeck, and the screen is built only after the master deck is loaded, because
 * the screen reads that deck.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrainingTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    private fun start(): CardImageTrainingActivity {
        TestSupport.loadMasterDeck()
        return Robolectric.buildActivity(CardImageTrainingActivity::class.java).setup().get()
    }

    private fun CardImageTrainingActivity.text(id: Int) = findViewById<TextView>(id)
    /**
     * Finds the resource id a drawable was created from, so that shown() can compare images by
     * their entry names.
     */
    private fun CardImageTrainingActivity.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** Stats, word, card image and mnemonic image of the card shown. */
    private fun CardImageTrainingActivity.shown() = listOf(text(R.id.stats_tv).text.toString(),
        text(R.id.next_card_word_tv).text.toString(), resources.getResourceEntryName(image(R.id.prev_card_iv)),
        resources.getResourceEntryName(image(R.id.next_card_ib)))

    /**
     * Dispatches the event straight to the view at point (1, 1). Its times come from SystemClock,
     * which Robolectric's looper controls.
     */
    private fun View.touch(action: Int) =
        dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    /** Touches [id] through the window, as the screen delivers a touch. */
    private fun Activity.touchAt(id: Int, action: Int) {
        // Aims one pixel inside the view's window position, so the decor view routes the event to
        // the view as a real touch would, cancel included.
        val xy = IntArray(2).also { findViewById<View>(id).getLocationInWindow(it) }
        window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0] + 1f, xy[1] + 1f, 0))
    }

    @Test
    fun trainingWalksTheMasterDeckByButtonsHoldAndSeekBar() {
        val a = start()
        assertEquals("Master Deck", a.supportActionBar!!.subtitle)
        assertEquals(listOf("1/52", "Sail", "card_as", "mnemonic_as"), a.shown())
        a.findViewById<View>(R.id.back_btn).performClick() // nothing before the first card
        a.findViewById<View>(R.id.forward_btn).performClick()
        assertEquals(listOf("2/52", "Saw", "card_2s", "mnemonic_2s"), a.shown())
        a.findViewById<View>(R.id.back_btn).performClick()
        assertEquals("1/52", a.text(R.id.stats_tv).text.toString())

        val forward = a.findViewById<View>(R.id.forward_btn)
        forward.touch(MotionEvent.ACTION_DOWN)
        // A 260 ms hold moves on 5 cards, from 1/52 to 6/52.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260)) // held: 5 cards on
        assertEquals("6/52", a.text(R.id.stats_tv).text.toString())
        forward.touch(MotionEvent.ACTION_UP)
        // The release adds one more card (7/52). The count stays there for the next second, so the
        // repeat has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("7/52", a.text(R.id.stats_tv).text.toString())

        val bar = a.findViewById<SeekBar>(R.id.deck_position_bar)
        val listener = shadowOf(bar).onSeekBarChangeListener
        bar.progress = 50
        // The screen only moves when tracking stops, so the listener is called by hand after the
        // progress is set.
        listener.onStopTrackingTouch(bar)
        assertEquals(listOf("27/52", "Cactus", "card_ac", "mnemonic_ac"), a.shown())
        bar.progress = bar.max
        listener.onStopTrackingTouch(bar)
        assertEquals(listOf("52/52", "Dove", "card_kd", "mnemonic_kd"), a.shown())
        // Reaching the last card also shows this toast.
        assertEquals("End of the deck", ShadowToast.getTextOfLatestToast())
        forward.performClick() // nothing after the last card
        assertEquals("52/52", a.text(R.id.stats_tv).text.toString())
        bar.progress = 0
        listener.onStopTrackingTouch(bar)
        assertEquals("1/52", a.text(R.id.stats_tv).text.toString())
    }

    @Test
    fun aHeldButtonStopsWhenItsGestureIsCancelledOrTheScreenCloses() {
        TestSupport.loadMasterDeck()
        val controller = Robolectric.buildActivity(CardImageTrainingActivity::class.java).setup()
        val a = controller.get()
        // A cancel adds no extra step. A 510 ms hold forward goes from 1 to 11, then a 260 ms hold
        // back goes from 11 to 6.
        for ((id, held, shown) in listOf(Triple(R.id.forward_btn, 510L, "11/52"), Triple(R.id.back_btn, 260L, "6/52"))) {
            a.touchAt(id, MotionEvent.ACTION_DOWN)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held))
            a.touchAt(id, MotionEvent.ACTION_CANCEL)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            assertEquals(shown, a.text(R.id.stats_tv).text.toString())
        }
        a.touchAt(R.id.forward_btn, MotionEvent.ACTION_DOWN)
        controller.pause().stop().destroy() // its view is removed, which cancels the touch
        // Idling after the screen is destroyed runs any repeat still posted. The test fails if
        // that repeat throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test
    fun theSettingsDialogHidesTheWordAndImageAndSavesThemToTheMasterDeck() {
        val a = start()
        a.findViewById<View>(R.id.settings_btn).performClick()
        idleMain()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Ticks the first two options, the word and the image. If the list has no child laid out
        // at that position, the list itself is passed as the clicked view.
        for (i in 0..1) dialog.listView.performItemClick(dialog.listView.getChildAt(i) ?: dialog.listView, i, i.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        val word = a.text(R.id.next_card_word_tv)
        assertEquals(View.INVISIBLE, word.visibility)
        assertEquals("ic_no_image", a.resources.getResourceEntryName(a.image(R.id.next_card_ib)))
        val stored = onIo { AppDeck.repository.getTheMasterDeck() }!!
        // Both options are stored on the master deck as "0".
        assertEquals(listOf("0", "0"), listOf(stored.displayText, stored.displayImage))

        a.findViewById<View>(R.id.next_card_ib).performClick() // a tap flashes the hidden word and image
        assertEquals(View.VISIBLE, word.visibility)
        assertEquals("mnemonic_as", a.resources.getResourceEntryName(a.image(R.id.next_card_ib)))
        // The flash ends on its own. The test waits 700 ms of real time and then idles before
        // checking.
        Thread.sleep(700)
        idleMain()
        assertEquals(View.INVISIBLE, word.visibility)
        assertEquals("ic_no_image", a.resources.getResourceEntryName(a.image(R.id.next_card_ib)))

        AppDeck.mMasterDeck = null // a later training session reads the stored options
        assertEquals(View.INVISIBLE, start().text(R.id.next_card_word_tv).visibility)
    }

    @Test
    fun trainingAndMaintenanceKeepTheirCardWhenTheScreenIsRecreated() {
        TestSupport.loadMasterDeck()
        for ((screen, forward, stats, shown) in listOf(
            listOf(CardImageTrainingActivity::class.java, R.id.forward_btn, R.id.stats_tv, "3/52"),
            listOf(MasterDeckMaintenance::class.java, R.id.maint_forward_btn, R.id.maint_stats_tv, "3 of 52"))) {
            // The rows are lists of mixed types, so the screen class and the view ids are cast
            // back before use.
            val controller = Robolectric.buildActivity(screen as Class<out Activity>).setup()
            repeat(2) { controller.get().findViewById<View>(forward as Int).performClick() }
            controller.recreate() // a rotation
            // Two forward clicks from the first card leave card 3. Maintenance shows this as "3 of
            // 52".
            assertEquals(shown, controller.get().findViewById<TextView>(stats as Int).text.toString())
        }
    }
}
