/*
 * Binds a plain text message through the shared data binding and makes a long click on the bubble
 * background report the message to the chat listener.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.model.MessageItemModel;

public class TextMessageViewHolder extends MessageBindingViewHolder {
    private View backgroundView = itemView.findViewById(R.id.view_message_background);

    private ChatAdapter.OnItemClickListener itemClickListener;

    public TextMessageViewHolder(ViewDataBinding binding, ChatAdapter.OnItemClickListener listener) {
        super(binding);
        itemClickListener = listener;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void bind(MessageItemModel model) {
        // The lambda reads the message from the model at click time and consumes the event only
        // when a listener exists; it is set before bindItem runs.
        backgroundView.setOnLongClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(view, model.getMessage());
                return true;
            }

            return false;
        });
        super.bindItem(model);
    }
}
