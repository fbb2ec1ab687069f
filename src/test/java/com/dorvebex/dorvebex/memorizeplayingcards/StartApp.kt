package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app the way the system does: the launcher activity named by the manifest, in the
 * app's own Application, on a fresh install. Prints the texts shown on the main screen and its
 * menu, and saves a screenshot to target/main-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // the wait dialog shows until the master deck is stored
        while (ShadowDialog.getLatestDialog()?.isShowing == true) {
            TestSupport.idleMain()
            Thread.sleep(10)
        }
        TestSupport.idleMain()

        println("Started ${app.javaClass.simpleName} / ${launcher.simpleName}")
        println("Master deck: ${AppDeck.mMasterDeck?.mpcDeckName} (${AppDeck.deckSize} cards)")
        println("Screen texts:")
        printTexts(activity.window.decorView)
        val menu = PopupMenu(activity, activity.window.decorView).menu
        activity.onCreateOptionsMenu(menu)
        println("Menu: " + (0 until menu.size()).joinToString { menu.getItem(it).title.toString() })
        shadowOf(activity).nextStartedActivity?.let { println("Also started: ${it.component!!.shortClassName}") }

        val decor = activity.window.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        val file = File("target/main-screen.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        else if (view !is ViewGroup && view.contentDescription != null) println("  [${view.contentDescription}]")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
