// Stand-in for AndroidPdfViewer's OnPageScrollListener: told the page in view and how far down the document is scrolled (0 to 1).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
