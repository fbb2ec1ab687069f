package com.dorvebex.dorvebex.memorizeplayingcards

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The single master deck row. Arrays and settings are all stored as String columns; id stays null
 * until insert, when autoGenerate lets Room assign it.
 */
@Entity(tableName = "master_deck")
data class MasterDeck (
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    @ColumnInfo(name = "name") var mpcDeckName: String,
    @ColumnInfo(name = "description") var description: String,
    @ColumnInfo(name = "create_date") var createDate: String,
    @ColumnInfo(name = "mod_date") var modDate: String,
    @ColumnInfo(name = "card_array") var cardArray: String,
    @ColumnInfo(name = "index_array") var indexArray: String,
    @ColumnInfo(name = "word_array") var wordArray: String,
    @ColumnInfo(name = "override_word_array") var overrideWordArray: String,
    @ColumnInfo(name = "image_array") var imageArray: String,
    @ColumnInfo(name = "last_pos") var lastPos: String,
    @ColumnInfo(name = "disp_text") var displayText: String,
    @ColumnInfo(name = "disp_image") var displayImage: String,
    @ColumnInfo(name = "disp_card") var displayCard: String,
    @ColumnInfo(name = "disp_speed") var displaySpeed: String
)
