/*
 * Binds a cloud file row: name, size or folder label, a transfer progress bar, an info icon, and a
 * type icon or media thumbnail. currentModel remembers the previous bind, so the detail text is
 * written only on a new model and the progress bar is changed only when its state differs. reset
 * clears currentModel, so the next bind counts as new. The info icon is tinted once into a static
 * drawable and is shown or hidden with a short scale animation.
 */
package de.weldetia.stashcat.adapters.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * ViewHolder für Datei-Objekte
 */
public class FileViewHolder extends MainListViewHolder<MainListFileModel> {

    /**
     * Shared by every file row; mutated before tinting so the colour filter does not change other
     * drawables loaded from the same resource.
     */
    private static Drawable infoIcon = null;
    private int selectedColor, rowColor;
    /**
     * Model from the previous bind; null after construction or reset, which marks the next bind as
     * new.
     */
    private MainListFileModel currentModel = null;

    public FileViewHolder(final View view, final ModelListAdapter.ViewHolderClicks clicks) {
        super(view, clicks);

        Context context = view.getContext();
        if (selectedColor == 0) {
            selectedColor = ContextCompat.getColor(context, R.color.input_blue_selected);
        }

        if (infoIcon == null) {
            infoIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_info_white_24px,
                    null);
            rowColor = ContextCompat.getColor(context, R.color.row_button);

            if (infoIcon != null) {
                infoIcon.mutate();
                infoIcon.setColorFilter(rowColor, PorterDuff.Mode.SRC_IN);

            }
        }
    }

    /**
     * Füllt das ViewHolder Objekt
     *
     * @param model    das anzuzeigende Model
     * @param selected gibt an, ob das Model ausgewählt ist
     */
    @Override
    public void bind(MainListFileModel model, boolean selected) {
        MainListFileModel lastModel = currentModel;
        currentModel = model;

        File file = model.getFile();

        boolean isPublicLinkState = model.getLinkState().isPublic();
        selectedId = file.getId();

        // The detail text below is written only when this is true, that is on the first bind after
        // construction or reset.
        boolean isNewModel = lastModel == null;
        String title = file.getName();
        if (!titleView.getText().equals(title)) {
            titleView.setText(file.getName());
        }

        TransferManager.Progress progress = model.getProgress();
        int currentProgress = progressBar.getProgress();

        // The bar is updated for a new model, when a running transfer's percent differs or the bar
        // is hidden, or when the bar is visible but the progress is gone or finished. E.g. a bar
        // visible at 40 with unfinished progress 40 skips the block, and a finished progress hides
        // the bar.
        if (isNewModel || (progress != null && (progressBar.getVisibility() == View.GONE || currentProgress != progress.getPercent())) || (progressBar.getVisibility() == View.VISIBLE && (progress == null || progress.isFinished()))) {
            if (progress != null && !progress.isFinished()) {
                if (progressBar.getMax() != 100) {
                    progressBar.setMax(100);
                }

                progressBar.setProgress(progress.getPercent());
                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        iconView.setImageDrawable(infoIcon);

        // Public link files and pinned rows hide the info icon; others show it.
        final int newVisibility = (isPublicLinkState || model.isPinned()) ? View.GONE : View.VISIBLE;
        // Animates only when visibility actually changes. Showing makes the view visible first and
        // scales it to 1.0. Hiding scales it to 0.3 and sets GONE in the end action, so the shrink
        // is seen before the view disappears.
        if (iconView.getVisibility() != newVisibility) {
            final float newScale = (newVisibility == View.GONE) ? 0.3f : 1.0f;
            if (newVisibility == View.VISIBLE) {
                iconView.setVisibility(newVisibility);
            }

            iconView.animate().scaleX(newScale).scaleY(newScale).setDuration(100).withEndAction(() -> {
                // Public-link rows end with no drawable; other rows keep the info icon.
                iconView.setImageDrawable((isPublicLinkState) ? null : infoIcon);
                if (newVisibility != View.VISIBLE) {
                    iconView.setVisibility(newVisibility);
                }
            }).start();
        }

        rowContainer.setSelected(selected);

        // Pinned rows show no detail and hide the info icon at once; unpinned folders show the
        // localised folder label; other files show the size string in upper case.
        if (isNewModel) {
            if (!model.isPinned() && file.isFolder()) {
                detailView.setText(detailView.getContext().getString(R.string.folder));
            } else if (model.isPinned()) {
                detailView.setText("");
                iconView.setVisibility(View.GONE);
            } else {
                detailView.setText(
                        String.format("%s", file.getSize_string().toUpperCase()));
            }
        }

        FileTypeUtils.FileTypes type = (file.isFolder()) ? FileTypeUtils.FileTypes.NONE : FileTypeUtils.getFileType(file.getExt());

        // Pinned takes priority over folder: a pinned row always gets the back arrow, unpinned
        // folders get the folder icon, and files use the icon for their extension's type.
        final int icon = (!model.isPinned() && file.isFolder()) ? R.drawable.ic_folder_small :
                (model.isPinned()) ? R.drawable.ic_arrow_back_small : FileTypeUtils.getIconRes(type);

        final TargetImageProperties.TargetImagePropertiesBuilder builder =
                new TargetImageProperties.TargetImagePropertiesBuilder(logoView);

        builder.placeholder(icon);
        builder.squared();
        builder.centerCrop();
        builder.beforeLoadCheck(() -> (this.selectedId == model.getId()));

        // Only media types pass the file itself to the loader; all other types pass null.
        AvatarLoader.loadImage(builder.build(), (FileTypeUtils
                .isMediaType(type)) ? file : null, false, true);
    }

    /**
     * setzt das ViewHolder Objekt zurück
     */
    @Override
    public void reset() {
        super.reset();
        currentModel = null;
    }

}
