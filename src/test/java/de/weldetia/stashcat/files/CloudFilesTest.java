// The personal cloud in the main screen's files tab (FilesFragment): folders, upload, rename, move, delete, and the
// local copy (downloaded, kept encrypted).
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;

/**
 * Every test logs in through FileSteps.filesTab and passes its names through FileSteps.unique; the
 * server checks then look items up by that exact name, at the top folder or inside a folder found
 * by name.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void createFolderUploadRenameMoveIntoItAndDelete() throws Exception {
        MainActivity main = FileSteps.filesTab();
        RecyclerView list = FileSteps.cloudList(main);
        String folder = FileSteps.unique("Invoices");
        // The dialog closes only once the folder has been created; on a server error it stays open
        // (see folderNameIsRequiredAndMustBeNewInItsFolder).
        Dialog create = createFolder(main, folder);
        assertTrue(StandIn.waitFor(() -> !create.isShowing()));
        assertNotNull(FileSteps.row(list, folder));

        String name = FileSteps.unique("plan.txt");
        String renamed = FileSteps.unique("budget.txt");
        FileSteps.upload(main, name, "eleven pens".getBytes());
        // A tap on the file's row shows its action views, ll_rename among them.
        FileSteps.findRow(list, name).performClick();
        main.findViewById(R.id.ll_rename).performClick();
        EditText title = main.findViewById(R.id.tv_filename);
        // The name is typed without ".txt", yet the row checked below shows the full renamed name,
        // so the app adds the extension back on its own.
        title.setText(renamed.replace(".txt", ""));
        // The rename is sent by the keyboard's Done action; there is no confirm button.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(FileSteps.row(list, renamed));

        FileSteps.findRow(list, renamed).performClick();
        main.findViewById(R.id.ll_move).performClick();
        // The return values of these waits are not checked; the move is only confirmed by the
        // checks that follow bn_move_do.
        StandIn.waitFor(() -> main.findViewById(R.id.ll_move_area).isShown());
        // Tapping the folder's touch area while moving opens that folder, so the file's row leaves
        // the list until the move is done.
        FileSteps.findRow(list, folder).findViewById(R.id.touchArea).performClick();
        StandIn.waitFor(() -> FileSteps.findRow(list, renamed) == null);
        main.findViewById(R.id.bn_move_do).performClick();
        assertNotNull(FileSteps.row(list, renamed));
        // folderId finds the folder in the top folder by name, and only then is that folder's
        // content listed.
        JSONObject moved = only(serverFolder(folderId(folder)), renamed);
        assertNotNull(moved);

        FileSteps.findRow(list, renamed).performClick();
        main.findViewById(R.id.ll_delete).performClick();
        question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Delete completely"
        assertTrue(StandIn.waitFor(() -> FileSteps.findRow(list, renamed) == null));
        // The server is checked as well, so a row that only vanished on screen won't pass.
        assertTrue(FileSteps.serverHolds(() -> only(serverFolder(folderId(folder)), renamed) == null));
    }

    @Test
    public void localCopyDeletedThenDownloadedAgainIsKeptEncrypted() throws Exception {
        MainActivity main = FileSteps.filesTab();
        RecyclerView list = FileSteps.cloudList(main);
        String name = FileSteps.unique("logbook.txt");
        byte[] data = "wind west, four knots".getBytes();
        FileSteps.upload(main, name, data);
        // The server's file id is part of the local file names: for id 42 and "logbook.txt" both
        // copies are named "42_logbook.txt", one in each directory.
        long id = only(serverFolder(0), name).getLong("id");
        // the app's local copies (AppDirs: the directories of the process's first App)
        File plain = new File(AppDirs.getInternalDownloadsDir(), id + "_" + name);
        File encrypted = new File(AppDirs.getEncryptedDownloadsDir(), id + "_" + name);
        // After the upload both copies exist, the plain one and the encrypted one.
        assertTrue(StandIn.waitFor(() -> plain.exists() && encrypted.exists()));

        FileSteps.findRow(list, name).performClick();
        main.findViewById(R.id.ll_delete).performClick();
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Delete local copy"
        assertTrue(StandIn.waitFor(() -> !plain.exists() && !encrypted.exists()));
        // Only the local copies are gone; the file stays in the cloud and in the list.
        assertNotNull(FileSteps.findRow(list, name));

        FileSteps.findRow(list, name).performClick();
        main.findViewById(R.id.ll_download).performClick();
        // on mobile data the download is asked for first
        android.app.AlertDialog ask = question();
        // The question must show the intro_download text before the download starts.
        assertTrue(StandIn.texts(ask.getWindow().getDecorView()).contains(main.getString(R.string.intro_download)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> plain.exists() && encrypted.exists()));
        // The plain copy must hold exactly the uploaded bytes.
        assertArrayEquals(data, Files.readAllBytes(plain.toPath()));
        // ISO-8859-1 turns each byte into one character, so any file decodes, and plain text in it
        // would show up as a substring; its absence shows the stored copy is not the plain text.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains("wind west"));
    }

    @Test
    public void folderNameIsRequiredAndMustBeNewInItsFolder() throws Exception {
        MainActivity main = FileSteps.filesTab();
        String folder = FileSteps.unique("Drafts");
        Dialog first = createFolder(main, folder);
        assertTrue(StandIn.waitFor(() -> !first.isShowing()));

        // An empty name makes createFolder skip typing and pressing, so the dialog stays open with
        // its button still disabled.
        Dialog again = createFolder(main, "");
        assertFalse(((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        EditText name = again.findViewById(R.id.et_name_folder);
        name.setText(folder);
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal appears as the field's error, with the text of
        // server_message_folder_already_exists, and the dialog stays open.
        assertTrue(StandIn.waitFor(() -> name.getError() != null));
        assertEquals(main.getString(R.string.server_message_folder_already_exists), name.getError().toString());
        assertTrue(again.isShowing());
    }

    @Test
    public void folderAboveTheOpenOneDeletedOnAnotherDeviceGoesBackToItsParent() throws Exception {
        MainActivity main = FileSteps.filesTab();
        RecyclerView list = FileSteps.cloudList(main);
        String kept = FileSteps.unique("Harbour");
        String outer = FileSteps.unique("Trips");
        String inner = FileSteps.unique("Summer");
        Dialog first = createFolder(main, kept);
        assertTrue(StandIn.waitFor(() -> !first.isShowing()));
        Dialog second = createFolder(main, outer);
        assertTrue(StandIn.waitFor(() -> !second.isShowing()));
        // Opening the outer folder hides the top folder's rows, so the kept folder's row vanishing
        // shows the list is now inside it.
        FileSteps.row(list, outer).findViewById(R.id.touchArea).performClick();
        assertTrue(StandIn.waitFor(() -> FileSteps.findRow(list, kept) == null));
        Dialog third = createFolder(main, inner);
        assertTrue(StandIn.waitFor(() -> !third.isShowing()));
        FileSteps.row(list, inner).findViewById(R.id.touchArea).performClick();
        // Inside the inner folder its own row is gone; the list now shows a folder two levels
        // below the top one.
        assertTrue(StandIn.waitFor(() -> FileSteps.findRow(list, inner) == null));

        // A second session of the same user deletes the outer folder, which holds the folder the
        // app has open.
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            other.post("/folder/delete", "folder_id", Long.toString(folderId(outer)));
        }
        // the list is back at the top folder, the parent of the deleted one
        assertNotNull("the top folder is shown again", FileSteps.row(list, kept));
        assertNull(FileSteps.findRow(list, outer));
        assertNull(FileSteps.findRow(list, inner));
    }

    @Test
    public void longPressedFileIsMarkedUntilItsActionsEnd() throws Exception {
        MainActivity main = FileSteps.filesTab();
        RecyclerView list = FileSteps.cloudList(main);
        String name = FileSteps.unique("tides.txt");
        FileSteps.upload(main, name, "high at six".getBytes());
        FileSteps.findRow(list, name).performLongClick();
        // The row's rl_item stays selected for as long as the long press's actions are shown.
        assertTrue("marked while its actions show", StandIn.waitFor(() -> FileSteps.findRow(list, name).findViewById(R.id.rl_item).isSelected()));
        // a tap ends the actions
        FileSteps.findRow(list, name).performClick();
        assertTrue(StandIn.waitFor(() -> !FileSteps.findRow(list, name).findViewById(R.id.rl_item).isSelected()));
    }

    /** The files tab's FAB, "Create folder", the name typed and "Create folder" pressed (unless the name is empty). */
    private static Dialog createFolder(MainActivity main, String name) {
        // Remembers the dialog shown last, so the wait below picks up the new dialog rather than
        // an earlier one still kept as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        FileSteps.uploadSheet(main, R.id.folder);
        // The folder dialog is an androidx AlertDialog; question() waits for a platform
        // AlertDialog instead, so the two kinds of dialog don't get mixed up.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an empty name, nothing is typed or pressed, so the caller can check the dialog's
        // initial state.
        if (!name.isEmpty()) {
            ((EditText) dialog.findViewById(R.id.et_name_folder)).setText(name);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    /** The platform AlertDialog shown last (the delete and download questions). */
    private static android.app.AlertDialog question() {
        // The delete and download questions are platform AlertDialogs, unlike the androidx one for
        // folders.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Folders and files of Mara's cloud folder as the server lists them to another device of hers. */
    private static JSONArray serverFolder(long folderId) throws Exception {
        try (OtherDevice other = new OtherDevice(StandIn.user(0))) {
            // Lists the user's personal cloud under that user's id; the tests pass 0 for the top
            // folder.
            JSONObject content = other.post("/folder/get", "type", "personal", "type_id", StandIn.user(0).getString("id"),
                    "folder_id", Long.toString(folderId)).getJSONObject("content");
            JSONArray all = content.getJSONArray("folder");
            // The files are added to the same array as the folders, so one name search covers both
            // kinds.
            for (int i = 0; i < content.getJSONArray("files").length(); i++) all.put(content.getJSONArray("files").get(i));
            return all;
        }
    }

    private static long folderId(String name) throws Exception {
        // Looks only in the top folder, so a folder nested deeper is not found.
        return only(serverFolder(0), name).getLong("id");
    }

    private static JSONObject only(JSONArray items, String name) throws Exception {
        // Returns the first item with the name, or null if none has it; the names come from
        // FileSteps.unique.
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getString("name").equals(name)) return items.getJSONObject(i);
        return null;
    }
}
