// Content shared into the app by another app (ACTION_SEND to UploadActivity) goes to the personal cloud; a cloud
// file is forwarded to a chat picked in the share screen (ShareFragment).
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.activities.UploadActivity;
import de.weldetia.stashcat.bundle.extras.ConversationListFragment;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.fileviewer.TextViewerFragment;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Every test logs in as the first seeded user and checks what the server holds through another
 * device of that user. This reading through another device lets the checks see the server's state
 * apart from the app under test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void fileSentFromAnotherAppIsUploadedToTheCloudAndOpened() throws Exception {
        FileSteps.logIn();
        // A unique name keeps files from earlier runs out of the count of matching names.
        String name = FileSteps.unique("delivery-note.txt");
        ActivityController<UploadActivity> upload = share(name, "12 cleats, 4 blocks");
        try {
            // The toast must carry the upload_success text formatted with the exact file name.
            assertTrue(StandIn.waitFor(() -> (upload.get().getString(R.string.upload_success, name)).equals(ShadowToast.getTextOfLatestToast())));
            // serverHolds retries through waitFor until the root lists exactly one file with the
            // name. An exception from the server call fails the test as an AssertionError.
            assertTrue(FileSteps.serverHolds(() -> count(personalRoot(), name) == 1));
            // After a successful upload the app opens the file in the text viewer.
            TopBarActivity viewer = StandIn.next(TopBarActivity.class);
            assertEquals(TextViewerFragment.class, viewer.getIntent().getSerializableExtra("targetFragment"));
            assertTrue(StandIn.waitFor(() -> ((TextView) viewer.findViewById(R.id.tv_file_view)).getText().toString().startsWith("12 cleats")));
        } finally {
            // Torn down in finally, so a failed check still destroys the screen.
            upload.pause().stop().destroy();
        }
    }

    @Test
    public void sharedFileIsUploadedOnceThoughTheScreenIsResumedAgain() throws Exception {
        FileSteps.logIn();
        String name = FileSteps.unique("packing-list.txt");
        ActivityController<UploadActivity> upload = share(name, "2 oars, 1 bailer");
        try {
            assertTrue(FileSteps.serverHolds(() -> count(personalRoot(), name) == 1));
            // Two pause/resume cycles must not start a second upload of the same shared stream.
            upload.pause().resume().pause().resume();
            // Gives any duplicate upload 1.5 seconds to arrive. The count below is read once,
            // without retrying, so a late second copy makes it 2 and fails.
            Thread.sleep(1500);
            assertEquals(1, count(personalRoot(), name));
        } finally {
            upload.pause().stop().destroy();
        }
    }

    @Test
    public void cloudFileIsForwardedToThePickedConversation() throws Exception {
        MainActivity main = FileSteps.filesTab();
        String name = FileSteps.unique("sketch.txt");
        // A tap on the new row opens the file's drawer, and its share entry opens the share
        // screen.
        FileSteps.upload(main, name, "bow, stern, keel".getBytes()).performClick();
        main.findViewById(R.id.ll_share).performClick();
        TopBarActivity share = StandIn.next(TopBarActivity.class);
        assertEquals(ShareFragment.class, share.getIntent().getSerializableExtra("targetFragment"));

        RecyclerView conversations = null;
        // The conversation list sits in a child fragment of the share screen's current fragment.
        // If none is found, conversations stays null.
        for (Fragment f : share.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) conversations = f.getView().findViewById(R.id.recyclerView);
        }
        // The copy is effectively final, which the lambdas below need.
        RecyclerView list = conversations;
        StandIn.waitFor(() -> FileSteps.findRow(list, "Otto Brenner") != null);
        FileSteps.findRow(list, "Otto Brenner").performClick();
        TextView receivers = share.findViewById(R.id.tv_receivers);
        // Picking a row adds it to the receivers label. The label must then hold exactly the
        // second user's name.
        assertTrue(StandIn.waitFor(() -> receivers.getText().toString().trim().equals("Otto Brenner")));
        // The button sends and closes the screen. The forwarded message is queued, so it reaches
        // the server only when the send service runs.
        share.findViewById(R.id.fab).performClick();
        assertTrue(StandIn.waitFor(share::isFinishing));
        FileSteps.runSendService();

        try (OtherDevice otto = new OtherDevice(StandIn.user(1))) {
            // Reads conversation 1 as the second seeded user. The newest message's first file must
            // carry the forwarded name.
            JSONObject newest = otto.post("/message/content", "conversation_id", "1", "source", "conversation", "limit", "1",
                    "preview", "1").getJSONArray("messages").getJSONObject(0);
            assertEquals(name, newest.getJSONArray("files").getJSONObject(0).getString("name"));
        }
    }

    /** Another app shares a text file into the app (ACTION_SEND to UploadActivity). */
    private static ActivityController<UploadActivity> share(String name, String content) throws Exception {
        Uri stream = Uri.fromFile(FileSteps.file(name, content.getBytes()));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, stream)
                .setClassName(RuntimeEnvironment.getApplication(), UploadActivity.class.getName());
        // setup() runs the create, start and resume steps, which is what starts the upload.
        return Robolectric.buildActivity(UploadActivity.class, send).setup();
    }

    private static int count(JSONArray files, String name) throws Exception {
        int n = 0;
        // Counts only exact name matches, so duplicate names each add one and an empty array gives
        // 0.
        for (int i = 0; i < files.length(); i++) if (files.getJSONObject(i).getString("name").equals(name)) n++;
        return n;
    }

    /** Mara's cloud root as the server lists it to another device of hers. */
    private static JSONArray personalRoot() throws Exception {
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            // Lists folder 0 of the user's personal space, read on a separate device session that
            // is closed after the call.
            return other.post("/folder/get", "type", "personal", "type_id", StandIn.user(0).getString("id"), "folder_id", "0")
                    .getJSONObject("content").getJSONArray("files");
        }
    }
}
