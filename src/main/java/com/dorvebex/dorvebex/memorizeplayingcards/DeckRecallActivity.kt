package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

/**
 * An activity representing a single Deck detail screen. This
 * activity is only used narrow width devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items
 * in a [DeckListActivity].
 */
class DeckRecallActivity : AppCompatActivity() {

    lateinit var sharedViewModel: TimerViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_detail)

        // Returning early leaves sharedViewModel unset, which onResume never sees because
        // finishing inside onCreate goes straight to onDestroy.
        if (resources.getBoolean(R.bool.can_have_two_panes)) {
            //Able to display the fragment since screen can support 2 pane mode
            //finish() and return to the list for now
            finish()
            return
        }

        sharedViewModel = ViewModelProviders.of(this).get(TimerViewModel::class.java)
        setSupportActionBar(findViewById<Toolbar>(R.id.deck_detail_toolbar))
        supportActionBar!!.setTitle(R.string.recall_deck)

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (E.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.

        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            val fragment = DeckRecallFragment()

            val arguments = Bundle()
            // A missing extra falls back to DeckRecallFragment.NO_DECK.
            arguments.putLong("deck_id",
                    intent.getLongExtra("deck_id", DeckRecallFragment.NO_DECK))
            fragment.arguments = arguments

            // Adding only when there is no saved state prevents a second copy stacking on the
            // restored fragment.
            supportFragmentManager.beginTransaction().add(R.id.deck_detail_container, fragment).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // A null timer state counts as running, so the timer is paused whenever its state is
        // unknown.
        if (sharedViewModel.timerIsRunning.value ?: true) {
            sharedViewModel.pauseTimer()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id ==  android.R.id.home) {
            //handle ActionBar back navigation properly
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
