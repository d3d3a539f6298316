/*
 * Checks the rules the screens rely on. Utilities turns a case view URL into export URLs, looks up
 * MIME types and builds file-name date stamps. DownloadItemTouchListener tells taps from long
 * presses on list rows. The application keeps a first-launch flag. The last test needs the fresh
 * application Robolectric gives each test, in which that flag starts set.
 */
package ke.co.kenyalaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ke.co.kenyalaw.adapters.DownloadAdapter;
import ke.co.kenyalaw.adapters.DownloadItemTouchListener;
import ke.co.kenyalaw.database.UserDownloads;
import ke.co.kenyalaw.models.CaseResult;
import ke.co.kenyalaw.utils.Utilities;

/** The rules the jobs rest on: case URLs, MIME types, file stamps, row touches, the first launch. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void caseLinkGivesExportUrlsOnSameHostAndSurvivesJson() {
        // A case link on a local host and port keeps that host, the port and the kenyalaw.org path
        // prefix. Only view/42/ becomes export/42/ followed by the format.
        CaseResult local = Utilities.generateCaseResult("http://127.0.0.1:8080/kenyalaw.org/caselaw/cases/view/42/");
        assertEquals("http://127.0.0.1:8080/kenyalaw.org/caselaw/cases/export/42/pdf", local.getPdfUrl());
        assertEquals("http://127.0.0.1:8080/kenyalaw.org/caselaw/cases/export/42/docx", local.getDocxUrl());
        assertEquals("http://127.0.0.1:8080/kenyalaw.org/caselaw/cases/export/42/xml", local.getXmlUrl());

        // Without a trailing slash the id 99 is still found, and the export URL takes the same
        // shape.
        CaseResult noSlash = Utilities.generateCaseResult("https://kenyalaw.org/caselaw/cases/view/99");
        assertEquals("https://kenyalaw.org/caselaw/cases/export/99/pdf", noSlash.getPdfUrl());
        // The Gson round trip keeps the main and export URLs, which matters because case screens
        // receive the case as JSON in an intent extra.
        CaseResult back = new Gson().fromJson(new Gson().toJson(noSlash), CaseResult.class);
        assertEquals("https://kenyalaw.org/caselaw/cases/view/99", back.getMainUrl());
        assertEquals(noSlash.getXmlUrl(), back.getXmlUrl());
    }

    @Test
    public void mimeTypesAndFileStamps() {
        assertEquals("application/pdf", Utilities.getMimeTypeFromFileExtesion("pdf"));
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                Utilities.getMimeTypeFromFileExtesion("docx"));
        // The stamp holds only digits, underscores and hyphens, so it can go into a file name.
        assertTrue(Utilities.dateFormatFile(new Date()).matches("[0-9_-]+"));
        // Dates one second apart give different stamps, so the format resolves at least whole
        // seconds.
        assertFalse(Utilities.dateFormatFile(new Date(0)).equals(Utilities.dateFormatFile(new Date(1000))));
    }

    @Test
    public void rowTouchesGiveTapOrLongPressAndNothingOutsideRows() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Two rows with empty paths and zero size; only their count and layout matter to the
        // touches.
        list.setAdapter(new DownloadAdapter(Arrays.asList(
                new UserDownloads("a.pdf", "", new Date(), "application/pdf", "", 0L),
                new UserDownloads("b.pdf", "", new Date(), "application/pdf", "", 0L))));
        // Measuring and laying out 480x2000 by hand places the rows without a window, so
        // getChildAt and the row tops hold real values.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> calls = new ArrayList<>();
        list.addOnItemTouchListener(new DownloadItemTouchListener(context, list, new DownloadItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Records the position and whether the view passed in is the row at that position.
                calls.add("click " + position + (view == list.getChildAt(position)));
            }

            @Override
            public void onLongClick(View view, int position) {
                calls.add("long " + position + (view == list.getChildAt(position)));
            }
        }));
        View second = list.getChildAt(1);

        // A 50 ms press on the second row is a tap. A 1500 ms hold on the first row passes the
        // long-press timeout. A press at y=1900 lies below both rows.
        touch(list, second.getTop() + 5, 50);
        touch(list, list.getChildAt(0).getTop() + 5, 1500);
        touch(list, 1900, 50);
        // Only the tap and the long press appear, and the long press is not followed by a click.
        assertEquals(Arrays.asList("click 1true", "long 0true"), calls);
    }

    private static void touch(RecyclerView list, float y, long heldMillis) {
        // Down and up share one down time. Idling the looper for heldMillis lets a long-press
        // message fire when the hold is long enough.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void initialLaunchIsClearedByFirstStartOnly() {
        // Each Robolectric test gets a new application, so the flag starts true here.
        assertTrue(CaseSearchApplication.getmInstance().isInitialLaunch());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(CaseSearchApplication.getmInstance().isInitialLaunch());
        // A second start, with the flag already cleared, still loads the search page.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://caselaw-portal.example/caseskenya.html",
                shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
