// The view settings (list sorting) and the data usage settings (automatic downloads, upload image size).
package de.weldetia.stashcat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ChatBadgeMode;
import de.weldetia.stashcat.model.settings.ImageSize;
import de.weldetia.stashcat.model.settings.NameSortType;
import de.weldetia.stashcat.settings2.MediaAutoDownloadSettings;
import de.weldetia.stashcat.testing.StandIn;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class ViewSettingsTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** This class's own stand-in (see SettingsSteps.connect). */
    private static StandInServer own;

    @BeforeClass
    public static void startOwn() throws Exception {
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    @Before
    public void connectOwn() throws Exception {
        SettingsSteps.connect(own);
    }

    @Test
    public void sortingByLastNameIsStoredAndShown() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_view));
        SettingsSteps.tap(preferences.findViewById(R.id.ll_sort_by));

        AlertDialog dialog = (AlertDialog) SettingsSteps.dialog();
        // Clicks the second entry (view 1, position 1, id 1), which the assertion expects to be
        // sort by last name.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed choice be stored and shown before the asserts read it.
        SettingsSteps.settle();

        assertEquals(NameSortType.LAST_NAME, App.getAppComponent().getSettings().getSortNameType());
        assertEquals(NameSortType.LAST_NAME.getText(preferences), ((TextView) preferences.findViewById(R.id.tv_sort_by_result)).getText().toString());
    }

    @Test
    public void abortedBadgeModeIsNotKept() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_view));
        ChatBadgeMode shown = App.getAppComponent().getSettings().getBadgeChatSource();
        SettingsSteps.tap(preferences.findViewById(R.id.ll_badge_chat));

        AlertDialog dialog = (AlertDialog) SettingsSteps.dialog();
        // The mode ids are taken to be 0 and 1, so 1 minus the current id picks the other one:
        // shown id 0 gives 1, and id 1 gives 0.
        int other = 1 - shown.getTypeId();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(other), other, other);
        // Cancel is pressed after choosing another mode, so neither the stored mode nor the
        // summary text may change.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SettingsSteps.settle();

        assertEquals(shown, App.getAppComponent().getSettings().getBadgeChatSource());
        assertEquals(shown.getText(preferences), ((TextView) preferences.findViewById(R.id.tv_badge_chat)).getText().toString());
    }

    @Test
    public void imagesDownloadOverMobileDataOnceChosen() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_datamanagement));
        MediaAutoDownloadSettings media = App.getAppComponent().getMediaAutoDownloadSettings();
        // The precondition is that images are not downloaded over mobile data, so the tap below is
        // what turns them on.
        assertFalse(media.getCellularImages());
        SettingsSteps.tap(preferences.findViewById(R.id.ll_cellular_auto_download));

        AlertDialog dialog = (AlertDialog) SettingsSteps.dialog();
        SettingsSteps.tap(dialog.findViewById(R.id.ll_images));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsSteps.settle();

        assertTrue(media.getCellularImages());
        // Only images were ticked, so videos stay off.
        assertFalse(media.getCellularVideos());
        // With only images chosen, the summary shows just the image file type.
        assertEquals(preferences.getString(R.string.filetyp_image), ((TextView) preferences.findViewById(R.id.tv_cellular_auto_download)).getText().toString());
    }

    @Test
    public void uploadImageSizeOverMobileDataIsChosen() throws Exception {
        Activity preferences = SettingsSteps.preferences(1);
        SettingsSteps.tap(preferences.findViewById(R.id.ll_datamanagement));
        SettingsSteps.tap(preferences.findViewById(R.id.ll_cellular_image));

        AlertDialog dialog = (AlertDialog) SettingsSteps.dialog();
        // The enum ordinal is used as the list position, so the dialog's entries must follow
        // ImageSize's declaration order.
        int small = ImageSize.SMALL.ordinal();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(small), small, small);
        SettingsSteps.settle();

        assertEquals(ImageSize.SMALL, App.getAppComponent().getDataSettings().getImageSizeCellular());
        assertEquals(ImageSize.SMALL.getText(preferences), ((TextView) preferences.findViewById(R.id.tv_cellular_image_actual)).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
