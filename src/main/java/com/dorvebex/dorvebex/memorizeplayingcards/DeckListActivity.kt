package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * An activity representing a list of Decks. This activity has different presentations for handset
 * and tablet-size devices. On tablets, the activity presents the
 * list of items and item details side-by-side using two vertical panes.
 */
class DeckListActivity : AppCompatActivity() {

    private lateinit var deckViewModel: TrainingViewModel

    private var mDeckRecyclerView: RecyclerView? = null
    var mNoDataTextView: TextView? = null

    private var mLinearLayoutManager: RecyclerView.LayoutManager? = null
    private var mDividerItemDecoration: DividerItemDecoration? = null

    //Tracker for which row was selected
    private var mRecyclerPos = 0
    private var mMaxRecyclerPos = 0
    private var somethingSelected = false

    /**
     * Adapter callback: records the tapped row and marks a selection so both can be saved and
     * replayed after recreation.
     */
    private var whichRow: (Int) -> Unit = {
        mRecyclerPos = it
        somethingSelected = true
    }

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private var mTwoPane: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bundle is null on first launch, so the row resets to 0 and nothing counts as
        // selected; after recreation the saved values are restored.
        mRecyclerPos = savedInstanceState?.getInt(SAVED_POS, mRecyclerPos) ?: 0
        somethingSelected = savedInstanceState?.getBoolean(ROW_SELECTED_STATUS, somethingSelected) ?: false

        setContentView(R.layout.activity_deck_list)

        // Get the mode desired
        val mode = intent.getIntExtra(LIST_MODE, MAINTENANCE_MODE)


        // Inflating the layout first is required, since the two-pane decision depends on which
        // layout variant was loaded.
        if (findViewById<View>(R.id.deck_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts. If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true
        }

        // Create adapter, passing in which mode the activity is in
        // If mode and two pane, we can launch a fragment... otherwise use intent to launch activity
        val adapter = CardDeckRecyclerAdapter(this, mode, mTwoPane, this, whichRow)

        // Get a viewmodel from the ViewProviders
        deckViewModel = ViewModelProviders.of(this).get(TrainingViewModel::class.java)
        // The observer is bound to this activity's lifecycle; a null list is ignored and the
        // adapter keeps the decks it already had.
        deckViewModel.allDecks.observe(this, Observer<List<CardDeck>> { words ->
            // Update the cached copy of the Decks in the adapter.
            words?.let { adapter.setDecks(it) }
        })

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.title = getString(R.string.list_title)

        // Show the Up button in the action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The FAB supports adding a deck when in mode maintenance, pass an intent
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // Only maintenance mode offers adding a deck; every other mode hides the button.
        if (mode == MAINTENANCE_MODE) {
            fab.setOnClickListener {
                // flag to indicate if an actual row has been selected yet
                somethingSelected = false
                if (mTwoPane)
                {
                    // when we return let's scroll to the last known line of the recycler
                    mRecyclerPos = mMaxRecyclerPos + 1

                    val fragment = DeckAddFragment()
                    val arguments = Bundle()
                    // The add fragment receives NO_DECK_ID (0) under "deck_id", the same key the
                    // detail screens read a real id from.
                    arguments.putLong("deck_id", NO_DECK_ID)
                    fragment.arguments = arguments

                    supportFragmentManager.beginTransaction()
                            .replace(R.id.deck_detail_container, fragment)
                            .commit()
                }
                else {
                    val intent = Intent(this@DeckListActivity, DeckAddActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            fab.hide()
        }
        // Any mode other than recall or memorise, including an unknown value, gets the maintenance
        // subtitle, matching the getIntExtra default.
        when (mode) {
            RECALL_MODE -> {
                supportActionBar!!.setSubtitle(R.string.list_subtitle_recall)
            }
            MEMORISE_MODE -> {
                supportActionBar!!.setSubtitle(R.string.list_subtitle_memorise)
            }
            else -> {
                supportActionBar!!.setSubtitle(R.string.list_subtitle_maintenance)
            }
        }

        mDeckRecyclerView = findViewById<RecyclerView>(R.id.rc_deck_list)
        mNoDataTextView = findViewById<TextView>(R.id.no_data_tv)


        mLinearLayoutManager = LinearLayoutManager(this)
        mDeckRecyclerView!!.layoutManager = mLinearLayoutManager

        mDividerItemDecoration = DividerItemDecoration(mDeckRecyclerView!!.context,
                DividerItemDecoration.VERTICAL)

        mDeckRecyclerView!!.addItemDecoration(mDividerItemDecoration!!)
        mDeckRecyclerView!!.adapter = adapter

        // here's where we determine if to click a row. Only when we have two panes and have selected a previous row or if
        // there is a row selected
        checkIfDeckDisplayed()
    }

    /**
     * On tablets, when a row was previously selected, scroll back to it, highlight it
     * and click it so its detail screen is shown again
     */
    private fun checkIfDeckDisplayed() {
        if (resources.getBoolean(R.bool.isTablet)) {
            // Taken together, this condition holds exactly when somethingSelected is true,
            // whatever mTwoPane is.
            if ((mTwoPane || (!mTwoPane && somethingSelected)) && somethingSelected) {
                //scroll to the row without animating for better performance
                mDeckRecyclerView?.postDelayed({
                    mDeckRecyclerView?.scrollToPosition(mRecyclerPos)

                }, RECYCLER_DELAY)

                //at last simulate a click
                mDeckRecyclerView?.postDelayed({
                    // need to mark the deck as selected for background and then perform click
                    mDeckRecyclerView?.findViewHolderForAdapterPosition(mRecyclerPos)
                            ?.itemView?.isSelected = true
                    // If the row is not laid out yet, the lookup returns null and no click
                    // happens.
                    mDeckRecyclerView?.findViewHolderForAdapterPosition(mRecyclerPos)
                            ?.itemView?.performClick()
                }, 2 * RECYCLER_DELAY)  // a later tick than the scroll, once its layout has run
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate to reselect the same row after recreation.
        outState.putInt(SAVED_POS, mRecyclerPos)
        outState.putBoolean(ROW_SELECTED_STATUS, somethingSelected)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //handle ActionBar home button on back navigation
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Some constants used in this activity
     */
    companion object {

        /**
         * Values carried in the LIST_MODE extra; a missing extra means MAINTENANCE_MODE.
         */
        val MAINTENANCE_MODE = 0
        val MEMORISE_MODE = 1
        val RECALL_MODE = 2
        val NO_DECK_ID: Long = 0
        val LIST_MODE = "listmode"

        val SAVED_POS = "saved_pos"
        val ROW_SELECTED_STATUS = "row_sel_stat"

        //this delay is here to get the recycler a minimum of 1/2 a second to get setup
        val RECYCLER_DELAY: Long = 500
    }
}
