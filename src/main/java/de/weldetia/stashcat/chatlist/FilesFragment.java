/*
 * Shows the signed-in user's personal cloud files as a folder-browsing list, starting at a
 * synthetic root folder with id 0, and keeps that list in step with FileDataManager and
 * TransferManager events received through their event buses. onCreateView registers on both buses
 * and onDestroyView unregisters, while onViewInflated builds the root, the controllers and the
 * first folder load in a fixed order. Data flows from fileRepository into the FileListAdapter
 * through loadFolder, the search filter and the per-file event handlers, and UI changes are posted
 * with runOnUiThreadSafely. Helper listener classes in this package reach back into the
 * package-private controller fields.
 */
package de.weldetia.stashcat.chatlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.common.collect.Lists;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.Subscribe;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.FileActionController;
import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.customs.progress.ProgressAnimation;
import de.weldetia.stashcat.customs.progress.ProgressState;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.filedrawer.FileDrawerViewController;
import de.weldetia.stashcat.filedrawer.FileShareViewController;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.share.FileActionDialogs;
import de.weldetia.stashcat.share.FileDownloadController;
import de.weldetia.stashcat.share.FileMoveController;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.StorageQuota;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;

public class FilesFragment extends BaseRecyclerFragment<File> implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FilesFragment";
    /**
     * Looked up in the host activity rather than in this fragment's view, so it stays null when no
     * activity was attached, and updateQuotaProgress then does nothing.
     */
    private ProgressBar cloudProgressBar;

    protected ModelListAdapter getAdapter() {
        throw new AbstractMethodError();
    }

    /**
     * Shared singleton source of folder listings and quota; every file read in this class goes
     * through it.
     */
    private FileDataManager fileRepository = FileDataManager.INSTANCE;
    /**
     * The drawer, dialog, move, download and share controllers are created in onViewInflated only
     * while an activity is attached; the helper listener classes in this package call into them
     * directly.
     */
    FileDrawerViewController fileDrawerController;
    FileActionDialogs fileActions;
    FileMoveController moveController;
    FileDownloadController downloadController;
    FileShareViewController optionsController;
    FileActionController menuHelper;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // The adapter is created here, after the base views exist, and this same instance is what
        // getFab later returns from the RecyclerView. Change animations are switched off after it
        // is set, so the frequent notifyItemChanged calls from download progress redraw a row in
        // place instead of cross-fading it.
        fileAdapter = new FileListAdapter(adapterListener);
        // Only one item can be selected at a time.
        fileAdapter.setMaxSelection(1);
        recyclerView.setAdapter(fileAdapter);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        scrollBar.setIndicator(new AlphabetIndicator(recyclerView.getContext()), true);
    }

    /**
     * Package-private so the helper listeners can select, deselect and look up positions directly.
     */
    FileListAdapter fileAdapter;
    private LinearLayout moveArea;

    /**
     * Animates the cloud bar from its current value to the quota's used percent, with the
     * animation options using a maximum of 1000, so the bar's progress divided by ten gives the
     * shown percent. For a bar at 450 and a quota at 60 percent, currentProgress is 45 and the
     * range 45 to 60 is animated; if the quota is still at 45 percent nothing runs.
     */
    private void updateQuotaProgress() {
        FragmentActivity act = getActivity();
        ViewUtils.runOnUiThreadSafely(act, () -> {
            StashLogger.debug("QuotaEvent", "quotaChanged -> FilesFragment");
            StorageQuota quota = fileRepository.getQuota();
            // The quota may not be loaded yet and the bar may be absent when no activity was
            // attached, so either case skips the update.
            if (quota == null || cloudProgressBar == null)
                return;

            int currentProgress = cloudProgressBar.getProgress() / 10;
            int percent = quota.getUsed().getPercent();
            if (currentProgress != percent) {
                int min = currentProgress;
                int max = percent;
                ProgressAnimation.Options op = new ProgressAnimation.Options();
                op.setRange(min, max);
                op.setDuration(2000L);
                op.setMax(1000);
                op.setState(ProgressState.warningState());
                // Each state fills the slot of its own type, so warning and critical both apply.
                op.setState(ProgressState.criticalState());

                ProgressAnimation.Builder ab = new ProgressAnimation.Builder();
                ab.setProgressBar(cloudProgressBar);
                ab.setOptions(op);
                Animation pa = ab.build();
                // The built Animation's own duration is set to one second here, separately from
                // the 2000 ms stored in the options.
                pa.setDuration(1000L);
                cloudProgressBar.startAnimation(pa);
            }
        });
    }

    /**
     * Set at field initialisation, so it already exists when initViews passes it to the new
     * adapter.
     */
    FileListAdapter.AdapterListener adapterListener = new FileItemListener(this);

    //region Events
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Registration happens before the view exists, so the handlers check for a missing
        // adapter; each registration is undone in onDestroyView.
        FileDataManager.getEventBus().register(this);
        TransferManager.getEventBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();

        if (activity != null) {
            moveArea = activity.findViewById(R.id.ll_move_area);
            // Build flavor check; the cloud progress is only shown for one flavor
            if ("flavor_main".equals("flavor_partner")) {
                ((FrameLayout) activity.findViewById(R.id.frameLayout_cloud_progress)).setVisibility(View.VISIBLE);
            }
            cloudProgressBar = activity.findViewById(R.id.progressBar_cloud_progress);
        }

        // The root is a synthetic folder with id 0, named from resources; it becomes the adapter's
        // current folder before any listing is loaded, so getCurrentFolderId works from the start.
        File root = new File();
        root.setId(0L);
        root.setName(getString(R.string.item_root));
        root.setFolder(true);
        MainListFileModel rootModel = fileAdapter.toModel(root);
        fileAdapter.setCurrentFolder(rootModel);

        if (activity != null) {
            // moveController has to exist before loadFolder below, which calls its checkToMove.
            moveController = new FileMoveController(activity, new FileMoveHandler(this), fileAdapter);
            downloadController = new FileDownloadController(activity, new FileDownloadListener(this));
            optionsController = new FileShareViewController(activity, null, null);
        }

        // The root listing is read from the cache on first show.
        loadFolder(rootModel, true);
        updateQuotaProgress();

        if (activity != null) {
            fileActions = new FileActionDialogs(activity, null);
            fileDrawerController = new FileDrawerViewController(activity, new FilesFragmentDrawerListener(this));
        }
        // initMenuHelper reads the selection of the RecyclerView's adapter, so it must run after
        // initViews has set that adapter.
        initMenuHelper();
        StashLogger.debug(TAG, "onViewCreated");
    }

    @Override
    public void onRefresh() {
        StashLogger.debug(TAG, "swipe refreshing...");
        if (fileAdapter != null) {
            // Asks the repository to reload the current folder bypassing the cache; the refresh
            // indicator is cleared in the FilesUpdatedEvent handler and the list is reloaded in
            // the FolderUpdatedEvent handler.
            fileRepository.updateFolder(fileAdapter.getCurrentFolder().getId(), false, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering from both buses keeps events from reaching a fragment whose view is gone.
        FileDataManager.getEventBus().unregister(this);
        TransferManager.getEventBus().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!App.debugFlag) {
            StashLogger.info(TAG, "++++++++++++ onStop ++++++++++++");
        } else {
            StashLogger.info(TAG, "++++++++++++ war auf anderen Activity ++++++++++++");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that onActivityResult sets while a picked upload is handled.
        App.profileFlag = false;
        onTabSelected(0);

        // Every resume reloads the current folder from the cache and refreshes the quota bar, so
        // changes made while the fragment was paused are shown.
        FileListAdapter adapt = getFab();
        if (adapt != null) {
            long lastSelection = adapt.getCurrentFolderId();
            ArrayList<File> files = fileRepository.getFilesArray(lastSelection, true);

            adapt.updateItems(adapt.toModels(files));
            updateQuotaProgress();
        }
    }
    //endregion Events

    //region Extensions

    @Override
    protected boolean showsFab() {
        // The FAB is hidden while a move is active; before moveController exists it counts as
        // shown.
        return moveController == null || !moveController.isMoveActive();
    }

    @Override
    protected void onSearchQueryChanged(String newText) {
        FileListAdapter adapt = getFab();
        if (adapt != null) {
            // Filters the current folder's listing by case-insensitive substring match on the
            // name, reading it without the cache. For the query "rep", "Report.pdf" matches
            // because both sides are lowercased; an empty query keeps every file, since every
            // string contains "".
            String queryLowercase = newText.toLowerCase();

            long lastSelection = adapt.getCurrentFolderId();
            ArrayList<File> files = fileRepository.getFilesArray(lastSelection, false);
            adapt.insertModels(Lists.newArrayList(Collections2.filter(files, file -> {
                String fileName = file.getName().toLowerCase();
                return fileName.contains(queryLowercase);
            })));
        }
    }

    @Override
    void onFabClick(View view) {
        showUploadSheet(view);
    }

    /**
     * Returns the RecyclerView's adapter cast to FileListAdapter, or null before the RecyclerView
     * exists.
     */
    protected FileListAdapter getFab() {
        if (recyclerView != null) {
            return (FileListAdapter) recyclerView.getAdapter();
        }
        return null;
    }

    @Override
    protected void onViewChanged(View imageView, int clickedViewPosition, int drawerViewItemType) { }

    @Override
    protected void onItemAction(View view, int position, int id) { }

    public boolean isSearchable() {
        return true;
    }

    @Override
    public void onTabSelected(int selectedTabPosition) { }

    /*
     * ###
     * Upload
     */

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StashLogger.info(TAG, "onActivityResult");
        // FilesFragmentResultListener clears this flag again on success or on an API error.
        App.profileFlag = true;
        if (fileAdapter == null)
            return;

        MainListFileModel fm = fileAdapter.getCurrentFolder();
        if (fm == null)
            return;

        // The upload targets the currently shown folder in the personal scope of the session user.
        ComponentUtils.handleFileActivityResult(getActivity(), requestCode, resultCode, data, fm.getId(),
                new FilesFragmentResultListener(this),
                ScopeType.Personal, BaseFragment.getSession().getUser().getId()
        );
    }

    //endregion Extensions


    //region Helper

    /*
     * ###
     * Auswahl und Ausführung von Aktionen im ActionMode
     * ###
     */

    void setItemSelected(boolean selected, int position) {
        // The change is posted through runOnUiThreadSafely, and the adapter is fetched inside the
        // posted block, so nothing happens if it is absent at that moment.
        FragmentActivity act = getActivity();
        ViewUtils.runOnUiThreadSafely(act, () -> {
            FileListAdapter adapt = getFab();
            if (adapt != null)
                adapt.setItemSelected(position, selected);
        });
    }

    /*
     * ###
     * Back Button Controls
     * ###
     */

    public boolean handleBackPressed() {
        // Back is handled here only when the main pager's current page is a FilesFragment;
        // otherwise false lets the host handle it.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment mainPager = fm.findFragmentByTag(MainPagerFragment.TAG);
            if (mainPager instanceof MainPagerFragment) {
                ViewPager vp = ((MainPagerFragment) mainPager).getViewPager();
                MainPagerFragment.ViewPagerAdapter adapter = (MainPagerFragment.ViewPagerAdapter) vp.getAdapter();

                if (adapter != null) {
                    int pos = vp.getCurrentItem();
                    Object frag = adapter.getItem(pos);
                    if (frag instanceof FilesFragment) {
                        return consumeBackPress();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Back first closes an open file drawer, then steps up one folder while the folder stack has
     * entries, and returns false at the root so the press goes on to the host.
     */
    private boolean consumeBackPress() {
        if (fileDrawerController.closeIfOpen())
            return true;

        if (!fileAdapter.isFolderStackEmpty()) {
            fileAdapter.goBack();
            return true;
        }

        return false;
    }

    /**
     * Builds the action-mode helper around the adapter's selection, with a FileItemActionListener
     * so that menu actions reach this fragment's controllers.
     */
    private void initMenuHelper() {
        menuHelper = new FileActionController(getContext(), new FileItemActionListener(this), getFab().getSelection());
    }

    /**
     * Shows a bottom sheet with three choices (a new folder in the current folder, a file picked
     * for upload, or a camera recording), and each choice dismisses the sheet after starting its
     * action.
     */
    private void showUploadSheet(final View v) {
        final BottomSheetDialog bottomSheetUpload = new BottomSheetDialog(v.getContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_file_storage_upload_flexbox, null);
        ConstraintLayout folder = sheetView.findViewById(R.id.folder);
        ConstraintLayout upload = sheetView.findViewById(R.id.upload);
        ConstraintLayout camera = sheetView.findViewById(R.id.camera);

        folder.setOnClickListener(v1 -> {
            fileActions.showCreateFolderDialog(fileAdapter.getCurrentFolderId());
            bottomSheetUpload.dismiss();
        });
        upload.setOnClickListener(v1 -> {
            ComponentUtils.pickFileForUpload(getActivity());
            bottomSheetUpload.dismiss();
        });
        camera.setOnClickListener(v1 -> {
            ComponentUtils.recordUpload(getActivity());
            bottomSheetUpload.dismiss();
        });

        bottomSheetUpload.setContentView(sheetView);
        bottomSheetUpload.show();
    }

    /**
     * Any open drawer is closed first. Showing the move area hides the FAB, and hiding it brings
     * the FAB back only through restoreMoveArea.
     */
    void setMoveAreaVisible(boolean visible) {
        fileDrawerController.closeIfOpen();

        if (visible) {
            ViewUtils.expandView(getActivity(), moveArea);
            setFabVisible(false);
        } else {
            ViewUtils.collapseView(getActivity(), moveArea);
            restoreMoveArea();
        }
    }

    /**
     * The FAB returns only when the main pager's app bar is expanded; otherwise it stays hidden.
     */
    private void restoreMoveArea() {

        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment mainPager = fm.findFragmentByTag(MainPagerFragment.TAG);
            if (mainPager instanceof MainPagerFragment) {
                if (((MainPagerFragment) mainPager).isAppBarExpanded()) {
                    setFabVisible(true);
                }
            }
        }
    }

    /**
     * Reads the folder's files, optionally from the cache, makes the folder current, replaces the
     * list data, lets the move controller re-check its state and hides the progress indicator.
     * Nothing changes while the adapter is not attached.
     */
    void loadFolder(MainListFileModel folder, boolean readCache) {
        ArrayList<File> files = fileRepository.getFilesArray(folder.getId(), readCache);
        FileListAdapter fab = getFab();
        if (fab != null) {
            ArrayList<MainListFileModel> filesArrayList = fab.toModels(files);
            fab.setCurrentFolder(folder);
            fab.updateData(filesArrayList);
            moveController.checkToMove();
            setProgressVisible(false);
        }
    }
    //endregion Helper

    //region Updated methods
    @Subscribe
    public void updated(FileDataManager.FilesUpdatedEvent impl) {
        // Any files update ends both the loading and the refresh indicators.
        setProgressVisible(false);
        setRefreshing(false);
    }

    @Subscribe
    public void updated(FileDataManager.FolderUpdatedEvent impl) {
        // Only events for the personal scope of the signed-in user are handled; the same filter
        // guards every per-file handler below.
        if (impl.getType() == ScopeType.Personal && impl.getTypeId() == App.getAppComponent().getUser().getId()) {

            FileListAdapter adapter = getFab();
            if (adapter != null) {
                ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                    // The current folder is checked inside the posted block because the user may
                    // have navigated away before it runs; only then is the folder reloaded
                    // bypassing the cache.
                    if (adapter.getCurrentFolderId() == impl.getFolderId()) {
                        loadFolder(adapter.getCurrentFolder(), false);
                    }
                });
            }
        }
    }

    @Subscribe
    public void updated(FileDataManager.FileUpdatedEvent impl) {
        if (impl.getType() == ScopeType.Personal && impl.getTypeId() == App.getAppComponent().getUser().getId()) {

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                FileListAdapter adapter = getFab();
                if (adapter != null) {
                    File file = impl.getFile();
                    // Only a file whose parent is the shown folder is replaced in the list.
                    if (adapter.getCurrentFolderId() == impl.getParentId()) {
                        adapter.updateFile(file);
                    }
                }
            });
        }
    }

    @Subscribe
    public void moved(FileDataManager.FileMovedEvent impl) {
        if (impl.getType() == ScopeType.Personal && impl.getTypeId() == App.getAppComponent().getUser().getId()) {

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                FileListAdapter adapter = getFab();
                if (adapter != null) {
                    File file = impl.getFile();
                    // A move out of the shown folder removes the file, and a move into it from
                    // another folder inserts it. When the old and new parent are both the shown
                    // folder, both branches call removeFile.
                    if (adapter.getCurrentFolderId() == impl.getOldParentId())
                        adapter.removeFile(file);
                    if (adapter.getCurrentFolderId() == impl.getNewParentId())
                        if (impl.getNewParentId() == impl.getOldParentId())
                            adapter.removeFile(file);
                        else
                            adapter.insertFile(file);
                }
            });
        }
    }

    @Subscribe
    public void inserted(FileDataManager.FileInsertedEvent impl) {
        if (impl.getType() == ScopeType.Personal && impl.getTypeId() == App.getAppComponent().getUser().getId()) {

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                File file = impl.getFile();
                FileListAdapter adapter = getFab();
                if (adapter != null && adapter.getCurrentFolderId() == impl.getParentId())
                    adapter.insertFile(file);
            });
        }
    }

    @Subscribe
    public void removed(FileDataManager.FileRemovedEvent impl) {
        if (impl.getType() == ScopeType.Personal && impl.getTypeId() == App.getAppComponent().getUser().getId()) {

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                FileListAdapter adapter = getFab();
                if (adapter != null) {
                    final long parentId = impl.getParentId();
                    File file = impl.getFile();
                    if (file == null)
                        return;

                    // When the adapter contains the deleted folder, navigateBackTo is called on it
                    // and the handler ends, so no list removal follows.
                    if (file.isFolder()) {
                        if (adapter.containsFile(file)) {
                            adapter.navigateBackTo(file);
                            return;
                        }
                    }

                    // Otherwise the file is removed only if it sat in the shown folder.
                    if (adapter.getCurrentFolderId() == parentId)
                        adapter.removeFile(file);
                }
            });
        }
    }

    @Subscribe
    public void quotaChanged(FileDataManager.QuotaChangedEvent event) {
        updateQuotaProgress();
    }
    //endregion Updated methods

    //region File-Transactions
    @Subscribe
    public void transactionProgress(TransferManager.ProgressEvent impl) {
        // Only download progress for cloud files is shown; uploads and other item types are
        // ignored.
        if (impl.getProgress().getType() != TransferManager.TransferType.DOWNLOAD || !(impl.getItem() instanceof File))
            return;
        if (fileAdapter == null)
            return;

        // The event's File is wrapped in a model only to find its row; the model already stored at
        // that row is the one updated.
        MainListFileModel file = fileAdapter.toModel((File) impl.getItem());

        int index = fileAdapter.getPosition(file);
        if (index != -1) {
            final TransferManager.Progress progress = impl.getProgress();
            final MainListFileModel afile = fileAdapter.getItem(index);

            // shouldUpdateProgress is checked before posting to skip needless UI work, and again
            // on the UI thread because another event may have advanced the model in between. The
            // row position is looked up again there because the list may have changed.
            if (afile != null && shouldUpdateProgress(afile, progress)) {
                FragmentActivity act = getActivity();
                ViewUtils.runOnUiThreadSafely(act, () -> {

                    if (shouldUpdateProgress(afile, progress)) {

                        int index2 = fileAdapter.getPosition(afile);
                        if (index2 != -1) {
                            MainListFileModel current = fileAdapter.getItem(index2);
                            if (current != null)
                                current.setProgress((progress.isFinished() ? null : progress));
                            fileAdapter.notifyItemChanged(index2);
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void transactionCanceled(TransferManager.TransferCanceledEvent impl) {
        // A cancelled download clears the row's progress the same way a finished one does, and the
        // row is found again on the UI thread.
        if (impl.getProgress().getType() != TransferManager.TransferType.DOWNLOAD || !(impl.getItem() instanceof File))
            return;

        if (fileAdapter == null)
            return;

        MainListFileModel afile = fileAdapter.toModel((File) impl.getItem());
        int id = fileAdapter.getPosition(afile);
        if (id != -1) {
            FragmentActivity act = getActivity();
            ViewUtils.runOnUiThreadSafely(act, () -> {
                int index = fileAdapter.getPosition(afile);
                if (index != -1) {
                    MainListFileModel current = fileAdapter.getItem(index);
                    if (current != null)
                        current.setProgress(null);
                    fileAdapter.notifyItemChanged(index);
                }
            });
        }
    }

    /**
     * An update applies when the row has no progress yet, when the percent has grown, or when the
     * finished state differs. For a row at 40 percent, an unfinished event at 30 is dropped, one
     * at 55 applies, and one at 40 marked finished applies.
     */
    boolean shouldUpdateProgress(MainListFileModel file, TransferManager.Progress progress) {
        return file.getProgress() == null ||
                progress.getPercent() > file.getProgress().getPercent() ||
                progress.isFinished() != file.getProgress().isFinished();
    }
    //endregion File-Transactions
}
