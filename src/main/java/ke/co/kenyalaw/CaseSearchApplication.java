/*
 * onCreate publishes this instance through a static field and builds the Room database, so
 * getmInstance() and getDb() return null until Android has created the application object. The
 * launch flags are plain in-memory fields that reset on each process start.
 */
package ke.co.kenyalaw;

import android.app.Application;

import androidx.room.Room;

import ke.co.kenyalaw.database.AppDatabase;

/**
 * Holds the app-wide state: the launch flags and the one Room database, reached from any screen
 * through getmInstance().
 */
public class CaseSearchApplication extends Application {
    private static CaseSearchApplication mInstance;
    private boolean initialLaunch = true;
    private boolean appLaunched;
    private AppDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Room opens the database file lazily and by default rejects queries on the main thread,
        // so callers run DAO work off it.
        db = Room.databaseBuilder(this, AppDatabase.class, "kenyalaw.db").build();
    }

    public static CaseSearchApplication getmInstance() {
        return mInstance;
    }

    public boolean isInitialLaunch() {
        return initialLaunch;
    }

    public void setInitialLaunch(boolean initialLaunch) {
        this.initialLaunch = initialLaunch;
    }

    public boolean isAppLaunched() {
        return appLaunched;
    }

    public AppDatabase getDb() {
        return db;
    }
}
