package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * HelpActivity shows the help page, or the info page when the HELP_OR_INFO extra is INFO_MODE.
 * The fragments set their own title and subtitle on the action bar.
 */
open class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.deck_detail_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After a configuration change the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            val fragment =
                if (intent.getIntExtra(MPCSelection.HELP_OR_INFO, MPCSelection.HELP_MODE) == MPCSelection.INFO_MODE)
                    InfoFragment()
                else HelpFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.deck_detail_container, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up button behaves like Back
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
