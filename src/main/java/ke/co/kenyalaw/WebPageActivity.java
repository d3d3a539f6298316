/*
 * Each subclass passes a fixed page URL to the protected constructor. onCreate then inflates the
 * shared layout, installs its Toolbar as the action bar with an Up arrow, and loads that URL into
 * the WebView with JavaScript enabled.
 */
package ke.co.kenyalaw;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A drawer screen: one page in a WebView, under a Toolbar titled with the screen's label.
 */
public class WebPageActivity extends AppCompatActivity {
    private final String pageUrl;

    protected WebPageActivity(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setSupportActionBar(findViewById(R.id.toolbar));
        // This is not null here because setSupportActionBar ran on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link taps would leave for an external browser instead of
        // loading in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, Up or not, so no selection falls through to the default
        // handling.
        return true;
    }
}
