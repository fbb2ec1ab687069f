/*
 * Tests the main screen's start-up and menu. The first launch stores a master deck, leaves two
 * rows in the deck table, opens the welcome screen and records version code 2 in the default
 * shared preferences. A later launch loads the same master deck, adds no rows and opens nothing.
 * The settings item starts SettingsActivity, and the rate item falls back to a toast when no app
 * can handle it.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.ComponentName
import androidx.preference.PreferenceManager
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.launchMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.onIo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    @Test
    fun firstRunCreatesTheMasterDeckAndSeedsThenLaterRunsLoadIt() {
        val first = launchMain()
        val created = AppDeck.mMasterDeck!!
        assertEquals(created.id, onIo { AppDeck.repository.getTheMasterDeck() }!!.id)
        assertEquals(2, onIo { MPCMasterApplication.database.CardDeckDao().getCount() })
        assertEquals(ComponentName(app, WelcomeActivity::class.java), shadowOf(first).nextStartedActivity.component)
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.version_code), -1))

        // Clearing the in-memory master deck makes the second launch read it from the database,
        // which shows that it was stored.
        AppDeck.mMasterDeck = null
        val second = launchMain()
        assertEquals(created.id, AppDeck.mMasterDeck!!.id)
        assertEquals(2, onIo { MPCMasterApplication.database.CardDeckDao().getCount() })
        assertNull(shadowOf(second).nextStartedActivity)
    }

    @Test
    fun menuOpensSettingsAndRateFallsBackToAToast() {
        val activity = launchMain()
        shadowOf(activity).nextStartedActivity // the welcome screen
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // With this flag, starting an intent that no installed activity handles throws, so the
        // rate item's fallback path runs.
        shadowOf(app).checkActivities(true) // no store app nor browser is installed
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertNotNull(ShadowToast.getLatestToast())
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast())
    }
}
