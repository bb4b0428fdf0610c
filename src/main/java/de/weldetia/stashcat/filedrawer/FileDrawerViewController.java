/*
 * Drives the end-side file details drawer of a FragmentActivity. The constructor binds views once
 * and builds the rename, share, delete-dialog and download helpers, which report back through
 * small listener classes that hold this controller. Each showFile call cancels any pending rename,
 * fills in the preview, detail rows and action handlers for one file, and asks the share
 * controller for link state. It also starts an async share lookup whose results SharesListener
 * hands to detailsAdapter, then opens the drawer. Results reach the owning screen only through
 * FileDrawerViewControllerListener, and every such call is posted through
 * ViewUtils.runOnUiThreadSafely.
 */
package de.weldetia.stashcat.filedrawer;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.lists.DrawerAdapter;
import de.weldetia.stashcat.adapter.view_holder.drawer.DrawerBaseModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.TextRowModel;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.KeyboardEditText;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.share.FileActionDialogs;
import de.weldetia.stashcat.share.FileDownloadController;
import de.weldetia.stashcat.share.FileRenameController;
import de.weldetia.stashcat_api.files.FileSingleIdParams;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.List;

public class FileDrawerViewController {

    /**
     * Package-visible so FileDrawerActionsListener can close the drawer when a delete starts.
     */
    DrawerLayout drawerLayout;
    private ImageView preview;
    private ImageView iconPreview;
    private KeyboardEditText filenameEdit;
    private LinearLayout moveLayout;
    private LinearLayout renameLayout;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private LinearLayout sendLayout;
    private LinearLayout downloadLayout;
    /**
     * Its selected state decides whether setActionsEnabled touches the download button at all.
     */
    ImageView downloadIcon;
    /**
     * Drawable from the layout, captured in bindViews before any state change so that
     * updateDownloadState can restore it after showing the cloud-done icon.
     */
    private Drawable defaultDownloadIcon;
    private FileActionDialogs fileActions;
    FileRenameController renameController;

    /**
     * TextView that holds Text for application's Sharing State
     */
    TextView sharedText;
    View sharingBackground;
    Group shareLinkGroup;
    ImageView shareMenuButton;
    TextView shareCreatedText;
    private FileShareViewController shareController;
    private FileDownloadController sendController;

    private FileDrawerViewControllerListener listener;
    /**
     * Single adapter for the details list; showFile replaces its rows and SharesListener later
     * passes share rows to it through updateItems.
     */
    DrawerAdapter detailsAdapter = new DrawerAdapter();
    FragmentActivity activity;

    /**
     * Read only in showFile, through hideActionsIfReadOnly; it is assigned after bindViews and
     * initControllers, and neither of them reads it.
     */
    private boolean readOnly = false;

    public FileDrawerViewController(FragmentActivity activity, FileDrawerViewControllerListener listener) {
        this(activity, listener, false);
    }

    /**
     * Views must be bound before initControllers because the rename controller receives
     * filenameEdit.
     */
    public FileDrawerViewController(FragmentActivity activity, FileDrawerViewControllerListener listener, boolean readOnly) {
        this.activity = activity;
        this.listener = listener;
        bindViews();
        initControllers();
        this.readOnly = readOnly;
    }

    private void initControllers() {
        fileActions = new FileActionDialogs(activity, new FileDrawerActionsListener(this));

        renameController = new FileRenameController(activity, filenameEdit, new DrawerRenameListener(this));

        // The share controller's close callback cancels any running rename, so tapping a share
        // action ends editing of the name.
        shareController = new FileShareViewController(activity,
                () -> renameController.cancelRename(),
                new FileShareUiListener(this));

        sendController = new FileDownloadController(activity, new FileDownloadListener(this));
    }

    private void bindViews() {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Locked closed so the user cannot swipe the drawer open; showFile opens it
        // programmatically with openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerLayout.addDrawerListener(new DrawerStateListener(this));

        iconPreview = activity.findViewById(R.id.iv_icon_preview);
        preview = activity.findViewById(R.id.iv_preview);
        filenameEdit = activity.findViewById(R.id.tv_filename);

        // prevent keyboard from appearing immediately
        filenameEdit.setFocusable(false);
        filenameEdit.setFocusableInTouchMode(false);

        sharedText = activity.findViewById(R.id.tv_shared);

        moveLayout = activity.findViewById(R.id.ll_move);
        renameLayout = activity.findViewById(R.id.ll_rename);
        shareLayout = activity.findViewById(R.id.ll_share);
        deleteLayout = activity.findViewById(R.id.ll_delete);
        sendLayout = activity.findViewById(R.id.ll_send);
        downloadLayout = activity.findViewById(R.id.ll_download);
        downloadIcon = activity.findViewById(R.id.iv_download);
        defaultDownloadIcon = downloadIcon.getDrawable();

        shareLinkGroup = activity.findViewById(R.id.group_share_link);
        shareMenuButton = activity.findViewById(R.id.bn_share_menue);
        shareCreatedText = activity.findViewById(R.id.tv_share_created);
        sharingBackground = activity.findViewById(R.id.background_sharing);

        RecyclerView detailsRecycler = activity.findViewById(R.id.details_recycler);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(detailsRecycler.getContext()));
        detailsRecycler.setAdapter(detailsAdapter);
    }

    /**
     * Show Icon / Thumbnail in Preview Box
     *
     * @param file file to be shown
     */
    void showFilePreview(File file) {
        filenameEdit.setText(file.getNameWithoutExt());
        // Folders get a cleared preview and a folder icon; images and GIFs load a thumbnail into
        // preview, with an error drawable, plus an image icon; any other type clears preview and
        // takes an icon chosen from the extension.
        if (file.isFolder()) {
            preview.setImageResource(android.R.color.transparent);
            iconPreview.setImageDrawable(
                    VectorDrawableCompat.create(iconPreview.getResources(), R.drawable.ic_folder_white_24px, null));
        } else {
            FileTypeUtils.FileTypes type = FileTypeUtils.getFileType(file.getExt());
            switch (type) {
                case IMAGE:
                case GIF:
                    TargetImageProperties.TargetImagePropertiesBuilder builder =
                            new TargetImageProperties.TargetImagePropertiesBuilder(preview);
                    builder.error(R.drawable.image_view_icons);
                    AvatarLoader.load(builder.build(), file, false, true);
                    iconPreview.setImageDrawable(
                            VectorDrawableCompat.create(iconPreview.getResources(), R.drawable.ic_image_icon,
                                    null));
                    break;
                default:
                    preview.setImageDrawable(null);
                    iconPreview.setImageDrawable(VectorDrawableCompat.create(iconPreview.getResources(),
                            FileTypeUtils.getIconForName(file.getExt()),
                            null));
                    break;
            }
            // Only the non-folder branch resets the link label here.
            sharedText.setText(activity.getText(R.string.frm_create_link));
        }
    }

    /**
     * shows file details and preview image/Icon.
     * <p>
     * if model is null do nothing
     * <p>
     * closes any open rename process before showing next file.
     */
    public void showFile(int pos, MainListFileModel model) {
        if (model == null) {
            return;
        }
        File file = model.getFile();
        // Cancelling first keeps a pending rename from being applied while the next file's name is
        // written into the same field.
        renameController.cancelRename();
        // Re-locks focus so that the keyboard stays down until a rename is started.
        filenameEdit.setFocusableInTouchMode(false);
        filenameEdit.setFocusable(false);

        showFilePreview(file);

        filenameEdit.setOnKeyboardListener(new FileDrawerKeyboardListener(this));

        List<DrawerBaseModel> dataList = new ArrayList<>();
        // Besides the preview, the non-folder branch collects the type, creation time, size,
        // size-used and state rows; folders get none of these.
        if (file.isFolder()) {
            preview.setImageResource(android.R.color.transparent);
            iconPreview.setImageDrawable(
                    VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_folder_white_24px, null));

        } else {
            switch (FileTypeUtils.getFileType(file.getExt())) {
                case IMAGE:
                case GIF:
                    TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(preview);
                    builder.error(R.drawable.image_view_icons);
                    AvatarLoader.load(builder.build(), file, false, true);
                    iconPreview.setImageDrawable(
                            VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_image_icon, null)
                    );
                    break;
                default:
                    preview.setImageDrawable(null);
                    iconPreview.setImageDrawable(
                            VectorDrawableCompat.create(activity.getResources(), FileTypeUtils.getIconForName(file.getExt()),
                                    null));
                    break;
            }

            dataList.add(new TextRowModel(App.getAppContext().getString(R.string.frm_type),
                    file.getExt(), 10L));
            dataList.add(new TextRowModel(App.getAppContext().getString(R.string.frm_createtime),
                    DateUtils.formatDateTime(activity, file.getUploaded()), 15L));

            dataList.add(new TextRowModel(App.getAppContext().getString(R.string.frm_size),
                    file.getSize_string(),
                    20L));

            // Size used shows the full size only when the file's owner id equals the current
            // user's id, otherwise the literal 0 kb; e.g. a non-personal 2 MB file owned by
            // someone else lists size 2 MB but size used 0 kb.
            if (file.getType() != ScopeType.Personal) {
                dataList.add(new TextRowModel(App.getAppContext().getString(R.string.frm_size_used),
                        file.getOwnerID() == App.getAppComponent().getCurrentUser().getId() ? file.getSize_string() : "0 kb",
                        25L));
            }

            // The state text is colored state_ok only for ResultStatus.OK; any other status gets
            // state_danger.
            dataList.add(new TextRowModel(App.getAppContext().getString(R.string.frm_state),
                    file.getStatus().getText(),
                    35L,
                    (file.getStatus() == ResultStatus.OK ? R.color.state_ok : R.color.state_danger)));

            sharedText.setText(activity.getText(R.string.frm_create_link));
            // The share background and menu button are hidden at the start of each file's display.
            sharingBackground.setVisibility(View.GONE);
            shareMenuButton.setVisibility(View.GONE);
        }

        // Owner row for any non-personal item, folders included: it is labelled creator for
        // folders and owner for files, and it falls back to the raw owner id when UserDataManager
        // returns null.
        if (file.getType() != ScopeType.Personal) {
            final User userData = UserDataManager.INSTANCE.getUser(file.getOwnerID());

            dataList.add(
                    new TextRowModel(
                            App.getAppContext().getString(file.isFolder() ? R.string.frm_creator : R.string.frm_owner),
                            userData != null ? ChatTextUtils.getDisplayName(userData) : Long.toString(file.getOwnerID()), 30L));
        }

        shareController.createShare(file.getId(),
                file.isFolder(),
                new EmptyShareListener(this));

        // Share, send and download are hidden for folders and shown for files;
        // hideActionsIfReadOnly may hide share and send again afterwards.
        setActionsVisibility(file.isFolder() ? View.GONE : View.VISIBLE);

        // Handlers are rebound on each call and capture this pos, model and file, so clicks act on
        // the item currently shown.
        moveLayout.setOnClickListener(v -> notifyFileModel(model));
        renameLayout.setOnClickListener(v -> renameController.startRename(pos, file));
        bindDeleteButton(model, pos);

        if (!file.isFolder()) {
            // Send opens the file or downloads it first, for files only.
            sendLayout.setOnClickListener((v) -> sendController.openOrDownload(pos, file, true));
            shareLayout.setOnClickListener((v) -> {
                renameController.cancelRename();
                shareController.shareFile(file);
            });

            downloadLayout.setOnClickListener((v) -> {
                // Online, any running rename is cancelled before the download starts; offline, the
                // no-internet dialog appears only while the download button is enabled.
                if (NetworkUtils.isConnected(activity)) {
                    renameController.cancelRename();
                    sendController.startDownload(pos, file, false, true);
                } else {
                    if (downloadLayout.isEnabled()) {
                        SystemUtils.showNoInternetDialog(activity);
                    }
                }
            });

            // Sets the download button from whether a local or encrypted copy already exists.
            updateDownloadState(file);

            // The share lookup runs only when the file's permission allows sharing, so folders and
            // unshareable files never get channel or conversation rows.
            if (file.getPermission().canShare()) {
                loadShareLink(file);
            }
        }

        hideActionsIfReadOnly();

        // The base rows are handed to the adapter before the drawer opens; share rows arrive
        // later, asynchronously.
        detailsAdapter.updateData(dataList);

        drawerLayout.openDrawer(Gravity.END);
    }

    void bindDeleteButton(MainListFileModel model, int pos) {
        File file = model.getFile();

        // check if file exists locally
        java.io.File fileData = FileUtils.getLocalFile(file);
        // Delete is offered when the user may delete the file or when a local copy exists at the
        // path FileUtils derives for it; otherwise the button is hidden.
        if (file.getPermission().canDelete() || fileData.exists()) {
            deleteLayout.setOnClickListener(v -> fileActions.confirmDelete(pos, model));
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    private void loadShareLink(File file) {
        FileSingleIdParams params = new FileSingleIdParams(file.getId());
        // Async call; errors go to ComponentUtils.handleApiError and successes to a new
        // SharesListener bound to this controller.
        ApiProvider.getApi().getFileApi().getFileShares(params, new SharesListener(this), ComponentUtils::handleApiError);
    }

    /**
     * changes the visibility state of communication actions
     */
    private void setActionsVisibility(int visibility) {
        shareLayout.setVisibility(visibility);
        sendLayout.setVisibility(visibility);
        downloadLayout.setVisibility(visibility);
    }

    /**
     * hides the move, share and send actions if class property 'readOnly' is true.
     */
    private void hideActionsIfReadOnly() {
        if (readOnly) {
            moveLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * disables the file actions (move, delete, send, share, rename, download) while busy and enables them otherwise
     *
     * @param busy true to disable the actions
     */
    void setActionsEnabled(boolean busy) {
        // Send also needs the app-wide send permission: with busy false but sending disallowed,
        // send stays disabled and its icon and label are tinted background_link_share.
        boolean canTransferKey = App.getAppComponent().isSendAllowed();

        moveLayout.setEnabled(!busy);
        moveLayout.findViewById(R.id.iv_move).setEnabled(!busy);
        deleteLayout.setEnabled(!busy);
        deleteLayout.findViewById(R.id.iv_delete).setEnabled(!busy);

        sendLayout.setEnabled(!busy && canTransferKey);
        ImageView ivSend = sendLayout.findViewById(R.id.iv_send);
        ivSend.setEnabled(!busy && canTransferKey);
        if (!canTransferKey) {
            ivSend.setColorFilter(ContextCompat.getColor(activity, R.color.background_link_share));
            TextView tvSend = sendLayout.findViewById(R.id.tv_send);
            tvSend.setTextColor(ContextCompat.getColor(activity, R.color.background_link_share));
        }

        shareLayout.setEnabled(!busy);
        shareLayout.findViewById(R.id.iv_share).setEnabled(!busy);

        renameLayout.setEnabled(!busy);
        renameLayout.findViewById(R.id.iv_rename).setEnabled(!busy);
        // While the download icon is selected, the download button keeps its current enabled
        // state.
        if (!downloadIcon.isSelected()) {
            downloadLayout.setEnabled(!busy);
            downloadLayout.findViewById(R.id.iv_download).setEnabled(!busy);
        }
    }

    final void updateDownloadState(File file) {
        // Posts its work through ViewUtils.runOnUiThreadSafely, so the view changes run on the UI
        // thread whatever thread calls this.
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            java.io.File fileData = FileUtils.getLocalFile(file);
            // show cloud icon with green
            if ((!file.isFolder() && FileCrypto.hasEncryptedCopy(fileData)) || fileData.exists()) {
                downloadLayout.setEnabled(false);
                downloadIcon.setImageDrawable(
                        VectorDrawableCompat.create(
                                activity.getResources(),
                                R.drawable.ic_cloud_done_white_24px,
                                null));
                downloadIcon.setColorFilter(ContextCompat.getColor(activity, R.color.state_ok));
                downloadLayout.setClickable(false);

            } else {
                // enable download if file does not exist locally. in this case we can
                // just download it again.
                downloadLayout.setEnabled(true);
                // Restores the layout's original drawable captured in bindViews.
                downloadIcon.setImageDrawable(defaultDownloadIcon);
                downloadIcon.setColorFilter(ContextCompat.getColor(activity, R.color.row_button));
            }
        });
    }

    public ImageView getDownloadIcon() {
        return downloadIcon;
    }

    public LinearLayout getDownloadLayout() {
        return downloadLayout;
    }

    /**
     * closes drawer if it is open.
     *
     * @return true if Drawer was visible and has been closed. false if Drawer was not visible
     */
    public boolean closeIfOpen() {
        // Only the END-gravity drawer is checked and closed.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        } else {
            return false;
        }
    }

    void notifyFileAction(boolean result, int pos) {
        // A negative position such as -1 suppresses the callback entirely.
        if (pos > -1) ViewUtils.runOnUiThreadSafely(activity, () -> listener.onFileAction(result, pos));
    }

    final void notifyFileSelected(File file) {
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.onFileSelected(file));
    }

    final void notifyClosed() {
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.onClosed());
    }

    private void notifyFileModel(MainListFileModel model) {
        // Used by the move button; it hands the whole model to the screen.
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.onFileModel(model));
    }

    /**
     * Implemented by the hosting screen and reached only through the notify helpers above.
     */
    public interface FileDrawerViewControllerListener {

        void onClosed();

        void onFileModel(MainListFileModel model);

        void onFileSelected(File currentFile);

        void onFileAction(boolean result, int pos);
    }
}
