/*
 * Declares saving, clearing and listing of AdsTracker rows.
 */
package ke.co.kenyalaw.database;

import java.util.List;

public interface AdsTrackerDAO {

    void save(AdsTracker adsTracker);

    void deleteAll();


    List<AdsTracker> getAll();

    List<AdsTracker> getAllLimit10();
}
