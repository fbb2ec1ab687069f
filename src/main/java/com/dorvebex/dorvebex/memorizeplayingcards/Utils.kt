/*
 * Static helpers for an Android app: toasts and snackbars, showing and hiding the soft keyboard,
 * uppercasing input, date formatting and parsing, timed pauses, HTML parsing, joining and
 * splitting arrays, checking ImageView content and looping a fade on a TextView. Every member sits
 * in the companion object of a class that cannot be instantiated. The four array converters share
 * the mutable strSeparator, so changing it between a join and a split stops the split from
 * recovering the original elements. The date helpers build a new SimpleDateFormat on each call
 * instead of sharing one formatter.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The private constructor together with the throwing init block makes any instantiation fail, even
 * one made through reflection, so only the companion members are usable.
 */
class Utils private constructor() {

    init {
        //this prevents even the native class from
        //calling this ctor as well :
        throw AssertionError()
    }

    companion object {

        @JvmField
        val TAG = Utils::class.java.canonicalName

        fun getThePackageName(contx: Context): String {
            return contx.packageName
        }

        /**
         * Returns true or false by comparing the caller's package name with this app's own; below
         * KITKAT it returns null, so callers must handle three outcomes.
         */
        fun internalRequest(contx: Context, callingPackage: String): Boolean? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return contx.packageName == callingPackage
            } else {
                return null
            }
        }

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun simpleShowSnack(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show()
        }

        fun showKeyboard(contx: Context, et: EditText) {
            if (!et.hasFocus()) et.requestFocus()
            val mgr = contx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the keyboard's current state, so calling this while the
            // keyboard is already visible can hide it instead of showing it.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }

        fun hideSoftKeyboard(contx: Context, et: EditText) {
            if (et.hasFocus()) et.clearFocus()
            val mgr = contx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(et.windowToken, 0)
        }

        fun hideSoftKeyboard(ctx: Context) {
            val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The context must be an Activity or the cast throws ClassCastException; when no view
            // has focus the keyboard is left untouched.
            val focusedView = (ctx as Activity).currentFocus
            if (focusedView != null) {
                imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
            }
        }

        fun uppercaseInput(context: Context, input: String, showToast: Boolean): String? {
            // Only a zero-length string counts as missing; a string of spaces is still uppercased
            // and returned.
            if (input.length == 0) {
                if (showToast) showToast(context, "no input provided")
                return null
            } else {
                // A fixed English locale keeps the result independent of the device language,
                // which matters for letters such as i whose uppercase differs between locales.
                return input.toUpperCase(Locale.ENGLISH)
            }
        }

        fun getCurrentDate(context: Context): String {
            val sCal = Calendar.getInstance()
            // The format comes from the user's device date settings, so the output order and
            // separators vary between devices.
            val mDateFormat = android.text.format.DateFormat.getDateFormat(context)
            return mDateFormat.format(sCal.time)
        }

        fun getCurrentDateTime(): String {
            val sCal = Calendar.getInstance()
            // HH gives a 24-hour clock, so the result needs no AM/PM marker.
            val mDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
            return mDateFormat.format(sCal.time)
        }

        /**
         * A null string yields null, and a null pattern falls back to the device date pattern;
         * parsing with a ParsePosition returns null on failure instead of throwing, and text after
         * a successful match is ignored.
         */
        fun convertStringToDate(context: Context, strDate: String?, pattern: String?): Date? {
            if (strDate == null) return null
            val pos = ParsePosition(0)
            var datePattern = pattern
            if (datePattern == null) {
                val sdf = android.text.format.DateFormat.getDateFormat(context) as SimpleDateFormat
                datePattern = sdf.toLocalizedPattern()
            }
            val formatter = SimpleDateFormat(datePattern)
            return formatter.parse(strDate, pos)
        }

        fun convertStringToDate(strDate: String?, pattern: String?): Date? {
            if (strDate == null) return null
            val pos = ParsePosition(0)
            // MMM parses the month as an abbreviated name in the default locale, so the input
            // needs a month name, not a number.
            val datePattern = pattern ?: "dd-MMM-yyyy"
            val formatter = SimpleDateFormat(datePattern)
            return formatter.parse(strDate, pos)
        }

        /**
         * Formats with a fresh formatter in the default locale; it reaches the same result as the
         * two-argument overload below.
         */
        fun convertDateToString(context: Context, date: Date, pattern: String, showToast: Boolean): String {
            val formatter = SimpleDateFormat(pattern)
            return formatter.format(date)
        }

        fun convertDateToString(date: Date, pattern: String): String {
            val formatter = SimpleDateFormat(pattern)
            return formatter.format(date)
        }

        /**
         * Blocks the calling thread for the whole duration, which freezes the UI if called on the
         * main thread; an interruption is only logged and the method returns early.
         */
        fun sleep(milliSeconds: Int) {
            try {
                Thread.sleep(milliSeconds.toLong())
            } catch (ex: InterruptedException) {
                Log.d("YourApplicationName", ex.toString())
            }

        }

        /**
         * Null or zero arguments fall back to 2000 ms in total and a 1000 ms tick, and the tick is
         * capped at the total, so (500, null) runs one 500 ms tick. The timer runs asynchronously
         * and only logs, so the caller continues at once.
         */
        fun pauseInMilliSeconds(milliSeconds: Int?, tickMilliSeconds: Int?) {
            var milliSeconds = milliSeconds
            var tickMilliSeconds = tickMilliSeconds
            if (milliSeconds == null || milliSeconds == 0) milliSeconds = 2000
            if (tickMilliSeconds == null || tickMilliSeconds == 0) tickMilliSeconds = 1000
            if (tickMilliSeconds > milliSeconds) tickMilliSeconds = milliSeconds

            val pauseCountDownTimer = object : CountDownTimer(
                milliSeconds.toLong(),
                tickMilliSeconds.toLong()
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    Log.d(TAG, "pause - milli seconds remaining: $millisUntilFinished")
                }

                override fun onFinish() {
                    Log.d(TAG, "pause - done!")
                }
            }
            pauseCountDownTimer.start()
        }

        @SuppressWarnings("deprecated")
        fun fromHtml(source: String): Spanned {
            // FROM_HTML_MODE_LEGACY on API 24 and above gives the same line and paragraph spacing
            // as the older single-argument call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
            } else {
                // This was deprecated in API 24.
                Html.fromHtml(source)
            }
        }

        /**
         * This one separator is used by all four converters below for both joining and splitting.
         */
        var strSeparator = "__,__"

        /**
         * Places the separator only between elements, so ["a","b","c"] becomes "a__,__b__,__c" and
         * an empty array becomes "".
         */
        fun convertArrayToString(array: Array<String>): String {
            var str = ""
            for (i in 0 until array.size) {
                str = str + array[i]
                if (i < array.size - 1) str = str + strSeparator
            }
            return str
        }

        fun convertIntArrayToString(array: Array<Int>): String {
            var str = ""
            for (i in 0 until array.size) {
                str = str + array[i]
                if (i < array.size - 1) str = str + strSeparator
            }
            return str
        }

        fun convertStringToArray(str: String): Array<String> {
            // The separator is used as a regex, and dropLastWhile removes trailing empty parts, so
            // "a__,__" gives ["a"] and "" gives an empty array.
            return str.split(strSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        fun convertStringToIntArray(str: String): Array<Int> {
            val parts = str.split(strSeparator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The value 2 is only a placeholder that the loop overwrites at every index; any
            // non-numeric or empty middle part makes parseInt throw NumberFormatException.
            val result = Array(parts.size) { 2 }
            for (j in parts.indices) {
                result[j] = Integer.parseInt(parts[j])
            }
            return result
        }

        /**
         * A missing drawable gives false; a BitmapDrawable also needs a bitmap, while any other
         * drawable type counts as an image.
         */
        fun hasImage(view: ImageView): Boolean {
            val drawable = view.drawable
            var hasImage = drawable != null

            if (hasImage && drawable is BitmapDrawable) {
                hasImage = drawable.bitmap != null
            }
            return hasImage
        }

        /**
         * Each animation's end handler starts the other one, so the view keeps cycling: fade out,
         * fade in, and so on, with each step waiting 3 s and then animating for 1 s, which makes
         * one full cycle 8 s.
         */
        fun setUpFadeAnimation(textView: TextView) {

            val fadeOutAnim = AlphaAnimation(1.0f, 0.0f)
            val fadeInAnim = AlphaAnimation(0.0f, 1.0f)
            fadeInAnim.setDuration(1000)
            fadeInAnim.setStartOffset(3000) // Wait 3 seconds
            fadeOutAnim.setDuration(1000)
            fadeOutAnim.setStartOffset(3000) // Wait 3 seconds

            // Do something after the fade-in.
            fadeInAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    textView.startAnimation(fadeOutAnim) // start fade-out
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // Do something after the fade-out.
            fadeOutAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    textView.startAnimation(fadeInAnim) // start fade-in
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

            // Start the cycle with a fade-out.
            textView.startAnimation(fadeOutAnim)
        }

    }
}
