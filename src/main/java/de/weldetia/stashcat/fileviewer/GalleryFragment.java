/*
 * Shows a full-screen, swipeable gallery of cloud files inside a dialog, with one ViewPager page
 * per file. onCreateView reads the file list and start index from the arguments, and onViewCreated
 * attaches the inner adapter and jumps to the start page. Each page change then refreshes the
 * counter, name and owner labels through showFileInfo. The adapter builds each page: images and
 * GIFs are drawn inline once a local copy exists or has been downloaded, while audio, video, text
 * and PDF pages get an action icon that downloads or opens the file, and other types can be saved
 * to the public Downloads folder with a progress notification.
 */
package de.weldetia.stashcat.fileviewer;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat.customs.ViewPagerFixed;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.MediaOpener;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.GlideRequestBuilder;
import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;

public class GalleryFragment extends DialogFragment {
    /**
     * Shared by every instance in the process. downloadFile and saveToDownloads both increment it,
     * and saveToDownloads takes the value before its increment as the notification ID, so two
     * saves never reuse an ID from this counter.
     */
    private static int downloadCounter;
    private TextView countView, titleView, dateView;
    private ViewPagerFixed pager;
    private MyViewPagerAdapter pagerAdapter;
    /**
     * Starts as the class name, but instantiateItem overwrites it with the id and name of each
     * page it builds. Later log lines therefore carry the most recently built page, which the
     * pager may build ahead of the visible one.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Replaced in onCreateView by the argument list. It is null when the bundle has no "files"
     * entry, which is why showFileInfo and getCount check for null.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Index of the shown page, set from the arguments and then kept current by pageChangeListener.
     */
    private int position = 0;
    /**
     * Created once in onCreateView and reused by every page the adapter builds.
     */
    private Drawable downloadIcon, playIcon;


    public GalleryFragment() {
    }

    /**
     * Returns a bare instance; the caller must set arguments holding "files" (an ArrayList of
     * File) and optionally "position" before showing it.
     */
    static GalleryFragment newInstance() {
        return new GalleryFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_gallery_view, container, false);

        pager = (ViewPagerFixed) rootView.findViewById(R.id.viewpager);
        countView = (TextView) rootView.findViewById(R.id.count);
        titleView = (TextView) rootView.findViewById(R.id.title);
        dateView = (TextView) rootView.findViewById(R.id.date);

        Bundle args = getArguments();
        if (args != null) {
            // The files are read from the arguments; when there are none the list stays empty.
            files = (ArrayList<File>) args.getSerializable("files");
        } else {
            files = new ArrayList<>();
        }
        // getInt yields 0 when "position" is absent, so the gallery then opens on the first file.
        if (args != null)
            position = args.getInt("position");

        downloadIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_gallery_download, null);
        playIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_gallery_play, null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built only after onCreateView has filled files, because the adapter reads that list when
        // the pager asks for its count and pages.
        pagerAdapter = new MyViewPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        // Jumps without animation; the labels are filled directly because ViewPager does not fire
        // onPageSelected when the requested page is already current, as for start index 0.
        goToPage(position);

        // Returning false leaves the touch to the pager so swiping still works; the listener only
        // reports the interaction to ActivityState.
        pager.setOnTouchListener((v, event) -> {
            ActivityState.onUserInteraction();
            return false;
        });
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            GalleryFragment.this.position = position;
            showFileInfo(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Its only caller passes the position field itself, so the page jumped to and the labels shown
     * are for the same file.
     */
    private void goToPage(int position) {
        pager.setCurrentItem(position, false);
        showFileInfo(this.position);
    }

    /**
     * Fills the three labels for one index. The counter is one-based: index 2 in a list of 5
     * formats 3 and 5 into tv_gallery_current_file. The owner line stays empty when
     * UserDataManager knows no user for the file's owner ID. An index outside the list throws from
     * get.
     */
    final void showFileInfo(int position) {
        if (files == null)
            return;

        File file = files.get(position);

        String title = getString(R.string.tv_gallery_current_file, (position + 1), files.size());

        long ownerID = file.getOwnerID();
        User user = UserDataManager.INSTANCE.getUser(ownerID);
        String date = "";

        if (user != null)
            date = getString(R.string.tv_gallery_owner, user.getFirstName(), user.getLastName());

        countView.setText(title);
        titleView.setText(file.getName());
        dateView.setText(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog a black, full-screen theme without a title bar, so it covers the whole
        // screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    /*
    ###################
     Structure classes
    ###################
     */


    class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Stays null if the fragment has no activity when the adapter is constructed;
         * instantiateItem inflates with it, so the adapter must be created while attached.
         */
        private LayoutInflater inflater;
        /**
         * Read once at construction. For file types without their own case it decides whether the
         * page offers a download action at all.
         */
        private boolean darkTheme = false;

        MyViewPagerAdapter() {
            darkTheme = App.getAppComponent().isDarkTheme();

            if (getActivity() != null)
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds one page: it classifies the file by extension, checks for a plain and an
            // encrypted local copy, decides whether an action icon is offered, and starts a
            // preview request with a type icon as placeholder.
            View layout = inflater.inflate(R.layout.gallery_fullscreen_image, container, false);
            final ImageView imageView = (ImageView) layout.findViewById(R.id.image_preview);
            final ImageView actionView = (ImageView) layout.findViewById(R.id.image_action);
            final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            int icon_res;
            // When still true after the switch, the action icon is made visible and given a click
            // listener.
            boolean available = true;

            File fileInfo = files.get(position);
            FileTypeUtils.FileTypes fileType = FileTypeUtils.getFileType(fileInfo.getExt());
            logTag = fileInfo.getId() + fileInfo.getName();
            icon_res = FileTypeUtils.getIconRes(fileType);
            java.io.File file = FileUtils.getLocalFile(fileInfo);
            boolean fileExists = file.exists();
            // An encrypted cache copy counts as present for icon choice even though fileExists is
            // false for it.
            boolean isEncrypted = FileCrypto.getCacheFile(file).exists();

            // Stays NONE for every type, so the preview request never writes to Glide's disk
            // cache.
            DiskCacheStrategy resize = DiskCacheStrategy.NONE;
            switch (fileType) {
                case IMAGE:
                    // Images are shown at once if already local, otherwise downloaded first; they
                    // get no action icon and no placeholder because icon_res is cleared.
                    if (fileExists) {
                        loadMedia(layout, file, fileInfo, progressBar, fileType);
                    } else
                        downloadFile(layout, fileInfo, fileType);

                    available = false;
                    icon_res = 0;
                    break;

                case GIF:
                    // GIFs follow the same path as images but keep the type icon as placeholder
                    // while loading.
                    if (fileExists) {
                        loadMedia(layout, file, fileInfo, progressBar, fileType);
                        available = false;
                    } else
                        downloadFile(layout, fileInfo, fileType);

                    available = false;
                    break;

                case AUDIO:
                case VIDEO:
                case TEXT:
                    actionView.setHasTransientState(true);
                    // The download icon appears only when neither copy exists; with a plain or
                    // encrypted copy the play icon is shown instead.
                    actionView.setImageDrawable(!fileExists && !isEncrypted ? downloadIcon : playIcon);
                    break;

                case PDF:
                    actionView.setHasTransientState(true);
                    actionView.setImageDrawable(!fileExists && !isEncrypted ? downloadIcon : playIcon);
                    break;

                default:
                    // In the dark theme other types show a download icon; in the light theme they
                    // get no action at all.
                    if (darkTheme) {
                        actionView.setImageDrawable(downloadIcon);
                    } else {
                        available = false;
                    }
                    break;
            }
            if (available) {
                actionView.setVisibility(View.VISIBLE);
                // The listener receives every value the click needs, including whether the file
                // existed when the page was built.
                actionView.setOnClickListener(new PreviewClickListener(this, fileType, fileExists, layout, file, fileInfo, progressBar));
            }

            // apply request options
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.diskCacheStrategy(resize);

            // A placeholder is set only for types that kept an icon and only while the fragment is
            // attached, since the drawable is resolved through the activity.
            if (icon_res != 0 && getActivity() != null) {
                requestOptions = requestOptions.placeholder(AppCompatResources.getDrawable(getActivity(), icon_res));
            }

            GlideUtils.withActivity(getActivity())
                .load("")
            .thumbnail(0.5f)
            .transition(DrawableTransitionOptions.withCrossFade())
            .addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Hides the page's progress bar once the preview is ready; returning false
                        // in both callbacks lets Glide go on to update the target itself.
                        progressBar.setVisibility(View.GONE);
                        return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }).apply(requestOptions)
            .into(imageView);

            // The page view is added to the container and also returned as the page key, which
            // isViewFromObject and destroyItem rely on.
            container.addView(layout);

            return layout;
        }

        /**
         * Routes a tap on the action icon. Audio, video, text and PDF files are opened when a
         * local copy existed, otherwise downloaded with the progress bar shown. Every other type
         * is saved to the Downloads folder.
         */
        public static void dispatchByType(MyViewPagerAdapter inst, FileTypeUtils.FileTypes fileType, boolean fileExists, View layout, java.io.File file, File fileInfo, ProgressBar progressBar, View actionView) {

            switch (fileType) {
                case AUDIO:
                case VIDEO:
                case TEXT:
                    if (fileExists)
                        inst.loadMedia(layout, file, fileInfo, progressBar, fileType);
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        inst.downloadFile(layout, fileInfo, fileType);
                    }
                    break;
                case PDF:
                    if (fileExists)
                        inst.loadMedia(layout, file, fileInfo, progressBar, fileType);
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        inst.downloadFile(layout, fileInfo, fileType);
                    }
                    break;
                default:
                    inst.saveToDownloads(fileInfo);
                    break;
            }
        }

        /**
         * Fetches a file into its local path and opens it once ready. The shared counter is
         * incremented here as well, which shifts the next notification ID used by saveToDownloads.
         */
        private void downloadFile(View layout, File fileInfo, FileTypeUtils.FileTypes fileType) {
            downloadCounter++;

            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);

            StashLogger.d(logTag, "Downloading supported - file: %s", fileInfo.getName());

            java.io.File file = FileUtils.getLocalFile(fileInfo);
            // The flag passed to loadFile is false only for images and GIFs, which are shown
            // inline instead of being opened.
            boolean autoplay = true;
            switch (fileType) {
                case IMAGE:
                case GIF:
                    autoplay = false;
                    break;
            }

            // The file may have arrived since the page was built, so an existing copy is shown
            // without downloading again.
            if (file.exists()) {
                StashLogger.d(logTag, "file exists, showing media player..");
                loadMedia(layout, file, fileInfo, progressBar, fileType);
            } else {
                progressBar.setVisibility(View.VISIBLE);

                FileUtils.loadFile(getActivity(), fileInfo, new FileUtils.GetFileListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFileReady(java.io.File file) {
                        // Opens the copy at the path getLocalFile gives for the metadata, not the
                        // file handed to the callback.
                        showMediaPlayer(FileUtils.getLocalFile(fileInfo), fileInfo, progressBar, layout, fileType);
                    }
                }, autoplay);
            }
        }

        /**
         * Ends a download: hides the progress bar, swaps the action icon to play, and then opens
         * the file through loadMedia.
         */
        private void showMediaPlayer(final java.io.File file, File fileInfo, final ProgressBar progressBar, View layout, FileTypeUtils.FileTypes fileType) {
            progressBar.setVisibility(View.GONE);
            Drawable icon = playIcon;

            ((ImageView) layout.findViewById(R.id.image_action)).setImageDrawable(icon);
            StashLogger.d(logTag, "Showing media player for file: %s with type: %s", file.getAbsolutePath(), fileType.toString());
            loadMedia(layout, file, fileInfo, progressBar, fileType);
        }


        /**
         * Start download of an item and save to android downloads.
         * Displays notification for status.
         * @param fileInfo The item to save
         */
        private void saveToDownloads(File fileInfo) {

            Context context = getContext();
            if (context == null)
                return;

            // The ID is taken before the increment, so a counter of 4 gives this notification ID 4
            // and leaves 5 for the next one.
            int notificationID = downloadCounter;
            downloadCounter++;

            // ask for permission if not already granted
            if (!SystemPermissionUtils.hasStoragePermissions(getActivity())) {
                SystemPermissionUtils.requestStoragePermissions(getActivity());
                // Without permission the method only requests it and stops, so the user has to
                // start the save again after granting it.
                return;
            }

            FileCallbacks onDestroyCallback;
            String ext = "." + fileInfo.getExt();
            // Removes every occurrence of the extension with its dot: "report.pdf" with ext "pdf"
            // gives "report", and slashes become underscores so the name cannot point into a
            // subfolder.
            String filename = toFileName(fileInfo.getName().replace(ext, ""));
            ext = toFileName(ext);
            String fileToDownload = filename + ext;
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            java.io.File localFile = new java.io.File(path + "/" + fileToDownload);

            // Avoids overwriting: if "report.pdf" exists the name becomes "report-1.pdf", then
            // "report-2.pdf", until a free name is found.
            int j = 0;
            while (localFile.exists()) {
                j++;
                fileToDownload = filename + "-" + j + ext;
                localFile = new java.io.File(path + "/" + fileToDownload);
            }

            String url = fileInfo.getDownloadURL();


            String CHANNEL_ID = "Download";
            NotificationManager mNotifyManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyManager != null) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context, CHANNEL_ID);
                mBuilder.setContentTitle(fileToDownload);
                mBuilder.setContentText("Download in progress");
                mBuilder.setSmallIcon(R.mipmap.ic_cloud_download_white_48dp);
                // Both outcomes stop the progress bar and re-post under the same ID, so the
                // running notification is replaced rather than joined by a second one.
                onDestroyCallback = new FileCallbacks() {
                    @Override
                    public void onFileReady(java.io.File file) {
                        mBuilder.setProgress(0, 0, false);
                        mBuilder.setContentText("Download complete");
                        mNotifyManager.notify(notificationID, mBuilder.build());
                    }

                    @Override
                    public void onError(String error) {
                        mBuilder.setProgress(0, 0, false);
                        mBuilder.setContentText("Download failed");
                        mNotifyManager.notify(notificationID, mBuilder.build());
                    }
                };
                // The download starts below: zero max with indeterminate true shows a running bar
                // with no percentage.
                mBuilder.setProgress(0, 0, true);
                // Issues the notification
                mNotifyManager.notify(notificationID, mBuilder.build());
            } else {
                // Without a notification manager the download still runs, but its completion and
                // failure are ignored.
                onDestroyCallback = new FileCallbacks() {

                    @Override
                    public void onFileReady(java.io.File file) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                };
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_download_started), Toast.LENGTH_SHORT).show();
            App.getSettings().downloadFile(url, localFile, fileInfo, onDestroyCallback, false);
        }

        /**
         * Replaces both path separators with underscores, so "a/b\\c" becomes "a_b_c".
         */
        private String toFileName(String name) {
            return name.replace('/', '_').replace('\\', '_');
        }

        /**
         * Shows or opens a local copy according to its type; it does nothing once the fragment is
         * detached because every branch needs the activity.
         */
        private void loadMedia(View layout, final java.io.File file, File fileInfo, final ProgressBar progressBar, FileTypeUtils.FileTypes fileType) {
            if (getActivity() == null)
                return;
            ImageView imageView = (ImageView) layout.findViewById(R.id.image_preview);
            ImageView imageViewGlide = (ImageView) layout.findViewById(R.id.image_glide);
            switch (fileType) {
                case IMAGE:
                    String ext = FileTypeUtils.getExtension(file.getName());
                    // BMP files go through Glide into a separate image view; every other image
                    // goes to SubsamplingScaleImageView for tiled zooming. Both branches end with
                    // break, so the IMAGE case never falls through into GIF.
                    if (ext.equals("BMP")) {
                        AvatarLoader.clear(imageView);
                        imageView.setVisibility(View.GONE);
                        imageViewGlide.setVisibility(View.VISIBLE);
                        GlideRequestBuilder<Drawable> request =
                                GlideUtils.withActivity(getActivity()).load(file);
                        request.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                        request.placeholder(AppCompatResources.getDrawable(getActivity(), FileTypeUtils.getIconRes(FileTypeUtils.FileTypes.IMAGE)));
                        request.into(imageViewGlide);
                        break;
                    } else {
                        final SubsamplingScaleImageView mImage = (SubsamplingScaleImageView) layout.findViewById(R.id.image_main);
                        imageView.setVisibility(View.GONE);
                        mImage.setVisibility(View.VISIBLE);
                        mImage.setImage(ImageSource.uri(file.getAbsolutePath()));
                        break;
                    }
                case GIF:
                    imageView.setVisibility(View.GONE);
                    imageViewGlide.setVisibility(View.VISIBLE);

                    // GIFs are decoded by Glide with the source data cached, and the progress bar
                    // is hidden only once the first frame is ready.
                    GlideRequestBuilder<Drawable> request =
                            GlideUtils.withActivity(getActivity()).load(file)
                            .thumbnail(0.5f);
                    request.diskCacheStrategy(DiskCacheStrategy.DATA);
                    request.placeholder(AppCompatResources.getDrawable(getActivity(), FileTypeUtils.getIconRes(fileType)));
                    request.addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                imageViewGlide.setVisibility(View.VISIBLE);

                                return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }).into(imageViewGlide);
                    break;
                case AUDIO:
                    // Audio, video, text and PDF files are handed to MediaOpener rather than drawn
                    // in the page.
                    MediaOpener.openAudio(file, fileInfo, getActivity());
                    break;
                case VIDEO:
                    MediaOpener.openVideo(file, fileInfo, getActivity());
                    break;
                case TEXT:
                    MediaOpener.openText(file, getActivity());
                    break;
                case PDF:
                    MediaOpener.openPdf(file, fileInfo, getActivity());
                    break;
            }
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager stays empty instead of failing.
            if (files == null)
                return 0;
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity because instantiateItem returns the page view itself
            // as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Drops a page the pager no longer keeps, which releases its views and whatever its
            // image views hold.
            container.removeView((View) object);
        }
    }
}
