package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.preference.PreferenceManager
import com.dorvebex.dorvebex.memorizeplayingcards.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This is the main activity of the application. It manages view selection of Reference studio, Memorise and Recall Mode.
 */
class MPCSelection : AppCompatActivity() {

    private var masterDeck: MasterDeck? = null // current Master Deck as read from the persistence store
    private val parentActivity = this
    private var twoPane: Boolean = false // flag indicates if application running in two-pane mode
    val mRepository = CardRepository() // repository for decks and cards
    /**
     * Kept so onDestroy can cancel the load if it is still active.
     */
    var masterDeckLoadJob: Job? = null
    private var waitDialog: Dialog? = null // instructs user to wait before doing anything - needed while initial master deck is loaded
    private var lastSelected = LAST_SELECTED_ADMIN // defaults to admin area

    private var binding: ActivityMainBinding? = null

    companion object {
        const val HELP_MODE = 0
        const val INFO_MODE = 1
        const val HELP_OR_INFO = "help_or_info"
        const val LAST_SELECTION = "last_selection"
        const val LAST_SELECTED_TRAIN = "last_sel_train"
        const val LAST_SELECTED_ADMIN = "last_sel_admin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            getMemSharedPreferences()
        else {

            // A recreated activity restores the last chosen pane from the bundle and skips
            // re-reading shared prefs. The elvis falls back to admin if the stored value is null.
            lastSelected = savedInstanceState.getString(LAST_SELECTION, lastSelected) ?: LAST_SELECTED_ADMIN
        }
        // The !! requires a theme that provides an action bar; otherwise this throws before the
        // layout is set.
        supportActionBar!!.title = getString(R.string.app_name)

        // Inflate the layout defined in xml.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // The detail container only exists in the two-pane layout.
        twoPane = findViewById<ConstraintLayout>(R.id.activity_main_detail) != null

        // If the master deck is not loaded yet, load it in the background.
        if (AppDeck.mMasterDeck == null) {
            // Wait dialog keeps the user waiting until the master deck is loaded
            waitDialog = InProgressDialog.progressDialog(this@MPCSelection)
            // Shown before launch so the dialog is already up when the background load reaches
            // dismiss.
            waitDialog!!.show()

            // get the master deck if it exists in the persistence store.
            masterDeckLoadJob = GlobalScope.launch(Dispatchers.Default) {
                // Runs on Dispatchers.Default so the repository read stays off the main thread.
                // The result is held in masterDeck before it goes to AppDeck.
                masterDeck = mRepository.getTheMasterDeck()

                // if no master deck exists in the persistence store then go through the initialisation routine
                if (masterDeck == null) {
                    // With no stored deck, AppDeck builds one itself. It is given the application
                    // context, so the work does not hold on to this activity.
                    AppDeck.initialiseMasterDeck(MPCMasterApplication.myAppContext)
                }

                // otherwise use the stored master deck.
                else {
                    AppDeck.mMasterDeck = masterDeck
                }

                waitDialog!!.dismiss()

            } // end of coroutine
        }

        // training options follow the master deck settings, keeping the values read above while
        // the master deck loads
        AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_TEXT_OPT] =
            AppDeck.mMasterDeck?.displayText?.let { it == "1" } ?: AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_TEXT_OPT]
        AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_IMAGE_OPT] =
            AppDeck.mMasterDeck?.displayImage?.let { it == "1" } ?: AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_IMAGE_OPT]

        // If running in two-pane mode
        if (twoPane) {

            // Restores the detail pane after recreation. Any value other than train, including the
            // default, shows the admin fragment.
            if (lastSelected == LAST_SELECTED_TRAIN) {
                // initialise the training fragment
                val fragment = CardImageTrainingFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()
            } else {
                // initialise the admin selection fragment
                val fragment = MPCAdminSelectionFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()
            }
        }

        // Go to card recognition training app activity
        binding!!.cardTrainingBtn.setOnClickListener {
            // If running in two-pane mode
            lastSelected = LAST_SELECTED_TRAIN
            // lastSelected is set before the mode check so onSaveInstanceState records the choice
            // in single-pane mode too, where a separate activity opens instead.
            if (twoPane) {

                // initialise the training fragment
                val fragment = CardImageTrainingFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()
            }
            // Running in single-pane mode
            else {
                val intent = Intent(this@MPCSelection, CardImageTrainingActivity::class.java)
                startActivity(intent)
            }
        }

        // Invoke the memorise deck activity
        binding!!.memoriseDeckBtn.setOnClickListener {
            val intent = Intent(this@MPCSelection, DeckListActivity::class.java)
            // Memorise and recall share DeckListActivity; LIST_MODE selects which flow it runs.
            intent.putExtra(DeckListActivity.LIST_MODE, DeckListActivity.MEMORISE_MODE)
            startActivity(intent)
        }

        // Invoke the recall deck activity
        binding!!.recallDeckBtn.setOnClickListener {
            val intent = Intent(this@MPCSelection, DeckListActivity::class.java)
            intent.putExtra(DeckListActivity.LIST_MODE, DeckListActivity.RECALL_MODE)
            startActivity(intent)
        }

        // Invoke the admin area fragment.
        binding!!.setupAdminBtn.setOnClickListener {
            // If running in two-pane mode
            lastSelected = LAST_SELECTED_ADMIN
            if (twoPane) {

                // initialise the admin selection fragment
                val fragment = MPCAdminSelectionFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()
            }
            // Running in single-pane mode
            else {
                val intent = Intent(this@MPCSelection, MPCAdminSelection::class.java)
                startActivity(intent)
            }
        }

        // Invoke the application's admin help activity
        binding!!.showHelpFab.setOnClickListener {
            // Help and info in two-pane mode leave lastSelected unchanged, so recreation returns
            // to the train or admin pane rather than this fragment.
            if (twoPane) {
                // show help in the detail pane
                val fragment = HelpFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()

            } else {
                // show help activity
                val intent = Intent(this@MPCSelection, HelpActivity::class.java)
                // Help and info both open HelpActivity; the HELP_OR_INFO extra picks which content
                // it shows.
                intent.putExtra(HELP_OR_INFO, HELP_MODE) // show help mode
                startActivity(intent)
            }
        }

        // Invoke the application's admin info activity
        binding!!.showInfoFab.setOnClickListener {

            // If running in two-pane mode
            if (twoPane) {
                // show info in the detail pane
                val fragment = InfoFragment()
                parentActivity.supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_main_detail, fragment)
                    .commit()
            }
            // Running in single-pane mode
            else {
                val intent = Intent(this@MPCSelection, HelpActivity::class.java)
                intent.putExtra(HELP_OR_INFO, INFO_MODE) // show info mode
                startActivity(intent)
            }
        }

        // Runs on every onCreate, including recreation, and returns early once version 2 is
        // recorded.
        checkFirstRun()
    }

    /**
     * because the (long block oft time) operations of loading masterdeck and seed decks into the extended deck database
     * are configured to run on a thread other than the main thread (these are running in a background task) these
     * operations could possibly last until after the activity has already suspended
     * suspended status for the main thread is important when calling dialog.dismiss in order to avoid a window leak.
     * this block is to avoid that exception
     * */
    override fun onDestroy() {
        super.onDestroy()
        // The load may outlast the activity. Dismissing a dialog that is still showing here avoids
        // a leaked window.
        waitDialog?.apply {
            if (isShowing) waitDialog?.dismiss()
        }
        masterDeckLoadJob?.apply {
            if (isActive) masterDeckLoadJob!!.cancel()
        }
    }

    /**
     * Save the current selected pane in application display
     */
    override fun onSaveInstanceState(outState: Bundle) {

        // Always call super save state.
        super.onSaveInstanceState(outState)

        // Read back in onCreate to rebuild the same detail pane after rotation or process
        // recreation.
        outState.putString(LAST_SELECTION, lastSelected)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        super.onOptionsItemSelected(item)
        when (item.itemId) {

            R.id.action_rate -> {
                // Google Play prompt for rating app.
                try {
                    // Tries the store app's market: scheme first. If no app handles it, the web
                    // URL is tried, and a toast shows when neither can be opened.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        Toast.makeText(
                            this,
                            "You don't have any app that can open this link",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }

            }

            R.id.action_settings -> {
                // show prefs activity
                val i = Intent(this@MPCSelection, SettingsActivity::class.java)
                startActivity(i)
            }
        }

        return true
    }

    //------------------------------------------------------------------------------------
    /**
     * Checks the version code recorded in the shared prefs. On a first run (-1) the welcome
     * screen is shown; the version code is then recorded and the seed decks are inserted.
     * Older recorded versions are left untouched.
     */
    private fun checkFirstRun() {
        // Read current version
        val currentVersion = getString(R.string.version_code)

        // The preference key is the version_code string itself, and the value stored is always 2.
        // A key never written reads -1, so any new version_code counts as a first run. A saved 2
        // returns at once. Other values below 2 return untouched. Values above 2, such as 5, are
        // rewritten to 2 and the seed decks are inserted again without the welcome screen.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Read the version code recorded on a previous run
        val savedVersion = preferences.getInt(currentVersion, -1)

        // If this version is the same as the recorded version exit the routine as no update required
        if (2 == savedVersion) return

        // If saved version is -1 then this is first run.
        if (savedVersion == -1) {
            // The welcome screen is started but the method carries on, so the version is recorded
            // and the seeds are inserted on this same first run.
            val intent = Intent(MPCMasterApplication.myAppContext, WelcomeActivity::class.java)
            startActivity(intent)
        }
        // Recorded version is older: leave it as it is
        else if (2 > savedVersion) return

        // Refresh the saved version code
        preferences.edit()
            .putInt(currentVersion, 2)
            .apply()

        // insert the seed decks into the extended deck db
        AppDeck.insertSeedDecks(false)
    }

    //------------------------------------------------------------------------------------
    /**
     * Caching the shared preferences values in AppDeck so the memorise, recall and
     * training screens can use them.
     */
    private fun getMemSharedPreferences() {

        // Get the app's shared preferences
        PreferenceManager.getDefaultSharedPreferences(this)?.let{

            // set timer delay amounts in user specified seconds
            // this is referenced by memorise and recall operations
            AppDeck.timerSharedPref[0] =
                it.getString(
                    getString(R.string.timer_mem_key),
                    getString(R.string.timer_mem_default)
                )!!.toInt()
            // Index 0 holds the memorise delay and 1 the recall delay, in seconds. toInt throws
            // NumberFormatException if a stored value is not a whole number.
            AppDeck.timerSharedPref[1] =
                it.getString(
                    getString(R.string.timer_recall_key),
                    getString(R.string.timer_recall_default)
                )!!.toInt()

        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.memSharedPref[DeckMemoriseFragment.DISP_TEXT_OPT] =
            it.getBoolean(getString(R.string.mem_text_key), true)

        // defaults to false if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.memSharedPref[DeckMemoriseFragment.DISP_IMAGE_OPT] =
            it.getBoolean(getString(R.string.mem_image_key), false)

        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.memSharedPref[DeckMemoriseFragment.DISP_CARD_OPT] =
            it.getBoolean(getString(R.string.mem_card_key), true)

        // ---------------------------------------------------------------------------------
        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.recallSharedPref[DeckRecallFragment.DISP_TEXT_OPT] =
            it.getBoolean(getString(R.string.recall_text_key), true)

        // defaults to false if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.recallSharedPref[DeckRecallFragment.DISP_IMAGE_OPT] =
            it.getBoolean(getString(R.string.recall_image_key), false)

        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.recallSharedPref[DeckRecallFragment.DISP_CARD_OPT] =
            it.getBoolean(getString(R.string.recall_card_image_key), true)

        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.recallSharedPref[DeckRecallFragment.DISP_FLASH_OPT] =
            it.getBoolean(getString(R.string.recall_enable_flash_key), true)

        // ---------------------------------------------------------------------------------
        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file
        AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_TEXT_OPT] =
            it.getBoolean(getString(R.string.train_text_key), true)

        // defaults to true if there is no preference currently recorded in the shared_prefs.xml file.
        AppDeck.trainSharedPref[CardImageTrainingFragment.DISP_IMAGE_OPT] =
            it.getBoolean(getString(R.string.train_image_key), true)
        }
    }
}
