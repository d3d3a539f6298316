/*
 * Runs the AdsTracker operations on the RoomDatabase it is given. Writes go through two statements
 * built once in the constructor, an insert-or-replace for save and a shared delete for deleteAll,
 * each wrapped in its own transaction. Reads run a fixed SELECT, look up column indexes by name
 * and build one AdsTracker per cursor row. Each row's stored milliseconds go back into a Date
 * through Converters, and the 0/1 ACTIVE column becomes a boolean.
 */
package ke.co.kenyalaw.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdsTrackerDAO_Impl implements AdsTrackerDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdsTracker> __insertionAdapterOfAdsTracker;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AdsTrackerDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdsTracker = new EntityInsertionAdapter<AdsTracker>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for an unsaved id of 0, so SQLite picks a new AUTOINCREMENT id;
        // a nonzero id that already exists replaces that row instead of failing. Example: a fresh
        // AdsTracker with id 0 becomes a new row, while one read back with id 7 and saved again
        // overwrites row 7.
        return "INSERT OR REPLACE INTO `ADS_TRACKER` (`id`,`LAST_AD_DATE`,`LAST_AD_TIME`,`AD_DAY`,`ACTIVE`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdsTracker value) {
        stmt.bindLong(1, value.getId());
        // A null lastAdDate becomes a null Long here and is stored as SQL NULL; otherwise the
        // column holds milliseconds since the epoch.
        final Long _tmp = Converters.dateToTimestamp(value.getLastAdDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.getLastAdTime());
        if (value.getAdDay() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAdDay());
        }
        // SQLite has no boolean type, so active is stored as 1 or 0.
        final int _tmp_1 = value.isActive() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete FROM ads_tracker";
        return _query;
      }
    };
  }

  @Override
  public void save(final AdsTracker adsTracker) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert commit or roll back as a unit; endTransaction in finally
    // rolls back if insert throws before setTransactionSuccessful.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdsTracker.insert(adsTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AdsTracker> getAll() {
    final String _sql = "SELECT * FROM ads_tracker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // getColumnIndexOrThrow below throws when a named column is missing; the finally block still
    // closes the cursor and releases the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastAdDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_AD_DATE");
      final int _cursorIndexOfLastAdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_AD_TIME");
      final int _cursorIndexOfAdDay = CursorUtil.getColumnIndexOrThrow(_cursor, "AD_DAY");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTIVE");
      // The list is sized to the row count; an empty table gives an empty list, never null.
      final List<AdsTracker> _result = new ArrayList<AdsTracker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AdsTracker _item;
        _item = new AdsTracker();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Date _tmpLastAdDate;
        final Long _tmp;
        // The null check keeps a NULL LAST_AD_DATE as a null Date instead of reading it as 0,
        // which would give a Date at the epoch.
        if (_cursor.isNull(_cursorIndexOfLastAdDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastAdDate);
        }
        _tmpLastAdDate = Converters.fromTimestamp(_tmp);
        _item.setLastAdDate(_tmpLastAdDate);
        final long _tmpLastAdTime;
        _tmpLastAdTime = _cursor.getLong(_cursorIndexOfLastAdTime);
        _item.setLastAdTime(_tmpLastAdTime);
        final String _tmpAdDay;
        _tmpAdDay = _cursor.getString(_cursorIndexOfAdDay);
        _item.setAdDay(_tmpAdDay);
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        // Any nonzero ACTIVE value reads as true.
        _tmpActive = _tmp_1 != 0;
        _item.setActive(_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AdsTracker> getAllLimit10() {
    // Sorting by id descending and limiting to 10 returns the newest rows first; with ids 1 to 15
    // stored, the result is ids 15 down to 6. Fewer than ten rows returns them all.
    final String _sql = "SELECT * FROM ads_tracker order  by id DESC limit 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastAdDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_AD_DATE");
      final int _cursorIndexOfLastAdTime = CursorUtil.getColumnIndexOrThrow(_cursor, "LAST_AD_TIME");
      final int _cursorIndexOfAdDay = CursorUtil.getColumnIndexOrThrow(_cursor, "AD_DAY");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "ACTIVE");
      final List<AdsTracker> _result = new ArrayList<AdsTracker>(_cursor.getCount());
      // Rows are mapped the same way as in getAll.
      while(_cursor.moveToNext()) {
        final AdsTracker _item;
        _item = new AdsTracker();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Date _tmpLastAdDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastAdDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastAdDate);
        }
        _tmpLastAdDate = Converters.fromTimestamp(_tmp);
        _item.setLastAdDate(_tmpLastAdDate);
        final long _tmpLastAdTime;
        _tmpLastAdTime = _cursor.getLong(_cursorIndexOfLastAdTime);
        _item.setLastAdTime(_tmpLastAdTime);
        final String _tmpAdDay;
        _tmpAdDay = _cursor.getString(_cursorIndexOfAdDay);
        _item.setAdDay(_tmpAdDay);
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp_1 != 0;
        _item.setActive(_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
