package com.dorvebex.dorvebex.memorizeplayingcards

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.app
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.idleMain
import com.dorvebex.dorvebex.memorizeplayingcards.TestSupport.storedDeck
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Steps shared by the memorise, recall and timer tests. */
object MemoriseRecallSupport {
    /** Opens a deck screen the way the deck list does: an Intent with the extra "deck_id". */
    fun <A : Activity> open(screen: Class<A>, id: Long): ActivityController<A> =
        Robolectric.buildActivity(screen, Intent(app, screen).putExtra("deck_id", id)).setup()
            .also { idleMain() }

    /** The stored deck's cards in its stored order, spelled as AppDeck.MASTER_DECK spells them. */
    fun cards(id: Long): List<String> =
        Utils.convertStringToIntArray(storedDeck(id).deckArray).map { AppDeck.MASTER_DECK[it] }

    fun word(card: String) = AppDeck.MASTER_DECK_DEFAULT_WORD[AppDeck.MASTER_DECK.indexOf(card)]

    private fun drawable(name: String) = app.resources.getIdentifier(name, "drawable", app.packageName)
    fun cardImage(card: String) = drawable("card_" + card.lowercase())
    fun mnemonicImage(card: String) = drawable("mnemonic_" + card.lowercase())

    /** The resource an ImageView shows. */
    fun shownImage(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** The word a slot shows: its text while visible, else nothing. */
    fun shownWord(view: TextView) = if (view.visibility == View.VISIBLE) view.text.toString() else ""

    /** Runs the main looper's clock forward, firing what falls due, as time passing on a device. */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The two card slots and the counters of a memorise or recall screen. */
    class Slots(activity: Activity) {
        val prevImage: ImageView = activity.findViewById(R.id.prev_card_iv)
        val nextImage: ImageView = activity.findViewById(R.id.next_card_ib)
        val prevWord: TextView = activity.findViewById(R.id.prev_card_word_tv)
        val nextWord: TextView = activity.findViewById(R.id.next_card_word_tv)
        val stats: TextView = activity.findViewById(R.id.stats_tv)
        val time: TextView = activity.findViewById(R.id.time_tv)
    }
}
