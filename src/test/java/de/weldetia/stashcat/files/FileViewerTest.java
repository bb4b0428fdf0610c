// A tapped cloud file opens in the in-app viewer of its type; its local copy is kept encrypted (FileCrypto) and
// decrypted to be shown.
package de.weldetia.stashcat.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.fileviewer.ImageFragment;
import de.weldetia.stashcat.fileviewer.MediaPlayerFragment;
import de.weldetia.stashcat.fileviewer.PdfFragment;
import de.weldetia.stashcat.fileviewer.TextViewerFragment;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FileViewerTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void textKeptEncryptedIsDecryptedAndShown() throws Exception {
        MainActivity main = FileSteps.filesTab();
        String name = FileSteps.unique("tides.txt");
        FileSteps.upload(main, name, "high water 06:12\nlow water 12:31".getBytes());
        // away from the app only the encrypted copy is kept: ActivityState deletes the plain copies with this call, on
        // the current App's files dir; AppDirs keeps the first App's (one per process, as on a device), so in a test
        // JVM the call is made here on the directory the copies are in
        FileUtils.deleteWithDecrypted(AppDirs.getInternalDownloadsDir(), false);
        // The encrypted copy must survive the deletion.
        assertTrue(AppDirs.getEncryptedDownloadsDir().list().length > 0);
        // A missing directory counts as empty. exists() guards list(), which is null for a missing
        // directory.
        assertFalse(AppDirs.getInternalDownloadsDir().exists() && AppDirs.getInternalDownloadsDir().list().length > 0);

        TopBarActivity viewer = open(main, name);
        assertTrue(viewer(viewer) instanceof TextViewerFragment);
        TextView text = viewer.findViewById(R.id.tv_file_view);
        // The viewer ends each line with a newline, so the shown text has one at the end that the
        // file lacks.
        assertTrue(StandIn.waitFor(() -> text.getText().toString().equals("high water 06:12\nlow water 12:31\n")));
    }

    @Test
    public void imagePdfAndAudioOpenTheirViewers() throws Exception {
        MainActivity main = FileSteps.filesTab();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = FileSteps.unique("hull.png");
        FileSteps.upload(main, image, png.toByteArray());
        // Rows match by title prefix, so the name without its extension finds the row whether or
        // not the title shows one.
        TopBarActivity viewer = open(main, image.substring(0, image.indexOf('.')));
        assertTrue(viewer(viewer) instanceof ImageFragment);
        ImageView shown = viewer.findViewById(R.id.iv_mainImage);
        assertTrue(StandIn.waitFor(() -> shown.getDrawable() != null));
        viewer.finish();

        String pdf = FileSteps.unique("manual.pdf");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(data);
        }
        FileSteps.upload(main, pdf, data.toByteArray());
        viewer = open(main, pdf);
        assertTrue(viewer(viewer) instanceof PdfFragment);
        // "file" in the viewer's params is the decrypted copy it shows. Equal bytes show that
        // decryption gave back exactly what was uploaded.
        File file = (File) viewer.getIntent().getBundleExtra("params").getSerializable("file");
        assertNotNull(file);
        assertArrayEquals(data.toByteArray(), Files.readAllBytes(file.toPath()));
        // the page badge shows page 1, and page 2 once the pages are scrolled to the end
        TextView page = viewer.findViewById(R.id.tv_pdf_page_index);
        assertTrue(StandIn.waitFor(() -> page.isShown() && page.getText().toString().equals("1")));
        ScrollView pages = viewer.findViewById(R.id.pdfViewer);
        // The child's height is at least the scroll range, and ScrollView clamps scrollTo, so this
        // reaches the last page.
        pages.scrollTo(0, pages.getChildAt(0).getHeight());
        assertTrue(StandIn.waitFor(() -> page.getText().toString().equals("2")));
        viewer.finish();

        String audio = FileSteps.unique("shanty.mp3");
        FileSteps.upload(main, audio, new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        viewer = open(main, audio);
        assertTrue(viewer(viewer) instanceof MediaPlayerFragment);
        file = (File) viewer.getIntent().getBundleExtra("params").getSerializable("file");
        // The viewer's file name carries a prefix up to the first '_'. Unique names contain no
        // '_', so "<prefix>_shanty21i3v9.mp3" yields "shanty21i3v9.mp3".
        assertEquals(audio, file.getName().substring(file.getName().indexOf('_') + 1));
    }

    /** Taps the file's row in the files tab; returns the viewer screen it opens. */
    private static TopBarActivity open(MainActivity main, String name) {
        FileSteps.row(FileSteps.cloudList(main), name).findViewById(R.id.touchArea).performClick();
        TopBarActivity viewer = StandIn.next(TopBarActivity.class);
        assertNotNull("no viewer opened for " + name, viewer);
        return viewer;
    }

    private static Fragment viewer(Activity screen) {
        return ((TopBarActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
