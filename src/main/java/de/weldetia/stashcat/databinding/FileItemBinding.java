/*
 * Fills a file row from a FileItemModel: the bubble background, the file icon and its tint, and
 * the name, size and extension texts, all three drawn in the model's text colour. setFileItem
 * stores the model and sets bit 0x1, and invalidateAll sets bit 0x2. executeBindings reacts to
 * either bit by reading every value from the model and writing all the views at once. The progress
 * bar and icon container are looked up but not changed here.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

public class FileItemBinding extends AbstractFileItemBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts. The icon container and progress bar, at indices 5 and 6,
        // are found by id only.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.container_file_image, 5);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.progressBar, 6);
    }

    public FileItemBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the size of the bindings array, covering indices 0 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FileItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With 0 local fields, only setFileItem and invalidateAll mark this binding dirty.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (FrameLayout) bindings[5]
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[6]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        // Clears the binding tags on the five views that receive values, at indices 0 to 4.
        this.rootLayout.setTag(null);
        this.fileImage.setTag(null);
        this.titleText.setTag(null);
        this.sizeText.setTag(null);
        this.dateText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit. Together with bit 0x1 for a new file item,
                // executeBindings tests the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 10 is the id that setFileItem notifies. Any other id returns false.
        if (10 == variableId) {
            setFileItem((de.weldetia.stashcat.model.FileItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFileItem(de.weldetia.stashcat.model.FileItemModel fileItem) {
        this.mFileItem = fileItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int fileItemTextColor = 0;
        int fileItemLinkColor = 0;
        int fileItemFileIconRes = 0;
        Drawable fileItemBubbleDrawable = null;
        java.lang.String fileItemSizeString = null;
        java.lang.String fileItemName = null;
        // The flags are copied and reset under the lock, so a setFileItem during this pass leaves
        // a bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.weldetia.stashcat.model.FileItemModel fileItem = mFileItem;
        java.lang.String fileItemExt = null;


        if ((dirtyFlags & 0x3L) != 0) {


                // A null item leaves every value at its default: null background and texts, icon
                // resource 0, and text and tint colours of 0, which is fully transparent.
                if (fileItem != null) {
                    fileItemSizeString = fileItem.getSizeString();
                    fileItemFileIconRes = fileItem.getFileIconRes();
                    fileItemLinkColor = fileItem.getLinkColor(getRoot().getContext());
                    fileItemName = fileItem.getName();
                    fileItemTextColor = fileItem.getTextColor(getRoot().getContext());
                    fileItemExt = fileItem.getExt();
                    fileItemBubbleDrawable = fileItem.getBubbleDrawable(getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            ViewBindingAdapter.setBackground(this.rootLayout, fileItemBubbleDrawable);
            this.fileImage.setImageResource(fileItemFileIconRes);
            TextViewBindingAdapter.setText(this.titleText, fileItemName);
            this.titleText.setTextColor(fileItemTextColor);
            TextViewBindingAdapter.setText(this.sizeText, fileItemSizeString);
            this.sizeText.setTextColor(fileItemTextColor);
            // For example, an item whose getName, getSizeString and getExt return report, 2 MB and
            // pdf shows those three strings in titleText, sizeText and dateText, each coloured
            // with getTextColor.
            TextViewBindingAdapter.setText(this.dateText, fileItemExt);
            this.dateText.setTextColor(fileItemTextColor);
            // Image tinting needs API 21, so older devices show the icon untinted.
            if (getBuildSdkInt() >= 21) {

                this.fileImage.setImageTintList(Converters.convertColorToColorStateList(fileItemLinkColor));
            }
        }
    }
    /**
     * Starts with every bit set, until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
