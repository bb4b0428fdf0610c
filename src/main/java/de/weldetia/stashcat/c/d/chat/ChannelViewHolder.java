/*
 * Chat row for channels that shows a hash icon as the logo. The first holder created builds the
 * icon from a vector resource and keeps it in a static field that all later holders reuse.
 */
package de.weldetia.stashcat.c.d.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat_api.model.base.BaseChat;

/**
 * Viewholder für Chanels
 */
public class ChannelViewHolder extends BaseChatViewHolder {
    /**
     * Shared across instances; created from the resources of the first holder's context.
     */
    private static Drawable hashIcon;

    public ChannelViewHolder(View itemView, ModelListAdapter.ViewHolderClicks clicks) {
        super(itemView, clicks);
        if (hashIcon == null) {
            hashIcon = VectorDrawableCompat.create(itemView.getContext().getResources(), R.drawable.ic_hash_smaller, null);
        }
    }

    @Override
    public void bind(BaseChat chat, boolean isSelected) {
        super.bind(chat, isSelected);
        logo.setImageDrawable(hashIcon);
    }
}
