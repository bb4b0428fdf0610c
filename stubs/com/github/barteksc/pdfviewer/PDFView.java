// Stand-in for AndroidPdfViewer's PDFView: a vertical list of the document's pages rendered with pdfbox (through the PdfDocument stand-in) as they scroll into view, telling its listeners about loading, rendering, scrolling and page changes.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ScrollView {

    private static final String TAG = "PDFView";

    private final LinearLayout pageList;
    private PdfDocument document;
    private final List<PageView> pageViews = new ArrayList<>();
    private boolean bestQuality;
    private boolean swipeEnabled = true;
    private int currentPage = -1;
    private OnPageChangeListener onPageChangeListener;
    private OnPageScrollListener onPageScrollListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageList = new LinearLayout(context);
        pageList.setOrientation(LinearLayout.VERTICAL);
        addView(pageList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Pages are rendered at the view's full resolution instead of half. */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public PdfDocument.Meta getDocumentMeta() {
        return document == null ? null : document.getMeta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document == null ? new ArrayList<>() : document.getBookmarks();
    }

    /** The pages are laid out and rendered again at the view's current width. */
    public void fitToWidth() {
        for (PageView page : pageViews) {
            page.clear();
            page.requestLayout();
        }
        post(this::renderVisiblePages);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        renderVisiblePages();
        int range = pageList.getHeight() - getHeight();
        int page = pageAt(t + getHeight() / 2);
        if (onPageScrollListener != null && page >= 0) {
            onPageScrollListener.onPageScrolled(page, range > 0 ? t / (float) range : 0f);
        }
        changePage(page);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDocument();
    }

    private int pageAt(int y) {
        for (int i = 0; i < pageViews.size(); i++) {
            if (y < pageViews.get(i).getBottom()) {
                return i;
            }
        }
        return pageViews.size() - 1;
    }

    private void changePage(int page) {
        if (page >= 0 && page != currentPage) {
            currentPage = page;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, getPageCount());
            }
        }
    }

    /** Renders the pages within a screen of the visible area and drops the bitmaps of the others. */
    private void renderVisiblePages() {
        int top = getScrollY() - getHeight();
        int bottom = getScrollY() + 2 * getHeight();
        for (int i = 0; i < pageViews.size(); i++) {
            PageView page = pageViews.get(i);
            // Pages are rendered synchronously on the UI thread as they come within a screen of
            // view, unlike the library, which renders page parts in a background task. A page that
            // fails is logged, stays blank, and is tried again on the next scroll.
            if (page.getBottom() >= top && page.getTop() <= bottom && page.getWidth() > 0) {
                page.render(i);
            } else {
                page.clear();
            }
        }
    }

    private void closeDocument() {
        for (PageView page : pageViews) {
            page.clear();
        }
        pageViews.clear();
        pageList.removeAllViews();
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                Log.e(TAG, "Cannot close the document", e);
            }
            document = null;
        }
    }

    /** One page, as high as its aspect ratio asks at the list's width. */
    private final class PageView extends ImageView {
        private final float aspect;
        private boolean rendered;

        PageView(Context context, float aspect) {
            super(context);
            this.aspect = aspect;
            setScaleType(ScaleType.FIT_XY);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width * aspect));
        }

        void render(int index) {
            if (rendered || document == null) {
                return;
            }
            int width = bestQuality ? getWidth() : Math.max(1, getWidth() / 2);
            Bitmap bitmap;
            try {
                bitmap = document.renderPage(index, width);
            } catch (IOException e) {
                Log.e(TAG, "Cannot render page " + index, e);
                return;
            }
            setImageBitmap(bitmap);
            rendered = true;
        }

        void clear() {
            if (rendered) {
                setImageBitmap(null);
                rendered = false;
            }
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private boolean enableAnnotationRendering;
        private OnRenderListener onRenderListener;
        private OnPageScrollListener onPageScrollListener;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Whether the pages can be scrolled by touch. */
        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        /** Pages are always shown at the view's width here, so there is no zoom to toggle. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        /** pdfbox draws the pages' annotations. */
        public Configurator enableAnnotationRendering(boolean enableAnnotationRendering) {
            // The flag is stored but never read; whether annotations appear depends on
            // PdfDocument.renderPage alone.
            this.enableAnnotationRendering = enableAnnotationRendering;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRenderListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScrollListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** Opens the file and lays out its pages; a file that cannot be opened is logged and shows nothing. */
        public void load() {
            closeDocument();
            currentPage = -1;
            swipeEnabled = enableSwipe;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            PDFView.this.onPageScrollListener = onPageScrollListener;
            try {
                // Opens the file synchronously on the calling thread, unlike the library, which
                // decodes in a background task. As a result, loadComplete runs before load
                // returns, and no error listener is told of a failure.
                document = PdfDocument.open(file);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot open " + file, e);
                return;
            }
            int count = document.getPageCount();
            float firstWidth = 0;
            float firstHeight = 0;
            for (int i = 0; i < count; i++) {
                float width = document.getPageWidth(i);
                float height = document.getPageHeight(i);
                float aspect = width > 0 ? height / width : 1f;
                if (i == 0) {
                    firstWidth = width;
                    firstHeight = height;
                }
                PageView view = new PageView(getContext(), aspect);
                pageViews.add(view);
                pageList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(count);
            }
            final float pageWidth = firstWidth;
            final float pageHeight = firstHeight;
            post(() -> {
                int page = Math.max(0, Math.min(defaultPage, count - 1));
                if (page < pageViews.size()) {
                    scrollTo(0, pageViews.get(page).getTop());
                }
                renderVisiblePages();
                changePage(count > 0 ? page : -1);
                // Passes the first page's size as PdfDocument reports it, not its size fitted to
                // the view as the library does.
                if (onRenderListener != null) {
                    onRenderListener.onInitiallyRendered(count, pageWidth, pageHeight);
                }
            });
        }
    }
}
