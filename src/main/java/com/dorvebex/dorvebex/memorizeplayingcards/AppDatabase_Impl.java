/*
 * Room database implementation for two tables, card_deck and master_deck, in which every column
 * except the integer id is non-null text. createOpenHelper wraps a schema delegate at version 1 in
 * a RoomOpenHelper and hands it to the configured SQLite helper factory. The delegate creates,
 * drops, opens and validates the schema. The invalidation tracker watches both tables, and
 * clearAllTables empties them together in one transaction. The two DAO getters each lazily build
 * one DAO bound to this database and reuse it on every later call.
 */
package com.dorvebex.dorvebex.memorizeplayingcards;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked null check in CardDeckDao() sees a fully built DAO published by
   * another thread; it stays null until first requested.
   */
  private volatile CardDeckDao _cardDeckDao;

  /**
   * Same lazily filled, volatile holder, used by MasterDeckDao().
   */
  private volatile MasterDeckDao _masterDeckDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The Delegate argument 1 is the schema version; RoomOpenHelper calls the delegate methods
    // below while creating, migrating and opening the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All columns but id are NOT NULL with no default, so an insert must supply all eighteen
        // text values; id is assigned by AUTOINCREMENT when left null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_deck` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `create_date` TEXT NOT NULL, `mod_date` TEXT NOT NULL, `deck_array` TEXT NOT NULL, `number_of_decks` TEXT NOT NULL, `mix_decks` TEXT NOT NULL, `mem_pos` TEXT NOT NULL, `mem_disp_text` TEXT NOT NULL, `mem_disp_image` TEXT NOT NULL, `mem_disp_card` TEXT NOT NULL, `mem_disp_speed` TEXT NOT NULL, `recall_pos` TEXT NOT NULL, `recall_disp_text` TEXT NOT NULL, `recall_disp_image` TEXT NOT NULL, `recall_disp_card` TEXT NOT NULL, `recall_disp_speed` TEXT NOT NULL, `recall_disp_fb` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `master_deck` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `create_date` TEXT NOT NULL, `mod_date` TEXT NOT NULL, `card_array` TEXT NOT NULL, `index_array` TEXT NOT NULL, `word_array` TEXT NOT NULL, `override_word_array` TEXT NOT NULL, `image_array` TEXT NOT NULL, `last_pos` TEXT NOT NULL, `disp_text` TEXT NOT NULL, `disp_image` TEXT NOT NULL, `disp_card` TEXT NOT NULL, `disp_speed` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at a single row; the stored
        // string is the same identity hash passed to RoomOpenHelper at the end of the delegate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '387819514097fdd00670350e522e545c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped and room_master_table is left in place; callbacks
        // hear of the destructive migration after both drops.
        _db.execSQL("DROP TABLE IF EXISTS `card_deck`");
        _db.execSQL("DROP TABLE IF EXISTS `master_deck`");
        // mCallbacks is null when none were registered, so each loop is guarded; the indexed loop
        // visits callbacks in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Forwards first-time creation of the file to each registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the handle and starts change tracking before user onOpen callbacks run, so those
        // callbacks find the database already assigned and tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration alters tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 19 equals the number of card_deck columns below. Column arguments are name, SQL
        // type, not-null flag, primary-key position (0 for none) and default; for example id is
        // INTEGER, nullable, key position 1, matching its CREATE statement, which lacks NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCardDeck = new HashMap<String, TableInfo.Column>(19);
        _columnsCardDeck.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("create_date", new TableInfo.Column("create_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mod_date", new TableInfo.Column("mod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("deck_array", new TableInfo.Column("deck_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("number_of_decks", new TableInfo.Column("number_of_decks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mix_decks", new TableInfo.Column("mix_decks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mem_pos", new TableInfo.Column("mem_pos", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mem_disp_text", new TableInfo.Column("mem_disp_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mem_disp_image", new TableInfo.Column("mem_disp_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mem_disp_card", new TableInfo.Column("mem_disp_card", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("mem_disp_speed", new TableInfo.Column("mem_disp_speed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_pos", new TableInfo.Column("recall_pos", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_disp_text", new TableInfo.Column("recall_disp_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_disp_image", new TableInfo.Column("recall_disp_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_disp_card", new TableInfo.Column("recall_disp_card", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_disp_speed", new TableInfo.Column("recall_disp_speed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDeck.put("recall_disp_fb", new TableInfo.Column("recall_disp_fb", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardDeck = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardDeck = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardDeck = new TableInfo("card_deck", _columnsCardDeck, _foreignKeysCardDeck, _indicesCardDeck);
        // Reads the live table's columns, foreign keys and indices so they can be compared with
        // the expected description, whose key and index sets are empty.
        final TableInfo _existingCardDeck = TableInfo.read(_db, "card_deck");
        // Returns at the first mismatch, so master_deck goes unchecked when card_deck differs; the
        // message shows both the expected and the found layout.
        if (! _infoCardDeck.equals(_existingCardDeck)) {
          return new RoomOpenHelper.ValidationResult(false, "card_deck(com.dorvebex.dorvebex.memorizeplayingcards.CardDeck).\n"
                  + " Expected:\n" + _infoCardDeck + "\n"
                  + " Found:\n" + _existingCardDeck);
        }
        // Same check for master_deck with 15 columns, again with id as the only nullable column
        // and the only key column.
        final HashMap<String, TableInfo.Column> _columnsMasterDeck = new HashMap<String, TableInfo.Column>(15);
        _columnsMasterDeck.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("create_date", new TableInfo.Column("create_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("mod_date", new TableInfo.Column("mod_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("card_array", new TableInfo.Column("card_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("index_array", new TableInfo.Column("index_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("word_array", new TableInfo.Column("word_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("override_word_array", new TableInfo.Column("override_word_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("image_array", new TableInfo.Column("image_array", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("last_pos", new TableInfo.Column("last_pos", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("disp_text", new TableInfo.Column("disp_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("disp_image", new TableInfo.Column("disp_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("disp_card", new TableInfo.Column("disp_card", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMasterDeck.put("disp_speed", new TableInfo.Column("disp_speed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMasterDeck = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMasterDeck = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMasterDeck = new TableInfo("master_deck", _columnsMasterDeck, _foreignKeysMasterDeck, _indicesMasterDeck);
        final TableInfo _existingMasterDeck = TableInfo.read(_db, "master_deck");
        if (! _infoMasterDeck.equals(_existingMasterDeck)) {
          return new RoomOpenHelper.ValidationResult(false, "master_deck(com.dorvebex.dorvebex.memorizeplayingcards.MasterDeck).\n"
                  + " Expected:\n" + _infoMasterDeck + "\n"
                  + " Found:\n" + _existingMasterDeck);
        }
        // Reached only when both tables match their expected layouts exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "387819514097fdd00670350e522e545c", "5e2d5951a5cc116ca43cae657ecdc054");
    // File name and open callback come from the Room configuration, and the factory from that same
    // configuration builds the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views, so the tracker observes only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "card_deck","master_deck");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, where the deletes, checkpoint and VACUUM below would
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure in either leaves both tables unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `card_deck`");
      _db.execSQL("DELETE FROM `master_deck`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws: ending the transaction rolls it back unless it was marked
      // successful, then a full write-ahead-log checkpoint runs and its cursor is closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open; otherwise it reclaims the space the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CardDeckDao CardDeckDao() {
    // Fast path reads the volatile field without locking; the second null check inside the lock
    // keeps two racing threads from each creating a DAO.
    if (_cardDeckDao != null) {
      return _cardDeckDao;
    } else {
      synchronized(this) {
        if(_cardDeckDao == null) {
          _cardDeckDao = new CardDeckDao_Impl(this);
        }
        return _cardDeckDao;
      }
    }
  }

  @Override
  public MasterDeckDao MasterDeckDao() {
    // Same double-checked lazy creation as CardDeckDao(), locking on this database instance.
    if (_masterDeckDao != null) {
      return _masterDeckDao;
    } else {
      synchronized(this) {
        if(_masterDeckDao == null) {
          _masterDeckDao = new MasterDeckDao_Impl(this);
        }
        return _masterDeckDao;
      }
    }
  }
}
