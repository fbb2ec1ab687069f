package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/** This fragment is displayed when user presses Admin menu option. It presents
* 'buttons' for various configuration operations. */

class MPCAdminSelectionFragment : Fragment() {

    private lateinit var  mAdminFragView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Create handle to access to repository
    val mRepository = CardRepository()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.admin_fragment, container, false)
        // The view is kept in a field so each button lookup below goes through the same inflated
        // layout.
        mAdminFragView = v
        (getActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.admin_menu_title)


        mAdminFragView.findViewById<Button>(R.id.settings_btn).setOnClickListener {
            var intent = Intent(getActivity(), SettingsActivity::class.java)
            startActivity(intent)
        }

        mAdminFragView.findViewById<Button>(R.id.create_or_edit_btn).setOnClickListener {
            var intent = Intent(getActivity(), DeckListActivity::class.java)
            // The deck list is opened in maintenance mode rather than its default listing.
            intent.putExtra(DeckListActivity.LIST_MODE, DeckListActivity.MAINTENANCE_MODE)
            startActivity(intent)
        }

        mAdminFragView.findViewById<Button>(R.id.reload_test_decks_btn).setOnClickListener {
            AppDeck.insertSeedDecks(true) // reload development/testing test decks
        }

        mAdminFragView.findViewById<Button>(R.id.reload_master_btn).setOnClickListener {
            // context!! throws if the fragment is detached when the button is pressed.
            AlertDialog.Builder(context!!, R.style.MyDialogTheme)
                .setTitle(R.string.admin_reload_master_deck)
                .setMessage(R.string.admin_reload_master_deck_dialog)
                .setIcon(R.mipmap.ic_alert_icon)
                .setPositiveButton(android.R.string.yes,  // positive button
                    { dialog, which -> // continue with reload
                        AppDeck.deleteMasterDeckData()
                        // The order matters here: the existing master deck data is deleted before
                        // validateMasterDeckData runs.
                        AppDeck.validateMasterDeckData(context!!) } )
                .setNegativeButton(android.R.string.no, null) // negative button does nothing
                .show()
        }

        mAdminFragView.findViewById<Button>(R.id.mod_master_btn).setOnClickListener {
            var intent = Intent(getActivity(), MasterDeckMaintenance::class.java)
            startActivity(intent)
        }

        mAdminFragView.findViewById<Button>(R.id.delete_all_decks_btn).setOnClickListener {
                // The clicked view's context is used, so no fragment context is needed.
                AlertDialog.Builder(it.context, R.style.MyDialogTheme)
                    .setTitle(R.string.admin_delete_all_decks)
                    .setMessage(R.string.admin_delete_all_decks_dialog)
                    .setIcon(R.mipmap.ic_alert_icon)
                    .setPositiveButton(android.R.string.yes,  // positive button
                        { dialog, which -> // continue with delete
                            deleteAllDecks()
                        } )
                    .setNegativeButton(android.R.string.no, null) // negative button does nothing
                    .show()

        }

        return mAdminFragView
    } // onCreateView

    /** Delete all decks from the database. Called after user has confirmed. */
    fun deleteAllDecks() {
        // delete on the IO dispatcher, wait for the count, then report it
        runBlocking {
            // runBlocking holds the calling thread until the IO work returns, so the toast always
            // follows the delete.
            val cnt = withContext(Dispatchers.IO) {
                mRepository.deleteAllCardDecks()
            }
            // The count is appended to the message as is; for 5 decks, the toast shows the message
            // text followed by "5".
            Utils.showToast( MPCMasterApplication.myAppContext, getString(R.string.admin_decks_deleted) + cnt)
        }
    }
}
