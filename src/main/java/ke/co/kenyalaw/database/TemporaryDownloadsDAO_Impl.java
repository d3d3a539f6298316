/*
 * Saves, deletes and lists TemporaryDownloads objects as rows of the TEMPORARY_DOWNLOADS table
 * through a RoomDatabase. The constructor builds three reusable statements, one for
 * insert-or-replace, one for delete by id and one for delete all, and each write method runs its
 * statement inside its own transaction. The two read methods run a fixed SELECT and copy each row
 * into a new TemporaryDownloads, looking up columns by name. DOWNLOAD_DATE passes through
 * Converters in both directions.
 */
package ke.co.kenyalaw.database;

import android.database.Cursor;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class TemporaryDownloadsDAO_Impl implements TemporaryDownloadsDAO {
  // Shared by every statement and query below; each public method first calls its
  // assertNotSuspendingTransaction guard.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TemporaryDownloads> __insertionAdapterOfTemporaryDownloads;

  private final EntityDeletionOrUpdateAdapter<TemporaryDownloads> __deletionAdapterOfTemporaryDownloads;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TemporaryDownloadsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTemporaryDownloads = new EntityInsertionAdapter<TemporaryDownloads>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 follow this column list, and bind below must fill them in the same
        // order. nullif(?, 0) writes NULL when id is 0, so an object whose id was never set
        // carries no explicit key. When a nonzero id matches an existing row, INSERT OR REPLACE
        // deletes that row and inserts the new one.
        return "INSERT OR REPLACE INTO `TEMPORARY_DOWNLOADS` (`id`,`FILE_NAME`,`FILE_PATH`,`DOWNLOAD_DATE`,`FILE_TYPE`,`DOWNLOAD_DAY`,`DOWNLOAD_ID`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemporaryDownloads value) {
        stmt.bindLong(1, value.id);
        // Each nullable String gets an explicit bindNull branch, so a missing name, path, type or
        // day is stored as NULL.
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        // The Date is converted through Converters.dateToTimestamp, and a null result is stored as
        // NULL.
        final Long _tmp = Converters.dateToTimestamp(value.getDownloadDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getFileType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileType());
        }
        if (value.getDownloadDay() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadDay());
        }
        // DOWNLOAD_ID comes from a primitive long, so it is always bound and never NULL.
        stmt.bindLong(7, value.getDownloadId());
      }
    };
    this.__deletionAdapterOfTemporaryDownloads = new EntityDeletionOrUpdateAdapter<TemporaryDownloads>(__db) {
      @Override
      public String createQuery() {
        // Only id is matched; the other fields of the passed object play no part, and an id with
        // no matching row deletes nothing.
        return "DELETE FROM `TEMPORARY_DOWNLOADS` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TemporaryDownloads value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole table.
        final String _query = "delete FROM TEMPORARY_DOWNLOADS";
        return _query;
      }
    };
  }

  @Override
  public void save(final TemporaryDownloads media) {
    // Rejects calls made from inside a suspending transaction before this blocking transaction
    // opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTemporaryDownloads.insert(media);
      // If insert throws, this line is skipped and endTransaction rolls the write back. The same
      // pattern guards delete and deleteAll.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TemporaryDownloads media) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTemporaryDownloads.handle(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back to SharedSQLiteStatement even when the delete fails.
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
  public List<TemporaryDownloads> getAll() {
    final String _sql = "SELECT * FROM TEMPORARY_DOWNLOADS";
    // Takes no bind arguments. The query object comes from a pool, and finally returns it with
    // release after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter, but a missing
      // column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_NAME");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_PATH");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DATE");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TYPE");
      final int _cursorIndexOfDownloadDay = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DAY");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_ID");
      // Capacity is set to the row count; an empty table yields an empty list rather than null.
      final List<TemporaryDownloads> _result = new ArrayList<TemporaryDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemporaryDownloads _item;
        _item = new TemporaryDownloads();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        final Long _tmp;
        // A NULL DOWNLOAD_DATE is tested explicitly so that Converters.fromTimestamp receives null
        // instead of the 0 a plain getLong read would give.
        if (_cursor.isNull(_cursorIndexOfDownloadDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDownloadDate);
        }
        _item.setDownloadDate(Converters.fromTimestamp(_tmp));
        _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _item.setDownloadDay(_cursor.getString(_cursorIndexOfDownloadDay));
        _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TemporaryDownloads> getAllLimit4() {
    // Returns at most four rows, highest id first. For example, with ids 1 to 6 stored it returns
    // 6, 5, 4, 3; with fewer than four rows it returns all of them.
    final String _sql = "SELECT * FROM TEMPORARY_DOWNLOADS order  by id DESC limit 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_NAME");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_PATH");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DATE");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TYPE");
      final int _cursorIndexOfDownloadDay = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DAY");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_ID");
      final List<TemporaryDownloads> _result = new ArrayList<TemporaryDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TemporaryDownloads _item;
        _item = new TemporaryDownloads();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDownloadDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDownloadDate);
        }
        _item.setDownloadDate(Converters.fromTimestamp(_tmp));
        _item.setFileType(_cursor.getString(_cursorIndexOfFileType));
        _item.setDownloadDay(_cursor.getString(_cursorIndexOfDownloadDay));
        _item.setDownloadId(_cursor.getLong(_cursorIndexOfDownloadId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
