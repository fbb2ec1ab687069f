package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * DeckAddActivity simply launches DeckAddFragment if the device is single pane.
 * Whether two panes are used is decided by the can_have_two_panes bool resource.
 */
class DeckAddActivity : AppCompatActivity() {

    /**
     * Holds DeckAddFragment.ZERO when the intent has no deck_id, meaning a new deck; any other
     * value is the id of the deck to edit.
     */
    private var mDeckId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_detail)

        /**
         * This activity is not used in a two-pane layout
         */
        if (resources.getBoolean(R.bool.can_have_two_panes)) {
            // On a two-pane device this activity closes at once; the return skips the toolbar,
            // title and fragment setup.
            finish()
            return
        }

        /**
         * The following code only gets run in a single-pane layout
         */
        setSupportActionBar(findViewById<Toolbar>(R.id.deck_detail_toolbar))
        // See if Intent contained a value for the deck id... if there is no id passed in, we know it is an add
        mDeckId = intent.getLongExtra(
            "deck_id",
            DeckAddFragment.ZERO
        )
        // Show the proper Title depending on this being an Add or Edit operation
        if (mDeckId == DeckAddFragment.ZERO) {
            // this is a NEW DECK operation
            supportActionBar!!.setTitle(R.string.new_deck_text)
        } else {
            // this is an EDIT DECK operation
            supportActionBar!!.setTitle(R.string.edit_deck_text)
        }
        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // savedInstanceState is non-null when there is fragment state
        // restored from a previous configuration change.
        // In this case, there's no need to do anything here because
        // the FragmentManager will take care of it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity.
            // The deck_id value is passed in as an Argument to the DeckAddFragment.
            val fragment = DeckAddFragment()
            // The id goes in the fragment's arguments so it survives the fragment being recreated
            // by the system, and the fragment can tell an add (ZERO) from an edit.
            val args = Bundle()
            args.putLong("deck_id", mDeckId)
            fragment.setArguments(args)
            supportFragmentManager.beginTransaction()
                .add(R.id.deck_detail_container, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The Up button behaves like Back
                onBackPressed()
                // Returning true marks the Up press as handled, so the superclass does not act on
                // it too.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
