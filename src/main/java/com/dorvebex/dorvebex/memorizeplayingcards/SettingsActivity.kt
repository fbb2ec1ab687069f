/*
 * Runs the app's settings screen: a header list of preference entries opens sub-screens for
 * memorize, recall, training and timer options. onPreferenceStartFragment builds each sub-screen
 * from the tapped preference's fragment name. With a detail pane, the sub-screen goes into that
 * pane. Otherwise it replaces the header list and goes on the back stack. The activity title
 * follows the open sub-screen, is saved across recreation, and is reset when the back stack
 * empties. Each sub-screen's listeners copy switch or timer values into the matching AppDeck
 * arrays, and the memorize and recall listeners enforce rules between their display switches.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

/**
 * Settings screen built from preference fragments. When the layout provides a
 * detail pane, second-level settings are shown there; otherwise they replace
 * the header list and go on the back stack.
 */
class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * True when the layout has a separate pane for second-level settings.
     */
    private var mTwoPane: Boolean = false

    /**
     * A HeaderFragment is added only on a fresh start; after recreation the fragment manager
     * restores the fragments itself, so only the title needs restoring here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        // Adding the header again on recreation would put a second HeaderFragment over the
        // restored one in the same container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.settings,
                    HeaderFragment()
                )
                .commit()
        } else {
            // The key must match the one written in onSaveInstanceState, or the restored title is
            // null.
            title = savedInstanceState.getCharSequence("settingsActivityTitle")
        }
        // Once the user backs out of a single-pane sub-screen to the header list (count 0), the
        // sub-screen title set in onPreferenceStartFragment is swapped back to the main settings
        // title.
        supportFragmentManager.addOnBackStackChangedListener {
            val fm =  supportFragmentManager
            if (fm.backStackEntryCount == 0) {
                setTitle(R.string.title_activity_settings2)
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The pane mode is fixed here from the layout and only read later, when a header entry is
        // tapped.
        if (findViewById<View>(R.id.settings_detail) != null) {
            mTwoPane = true
        }
    }

    /**
     * The title is set at run time from a preference's title, so it has to be saved here or it
     * would be lost when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence("settingsActivityTitle", title)
    }

    /**
     * Up first pops an open single-pane sub-screen and reports it handled; only with an empty back
     * stack does the default up navigation run.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        return super.onSupportNavigateUp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            // The action bar home button takes the same back handling as the system back key, so
            // in single-pane mode it pops the sub-screen before leaving the activity.
            android.R.id.home -> {
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Called by the preference library when a preference that names a fragment is tapped; the
     * fragment class is looked up by that name and given the preference's extras and the calling
     * fragment as target. In two-pane mode the detail pane is replaced without a back-stack entry,
     * so back leaves the screen rather than walking through earlier sub-screens. In single-pane
     * mode the entry lets back return to the header list. Returning true tells the library the
     * navigation is done.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory
            .instantiate(classLoader, pref.fragment).apply {
            arguments = args
            setTargetFragment(caller, 0)
        }
        // Replace the existing Fragment with the new Fragment
        if (mTwoPane) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_detail, fragment)
                .commit()
            title = pref.title
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, fragment)
                .addToBackStack(null)
                .commit()
            title = pref.title
        }
        return true
    }

    /**
     * Shows the top-level list; its entries that name a fragment reach onPreferenceStartFragment
     * in the activity.
     */
    class HeaderFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.header_preferences, rootKey)
        }

    }

    /**
     * Memorize display switches: the image and card switches are kept from both being turned on,
     * the last remaining switch cannot be turned off, and each resulting state is mirrored into
     * AppDeck.memSharedPref.
     */
    class MemorizePreferenceFragment : PreferenceFragmentCompat() {
        lateinit var memShowText: SwitchPreferenceCompat
        lateinit var memShowImage: SwitchPreferenceCompat
        lateinit var memShowCard: SwitchPreferenceCompat

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.memorize_preferences, rootKey)

            // The !! throws if a key is missing from the XML; all three lateinit fields must be
            // set before any listener below reads them.
            memShowText = preferenceManager.findPreference(getString(R.string.mem_text_key))!!
            memShowImage = preferenceManager.findPreference(getString(R.string.mem_image_key))!!
            memShowCard = preferenceManager.findPreference(getString(R.string.mem_card_key))!!

            // Each listener sets isChecked itself, which also persists the switch, and then
            // returns false so the library does not apply newValue a second time. Example: text
            // on, image off, card off; turning text off shows the toast, the switch stays on and
            // true is written to the array.
            memShowText.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) { memShowText.isChecked = true }
                    else if (!memShowImage.isChecked && !memShowCard.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else {
                        memShowText.isChecked = value
                    }
                    // Written on every branch, including a refusal, so the array always matches
                    // the switch.
                    AppDeck.memSharedPref[DeckMemoriseFragment.DISP_TEXT_OPT] = memShowText.isChecked
                    return false // checked state already set above
                }
            }

            // Example: card on, image off; turning image on first clears card, then sets image;
            // both flags are written because this listener may change the card switch too.
            memShowImage.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) {
                        if (memShowCard.isChecked) memShowCard.isChecked = false
                        memShowImage.isChecked = value
                    }
                    else if (!memShowCard.isChecked && !memShowText.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else memShowImage.isChecked = value
                    AppDeck.memSharedPref[DeckMemoriseFragment.DISP_IMAGE_OPT] = memShowImage.isChecked
                    AppDeck.memSharedPref[DeckMemoriseFragment.DISP_CARD_OPT] = memShowCard.isChecked
                    return false // checked state already set above
                }
            }

            // Mirrors the image listener with the roles swapped: turning card on clears image, and
            // both flags are written afterwards.
            memShowCard.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) {
                        if (memShowImage.isChecked) memShowImage.isChecked = false
                        memShowCard.isChecked = value
                    }
                    else if (!memShowImage.isChecked && !memShowText.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else memShowCard.isChecked = value
                    AppDeck.memSharedPref[DeckMemoriseFragment.DISP_IMAGE_OPT] = memShowImage.isChecked
                    AppDeck.memSharedPref[DeckMemoriseFragment.DISP_CARD_OPT] = memShowCard.isChecked
                    return false // checked state already set above
                }
            }
        } //onCreatePreferences()
    } //MemorizePreferenceFragment

    /**
     * Same rules as the memorize screen, writing to AppDeck.recallSharedPref, plus a flash switch
     * that has no rule tied to the other switches.
     */
    class RecallPreferenceFragment : PreferenceFragmentCompat() {
        lateinit var recallShowText: SwitchPreferenceCompat
        lateinit var recallShowImage: SwitchPreferenceCompat
        lateinit var recallShowCard: SwitchPreferenceCompat
        lateinit var recallEnableFlash: SwitchPreferenceCompat

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.recall_preferences, rootKey)

            recallShowText = preferenceManager.findPreference(getString(R.string.recall_text_key))!!
            recallShowImage = preferenceManager.findPreference(getString(R.string.recall_image_key))!!
            recallShowCard = preferenceManager.findPreference(getString(R.string.recall_card_image_key))!!
            recallEnableFlash = preferenceManager.findPreference(getString(R.string.recall_enable_flash_key))!!

            recallShowText.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) { recallShowText.isChecked = true }
                    else if (!recallShowImage.isChecked && !recallShowCard.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else {
                        recallShowText.isChecked = value
                    }
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_TEXT_OPT] = recallShowText.isChecked
                    return false // checked state already set above
                }
            }

            recallShowImage.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) {
                        if (recallShowCard.isChecked) {
                            recallShowCard.isChecked = false
                        }
                        recallShowImage.isChecked = value
                    }
                    else if (!recallShowCard.isChecked && !recallShowText.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else {
                        recallShowImage.isChecked = value
                    }
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_IMAGE_OPT] = recallShowImage.isChecked
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_CARD_OPT] = recallShowCard.isChecked
                    return false // checked state already set above
                }
            }

            recallShowCard.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // newValue is already boolean not string so cannot compare with "true"
                    val value = newValue as Boolean
                    if (value) {
                        if (recallShowImage.isChecked) {
                            recallShowImage.isChecked = false
                        }
                        recallShowCard.isChecked = value
                    }
                    else if (!recallShowImage.isChecked && !recallShowText.isChecked) {
                        context?.let {
                            val msg = getString(R.string.must_select_one_option)
                            Utils.showToast(it, msg)
                        }
                    }
                    else {
                        recallShowCard.isChecked = value
                    }
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_IMAGE_OPT] = recallShowImage.isChecked
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_CARD_OPT] = recallShowCard.isChecked
                    return false // checked state already set above
                }
            }

            recallEnableFlash.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                    // Unlike the display switches, this returns true, so the library applies and
                    // persists newValue itself.
                    AppDeck.recallSharedPref[DeckRecallFragment.DISP_FLASH_OPT] = newValue as Boolean
                    return true
                }
            }

        } //onCreatePreferences()
    } //RecallPreferenceFragment

    /**
     * Training text and image switches have no rule between them; each change is passed straight
     * to storeTrainOption.
     */
    class TrainPreferenceFragment : PreferenceFragmentCompat() {
        lateinit var trainShowText: SwitchPreferenceCompat
        lateinit var trainShowImage: SwitchPreferenceCompat

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.train_preferences, rootKey)

            trainShowText = preferenceManager.findPreference(getString(R.string.train_text_key))!!
            trainShowImage = preferenceManager.findPreference(getString(R.string.train_image_key))!!

            trainShowText.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean =
                    storeTrainOption(CardImageTrainingFragment.DISP_TEXT_OPT, newValue as Boolean)
            }

            trainShowImage.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean =
                    storeTrainOption(CardImageTrainingFragment.DISP_IMAGE_OPT, newValue as Boolean)
            }
        }

        // Training reads its options from the master deck, so the new value is stored there the way
        // the training screen's own settings dialog does it.
        private fun storeTrainOption(option: Int, value: Boolean): Boolean {
            // getCardImagePref runs before the option is written and updateMasterDeck after it.
            // Returning true lets the switch keep and persist the new value.
            AppDeck.getCardImagePref(context)
            AppDeck.trainSharedPref[option] = value
            // The !! throws if the fragment has no context at this point.
            AppDeck.updateMasterDeck(context!!)
            return true
        }
    }

    /**
     * Timer settings: two numeric text preferences whose titles show their seconds as a styled
     * prefix; accepted changes go into AppDeck.timerSharedPref, slot 0 for memorize and slot 1 for
     * recall.
     */
    class TimerPreferenceFragment : PreferenceFragmentCompat() {
        lateinit var memDeckSeconds: EditTextPreference
        lateinit var recallDeckSeconds: EditTextPreference
        var partTitle: Spannable? = null

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.timer_preferences, rootKey)

            val timerMem = preferenceManager.findPreference<EditTextPreference>(getString(R.string.timer_mem_key))
            // Runs each time the edit dialog binds its field: a numeric keyboard is requested, and
            // selecting all lets typing replace the old value in one go.
            timerMem?.setOnBindEditTextListener { editText ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER
                editText.selectAll()
            }

            val timerRecall = preferenceManager.findPreference<EditTextPreference>(getString(R.string.timer_recall_key))
            timerRecall?.setOnBindEditTextListener { editText ->
                editText.inputType = InputType.TYPE_CLASS_NUMBER
                editText.selectAll()
            }
            // The title is built from the stored text, which must parse as an Int here; for
            // example "60" gives the prefix "60 : " before the memorize timer title.
            memDeckSeconds = preferenceManager.findPreference(getString(R.string.timer_mem_key))!!
            // partTitle is shared by both titles and only holds whichever was built last.
            partTitle = setFormatSecondsText("${memDeckSeconds.text.toInt()} : ", getString(R.string.timer_title_mem))
            memDeckSeconds.title = partTitle

            recallDeckSeconds = preferenceManager.findPreference(getString(R.string.timer_recall_key))!!
            partTitle = setFormatSecondsText("${recallDeckSeconds.text.toInt()} : ", getString(R.string.timer_title_recall))
            recallDeckSeconds.title = partTitle

            memDeckSeconds.onPreferenceChangeListener =
                object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                        // An empty or too large number is refused: the stored text and title stay.
                        val seconds = newValue.toString().toIntOrNull() ?: return false
                        // The raw text, not the parsed number, goes into the title: typing "090"
                        // stores 90 in slot 0 but shows "090 : ".
                        partTitle =
                            setFormatSecondsText("$newValue : ", getString(R.string.timer_title_mem));
                        memDeckSeconds.title = partTitle
                        AppDeck.timerSharedPref[0] = seconds
                        // Returning true lets the library save the typed text, which is what the
                        // title read at start-up comes from.
                        return true
                    }
                }

            recallDeckSeconds.onPreferenceChangeListener =
                object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
                        // Same refusal as the memorize timer: empty, non-numeric or out-of-range
                        // text leaves the stored value and the title unchanged.
                        val seconds = newValue.toString().toIntOrNull() ?: return false
                        partTitle =
                            setFormatSecondsText("$newValue : ", getString(R.string.timer_title_recall));
                        recallDeckSeconds.title = partTitle
                        AppDeck.timerSharedPref[1] = seconds
                        return true
                    }
                }
        }

        /**
         * The three spans cover only the secondsText part; the rest stays plain. Example: "45 : "
         * has length 5, so characters 0 to 4 become bold, double size and blue, and the following
         * title text keeps the default style.
         */
        fun setFormatSecondsText(secondsText: String, otherText: String): SpannableString {
            val spanString = SpannableString(secondsText + otherText)

            spanString.setSpan(StyleSpan(Typeface.BOLD), 0, secondsText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spanString.setSpan(RelativeSizeSpan(2.0f), 0, secondsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanString.setSpan(ForegroundColorSpan(Color.BLUE), 0, secondsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanString
        }
    }
}
