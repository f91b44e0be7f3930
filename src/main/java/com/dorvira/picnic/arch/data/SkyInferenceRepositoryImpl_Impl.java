/*
 * Sets up the Room-backed SQLite store for one table, `sky_prob_table`, and hands out its single
 * DAO. `createOpenHelper` wraps a schema delegate in a `RoomOpenHelper`: the delegate creates the
 * schema, drops it, forwards create and open events to registered callbacks, and checks an
 * existing table against the expected layout after a migration. The invalidation tracker watches
 * the same table, so observers learn about writes. `clearAllTables` and `getDao` both rely on the
 * helper built here.
 */
package com.dorvira.picnic.arch.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.dorvira.picnic.arch.data.model.SkyInferenceDao;
import com.dorvira.picnic.arch.data.model.SkyInferenceDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class SkyInferenceRepositoryImpl_Impl extends SkyInferenceRepositoryImpl {
  /**
   * Volatile so that the unlocked null check in `getDao` sees a fully built DAO written by another
   * thread.
   */
  private volatile SkyInferenceDao skyInferenceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed at the end matches the value written into
    // `room_master_table` on creation, and `RoomOpenHelper` checks the stored value against it
    // when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sky_prob_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `image_path` TEXT NOT NULL, `modified_time` INTEGER NOT NULL, `image_orientation` INTEGER NOT NULL, `registered_time` INTEGER NOT NULL, `probability` REAL NOT NULL)");
        // Unique index: a second row whose `image_path` is already stored violates this index, so
        // each path has at most one row.
        _db.execSQL("CREATE UNIQUE INDEX `index_sky_prob_table_image_path` ON `sky_prob_table` (`image_path`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at this id even if the schema is created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6cf59e7146f344d9a95ab3528b11398d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; `room_master_table` is left for the helper to rewrite.
        _db.execSQL("DROP TABLE IF EXISTS `sky_prob_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (SkyInferenceRepositoryImpl_Impl.this.mCallbacks != null) {
          final int _size = SkyInferenceRepositoryImpl_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            SkyInferenceRepositoryImpl_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and the invalidation tracker are set up before any user callback
        // runs, so callbacks that query or observe already find them in place.
        SkyInferenceRepositoryImpl_Impl.this.mDatabase = _db;
        SkyInferenceRepositoryImpl_Impl.this.internalInitInvalidationTracker(_db);
        if (SkyInferenceRepositoryImpl_Impl.this.mCallbacks != null) {
          final int _size = SkyInferenceRepositoryImpl_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i ++) {
            SkyInferenceRepositoryImpl_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSkyProbTable = new HashMap<String, TableInfo.Column>(6);
        // Arguments are name, SQLite type, not-null flag and primary-key position. Only `uid` has
        // position 1, and it is nullable because it is an autoincrement key.
        _columnsSkyProbTable.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsSkyProbTable.put("image_path", new TableInfo.Column("image_path", "TEXT", true, 0));
        _columnsSkyProbTable.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0));
        _columnsSkyProbTable.put("image_orientation", new TableInfo.Column("image_orientation", "INTEGER", true, 0));
        _columnsSkyProbTable.put("registered_time", new TableInfo.Column("registered_time", "INTEGER", true, 0));
        _columnsSkyProbTable.put("probability", new TableInfo.Column("probability", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkyProbTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkyProbTable = new HashSet<TableInfo.Index>(1);
        _indicesSkyProbTable.add(new TableInfo.Index("index_sky_prob_table_image_path", true, Arrays.asList("image_path")));
        final TableInfo _infoSkyProbTable = new TableInfo("sky_prob_table", _columnsSkyProbTable, _foreignKeysSkyProbTable, _indicesSkyProbTable);
        final TableInfo _existingSkyProbTable = TableInfo.read(_db, "sky_prob_table");
        // Any difference in columns, types, nullability, key positions or the unique index makes
        // the check fail. Opening then stops with both layouts in the message.
        if (! _infoSkyProbTable.equals(_existingSkyProbTable)) {
          throw new IllegalStateException("Migration didn't properly handle sky_prob_table(com.dorvira.picnic.arch.data.dao.SkyInferenceEn).\n"
                  + " Expected:\n" + _infoSkyProbTable + "\n"
                  + " Found:\n" + _existingSkyProbTable);
        }
      }
    }, "6cf59e7146f344d9a95ab3528b11398d", "b4c9ce2b2b0bf26cc09abd7d50b923cf");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only `sky_prob_table` is tracked, so observers are notified only for writes to that table.
    return new InvalidationTracker(this, "sky_prob_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, checkpoint and VACUUM below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sky_prob_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction has ended, so the committed delete is copied out
      // of the write-ahead log. VACUUM cannot run inside a transaction, so it is skipped while an
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SkyInferenceDao getDao() {
    // Fast path with no lock; only the first callers take the monitor, and the second check stops
    // two DAOs from being built.
    if (skyInferenceDao != null) {
      return skyInferenceDao;
    } else {
      synchronized(this) {
        if(skyInferenceDao == null) {
          skyInferenceDao = new SkyInferenceDaoImpl(this);
        }
        return skyInferenceDao;
      }
    }
  }
}
