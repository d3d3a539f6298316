/*
 * Shows the case-search web page in a WebView inside a navigation drawer, and sends case links the
 * user taps to a separate results screen. onCreate binds the views, loads the start page, shows
 * the wait overlay and requests a banner ad. onResume installs the click listeners and the
 * WebViewClient, so page-load callbacks and link interception exist only after the first resume.
 * The drawer fields set in onCreate are read by the back key, the menu taps and the drawer
 * buttons. A load error swaps the WebView for a retry layout whose button reloads the start page.
 */
package ke.co.kenyalaw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import ke.co.kenyalaw.models.CaseResult;
import ke.co.kenyalaw.utils.Utilities;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * buttonLayout holds the retry button shown after a load error, and waitLayout is the overlay
     * shown while a page loads. Both are toggled by the WebViewClient callbacks installed in
     * onResume.
     */
    private LinearLayout buttonLayout, waitLayout, exitLayout;
    private AdView mAdView;
    private WebView webView;
    private RelativeLayout menuLayout, downloadLayout;
    private ImageView menuButton;
    private Button button;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first, then walks the WebView history and finishes the
        // activity only when there is no earlier page. Returning true marks the key as handled, so
        // super.onKeyDown is not called for it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_adv);
        buttonLayout = findViewById(R.id.buttonLayout);
        waitLayout = findViewById(R.id.waitLayout);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript stays on for every page this WebView loads, including pages reached by
        // following links.
        settings.setJavaScriptEnabled(true);


        menuLayout = findViewById(R.id.menuLayout);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        downloadLayout = findViewById(R.id.downloadLayout);
        exitLayout = findViewById(R.id.exitLayout);
        menuButton = findViewById(R.id.menuButton);

        // Both branches load the same start page. The first launch also clears the application's
        // initial-launch flag, so any later creation of this activity takes the else branch.
        if (CaseSearchApplication.getmInstance().isInitialLaunch()) {
            CaseSearchApplication.getmInstance().setInitialLaunch(false);
            webView.loadUrl("https://caselaw-portal.example/caseskenya.html");
        } else {
            webView.loadUrl("https://caselaw-portal.example/caseskenya.html");
        }

        // The overlay is shown before any WebViewClient exists. It is hidden by onPageFinished or
        // onReceivedError of the client installed in onResume.
        waitLayout.setVisibility(View.VISIBLE);
        button = findViewById(R.id.button);
        // The completion listener is empty, so nothing waits for initialization, and the banner
        // request below is sent straight away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    /**
     * These fields are package-private and null until onCreate assigns them. Every drawer check in
     * this class uses this field except onBackPressed, which looks the layout up again by id.
     */
    DrawerLayout drawer = null;
    NavigationView navigationView = null;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Search only closes the drawer. Downloads closes it and then opens the downloads screen.
        // The four document screens start with overridePendingTransition(0, 0), which turns off
        // the transition animation. Whatever the item, the drawer is closed again at the end and
        // true is returned, which marks the item as selected.
        int id = menuItem.getItemId();

        if (id == R.id.nav_search_cases) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_downloads) {
            drawer.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, MyDownloads.class));
        } else if (id == R.id.nav_gazette_notices) {
            startActivity(new Intent(this, GazetteNotices.class));
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_laws_of_kenya) {
            startActivity(new Intent(this, LawsOfKenya.class));
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_constitution) {
            startActivity(new Intent(this, KenyaConstitution.class));
            overridePendingTransition(0, 0);
        } else if (id == R.id.nav_ammendment_acts) {
            startActivity(new Intent(this, AmmendmentActs.class));
            overridePendingTransition(0, 0);

        } else if (id == R.id.nav_share) {
            // The share chooser sends plain text with a subject and a store link. Any exception
            // while building or launching it is swallowed, so a failure only leaves the drawer to
            // close.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareSubject = "Swift Food";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                String shareBody = "Search and Download Kenya Cases (Cases in Judiciary and Past Cases), Gazette Notices and Acts using this App.\nhttps://play.google.com/store/apps/details?id=" + "ke.co.kenyacasesearch";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share using"));

            } catch (Exception e) {

            }
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the drawer closed, the default back behaviour applies, which finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This runs on every onResume, so each listener replaces the previous one rather than being
     * added to it. setOnClickListener also makes a view clickable again, which undoes the
     * setClickable(false) in the download handler.
     */
    public void setListeners() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning off clicks stops a second tap from opening another downloads screen
                // before this activity pauses. The view becomes clickable again when onResume
                // reinstalls this listener.
                downloadLayout.setClickable(false);
                Intent intent = new Intent(MainActivity.this, MyDownloads.class);
                startActivity(intent);
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes dismisses the dialog and finishes only this activity. No just dismisses the
                // dialog.
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Exit")
                        .setContentText("Are you sure you want to exit?")
                        .setConfirmText("Yes")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                finish();
                            }
                        })
                        .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        setListeners();


        // The retry button reloads the start page and undoes what onReceivedError did: it shows
        // the WebView again and hides the retry layout. The wait overlay comes back through
        // onPageStarted.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl("https://caselaw-portal.example/caseskenya.html");
                webView.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String url) {
            }


            // A URL without the case-law path substring returns false, so the WebView loads it
            // itself. A matching link is not loaded here. Utilities.generateCaseResult builds a
            // CaseResult from the URL, Gson turns it into JSON under the caseResult extra, and
            // SearchResultsHtml opens. Returning true keeps the WebView on its current page.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (!url.contains("kenyalaw.org/caselaw")) {
                    return false;
                }
                Log.e("kenyalaw***", url);
                Toast.makeText(MainActivity.this, "Fetching case..please wait...", Toast.LENGTH_LONG).show();
                CaseResult caseResult= Utilities.generateCaseResult(url);
                Intent intent = new Intent(MainActivity.this, SearchResultsHtml.class);
                intent.putExtra("caseResult", new Gson().toJson(caseResult));
                startActivity(intent);
                return true;
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                waitLayout.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                waitLayout.setVisibility(View.GONE);
            }

            // The activity's webView field is used here, because the parameter is named view.
            // Loading about:blank and then an empty page clears the failed content, so it does not
            // reappear when the retry button shows the WebView again.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                waitLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                if (webView != null) {
                    webView.loadUrl("about:blank");
                    webView.loadDataWithBaseURL(null, "<html>\n<body>\n<p style=\"text-align:center\"></p>\n</body>\n</html>", "text/html", "UTF-8", null);
                    webView.invalidate();
                }
            }
        });
    }


}
