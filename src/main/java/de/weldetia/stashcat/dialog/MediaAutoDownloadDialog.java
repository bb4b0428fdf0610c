/*
 * Lets the user choose which media types (audio, documents, images, videos) download
 * automatically, and hands the four choices to a listener when OK is pressed. Each row layout
 * toggles its checkbox through one shared MediaTypeToggleListener. The boxes are filled from
 * MediaAutoDownloadSettings shortly after the dialog starts. The groupSettings flag selects the
 * Wi-Fi values when true and the cellular values when false. The title, listener and flag are set
 * through chained setters before showing and are not saved in the arguments.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.datausage.DataUsageFragment;
import de.weldetia.stashcat.settings2.MediaAutoDownloadSettings;

public class MediaAutoDownloadDialog extends DialogFragment {

 CheckBox audioCheckBox;
  LinearLayout audioLayout;
  /**
   * Created when the fragment is constructed, so it already holds this instance when
   * onCreateDialog attaches it to the four rows.
   */
  View.OnClickListener clickListener = new MediaTypeToggleListener(this);
  CheckBox documentsCheckBox;
  LinearLayout documentsLayout;
  private boolean groupSettings;
  CheckBox imagesCheckBox;
  LinearLayout imagesLayout;
  private DataUsageFragment.MediaAutoDownloadChooserListener listener;
  private String title;
  CheckBox videosCheckBox;
  LinearLayout videosLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The system recreates the dialog without its listener, title and group, so it closes.
    if (listener == null) {
      // Dialog mode is turned off before dismiss, so the recreated fragment closes instead of
      // showing an OK button whose listener is null.
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_media_auto_download, null);
    this.audioCheckBox = (CheckBox) view.findViewById(R.id.cb_audio);
    this.documentsCheckBox = (CheckBox) view.findViewById(R.id.cb_documents);
    this.imagesCheckBox = (CheckBox) view.findViewById(R.id.cb_images);
    this.videosCheckBox = (CheckBox) view.findViewById(R.id.cb_videos);
    this.audioLayout = (LinearLayout) view.findViewById(R.id.ll_audio);
    this.documentsLayout = (LinearLayout) view.findViewById(R.id.ll_documents);
    this.imagesLayout = (LinearLayout) view.findViewById(R.id.ll_images);
    this.videosLayout = (LinearLayout) view.findViewById(R.id.ll_videos);
    this.audioLayout.setOnClickListener(this.clickListener);
    this.documentsLayout.setOnClickListener(this.clickListener);
    this.imagesLayout.setOnClickListener(this.clickListener);
    this.videosLayout.setOnClickListener(this.clickListener);
    AlertDialog.Builder customContent = new AlertDialog.Builder(getActivity()).setView(view).setTitle(this.title);
    // The choices are passed in the order audio, documents, images, videos, and the listener's
    // parameters must keep that order.
    return customContent.setPositiveButton(getString(R.string.ok), (di, i) -> listener.onMediaTypesChosen(audioCheckBox.isChecked(), documentsCheckBox.isChecked(), imagesCheckBox.isChecked(), videosCheckBox.isChecked()))
                 .setNegativeButton(getString(R.string.cancel), (di, i) -> di.dismiss()).create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every onStart after a 250 ms delay, so returning to the dialog resets the boxes to
    // the stored values and drops toggles that were not confirmed.
    new Handler(Looper.getMainLooper()).postDelayed(() -> updateCheckBoxes(), 250);
  }

  private void updateCheckBoxes() {
    MediaAutoDownloadSettings settings = App.getAppComponent().getMediaAutoDownloadSettings();
    // true reads the Wi-Fi settings, false the cellular ones; the early return keeps the two sets
    // apart.
    if (this.groupSettings) {
      this.audioCheckBox.setChecked(settings.getWifiAudio());
      this.documentsCheckBox.setChecked(settings.getWifiDocuments());
      this.imagesCheckBox.setChecked(settings.getWifiImages());
      this.videosCheckBox.setChecked(settings.getWifiVideos());
      return;
    }
    this.audioCheckBox.setChecked(settings.getCellularAudio());
    this.documentsCheckBox.setChecked(settings.getCellularDocuments());
    this.imagesCheckBox.setChecked(settings.getCellularImages());
    this.videosCheckBox.setChecked(settings.getCellularVideos());
  }

  /**
   * The setters return the dialog so they can be chained, and they must run before showing because
   * onCreateDialog and onCreate read these fields.
   */
  public MediaAutoDownloadDialog setListener(DataUsageFragment.MediaAutoDownloadChooserListener listener2) {
    this.listener = listener2;
    return this;
  }

  public MediaAutoDownloadDialog setTitle(String title2) {
    this.title = title2;
    return this;
  }

  public MediaAutoDownloadDialog setGroupSettings(boolean groupSettings2) {
    this.groupSettings = groupSettings2;
    return this;
  }
}
