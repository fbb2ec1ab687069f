/*
 * Shows a list of CardDeck rows and, on a tap, highlights that row and opens the deck in a recall,
 * memorise or add/edit screen chosen by mListMode. setDecks swaps in a new list and redraws
 * everything, and onBindViewHolder fills each row from that list. DeckHolder.onClick moves the
 * single selection and reports the new position to rowListener. It then either swaps a fragment
 * into the host activity's deck_detail_container when twoPane is set, or starts a separate
 * activity, passing the deck id as "deck_id" in both cases. selectedPos links the two parts:
 * clicks write it and binding reads it.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CardDeckRecyclerAdapter(context: Context, private val mListMode: Int?,
                              private val twoPane: Boolean,
                              private val parent: DeckListActivity, private val rowListener: (Int) -> Unit) :
    RecyclerView.Adapter<CardDeckRecyclerAdapter.DeckHolder>() {
    /**
     * Set from the clicked view's context at the start of onClick; it stays null until the first
     * click, and the !! uses come only after that assignment.
     */
    private var mContext: Context? = null
    /**
     * Index of the highlighted row, with -1 meaning no row is selected yet.
     */
    private var selectedPos = -1
    private var mDecks: List<CardDeck> = emptyList() // Cached copy of decks

    // inflates the row layout from xml
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DeckHolder(inflater.inflate(R.layout.deck_list_row, parent, false))
    }

    override fun onBindViewHolder(holder: DeckHolder, position: Int) {
        holder.mDeckName.text = mDecks[position].mpcDeckName
        holder.mDeckDescription.text = mDecks[position].description
        // The !! throws a NullPointerException if the bound deck has a null id.
        holder.mDeckId = mDecks[position].id!!
        if (itemCount == 0) {
            parent.mNoDataTextView?.visibility = View.VISIBLE
        } else {
            parent.mNoDataTextView?.visibility = View.GONE
        }

        // Set on every bind, both true and false, because recycled holders would otherwise keep
        // the highlight of the row they showed before.
        holder.itemView.isSelected = selectedPos == position
    }

    /**
     * Declared inner so the click handler can read and write the adapter's selectedPos, mListMode
     * and twoPane, and call notifyItemChanged.
     */
    inner class DeckHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val mDeckName: TextView = view.findViewById<TextView>(R.id.deck_list_name)
        val mDeckDescription: TextView = view.findViewById<TextView>(R.id.deck_list_desc)
        var mDeckId: Long = 0
        private var layoutPos = 0
        private var adapterPos = 0

        init {
            view.setOnClickListener(this)
            view.isClickable = true
        }

        override fun onClick(v: View) {
            mContext = v.context
            layoutPos = getLayoutPosition()
            adapterPos = getAdapterPosition()
            // The old position is refreshed before selectedPos is overwritten, and then the new
            // one. For example, if row 2 is selected and row 5 is tapped, row 2 is rebound without
            // the highlight and row 5 is rebound with it.
            notifyItemChanged(selectedPos)
            selectedPos = getLayoutPosition()
            notifyItemChanged(selectedPos)
            rowListener(selectedPos)

            // A null mListMode, or any value other than RECALL_MODE or MEMORISE_MODE, falls
            // through to the add/edit branch.
            when (mListMode) {
                DeckListActivity.RECALL_MODE -> {
                    if (twoPane) {
                        val fragment = DeckRecallFragment()
                        val arguments = Bundle()
                        arguments.putLong("deck_id", mDeckId)
                        fragment.setArguments(arguments)
                        // replace, rather than add, leaves only one detail fragment in the
                        // container, whichever row was tapped before.
                        parent.supportFragmentManager.beginTransaction()
                            .replace(R.id.deck_detail_container, fragment).commit()
                    } else {
                        /**
                         * Initiates the DeckRecallActivity on a single pane device
                         */
                        val intent = Intent(mContext, DeckRecallActivity::class.java)
                        intent.putExtra("deck_id", mDeckId)
                        mContext!!.startActivity(intent)
                    }
                }
                DeckListActivity.MEMORISE_MODE -> {
                    if (twoPane) {
                        val fragment = DeckMemoriseFragment()
                        val arguments = Bundle()
                        arguments.putLong("deck_id", mDeckId)
                        fragment.setArguments(arguments)
                        parent.supportFragmentManager.beginTransaction()
                            .replace(R.id.deck_detail_container, fragment).commit()
                    } else {
                        /**
                         * Initiates the DeckMemoriseActivity on a single pane device
                         */
                        val intent = Intent(mContext, DeckMemoriseActivity::class.java)
                        intent.putExtra("deck_id", mDeckId)
                        mContext!!.startActivity(intent)
                    }
                }
                else -> // Default is NORMAL DECK ADD MODE
                    if (twoPane) {
                        val fragment = DeckAddFragment()
                        val arguments = Bundle()
                        arguments.putLong("deck_id", mDeckId)
                        fragment.setArguments(arguments)
                        parent.supportFragmentManager.beginTransaction()
                            .replace(R.id.deck_detail_container, fragment).commit()
                    } else {
                        // start the DeckAddActivity on a single pane device
                        val intent = Intent(mContext, DeckAddActivity::class.java)
                        intent.putExtra(
                            "deck_id",
                            mDeckId
                        )
                        mContext!!.startActivity(intent)
                    } // end of Normal mode
            }
        }

    }

    /**
     * The whole list is replaced and every row is rebound. selectedPos is a position, not a deck
     * id, and it is not reset here, so the same index stays highlighted even if the list changes.
     */
    internal fun setDecks(decks: List<CardDeck>) {
        mDecks = decks
        notifyDataSetChanged()
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mDecks.size
    }
}
