/*
 * Shows a line saying the sender reset a key, reusing the event row of its parent class but
 * replacing its bind, and opens a dialog with the longer text when that line is tapped.
 */
package de.weldetia.stashcat.viewholders.message;

import android.app.AlertDialog;
import android.view.View;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat_api.model.messages.Message;

public class KeyResetViewHolder extends ChannelEventViewHolder {
    private View contentView;

    public KeyResetViewHolder(View itemView) {
        super(itemView);
        // Same view id as the inherited contentText, so the click and the text land on one view.
        contentView = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Message message, boolean showAvatar, boolean showDateChip) {
        // The parent's bind is not called, so the date chip step is repeated here before writing
        // the key reset text.
        super.bindDateChip(message, showAvatar, showDateChip);

        String userName = de.weldetia.stashcat.files.ChatTextUtils.getUserNameById(message.getSenderId());

        contentText.setText(de.weldetia.stashcat.files.ChatTextUtils.getBoldFormatted(userName, R.string.info_key_resetted, contentText.getContext()));

        contentView.setOnClickListener(view -> {
            new AlertDialog.Builder(contentView.getContext())
                    .setMessage(de.weldetia.stashcat.files.ChatTextUtils.getBoldFormatted(userName, R.string.info_key_resetted_long, contentView.getContext()))
                    .setPositiveButton(contentView.getContext().getString(R.string.ok), (dialogInterface, i) -> {
                    })
                    .create()
                    .show();
        });
    }
}
