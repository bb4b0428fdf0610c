// Stand-in for MaterialCamera's builder: records the settings (obfuscated setters kept) and n(requestCode) starts the system camera (photo or video) with startActivityForResult.
package com.afollestad.materialcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MaterialCamera {

    private static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";
    private static final String EXTRA_USE_FRONT_CAMERA = "android.intent.extras.USE_FRONT_CAMERA";

    private final Activity activity;
    private boolean stillShot;
    private boolean allowRetry = true;
    private boolean autoSubmit;
    private boolean defaultToFrontFacing;
    private boolean showPortraitWarning = true;
    private boolean retryExits;
    private boolean restartTimerOnRetry;
    private boolean continueTimerInPlayback = true;
    private File saveDir;
    private float videoPreferredAspect = 4f / 3f;
    private int primaryColorAttr;
    private int videoEncodingBitRate = -1;
    private int audioEncodingBitRate = -1;
    private int iconRecord;
    private int iconStop;
    private int iconFrontCamera;
    private int iconRearCamera;
    private int iconPlay;
    private int iconPause;
    private int iconRestart;
    private int labelRetry;
    private int labelConfirm;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    /** stillShot: take a photo instead of a video */
    public MaterialCamera a() {
        stillShot = true;
        return this;
    }

    /** allowRetry */
    public MaterialCamera a(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    /** autoSubmit */
    public MaterialCamera b(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
        return this;
    }

    /** defaultToFrontFacing */
    public MaterialCamera c(boolean frontFacing) {
        this.defaultToFrontFacing = frontFacing;
        return this;
    }

    /** showPortraitWarning */
    public MaterialCamera d(boolean show) {
        this.showPortraitWarning = show;
        return this;
    }

    /** retryExits */
    public MaterialCamera e(boolean exits) {
        this.retryExits = exits;
        return this;
    }

    /** restartTimerOnRetry */
    public MaterialCamera f(boolean restart) {
        this.restartTimerOnRetry = restart;
        return this;
    }

    /** continueTimerInPlayback */
    public MaterialCamera g(boolean continueTimer) {
        this.continueTimerInPlayback = continueTimer;
        return this;
    }

    /** saveDir */
    public MaterialCamera a(File dir) {
        this.saveDir = dir;
        return this;
    }

    /** videoPreferredAspect */
    public MaterialCamera a(float ratio) {
        this.videoPreferredAspect = ratio;
        return this;
    }

    /** primaryColorAttr */
    public MaterialCamera b(int attr) {
        this.primaryColorAttr = attr;
        return this;
    }

    /** videoEncodingBitRate */
    public MaterialCamera c(int rate) {
        this.videoEncodingBitRate = rate;
        return this;
    }

    /** audioEncodingBitRate */
    public MaterialCamera d(int rate) {
        this.audioEncodingBitRate = rate;
        return this;
    }

    /** iconRecord */
    public MaterialCamera e(int res) {
        iconRecord = res;
        return this;
    }

    /** iconStop */
    public MaterialCamera f(int res) {
        iconStop = res;
        return this;
    }

    /** iconFrontCamera */
    public MaterialCamera g(int res) {
        iconFrontCamera = res;
        return this;
    }

    /** iconRearCamera */
    public MaterialCamera h(int res) {
        iconRearCamera = res;
        return this;
    }

    /** iconPlay */
    public MaterialCamera i(int res) {
        iconPlay = res;
        return this;
    }

    /** iconPause */
    public MaterialCamera j(int res) {
        iconPause = res;
        return this;
    }

    /** iconRestart */
    public MaterialCamera k(int res) {
        iconRestart = res;
        return this;
    }

    /** labelRetry */
    public MaterialCamera l(int res) {
        labelRetry = res;
        return this;
    }

    /** labelConfirm */
    public MaterialCamera m(int res) {
        labelConfirm = res;
        return this;
    }

    /**
     * start: opens the system camera. The photo or video goes to a new file in the save directory
     * when one is set; the system camera has no screens of its own for the retry, label, icon and
     * timer settings, so those stay recorded here only.
     */
    public void n(int requestCode) {
        Intent intent = new Intent(stillShot ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        if (saveDir != null) {
            saveDir.mkdirs();
            String name = (stillShot ? "IMG_" : "VID_") + System.currentTimeMillis() + (stillShot ? ".jpg" : ".mp4");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, name)));
        }
        if (!stillShot) {
            // bit rates of a megabit and more ask for the high quality
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoEncodingBitRate >= 1_000_000 || videoEncodingBitRate == -1 ? 1 : 0);
        }
        if (defaultToFrontFacing) {
            intent.putExtra(EXTRA_CAMERA_FACING, 1);
            intent.putExtra(EXTRA_USE_FRONT_CAMERA, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
