/*
 * Drives MainActivity under Robolectric to check the search screen. Its WebViewClient sends case
 * links to a separate screen and lets other links load in place, and a wait overlay and retry
 * button surround page loads and errors. It also covers the drawer items, the share chooser, the
 * download and exit buttons, and the back key. Each test gets a fresh activity from start().
 * settle() advances the main looper while drawing frames, so drawer slides and dialog dismissals
 * finish before the assertions. pick() opens the drawer, chooses an item and returns the next
 * started intent, so every drawer check also confirms that the drawer closes.
 */
package ke.co.kenyalaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.pedant.SweetAlert.SweetAlertDialog;
import ke.co.kenyalaw.models.CaseResult;

/** Jobs 2, 9 and 11: the search page's links, the drawer, exit and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the activity loads when built. Tests compare the WebView's last loaded URL with it
     * to show either that nothing else was loaded or that a retry reloaded it.
     */
    private static final String START = "https://caselaw-portal.example/caseskenya.html";
    private MainActivity activity;
    private WebView webView;
    private DrawerLayout drawer;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the WebView has already been given START and
        // its client by the time the tests read them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    /** Lets animations run: the drawer slides only as frames are drawn. */
    private void settle() {
        // A 1x1 bitmap is enough because the drawing only drives frame-based animation; no pixels
        // are inspected.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms each make one simulated second, which the drawer assertions rely on
        // to see a finished slide.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private Intent nextStarted() {
        // Pops the next started intent, or gives null when there is none, which the tests use to
        // show that a tap started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void caseLinkOpensCaseScreenAndOtherLinksLoadInPlace() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String link = "http://kenyalaw.org/caselaw/cases/view/123456/";

        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent opened = nextStarted();
        assertEquals(SearchResultsHtml.class.getName(), opened.getComponent().getClassName());
        CaseResult caseResult = new Gson().fromJson(opened.getStringExtra("caseResult"), CaseResult.class);
        assertEquals(link, caseResult.getMainUrl());
        // The case id 123456 moves from the view path into the export path, with pdf as the last
        // segment.
        assertEquals("http://kenyalaw.org/caselaw/cases/export/123456/pdf", caseResult.getPdfUrl());
        // The WebView still holds START, so the case link was not loaded in place.
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());

        // A link outside the case pattern gives false and starts nothing, which leaves navigation
        // to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://caselaw-portal.example/page2.html"));
        assertNull(nextStarted());
    }

    @Test
    public void waitShowsWhileLoadingAndErrorShowsRetryThatReloads() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View waitLayout = activity.findViewById(R.id.waitLayout);
        // Finishing a page hides the overlay and starting one shows it again, so these two calls
        // must stay in this order for both checks to mean anything.
        client.onPageFinished(webView, START);
        assertEquals(View.GONE, waitLayout.getVisibility());
        client.onPageStarted(webView, START, null);
        assertEquals(View.VISIBLE, waitLayout.getVisibility());
        // A host lookup error hides both the WebView and the overlay and reveals the retry layout.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, waitLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLayout).getVisibility());

        // Retry reloads START and swaps the layouts back.
        activity.findViewById(R.id.button).performClick();
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonLayout).getVisibility());
    }

    private Intent pick(int itemId) {
        // Opens the drawer with the menu button, then settles so that isDrawerOpen reports the
        // finished slide.
        activity.findViewById(R.id.menuButton).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Fires the NavigationView's item selection listener as a tap on that item would.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return nextStarted();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndShare() {
        // Search cases is the current screen, so choosing it only closes the drawer and starts
        // nothing.
        assertNull(pick(R.id.nav_search_cases));
        assertEquals(MyDownloads.class.getName(), pick(R.id.nav_downloads).getComponent().getClassName());
        assertEquals(GazetteNotices.class.getName(), pick(R.id.nav_gazette_notices).getComponent().getClassName());
        assertEquals(LawsOfKenya.class.getName(), pick(R.id.nav_laws_of_kenya).getComponent().getClassName());
        assertEquals(KenyaConstitution.class.getName(), pick(R.id.nav_constitution).getComponent().getClassName());
        assertEquals(AmmendmentActs.class.getName(), pick(R.id.nav_ammendment_acts).getComponent().getClassName());

        // Share starts a chooser that wraps a plain-text ACTION_SEND intent.
        Intent chooser = pick(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Search and Download Kenya Cases"));

        // menuLayout opens the drawer just as menuButton does.
        activity.findViewById(R.id.menuLayout).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void downloadButtonOpensMyDownloads() {
        activity.findViewById(R.id.downloadLayout).performClick();
        assertEquals(MyDownloads.class.getName(), nextStarted().getComponent().getClassName());
    }

    private SweetAlertDialog exitDialog() {
        activity.findViewById(R.id.exitLayout).performClick();
        // The cast holds only if the latest dialog shown is a SweetAlertDialog.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", dialog.getTitleText());
        assertEquals("Are you sure you want to exit?", dialog.getContentText());
        return dialog;
    }

    @Test
    public void exitAsksFirstNoStaysYesFinishes() {
        SweetAlertDialog dialog = exitDialog();
        // settle() gives the dialog's dismissal time to finish before isShowing is checked.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A new dialog is needed because the first one was dismissed.
        exitDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenWalksHistoryThenFinishes() {
        drawer.openDrawer(GravityCompat.START);
        settle();
        // With the drawer open, back only closes it. Both onBackPressed and a raw back key event
        // are checked.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        drawer.openDrawer(GravityCompat.START);
        settle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // Two history entries make canGoBack true, so the next back key calls goBack once instead
        // of finishing.
        shadowOf(webView).pushEntryToHistory(START);
        shadowOf(webView).pushEntryToHistory("https://caselaw-portal.example/page2.html");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After goBack there is no earlier entry, so this back key finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
