/*
 * Stores and reads CardDeck records in the `card_deck` table of a Room database. The constructor
 * builds, once, an insert adapter, a delete adapter, an update adapter and two reusable
 * bulk-delete statements, all tied to the same database handle. Each write method wraps its
 * statement in its own transaction, and each read maps cursor columns by name onto the 19-argument
 * CardDeck constructor. `getAllDecks` returns LiveData whose query is re-run whenever `card_deck`
 * changes, while `getCount` and `findDeckById` run a single blocking query each time they are
 * called.
 */
package com.dorvebex.dorvebex.memorizeplayingcards;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CardDeckDao_Impl implements CardDeckDao {
  /**
   * Database every statement and query in this class runs against; it also supplies the
   * transactions and the invalidation tracker used by `getAllDecks`.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so inserting a deck whose id already matches a row replaces that row
   * instead of failing with a constraint error.
   */
  private final EntityInsertionAdapter<CardDeck> __insertionAdapterOfCardDeck;

  /**
   * Matches rows on `id` alone, so only the deck's id matters when deleting; every other field is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<CardDeck> __deletionAdapterOfCardDeck;

  /**
   * Rewrites every column of the row whose id matches the deck's id.
   */
  private final EntityDeletionOrUpdateAdapter<CardDeck> __updateAdapterOfCardDeck;

  /**
   * Shared statements are compiled once and handed out through acquire/release, so each caller
   * must release what it acquires.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExtra;

  public CardDeckDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 19 must follow the column order in the INSERT text exactly; adding a
    // column means changing the query, both bind methods and the cursor mapping together.
    this.__insertionAdapterOfCardDeck = new EntityInsertionAdapter<CardDeck>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `card_deck` (`id`,`name`,`description`,`create_date`,`mod_date`,`deck_array`,`number_of_decks`,`mix_decks`,`mem_pos`,`mem_disp_text`,`mem_disp_image`,`mem_disp_card`,`mem_disp_speed`,`recall_pos`,`recall_disp_text`,`recall_disp_image`,`recall_disp_card`,`recall_disp_speed`,`recall_disp_fb`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardDeck value) {
        // The id is checked for null because `bindLong` takes a primitive long, and unboxing a
        // null Long would throw NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Text fields bind NULL when their getter returns null, so a deck with unset fields still
        // inserts and later reads back those fields as null.
        if (value.getMpcDeckName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMpcDeckName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getCreateDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateDate());
        }
        if (value.getModDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModDate());
        }
        if (value.getDeckArray() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeckArray());
        }
        // The deck count and mix flag are bound with `bindString`, so they are stored as text like
        // every column except id.
        if (value.getNumberOfDecks() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNumberOfDecks());
        }
        if (value.getMixDecks() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMixDecks());
        }
        if (value.getMemPos() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMemPos());
        }
        if (value.getMemDisplayText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemDisplayText());
        }
        if (value.getMemDisplayImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMemDisplayImage());
        }
        if (value.getMemDisplayCard() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMemDisplayCard());
        }
        if (value.getMemDisplaySpeed() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMemDisplaySpeed());
        }
        if (value.getRecallPos() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRecallPos());
        }
        if (value.getRecallDisplayText() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRecallDisplayText());
        }
        if (value.getRecallDisplayImage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRecallDisplayImage());
        }
        if (value.getRecallDisplayCard() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRecallDisplayCard());
        }
        if (value.getRecallDisplaySpeed() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRecallDisplaySpeed());
        }
        // The getter name differs from the column: this value lands in `recall_disp_fb`, which is
        // the name the read methods look up.
        if (value.getRecallDispFlash() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRecallDispFlash());
        }
      }
    };
    // A deck with a null id binds NULL, and `id = NULL` is never true in SQL, so such a delete
    // removes no rows and reports 0.
    this.__deletionAdapterOfCardDeck = new EntityDeletionOrUpdateAdapter<CardDeck>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `card_deck` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardDeck value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // The statement has 20 parameters: 19 SET values followed by the id again for the WHERE
    // clause. OR REPLACE means that if the new values clash with a uniqueness constraint, the
    // clashing row is removed so the update can go through.
    this.__updateAdapterOfCardDeck = new EntityDeletionOrUpdateAdapter<CardDeck>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `card_deck` SET `id` = ?,`name` = ?,`description` = ?,`create_date` = ?,`mod_date` = ?,`deck_array` = ?,`number_of_decks` = ?,`mix_decks` = ?,`mem_pos` = ?,`mem_disp_text` = ?,`mem_disp_image` = ?,`mem_disp_card` = ?,`mem_disp_speed` = ?,`recall_pos` = ?,`recall_disp_text` = ?,`recall_disp_image` = ?,`recall_disp_card` = ?,`recall_disp_speed` = ?,`recall_disp_fb` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CardDeck value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getMpcDeckName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMpcDeckName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getCreateDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCreateDate());
        }
        if (value.getModDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModDate());
        }
        if (value.getDeckArray() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeckArray());
        }
        if (value.getNumberOfDecks() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNumberOfDecks());
        }
        if (value.getMixDecks() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMixDecks());
        }
        if (value.getMemPos() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMemPos());
        }
        if (value.getMemDisplayText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMemDisplayText());
        }
        if (value.getMemDisplayImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMemDisplayImage());
        }
        if (value.getMemDisplayCard() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMemDisplayCard());
        }
        if (value.getMemDisplaySpeed() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMemDisplaySpeed());
        }
        if (value.getRecallPos() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRecallPos());
        }
        if (value.getRecallDisplayText() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRecallDisplayText());
        }
        if (value.getRecallDisplayImage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getRecallDisplayImage());
        }
        if (value.getRecallDisplayCard() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getRecallDisplayCard());
        }
        if (value.getRecallDisplaySpeed() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRecallDisplaySpeed());
        }
        if (value.getRecallDispFlash() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getRecallDispFlash());
        }
        // Position 20 repeats the id bound at position 1, so the row's key is set to the value it
        // already has; a null id matches no row and the update changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getId());
        }
      }
    };
    // Deletes every row in the table with no WHERE clause.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card_deck";
        return _query;
      }
    };
    // Removes every row whose id is at or above the bound value, keeping only the lower ids.
    this.__preparedStmtOfDeleteExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card_deck WHERE id >= ?";
        return _query;
      }
    };
  }

  @Override
  public long insertDeck(CardDeck deck) {
    // Room throws here if the calling thread is inside a suspending transaction, because this
    // blocking call would not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id that SQLite assigned to the inserted or replacing row.
      long _result = __insertionAdapterOfCardDeck.insertAndReturnId(deck);
      // Marking the transaction successful before `endTransaction` commits the insert; if an
      // exception skips this line, `endTransaction` rolls the work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteDeck(CardDeck deck) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` binds the deck and returns how many rows the DELETE removed, 0 when no id
      // matched.
      _total +=__deletionAdapterOfCardDeck.handle(deck);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateDeck(CardDeck deck) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the number of rows the UPDATE touched, 0 when the deck's id is null or absent from
      // the table.
      _total +=__updateAdapterOfCardDeck.handle(deck);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released in `finally` after it
    // ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // `executeUpdateDelete` returns the count of deleted rows; an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteExtra(Long startFrom) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExtra.acquire();
    int _argIndex = 1;
    // A null `startFrom` binds NULL, and `id >= NULL` is never true, so nothing is deleted and 0
    // is returned. With ids 1 to 8 and `startFrom` 5, rows 5, 6, 7 and 8 are deleted and 4 is
    // returned.
    if (startFrom == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, startFrom);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExtra.release(_stmt);
    }
  }

  @Override
  public int getCount() {
    // A single read, so unlike the write methods it opens no explicit transaction.
    final String _sql = "SELECT count(*) FROM card_deck";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The `false` and `null` arguments run the query without copying the cursor into memory and
    // without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // `count(*)` always yields one row, even for an empty table, so the 0 branch is only a
      // fallback if the cursor turns out empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query object goes back to Room's pool; after `release` the
      // query must not be used again.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<CardDeck>> getAllDecks() {
    final String _sql = "SELECT * FROM card_deck";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tracker watches `card_deck` and re-runs the callable whenever that table changes while
    // the LiveData has active observers. The `false` argument means the query is not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card_deck"}, false, new Callable<List<CardDeck>>() {
      @Override
      public List<CardDeck> call() throws Exception {
        // Each re-run reuses the same `_statement`, which is why it cannot be released after the
        // first query and is released in `finalize` instead.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run; `getColumnIndexOrThrow` throws
          // IllegalArgumentException if a column is missing, so a renamed column fails at the
          // first read rather than returning wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMpcDeckName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfModDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mod_date");
          final int _cursorIndexOfDeckArray = CursorUtil.getColumnIndexOrThrow(_cursor, "deck_array");
          final int _cursorIndexOfNumberOfDecks = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_decks");
          final int _cursorIndexOfMixDecks = CursorUtil.getColumnIndexOrThrow(_cursor, "mix_decks");
          final int _cursorIndexOfMemPos = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_pos");
          final int _cursorIndexOfMemDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_text");
          final int _cursorIndexOfMemDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_image");
          final int _cursorIndexOfMemDisplayCard = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_card");
          final int _cursorIndexOfMemDisplaySpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_speed");
          final int _cursorIndexOfRecallPos = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_pos");
          final int _cursorIndexOfRecallDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_text");
          final int _cursorIndexOfRecallDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_image");
          final int _cursorIndexOfRecallDisplayCard = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_card");
          final int _cursorIndexOfRecallDisplaySpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_speed");
          final int _cursorIndexOfRecallDispFlash = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_fb");
          // The list is presized to the cursor's row count; an empty table yields an empty list,
          // never null.
          final List<CardDeck> _result = new ArrayList<CardDeck>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CardDeck _item;
            final Long _tmpId;
            // The id needs an explicit null check because `getLong` returns 0 for a NULL column,
            // which would turn a missing id into 0.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpMpcDeckName;
            // `getString` returns null for a NULL column, so the text fields need no separate
            // check.
            _tmpMpcDeckName = _cursor.getString(_cursorIndexOfMpcDeckName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpCreateDate;
            _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            final String _tmpDeckArray;
            _tmpDeckArray = _cursor.getString(_cursorIndexOfDeckArray);
            final String _tmpNumberOfDecks;
            _tmpNumberOfDecks = _cursor.getString(_cursorIndexOfNumberOfDecks);
            final String _tmpMixDecks;
            _tmpMixDecks = _cursor.getString(_cursorIndexOfMixDecks);
            final String _tmpMemPos;
            _tmpMemPos = _cursor.getString(_cursorIndexOfMemPos);
            final String _tmpMemDisplayText;
            _tmpMemDisplayText = _cursor.getString(_cursorIndexOfMemDisplayText);
            final String _tmpMemDisplayImage;
            _tmpMemDisplayImage = _cursor.getString(_cursorIndexOfMemDisplayImage);
            final String _tmpMemDisplayCard;
            _tmpMemDisplayCard = _cursor.getString(_cursorIndexOfMemDisplayCard);
            final String _tmpMemDisplaySpeed;
            _tmpMemDisplaySpeed = _cursor.getString(_cursorIndexOfMemDisplaySpeed);
            final String _tmpRecallPos;
            _tmpRecallPos = _cursor.getString(_cursorIndexOfRecallPos);
            final String _tmpRecallDisplayText;
            _tmpRecallDisplayText = _cursor.getString(_cursorIndexOfRecallDisplayText);
            final String _tmpRecallDisplayImage;
            _tmpRecallDisplayImage = _cursor.getString(_cursorIndexOfRecallDisplayImage);
            final String _tmpRecallDisplayCard;
            _tmpRecallDisplayCard = _cursor.getString(_cursorIndexOfRecallDisplayCard);
            final String _tmpRecallDisplaySpeed;
            _tmpRecallDisplaySpeed = _cursor.getString(_cursorIndexOfRecallDisplaySpeed);
            final String _tmpRecallDispFlash;
            _tmpRecallDispFlash = _cursor.getString(_cursorIndexOfRecallDispFlash);
            // Arguments must appear in the CardDeck constructor's parameter order; swapping two
            // string columns would compile but put the values in the wrong fields.
            _item = new CardDeck(_tmpId,_tmpMpcDeckName,_tmpDescription,_tmpCreateDate,_tmpModDate,_tmpDeckArray,_tmpNumberOfDecks,_tmpMixDecks,_tmpMemPos,_tmpMemDisplayText,_tmpMemDisplayImage,_tmpMemDisplayCard,_tmpMemDisplaySpeed,_tmpRecallPos,_tmpRecallDisplayText,_tmpRecallDisplayImage,_tmpRecallDisplayCard,_tmpRecallDisplaySpeed,_tmpRecallDispFlash);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only when the callable is garbage collected, since the LiveData
      // may run the query many times during its life.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public CardDeck findDeckById(long id) {
    final String _sql = "SELECT * FROM card_deck WHERE id = ?";
    // The second argument gives the number of bind parameters, one for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMpcDeckName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mod_date");
      final int _cursorIndexOfDeckArray = CursorUtil.getColumnIndexOrThrow(_cursor, "deck_array");
      final int _cursorIndexOfNumberOfDecks = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_decks");
      final int _cursorIndexOfMixDecks = CursorUtil.getColumnIndexOrThrow(_cursor, "mix_decks");
      final int _cursorIndexOfMemPos = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_pos");
      final int _cursorIndexOfMemDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_text");
      final int _cursorIndexOfMemDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_image");
      final int _cursorIndexOfMemDisplayCard = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_card");
      final int _cursorIndexOfMemDisplaySpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "mem_disp_speed");
      final int _cursorIndexOfRecallPos = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_pos");
      final int _cursorIndexOfRecallDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_text");
      final int _cursorIndexOfRecallDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_image");
      final int _cursorIndexOfRecallDisplayCard = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_card");
      final int _cursorIndexOfRecallDisplaySpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_speed");
      final int _cursorIndexOfRecallDispFlash = CursorUtil.getColumnIndexOrThrow(_cursor, "recall_disp_fb");
      final CardDeck _result;
      // Only the first row is read; when no row has this id the method returns null, so callers
      // must check for null before using the result.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpMpcDeckName;
        _tmpMpcDeckName = _cursor.getString(_cursorIndexOfMpcDeckName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpCreateDate;
        _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        final String _tmpModDate;
        _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
        final String _tmpDeckArray;
        _tmpDeckArray = _cursor.getString(_cursorIndexOfDeckArray);
        final String _tmpNumberOfDecks;
        _tmpNumberOfDecks = _cursor.getString(_cursorIndexOfNumberOfDecks);
        final String _tmpMixDecks;
        _tmpMixDecks = _cursor.getString(_cursorIndexOfMixDecks);
        final String _tmpMemPos;
        _tmpMemPos = _cursor.getString(_cursorIndexOfMemPos);
        final String _tmpMemDisplayText;
        _tmpMemDisplayText = _cursor.getString(_cursorIndexOfMemDisplayText);
        final String _tmpMemDisplayImage;
        _tmpMemDisplayImage = _cursor.getString(_cursorIndexOfMemDisplayImage);
        final String _tmpMemDisplayCard;
        _tmpMemDisplayCard = _cursor.getString(_cursorIndexOfMemDisplayCard);
        final String _tmpMemDisplaySpeed;
        _tmpMemDisplaySpeed = _cursor.getString(_cursorIndexOfMemDisplaySpeed);
        final String _tmpRecallPos;
        _tmpRecallPos = _cursor.getString(_cursorIndexOfRecallPos);
        final String _tmpRecallDisplayText;
        _tmpRecallDisplayText = _cursor.getString(_cursorIndexOfRecallDisplayText);
        final String _tmpRecallDisplayImage;
        _tmpRecallDisplayImage = _cursor.getString(_cursorIndexOfRecallDisplayImage);
        final String _tmpRecallDisplayCard;
        _tmpRecallDisplayCard = _cursor.getString(_cursorIndexOfRecallDisplayCard);
        final String _tmpRecallDisplaySpeed;
        _tmpRecallDisplaySpeed = _cursor.getString(_cursorIndexOfRecallDisplaySpeed);
        final String _tmpRecallDispFlash;
        _tmpRecallDispFlash = _cursor.getString(_cursorIndexOfRecallDispFlash);
        _result = new CardDeck(_tmpId,_tmpMpcDeckName,_tmpDescription,_tmpCreateDate,_tmpModDate,_tmpDeckArray,_tmpNumberOfDecks,_tmpMixDecks,_tmpMemPos,_tmpMemDisplayText,_tmpMemDisplayImage,_tmpMemDisplayCard,_tmpMemDisplaySpeed,_tmpRecallPos,_tmpRecallDisplayText,_tmpRecallDisplayImage,_tmpRecallDisplayCard,_tmpRecallDisplaySpeed,_tmpRecallDispFlash);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the query, the same order used in `getCount`, and runs
      // even when the column lookups throw.
      _cursor.close();
      _statement.release();
    }
  }
}
