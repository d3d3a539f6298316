/*
 * Robolectric tests that drive SearchResultsHtml (reading a case) and SearchResults (viewing it as
 * PDF) against a local TestSupport.Site. The site serves the case page and its export files. Each
 * test gets fresh device storage and a fresh site, then opens a screen with caseIntent pointing at
 * the site's case URL. It waits on background work through waitUntil and drainAsyncTasks. Finally
 * it checks views, Room rows read off the main thread, files on disk and the intents the screen
 * started. Editing site.pages between steps is how tests make a fetch succeed or fail.
 */
package ke.co.kenyalaw;

import static ke.co.kenyalaw.TestSupport.CASE_PATH;
import static ke.co.kenyalaw.TestSupport.EXPORT_PATH;
import static ke.co.kenyalaw.TestSupport.caseIntent;
import static ke.co.kenyalaw.TestSupport.drainAsyncTasks;
import static ke.co.kenyalaw.TestSupport.offMain;
import static ke.co.kenyalaw.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ke.co.kenyalaw.database.TemporaryDownloads;
import ke.co.kenyalaw.database.UserDownloads;

/** Jobs 3, 4, 5 and 8: reading a case, downloading it, counting views, viewing it as PDF. */
@RunWith(RobolectricTestRunner.class)
public class CaseScreensTest {
    /**
     * This must equal the docx case of Utilities.getMimeTypeFromFileExtesion, since download()
     * compares it with the stored row's type.
     */
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /**
     * These are the bytes served for the PDF export; saved and temporary files are compared byte
     * for byte against them.
     */
    private static final byte[] PDF = "%PDF-1.4 case 123".getBytes();
    /**
     * Only this part of the case page should reach the reading screen's WebView.
     */
    private static final String JUDGEMENT = "<div class=\"judgement\"><p>Appeal allowed.</p></div>";
    private TestSupport.Site site;
    /**
     * This holds the controller of the latest open(), so a test can pause and resume that screen.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void startSite() throws Exception {
        TestSupport.deviceStorage();
        site = new TestSupport.Site();
        // The heading sits outside the judgement div, so its absence from the shown HTML proves
        // that only the judgement was extracted.
        site.pages.put(CASE_PATH, ("<html><body><h1>Case 123</h1>" + JUDGEMENT + "</body></html>").getBytes());
        // Export keys are EXPORT_PATH plus the extension, matching how generateCaseResult appends
        // pdf, docx or xml to the export base. The xml export is added only by the fallback test.
        site.pages.put(EXPORT_PATH + "pdf", PDF);
        site.pages.put(EXPORT_PATH + "docx", "PK word".getBytes());
    }

    @After
    public void stopSite() {
        // Runs after every test, pass or fail, so no server outlives its test.
        site.close();
    }

    private void grantStorage() {
        // Granting on the application shadow makes permission checks pass. Tests that skip this
        // exercise the permission-request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume, so its loading starts before
        // this returns.
        ActivityController<T> opened = Robolectric.buildActivity(screen, caseIntent(screen, site.url(CASE_PATH))).setup();
        controller = opened;
        return opened.get();
    }

    private SearchResultsHtml readCase() throws Exception {
        SearchResultsHtml activity = open(SearchResultsHtml.class);
        // The shimmer goes away when a fetch finishes, whether it succeeds or fails. The retry
        // test relies on this as well.
        waitUntil(() -> activity.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE);
        return activity;
    }

    private static List<UserDownloads> userDownloads() throws Exception {
        // Room rejects main-thread queries, so DAO reads go through offMain.
        return offMain(() -> CaseSearchApplication.getmInstance().getDb().userDownloadsDAO().getAll());
    }

    private static List<TemporaryDownloads> temporaryDownloads() throws Exception {
        return offMain(() -> CaseSearchApplication.getmInstance().getDb().temporaryDownloadsDAO().getAll());
    }

    private static int interstitials() {
        // Interstitials are counted by the log lines under this tag rather than by any view.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void readCaseShowsJudgement() throws Exception {
        SearchResultsHtml activity = readCase();
        WebView page = activity.findViewById(R.id.pdfView);
        // The reading screen hands its page to loadDataWithBaseURL, so the last data passed there
        // is the createHtml wrapper.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains("Appeal allowed.") && !html.contains("Case 123"));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonLayout).getVisibility());
        // Pausing and resuming must not start a new load, so the shimmer has to stay hidden.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrameLayout).getVisibility());
    }

    @Test
    public void missingJudgementOrFailedFetchShowsRetryAndRetryLoadsAgain() throws Exception {
        // A page that loads but has no judgement div must also fall back to the retry layout.
        site.pages.put(CASE_PATH, "<html><body><div class=\"summary\">No text</div></body></html>".getBytes());
        SearchResultsHtml activity = readCase();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pdfView).getVisibility());

        // With the path gone, the fetch itself fails, which covers the second cause of the retry
        // layout.
        site.pages.remove(CASE_PATH);
        activity.findViewById(R.id.button).performClick();
        // The retry's background task has to finish before the layout is checked again.
        drainAsyncTasks();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLayout).getVisibility());

        // The third attempt serves the bare judgement, and retry must then show it and hide the
        // button.
        site.pages.put(CASE_PATH, JUDGEMENT.getBytes());
        activity.findViewById(R.id.button).performClick();
        waitUntil(() -> activity.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.buttonLayout).getVisibility());
    }

    /** Taps a bottom navigation item and waits for the download's row; returns the saved file. */
    private File download(Activity activity, int item, String mime, byte[] body) throws Exception {
        // Each bottom navigation item starts one download of its format.
        activity.findViewById(item).performClick();
        // The snackbar is the screen's signal that the file was saved, and the row is written
        // after that, hence the drain on the next line.
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        drainAsyncTasks();
        // Each test has at most one successful download, because failed attempts record nothing,
        // so the only row is index 0.
        UserDownloads row = userDownloads().get(0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), row.getFileName());
        // The name is dateFormatFile's stamp plus the extension, for example
        // 2026-12-16_19-05-30.pdf.
        assertTrue(row.getFileName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.(pdf|docx)"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // The stored path is a content URI under GenericFileProvider's authority, not a file path,
        // so other apps can be granted access to it.
        assertTrue(row.getFilePath().startsWith("content://ke.co.kenyalaw.provider/"));
        assertEquals(mime, row.getFileType());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("File saved in Downloads Folder as " + row.getFileName(), snackbar.getText().toString());
        return file;
    }

    private static void assertOpensPdf(Activity activity) throws Exception {
        // getNextStartedActivity consumes the intent, so each started screen can be checked only
        // once.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfOpender.class.getName(), opened.getComponent().getClassName());
        assertEquals(userDownloads().get(0).getFilePath(), opened.getStringExtra("docUri"));
        assertEquals("application/pdf", opened.getStringExtra("docType"));
    }

    @Test
    public void downloadPdfSavesRecordsAndOpensIt() throws Exception {
        grantStorage();
        SearchResultsHtml activity = readCase();
        download(activity, R.id.navigation_pdf, "application/pdf", PDF);
        assertOpensPdf(activity);
    }

    /** A failed download hides the progress bar and says so; nothing is recorded. */
    private void downloadFails(Activity activity, int item) throws Exception {
        activity.findViewById(item).performClick();
        // The failure toast is awaited before the progress bar and the table are checked, because
        // the failure arrives asynchronously.
        waitUntil(() -> "Error Downloading File...Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(userDownloads().isEmpty());
    }

    @Test
    public void downloadWordSavesRecordsAndOpensNothingOrSaysFailed() throws Exception {
        grantStorage();
        SearchResultsHtml activity = readCase();
        // Removing the Word export first makes the first tap fail. Restoring it then shows that a
        // later tap still succeeds.
        site.pages.remove(EXPORT_PATH + "docx");
        downloadFails(activity, R.id.navigation_word_document);
        site.pages.put(EXPORT_PATH + "docx", "PK word".getBytes());
        download(activity, R.id.navigation_word_document, DOCX, "PK word".getBytes());
        // Unlike PDF, a finished Word download opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadWithoutPermissionAsksThenResumesOrSaysDenied() throws Exception {
        SearchResultsHtml activity = readCase();
        activity.findViewById(R.id.navigation_word_document).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Word downloads ask for storage with request code 4, and PDF downloads with code 3
        // (below). A denial must show a toast and write no row.
        assertEquals(4, request.requestCode);
        activity.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(userDownloads().isEmpty());

        activity.findViewById(R.id.navigation_pdf).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        // The grant is applied before the result callback, so the resumed download finds storage
        // permitted.
        grantStorage();
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        drainAsyncTasks();
        assertOpensPdf(activity);
    }

    @Test
    public void everyThirdCaseViewShowsInterstitial() throws Exception {
        // Expected interstitial counts after views one to four: none after views one and two, one
        // after the third, and still one after the fourth, since the count carries across separate
        // screen instances.
        int[] shownAfter = {0, 0, 1, 1};
        for (int view = 0; view < 4; view++) {
            readCase();
            drainAsyncTasks();
            assertEquals(shownAfter[view], interstitials());
        }
    }

    private SearchResults viewAsPdf() throws Exception {
        SearchResults activity = open(SearchResults.class);
        // The screen shows pdfView once the temporary PDF is displayed. The drain then lets its
        // file bookkeeping finish.
        waitUntil(() -> activity.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        drainAsyncTasks();
        return activity;
    }

    @Test
    public void viewAsPdfKeepsOneTemporaryFile() throws Exception {
        grantStorage();
        SearchResults shown = viewAsPdf();
        // Resuming must not reload, so the shimmer stays hidden.
        controller.pause().resume();
        assertEquals(View.GONE, shown.findViewById(R.id.shimmerFrameLayout).getVisibility());
        List<TemporaryDownloads> first = temporaryDownloads();
        assertEquals(1, first.size());
        File firstFile = new File(first.get(0).getFilePath());
        // Temporary PDFs live in the app's external files directory, not in Downloads.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), firstFile.getParentFile());
        assertArrayEquals(PDF, Files.readAllBytes(firstFile.toPath()));

        // A second view replaces the first: its file is deleted and only the new row remains.
        viewAsPdf();
        List<TemporaryDownloads> second = temporaryDownloads();
        assertEquals(1, second.size());
        assertFalse(firstFile.exists());
        assertTrue(new File(second.get(0).getFilePath()).exists());
    }

    @Test
    public void viewAsPdfFallsBackToCaseRendering() throws Exception {
        grantStorage();
        // With the PDF export missing and an xml export served, the screen must fall back to
        // showing the case as HTML.
        site.pages.remove(EXPORT_PATH + "pdf");
        site.pages.put(EXPORT_PATH + "xml", "<html><body>Case 123 as HTML</body></html>".getBytes());
        SearchResults activity = open(SearchResults.class);
        WebView xmlView = activity.findViewById(R.id.xmlView);
        waitUntil(() -> xmlView.getVisibility() == View.VISIBLE);
        // The xml view's last URL must be a file: URI, since URI.create plus File(URI) accepts
        // only that scheme, and its file must sit in Downloads.
        File shown = new File(java.net.URI.create(shadowOf(xmlView).getLastLoadedUrl()));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), shown.getParentFile());
        assertEquals("<html><body>Case 123 as HTML</body></html>", new String(Files.readAllBytes(shown.toPath())));
        assertEquals(View.GONE, activity.findViewById(R.id.pdfView).getVisibility());

        // With both exports missing, the screen reports failure with this exact toast, including
        // its trailing space.
        site.pages.remove(EXPORT_PATH + "xml");
        open(SearchResults.class);
        waitUntil(() -> "Error Fetching Case...Please try again ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void viewAsPdfTakesDownloadTapBeforeCleanupEnds() throws Exception {
        CountDownLatch cleanupMayRun = new CountDownLatch(1);
        // A task waiting on the latch blocks AsyncTask's serial executor, so any task the screen
        // queues there stays pending. The download tap must still be handled meanwhile.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                cleanupMayRun.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            SearchResults activity = open(SearchResults.class);
            activity.findViewById(R.id.navigation_pdf).performClick();
            // Storage is not granted in this test, so handling the tap shows up as the PDF
            // permission request, code 3.
            assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        } finally {
            // Releasing the latch and draining in finally keeps the blocked executor from leaking
            // into later tests.
            cleanupMayRun.countDown();
            drainAsyncTasks();
        }
    }

    @Test
    public void viewAsPdfAsksForStorageFirst() throws Exception {
        SearchResults activity = open(SearchResults.class);
        // Without a grant, opening the PDF view asks for storage with code 2 before fetching
        // anything.
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        grantStorage();
        // Granting in the callback lets the held load go ahead until the PDF shows.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> activity.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void viewAsPdfCountsViewsAndDownloadsFromItsBar() throws Exception {
        grantStorage();
        viewAsPdf();
        viewAsPdf();
        // Views are counted in this screen too: the first two show no interstitial and the third
        // shows one.
        assertEquals(0, interstitials());
        SearchResults activity = viewAsPdf();
        assertEquals(1, interstitials());

        site.pages.remove(EXPORT_PATH + "docx");
        // Downloads from this screen's bar follow the same failure and success rules as the
        // reading screen.
        downloadFails(activity, R.id.navigation_word_document);
        download(activity, R.id.navigation_pdf, "application/pdf", PDF);
        assertOpensPdf(activity);
    }
}
