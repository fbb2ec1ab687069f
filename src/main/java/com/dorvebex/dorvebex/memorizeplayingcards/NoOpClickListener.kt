/*
 * A single shared dialog click listener whose clicks do nothing.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.DialogInterface

@Suppress("unused")
object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
