/*
 * Drawer screen that shows the amendment acts page through WebPageActivity.
 */
package ke.co.kenyalaw;

public class AmmendmentActs extends WebPageActivity {
    public AmmendmentActs() {
        super("https://caselaw-portal.example/amendmentacts.html");
    }
}
