// Stand-in for AndroidPdfViewer's OnRenderListener: told once the pages are first laid out, with the page count and the first page's size.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
