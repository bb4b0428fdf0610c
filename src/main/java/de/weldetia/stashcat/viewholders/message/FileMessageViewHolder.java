/*
 * Binds a message that carries files: the data binding fills the common views, then the holder
 * wires click and long click on the text and on the bubble background, or on the container when
 * the layout has no background view. The file list gets a nested FileAdapter that is rebuilt only
 * when a different message is bound or after reset dropped the adapter. Views may be missing from
 * a layout, so each is checked for null before use.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.adapters.FileAdapter;
import de.weldetia.stashcat.model.MessageItemModel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.messages.Message;

public class FileMessageViewHolder extends MessageBindingViewHolder {
    /**
     * Field initializers run after the super constructor has set itemView, so these lookups see
     * the inflated row.
     */
    public RecyclerView filesView = itemView.findViewById(R.id.rv_files);

    private View backgroundView = itemView.findViewById(R.id.view_message_background);
    private ViewGroup containerView = itemView.findViewById(R.id.vg_message_container);

    /**
     * Package-private so FileClickListener can read it when a file is clicked.
     */
    ChatAdapter.OnItemClickListener itemClickListener;
    protected ImageButton forwardButton = itemView.findViewById(R.id.button_forward);
    TextView messageText = itemView.findViewById(R.id.tvMessage);

    public FileMessageViewHolder(ViewDataBinding binding, ChatAdapter.OnItemClickListener listener) {
        super(binding);
        itemClickListener = listener;
    }

    @Override
    public void reset() {
        // Dropping the adapter makes the next bind build a fresh file list even for the same
        // message id.
        super.reset();
        if (filesView != null) {
            filesView.setAdapter(null);
        }
    }

    @Override
    public void bind(MessageItemModel model) {
        // Read before bindItem, which overwrites boundMessageId with the new message's id.
        long oldMessageId = boundMessageId;
        super.bindItem(model);

        final Message message = model.getMessage();

        if (messageText != null) {
            messageText.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, message);
                }
            });

            messageText.setOnLongClickListener(view -> {
                // The long click is consumed only when a listener exists; returning false
                // otherwise lets the view's default handling run.
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, message);
                    return true;
                }
                return false;
            });
        }

        if (backgroundView != null) {
            backgroundView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, message);
                }
            });

            backgroundView.setOnLongClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(view, message);
                    return true;
                }
                return false;
            });
        } else {
            if (containerView != null) {
                containerView.setOnClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, message);
                    }
                });

                containerView.setOnLongClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemLongClick(view, message);
                        return true;
                    }
                    return false;
                });
            }
        }

        if (message.hasFiles()) {
            // For example, binding message 42 over 42 keeps the current adapter, while binding 42
            // after 7 or after a reset (no adapter) builds a new one.
            if (filesView != null && (boundMessageId != oldMessageId || filesView.getAdapter() == null)) {
                // Assumes the list keeps an animator derived from SimpleItemAnimator; turning off
                // change animations stops item updates in the file list from being crossfaded.
                SimpleItemAnimator animator = (SimpleItemAnimator) filesView.getItemAnimator();
                animator.setSupportsChangeAnimations(false);
                // The time and avatar flags are taken from the model when the adapter is built.
                FileAdapter fileAdapter = new FileAdapter(message.getFiles(), model.isShowTime(), model.isShowAvatar());
                fileAdapter.setOnItemClickListener(new FileClickListener(this, message));
                filesView.setAdapter(fileAdapter);
            }
        }
        if (forwardButton != null) {
            // The forward action passes on the first file of the message together with the
            // message.
            forwardButton.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onFileClick((File) message.getFiles().get(0), message);
                }
            });
        }
    }
}
