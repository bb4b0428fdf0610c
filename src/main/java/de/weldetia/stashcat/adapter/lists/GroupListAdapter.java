/*
 * Lists Group objects through MainListAdapter, sorted by Group's natural order and searched by
 * name. Rows are inflated with the view type used as the layout resource, and the fast-scroll
 * bubble shows the first character of each group's name.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.main.GroupViewHolder;
import de.weldetia.stashcat.model.settings.ListType;
import de.weldetia.stashcat_api.model.user.Group;

public class GroupListAdapter extends MainListAdapter<Group, GroupViewHolder> implements INameableAdapter {

    public GroupListAdapter(ModelListAdapter.ViewHolderClicks clicks) {
        super(clicks, Group.class);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as the layout resource id to inflate.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), clicks);
    }

    @Override
    protected int compareItems(Group item1, Group item2) {
        return item1.compareTo(item2);
    }

    @Override
    public Character getCharacterForElement(int position) {
        Character letter = ' ';
        if (position >= 0 && position < items.size()) {
            // Positions outside the list, or groups with an empty name, fall back to a space.
            Group item = items.get(position);
            if (item.getName().length() > 0) {
                letter = item.getName().charAt(0);
            }
        }
        return letter;
    }

    @Override
    protected String getSearchText(Group group) {
        return group.getName();
    }

    @Override
    public ListType getListType() {
        return ListType.GROUP;
    }

    public void resetLastModified() {
        lastModified = 0l;
    }
}
