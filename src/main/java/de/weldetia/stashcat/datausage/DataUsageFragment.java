/*
 * A settings screen with four rows: two for media auto-download (Wi-Fi and cellular) and two for
 * upload image size (Wi-Fi and cellular). One shared click listener sends each row to a dialog
 * with the matching wifi flag. The auto-download dialog's listener writes four flags into
 * MediaAutoDownloadSettings and relabels only its own row. The image-size dialog stores the picked
 * ImageSize in DataSettings and then relabels all rows through updateTexts. Both settings objects
 * are fetched from App.getAppComponent() on each use, and the label TextViews must be bound in
 * initViews before any of this runs.
 */
package de.weldetia.stashcat.datausage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.dialog.MediaAutoDownloadDialog;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ImageSize;
import de.weldetia.stashcat.settings2.DataSettings;
import de.weldetia.stashcat.settings2.MediaAutoDownloadSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Data and storage settings: which media types download on their own over Wi-Fi and over
 * cellular, and the size images are scaled to before upload on either connection.
 */
public class DataUsageFragment extends ViewInitFragment {

    /**
     * Gets the media types picked in a {@link MediaAutoDownloadDialog} when OK is pressed.
     */
    public interface MediaAutoDownloadChooserListener {
        /**
         * Arguments come in the order audio, documents, images, videos, which is not the order
         * describeMediaTypes lists them in.
         */
        void onMediaTypesChosen(boolean audio, boolean documents, boolean images, boolean videos);
    }

    /**
     * The four clickable rows; onRowClicked tells them apart by reference, so each field must hold
     * a different view.
     */
    private View wifiAutoDownloadRow;
    private View cellularAutoDownloadRow;
    private View wifiImageRow;
    private View cellularImageRow;
    /**
     * Labels showing the current value of each row; null until initViews has run.
     */
    private TextView wifiAutoDownloadText;
    private TextView cellularAutoDownloadText;
    private TextView wifiImageText;
    private TextView cellularImageText;

    /**
     * One listener instance is shared by all four rows, and onRowClicked works out which row was
     * tapped.
     */
    private final View.OnClickListener rowClickListener = this::onRowClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_data_usage, container, false);
    }

    /**
     * The screen takes no arguments.
     */
    @Override
    protected void readArguments(Bundle args) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar the toolbar setup is skipped, but the options-menu flag
        // above is already set.
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.label_data_management));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        wifiAutoDownloadRow = view.findViewById(R.id.ll_wifi_auto_download);
        cellularAutoDownloadRow = view.findViewById(R.id.ll_cellular_auto_download);
        wifiImageRow = view.findViewById(R.id.ll_wifi_image);
        cellularImageRow = view.findViewById(R.id.ll_cellular_image);
        wifiAutoDownloadText = view.findViewById(R.id.tv_wifi_auto_download);
        cellularAutoDownloadText = view.findViewById(R.id.tv_cellular_auto_download);
        wifiImageText = view.findViewById(R.id.tv_wifi_image_actual);
        cellularImageText = view.findViewById(R.id.tv_cellular_image_actual);

        // Listeners are attached before the labels are filled; nothing here writes settings, so
        // the order only matters for the later clicks.
        wifiAutoDownloadRow.setOnClickListener(rowClickListener);
        cellularAutoDownloadRow.setOnClickListener(rowClickListener);
        wifiImageRow.setOnClickListener(rowClickListener);
        cellularImageRow.setOnClickListener(rowClickListener);

        // Fills all four labels from the stored settings on first display.
        updateTexts();
    }

    /**
     * A view that is none of the four rows falls through every branch and is ignored.
     */
    private void onRowClicked(View view) {
        if (view == wifiAutoDownloadRow) {
            showAutoDownloadDialog(true);
        } else if (view == cellularAutoDownloadRow) {
            showAutoDownloadDialog(false);
        } else if (view == wifiImageRow) {
            showImageSizeDialog(true);
        } else if (view == cellularImageRow) {
            showImageSizeDialog(false);
        }
    }

    /**
     * @param wifi true for the Wi-Fi set, false for the cellular set
     */
    private void showAutoDownloadDialog(boolean wifi) {
        FragmentManager fragmentManager = getFragmentManager();
        // The fragment manager is null when the fragment is not attached, and then no dialog
        // opens.
        if (fragmentManager == null) return;

        // The label is picked now and captured by the listener, so the result always goes to the
        // row that opened the dialog.
        TextView label = wifi ? wifiAutoDownloadText : cellularAutoDownloadText;
        new MediaAutoDownloadDialog()
                .setTitle(getString(wifi ? R.string.label_auto_download_wifi : R.string.label_auto_download_cellular))
                .setGroupSettings(wifi)
                .setListener((audio, documents, images, videos) -> {
                    // Settings are fetched when OK is pressed, not when the dialog opens.
                    MediaAutoDownloadSettings settings = App.getAppComponent().getMediaAutoDownloadSettings();
                    if (wifi) {
                        settings.setWifiAudio(audio);
                        settings.setWifiDocuments(documents);
                        settings.setWifiImages(images);
                        settings.setWifiVideos(videos);
                    } else {
                        settings.setCellularAudio(audio);
                        settings.setCellularDocuments(documents);
                        settings.setCellularImages(images);
                        settings.setCellularVideos(videos);
                    }
                    // The label is built from the chosen flags directly instead of reading the
                    // settings back.
                    label.setText(describeMediaTypes(audio, documents, images, videos));
                })
                .show(fragmentManager, "MediaAutoDownloadDialog");
    }

    /**
     * @param wifi true for the Wi-Fi upload size, false for the cellular one
     */
    private void showImageSizeDialog(boolean wifi) {
        final DataSettings settings = App.getAppComponent().getDataSettings();
        // Options list the ImageSize constants in declaration order, so the clicked index maps
        // straight back into this array.
        final ImageSize[] sizes = ImageSize.values();
        ImageSize current = wifi ? settings.getImageSizeWifi() : settings.getImageSizeCellular();

        String[] options = new String[sizes.length];
        // Stays -1 when the stored size matches no constant, which shows the list with nothing
        // preselected; if the stored size is the third constant, checked becomes 2.
        int checked = -1;
        for (int i = 0; i < sizes.length; i++) {
            options[i] = sizes[i].getText(getActivity());
            if (sizes[i] == current) checked = i;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(wifi ? R.string.label_image_size_wifi : R.string.label_image_size_cellular));
        // Tapping an item saves at once and closes the dialog; there is no separate OK step.
        builder.setSingleChoiceItems(options, checked, (DialogInterface dialog, int clickedId) -> {
            if (wifi) {
                settings.setImageSizeWifi(sizes[clickedId]);
            } else {
                settings.setImageSizeCellular(sizes[clickedId]);
            }
            // Rewrites all four labels, although only one image size changed.
            updateTexts();
            dialog.dismiss();
        });
        // Cancel closes without writing, so the stored size changes only through an item tap.
        builder.setNegativeButton(getString(R.string.abort), (DialogInterface dialog, int clickedId) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Needs the TextViews from initViews; calling it earlier would dereference null fields.
     */
    private void updateTexts() {
        MediaAutoDownloadSettings media = App.getAppComponent().getMediaAutoDownloadSettings();
        DataSettings data = App.getAppComponent().getDataSettings();

        wifiAutoDownloadText.setText(describeMediaTypes(media.getWifiAudio(), media.getWifiDocuments(), media.getWifiImages(), media.getWifiVideos()));
        cellularAutoDownloadText.setText(describeMediaTypes(media.getCellularAudio(), media.getCellularDocuments(), media.getCellularImages(), media.getCellularVideos()));
        wifiImageText.setText(data.getImageSizeWifi().getText(getActivity()));
        cellularImageText.setText(data.getImageSizeCellular().getText(getActivity()));
    }

    /**
     * Lists the chosen media types in the order the dialog shows them, e.g. "Image, Audio".
     */
    private String describeMediaTypes(boolean audio, boolean documents, boolean images, boolean videos) {
        List<String> types = new ArrayList<>();
        // Example: videos and documents true, the rest false, gives the video text, then the word
        // text.
        if (images) types.add(getString(R.string.filetyp_image));
        if (videos) types.add(getString(R.string.filetyp_video));
        if (audio) types.add(getString(R.string.filetyp_audio));
        if (documents) types.add(getString(R.string.filetyp_word));
        // With no type chosen the label shows the "none" string instead of an empty text.
        return types.isEmpty() ? getString(R.string.auto_download_none) : TextUtils.join(", ", types);
    }
}
