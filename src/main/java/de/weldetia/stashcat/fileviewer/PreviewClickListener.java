/*
 * Holds one set of preview values: adapter, file type, autoplay flag, anchor view, local file,
 * cloud file and progress bar. On each click it passes them, plus the clicked view, to
 * GalleryFragment.MyViewPagerAdapter.dispatchByType. All fields are final and set once in the
 * constructor, so every click dispatches the same values.
 */
package de.weldetia.stashcat.fileviewer;

import android.view.View;
import android.widget.ProgressBar;

import de.weldetia.stashcat.files.FileTypeUtils;

import java.io.File;

public final class PreviewClickListener implements View.OnClickListener {
    private final GalleryFragment.MyViewPagerAdapter pagerAdapter;
    private final FileTypeUtils.FileTypes fileType;
    private final boolean autoPlay;
    private final View anchorView;
    private final File localFile;
    private final de.weldetia.stashcat_api.model.cloud.File cloudFile;
    private final ProgressBar progressBar;

    public PreviewClickListener(GalleryFragment.MyViewPagerAdapter pagerAdapter, FileTypeUtils.FileTypes fileType, boolean autoPlay, View anchorView, File localFile, de.weldetia.stashcat_api.model.cloud.File cloudFile, ProgressBar progressBar) {
        this.pagerAdapter = pagerAdapter;
        this.fileType = fileType;
        this.autoPlay = autoPlay;
        this.anchorView = anchorView;
        this.localFile = localFile;
        this.cloudFile = cloudFile;
        this.progressBar = progressBar;
    }

    @Override
    public final void onClick(final View view) {
        GalleryFragment.MyViewPagerAdapter.dispatchByType(pagerAdapter, fileType, autoPlay, anchorView, localFile, cloudFile, progressBar, view);
    }
}
