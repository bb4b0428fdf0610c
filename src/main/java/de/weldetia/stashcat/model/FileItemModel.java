/*
 * Adapts a cloud File for display in a message row and pairs it with an outgoing flag. Type, icon
 * and top padding come from the file extension through FileTypeUtils. Text colour and bubble
 * background are chosen from resources by the outgoing flag. Name, size text and id pass straight
 * through from the file.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat_api.model.cloud.File;

public class FileItemModel {
    private final File file;
    private final boolean outgoing;

    public FileItemModel(File file, boolean outgoing) {
        this.file = file;
        this.outgoing = outgoing;
    }

    public File getFile() {
        return file;
    }

    public long getId() {
        return file.getId();
    }

    public FileTypeUtils.FileTypes getFileType() {
        return FileTypeUtils.getFileType(file.getExt());
    }

    @DrawableRes
    public int getFileIconRes() {
        return FileTypeUtils.getIconForName(file.getExt());
    }

    public String getName() {
        return file.getName();
    }

    public String getSizeString() {
        return file.getSize_string();
    }

    public String getExt() {
        return file.getExt();
    }

    public int getTopPadding() {
        // Image files get 8 and every other type gets 0, so only image rows are pushed down.
        return getFileType() == FileTypeUtils.FileTypes.IMAGE ? 8 : 0;
    }

    @ColorInt
    public int getTextColor(@NonNull Context context) {
        // Outgoing rows use preferences_element_color; all other rows use white.
        return ContextCompat.getColor(context, outgoing ? R.color.preferences_element_color : R.color.white);
    }

    @ColorInt
    public int getLinkColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.background_link_share);
    }

    public Drawable getBubbleDrawable(@NonNull Context context) {
        // Outgoing rows get selector_message_input and all others get selector_message_output;
        // only the flag decides.
        return AppCompatResources.getDrawable(context, outgoing ? R.drawable.selector_message_input : R.drawable.selector_message_output);
    }

    @DrawableRes
    public int getPlayIconRes() {
        return R.drawable.ic_play_icon;
    }
}
