/*
 * Drawer screen that shows the constitution page through WebPageActivity.
 */
package ke.co.kenyalaw;

public class KenyaConstitution extends WebPageActivity {
    public KenyaConstitution() {
        super("https://caselaw-portal.example/constitution.html");
    }
}
