/*
 * Implements MasterDeckDao on top of a RoomDatabase. The constructor builds three reusable
 * statement helpers for insert, update and delete-all, all tied to the same database. Each write
 * method runs its helper inside a transaction that is marked successful only after the statement
 * returns and is ended in finally, so an exception rolls the write back. The read method runs the
 * LIMIT 1 query, looks up each column's index by name, and builds at most one MasterDeck from the
 * first row. The column order in the insert and update SQL must match the slot numbers their bind
 * methods fill.
 */
package com.dorvebex.dorvebex.memorizeplayingcards;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class MasterDeckDao_Impl implements MasterDeckDao {
  /**
   * The database that every helper and method runs against; transactions begin and end on it, and
   * it is the only state the methods share.
   */
  private final RoomDatabase __db;

  /**
   * Its SQL and its bind slots are kept in step: slot n always receives the column at position n
   * of the insert column list.
   */
  private final EntityInsertionAdapter<MasterDeck> __insertionAdapterOfMasterDeck;

  /**
   * Its handle method returns the number of rows the UPDATE changed, which updateMasterDeck passes
   * back to its caller.
   */
  private final EntityDeletionOrUpdateAdapter<MasterDeck> __updateAdapterOfMasterDeck;

  /**
   * A single compiled DELETE that each call acquires and releases, so repeated calls reuse one
   * statement rather than compiling it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMasterAll;

  public MasterDeckDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMasterDeck = new EntityInsertionAdapter<MasterDeck>(__db) {
      // OR ABORT makes a constraint conflict, such as inserting an id that already exists, fail
      // the statement instead of replacing the stored row.
      @Override
      public String createQuery() {
        // The 15 placeholders follow this column list, and bind() fills them in the same order.
        return "INSERT OR ABORT INTO `master_deck` (`id`,`name`,`description`,`create_date`,`mod_date`,`card_array`,`index_array`,`word_array`,`override_word_array`,`image_array`,`last_pos`,`disp_text`,`disp_image`,`disp_card`,`disp_speed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // All slots except slot 1 are text columns, so binding two values in swapped order would
      // store them in the wrong columns without raising any error.
      @Override
      public void bind(SupportSQLiteStatement stmt, MasterDeck value) {
        // A null id is bound as SQL NULL, so AUTOINCREMENT assigns the new id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Slots 2 to 15 each take one String property; a null getter result is bound as SQL NULL,
        // and any other value is bound as text.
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
        if (value.getCardArray() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCardArray());
        }
        if (value.getIndexArray() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIndexArray());
        }
        if (value.getWordArray() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWordArray());
        }
        if (value.getOverrideWordArray() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOverrideWordArray());
        }
        if (value.getImageArray() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageArray());
        }
        if (value.getLastPos() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastPos());
        }
        if (value.getDisplayText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDisplayText());
        }
        if (value.getDisplayImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDisplayImage());
        }
        if (value.getDisplayCard() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDisplayCard());
        }
        if (value.getDisplaySpeed() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDisplaySpeed());
        }
      }
    };
    // The UPDATE writes every column, id included, from the object and finds the row by that same
    // id, so the row keeps its id while all other columns are overwritten.
    this.__updateAdapterOfMasterDeck = new EntityDeletionOrUpdateAdapter<MasterDeck>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `master_deck` SET `id` = ?,`name` = ?,`description` = ?,`create_date` = ?,`mod_date` = ?,`card_array` = ?,`index_array` = ?,`word_array` = ?,`override_word_array` = ?,`image_array` = ?,`last_pos` = ?,`disp_text` = ?,`disp_image` = ?,`disp_card` = ?,`disp_speed` = ? WHERE `id` = ?";
      }

      // Slots 1 to 15 follow the same order as the insert binding; the UPDATE adds only the WHERE
      // slot at the end.
      @Override
      public void bind(SupportSQLiteStatement stmt, MasterDeck value) {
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
        if (value.getCardArray() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCardArray());
        }
        if (value.getIndexArray() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIndexArray());
        }
        if (value.getWordArray() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWordArray());
        }
        if (value.getOverrideWordArray() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOverrideWordArray());
        }
        if (value.getImageArray() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageArray());
        }
        if (value.getLastPos() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLastPos());
        }
        if (value.getDisplayText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDisplayText());
        }
        if (value.getDisplayImage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDisplayImage());
        }
        if (value.getDisplayCard() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDisplayCard());
        }
        if (value.getDisplaySpeed() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDisplaySpeed());
        }
        // Slot 16 selects the row in WHERE; a null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getId());
        }
      }
    };
    // Takes no arguments, so there is nothing to bind between acquire and execute.
    this.__preparedStmtOfDeleteMasterAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM master_deck";
        return _query;
      }
    };
  }

  /**
   * Returns the row id SQLite assigned to the new row. If the insert throws, the transaction is
   * never marked successful and nothing is kept.
   */
  @Override
  public long insertMasterDeck(MasterDeck deck) {
    // Fails fast when called from inside a suspending Room transaction, which this blocking call
    // cannot take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMasterDeck.insertAndReturnId(deck);
      // Reached only when the insert did not throw; endTransaction in the finally block then
      // commits, and on any other path it rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * With a single object the total is 0 or 1. For example, a deck whose id is 3 gives 1 when row 3
   * exists, and a deck with a null id gives 0.
   */
  @Override
  public int updateMasterDeck(MasterDeck deck) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMasterDeck.handle(deck);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows removed, for example 1 when the single master row existed and 0 on
   * an empty table.
   */
  @Override
  public int deleteMasterAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released after it ends, so it
    // goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMasterAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes last, so the statement is never handed out again while the transaction that
      // used it is still open.
      __preparedStmtOfDeleteMasterAll.release(_stmt);
    }
  }

  /**
   * Reads at most one row. Which row that is, when more than one exists, is left to SQLite because
   * the query has no ORDER BY.
   */
  @Override
  public MasterDeck getMasterFirstRecord() {
    final String _sql = "SELECT * FROM master_deck LIMIT 1";
    // Created with zero arguments because the SQL has no placeholders; the statement is released
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name rather than position, so if a column is missing the
      // call throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMpcDeckName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModDate = CursorUtil.getColumnIndexOrThrow(_cursor, "mod_date");
      final int _cursorIndexOfCardArray = CursorUtil.getColumnIndexOrThrow(_cursor, "card_array");
      final int _cursorIndexOfIndexArray = CursorUtil.getColumnIndexOrThrow(_cursor, "index_array");
      final int _cursorIndexOfWordArray = CursorUtil.getColumnIndexOrThrow(_cursor, "word_array");
      final int _cursorIndexOfOverrideWordArray = CursorUtil.getColumnIndexOrThrow(_cursor, "override_word_array");
      final int _cursorIndexOfImageArray = CursorUtil.getColumnIndexOrThrow(_cursor, "image_array");
      final int _cursorIndexOfLastPos = CursorUtil.getColumnIndexOrThrow(_cursor, "last_pos");
      final int _cursorIndexOfDisplayText = CursorUtil.getColumnIndexOrThrow(_cursor, "disp_text");
      final int _cursorIndexOfDisplayImage = CursorUtil.getColumnIndexOrThrow(_cursor, "disp_image");
      final int _cursorIndexOfDisplayCard = CursorUtil.getColumnIndexOrThrow(_cursor, "disp_card");
      final int _cursorIndexOfDisplaySpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "disp_speed");
      final MasterDeck _result;
      // moveToFirst returns false on an empty table; otherwise only the first row is read.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        // The id is checked with isNull first because getLong would turn a NULL id into 0 rather
        // than null.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpMpcDeckName;
        // The text columns use getString, which returns null for a NULL value.
        _tmpMpcDeckName = _cursor.getString(_cursorIndexOfMpcDeckName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpCreateDate;
        _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        final String _tmpModDate;
        _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
        final String _tmpCardArray;
        _tmpCardArray = _cursor.getString(_cursorIndexOfCardArray);
        final String _tmpIndexArray;
        _tmpIndexArray = _cursor.getString(_cursorIndexOfIndexArray);
        final String _tmpWordArray;
        _tmpWordArray = _cursor.getString(_cursorIndexOfWordArray);
        final String _tmpOverrideWordArray;
        _tmpOverrideWordArray = _cursor.getString(_cursorIndexOfOverrideWordArray);
        final String _tmpImageArray;
        _tmpImageArray = _cursor.getString(_cursorIndexOfImageArray);
        final String _tmpLastPos;
        _tmpLastPos = _cursor.getString(_cursorIndexOfLastPos);
        final String _tmpDisplayText;
        _tmpDisplayText = _cursor.getString(_cursorIndexOfDisplayText);
        final String _tmpDisplayImage;
        _tmpDisplayImage = _cursor.getString(_cursorIndexOfDisplayImage);
        final String _tmpDisplayCard;
        _tmpDisplayCard = _cursor.getString(_cursorIndexOfDisplayCard);
        final String _tmpDisplaySpeed;
        _tmpDisplaySpeed = _cursor.getString(_cursorIndexOfDisplaySpeed);
        // The arguments are passed in the order of MasterDeck's constructor parameters, not the
        // order of the columns in the table.
        _result = new MasterDeck(_tmpId,_tmpMpcDeckName,_tmpDescription,_tmpCreateDate,_tmpModDate,_tmpCardArray,_tmpIndexArray,_tmpWordArray,_tmpOverrideWordArray,_tmpImageArray,_tmpLastPos,_tmpDisplayText,_tmpDisplayImage,_tmpDisplayCard,_tmpDisplaySpeed);
      } else {
        // An empty table gives null; callers then create the master deck.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including when a column lookup throws, so the cursor is closed and the
      // pooled query statement is returned.
      _cursor.close();
      _statement.release();
    }
  }
}
