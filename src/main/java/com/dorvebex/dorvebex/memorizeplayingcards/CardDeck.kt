/*
 * Defines the Room row for one saved card-deck session, holding its name, description, dates, card
 * arrangement and the display settings for memorizing and recalling, which CardDeckDao reads and
 * writes.
 */
package com.dorvebex.dorvebex.memorizeplayingcards

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every setting, including counts, positions, speeds and dates, is stored as a String, so callers
 * convert values themselves; id starts null so autoGenerate assigns a key on insert.
 */
@Entity(tableName = "card_deck_table")
data class CardDeck (
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    @ColumnInfo(name = "deck_name") var mpcDeckName: String,
    @ColumnInfo(name = "description") var description: String,
    @ColumnInfo(name = "create_date") var createDate: String,
    @ColumnInfo(name = "modification_date") var modDate: String,
    @ColumnInfo(name = "deck_array") var deckArray: String,
    @ColumnInfo(name = "number_of_decks") var numberOfDecks: String,
    @ColumnInfo(name = "mix_decks") var mixDecks: String,
    @ColumnInfo(name = "mem_pos") var memPos: String,
    @ColumnInfo(name = "mem_display_text") var memDisplayText: String,
    @ColumnInfo(name = "mem_display_image") var memDisplayImage: String,
    @ColumnInfo(name = "mem_display_card") var memDisplayCard: String,
    @ColumnInfo(name = "mem_display_speed") var memDisplaySpeed: String,
    @ColumnInfo(name = "recall_pos") var recallPos: String,
    @ColumnInfo(name = "recall_display_text") var recallDisplayText: String,
    @ColumnInfo(name = "recall_display_image") var recallDisplayImage: String,
    @ColumnInfo(name = "recall_display_card") var recallDisplayCard: String,
    @ColumnInfo(name = "recall_display_speed") var recallDisplaySpeed: String,
    @ColumnInfo(name = "recall_disp_flash") var recallDispFlash: String
)
