/*
 * Robolectric tests for the downloads list (MyDownloads) and the PDF screen (PdfOpender). saved()
 * builds the state a finished download leaves. It writes a file into Downloads, takes its content
 * URI from GenericFileProvider and stores a UserDownloads row through the DAO off the main thread.
 * Tests then open the list, tap rows by dispatching real touch events to the RecyclerView, and
 * check the intents started and the toasts shown. The PDF screen is opened directly with the same
 * docUri and docType extras the list sends.
 */
package ke.co.kenyalaw;

import static ke.co.kenyalaw.TestSupport.offMain;
import static ke.co.kenyalaw.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import ke.co.kenyalaw.database.UserDownloads;
import ke.co.kenyalaw.providers.GenericFileProvider;
import ke.co.kenyalaw.utils.Utilities;

/** Jobs 6 and 7: the downloads list and the PDF screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    @Before
    public void storage() {
        // Runs before each test so Downloads and the app's files directory are ready for saved()
        // and the screens.
        TestSupport.deviceStorage();
    }

    /** A file in Downloads and its row, as a finished download leaves them. */
    private static UserDownloads saved(String name, String mime, long time) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        Files.write(file.toPath(), ("%PDF " + name).getBytes());
        // The authority must match the provider's, or getUriForFile cannot build a URI for the
        // file.
        Uri uri = GenericFileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "ke.co.kenyalaw.provider", file);
        // The time is in milliseconds since the epoch, so i * 60_000 makes row i exactly i minutes
        // later than row i - 1.
        UserDownloads row = new UserDownloads(name, uri.toString(), new Date(time), mime, Utilities.dateFormatFile(new Date(time)), 0L);
        return save(row);
    }

    private static UserDownloads save(UserDownloads row) throws Exception {
        return offMain(() -> {
            CaseSearchApplication.getmInstance().getDb().userDownloadsDAO().save(row);
            return row;
        });
    }

    private static MyDownloads openList() throws Exception {
        MyDownloads activity = Robolectric.buildActivity(MyDownloads.class).setup().get();
        // The hidden shimmer marks the end of the list's load, whether rows were found or not.
        waitUntil(() -> activity.findViewById(R.id.shimmerFrameLayout).getVisibility() == View.GONE);
        return activity;
    }

    private static void tapRow(MyDownloads activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows exist only after layout, so this waits until the wanted position has a child view.
        waitUntil(() -> list.getChildCount() > position);
        View row = list.getChildAt(position);
        // getLeft and getTop are relative to the list, which is also the coordinate space
        // dispatchTouchEvent on the list expects, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release follows 50 ms after the press, well under the long-press timeout, so the
        // gesture counts as a tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listShowsNewestSixtyAndTapOpensPdf() throws Exception {
        // This saves 61 PDFs one minute apart, so case-61.pdf is the newest and case-1.pdf the
        // oldest.
        for (int i = 1; i <= 61; i++) {
            saved("case-" + i + ".pdf", "application/pdf", i * 60_000L);
        }
        MyDownloads activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only 60 rows load: the newest come first, and the oldest, case-1.pdf, is left out.
        assertEquals(60, list.getAdapter().getItemCount());
        waitUntil(() -> list.getChildCount() > 0);
        View first = list.getChildAt(0);
        assertEquals("case-61.pdf", ((TextView) first.findViewById(R.id.fileName)).getText().toString());
        // The date line is "Date: " plus dateFormatDownloadDate of the row's stored time.
        assertEquals("Date: " + Utilities.dateFormatDownloadDate(new Date(61 * 60_000L)),
                ((TextView) first.findViewById(R.id.downloadDate)).getText().toString());

        tapRow(activity, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfOpender.class.getName(), opened.getComponent().getClassName());
        // The content URI ends with the file name, which identifies the tapped row.
        assertTrue(opened.getStringExtra("docUri").endsWith("/case-61.pdf"));
        assertEquals("application/pdf", opened.getStringExtra("docType"));
    }

    @Test
    public void emptyListShowsMessageAndReloadsOnReturn() throws Exception {
        ActivityController<MyDownloads> controller = Robolectric.buildActivity(MyDownloads.class).setup();
        MyDownloads activity = controller.get();
        // With no rows, the empty layout shows instead of the list.
        waitUntil(() -> activity.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        controller.pause();
        // The row is added while the screen is paused, so only the reload on resume can pick it
        // up.
        saved("later.docx", DOCX, 1000L);
        controller.resume();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.awaitBackground();
        // Even after background work settles the adapter is still empty, so the new row reaches it
        // only through a later main-thread update, which the next wait allows.
        assertEquals(0, list.getAdapter().getItemCount());
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void otherTypesOpenInAnotherAppOrSayUnable() throws Exception {
        UserDownloads word = saved("case.docx", DOCX, 1000L);
        MyDownloads activity = openList();
        tapRow(activity, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Files that are not PDFs go to another app through ACTION_VIEW, with the content URI, the
        // stored MIME type and a read grant.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(word.getFilePath()), view.getData());
        assertEquals(DOCX, view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Robolectric now throws ActivityNotFoundException when no activity matches, and the list
        // must turn that into the "Unable to Open File" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(activity, 0);
        assertEquals("Unable to Open File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfWithoutFileYetSaysStillDownloading() throws Exception {
        // An empty file path means the file is not there yet. Rows with 0L and with 7L in the last
        // field must both refuse to open.
        save(new UserDownloads("pending.pdf", "", new Date(2000), "application/pdf", "", 0L));
        save(new UserDownloads("queued.pdf", "", new Date(1000), "application/pdf", "", 7L));
        MyDownloads activity = openList();
        for (int row = 0; row < 2; row++) {
            // Clearing toasts between rows makes each row prove its own message.
            ShadowToast.reset();
            tapRow(activity, row);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("File still downloading", ShadowToast.getTextOfLatestToast());
        }
    }

    private static ActivityController<PdfOpender> openPdf(String docUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfOpender.class)
                .putExtra("docUri", docUri).putExtra("docType", "application/pdf");
        // The intent carries the same docUri and docType extras the list sends for a PDF row.
        return Robolectric.buildActivity(PdfOpender.class, intent).setup();
    }

    @Test
    public void pdfScreenShowsDocumentAndShares() throws Exception {
        // The provider must be registered, or PdfOpender cannot resolve the content URI.
        Robolectric.setupContentProvider(GenericFileProvider.class);
        String docUri = saved("case.pdf", "application/pdf", 1000L).getFilePath();
        ActivityController<PdfOpender> controller = openPdf(docUri);
        PdfOpender activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrameLayout).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // One "docUriCorrect" log line after a pause and resume shows the document loaded once and
        // was not reloaded on resume.
        assertEquals(1, ShadowLog.getLogsForTag("docUriCorrect").size());
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrameLayout).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND in a chooser. The inner intent carries the PDF's content
        // URI as EXTRA_STREAM together with a read grant.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(Uri.parse(docUri), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Up finishes the PDF screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfScreenWithoutOrWithUnreadableDocument() {
        // With no docUri the screen shows neither shimmer nor PDF, and stays silent.
        PdfOpender activity = openPdf(null).get();
        assertEquals(View.GONE, activity.findViewById(R.id.shimmerFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pdfView).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        Robolectric.setupContentProvider(GenericFileProvider.class);
        // A URI whose file is missing makes the PDF view fail on its first page, which surfaces as
        // this toast.
        openPdf("content://ke.co.kenyalaw.provider/downloads/missing.pdf");
        assertEquals("Error at page: 0", ShadowToast.getTextOfLatestToast());
    }
}
