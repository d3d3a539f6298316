// Stand-in for the PDF renderer's view (com.github.barteksc.pdfviewer), whose served forks need
// Android-only native code: load() opens the document and reports a read failure as a page error,
// but renders nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(null, uri);
    }

    public class Configurator {
        private final File file;
        private final Uri uri;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file, Uri uri) {
            this.file = file;
            this.uri = uri;
        }

        /**
         * This stub ignores the password, default page, swipe and double-tap settings, which the
         * library applies when it renders.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        /**
         * Only tries to read one byte and draws nothing, whereas the library decodes and renders
         * the document's pages.
         */
        public void load() {
            try (InputStream in = file != null ? new FileInputStream(file)
                    : getContext().getContentResolver().openInputStream(uri)) {
                if (in == null || in.read() < 0) {
                    throw new IOException("Empty document");
                }
            } catch (Exception e) {
                if (onPageErrorListener != null) {
                    onPageErrorListener.onPageError(0, e);
                }
            }
        }
    }
}
