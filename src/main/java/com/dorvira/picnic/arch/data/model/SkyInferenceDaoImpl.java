/*
 * Stores and reads SkyInferenceEn rows through a RoomDatabase. Inserts go through one
 * EntityInsertionAdapter inside a transaction. Each read acquires a pooled RoomSQLiteQuery, runs
 * it, maps rows with __entityFromCursor, and then closes the cursor and releases the statement in
 * finally, so both are freed even if mapping throws. getAll and getLatest share one ordering, with
 * uid DESC breaking ties between rows of equal modified_time.
 */
package com.dorvira.picnic.arch.data.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAO over sky_prob_table, in the form Room 1.1 generates for {@link SkyInferenceDao}. Rows
 * come newest first by modified_time, so the latest row is the first row of getAll.
 */
public class SkyInferenceDaoImpl implements SkyInferenceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSkyInferenceEn;

  public SkyInferenceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The six placeholders are bound by position, so the column list in createQuery and the
    // indexes used in bind have to stay in step.
    this.__insertionAdapterOfSkyInferenceEn = new EntityInsertionAdapter<SkyInferenceEn>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that conflicts with an existing row's key replace that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `sky_prob_table`(`uid`,`image_path`,`modified_time`,`image_orientation`,`registered_time`,`probability`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SkyInferenceEn value) {
        // uid and the image path may be null and are then bound as SQL NULL. The other four fields
        // are always bound as values.
        if (value.getUid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getUid());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImagePath());
        }
        stmt.bindLong(3, value.getModifiedTime());
        stmt.bindLong(4, value.getImageOrientation());
        stmt.bindLong(5, value.getRegisteredTime());
        stmt.bindDouble(6, value.getProbability());
      }
    };
  }

  @Override
  public void insert(SkyInferenceEn entry) {
    // endTransaction in finally commits only when setTransactionSuccessful was reached. If the
    // adapter throws, the insert is rolled back and the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSkyInferenceEn.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SkyInferenceEn> getAll() {
    final String _sql = "SELECT * FROM sky_prob_table ORDER BY modified_time DESC, uid DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The cursor's row count is used only to size the list.
      final List<SkyInferenceEn> _result = new ArrayList<SkyInferenceEn>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SkyInferenceEn getLatest() {
    final String _sql = "SELECT * FROM sky_prob_table ORDER BY modified_time DESC, uid DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final SkyInferenceEn _result;
      // An empty table leaves the cursor without a first row, so getLatest returns null.
      if(_cursor.moveToFirst()) {
        _result = __entityFromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM sky_prob_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the 0 branch is only a fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private SkyInferenceEn __entityFromCursor(Cursor _cursor) {
    // Indexes are looked up by column name, so the column order that SELECT * returns does not
    // matter. A missing column throws IllegalArgumentException.
    final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
    final int _cursorIndexOfImagePath = _cursor.getColumnIndexOrThrow("image_path");
    final int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
    final int _cursorIndexOfImageOrientation = _cursor.getColumnIndexOrThrow("image_orientation");
    final int _cursorIndexOfRegisteredTime = _cursor.getColumnIndexOrThrow("registered_time");
    final int _cursorIndexOfProbability = _cursor.getColumnIndexOrThrow("probability");
    final Long _tmpUid;
    if (_cursor.isNull(_cursorIndexOfUid)) {
      _tmpUid = null;
    } else {
      _tmpUid = _cursor.getLong(_cursorIndexOfUid);
    }
    final String _tmpImagePath = _cursor.getString(_cursorIndexOfImagePath);
    final long _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
    final int _tmpImageOrientation = _cursor.getInt(_cursorIndexOfImageOrientation);
    final long _tmpRegisteredTime = _cursor.getLong(_cursorIndexOfRegisteredTime);
    // Probability is read back with getFloat, the type the entity constructor takes.
    final float _tmpProbability = _cursor.getFloat(_cursorIndexOfProbability);
    return new SkyInferenceEn(_tmpUid, _tmpImagePath, _tmpModifiedTime, _tmpImageOrientation, _tmpRegisteredTime, _tmpProbability);
  }
}
