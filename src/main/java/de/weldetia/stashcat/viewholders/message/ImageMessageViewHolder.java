/*
 * Binds an image message through the shared data binding, then wires the bubble background for
 * click and long click and the preview image for its own click, all going to the chat listener
 * given at construction.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.model.MessageItemModel;
import de.weldetia.stashcat_api.model.messages.Message;

public class ImageMessageViewHolder extends MessageBindingViewHolder {
    private ImageView previewView = itemView.findViewById(R.id.preview);

    private View backgroundView = itemView.findViewById(R.id.view_message_background);

    private ChatAdapter.OnItemClickListener itemClickListener;

    public ImageMessageViewHolder(ViewDataBinding binding, ChatAdapter.OnItemClickListener listener) {
        super(binding);
        itemClickListener = listener;
    }


    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void bind(MessageItemModel model) {
        super.bindItem(model);

        final Message message = model.getMessage();

        backgroundView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, message);
            }
        });

        // Consumes the long click only when a listener is set, so the default handling still runs
        // otherwise.
        backgroundView.setOnLongClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(view, message);
                return true;
            }
            return false;
        });

        // A tap on the preview is reported as a message click, separate from the item click used
        // for the background.
        previewView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onMessageClick(message);
            }
        });
    }
}
