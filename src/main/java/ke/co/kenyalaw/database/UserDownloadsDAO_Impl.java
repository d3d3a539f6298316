/*
 * Writes and reads UserDownloads objects as rows of USER_DOWNLOADS through a RoomDatabase. The
 * constructor builds one reusable insert-or-replace adapter, and save runs it inside its own
 * transaction. getAll and getAllLimit60 each run a fixed SELECT and copy every row into a new
 * UserDownloads by column name, with DOWNLOAD_DATE converted through Converters. This DAO has no
 * delete operation.
 */
package ke.co.kenyalaw.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDownloadsDAO_Impl implements UserDownloadsDAO {
  // Shared by the adapter and both queries; each public method first calls its
  // assertNotSuspendingTransaction guard.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserDownloads> __insertionAdapterOfUserDownloads;

  public UserDownloadsDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserDownloads = new EntityInsertionAdapter<UserDownloads>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL for an object still holding id 0, as one built with the full
        // UserDownloads constructor does. A nonzero id that matches an existing row is replaced,
        // not duplicated. Placeholder order must match the bind indexes below.
        return "INSERT OR REPLACE INTO `USER_DOWNLOADS` (`id`,`FILE_NAME`,`FILE_PATH`,`DOWNLOAD_DATE`,`FILE_TYPE`,`DOWNLOAD_DAY`,`DOWNLOAD_ID`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserDownloads value) {
        stmt.bindLong(1, value.id);
        // Null strings take the bindNull branch, so each text column can hold NULL.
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
        // A null result from Converters.dateToTimestamp is stored as NULL, which getAllLimit60
        // then sorts last.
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
        // Bound from a primitive long, so it is never NULL.
        stmt.bindLong(7, value.getDownloadId());
      }
    };
  }

  @Override
  public void save(final UserDownloads media) {
    // Rejects calls made inside a suspending transaction before this blocking one opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserDownloads.insert(media);
      // Skipped if insert throws, in which case endTransaction discards the write.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserDownloads> getAll() {
    final String _sql = "SELECT * FROM USER_DOWNLOADS";
    // Takes no bind arguments; the pooled query object is released in finally once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, and a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_NAME");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_PATH");
      final int _cursorIndexOfDownloadDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DATE");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TYPE");
      final int _cursorIndexOfDownloadDay = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_DAY");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "DOWNLOAD_ID");
      // Capacity is the row count; no rows gives an empty list.
      final List<UserDownloads> _result = new ArrayList<UserDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserDownloads _item;
        _item = new UserDownloads();
        // Assigned directly because UserDownloads has no id setter.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        final Long _tmp;
        // A NULL DOWNLOAD_DATE is checked first so that Converters.fromTimestamp gets null rather
        // than 0.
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
  public List<UserDownloads> getAllLimit60() {
    // Orders by the stored DOWNLOAD_DATE value, largest first, and returns at most 60 rows. SQLite
    // treats NULL as the smallest value, so rows without a date come last. For example, with 75
    // rows stored, the 60 with the largest DOWNLOAD_DATE are returned.
    final String _sql = "SELECT * FROM USER_DOWNLOADS order  by DOWNLOAD_DATE DESC limit 60";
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
      final List<UserDownloads> _result = new ArrayList<UserDownloads>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserDownloads _item;
        _item = new UserDownloads();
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
      // Row order follows the ORDER BY clause, unlike getAll, whose query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
