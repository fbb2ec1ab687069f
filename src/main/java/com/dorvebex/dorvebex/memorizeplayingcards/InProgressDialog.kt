package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater

/**
 * A custom progress dialog. This displays when an asynchronous
 * operation is in progress and blocks user interaction behind it.
 * The user must wait before this closes to do anything else.
 */

class InProgressDialog {
    companion object {
        fun progressDialog(context: Context): Dialog {
            val dialog = Dialog(context)
            dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.in_progress, null))
            // Back presses and outside touches cannot dismiss this dialog, so the caller must
            // dismiss it when the work ends.
            dialog.setCancelable(false)
            // The transparent window background leaves only the inflated layout visible.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return dialog
        }
    }
}
