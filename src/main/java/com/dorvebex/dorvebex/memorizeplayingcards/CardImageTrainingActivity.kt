package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * CardImageTrainingActivity simply launches CardImageTrainingFragment if the device is single pane.
 * Whether two panes are used is decided by the can_have_two_panes bool resource.
 */
class CardImageTrainingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_detail)

        /**
         * This activity is not used in a two-pane layout
         */
        if (resources.getBoolean(R.bool.can_have_two_panes)) {
            // On a two-pane device this activity closes at once; the return skips the toolbar and
            // fragment setup.
            finish()
            return
        }

        /**
         * The following code only gets run in a single-pane layout
         */
        setSupportActionBar(findViewById<Toolbar>(R.id.deck_detail_toolbar))
        supportActionBar!!.setTitle(R.string.card_training_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only on first creation: after a configuration change the FragmentManager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = CardImageTrainingFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.deck_detail_container, fragment)
                .commit()
        }
    }
}
