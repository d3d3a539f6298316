/*
 * Drawer screen that shows the laws of Kenya page through WebPageActivity.
 */
package ke.co.kenyalaw;

public class LawsOfKenya extends WebPageActivity {
    public LawsOfKenya() {
        super("https://caselaw-portal.example/lawsofkenya.html");
    }
}
