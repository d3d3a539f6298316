/*
 * Shows one court case's judgment as HTML in a WebView and lets the user download the case as PDF
 * or DOCX. onCreate decodes the case from its Gson extra and starts AsyncTaskRunner, which fetches
 * the case page with Jsoup and keeps the judgment div; onPostExecute renders it or shows a retry
 * button, then starts AsyncTaskAdsTracker. The tracker stores one row per view and shows the
 * interstitial on the third, clearing the table. Bottom navigation items go through
 * checkDiskAndDownload, which either asks for storage permission with request code 3 or 4 or
 * downloads into the public Downloads folder. On completion, AsyncTaskRunnerPdf saves a
 * UserDownloads row and, for PDFs, opens PdfOpender.
 */
package ke.co.kenyalaw;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.facebook.shimmer.ShimmerFrameLayout;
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
import ke.co.kenyalaw.database.UserDownloads;
import ke.co.kenyalaw.models.CaseResult;
import ke.co.kenyalaw.providers.GenericFileProvider;
import ke.co.kenyalaw.utils.Utilities;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SearchResultsHtml extends AppCompatActivity {

    /**
     * Set once in onCreate and read by the page fetch, the navigation listener and the permission
     * callback, so each of them throws if the extra was absent.
     */
    CaseResult caseResult = null;
    private WebView pdfView;
    private LinearLayout buttonLayout;
    private Button button;
    private BottomNavigationView bottomNavigationView;
    /**
     * Written on the worker thread and read in onPostExecute; it is only ever replaced with
     * non-empty markup, so after one successful fetch it stays non-empty even if a later retry
     * fails.
     */
    private String judgmentString = "";
    private ShimmerFrameLayout shimmerFrameLayout;
    private ProgressBar progressBar;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private boolean showAd = true;
    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results_html);
        pdfView = findViewById(R.id.pdfView);
        buttonLayout = findViewById(R.id.buttonLayout);
        button = findViewById(R.id.button);
        pdfView.setWebChromeClient(new WebChromeClient());
        pdfView.getSettings().setJavaScriptEnabled(true);
        pdfView.getSettings().setAppCacheEnabled(true);
        pdfView.getSettings().setSupportZoom(true);
        pdfView.getSettings().setDisplayZoomControls(true);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        shimmerFrameLayout = findViewById(R.id.shimmerFrameLayout);
        progressBar = findViewById(R.id.progressBar);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Loaded here so it has time to be ready by the time the tracker counts three views.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());



        // The case is parsed here so the navigation actions can use it at once.
        caseResult = new Gson().fromJson(getIntent().getStringExtra("caseResult"), CaseResult.class);
        // The "0" argument is not read by doInBackground.
        new AsyncTaskRunner().execute("0");
    }

    @Override
    public void onPause(){
        super.onPause();
        // The shimmer is started again in onResume if it is still showing.
        shimmerFrameLayout.stopShimmerAnimation();

    }


    private class AsyncTaskRunner extends AsyncTask<String, String, String> {


        /**
         * Never reassigned, so onPostExecute always logs "0".
         */
        private String resp = "0";
        @Override
        protected String doInBackground(String... params) {

            try{
                // The case arrives as a Gson-encoded "caseResult" extra, parsed in onCreate. If it
                // is missing, caseResult is null and the next call throws, but that is caught,
                // leaving judgmentString empty so the retry button shows.
                Document htmlDoc = Jsoup.connect(caseResult.getMainUrl()).get();
                if (htmlDoc != null) {
                    // Matches divs whose whole class attribute equals "judgement", so a div with
                    // several classes is not picked; first() gives null when nothing matches.
                    Element judgement = htmlDoc.select("div[class=judgement]").first();
                    if (judgement != null) {
                        // toString returns the outer HTML, so the judgement div itself is kept as
                        // the wrapper.
                        judgmentString = judgement.toString();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("authssize", result);
            if(judgmentString != null && judgmentString.length() > 0) {
                String content =  Utilities.createHtml(judgmentString);
                // Relative references in the generated HTML resolve against the app's assets
                // folder.
                pdfView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
                pdfView.setVisibility(View.VISIBLE);
                shimmerFrameLayout.setVisibility(View.GONE);
                shimmerFrameLayout.stopShimmerAnimation();
                buttonLayout.setVisibility(View.GONE);
            }else{
                pdfView.setVisibility(View.GONE);
                shimmerFrameLayout.setVisibility(View.GONE);
                shimmerFrameLayout.stopShimmerAnimation();
                buttonLayout.setVisibility(View.VISIBLE);
            }

            // Runs after every fetch, failed or not and retries included, so each attempt counts
            // as one view for the ad tracker.
            checkDiskPermission(caseResult.getPdfUrl(),UUID.randomUUID().toString()+".pdf");



        }

        @Override
        protected void onPreExecute() {
            pdfView.setVisibility(View.GONE);
            shimmerFrameLayout.startShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }

    // Records a view and shows the interstitial once three views have been counted.
    private class AsyncTaskAdsTracker extends AsyncTask<String, String, String> {


        private String resp = "0";
        UserDownloads userDownloads = null;
        @Override
        protected String doInBackground(String... params) {

            try{
                Date dateobj = new Date();
                // Separate Date objects are built, so the timestamp and date string may differ
                // from dateobj by a few milliseconds.
                long timeStamp = new Date().getTime();
                String datestring = Utilities.dateFormatFile(new Date());

                AdsTracker adsTracker = new AdsTracker(dateobj,timeStamp,datestring,false);
                CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().save(adsTracker);
                // The list includes the row just saved, so after a successful save its size is at
                // least one.
                List<AdsTracker> adsTrackerList = CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().getAll();
                if(adsTrackerList != null && adsTrackerList.size() > 0){
                    // Example: on the third view the list has 3 rows, resp becomes "3", the table
                    // is emptied, and the next view starts again at 1.
                    resp = adsTrackerList.size() + "";
                   if(adsTrackerList.size() >= 3){
                       CaseSearchApplication.getmInstance().getDb().adsTrackerDAO().deleteAll();
                       adShown = true;
                   }else{
                       adShown = false;
                   }
                }else{
                    Log.e("adstracker","isnull");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the worker threw before setting resp, it is still "0", so no interstitial is
            // shown.
            if(resp != null && Integer.parseInt(resp) >= 3){
                Log.e("showadd","showadd");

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

    private class AsyncTaskRunnerPdf extends AsyncTask<String, String, String> {


        private String resp = "0";
        UserDownloads userDownloads = null;
        @Override
        protected String doInBackground(String... params) {

            try{
                // The order must match the execute call in onDownloadComplete: name, content URI
                // string, epoch millis, MIME type, date string; a sixth argument is not read.
                String fileName = params[0];
                String fileUri = params[1];
                // A non-numeric value throws here and is caught, leaving userDownloads null so
                // nothing is opened.
                Date dateobj = new Date(Long.parseLong(params[2]));
                String mimeType = params[3];
                String datestring = params[4];

                // If save throws after this line, userDownloads is already set and the viewer
                // still opens.
                userDownloads = new UserDownloads(fileName, fileUri, dateobj, mimeType,datestring,0L);

                CaseSearchApplication.getmInstance().getDb().userDownloadsDAO().save(userDownloads);

            }catch(Exception e){
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            if(userDownloads != null) {
                // Tests the stored MIME type, so only types containing "pdf" open the viewer;
                // other downloads are only recorded.
                if (userDownloads.getFileType().contains("pdf")) {
                    Intent intent = new Intent(SearchResultsHtml.this, PdfOpender.class);
                    intent.putExtra("docUri",userDownloads.getFilePath());
                    intent.putExtra("docType",userDownloads.getFileType());
                    startActivity(intent);
                    // Passing 0 for both animations makes the switch to the viewer instant.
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
     * Whatever is passed in, this only records one view through AsyncTaskAdsTracker.
     */
    private void checkDiskPermission(String url,String fileName){



        new AsyncTaskAdsTracker().execute("execute");




    }

    /**
     * The id is the permission request code, 3 for PDF and 4 for DOCX, which
     * onRequestPermissionsResult maps back to the same download; the check only looks at storage
     * permission, though location is requested too.
     */
    private void checkDiskAndDownload(String url, String fileType,int id) {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, id);
        } else {

            // Any type other than "pdf" or "docx" does nothing; the file URL is taken from
            // caseResult.
            switch (fileType){

                case "pdf":
                    // The file is named from the current time through Utilities.dateFormatFile.
                    String pdfName = Utilities.dateFormatFile(new Date()) + ".pdf";
                    downloadPdfFromInternetAndSave(caseResult.getPdfUrl(),getDownloadsDirPath(),pdfName,"pdf");
                    break;
                case "docx":
                    String docxName = Utilities.dateFormatFile(new Date()) + ".docx";
                    downloadPdfFromInternetAndSave(caseResult.getDocxUrl(),getDownloadsDirPath(),docxName,"docx");
                    break;

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();


            // Returning true cancels every navigation the page starts, so tapping a link in the
            // judgment stays on the rendered page.
            pdfView.setWebViewClient(new WebViewClient(){
                public boolean shouldOverrideUrlLoading (WebView view, String url)
                {
                    return true;
                }
            });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing showAd marks that the next fetch came from the retry button.
                showAd = false;
               // A new task is needed because an AsyncTask instance can run only once.
               new AsyncTaskRunner().execute("0");
            }
        });
        // onPause stops the shimmer, and this restarts it while the case is still loading.
        if (shimmerFrameLayout.getVisibility() == View.VISIBLE) {
            shimmerFrameLayout.startShimmerAnimation();
        }
        // Rebuilt on every resume; each item starts the matching download using the case's own
        // URL.
        BottomNavigationView.OnNavigationItemSelectedListener wordDocNavListener =
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.navigation_pdf:

                                checkDiskAndDownload(caseResult.getPdfUrl(),"pdf",3);

                                return true;
                            case R.id.navigation_word_document:

                                checkDiskAndDownload(caseResult.getDocxUrl(),"docx",4);


                                return true;
                        }
                        // Unhandled items return false so the navigation view does not mark them
                        // selected.
                        return false;
                    }
                };

        bottomNavigationView.setOnNavigationItemSelectedListener(wordDocNavListener);
    }

    private void downloadPdfFromInternetAndSave(String url, String directoryPath, String fileName, final String fExtension) {

        // The toast and progress bar appear before the download starts; both download callbacks
        // hide the bar.
        Toast.makeText(this, "Downloading File to Downloads Folder", Toast.LENGTH_SHORT).show();

        progressBar.setVisibility(View.VISIBLE);



        PRDownloader.download(url, directoryPath, fileName)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File filePath = new File(directoryPath,fileName);

                        // The authority string must match the one the FileProvider is registered
                        // under, or this throws.
                        Uri fileuri = GenericFileProvider.getUriForFile(SearchResultsHtml.this,"ke.co.kenyalaw.provider",filePath);
                        Log.e("filePath",fileuri.toString());
                        String mimeType = Utilities.getMimeTypeFromFileExtesion(fExtension);
                        Date dateobj = new Date();
                        Log.e("mimetype",mimeType);
                        String datestring = Utilities.dateFormatFile(new Date());
                        // The record is saved with the content URI rather than the file path, so
                        // PdfOpender receives a URI it can open.
                        new AsyncTaskRunnerPdf().execute(fileName,fileuri.toString(),dateobj.getTime() + "",mimeType,datestring ,"0" );
                        progressBar.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar.make(bottomNavigationView, "File saved in Downloads Folder as " + fileName, Snackbar.LENGTH_LONG);
                        // Asks the media scanner to index the file so it shows up in other apps'
                        // views of Downloads.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(filePath)));


                        snackbar.show();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SearchResultsHtml.this, "Error Downloading File...Please try again", Toast.LENGTH_LONG).show();
                    }




                });



    }

    /**
     * Index 0 is the primary external storage; null is returned only when the array itself is
     * null.
     */
    public String getRootDirPath(Context context) {
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(this, null);
        return externalFilesDirs != null ? externalFilesDirs[0].getAbsolutePath() : null;
    }


    /**
     * Files are written to the shared public Downloads folder, not to app-private storage.
     */
    public String getDownloadsDirPath() {
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        return file.getAbsolutePath();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current state of the first permission asked for, which is storage for codes 3
        // and 4, so a denied location permission does not block the download.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode){
                case 3:
                    String pdfName = Utilities.dateFormatFile(new Date()) + ".pdf";
                    downloadPdfFromInternetAndSave(caseResult.getPdfUrl(),getDownloadsDirPath(),pdfName,"pdf");
                    break;
                case 4:
                    String docxName = Utilities.dateFormatFile(new Date()) + ".docx";
                    downloadPdfFromInternetAndSave(caseResult.getDocxUrl(),getDownloadsDirPath(),docxName,"docx");
                    break;
                // Code 2 re-runs the view tracking instead of a download.
                case 2:

                    checkDiskPermission(caseResult.getPdfUrl(),UUID.randomUUID().toString()+".pdf");
                    break;

                    default: break;
            }
        } else {
            // Also reached when the permissions array is empty.
            Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
        }

    }

}
