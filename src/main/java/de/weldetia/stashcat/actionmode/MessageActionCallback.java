/*
 * Builds and handles the toolbar action menu for a selected chat message, reading the current
 * selection and services from MessageActionController rather than the message passed in at
 * construction. Each prepare pass sets visibility from the message's special tag, like state and
 * deleted flag, plus the company export policy. Because of this, a message switch followed by
 * invalidate refreshes the menu. Clicks act through the controller's message service, listener or
 * helpers, and most of them end the mode. Destruction calls the controller's reset, which releases
 * the selection.
 */
package de.weldetia.stashcat.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.CompanySettingsPreferences;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;
import java.util.List;

class MessageActionCallback implements ActionMode.Callback {
    final Message message;
    // controller vor business logic
    final MessageActionController controller;

    MessageActionCallback(MessageActionController controller, Message message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflait das menu
        mode.getMenuInflater().inflate(R.menu.menu_message_context, menu);
        // We exclusively build the menu in onPrepareActionMode
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Vars.
        boolean include_specialtag = controller.containsSpecialTag(controller.selectedMessage.getTagList());
        boolean include_like = controller.selectedMessage.isLiked();
        long senderid = controller.selectedMessage.getSenderId();
        long userid = controller.session.getAuthSettings().getUserId();
        int ownMessage = senderid < userid ? -1 : (senderid == userid ? 0 : 1);
        // Restriction is read from the currently selected message, so it follows a switch.
        boolean isRestricted = controller.selectedMessage.isDeleted();
        CompanySettingsPreferences companySettings = controller.session.getCompanyPolicySettings();
        // Example: company id -1 shows copy whatever the policy; any other id needs file export
        // enabled, and a deleted message hides copy either way.
        boolean showCopyButton = companySettings.getCompanyId() == -1 || companySettings.getFileExport();

        // visibility/enable by restriction
        menu.findItem(R.id.action_forward).setVisible(!isRestricted).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.findItem(R.id.action_copy)
                .setVisible(showCopyButton && !isRestricted).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // visibility/enable special tag
        menu.findItem(R.id.action_remove_mark).setVisible(include_specialtag)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.findItem(R.id.action_mark).setVisible(!include_specialtag && !isRestricted)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // visibility/enable include_like
        menu.findItem(R.id.action_like).setVisible(!include_like && !isRestricted)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_like_revoke).setVisible(include_like)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // info button is visible for all, reload and delete are hidden
        menu.findItem(R.id.action_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Delete and reload are hidden on every pass, although click handling for both remains
        // below.
        menu.findItem(R.id.action_reload).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_delete).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // reset sets selectedMessage to null when the mode is destroyed, so a click arriving
        // afterwards does nothing.
        if (controller.selectedMessage == null) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.action_delete:
                // The mode is not finished here; the dialog built by confirmDelete finishes it on
                // the negative button or on dismiss.
                controller.confirmDelete(controller.selectedMessage);
                break;
            case R.id.action_copy:
                // copyMessage finishes the mode itself after copying.
                controller.copyMessage(controller.selectedMessage);
                break;
            case R.id.action_forward:
                // Wraps the single selection in a list for the share screen and leaves the mode
                // open; nothing starts if no current activity is available.
                List<Message> selection = new ArrayList<>(1);
                selection.add(controller.selectedMessage);
                BaseActivity currentActivity = (BaseActivity) App.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.startActivityWithExtras(TopBarActivity.class, ShareFragment.createMessagesArguments(selection));
                }
                break;
            case R.id.action_like:
                controller.messageService.doLikeMessage(controller.selectedMessage);
                mode.finish();
                break;
            case R.id.action_like_revoke:
                controller.messageService.doDelikeMessage(controller.selectedMessage);
                mode.finish();
                break;
            case R.id.action_mark:
                controller.messageService.doMarkMessage(controller.selectedMessage);
                mode.finish();
                break;
            // Reload does nothing and keeps the mode open.
            case R.id.action_reload:
                break;
            case R.id.action_remove_mark:
                controller.messageService.doRemoveMarkMessage(controller.selectedMessage);
                mode.finish();
                break;
            case R.id.action_info:
                controller.listener.onMessageInfoRequested(controller.selectedMessage);
                mode.finish();
                break;
            default:
                mode.finish();
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Releases the selected message to the listener and clears the selection and mode
        // reference, so the next startMode opens a new mode.
        controller.reset();
    }
}
