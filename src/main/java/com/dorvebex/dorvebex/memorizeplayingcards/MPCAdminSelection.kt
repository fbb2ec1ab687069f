package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.appcompat.app.AppCompatActivity
import com.dorvebex.dorvebex.memorizeplayingcards.databinding.AdminMainBinding

/** This activity is the top-level activity for administrative functions.*/

class MPCAdminSelection : AppCompatActivity() {

    private lateinit var binding: AdminMainBinding

    override fun onCreate( savedInstanceState: Bundle? ) {
        super.onCreate( savedInstanceState )

        binding = DataBindingUtil.setContentView( this, R.layout.activity_admin )

        // Large displays finish this activity at once. The return skips toolbar and fragment setup
        // on an activity that is finishing.
        if ( resources.getBoolean( R.bool.can_have_two_panes ) ) { // tablet or other large display, so don't show this
            finish()
            return
        }

        // set up the toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_admin_toolbar))
        supportActionBar!!.setTitle(R.string.admin_menu_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // make the 'back' (up) button start parent activity

        // A restored activity gets its fragment back from the fragment manager, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Show the first fragment when the activity is first created.
            val fragment = MPCAdminSelectionFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_admin_container, fragment)
                .commit()
        }

    }

}
