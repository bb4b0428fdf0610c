/*
 * Binds only the optional date chip of a message row, leaving every other view of its layout as
 * inflated; reset has nothing to undo.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;

import de.weldetia.stashcat_api.model.messages.Message;

public class FallbackMessageViewHolder extends DateChipViewHolder<Message> {
    public FallbackMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Message message, boolean showAvatar, boolean showDateChip) {
        super.bindDateChip(message, showAvatar, showDateChip);
    }

    @Override
    public void reset() {
    }
}
