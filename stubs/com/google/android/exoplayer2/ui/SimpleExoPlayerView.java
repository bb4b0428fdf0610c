// Stand-in for ExoPlayer's SimpleExoPlayerView: a plain view holding the player, a surface for its video, the default artwork (shown when there is no video) and a tap-toggled MediaController.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    /** Told when the playback controls are shown (VISIBLE) or hidden (GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final SurfaceView surfaceView;
    private final ImageView artworkView;
    private final MediaController controller;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private boolean hasVideo;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        artworkView = new ImageView(context);
        artworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        artworkView.setVisibility(GONE);
        addView(artworkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new MediaController(context) {
            @Override
            public void show(int timeout) {
                super.show(timeout);
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChange(VISIBLE);
                }
            }

            @Override
            public void hide() {
                super.hide();
                if (visibilityListener != null) {
                    visibilityListener.onVisibilityChange(GONE);
                }
            }
        };
        controller.setMediaPlayer(new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void pause() {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public int getDuration() {
                return player == null ? 0 : (int) player.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return player == null ? 0 : (int) player.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                if (player != null) {
                    player.seekTo(pos);
                }
            }

            @Override
            public boolean isPlaying() {
                return player != null && player.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                // Fixed at 100 whenever a player is set; the stub reports no buffering progress,
                // unlike ExoPlayer, whose player tracks a buffered position.
                return player == null ? 0 : 100;
            }

            @Override
            public boolean canPause() {
                return player != null;
            }

            @Override
            public boolean canSeekBackward() {
                return player != null;
            }

            @Override
            public boolean canSeekForward() {
                return player != null;
            }

            @Override
            public int getAudioSessionId() {
                return 0;
            }
        });
        controller.setAnchorView(this);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        hasVideo = false;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceView.getHolder());
            // Unlike ExoPlayer's view, a previous player is not detached: its video listener and
            // surface stay, and the identity check makes its later size reports do nothing.
            player.addVideoListener((width, height) -> {
                if (this.player == player) {
                    hasVideo = width > 0 && height > 0;
                    updateArtwork();
                }
            });
        }
        updateArtwork();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setDefaultArtwork(Bitmap artwork) {
        artworkView.setImageBitmap(artwork);
        updateArtwork();
    }

    public void setControllerVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    private void updateArtwork() {
        artworkView.setVisibility(!hasVideo && artworkView.getDrawable() != null ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_UP || !isAttachedToWindow()) {
            return player != null;
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
