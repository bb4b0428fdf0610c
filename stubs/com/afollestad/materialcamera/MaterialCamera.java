// Stand-in for MaterialCamera's builder: records the settings and start(requestCode) starts the system camera (photo or video) with startActivityForResult.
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

    /** Take a photo instead of a video. */
    public MaterialCamera stillShot() {
        stillShot = true;
        return this;
    }

    public MaterialCamera allowRetry(boolean allowRetry) {
        this.allowRetry = allowRetry;
        return this;
    }

    public MaterialCamera autoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
        return this;
    }

    public MaterialCamera defaultToFrontFacing(boolean frontFacing) {
        this.defaultToFrontFacing = frontFacing;
        return this;
    }

    public MaterialCamera showPortraitWarning(boolean show) {
        this.showPortraitWarning = show;
        return this;
    }

    public MaterialCamera retryExits(boolean exits) {
        this.retryExits = exits;
        return this;
    }

    public MaterialCamera restartTimerOnRetry(boolean restart) {
        this.restartTimerOnRetry = restart;
        return this;
    }

    public MaterialCamera continueTimerInPlayback(boolean continueTimer) {
        this.continueTimerInPlayback = continueTimer;
        return this;
    }

    public MaterialCamera saveDir(File dir) {
        this.saveDir = dir;
        return this;
    }

    public MaterialCamera videoPreferredAspect(float ratio) {
        this.videoPreferredAspect = ratio;
        return this;
    }

    public MaterialCamera primaryColorAttr(int attr) {
        this.primaryColorAttr = attr;
        return this;
    }

    public MaterialCamera videoEncodingBitRate(int rate) {
        this.videoEncodingBitRate = rate;
        return this;
    }

    public MaterialCamera audioEncodingBitRate(int rate) {
        this.audioEncodingBitRate = rate;
        return this;
    }

    public MaterialCamera iconRecord(int res) {
        iconRecord = res;
        return this;
    }

    public MaterialCamera iconStop(int res) {
        iconStop = res;
        return this;
    }

    public MaterialCamera iconFrontCamera(int res) {
        iconFrontCamera = res;
        return this;
    }

    public MaterialCamera iconRearCamera(int res) {
        iconRearCamera = res;
        return this;
    }

    public MaterialCamera iconPlay(int res) {
        iconPlay = res;
        return this;
    }

    public MaterialCamera iconPause(int res) {
        iconPause = res;
        return this;
    }

    public MaterialCamera iconRestart(int res) {
        iconRestart = res;
        return this;
    }

    public MaterialCamera labelRetry(int res) {
        labelRetry = res;
        return this;
    }

    public MaterialCamera labelConfirm(int res) {
        labelConfirm = res;
        return this;
    }

    /**
     * Opens the system camera. The photo or video goes to a new file in the save directory
     * when one is set; the system camera has no screens of its own for the retry, label, icon and
     * timer settings, so those stay recorded here only.
     */
    public void start(int requestCode) {
        // Unlike MaterialCamera, which starts its own capture activity, this stub sends a
        // MediaStore capture intent to whichever camera app handles it, so the capture screen and
        // its controls belong to that app.
        Intent intent = new Intent(stillShot ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        if (saveDir != null) {
            saveDir.mkdirs();
            String name = (stillShot ? "IMG_" : "VID_") + System.currentTimeMillis() + (stillShot ? ".jpg" : ".mp4");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveDir, name)));
        }
        // The library gives the bit rates to its own recorder, but the capture intent only takes
        // quality 0 or 1, so here the video rate only picks between those and the audio rate is
        // never read: unset (-1) or 2,000,000 gives 1, while 500,000 gives 0.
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
