/*
 * Shows one PDF, named by the docUri and docType intent extras, with a shimmer placeholder until
 * rendering starts and a button that shares the same file. onCreate only binds the views and
 * requests a banner ad. onResume calls loadPdf while the PDF view is not yet visible, and
 * showPdfFromUri makes it visible, so later resumes keep the loaded document. loadPdf and the
 * share listener each read the extras again from the intent.
 */
package ke.co.kenyalaw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PdfOpender extends AppCompatActivity {
    private BottomNavigationView bottomNavigationView;
    private FloatingActionButton shareButton;
    /**
     * These are package-private and are filled from the intent extras by both loadPdf and the
     * share click.
     */
    String docUri, docType;
    private PDFView pdfView;
    private ShimmerFrameLayout shimmerFrameLayout;

    private AdView mAdView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_opender);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pdfView = findViewById(R.id.pdfView);
        shimmerFrameLayout = findViewById(R.id.shimmerFrameLayout);
        shareButton = findViewById(R.id.fab);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void setListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share grants read access to the receiving app. It puts the document URI in
                // EXTRA_STREAM and sets docType as the intent type, the same pair the downloads
                // screen used to open the file.
                docUri = getIntent().getStringExtra("docUri");
                docType = getIntent().getStringExtra("docType");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(docType);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(docUri));
                share.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                share.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                startActivity(Intent.createChooser(share, "Share File"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Only the animation stops here. The placeholder's visibility is left for onResume or
     * showPdfFromUri to set.
     */
    @Override
    public void onPause() {
        super.onPause();
        shimmerFrameLayout.stopShimmerAnimation();

    }

    private void showPdfFromUri(Uri uri) {
        shimmerFrameLayout.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        // Rendering opens on the first page, scrolls vertically and zooms on double tap. A page
        // that fails to render shows a toast with its page index.
        pdfView.fromUri(uri)
                .password(null)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                        Toast.makeText(PdfOpender.this, "Error at page: " + page, Toast.LENGTH_LONG).show();
                    }
                })
                .load();
    }


    @Override
    public void onResume() {
        // A resume loads the PDF from the intent only while it is not shown yet, so the reader's
        // place is kept, and reinstalls the share listener.
        super.onResume();
        if (pdfView.getVisibility() != View.VISIBLE) {
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            shimmerFrameLayout.startShimmerAnimation();
            loadPdf();
        }
        setListeners();
    }

    /**
     * A missing docUri extra throws inside the try, because Uri.parse rejects null. The catch only
     * stops and hides the shimmer and never makes the PDF view visible, so the next resume calls
     * loadPdf again.
     */
    public void loadPdf() {
        docUri = getIntent().getStringExtra("docUri");
        docType = getIntent().getStringExtra("docType");
        try {
            Log.e("docUriCorrect", docUri);
            showPdfFromUri(Uri.parse(docUri));
        } catch (Exception e) {

            Log.e("docUriError", e.getMessage());
            shimmerFrameLayout.stopShimmerAnimation();
            shimmerFrameLayout.setVisibility(View.GONE);

        }

    }
}
