/*
 * Parameterized Robolectric test: each row pairs a drawer screen with its expected toolbar title
 * and the page file name at the end of its URL. The single test builds the screen and checks the
 * WebView's last loaded URL, JavaScript setting and toolbar title. It then presses Up and expects
 * the screen to finish. The title is not set in WebPageActivity, so it comes from the activity's
 * own label.
 */
package ke.co.kenyalaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** Job 10: each drawer screen shows its page under its title, and Up leaves it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DrawerScreensTest {
    private final Class<? extends AppCompatActivity> screen;
    private final String title;
    private final String page;

    public DrawerScreensTest(Class<? extends AppCompatActivity> screen, String title, String page) {
        this.screen = screen;
        this.title = title;
        this.page = page;
    }

    /**
     * Each run is named by its title, so a failure names the screen.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return Arrays.asList(
                new Object[]{GazetteNotices.class, "Gazette Notices", "gazettenotices.html"},
                new Object[]{LawsOfKenya.class, "Laws of Kenya", "lawsofkenya.html"},
                new Object[]{KenyaConstitution.class, "Constitution", "constitution.html"},
                new Object[]{AmmendmentActs.class, "Amendment Acts", "amendmentacts.html"});
    }

    @Test
    public void showsItsPageAndUpFinishes() {
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // All four screens share the same site prefix and differ only in the page name.
        assertEquals("https://caselaw-portal.example/" + page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(title, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        // Up reaches onOptionsItemSelected, which calls onBackPressed, and that finishes the
        // screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
