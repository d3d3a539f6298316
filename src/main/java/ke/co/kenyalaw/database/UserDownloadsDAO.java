/*
 * Declares the save and list operations that UserDownloadsDAO_Impl implements.
 */
package ke.co.kenyalaw.database;

import java.util.List;

public interface UserDownloadsDAO {

    void save(UserDownloads media);

    List<UserDownloads> getAll();

    List<UserDownloads> getAllLimit60();
}
