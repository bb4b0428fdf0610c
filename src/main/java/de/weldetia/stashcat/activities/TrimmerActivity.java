/*
 * Lets the user trim a video whose path arrives in the EXTRA_VIDEO_PATH intent extra, with a
 * maximum duration of 60, and hands the trimmed video's URI back to the caller. The trimmer view
 * calls back into getResult or cancelAction. getResult sets RESULT_OK with the URI string under
 * 'uri' and finishes. Cancel destroys the trimmer and finishes without setting a result, so the
 * caller receives the default canceled result.
 */
package de.weldetia.stashcat.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends BaseActivity implements OnTrimVideoListener {

    private K4LVideoTrimmer videoTrimmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Intent extraIntent = getIntent();
        String path = "";

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
        }

        videoTrimmer = findViewById(R.id.timeLine);
        // All setup is skipped if the layout has no trimmer view.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(60);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoURI(Uri.parse(path));
            // The save and cancel buttons live inside the trimmer view; they are relabelled as
            // upload and cancel and given the toolbar background colour.
            Button saveBt = videoTrimmer.findViewById(R.id.btSave);
            Button cancelBt = videoTrimmer.findViewById(R.id.btCancel);

            saveBt.setText(getString(R.string.nav_item_upload));
            cancelBt.setText(getString(R.string.cancel));

            saveBt.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_background));
            cancelBt.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_background));
        }
    }

    @Override
    public void getResult(Uri resultUri) {
        Bundle conData = new Bundle();
        conData.putString("uri", resultUri.toString());
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancelAction() {
        // The trimmer is destroyed before finishing, and only on cancel.
        videoTrimmer.destroy();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
