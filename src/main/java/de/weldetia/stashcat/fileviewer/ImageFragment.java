/*
 * Shows one local image file full screen, using SubsamplingScaleImageView for still images and
 * Glide for GIFs. createArguments wraps the file in a bundle that names this fragment as the
 * target; readArguments reads it back; initViews picks the renderer by extension and hides the
 * labels; initToolbar puts the file name and a close icon in the action bar. initViews and
 * initToolbar both read the file field, so readArguments must run before them.
 */
package de.weldetia.stashcat.fileviewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.other.GlideRequestBuilder;
import de.weldetia.stashcat.other.GlideUtils;

import java.io.File;

public class ImageFragment extends ViewInitFragment {

    private ImageView gifImage;
    private TextView titleView;
    private TextView dateView;
    private String logTag = ImageFragment.class.getSimpleName();

    private File file;
    private SubsamplingScaleImageView mainImage;

    public ImageFragment() {}

    /**
     * The file is nested under "params" next to "targetFragment", so the receiving side can create
     * this class and pass the inner bundle back to readArguments.
     */
    public static Bundle createArguments(File file) {
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        Bundle activityArgs = new Bundle();
        activityArgs.putSerializable("targetFragment", ImageFragment.class);
        activityArgs.putBundle("params", args);
        return activityArgs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    protected void readArguments(Bundle state) {
        file = (File) state.getSerializable("file");
    }

    @Override
    protected void initViews(View view, Context context) {
        titleView = (TextView) view.findViewById(R.id.title);
        dateView = (TextView) view.findViewById(R.id.date);
        mainImage = (SubsamplingScaleImageView) view.findViewById(R.id.iv_mainImage);
        gifImage = (ImageView) view.findViewById(R.id.iv_gifImage);
        // The extension is the text after the last dot: "photo.final.gif" gives "gif". A name
        // without a dot yields the whole name.
        String [] nameSplitArray = file.getName().split("\\.");

        FileTypeUtils.FileTypes type = FileTypeUtils.getFileType(nameSplitArray[nameSplitArray.length - 1]);

        // Types other than IMAGE and GIF load nothing, leaving both views as the layout defines
        // them.
        switch (type) {
            case IMAGE:
                mainImage.setImage(ImageSource.uri(file.getAbsolutePath()));
                break;
            case GIF:
                mainImage.setVisibility(View.GONE);
                gifImage.setVisibility(View.VISIBLE);
                GlideRequestBuilder<Drawable> request =
                        GlideUtils.withActivity(getActivity()).load(file)
                                .thumbnail(0.5f);
                // Caches both the source and the decoded result, so reopening the same GIF needs
                // no second decode.
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                request.placeholder(AppCompatResources.getDrawable(context, FileTypeUtils.getIconRes(FileTypeUtils.FileTypes.IMAGE)));
                request.into(gifImage);
                break;

        }
        titleView.setText(file.getName());
        // Both labels are hidden; the file name appears in the action bar instead.
        titleView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);


    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        // Turns on the options menu so that onCreateOptionsMenu runs and clears it.
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setTitle(file.getName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, leaving only the close button in
        // the bar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
