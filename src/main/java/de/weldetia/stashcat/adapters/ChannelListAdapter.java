/*
 * Holds section headers, "no results" placeholders and channels in one flat ItemList.
 * getItemViewType maps each entry's class to a layout id, and onCreateViewHolder both inflates
 * that id and picks the holder from it. setRecommendedChannels puts its header and channels at the
 * front. setAllChannels appends its section at the end. With no recommended channels, though, the
 * placeholder is appended at the end, so it sits under the recommended header only if the list is
 * empty at that call. The first letter of each channel name is supplied to the material scrollbar
 * through INameableAdapter.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectionAwareAdapter;
import de.weldetia.stashcat.viewholders.channel.ChannelViewHolder;
import de.weldetia.stashcat.viewholders.channel.EmptyViewHolder;
import de.weldetia.stashcat.viewholders.channel.HeaderViewHolder;
import de.weldetia.stashcat.customs.ItemList;
import de.weldetia.stashcat.fragments.ChannelOverviewFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.channel.Channel;

import java.util.List;

/** Adapter für die Liste der empfohlenen und aller Channels */
public class ChannelListAdapter extends SelectionAwareAdapter implements INameableAdapter {

    /** Überschriften der Abschnitte */
    private String recommendedTitle, allTitle;

    /** Sektionen */
    private ItemList sections;

    /** Klick-Schnittstelle für Channels
     * @see ChannelOverviewFragment.OnItemClickListener */
    private ChannelOverviewFragment.OnItemClickListener itemClickListener;

    /**
     * Marker entry for a section header, recognised by its class in getItemViewType.
     */
    private class Header {
        private String text;

        Header(String title) {
            this.text = title;
        }
    }

    /**
     * Marker entry shown in place of channels when a section has none.
     */
    private class NoResults {
        private NoResults() {
        }
    }

    /** Konstruktor
     * @param itemClickListener Klick-Schnittstelle für Channels */
    public ChannelListAdapter(ChannelOverviewFragment.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        recommendedTitle = App.getAppContext().getString(R.string.channel_list_recommended);
        allTitle = App.getAppContext().getString(R.string.channel_list_all);
        sections = new ItemList<>();
    }

    /** View-Typ der Position
     * @param index Position
     * @return Layout-Id */
    @Override
    public int getItemViewType(int index) {
        // Any entry that is neither a Header nor a NoResults is treated as a channel row.
        Object section = sections.get(index);

        if (section instanceof Header) {
            return de.weldetia.stashcat.R.layout.view_holder_text_header;
        } else if (section instanceof NoResults) {
            return R.layout.view_holder_no_results;
        } else {
            return R.layout.row_general;
        }
    }

    /** RecyclerView.ViewHolder
     * @return RecyclerView.ViewHolder */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(viewType, parent, false);
        // Switching on layout ids works because the view type is the layout id itself. Only
        // channel rows receive the click listener.
        switch (viewType) {
            case R.layout.view_holder_text_header:
                return new HeaderViewHolder(v);
            case R.layout.view_holder_no_results:
                return new EmptyViewHolder(v);
            default:
                return new ChannelViewHolder(v, itemClickListener);
        }
    }

    /** Befüllt Überschrift oder Channel-Zeile
     * @param vh der Viewholder
     * @param position Position */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        // EmptyViewHolder matches neither branch, so placeholders are left as inflated.
        if (vh instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) vh, position);
        } else if (vh instanceof ChannelViewHolder) {
            bindChannel((ChannelViewHolder) vh, position);
        }
    }

    /** Anzahl der Einträge
     * @return Die Größe von Sektionen, 0 ohne Sektionen */
    @Override
    public int getItemCount() {
        return sections != null ? sections.size() : 0;

    }

    /** Überschrift setzen
     * @param headerHolder
     * @param position Position der Überschrift */
    private void bindHeader(HeaderViewHolder headerHolder, int position) {
        // The header at position 0 gets the recommended title and any other header gets the all
        // title. With three recommended channels, the all header sits at position 4.
        if (position != 0) {
            headerHolder.getHeaderText().setText(allTitle);
        } else {
            headerHolder.getHeaderText().setText(recommendedTitle);
        }
    }

    /** Channel Element
     * @param channelHolder
     * @param position Channel Position */
    private void bindChannel(ChannelViewHolder channelHolder, int position) {

        Object item = sections.get(position);

        // The cast holds because only entries that are neither Header nor NoResults reach a
        // ChannelViewHolder.
        channelHolder.bind((Channel) item, false);
    }


    public void setRecommendedChannels(List<Channel> items) {
        // A null list and an empty list both produce the header followed by a placeholder.
        if (items != null && items.size() > 0) {
            sections.insert(0, new Header(recommendedTitle));
            // Channels occupy positions 1 to n, directly after the header at 0.
            sections.insertAll(1, items);
        } else {
            sections.insert(0, new Header(recommendedTitle));
            sections.add(new NoResults());
        }
        // Stores the current list size in the inherited positions collection. With an otherwise
        // empty list and three channels, that value is 4.
        positions.add(sections.size());

        // A full refresh is used because inserting at the front shifts every later entry.
        notifyDataSetChanged();
    }

    public void setAllChannels(List<Channel> items) {

        // Handled like the recommended section, except that everything is appended after the
        // existing entries.
        if (items != null && items.size() > 0) {
            sections.add(new Header(allTitle));
            sections.addAll(items);
        } else {
            sections.add(new Header(allTitle));
            sections.add(new NoResults());
        }

        notifyDataSetChanged();
    }

    @Override
    public Character getCharacterForElement(int position) {
        // Headers and placeholders return a space, as does an empty list; channels return the
        // first character of their name.
        if (sections.size() > 0) {
            Object o = sections.get(position);
            if (o instanceof Channel) {
                return ((Channel) o).getName().charAt(0);
            } else {
                return ' ';
            }
        } else
            return ' ';
    }
}
