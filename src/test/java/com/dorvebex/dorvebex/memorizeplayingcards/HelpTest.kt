/*
 * Tests that HelpActivity in help or info mode, and the welcome screen, each load their asset page
 * into the WebView. Each screen must also show the title "Help" with its own subtitle, and the Up
 * item finishes the screen.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @Before
    fun reset() = TestSupport.resetAppDeck()

    /** Opens the screen and checks the asset page it loads, its title and subtitle. */
    private fun <T : AppCompatActivity> opens(screen: Class<T>, mode: Int?, page: String, subtitle: String): T {
        val intent = Intent(app, screen)
        // The welcome screen is started without a mode extra, so none is added when mode is null.
        if (mode != null) intent.putExtra(MPCSelection.HELP_OR_INFO, mode)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val url = shadowOf(activity.findViewById<WebView>(R.id.help_text_wv)).lastLoadedUrl
        assertEquals("file:///android_asset/$page", url)
        // Opens the asset as well, so a missing page fails here even when the URL matches. The '<'
        // check only confirms that it holds markup.
        app.assets.open(page).use { assertTrue(it.readBytes().decodeToString().contains("<")) }
        assertEquals(listOf("Help", subtitle), listOf(activity.supportActionBar!!.title, activity.supportActionBar!!.subtitle))
        return activity
    }

    @Test
    fun helpAndInfoEachShowTheirOwnPageAndWelcomeShowsHelp() {
        val help = opens(HelpActivity::class.java, MPCSelection.HELP_MODE, "mpc_help.htm", "How to use the app")
        opens(HelpActivity::class.java, MPCSelection.INFO_MODE, "mpc_info_app.htm", "About the app")
        opens(WelcomeActivity::class.java, null, "mpc_help.htm", "How to use the app")
        // android.R.id.home is the action bar's Up item.
        shadowOf(help).clickMenuItem(android.R.id.home)
        assertTrue(help.isFinishing)
    }
}
