// Stand-in for the PDF renderer's page error callback (com.github.barteksc.pdfviewer).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
