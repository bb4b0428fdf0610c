/*
 * Shows a popup menu for a member tapped in the chat info list. Both a tap and a long press end up
 * in the same method. The tapped user stays selected in the member adapter until the menu is
 * dismissed. Menu item ids 1 to 4 stand for profile, message, revoke, and promote or demote. The
 * handler re-checks permissions and the manager flag when an item is chosen, so the menu's
 * contents alone do not grant an action.
 */
package de.weldetia.stashcat.channel.details;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.UserListAdapter;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.ChannelType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;

class UserItemClickListener implements UserListAdapter.OnItemClickListener {

    final ChatInfoFragment fragment;

    UserItemClickListener(ChatInfoFragment chatInfoFragment) {
        this.fragment = chatInfoFragment;
    }

    @Override
    public void onItemLongClick(final User user, View view) {
        // The signed-in user's own entry gets no menu and no selection; a tap on it does nothing.
        if (App.getAppComponent().getSession().getUserId() != user.getId()) {
            this.fragment.memberAdapter.select(user.getId());
            PopupMenu popupMenu = new PopupMenu(this.fragment.getActivity(), view);
            // The item ids added here must match the cases in the switch below. Changing one
            // without the other makes an item do nothing or the wrong thing.
            popupMenu.getMenu().add(0, 1, 0, this.fragment.getResources().getString(R.string.contact));
            // The send-message item is left out only when the result is exactly FORBIDDEN; any
            // other result shows it.
            if (PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN) {
                popupMenu.getMenu().add(0, 2, 0, this.fragment.getResources().getString(R.string.send_message));
            }
            // Member management is offered only to channel managers viewing a channel, never in a
            // conversation.
            if (this.fragment.chatInfo.isManager && this.fragment.chatType == EntityType.Channel) {
                // The cast holds because chatType was just checked to be Channel. COMPANY channels
                // get no revoke item.
                if (((Channel) this.fragment.chatInfo.chat).getType() != ChannelType.COMPANY) {
                    popupMenu.getMenu().add(0, 3, 0, this.fragment.getResources().getString(R.string.revoke_member));
                }
                // Item 4 has two labels. A user whose id is already in memberIds sees the demote
                // label; anyone else sees promote.
                if (this.fragment.memberIds.contains(user.getId())) {
                    popupMenu.getMenu().add(0, 4, 0, this.fragment.getResources().getString(R.string.demote_member));
                } else {
                    popupMenu.getMenu().add(0, 4, 0, this.fragment.getResources().getString(R.string.promote_member));
                }
            }
            // Dismissing the menu, with or without a choice, clears the highlight set by select
            // above.
            popupMenu.setOnDismissListener(menu -> this.fragment.memberAdapter.clearSelection());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Every branch returns false. Unknown ids, and items whose check fails, fall
                    // through without action.
                    switch (menuItem.getItemId()) {
                        case 1:
                            UserItemClickListener.this.fragment.openUserProfile(user);
                            break;
                        case 2:
                            // The conversation permission is checked again at click time. If it is
                            // now FORBIDDEN, the denied notice is shown instead of starting a chat
                            // with this one user.
                            if (PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN) {
                                UserItemClickListener.this.fragment.chooseMembers(new long[]{user.getId()});
                                break;
                            }
                            PermissionChecks.showPermissionDenied(UserItemClickListener.this.fragment.getActivity());
                            break;
                        case 3:
                            // The manager flag is checked again because chatInfo may have changed while
                            // the menu was open.
                            boolean isMember = UserItemClickListener.this.fragment.chatInfo.isManager;
                            if (isMember) {
                                UserItemClickListener.this.fragment.confirmRevokeMember(user.getId());
                                break;
                            }
                            break;
                        case 4:
                            // memberIds is read again here, not taken from the label. So the
                            // confirmation asked for follows the set's current contents, even if
                            // it changed while the menu was open.
                            isMember = UserItemClickListener.this.fragment.chatInfo.isManager;
                            if (isMember) {
                                if (!UserItemClickListener.this.fragment.memberIds.contains(user.getId())) {
                                    UserItemClickListener.this.fragment.confirmPromoteMember(user.getId());
                                    break;
                                } else {
                                    UserItemClickListener.this.fragment.confirmDemoteMember(user.getId());
                                    break;
                                }
                            }
                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    @Override
    public void onItemClick(User user, View view) {
        // A plain tap opens the same menu as a long press.
        onItemLongClick(user, view);
    }
}
