/*
 * Lists the user's saved downloads from the local database and opens the entry the user taps. PDFs
 * open in the in-app viewer, and other types open in whatever app handles their MIME type. The
 * userDownloads list is created once, handed to the adapter, and only refilled in place by
 * AsyncTaskRunner. A new AsyncTaskRunner starts on every onResume, so returning to this screen
 * reloads the list. A shimmer placeholder shows while the query runs, and the result then decides
 * between showing the list and showing the empty layout.
 */
package ke.co.kenyalaw;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import ke.co.kenyalaw.adapters.DownloadAdapter;
import ke.co.kenyalaw.adapters.DownloadItemTouchListener;
import ke.co.kenyalaw.database.UserDownloads;

public class MyDownloads extends AppCompatActivity {
    private AdView mAdView;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerFrameLayout;
    private DownloadAdapter mAdapter;
    /**
     * This list is never reassigned. The adapter receives this instance in onCreate, and
     * onPostExecute clears and refills it before calling notifyDataSetChanged.
     */
    private List<UserDownloads> userDownloads = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_downloads);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyLayout = findViewById(R.id.emptyLayout);
        recyclerView = findViewById(R.id.recycler_view);
        shimmerFrameLayout = findViewById(R.id.shimmerFrameLayout);
        mAdapter = new DownloadAdapter(userDownloads);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // This tells RecyclerView that changes to the content do not change its own size, so it
        // can skip measuring itself again.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new DownloadItemTouchListener(getApplicationContext(), recyclerView, new DownloadItemTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {


                // position comes from the touch listener and indexes the list as onPostExecute
                // last filled it.
                UserDownloads downloads = userDownloads.get(position);
                if (downloads != null) {

                    // A type counts as PDF if it contains the lowercase text pdf. The
                    // case-insensitive comparison also accepts application/pdf written in upper or
                    // mixed case, for example APPLICATION/PDF.
                    if (downloads.getFileType().contains("pdf") || downloads.getFileType().equalsIgnoreCase("application/pdf")) {
                        Uri doc = null;
                        Log.e("userfiletype***", downloads.getFileType());
                        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // A positive id means DownloadManager fetched the file.
                        // getUriForDownloadedFile returns null until that download has finished
                        // successfully. Without such an id, a stored non-empty path is parsed as a
                        // URI instead. Either way a null result leads to the still-downloading
                        // toast, and so does an entry that has neither an id nor a path.
                        if(downloads.getDownloadId()>0) {
                            doc = downloadManager.getUriForDownloadedFile(downloads.getDownloadId());
                        }
                        else {
                            if (downloads.getFilePath() != null && downloads.getFilePath().length() > 0) {
                                doc = Uri.parse(downloads.getFilePath());
                            }
                        }

                        Log.e("downloadId**", downloads.getDownloadId() + "");
                        if (doc != null) {
                            // The viewer receives the URI as a string together with the MIME type.
                            // It parses the string again to render the file and uses the type when
                            // sharing it.
                            Intent intent = new Intent(MyDownloads.this, PdfOpender.class);
                            intent.putExtra("docUri", doc.toString());
                            intent.putExtra("docType", downloads.getFileType());
                            Log.e("docUri", doc.getPath());
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            Toast.makeText(MyDownloads.this, "Opening document", Toast.LENGTH_SHORT).show();

                        }
                        else{
                            Toast.makeText(MyDownloads.this, "File still downloading", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {

                            // This uses the same id-or-path lookup as the PDF branch, and a
                            // DownloadManager file that is not complete yet is reported the same
                            // way. An entry with no positive id and an empty path does nothing.
                            // Failures such as no app handling the type fall into the catch and
                            // show a toast.
                            if (downloads.getDownloadId() > 0) {
                                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                Uri doc = downloadManager.getUriForDownloadedFile(downloads.getDownloadId());
                                if (doc != null) {
                                    openFile(downloads.getFileType(), doc);
                                } else {
                                    Toast.makeText(MyDownloads.this, "File still downloading", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (downloads.getFilePath() != null && downloads.getFilePath().length() > 0) {
                                    Uri doc = Uri.parse(downloads.getFilePath());

                                    openFile(downloads.getFileType(), doc);
                                }


                            }


                        } catch (Exception e) {
                            Log.e("unabletopen", e.getMessage());
                            Toast.makeText(MyDownloads.this, "Unable to Open File", Toast.LENGTH_LONG).show();
                        }

                    }


                }
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }

    /**
     * Every item returns true, marking it as handled. Only Up does anything, and it acts as a back
     * press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The read-permission flag lets the receiving app open the content URI. The intent names no
     * component, so the system picks the app from the URI and the MIME type.
     */
    public void openFile(String mime, Uri doc) {


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(doc, mime);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer runs from every resume until onPostExecute or onPause stops it.
        shimmerFrameLayout.startShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        // A new task is created each time because an AsyncTask instance can execute only once.
        // doInBackground never reads the string argument.
        new AsyncTaskRunner().execute("execute");

    }

    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmerAnimation();
        shimmerFrameLayout.setVisibility(View.GONE);

    }


    /**
     * As an inner class, the task reaches the activity's list, adapter and views directly from
     * onPostExecute on the main thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        private String resp = "0";
        private List<UserDownloads> downloads;

        @Override
        protected String doInBackground(String... params) {
            // The database read runs off the main thread. The adapter's list is refilled and the
            // adapter notified only later, in onPostExecute, on the main thread.
            downloads = CaseSearchApplication.getmInstance().getDb().userDownloadsDAO().getAllLimit60();
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            // The list is cleared first, so a null query result leaves it empty and the empty
            // layout appears instead of old entries.
            userDownloads.clear();
            if (downloads != null) {
                for (UserDownloads download : downloads) {
                    userDownloads.add(download);

                }

            }
            shimmerFrameLayout.stopShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.GONE);
            if (userDownloads != null) {
                mAdapter.notifyDataSetChanged();
                if (userDownloads.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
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
}
