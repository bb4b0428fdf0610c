/*
 * Shows users sorted by the name type and order chosen in the UI settings, and gives the scrollbar
 * the first letter of whichever name the sort uses. Rows use row_main_users, whose layout id also
 * serves as the view type, and stable ids come from the user ids.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.main.UserViewHolder;
import de.weldetia.stashcat.files.UserChatComparator;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ListType;
import de.weldetia.stashcat.settings2.UiSettings2;
import de.weldetia.stashcat_api.model.user.User;

public class UserAdapter extends MainListAdapter<User, UserViewHolder> implements INameableAdapter {

    public UserAdapter(ViewHolderClicks cl) {
        super(cl, User.class);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), clicks);
    }

    @Override
    protected int compareItems(User lhs, User rhs) {
        // The settings are read on every comparison, so each ordering uses the current sort
        // choice.
        UiSettings2 settings = App.getAppComponent().getUiSettings();
        return UserChatComparator.compareUsers(lhs, rhs, settings.getSortNameType(), settings.getSortNameOrder());
    }

    @Override
    public ListType getListType() {
        return ListType.USER;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // Out-of-range positions give a blank letter instead of indexing into items.
        if (position < 0 || position >= items.size()) {
            return ' ';
        }

        User user = items.get(position);
        // With FIRST_NAME, "Zoe Adams" yields 'Z', and with LAST_NAME it yields 'A'; an empty name
        // or any other sort type yields ' '.
        switch (App.getAppComponent().getUiSettings().getSortNameType()) {
            case FIRST_NAME:
                return user.getFirstName().length() > 0 ? user.getFirstName().charAt(0) : ' ';
            case LAST_NAME:
                return user.getLastName().length() > 0 ? user.getLastName().charAt(0) : ' ';
            default:
                break;
        }
        return ' ';
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getId();
    }

    @Override
    protected String getSearchText(User item) {
        // The names are joined without a space, so "Ann" and "Lee" give "AnnLee".
        return item.getFirstName() + item.getLastName();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.row_main_users;
    }

}
