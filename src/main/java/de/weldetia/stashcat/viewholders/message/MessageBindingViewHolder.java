/*
 * Base for message rows driven by data binding: bindItem records the message id, pushes the item
 * model into the binding, applies it at once and asks MessageManager to mark the message read, on
 * every bind. reset sets the id back to minus one, meaning nothing is bound.
 */
package de.weldetia.stashcat.viewholders.message;

import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.model.MessageItemModel;
import de.weldetia.stashcat_api.model.messages.Message;

public abstract class MessageBindingViewHolder extends BaseViewHolder<Message> {
    protected long boundMessageId = -1;

    private final ViewDataBinding binding;

    protected MessageBindingViewHolder(ViewDataBinding b) {
        super(b.getRoot());
        binding = b;
    }

    @Override
    public void bind(Message message, boolean showAvatar) {
        // Callers must use the model-based bind; this form always throws.
        throw new UnsupportedOperationException();
    }

    protected void bindItem(MessageItemModel model) {
        Message message = model.getMessage();
        boundMessageId = message.getId();
        // 11 is the generated binding variable id of the item model
        binding.setVariable(11, model);
        // Executing pending bindings now updates the views within this call, before the
        // RecyclerView measures the row.
        binding.executePendingBindings();

        MessageManager.INSTANCE.doMarkMessageRead(message);
    }

    @Override
    public void reset() {
        boundMessageId = -1;
    }

    public abstract void bind(MessageItemModel model);
}
