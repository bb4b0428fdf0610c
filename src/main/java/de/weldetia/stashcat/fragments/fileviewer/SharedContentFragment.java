/*
 * Shows the files shared in one chat as a three-column thumbnail grid and opens the gallery at a
 * touched file. The chat id and type come from the arguments. After initialization, loadFiles
 * picks the channel or the message request by that type. Either callback, showFiles or
 * onLoadFailed, posts to the UI thread and hides the progress bar. showFiles drops folders and
 * refills the list the adapter was built over, and openGallery passes a copy of that list with the
 * touched index to the gallery dialog.
 */
package de.weldetia.stashcat.fragments.fileviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ThumbnailAdapter;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fileviewer.GalleryFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.channel.ChannelPageParams;
import de.weldetia.stashcat_api.request.conversation.ConversationSearchRequest;

import java.util.ArrayList;

/**
 * The files shared in a chat, as a grid of thumbnails; a tap (or a long press) opens the gallery at
 * that file. Arguments: "chatID" and "type" (the EntityType text of the chat), see
 * ChatInfoFragment.openSharedContent.
 */
public class SharedContentFragment extends ViewInitFragment {

    /**
     * Column count of the grid; positions run row by row, so position 4 is the second cell of the
     * second row.
     */
    private static final int COLUMNS = 3;
    /**
     * All files of the chat come in one request, as ChatManager asks for a channel's files.
     */
    private static final int FILE_LIMIT = 2000;

    private long chatId;
    private EntityType chatType;
    /**
     * The list given to the adapter at creation; it is cleared and refilled in place rather than
     * replaced, so the adapter and openGallery read the same contents.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ThumbnailAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // A frame layout stacks its children, so the progress bar added second is drawn centered
        // over the grid.
        FrameLayout root = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        chatId = arguments.getLong("chatID");
        // Only EntityType.Channel takes the channel request in loadFiles; any other result of
        // findByKey takes the conversation request.
        chatType = EntityType.findByKey(arguments.getString("type"));
    }

    @Override
    protected void initToolbar(@NonNull AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.shared_files);
    }

    @Override
    protected void initViews(@NonNull View view, @NonNull Context context) {
        adapter = new ThumbnailAdapter(context, files);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        recyclerView.setAdapter(adapter);
        // A tap and a long press both open the gallery at the touched position.
        recyclerView.addOnItemTouchListener(new ThumbnailAdapter.RecyclerTouchListener(context, recyclerView,
                new ThumbnailAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        openGallery(position);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        openGallery(position);
                    }
                }));
    }

    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);
        // loadFiles shows the progress bar and its callback fills the adapter, so both must exist
        // by this point.
        loadFiles();
    }

    /**
     * Asks the server for the chat's files: /channels/files for a channel, /message/files for a
     * conversation.
     */
    private void loadFiles() {
        // The bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (chatType == EntityType.Channel) {
            // Offset 0 with FILE_LIMIT asks for the first page only, so a chat shows at most 2000
            // entries, and fewer once folders are removed.
            getApi().getChannelApi().getChannelFiles(new ChannelPageParams(chatId, FILE_LIMIT, 0),
                    this::showFiles, this::onLoadFailed);
        } else {
            getApi().getMessageApi().getMessageFiles(new ConversationSearchRequest(chatId, FILE_LIMIT, 0),
                    this::showFiles, this::onLoadFailed);
        }
    }

    private void showFiles(ArrayList<File> loaded) {
        // The request callbacks may run off the main thread, so every view change is posted to it.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            progressBar.setVisibility(View.GONE);
            // Folders are filtered out: if 10 entries load and 2 are folders, the grid shows the
            // other 8 in the order they arrived.
            ArrayList<File> shared = new ArrayList<>(loaded.size());
            for (File file : loaded) {
                if (!file.isFolder()) {
                    shared.add(file);
                }
            }
            // The list is cleared first, so a repeated load replaces the earlier entries instead
            // of appending to them.
            files.clear();
            files.addAll(shared);
            adapter.setItems(files);
        });
    }

    private void onLoadFailed(de.weldetia.stashcat_api.error.ApiError error) {
        ComponentUtils.handleApiError(error);
        // On failure only the progress bar is reset, and the grid keeps what it showed.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> progressBar.setVisibility(View.GONE));
    }

    /**
     * Shows the files full screen, starting at the given one.
     */
    private void openGallery(int position) {
        // Positions outside the list and a fragment without a fragment manager end the call before
        // anything is built.
        if (position < 0 || position >= files.size() || getFragmentManager() == null) return;
        Bundle args = new Bundle();
        // A copy goes into the arguments, so a later refill of files does not change the list the
        // gallery was given.
        args.putSerializable("files", new ArrayList<>(files));
        args.putInt("position", position);
        GalleryFragment gallery = new GalleryFragment();
        gallery.setArguments(args);
        gallery.show(getFragmentManager(), GalleryFragment.class.getSimpleName());
    }
}
