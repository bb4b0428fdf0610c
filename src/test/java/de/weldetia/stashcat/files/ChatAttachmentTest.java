// Attachments in a chat: the attach panel's buttons start their pickers and recorders; a picked file is uploaded
// in chunks and sent as a message with the file.
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import java.security.MessageDigest;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.fileviewer.AudioRecordFragment;
import de.weldetia.stashcat.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void pickedFileIsUploadedInChunksAndSentWithTheMessage() throws Exception {
        // Opens the attach panel and its file choice before the picker is answered.
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        chat.findViewById(R.id.ib_attach).performClick();
        chat.findViewById(R.id.ll_select_file).performClick();
        // 600,000 random bytes from a fixed seed, so the upload is the same in every run, while
        // FileSteps.unique keeps the name apart from earlier runs.
        byte[] data = new byte[600_000];
        new Random(21).nextBytes(data);
        String name = FileSteps.unique("survey.bin");
        // The started intent is a chooser, and its EXTRA_INTENT holds the GET_CONTENT request it
        // wraps.
        ShadowActivity.IntentForResult picker = FileSteps.pick(chat, FileSteps.file(name, data));
        Intent chooser = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The file name appears on the chat screen before the send service runs.
        assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains(name)));
        FileSteps.runSendService();

        // The server's newest message in channel 1 must carry the file with the same name, byte
        // size and MD5.
        JSONObject file = FileSteps.newestMessage(1).getJSONArray("files").getJSONObject(0);
        assertEquals(name, file.getString("name"));
        assertEquals(data.length, file.getLong("size_byte"));
        StringBuilder md5 = new StringBuilder();
        // Writes each digest byte as two lowercase hex digits (0x0a becomes 0a), the form compared
        // with the server's md5.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02x", b));
        assertEquals(md5.toString(), file.getString("md5"));
    }

    @Test
    public void cameraVideoAndAudioButtonsStartTheirRecorders() throws Exception {
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        // Each button's started intent is taken from the shadow's queue in click order.
        ShadowActivity screen = shadowOf(chat);

        chat.findViewById(R.id.ll_use_camera).performClick();
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The request codes are pinned as the screen sends them: 11 for photo, 3 for video and 4
        // for audio.
        assertEquals(11, camera.requestCode);

        chat.findViewById(R.id.ll_use_video).performClick();
        ShadowActivity.IntentForResult video = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
        assertEquals(3, video.requestCode);

        chat.findViewById(R.id.ll_use_audio).performClick();
        ShadowActivity.IntentForResult audio = screen.getNextStartedActivityForResult();
        // Audio is recorded inside the app, so the intent targets AudioRecordFragment instead of a
        // system capture action.
        assertEquals(AudioRecordFragment.class, audio.intent.getSerializableExtra("targetFragment"));
        assertEquals(4, audio.requestCode);
    }

    @Test
    public void withoutStorageAccessItIsAskedForAndThePickerOpensOnceGranted() throws Exception {
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage access denied, choosing a file must ask for both permissions and start no
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        chat.findViewById(R.id.ll_select_file).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).containsAll(java.util.Arrays.asList(storage)));
        assertNull(picker(chat));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Granting access and delivering the result, one grant per permission, must then start the
        // chooser.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(picker(chat));
    }

    /** The file chooser the screen started (passing over the permission requests), or null. */
    private static Intent picker(TopBarActivity screen) {
        ShadowActivity.IntentForResult started;
        // Takes each intent started for result in turn, passing over others such as permission
        // requests, and returns the first chooser, or null once the queue is empty; every intent
        // taken is gone from the queue.
        while ((started = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) return started.intent;
        }
        return null;
    }
}
