/*
 * Plays a local audio or video file with ExoPlayer. When the file is missing but an encrypted copy
 * exists, it is decrypted first. requiresActivity derives the file type from the extension and
 * accepts only listed audio and video extensions. readArguments takes the file and cloud metadata
 * from the bundle that createArguments builds. initViews creates the first player. onPause saves
 * the position and play state and releases the player, onResume builds a new one, and
 * PlayerEventListener restores the saved state once the player is ready. Artwork comes from the
 * file's embedded picture or the file-type icon, and the action bar follows the player controls'
 * visibility.
 */
package de.weldetia.stashcat.fileviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.other.GlideUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;

public class MediaPlayerFragment extends ViewInitFragment {
    /**
     * Local file to play. It may be missing until onResume decrypts it from an encrypted copy.
     */
    private File mediaFile;
    /**
     * Cloud metadata, passed to the decryption manager and used for the toolbar title.
     */
    private de.weldetia.stashcat_api.model.cloud.File fileInfo;
    private ImageView artworkView;
    private SimpleExoPlayerView playerView;
    private ActionBar actionBar;

    /**
     * Package-private so PlayerEventListener logs under the same name.
     */
    String tag = MediaPlayerFragment.class.getSimpleName();

    SimpleExoPlayer exoPlayer = null;

    /**
     * Whether playback should start once the player is ready. It starts true, so a new screen
     * autoplays. PlayerEventListener clears it after starting, and onPause sets it from the
     * player.
     */
    boolean playWhenReady = true;

    /**
     * Set in requiresActivity from the extension. It gates isPlayableExtension and chooses the
     * fallback artwork icon.
     */
    private FileTypeUtils.FileTypes fileType = FileTypeUtils.FileTypes.NONE;

    /**
     * Position in milliseconds saved by onPause. -1 means there is nothing to restore.
     */
    long resumePosition = -1L;

    /**
     * Puts file and metadata in an inner "params" bundle, with the target fragment class beside
     * it. The inner keys match those readArguments reads.
     */
    public static Bundle createArguments(File file, de.weldetia.stashcat_api.model.cloud.File fileInfo) {
        Bundle args = new Bundle();
        args.putParcelable("fileInfo", fileInfo);
        args.putSerializable("file", file);

        Bundle params = new Bundle();
        params.putSerializable("targetFragment", MediaPlayerFragment.class);
        params.putBundle("params", args);
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_player, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so earlier items do not show on this screen.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        final MediaPlayerFragment fragment = this;

        // The player starts only after decrypting a missing file with an encrypted copy; on
        // resume, an existing file gets a new player if the previous one was released.
        if (!mediaFile.exists() && FileCrypto.hasEncryptedCopy(mediaFile)) {
            // After decryption, initPlayer runs through ViewUtils.runOnUiThreadSafely with the
            // current activity.
            App.getDecryptionManager().decrypt(getContext(), mediaFile, fileInfo, true, false, result ->
                    ViewUtils.runOnUiThreadSafely(fragment.getActivity(), fragment::initPlayer), null
            );
        } else if (viewCreated && exoPlayer == null && mediaFile.exists()) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            // Position and play state are saved before release. PlayerEventListener applies them
            // when the next player reaches READY.
            resumePosition = exoPlayer.getCurrentPosition();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private void initPlayer() {
        final MediaPlayerFragment fragment = this;

        final Context context = getContext();
        // With no context available, no player is built.
        if (context == null) return;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        if (exoPlayer != null) {
            // An existing player is released before it is replaced.
            exoPlayer.release();
        }
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(videoTrackSelectionFactory));
        playerView.setPlayer(exoPlayer);
        playerView.setVisibility(View.VISIBLE);

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exampleapp"), null);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.fromFile(mediaFile));

        // Playback never starts here. PlayerEventListener starts it at READY if playWhenReady is
        // set.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.prepare(mediaSource);

        // Hides the action bar together with the player controls and shows it again with them.
        playerView.setControllerVisibilityListener(visibility -> {
            if (visibility != View.VISIBLE) {
                fragment.actionBar.hide();
            } else {
                fragment.actionBar.show();
            }
        });

        exoPlayer.addListener(new PlayerEventListener(this));

        // defer
        playerView.post(this::loadArtwork);
    }

    /**
     * Uses the embedded cover picture if there is one, otherwise the file-type icon drawn as a
     * bitmap. A null result leaves the view's artwork unchanged.
     */
    private void loadArtwork() {
        if (!mediaFile.exists()) return;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(mediaFile.getAbsolutePath());
        byte[] cover = mmr.getEmbeddedPicture();
        Bitmap artwork;
        if (cover != null) {
            artwork = BitmapFactory.decodeByteArray(cover, 0, cover.length);
        } else {
            artwork = drawableToBitmap(getContext(), FileTypeUtils.getIconRes(fileType));
        }
        if (artwork != null) {
            playerView.setDefaultArtwork(artwork);
        }
    }

    /**
     * Draws the icon into a square bitmap whose side is the smaller player view dimension, so a
     * 1080×720 view gives 720×720. A zero size makes createBitmap throw, which is caught here and
     * returns null.
     */
    public android.graphics.Bitmap drawableToBitmap(Context context, int res) {
        Drawable drawable = AppCompatResources.getDrawable(context, res);

        android.graphics.Bitmap bitmap = null;
        if (drawable != null) {
            try {
                int size = Math.min(playerView.getWidth(), playerView.getHeight());
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
        }

        return bitmap;
    }

    final void startPlayback() {
        if (mediaFile.exists()) {
            // Goes through the view's player, which initPlayer set to exoPlayer. Nothing happens
            // if the file is gone.
            playerView.getPlayer().setPlayWhenReady(true);
            ActivityState.onPlaybackStarted();
        }
    }

    final void stopPlayback() {
        // Runs when playback ends. It pauses and rewinds to 0, so the next play starts from the
        // beginning.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.seekTo(0L);
        ActivityState.onPlaybackStopped();
    }

    private boolean isPlayableExtension(String extension) {
        // Only VIDEO and AUDIO types continue, so "MP3" with an image type returns false. The
        // switch is case-sensitive, so "mp3" matches no case and also returns false.
        if (fileType != FileTypeUtils.FileTypes.VIDEO &&
                fileType != FileTypeUtils.FileTypes.AUDIO) {
            return false;
        }
        switch (extension) {
            case "MP3":
            case "FLAC":
            case "M4A":
            case "AAC":
            case "OGG":
            case "WAV":
                StashLogger.debug(tag, "isAudioFile");
                return true;
            case "3GP":
            case "MP4":
            case "M4V":
            case "WEBM":
            case "TS":
            case "MOV":
            case "MKV":
            case "FLV":
                StashLogger.debug(tag, "isVideoFile");
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void readArguments(final Bundle arguments) {
        // Reads the keys written into the inner bundle by createArguments.
        fileInfo = arguments.getParcelable("fileInfo");
        mediaFile = (File) arguments.getSerializable("file");
    }

    @Override
    protected void initToolbar(final AppCompatActivity activity) {
        actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;

        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setTitle(fileInfo.getName());
        // The toolbar gets a black background. From Lollipop on, translucent status is cleared and
        // bar backgrounds are drawn, as setStatusBarColor requires, to make the status bar black
        // too.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    @Override
    protected boolean requiresActivity() {
        // Besides the check, this sets fileType, which isPlayableExtension reads next and
        // loadArtwork reads later.
        String extension = FileTypeUtils.getExtension(mediaFile.getName());
        fileType = FileTypeUtils.getFileType(extension);

        if (!isPlayableExtension(extension)) {
            // A short toast explains the refusal before false is returned.
            Toast.makeText(getContext(), getString(R.string.error_file_not_playable), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void initViews(final View root, final Context context) {
        setHasOptionsMenu(true);
        artworkView = root.findViewById(R.id.iv_mainImage);
        playerView = root.findViewById(R.id.vv_mainVideo);

        // Glide loads the file into the image view with the video icon as placeholder and caches
        // the decoded resource. The view is then set GONE.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(AppCompatResources.getDrawable(context, FileTypeUtils.getIconRes(FileTypeUtils.FileTypes.VIDEO)));
        GlideUtils.withActivity(getActivity())
                .load(mediaFile)
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(artworkView);
        artworkView.setVisibility(View.GONE);

        // Builds the first player. Later ones come from onResume after onPause released the
        // previous one.
        initPlayer();
    }
}
