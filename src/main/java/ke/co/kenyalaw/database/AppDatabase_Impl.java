/*
 * Builds and manages the SQLite database behind AppDatabase. createOpenHelper wires a
 * RoomOpenHelper at schema version 2, whose delegate creates, drops, opens and validates the
 * USER_DOWNLOADS, ADS_TRACKER and TEMPORARY_DOWNLOADS tables, then hands it to the configured
 * open-helper factory. The invalidation tracker watches the same three tables, clearAllTables
 * empties them, and each DAO accessor builds its DAO on first use and reuses it after. Table
 * names, columns and the identity string must agree across createAllTables, dropAllTables,
 * onValidateSchema and createInvalidationTracker, or opening fails validation.
 */
package ke.co.kenyalaw.database;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // These fields are volatile so that a DAO published inside the synchronized block is seen fully
  // built by threads that read it without the lock.
  private volatile UserDownloadsDAO _userDownloadsDAO;

  private volatile AdsTrackerDAO _adsTrackerDAO;

  private volatile TemporaryDownloadsDAO _temporaryDownloadsDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) is the schema version; RoomOpenHelper compares it with the stored database
    // version to decide whether to create, migrate or just open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each entity table has an AUTOINCREMENT id and stores dates as INTEGER. DOWNLOAD_ID and
        // the ADS_TRACKER time and flag are NOT NULL, and the two download tables share one column
        // layout.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USER_DOWNLOADS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FILE_NAME` TEXT, `FILE_PATH` TEXT, `DOWNLOAD_DATE` INTEGER, `FILE_TYPE` TEXT, `DOWNLOAD_DAY` TEXT, `DOWNLOAD_ID` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ADS_TRACKER` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `LAST_AD_DATE` INTEGER, `LAST_AD_TIME` INTEGER NOT NULL, `AD_DAY` TEXT, `ACTIVE` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TEMPORARY_DOWNLOADS` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `FILE_NAME` TEXT, `FILE_PATH` TEXT, `DOWNLOAD_DATE` INTEGER, `FILE_TYPE` TEXT, `DOWNLOAD_DAY` TEXT, `DOWNLOAD_ID` INTEGER NOT NULL)");
        // The master table stores the identity string; RoomOpenHelper is given the same string
        // below and checks it on open to detect a schema that differs from this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8f97d571ed3a61b1c268f89507873b9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops every table, then tells each callback about the destructive migration, which lets
        // RoomOpenHelper rebuild the schema from scratch.
        _db.execSQL("DROP TABLE IF EXISTS `USER_DOWNLOADS`");
        _db.execSQL("DROP TABLE IF EXISTS `ADS_TRACKER`");
        _db.execSQL("DROP TABLE IF EXISTS `TEMPORARY_DOWNLOADS`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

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
        // Stores the open database and starts change tracking on it before any user onOpen
        // callback runs, so callbacks see both in place.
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
        // Removes full-text sync triggers before migrations run; no shadow tables are declared in
        // createInvalidationTracker.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, SQL type, NOT NULL flag, primary-key position (1
        // for id, 0 otherwise), default value and origin. The map is compared with TableInfo.read
        // of the live table.
        final HashMap<String, TableInfo.Column> _columnsUserDownloads = new HashMap<String, TableInfo.Column>(7);
        _columnsUserDownloads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("FILE_NAME", new TableInfo.Column("FILE_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("FILE_PATH", new TableInfo.Column("FILE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("DOWNLOAD_DATE", new TableInfo.Column("DOWNLOAD_DATE", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("FILE_TYPE", new TableInfo.Column("FILE_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("DOWNLOAD_DAY", new TableInfo.Column("DOWNLOAD_DAY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDownloads.put("DOWNLOAD_ID", new TableInfo.Column("DOWNLOAD_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indexes are expected on any table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDownloads = new TableInfo("USER_DOWNLOADS", _columnsUserDownloads, _foreignKeysUserDownloads, _indicesUserDownloads);
        final TableInfo _existingUserDownloads = TableInfo.read(_db, "USER_DOWNLOADS");
        // The first table whose live layout differs stops validation with a message showing both
        // layouts, so later tables are not checked.
        if (! _infoUserDownloads.equals(_existingUserDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "USER_DOWNLOADS(ke.co.kenyalaw.database.UserDownloads).\n"
                  + " Expected:\n" + _infoUserDownloads + "\n"
                  + " Found:\n" + _existingUserDownloads);
        }
        final HashMap<String, TableInfo.Column> _columnsAdsTracker = new HashMap<String, TableInfo.Column>(5);
        _columnsAdsTracker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsTracker.put("LAST_AD_DATE", new TableInfo.Column("LAST_AD_DATE", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsTracker.put("LAST_AD_TIME", new TableInfo.Column("LAST_AD_TIME", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsTracker.put("AD_DAY", new TableInfo.Column("AD_DAY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdsTracker.put("ACTIVE", new TableInfo.Column("ACTIVE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdsTracker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdsTracker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdsTracker = new TableInfo("ADS_TRACKER", _columnsAdsTracker, _foreignKeysAdsTracker, _indicesAdsTracker);
        final TableInfo _existingAdsTracker = TableInfo.read(_db, "ADS_TRACKER");
        if (! _infoAdsTracker.equals(_existingAdsTracker)) {
          return new RoomOpenHelper.ValidationResult(false, "ADS_TRACKER(ke.co.kenyalaw.database.AdsTracker).\n"
                  + " Expected:\n" + _infoAdsTracker + "\n"
                  + " Found:\n" + _existingAdsTracker);
        }
        final HashMap<String, TableInfo.Column> _columnsTemporaryDownloads = new HashMap<String, TableInfo.Column>(7);
        _columnsTemporaryDownloads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("FILE_NAME", new TableInfo.Column("FILE_NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("FILE_PATH", new TableInfo.Column("FILE_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("DOWNLOAD_DATE", new TableInfo.Column("DOWNLOAD_DATE", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("FILE_TYPE", new TableInfo.Column("FILE_TYPE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("DOWNLOAD_DAY", new TableInfo.Column("DOWNLOAD_DAY", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTemporaryDownloads.put("DOWNLOAD_ID", new TableInfo.Column("DOWNLOAD_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemporaryDownloads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemporaryDownloads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemporaryDownloads = new TableInfo("TEMPORARY_DOWNLOADS", _columnsTemporaryDownloads, _foreignKeysTemporaryDownloads, _indicesTemporaryDownloads);
        final TableInfo _existingTemporaryDownloads = TableInfo.read(_db, "TEMPORARY_DOWNLOADS");
        if (! _infoTemporaryDownloads.equals(_existingTemporaryDownloads)) {
          return new RoomOpenHelper.ValidationResult(false, "TEMPORARY_DOWNLOADS(ke.co.kenyalaw.database.TemporaryDownloads).\n"
                  + " Expected:\n" + _infoTemporaryDownloads + "\n"
                  + " Found:\n" + _existingTemporaryDownloads);
        }
        // This is reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "f8f97d571ed3a61b1c268f89507873b9", "8854160c855e2e1eaa467a2311f7813c");
    // The database name and open callback from the configuration go into the helper config, and
    // the factory in the configuration decides which SQLite helper is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no full-text shadow tables and no views depend on the three observed
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "USER_DOWNLOADS","ADS_TRACKER","TEMPORARY_DOWNLOADS");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below are
    // blocking work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `USER_DOWNLOADS`");
      _db.execSQL("DELETE FROM `ADS_TRACKER`");
      _db.execSQL("DELETE FROM `TEMPORARY_DOWNLOADS`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending changes into the main
      // file, and VACUUM then shrinks it. VACUUM is skipped while a transaction is still open
      // because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDownloadsDAO userDownloadsDAO() {
    // Double-checked locking: the unlocked read returns quickly once the DAO exists, and the
    // locked recheck stops two threads from each building one.
    if (_userDownloadsDAO != null) {
      return _userDownloadsDAO;
    } else {
      synchronized(this) {
        if(_userDownloadsDAO == null) {
          _userDownloadsDAO = new UserDownloadsDAO_Impl(this);
        }
        return _userDownloadsDAO;
      }
    }
  }

  @Override
  public AdsTrackerDAO adsTrackerDAO() {
    // Uses the same lazy, single-instance pattern as userDownloadsDAO.
    if (_adsTrackerDAO != null) {
      return _adsTrackerDAO;
    } else {
      synchronized(this) {
        if(_adsTrackerDAO == null) {
          _adsTrackerDAO = new AdsTrackerDAO_Impl(this);
        }
        return _adsTrackerDAO;
      }
    }
  }

  @Override
  public TemporaryDownloadsDAO temporaryDownloadsDAO() {
    // Uses the same lazy, single-instance pattern as userDownloadsDAO.
    if (_temporaryDownloadsDAO != null) {
      return _temporaryDownloadsDAO;
    } else {
      synchronized(this) {
        if(_temporaryDownloadsDAO == null) {
          _temporaryDownloadsDAO = new TemporaryDownloadsDAO_Impl(this);
        }
        return _temporaryDownloadsDAO;
      }
    }
  }
}
