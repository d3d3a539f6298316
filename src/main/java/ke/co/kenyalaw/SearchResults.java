/*
 * Shows one document described by a CaseResult that arrives as JSON in the "caseResult" intent
 * extra, and lets the user save it as PDF or DOCX. Start-up runs a background cleanup of files
 * listed in the TemporaryDownloads table, then on the main thread checks storage permission,
 * records an ad view, downloads the PDF into app-specific storage and renders it in the PDFView;
 * if that download fails, the HTML version is downloaded and shown in the WebView instead. The
 * bottom navigation saves copies to the public Downloads folder and records them in UserDownloads.
 * Permission request codes 2, 3 and 4 let onRequestPermissionsResult resume whichever download
 * asked for permission.
 */
package ke.co.kenyalaw;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ke.co.kenyalaw.database.AdsTracker;
import ke.co.kenyalaw.database.TemporaryDownloads;
import ke.co.kenyalaw.database.UserDownloads;
import ke.co.kenyalaw.models.CaseResult;
import ke.co.kenyalaw.providers.GenericFileProvider;
import ke.co.kenyalaw.utils.Utilities;

/**
 * The views are looked up once in onCreate and shared by the download callbacks, which run on the
 * main thread. caseResult is set in onCreate before any download starts and is read by every
 * download path afterwards.
 */
public class SearchResults extends AppCompatActivity {
    private PDFView pdfView;
    /**
     * Package-private; holds the parsed intent extra and supplies the PDF, DOCX and HTML URLs.
     */
    CaseResult caseResult = null;
    private BottomNavigationView bottomNavigationView;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Loaded in onCreate and shown only from AsyncTaskAdsTracker.onPostExecute once the tracked
     * view count reaches three.
     */
    private InterstitialAd mInterstitialAd;
    private WebView xmlView;
    private ProgressBar progressBar;
    private AdView mAdView;
    /**
     * Written from AsyncTaskAdsTracker.doInBackground, so the write happens on a worker thread.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        pdfView = findViewById(R.id.pdfView);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        shimmerFrameLayout = findViewById(R.id.shimmerFrameLayout);
        progressBar = findViewById(R.id.progressBar);
        xmlView = findViewById(R.id.xmlView);
        // These settings apply to the HTML fallback page, which downloadXMLFromInternet loads from
        // a local file URL.
        xmlView.getSettings().setJavaScriptEnabled(true);
        xmlView.getSettings().setAppCacheEnabled(true);
        xmlView.setWebChromeClient(new WebChromeClient());
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is requested at start-up so that it has time to load before the tracker
        // task decides to show it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The case is parsed here so the navigation actions can use it at once. Cleanup runs
        // first; the case's PDF is requested only in onPostExecute, on the main thread.
        caseResult = new Gson().fromJson(getIntent().getStringExtra("caseResult"), CaseResult.class);
        // The "0" argument is not read by doInBackground; the task always returns its resp field,
        // which onPostExecute only logs.
        new AsyncTaskRunner().execute("0");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the placeholder animation; onResume starts it again only if the
        // placeholder is still visible.
        shimmerFrameLayout.stopShimmerAnimation();
    }

    /**
     * Renders from the first page with vertical scrolling and no password. A page that fails to
     * render raises a toast with the page index the library reports, instead of an exception.
     */
    private void showPdfFromFile(File file) {
        pdfView.fromFile(file)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Toast.makeText(SearchResults.this, "Error at page: " + page, Toast.LENGTH_LONG).show();
                    }
                })
                .load();
    }

    /**
     * Entry point for displaying the case. Without storage permission it asks with request code 2,
     * and a grant re-enters this method from onRequestPermissionsResult. With permission, each
     * call records one ad view and downloads the PDF under a fresh random UUID name into
     * app-specific storage.
     */
    private void checkDiskPermission(String pdfUrl, String XmlUrl) {
        if (ActivityCompat.checkSelfPermission(SearchResults.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SearchResults.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

        } else {
            new AsyncTaskAdsTracker().execute("execute");
            downloadPdfFromInternet(pdfUrl, getRootDirPath(SearchResults.this), UUID.randomUUID().toString() + ".pdf");
        }

    }

    /**
     * Used by the navigation menu to save a copy. requestType, 3 for PDF and 4 for DOCX, becomes
     * the permission request code, so after a grant onRequestPermissionsResult repeats the same
     * save. The URL is taken from caseResult according to fileType; any fileType other than "pdf"
     * or "docx" does nothing.
     */
    private void checkDiskAndDownload(String pdfUrl, String fileType, int requestType) {
        if (ActivityCompat.checkSelfPermission(SearchResults.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SearchResults.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestType);

        } else {
            switch (fileType) {
                case "pdf":
                    // The file name is the current time formatted by Utilities.dateFormatFile plus
                    // the extension, so each save gets a time-based name.
                    String pdfTempName = Utilities.dateFormatFile(new Date()) + ".pdf";
                    downloadPdfFromInternetAndSave(caseResult.getPdfUrl(), getDownloadsDirPath(), pdfTempName, "pdf");
                    break;
                case "docx":
                    String docxTempName = Utilities.dateFormatFile(new Date()) + ".docx";
                    downloadPdfFromInternetAndSave(caseResult.getDocxUrl(), getDownloadsDirPath(), docxTempName, "docx");
                    break;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the placeholder that onPause stopped, only while the case is still loading.
        if (shimmerFrameLayout.getVisibility() == View.VISIBLE) {
            shimmerFrameLayout.startShimmerAnimation();
        }
        // A new client is set on every resume. It shows the progress bar from page start to page
        // finish of the HTML fallback. onLoadResource is overridden with an empty body.
        xmlView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        // Returning true makes the tapped item selected. Any item other than the PDF and Word
        // entries returns false and starts nothing.
        BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
                = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_pdf:
                        checkDiskAndDownload(caseResult.getPdfUrl(), "pdf", 3);
                        return true;
                    case R.id.navigation_word_document:
                        checkDiskAndDownload(caseResult.getDocxUrl(), "docx", 4);
                        return true;
                }
                return false;
            }
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }

    /**
     * Deletes files recorded as temporary on earlier viewings. It runs before the new PDF is
     * requested, so the file downloaded for this viewing is not yet in the table.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        private String resp = "0";

        @Override
        protected String doInBackground(String... params) {
            try {
                // Without storage permission the whole cleanup is skipped and the rows stay for a
                // later run.
                if (ActivityCompat.checkSelfPermission(SearchResults.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    List<TemporaryDownloads> temporaryDownloads = CaseSearchApplication.getmInstance().getDb().temporaryDownloadsDAO().getAll();
                    if (temporaryDownloads != null && temporaryDownloads.size() > 0) {
                        for (TemporaryDownloads temporaryDownload : temporaryDownloads) {

                            String filePath = temporaryDownload.getFilePath();
                            File file = new File(filePath);
                            // A row is removed only after its file was found and deleted. A row
                            // whose file is already gone, or whose delete fails, stays in the
                            // table.
                            if (file.exists()) {
                                if (file.delete()) {
                                    CaseSearchApplication.getmInstance().getDb().temporaryDownloadsDAO().delete(temporaryDownload);
                                }
                            }


                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.e("authssize", result);
            // Continues on the main thread, where the permission check and the download may touch
            // the views.
            checkDiskPermission(caseResult.getPdfUrl(), UUID.randomUUID().toString() + ".pdf");
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Saves a copy to the public Downloads folder. It is used for both PDF and DOCX, and
     * fExtension selects the MIME type. On success, a content URI is built with the FileProvider
     * authority "ke.co.kenyalaw.provider", which must match the provider declared for the app.
     * That URI string, not the plain path, is what gets stored in UserDownloads.
     */
    private void downloadPdfFromInternetAndSave(String fileurl, String dirPath, String fileName, final String fExtension) {
        Toast.makeText(this, "Downloading File to Downloads Folder", Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.VISIBLE);
        PRDownloader.download(fileurl, dirPath, fileName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File file = new File(dirPath, fileName);
                        Uri fileUri = GenericFileProvider.getUriForFile(
                                SearchResults.this,
                                "ke.co.kenyalaw.provider",
                                file);
                        Log.e("filePath", fileUri.toString());
                        String mimeType = Utilities.getMimeTypeFromFileExtesion(fExtension);

                        Date date = new Date();
                        Log.e("mimetype", mimeType);
                        String dateString = Utilities.dateFormatFile(new Date());
                        // The argument order must match AsyncTaskRunnerPdf: name, URI string,
                        // creation time in epoch milliseconds as text, MIME type, formatted date.
                        // The sixth value is not read.
                        new AsyncTaskRunnerPdf().execute(fileName, fileUri.toString(), date.getTime() + "", mimeType, dateString, "0");
                        progressBar.setVisibility(View.GONE);
                        final Snackbar bar = Snackbar.make(bottomNavigationView, "File saved in Downloads Folder as " + fileName, Snackbar.LENGTH_LONG);
                        // Asks the media scanner to index the new file so that it shows up in the
                        // Downloads folder right away.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        bar.show();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // On failure only the progress bar is hidden; no database row is written.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SearchResults.this, "Error Downloading File...Please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Fallback used when the PDF download fails. The HTML is written to the public Downloads
     * folder under a timestamp name. It is not recorded in TemporaryDownloads, so the start-up
     * cleanup does not delete it.
     */
    private void downloadXMLFromInternet(String fileurl, String dirPath, String fileName) {
        Log.e("fileurldocx", fileurl);
        // The URL is trimmed before download, which removes any surrounding whitespace in the
        // stored value.
        PRDownloader.download(fileurl.trim(), dirPath, fileName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("fileurldocxdownloaded", fileurl);

                        try {
                            File file = new File(dirPath, fileName);
                            // The absolute file is turned into a file: URL for the WebView. A
                            // MalformedURLException or other failure lands in the catch and shows
                            // the error toast.
                            xmlView.loadUrl(file.getAbsoluteFile().toURL().toString());
                        } catch (Exception e) {
                            Toast.makeText(SearchResults.this, "Error Fetching Case...Please try again ", Toast.LENGTH_LONG).show();
                        }
                        // The placeholder is hidden and the WebView revealed even when loading
                        // failed, so the shimmer never stays up after a completed download.
                        shimmerFrameLayout.stopShimmerAnimation();
                        shimmerFrameLayout.setVisibility(View.GONE);
                        xmlView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // On error only a toast is shown; the shimmer placeholder started by
                        // downloadPdfFromInternet remains visible.
                        Toast.makeText(SearchResults.this, "Error Fetching Case...Please try again ", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Downloads the PDF shown on screen, with the shimmer placeholder visible until the download
     * completes. On success the file is rendered and recorded as temporary so that the next
     * start-up can delete it. On failure, control passes to the HTML fallback.
     */
    private void downloadPdfFromInternet(String url, final String dirPath, String fileName) {
        Log.e("fileurl", url);
        shimmerFrameLayout.startShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        PRDownloader.download(url, dirPath, fileName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File file = new File(dirPath, fileName);
                        // A plain filesystem path is stored because the cleanup task rebuilds the
                        // file with new File(filePath).
                        String path = Uri.fromFile(file).getPath();
                        Date date = new Date();
                        String dateString = Utilities.dateFormatFile(new Date());
                        // The database write runs in the background while rendering proceeds at
                        // once on the main thread.
                        new AsyncTaskRunnerTemporaryDownloads().execute(fileName, path, date.getTime() + "", "application/pdf", dateString, "0");
                        pdfView.setVisibility(View.VISIBLE);
                        shimmerFrameLayout.setVisibility(View.GONE);
                        shimmerFrameLayout.stopShimmerAnimation();
                        showPdfFromFile(file);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Fall back to the HTML rendering of the case
                        downloadXMLFromInternet(caseResult.getXmlUrl(), getDownloadsDirPath(), Utilities.dateFormatFile(new Date()) + ".html");
                    }
                });
    }

    /**
     * Returns the first app-specific external files directory, which is the primary external
     * storage volume, or null when the array itself is null.
     */
    public String getRootDirPath(Context context) {

        File[] files = ContextCompat.getExternalFilesDirs(this, null);
        if (files != null) {
            return files[0].getAbsolutePath();
        }
        return null;

    }

    /**
     * Shared target of the user saves and the HTML fallback. Writing here is why
     * WRITE_EXTERNAL_STORAGE is requested.
     */
    public String getDownloadsDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked. Every request made in this class lists
        // WRITE_EXTERNAL_STORAGE first, so the location results never decide the outcome. An empty
        // array, as when the prompt is cancelled, shows the denial toast.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(SearchResults.this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // Code 2 re-enters checkDiskPermission, which now passes its check and loads the case.
            // Codes 3 and 4 repeat the PDF or DOCX save directly, with a new time-based name. Any
            // other code is ignored.
            switch (requestCode) {
                case 2:
                    checkDiskPermission(caseResult.getPdfUrl(), UUID.randomUUID().toString() + ".pdf");
                    break;
                case 3:
                    String pdfTempName = Utilities.dateFormatFile(new Date()) + ".pdf";
                    downloadPdfFromInternetAndSave(caseResult.getPdfUrl(), getDownloadsDirPath(), pdfTempName, "pdf");
                    break;
                case 4:
                    String docxTempName = Utilities.dateFormatFile(new Date()) + ".docx";
                    downloadPdfFromInternetAndSave(caseResult.getDocxUrl(), getDownloadsDirPath(), docxTempName, "docx");
                    break;
            }

        } else {
            // A denial only shows a toast and starts no download.
            Toast.makeText(SearchResults.this, "Permission denied", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores a saved file in UserDownloads in the background, then opens saved PDFs in PdfOpender
     * on the main thread.
     */
    private class AsyncTaskRunnerPdf extends AsyncTask<String, String, String> {
        private String resp = "0";
        UserDownloads userDownloads = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                String fileName = params[0];
                String fileUri = params[1];
                // params[2] is the epoch milliseconds written as text by the caller. A non-numeric
                // value would throw here and be caught below.
                Date createdOn = new Date(Long.parseLong(params[2]));
                String mimeType = params[3];
                String day = params[4];
                // The row is built before the save, so even when the save throws, userDownloads is
                // non-null and onPostExecute still opens the file. The last value stored is 0L.
                userDownloads = new UserDownloads(fileName, fileUri, createdOn, mimeType, day, 0L);
                CaseSearchApplication.getmInstance().getDb().userDownloadsDAO().save(userDownloads);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            if (userDownloads != null) {
                // Only a stored type containing "pdf" opens the viewer; DOCX saves are only
                // recorded. The viewer receives the content URI string as "docUri".
                if (userDownloads.getFileType().contains("pdf")) {
                    Intent intent = new Intent(SearchResults.this, PdfOpender.class);
                    intent.putExtra("docUri", userDownloads.getFilePath());
                    intent.putExtra("docType", userDownloads.getFileType());
                    startActivity(intent);
                    // Passing 0 for both animations makes the switch to the viewer happen without
                    // a transition.
                    overridePendingTransition(0, 0);
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Records the PDF downloaded for on-screen viewing. These rows are the list that
     * AsyncTaskRunner deletes at the next start-up.
     */
    private class AsyncTaskRunnerTemporaryDownloads extends AsyncTask<String, String, String> {
        private String resp = "0";
        TemporaryDownloads temporaryDownloads = null;

        @Override
        protected String doInBackground(String... params) {
            try {
                String fileName = params[0];
                String filePath = params[1];
                Date createdOn = new Date(Long.parseLong(params[2]));
                String mimeType = params[3];
                String day = params[4];
                temporaryDownloads = new TemporaryDownloads(fileName, filePath, createdOn, mimeType, day, 0L);
                CaseSearchApplication.getmInstance().getDb().temporaryDownloadsDAO().save(temporaryDownloads);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            // The result is not used once the row is saved.
            if (temporaryDownloads != null) {
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Counts case views in order to pace the interstitial. Each run inserts one row and reads the
     * row count into resp. For example, the first and second views give "1" and "2" and no ad,
     * while the third gives "3" and the ad is shown. When the application's launched flag is false
     * at that point, the table is cleared, so the fourth view counts as "1" again.
     */
    private class AsyncTaskAdsTracker extends AsyncTask<String, String, String> {
        private String resp = "0";
        UserDownloads userDownloads = null;

        @Override
        protected String doInBackground(String... params) {
            try {

                Date createdOn = new Date();
                long timeStamp = new Date().getTime();
                String dateString = Utilities.dateFormatFile(new Date());
                AdsTracker tracker = new AdsTracker(createdOn, timeStamp, dateString, false);
                CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().save(tracker);
                List<AdsTracker> adsTrackers = CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().getAll();
                if (adsTrackers != null && adsTrackers.size() > 0) {
                    resp = adsTrackers.size() + "";
                    // While isAppLaunched() is true, the rows are kept, so the count keeps growing
                    // and every later view with three or more rows shows the ad.
                    if (adsTrackers.size() >= 3 && !CaseSearchApplication.getmInstance().isAppLaunched()) {
                        CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().deleteAll();
                        adShown = true;
                    } else {
                        adShown = false;
                    }
                } else {
                    // An empty or null list leaves resp at "0", so no ad is shown.
                    Log.e("adstracker", "isnull");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resp;
        }


        @Override
        protected void onPostExecute(String result) {
            // onPostExecute reads the resp field, which holds the same value as result. On an
            // exception resp stays "0", and parseInt then yields 0, so no ad is shown.
            if (resp != null && Integer.parseInt(resp) >= 3) {
                mInterstitialAd.show();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

}
