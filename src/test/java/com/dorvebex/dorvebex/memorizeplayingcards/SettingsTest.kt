/*
 * Robolectric tests of SettingsActivity's header list and its pages: memorise at index 0, recall
 * at 1, training at 2 and timer at 3. settingsPage opens a page by tapping its header. The tests
 * then call the preferences' change listeners directly and check switch states, toasts, titles and
 * the AppDeck arrays that other screens read. One test follows the training switch through the
 * main screen into the training screen and the master deck.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.view.View
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the settings and taps the header at [index]; returns the page shown in [pane]. */
internal fun settingsPage(index: Int, pane: Int = R.id.settings): Pair<SettingsActivity, PreferenceFragmentCompat> {
    val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    val header = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    // The headers sit in R.id.settings. Tapping one and idling the main looper commits the page's
    // fragment transaction before the page is looked up in the pane.
    header.preferenceScreen.getPreference(index).performClick()
    idleMain()
    return activity to activity.supportFragmentManager.findFragmentById(pane) as PreferenceFragmentCompat
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    /** Text on, image off, card on at the start; [cache] is what the other screens read. */
    private fun checkSwitches(page: PreferenceFragmentCompat, keys: IntArray, cache: BooleanArray) {
        val (text, image, card) = keys.map { page.findPreference<SwitchPreferenceCompat>(page.getString(it))!! }
        // Turning text off leaves card as the only option on. Turning card off is then refused
        // with the toast, card stays checked, and the first three cache entries read false, false,
        // true.
        text.callChangeListener(false)
        card.callChangeListener(false)
        assertEquals("At least one option must be selected", ShadowToast.getTextOfLatestToast())
        assertTrue(card.isChecked)
        assertArrayEquals(booleanArrayOf(false, false, true), cache.copyOf(3))

        // Image and card exclude each other: turning image on clears card, and turning card back
        // on clears image.
        image.callChangeListener(true)
        assertEquals(listOf(false, true, false), listOf(text, image, card).map { it.isChecked })
        assertArrayEquals(booleanArrayOf(false, true, false), cache.copyOf(3))
        card.callChangeListener(true)
        assertArrayEquals(booleanArrayOf(false, false, true), cache.copyOf(3))
    }

    @Test
    fun memoriseAndRecallPagesKeepOneOptionOnAndImageAndCardExclusive() {
        val (activity, memorise) = settingsPage(0)
        assertEquals("Memorise", activity.title)
        checkSwitches(memorise, intArrayOf(R.string.mem_text_key, R.string.mem_image_key, R.string.mem_card_key),
            AppDeck.memSharedPref)
        val recall = settingsPage(1).second
        // The recall page's card switch uses its own key, recall_card_image_key.
        checkSwitches(recall, intArrayOf(R.string.recall_text_key, R.string.recall_image_key, R.string.recall_card_image_key),
            AppDeck.recallSharedPref)
        // The flash switch writes to recallSharedPref at the index DISP_FLASH_OPT, which is the
        // same index the recall dialog uses.
        recall.findPreference<SwitchPreferenceCompat>(recall.getString(R.string.recall_enable_flash_key))!!.callChangeListener(false)
        assertEquals(false, AppDeck.recallSharedPref[DeckRecallFragment.DISP_FLASH_OPT])
    }

    @Test
    fun trainingPageSwitchReachesTheNextTrainingScreenAndTheMasterDeck() {
        val main = TestSupport.launchMain()
        val train = settingsPage(2).second
        // Clicking the training words switch turns it off. The change must reach both the next
        // training screen and the master deck's displayText.
        train.findPreference<SwitchPreferenceCompat>(train.getString(R.string.train_text_key))!!.performClick()
        shadowOf(main).nextStartedActivity // the welcome screen
        main.findViewById<View>(R.id.card_training_btn).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val training = Robolectric.buildActivity(CardImageTrainingActivity::class.java, intent).setup().get()
        assertEquals(View.INVISIBLE, training.findViewById<View>(R.id.next_card_word_tv).visibility)
        assertEquals("0", TestSupport.onIo { AppDeck.repository.getTheMasterDeck() }!!.displayText)
    }

    @Test
    fun timerPageShowsTheSecondsInItsTitlesAndMirrorsAChange() {
        val (activity, timer) = settingsPage(3)
        val mem = timer.findPreference<EditTextPreference>(timer.getString(R.string.timer_mem_key))!!
        val recall = timer.findPreference<EditTextPreference>(timer.getString(R.string.timer_recall_key))!!
        // A timer title starts with the stored seconds, which default to 300.
        assertEquals("300 : seconds per deck to memorise", mem.title.toString())
        // An accepted value rewrites the title and fills timerSharedPref in the order memorise,
        // recall.
        assertTrue(mem.callChangeListener("45") && recall.callChangeListener("90"))
        assertEquals("45 : seconds per deck to memorise", mem.title.toString())
        assertEquals("90 : seconds per deck to recall", recall.title.toString())
        assertArrayEquals(intArrayOf(45, 90), AppDeck.timerSharedPref)

        // Navigating up returns to the header list: the timer page leaves the pane and the title
        // goes back to "Settings".
        activity.onSupportNavigateUp() // back to the headers
        idleMain()
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.settings) as? SettingsActivity.TimerPreferenceFragment)
        assertEquals("Settings", activity.title)
    }

    @Test
    fun anEmptyOrTooLargeTimerEntryIsRefused() {
        val timer = settingsPage(3).second
        val (mem, recall) = listOf(R.string.timer_mem_key, R.string.timer_recall_key)
            .map { timer.findPreference<EditTextPreference>(timer.getString(it))!! }
        // With short-circuit evaluation, any call that returns true ends the chain and fails the
        // check, so each call has to refuse its value. "4000000000" is above the Int maximum of
        // 2147483647. After the refusals, titles and timerSharedPref keep their defaults of 300.
        assertFalse(recall.callChangeListener("") || mem.callChangeListener("") || mem.callChangeListener("4000000000"))
        assertEquals("300 : seconds per deck to memorise", mem.title.toString())
        assertArrayEquals(intArrayOf(300, 300), AppDeck.timerSharedPref)
    }
}
