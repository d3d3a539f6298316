/*
 * Drawer screen that shows the gazette notices page through WebPageActivity.
 */
package ke.co.kenyalaw;

public class GazetteNotices extends WebPageActivity {
    public GazetteNotices() {
        super("https://caselaw-portal.example/gazettenotices.html");
    }
}
