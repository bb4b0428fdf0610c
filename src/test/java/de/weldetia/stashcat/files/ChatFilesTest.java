// A channel's files tab (chat menu "Shared files", ChatFilesFragment): the files shared in the channel, and uploads
// from the tab's own attach panel into the channel.
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void filesTabListsTheChannelsFilesAndUploadsIntoIt() throws Exception {
        // A file is first sent in the chat, so the files tab has an entry to list.
        TopBarActivity chat = FileSteps.openChannel(FileSteps.logIn(), "Workshop");
        String sent = FileSteps.unique("minutes.txt");
        chat.findViewById(R.id.ll_select_file).performClick();
        FileSteps.pick(chat, FileSteps.file(sent, "agenda: mast, sails".getBytes()));
        assertTrue(StandIn.waitFor(() -> StandIn.texts(chat).contains(sent)));

        // Opens the files tab through the chat menu; its list is found under the messages id.
        FileSteps.menuItem(chat, chat.getString(R.string.shared_files));
        StandIn.waitFor(() -> chat.findViewById(R.id.swipe_refresh) != null);
        RecyclerView files = chat.findViewById(R.id.messages);
        assertNotNull(FileSteps.row(files, sent));

        String uploaded = FileSteps.unique("rota.txt");
        // This upload starts from the tab's own attach panel and must show up in the tab's list.
        chat.findViewById(R.id.ll_select_file).performClick();
        FileSteps.pick(chat, FileSteps.file(uploaded, "Mon Otto, Tue Ines".getBytes()));
        assertNotNull(FileSteps.row(files, uploaded));
        // The server must list both files in the channel's folder: the one sent in the chat and
        // the one uploaded from the tab.
        assertTrue(FileSteps.serverHolds(() -> names(channelFolder()).contains(sent) && names(channelFolder()).contains(uploaded)));
    }

    /** The files of channel 1's root folder as the server lists them to another device of Mara's. */
    private static JSONArray channelFolder() throws Exception {
        // Each call opens a fresh session, closed by the try; folder_id 0 selects the root folder
        // of channel 1.
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            return other.post("/folder/get", "type", "channel", "type_id", "1", "folder_id", "0").getJSONObject("content").getJSONArray("files");
        }
    }

    private static java.util.List<String> names(JSONArray files) throws Exception {
        // Collects each file's name in the order the server lists them.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < files.length(); i++) names.add(files.getJSONObject(i).getString("name"));
        return names;
    }
}
