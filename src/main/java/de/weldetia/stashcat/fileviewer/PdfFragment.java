/*
 * Renders a local PDF with PDFView and shows a page index that follows scrolling and is hidden for
 * single-page documents. The arguments carry the local file and its cloud metadata: readArguments
 * fills both, initViews binds the views, and onActivityCreated restores the saved page and loads
 * the document, so pdfView must already be bound then or nothing is shown. The fragment itself is
 * the page-change and load-complete listener; onPageChanged keeps currentPage, which
 * onSaveInstanceState stores so a recreated fragment reopens on the same page.
 */
package de.weldetia.stashcat.fileviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.shockwave.pdfium.PdfDocument;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;

import java.util.List;

public class PdfFragment extends ViewInitFragment implements OnPageChangeListener, OnLoadCompleteListener {

    private PDFView pdfView;
    private LinearLayout pageIndexLayout;
    private TextView pageIndexText;
    private RelativeLayout pageIndexContainer;
    private File fileInfo;
    private java.io.File file;
    private final String logTag = getClass().getSimpleName();
    private int currentPage;

    public PdfFragment() {}

    /**
     * The metadata is stored as a Parcelable and the local file as a Serializable; readArguments
     * reads them back with the same keys.
     */
    public static Bundle createArguments(java.io.File file, File fileInfo) {
        Bundle fileViewerArgument = new Bundle();
        fileViewerArgument.putParcelable("fileInfo", fileInfo);
        fileViewerArgument.putSerializable("file", file);

        Bundle activityArgs = new Bundle();
        activityArgs.putSerializable("targetFragment", PdfFragment.class);
        activityArgs.putBundle("params", fileViewerArgument);
        return activityArgs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onActivityCreated so the document reopens where the user left it.
        outState.putInt("currentPage", currentPage);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A fresh start opens page 0; a recreated fragment opens the page it last saved.
            currentPage = savedInstanceState.getInt("currentPage");
        } else {
            currentPage = 0;
        }
        // Loading is skipped when initViews has not bound the viewer yet.
        if (pdfView != null) {
            pdfView.useBestQuality(true);
            pdfView.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.background_link_share)));
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .enableAnnotationRendering(true)
                    .enableDoubletap(true)
                    .enableSwipe(true)

                     .onRender(
                             (page, pageWidth, pageHeight) -> {
                                 // Fits the page to the view width after each render, so zoom is
                                 // reset to full width.
                                 pdfView.fitToWidth();
                             }
                     )
                    .onPageScroll(
                            (position, currentPositionOffset) -> {
                                if (pageIndexLayout.getVisibility() == View.VISIBLE) {
                                    // Moves the index in step with scrolling: an offset of 0.5 in
                                    // a 1000 px container with a 100 px index places it 450 px
                                    // down. Nothing moves while the index is hidden.
                                    pageIndexLayout.setTranslationY(currentPositionOffset * (pageIndexContainer.getHeight() - pageIndexLayout.getHeight()));
                                }
                            }
                    )
                    .onPageChange((OnPageChangeListener) this)
                    .onLoad((OnLoadCompleteListener) this)
                    .load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf, container, false);
    }



    @Override
    protected void readArguments(Bundle state) {
        fileInfo = state.getParcelable("fileInfo");
        file = (java.io.File) state.getSerializable("file");
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(fileInfo.getName());
    }


    @Override
    protected void initViews(View view, Context context) {
        pdfView = (PDFView) view.findViewById(R.id.pdfViewer);
        pageIndexLayout = (LinearLayout) view.findViewById(R.id.ll_pdf_page_index);
        pageIndexText = (TextView) view.findViewById(R.id.tv_pdf_page_index);
        pageIndexContainer = (RelativeLayout) view.findViewById(R.id.rl_pdf_page_index);
    }

    /*
      ###############################
        on* listeners events
      ###############################
     */

    @Override
    public void loadComplete(int nbPages) {
        StashLogger.d(logTag, "PDF Document has %d pages.", pdfView.getPageCount());

        // A document with a single page has nothing to navigate, so the page index is hidden.
        if (pdfView.getPageCount() == 1) {
            pageIndexLayout.setVisibility(View.GONE);
        }
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        StashLogger.d(logTag, "title = %s\n" +
                        "author = %s\n" +
                        " subject = %s\n" +
                        "keywords = %s\n" +
                        "creator = %s\n" +
                        "producer = %s\n" +
                        "creationDate = %s\n" +
                        "modDate = %s\n",
                meta.getTitle(),
                meta.getAuthor(),
                meta.getSubject(),
                meta.getKeywords(),
                meta.getCreator(),
                meta.getProducer(),
                meta.getCreationDate(),
                meta.getModDate()
        );
        // Starts the bookmark log at depth marker "-".
        printBookmarks(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageChanged(int newPage, int tempPageCount) {
        StashLogger.d(logTag, "current page: %d new page %d", currentPage ,newPage);
        // PDFView counts pages from 0, so page 0 is shown as "1".
        String s = Integer.toString(newPage + 1);
        pageIndexText.setText(s);
        currentPage = newPage;
    }

    @SuppressLint("DefaultLocale")
    public void printBookmarks(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            StashLogger.d(logTag, "%s %s, p %d", sep, b.getTitle(), b.getPageIdx());

            if (b.hasChildren()) {
                printBookmarks(b.getChildren(), sep + "-");
            }
        }
    }


}
