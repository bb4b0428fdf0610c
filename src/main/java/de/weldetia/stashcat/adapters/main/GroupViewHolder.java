/*
 * Binds a group row with its name, member count and group placeholder, and clears the date and
 * badge views of the shared row layout so a recycled row shows neither.
 */
package de.weldetia.stashcat.adapters.main;

import android.view.View;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.user.Group;

/**
 * ViewHolder für Gruppen
 */
public class GroupViewHolder extends MainListViewHolder<Group> {
    public GroupViewHolder(final View view, final ModelListAdapter.ViewHolderClicks clicks) {
        super(view, clicks);
    }

    /**
     * Füllt das ViewHolder Objekt
     *
     * @param group       das anzuzeigende Model
     * @param selected gibt an, ob das Model ausgewählt ist
     */
    @Override
    public void bind(Group group, boolean selected) {
        selectedId = group.getId();
        // A group named "all" in any letter case is shown with the localised string instead of its
        // own name.
        final String groupName = group.getName().equalsIgnoreCase("all") ? titleView.getContext().getString(R.string.all) : group.getName();
        titleView.setText(groupName);
        final String memberCountText = detailView.getResources().getQuantityString(R.plurals.count_members, group.getCount(),
                group.getCount());
        // A count of -1 leaves the detail empty; any other count, e.g. 5, shows the plural string
        // for 5 members.
        detailView.setText((group.getCount() == -1) ? "" : memberCountText);

        final TargetImageProperties.TargetImagePropertiesBuilder builder =
                new TargetImageProperties.TargetImagePropertiesBuilder(logoView);

        builder.placeholder(R.drawable.ic_group_48dp);
        // The check turns false once the holder is rebound to another group id.
        builder.beforeLoadCheck(() -> (this.selectedId == group.getId()));

        AvatarLoader.loadFromUrl("", builder.build());

        dateView.setText("");
        badgeView.setVisibility(View.GONE);
    }
}
