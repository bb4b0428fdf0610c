/*
 * Wraps a cloud File as a list row with pinned, selected and transfer-progress state, built on
 * ChangeableBaseModel. The model id is the file id, and equals compares only that id. isChanged
 * compares selected, pinned and a set of file fields, so a list can tell whether a row must be
 * redrawn. A parcel carries the base class data, the file, pinned and selected; linkState and
 * progress are not written. compareTo places pinned folders before unpinned folders and otherwise
 * uses the file's own order.
 */
package de.weldetia.stashcat.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.cloud.File;

public class MainListFileModel extends ChangeableBaseModel<MainListFileModel> implements Comparable<MainListFileModel> {
    public static final Parcelable.Creator<MainListFileModel> CREATOR = new MainListFileModelCreator();

    private final File file;
    private BooleanHolder linkState;

    private boolean pinned;
    private boolean selected = false;
    private TransferManager.Progress progress = null;

    /**
     * Must read in the same order writeToParcel writes; reordering either side mixes up the
     * fields.
     */
    @SuppressLint("ParcelClassLoader")
    MainListFileModel(@NonNull Parcel parcel) {
        super(parcel);

        file = parcel.readParcelable(File.class.getClassLoader());

        pinned = (boolean) parcel.readValue(null);
        selected = (boolean) parcel.readValue(null);
    }

    public MainListFileModel(File file, BooleanHolder linkState) {
        super();
        this.file = file;
        // modelId mirrors the file id, so getId, equals and list diffing all key on the file.
        this.modelId = file.getId();
        this.linkState = linkState;
        pinned = false;
    }

    @Override
    public long getId() {
        return modelId;
    }

    @Override
    public MainListFileModel copy() {
        // The copy shares the same File, linkState and progress objects; only the pinned and
        // selected flags are copied as values.
        MainListFileModel copy = new MainListFileModel(file, linkState);
        copy.pinned = pinned;
        copy.selected = selected;
        copy.progress = progress;
        return copy;
    }

    public File getFile() {
        return file;
    }

    public BooleanHolder getLinkState() {
        return linkState;
    }

    public boolean isPinned() {
        return pinned;
    }

    public TransferManager.Progress getProgress() {
        return progress;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setProgress(TransferManager.Progress progress) {
        this.progress = progress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(file, flags);

        dest.writeValue(pinned);
        dest.writeValue(selected);
    }

    @Override
    public boolean isChanged(@NonNull MainListFileModel model) {
        if (isFileChanged(file, model.file))
            return true;

        if (this.selected != model.selected)
            return true;

        if (this.pinned != model.pinned)
            return true;

        return false;
    }

    /**
     * A nullable text field counts as changed when one side is null and the other is not, or when
     * both are non-null and differ by equals.
     */
    public boolean isFileChanged(File oldFile, File file) {
        if (oldFile.isFolder() != file.isFolder())
            return true;

        if (oldFile.isDeleted() != file.isDeleted())
            return true;

        if (oldFile.getExt() != null ? !oldFile.getExt().equals(file.getExt()) : file.getExt() != null)
            return true;

        if (oldFile.getSize_string() != null ? !oldFile.getSize_string().equals(file.getSize_string()) : file.getSize_string() != null)
            return true;

        if (oldFile.getPreviewUrl() != null ? !oldFile.getPreviewUrl().equals(file.getPreviewUrl()) : file.getPreviewUrl() != null)
            return true;

        if (oldFile.getPreview() != null ? !oldFile.getPreview().equals(file.getPreview()) : file.getPreview() != null)
            return true;

        //noinspection RedundantIfStatement
        if (oldFile.getName() != null ? !oldFile.getName().equals(file.getName()) : file.getName() != null)
            return true;

        return false;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(MainListFileModel.class.isAssignableFrom(other.getClass())))
            return false;

        return ((MainListFileModel) other).modelId == this.modelId;
    }

    @Override
    public int compareTo(@NonNull MainListFileModel other) {

        // Pinning only affects the order between two folders; a pinned folder compared with a
        // plain file falls through to the file comparison. Example: two folders where only this
        // one is pinned gives -1.
        if (file.isFolder() && other.file.isFolder()) {
            if (pinned && !other.pinned)
                return -1;
            if (other.pinned && !pinned)
                return 1;
        }
        return this.file.compareTo(other.file);
    }
}
