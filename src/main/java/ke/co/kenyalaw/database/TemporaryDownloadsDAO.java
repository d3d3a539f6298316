/*
 * Declares saving, deleting one or all, and listing all or four TemporaryDownloads rows.
 */
package ke.co.kenyalaw.database;

import java.util.List;

public interface TemporaryDownloadsDAO {

    void save(TemporaryDownloads temporaryDownloads);

    List<TemporaryDownloads> getAll();

    List<TemporaryDownloads> getAllLimit4();

    void delete(TemporaryDownloads temporaryDownloads);

    void deleteAll();
}
