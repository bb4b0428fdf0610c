/*
 * Toggles the matching checkbox when one of the four media row layouts in MediaAutoDownloadDialog
 * is tapped. The rows are read from the dialog's fields at click time, so they must already be
 * assigned in onCreateDialog.
 */
package de.weldetia.stashcat.dialog;

import android.view.View;

class MediaTypeToggleListener implements View.OnClickListener {

  final MediaAutoDownloadDialog dialog;

  MediaTypeToggleListener(MediaAutoDownloadDialog dialog2) {
    this.dialog = dialog2;
  }

  @Override
  public void onClick(View v) {
    MediaAutoDownloadDialog mediaAutoDownloadDialog = this.dialog;
    // Views are matched by identity against the dialog's row fields, and the first match returns.
    if (v == mediaAutoDownloadDialog.audioLayout) {
      mediaAutoDownloadDialog.audioCheckBox.setChecked(!mediaAutoDownloadDialog.audioCheckBox.isChecked());
      return;
    }
    MediaAutoDownloadDialog mediaAutoDownloadDialog2 = this.dialog;
    if (v == mediaAutoDownloadDialog2.documentsLayout) {
      mediaAutoDownloadDialog2.documentsCheckBox.setChecked(!mediaAutoDownloadDialog2.documentsCheckBox.isChecked());
      return;
    }
    MediaAutoDownloadDialog mediaAutoDownloadDialog3 = this.dialog;
    if (v == mediaAutoDownloadDialog3.imagesLayout) {
      mediaAutoDownloadDialog3.imagesCheckBox.setChecked(!mediaAutoDownloadDialog3.imagesCheckBox.isChecked());
      return;
    }
    MediaAutoDownloadDialog mediaAutoDownloadDialog4 = this.dialog;
    // A view that is none of the four rows falls through and changes nothing.
    if (v == mediaAutoDownloadDialog4.videosLayout) {
      mediaAutoDownloadDialog4.videosCheckBox.setChecked(!mediaAutoDownloadDialog4.videosCheckBox.isChecked());
    }
  }
}
