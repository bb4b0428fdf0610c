/*
 * Base row holder for chat lists. The constructor looks up the shared child views and, only when a
 * click callback is given, sends taps and long presses on the whole row to it with the current
 * adapter position. bind writes the chat id, favourite star, name and selection state; subclasses
 * call it first and then fill the logo. reset returns chatId to -1.
 */
package de.weldetia.stashcat.c.d.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat_api.model.base.BaseChat;

/**
 * Viewholder für {@link BaseChat}
 */
public abstract class BaseChatViewHolder extends BaseViewHolder<BaseChat> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Id of the bound chat, -1 when none; subclass image loads compare against it before starting.
     */
    public long chatId = -1;

    protected ConstraintLayout rootLayout;
    protected ImageView logo;
    protected ImageView favoriteIcon;
    protected ImageView icon;
    protected TextView title;

    public ModelListAdapter.ViewHolderClicks clicks;

    public BaseChatViewHolder(View itemView, ModelListAdapter.ViewHolderClicks clicks) {
        super(itemView);

        this.clicks = clicks;

        rootLayout = itemView.findViewById(R.id.rl_item);
        logo = itemView.findViewById(R.id.logo);
        favoriteIcon = itemView.findViewById(R.id.iv_favorite);
        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);

        if (this.clicks != null) {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
    }

    public void bind(BaseChat chat, boolean isSelected) {
        chatId = chat.getId();
        // INVISIBLE keeps the star's layout space reserved, unlike GONE.
        favoriteIcon.setVisibility(chat.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        title.setText(chat.getName());
        icon.setSelected(isSelected);
    }

    @Override
    public void reset() {
        chatId = -1;
    }

    @Override
    public void onClick(View v) {
        if (clicks != null) {
            clicks.onItemButtonClick(v, -1, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (clicks != null) {
            clicks.onItemLongClick(v, -1, getAdapterPosition());
        }
        // Returning true consumes the press, so no plain click follows it.
        return true;
    }
}
