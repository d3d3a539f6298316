/*
 * Declares the app's Room database and its three DAO accessors, which AppDatabase_Impl creates
 * lazily, once each.
 */
package ke.co.kenyalaw.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDownloadsDAO userDownloadsDAO();
    public abstract AdsTrackerDAO adsTrackerDAO();
    public abstract TemporaryDownloadsDAO temporaryDownloadsDAO();
}
