/*
 * Renders a join or leave event as one line, under the optional date chip handled by the parent
 * class: the sender's name, looked up by sender id, is placed in bold into a join or leave string.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;
import android.widget.TextView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat_api.model.messages.Message;

public class ChannelEventViewHolder extends DateChipViewHolder<Message> {
    public TextView contentText;

    public ChannelEventViewHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bind(Message message, boolean showAvatar, boolean showDateChip) {
        super.bindDateChip(message, showAvatar, showDateChip);

        String userName = de.weldetia.stashcat.files.ChatTextUtils.getUserNameById(message.getSenderId());

        int leftString;
        // JOINED picks the join text; LEFT and every other kind fall through to the leave text, so
        // any other kind also reads as a leave.
        switch (message.getMessageKind()) {
            case JOINED: leftString = R.string.chat_join_channel; break;
            case LEFT:
            default:
                leftString = R.string.chat_left_channel;
                break;
        }

        CharSequence content = de.weldetia.stashcat.files.ChatTextUtils.getBoldFormatted(userName, leftString, contentText.getContext());
        contentText.setText(content);
    }

    @Override
    public void reset() {
    }
}
