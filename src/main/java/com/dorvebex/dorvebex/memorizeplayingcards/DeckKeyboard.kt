/*
 * Drives an on-screen card keyboard that builds a card identifier, such as "10H", inside one
 * EditText. The init block binds a Keyboard layout to the supplied KeyboardView and hides the
 * system soft keyboard. registerEditText then sets the target field, and setFragment sets the
 * listener. Every key press lands in onKey: rank keys replace the field's text, suit keys append a
 * letter and report the whole text, and command keys are forwarded by code. Both lateinit
 * properties must be set before any key is pressed, or reading them throws.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * view must be a KeyboardView, or the cast in init throws ClassCastException; layoutid is the
 * keyboard layout resource that Keyboard loads.
 */
class DeckKeyboard(private val mHostActivity: Activity, view: View, layoutid: Int) {

    private val mKeyboardView: KeyboardView
    lateinit var mCardId: EditText
    lateinit var listener: OnSuitSelectedListener

    companion object {
        const val TEN_STRING = "10"
        /**
         * Rank codes equal the character codes of '2'–'9', 'A', 'J', 'K', 'Q' and 'T'. The suit
         * and command codes are separate numbers. Every code must match the key codes in the
         * layout resource, since onKey dispatches on primaryCode alone.
         */
        const val CODE_A = 65
        const val CODE_Q = 81
        const val CODE_T = 84
        const val CODE_HEARTS = 5572
        const val CODE_SPADES = 5583
        const val CODE_J = 74
        const val CODE_K = 75
        const val CODE_CLUBS = 5567
        const val CODE_DIAMONDS = 5568
        const val CODE_2 = 50
        const val CODE_3 = 51
        const val CODE_4 = 52
        const val CODE_5 = 53
        const val CODE_6 = 54
        const val CODE_7 = 55
        const val CODE_8 = 56
        const val CODE_9 = 57
        const val CODE_SETTINGS = 5500
        const val CODE_CLEAR = 5501
        const val CODE_FLASH = 5502
    }

    private val mOnKeyboardActionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray) {
            // A rank key replaces the whole text, so a second rank press overwrites the first. T
            // writes the two characters "10", so T followed by hearts gives "10H".
            when (primaryCode) {
                CODE_A -> mCardId.setText("A")
                CODE_T -> mCardId.setText(TEN_STRING)
                CODE_HEARTS -> {
                    addSuit("H")
                }
                CODE_SPADES -> {
                    addSuit("S")
                }
                CODE_J -> mCardId.setText("J")
                CODE_Q -> mCardId.setText("Q")
                CODE_K -> mCardId.setText("K")
                CODE_CLUBS -> {
                    addSuit("C")
                }
                CODE_DIAMONDS -> {
                    addSuit("D")
                }
                CODE_2 -> mCardId.setText("2")
                CODE_3 -> mCardId.setText("3")
                CODE_4 -> mCardId.setText("4")
                CODE_5 -> mCardId.setText("5")
                CODE_6 -> mCardId.setText("6")
                CODE_7 -> mCardId.setText("7")
                CODE_8 -> mCardId.setText("8")
                CODE_9 -> mCardId.setText("9")
                CODE_SETTINGS -> {
                    listener.OnCommandSelected(CODE_SETTINGS)
                }
                // The field is emptied before the listener is notified, so the listener sees empty
                // text.
                CODE_CLEAR -> {
                    mCardId.setText("")
                    listener.OnCommandSelected(CODE_CLEAR)
                }
                CODE_FLASH -> {
                    listener.OnCommandSelected(CODE_FLASH)
                }
                else -> {
                    // Unknown codes are only logged, but the cursor is still moved below.
                    Log.d("KEYBOARD", "onKey: DEFAULT")
                }
            }
            // This runs after every key, including command keys.
            mCardId.setSelection(mCardId.text.length) // place cursor at end of text
        }

        override fun onPress(primaryCode: Int) {}
        override fun onRelease(primaryCode: Int) {}
        override fun onText(text: CharSequence) {}
        override fun swipeLeft() {}
        override fun swipeRight() {}
        override fun swipeUp() {}
        override fun swipeDown() {}
    }

    init {
        val activity = mHostActivity
        mKeyboardView = view as KeyboardView
        val mKeyboard = Keyboard(activity, layoutid)
        mKeyboardView.keyboard = mKeyboard
        // Turns off the key preview popups.
        mKeyboardView.isPreviewEnabled = false
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener)

        // Keep the system soft keyboard hidden
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    fun setFragment(listener: OnSuitSelectedListener) {
        this.listener = listener
    }

    interface OnSuitSelectedListener {
        fun OnSuitSelected(card: String)
        fun OnCommandSelected(cmd : Int)
    }

    /**
     * Appends to the current text instead of replacing it, so a suit after a rank forms a card.
     * Pressing hearts twice after T gives "10HH", and that whole string is what gets reported.
     */
    fun addSuit(suit: String) {
        mCardId.setText("${mCardId.text}$suit")
        listener.OnSuitSelected(mCardId.text.toString())
    }

    private fun showCustomKeyboard(v: View?) {
        mKeyboardView.visibility = View.VISIBLE
        mKeyboardView.isEnabled = true
        if (v != null) {
            val imm = mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * Call this before any key press, because onKey and addSuit read mCardId. showCustomKeyboard
     * shows the view and hides the system IME for this field's window.
     */
    fun registerEditText(edittext: EditText) {
        mCardId = edittext
        showCustomKeyboard(mCardId)
        // stop default soft keyboard from showing up
        edittext.setOnTouchListener(View.OnTouchListener { view, event ->
            val et = view as EditText
            val inType = et.inputType // save input content type
            et.inputType = InputType.TYPE_NULL // disable soft input to exclude Android keyboard
            et.onTouchEvent(event) // call native handler
            et.inputType = inType // restore input content type
            true // consume touch event
        })

        // Turn off suggestions
        edittext.inputType = edittext.inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
}
