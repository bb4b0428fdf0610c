/*
 * Shows cloud File objects as MainListFileModel rows and tracks folder navigation with a stack of
 * parent folders plus a current folder. Every model made by toModel shares one selection
 * BooleanHolder and takes its transfer progress from TransferManager when it is created. Opening a
 * folder either pops the stack or pushes the current folder onto it, and then hands the new
 * current folder to the listener's onFileClick. updateData and updateItems add the last folder on
 * the stack to the incoming data, so that folder stays in the list.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.main.FileViewHolder;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

import java.util.ArrayList;
import java.util.Collection;

public class FileListAdapter extends ModelListAdapter<MainListFileModel, FileViewHolder> implements INameableAdapter {

    private AdapterListener listener;
    /**
     * All models hold this same instance, so changing its value switches selection mode for every
     * row at once.
     */
    private BooleanHolder selection = new BooleanHolder(false);
    private MainListFileModel currentFolder;

    private ArrayList<MainListFileModel> folderStack = new ArrayList<>();

    public interface AdapterListener {
        void onFileClick(MainListFileModel file);
        void onFileLongClick(MainListFileModel file, int position);
        void onFileOptionsClick(MainListFileModel file, int position);
        boolean onFileTap(File item, int pos);
    }

    public FileListAdapter(AdapterListener listener) {
        super(null, MainListFileModel.class);
        this.listener = listener;
        this.clicks = new FileClickListener(this, listener);
    }

    public void setSelectionMode(boolean isInSelectionMode, long channelId) {
        // The models read the flag through the shared holder, so only a rebind is needed; the
        // visible range is used when a LinearLayoutManager is attached, otherwise the range starts
        // at 0.
        selection.setValue(isInSelectionMode);
        int to = getItemCount() - 1;
        RecyclerView.LayoutManager lManager  = getLayoutManager();
        int from;
        if (lManager != null && lManager instanceof LinearLayoutManager) {
            LinearLayoutManager linLayoutManager = (LinearLayoutManager) lManager;
            from = linLayoutManager.findFirstVisibleItemPosition();
            to = linLayoutManager.findLastVisibleItemPosition();
        } else {
            from = 0;
        }
        notifyItemRangeChanged(from, to);
    }

    @Override
    protected String getSearchText(MainListFileModel mainListFileModel) {
        return mainListFileModel.getFile().getName();
    }

    public void setItemSelected(int position, boolean selected) {
        items.get(position).setSelected(selected);
        notifyItemChanged(position);
    }

    public void insertModels(Collection<File> list) {
        updateData(toModels(list));
    }

    @Override
    public void updateData(Collection<MainListFileModel> list) {
        // Ist der Folder-Stack nicht leer, wird der zuletzt darauf abgelegte Ordner mit in die Liste aufgenommen.
        if (!isFolderStackEmpty()) {
            MainListFileModel currentFolder = getLastFolder();
            // The contains check stops the parent folder from being added twice; the collection
            // passed in must support add.
            if (!list.contains(currentFolder)) {
                list.add(currentFolder);
            }
        }
        super.updateData(list);
    }

    public void insertFile(File file) {
        super.addItem(toModel(file));
    }

    public void updateFile(File file) {
        super.updateItem(toModel(file));
    }

    @Override
    public void updateItems(Collection<MainListFileModel> files) {
        if (!isFolderStackEmpty()) {
            MainListFileModel currentFolder = getLastFolder();
            // Unlike updateData, this checks the adapter's current items, not the incoming
            // collection, before adding the folder.
            if (!(items.indexOf(currentFolder) != -1)) {
                files.add(currentFolder);
            }
        }
        super.updateItems(files);
    }

    public void removeFile(File file) {
        super.removeItem(toModel(file));
    }

    public ArrayList<MainListFileModel> toModels(Collection<File> files) {
        ArrayList<MainListFileModel> fileItems = new ArrayList<>(files.size());
        for (File file : files) {
            fileItems.add(toModel(file));
        }
        return fileItems;
    }

    public MainListFileModel toModel(File file) {
        // The progress is read once here, so the model holds the transfer state as it was when the
        // model was made.
        MainListFileModel model = new MainListFileModel(file, selection);
        model.setProgress(TransferManager.getInstance().getProgress(file));
        return model;
    }

    /**
     * Returns the BooleanHolder shared by all MainListFileModels of this adapter, which holds whether
     * selection mode is on or off.
     *
     * @return      The shared BooleanHolder object
     */
    public BooleanHolder getSelection() {
        return selection;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), clicks);
    }

    @Override
    protected int compareItems(MainListFileModel item1, MainListFileModel item2) {
        return item1.compareTo(item2);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Pops the last folder from the folder stack if the model is already on it; otherwise pins the
     * current folder, pushes it onto the stack and makes the model the current folder.
     *
     * @param model     The folder to navigate to
     */
    private void pushFolder(MainListFileModel model) {
        if (folderStack.contains(model)) {
            // Example: with stack [root, A] and current B, opening A sets current to A and leaves
            // [root]; opening a new folder C pins B and pushes it, giving [root, A, B] with
            // current C.
            currentFolder = folderStack.remove(folderStack.size() - 1);
        } else {
            MainListFileModel lastFolder = currentFolder;
            lastFolder.setPinned(true);
            folderStack.add(lastFolder);
            currentFolder = model;
        }
    }

    /**
     * @return      The current folder
     */
    public MainListFileModel getCurrentFolder() {
        return currentFolder;
    }

    /**
     * @return      The id of the current folder, or 0 if there is none
     */
    public long getCurrentFolderId() {
        return currentFolder != null ? currentFolder.getId() : 0;
    }

    /**
     * @return      True if the folder stack is empty
     */
    public boolean isFolderStackEmpty() {
        return folderStack.size() <= 0;
    }

    void openFolder(MainListFileModel model) {
        // A folder whose id is selected is not opened, so tapping it in selection mode does not
        // navigate.
        if (!isSelected(model.getId())) {
            pushFolder(model);
            listener.onFileClick(currentFolder);
        }
    }

    public void goBack() {
        // The last stacked folder is always found on the stack, so pushFolder pops it; the stack
        // must not be empty.
        MainListFileModel model = folderStack.get(folderStack.size() - 1);
        openFolder(model);
    }

    public void navigateBackTo(File folder) {
        MainListFileModel folderClass = toModel(folder);
        // toModel creates a new instance, so indexOf finds the folder only through
        // MainListFileModel equality.
        int idx = folderStack.indexOf(folderClass);
        // Keeps the stack up to the target folder's parent, which becomes its last entry, so idx
        // must be at least 1.
        ArrayList<MainListFileModel> subStack = new ArrayList<>(folderStack.subList(0, idx));
        folderStack = subStack;
        currentFolder = folderStack.get(idx - 1);
        // Example: stack [root, A, B, C] and target B give idx 2 and stack [root, A];
        // openFolder(A) then pops A, leaving A current and stack [root].
        MainListFileModel lastKnownFolder = folderStack.get(folderStack.size() - 1);
        openFolder(lastKnownFolder);
    }

    public void setCurrentFolder(MainListFileModel folder) {
        currentFolder = folder;
    }

    public boolean containsFile(File file) {
        // Only the folder stack is searched, not the listed items.
        return folderStack.indexOf(toModel(file)) != -1;
    }

    public MainListFileModel getLastFolder() {
        // Throws on an empty stack, which is why updateData and updateItems check
        // isFolderStackEmpty first.
        return folderStack.get(folderStack.size() - 1);
    }

    @Override
    public Character getCharacterForElement(int position) {
        // A space is returned for positions out of range and for empty names, so the fast scroller
        // always gets a character.
        Character letter = ' ';
        if (position >= 0 && position < items.size()) {
            File file = items.get(position).getFile();
            if (file.getName().length() > 0) {
                letter = file.getName().charAt(0);
            }
        }
        return letter;
    }
}
