package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * MasterDeckMaintenance hosts MasterDeckMaintenanceFragment, where the words and images of the
 * master deck's cards are changed.
 */
class MasterDeckMaintenance : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_detail)
        // The Toolbar is the action bar, so the fragment's save item shows on it.
        setSupportActionBar(findViewById<Toolbar>(R.id.deck_detail_toolbar))
        supportActionBar!!.setTitle(R.string.admin_menu_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After a configuration change the FragmentManager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.deck_detail_container, MasterDeckMaintenanceFragment())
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
