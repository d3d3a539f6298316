/*
 * Takes the launcher activity from the package manager's launch intent and builds it with that
 * intent. It then checks that it is MainActivity, showing the search page with the wait overlay up
 * and a banner ad requested. The ad check relies on the AdView stub logging under the AdView tag.
 * The window is drawn with native graphics to target/start-screen.png, and the findings are
 * printed before the assertions, so a failing run still leaves the picture and summary.
 */
package ke.co.kenyalaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/** Job 1: the launcher intent opens the search page; prints the first screen and draws it to target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensSearchPageWithWaitOverlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Follows the manifest's launcher entry instead of naming MainActivity, so the first
        // assertion tests the manifest.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, which gives the decor view a size to draw at.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().visible().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        boolean waitShown = activity.findViewById(R.id.waitLayout).getVisibility() == View.VISIBLE;
        boolean retryShown = activity.findViewById(R.id.buttonLayout).getVisibility() == View.VISIBLE;
        boolean adRequested = ShadowLog.getLogsForTag("AdView").size() > 0;
        View screen = activity.getWindow().getDecorView();
        // Idling lets pending layout and posted work finish before the screen is captured.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if target/ does not exist. The try block closes the stream even
        // when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher activity: " + launcher.getSimpleName()
                + "\nWebView loads: " + url
                + "\nWait overlay visible: " + waitShown
                + "\nRetry layout visible: " + retryShown
                + "\nBanner ad requested: " + adRequested
                + "\nPicture: target/start-screen.png");

        assertEquals(MainActivity.class, launcher);
        assertEquals("https://caselaw-portal.example/caseskenya.html", url);
        assertTrue(waitShown);
        // The retry layout state is printed but not asserted.
        assertTrue(adRequested);
    }
}
