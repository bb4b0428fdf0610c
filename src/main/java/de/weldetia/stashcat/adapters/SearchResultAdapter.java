/*
 * Shows search results, which may be users, channels or messages, in a RecyclerView, with an
 * optional loading row at the end for paging. updateResults changes the current list in place to
 * match a new result list. It removes the entries that are gone, inserts the new ones and moves
 * the rest into order, sending a notification for each step and a full refresh at the end. When
 * the last row is bound while more results exist, the adapter sets its loading flag and asks the
 * click listener for the next page. setLoading, setHasMore and the next updateResults reset that
 * flag. Row clicks and load requests reach the listener with the adapter's latest search
 * parameters.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.c.d.search.LoadingViewHolder;
import de.weldetia.stashcat.c.d.search.SearchResultViewHolder;
import de.weldetia.stashcat.customs.NotifyingAdapter;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter<Model> extends NotifyingAdapter {


    /**
     * Current results in display order. Position i here matches adapter position i, and the
     * loading row, when present, comes after the last item.
     */
    protected ArrayList<Model> items;
    protected final ViewHolderClicks clickListener;

    /**
     * Each adapter holds its own borders.
     */
    private Drawable offlineBorder;
    private Drawable onlineBorder;

    /**
     * In compact mode, channel rows hide the unread badge and the date.
     */
    private boolean compact = false;
    /**
     * True while a page is being requested. It stops onBindViewHolder from asking for more again
     * before results arrive.
     */
    private boolean loading = false;
    /**
     * Whether the server may still have more results. While true and the list is not empty, a
     * loading row is added at the end.
     */
    private boolean hasMore = true;

    private Drawable doneIcon;
    private Drawable lockIcon;
    private Drawable emailIcon;
    private Drawable hashIcon;

    public interface ViewHolderClicks {
        void onItemClick(View caller, int position, int mode);

        void onItemClickWithParams(View caller, int position, int mode, SearchParameters searchParameter);

        void onItemLongClick(View caller, int position, int mode);

        void onLoadMore(SearchParameters searchParameter);
    }
    private SearchParameters searchParameters;

    /**
     * Wrapper passed to view holders. Clicks and load requests go to clickListener with the
     * adapter's current searchParameters instead of the parameters the view holder held when it
     * was created.
     */
    private final ViewHolderClicks currentParamsClicks = new ViewHolderClicks() {
        @Override
        public void onItemClick(View caller, int position, int mode) {
            clickListener.onItemClick(caller, position, mode);
        }

        @Override
        public void onItemClickWithParams(View caller, int position, int mode, SearchParameters searchParameter) {
            clickListener.onItemClickWithParams(caller, position, mode, searchParameters);
        }

        @Override
        public void onItemLongClick(View caller, int position, int mode) {
            clickListener.onItemLongClick(caller, position, mode);
        }

        @Override
        public void onLoadMore(SearchParameters searchParameter) {
            clickListener.onLoadMore(searchParameters);
        }
    };

    public SearchResultAdapter(Context context, ViewHolderClicks clickListener, boolean compact) {
        items = new ArrayList<>();
        this.clickListener = clickListener;
        this.compact = compact;

        // Stable ids are turned off, so RecyclerView tracks rows by position only.
        this.setHasStableIds(false);

        doneIcon = ContextCompat.getDrawable(context, R.drawable.ic_done_white_24dp);
        lockIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_lock_outline_white_24px, null);
        emailIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_email_white_24px, null);
        hashIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_hash_smaller, null);

        int color = ContextCompat.getColor(context, R.color.font_color_offline);
        // mutate gives this adapter its own copy of the drawable state, so the colour filter below
        // does not tint other places that use roundboarder.
        offlineBorder = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
        offlineBorder.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        color = ContextCompat.getColor(context, R.color.font_color_online);
        onlineBorder = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
        onlineBorder.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public Model getItem(int position) {
        return items.get(position);
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    /**
     * When no more results exist, loading is also cleared and the list refreshed, so the trailing
     * loading row goes away.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (!hasMore) {
            this.loading = false;
            notifyDataSetChangedOnUiThread();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChangedOnUiThread();
    }

    /**
     * Example: items [A,B,C] and results [C,A,D]. removeMissing leaves [A,C], addNewItems inserts
     * D at 2 to give [A,C,D], and reorderItems moves A from 0 to 1 to give [C,A,D].
     */
    public void updateResults(ArrayList<Model> results, SearchParameters search) {
        this.loading = false;
        searchParameters = search;
        removeMissing(results);
        addNewItems(results);
        reorderItems(results);

        notifyDataSetChangedOnUiThread();
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be checked.
     */
    private void removeMissing(ArrayList<Model> results) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!results.contains(items.get(i))) {
                removeItem(i);
            }
        }
    }

    /**
     * Inserts each new model at its index in results. Items that came before it in results are
     * already present, so that index is never past the end.
     */
    private void addNewItems(ArrayList<Model> results) {
        Model model;
        for (int i = 0, n = results.size(); i < n; i++) {
            model = results.get(i);
            if (!items.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    /**
     * Works from the end. For each result it moves the model from its current index to the target
     * index when the two differ.
     */
    private void reorderItems(ArrayList<Model> results) {
        Model model;
        for (int i = results.size() - 1; i >= 0; --i) {
            model = results.get(i);
            int oldPos = items.indexOf(model);
            if (oldPos >= 0 && oldPos != i) {
                moveItem(oldPos, i);
            }
        }
    }

    public Model removeItem(int position) {
        final Model model = items.remove(position);
        notifyItemRemovedOnUiThread(position);
        return model;
    }

    private void insertItem(int position, Model model) {
        items.add(position, model);
        notifyItemInsertedOnUiThread(position);
    }

    /**
     * A removal followed by an insert at toPosition, reported to RecyclerView as a single move.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final Model model = items.remove(fromPosition);

        items.add(toPosition, model);
        notifyItemMovedOnUiThread(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the loading indicator. With 5 items and hasMore set, the count is 6.
        // With no items and not loading, it is 0. While loading, the extra row is always added,
        // even with no items.
        if ((items.size() > 0 && hasMore) || loading) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is a loading row only while hasMore is set. If loading is set but hasMore
        // is not, the extra row is a normal result row that bindItem leaves empty.
        if (position >= getItemCount() - 1 && hasMore) {
            return R.layout.custom_loading_list_item;
        }
        return R.layout.row_new;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        // The view type is a layout id from getItemViewType. Any type other than row_new is
        // treated as the loading row.
        if (layoutId == R.layout.row_new) {
            return new SearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), clickListener != null ? currentParamsClicks : null, searchParameters);
        } else {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Binding the last row while more results exist and no request is running starts the next
        // page. Setting loading first means later binds of that row make no further requests.
        if (position >= getItemCount() - 1 && hasMore && !loading && clickListener != null) {
            loading = true;
            clickListener.onLoadMore(searchParameters);
        } else if (viewHolder instanceof SearchResultViewHolder && position >= 0) {
            bindItem((SearchResultViewHolder) viewHolder, position);
        }
    }

    private void bindItem(SearchResultViewHolder viewHolder, int listPosition) {
        // Guards the extra row that exists while loading is set without hasMore. It has no item
        // behind it.
        if (items.size() <= listPosition) return;
        Model item = items.get(listPosition);
        if (item instanceof User) {
            bindUser((User) item, viewHolder);
        } else if (item instanceof Channel) {
            bindChannel((Channel) item, viewHolder);
        } else if (item instanceof Message) {
            bindMessage((Message) item, viewHolder);
        }
    }

    private void bindChannel(Channel item, SearchResultViewHolder viewHolder) {
        viewHolder.title.setText(item.getName());
        // Counts of 100 or more are shown as "~". For example, 7 gives "7" and 150 gives "~".
        viewHolder.badge.setText(item.getUnreadCount() < 100 ? String.format(Locale.getDefault(), "%d", item.getUnreadCount()) : "~");
        viewHolder.badge.setVisibility((!compact && (item.getUnreadCount() > 0)) ? View.VISIBLE : View.GONE);

        viewHolder.date.setText((compact) ? null : DateUtils.formatShortTimestamp(viewHolder.date.getContext(), item.getLastAction()));

        //channel icon
        viewHolder.logo.setImageDrawable(hashIcon);

        Context context = viewHolder.icon.getContext();
        // Icon priority: membership gives a check mark, a password on an open channel gives a
        // lock, a closed channel gives an envelope, and anything else gives no icon.
        if (item.getMembership() != null && item.getMembership().isMember()) {
            viewHolder.icon.setImageDrawable(doneIcon);
            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.font_color_online));
        } else if (item.isPassword() && !item.isClosed()) {
            viewHolder.icon.setImageDrawable(lockIcon);
            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.background_link_share));
        } else if (item.isClosed()) {
            viewHolder.icon.setImageDrawable(emailIcon);
            viewHolder.icon.setColorFilter(ContextCompat.getColor(context, R.color.background_link_share));
        } else {
            viewHolder.icon.setImageDrawable(null);
        }
    }

    private void bindUser(User item, SearchResultViewHolder viewHolder) {
        viewHolder.title.setText(String.format("%s %s", item.getFirstName(), item.getLastName()));
        // A status equal to the text "null", in any letter case, is shown as empty.
        String message = (item.getStatus().equalsIgnoreCase("null") ? "" : item.getStatus());
        viewHolder.detail.setText(message);

        Drawable previewBorder;
        if (item.isOnline()) {
            previewBorder = onlineBorder;
        } else {
            previewBorder = offlineBorder;
        }

        viewHolder.previewContainer.setForeground(previewBorder);

        TargetImageProperties.TargetImagePropertiesBuilder imageBuilder = new TargetImageProperties.TargetImagePropertiesBuilder(viewHolder.logo);
        imageBuilder.placeholder(R.drawable.ic_person_48dp);
        AvatarLoader.loadAvatar(imageBuilder.build(), item, false);
    }

    private void bindMessage(Message item, SearchResultViewHolder viewHolder) {
        // Message rows grow to fit their text. The detail line is also set below to allow any
        // number of lines.
        ViewGroup.LayoutParams lp = viewHolder.itemLayout.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.itemLayout.setLayoutParams(lp);

        viewHolder.title.setText(ChatTextUtils.getUserNameById(item.getSenderId()));

        // Highlights the current query inside the message text. searchParameters must be set
        // before a message row is bound.
        viewHolder.detail.setText(ChatTextUtils.highlightMatch(item.getText(), searchParameters.getQuery()));
        viewHolder.detail.setSingleLine(false);
        viewHolder.detail.setMaxLines(Integer.MAX_VALUE);
        viewHolder.date.setText(DateUtils.formatDateTime(viewHolder.date.getContext(), item.getTime()));
        // margin
        ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) viewHolder.detail.getLayoutParams();
        float density = viewHolder.detail.getResources().getDisplayMetrics().density;
        // Converts 8 dp to pixels. At a density of 2.0 this gives a 16 px bottom margin.
        flp.bottomMargin = (int) (density * 8);

        // The avatar comes from the sender's user data, looked up by sender id.
        User user = UserDataManager.INSTANCE.getUser(item.getSenderId());

        TargetImageProperties.TargetImagePropertiesBuilder imageBuilder = new TargetImageProperties.TargetImagePropertiesBuilder(viewHolder.logo);
        imageBuilder.placeholder(R.drawable.ic_person_48dp);
        AvatarLoader.loadAvatar(imageBuilder.build(), user, false);
    }
}
