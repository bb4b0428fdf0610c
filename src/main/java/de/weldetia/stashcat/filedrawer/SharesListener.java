/*
 * Turns the file-shares API result into drawer rows: a channels header with one row per channel,
 * then a conversations header with one row per conversation, each section added only when its list
 * is non-empty. The rows are handed to detailsAdapter on the UI thread.
 */
package de.weldetia.stashcat.filedrawer;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.view_holder.drawer.ChatRowModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.DrawerBaseModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.TextHeaderModel;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.FileApi;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback which updates details with shared-info if required
 */
class SharesListener implements FileApi.GetSharesListener {

    final FileDrawerViewController controller;

    SharesListener(FileDrawerViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onShares(List<Channel> channel, List<Conversation> conversations) {
        List<DrawerBaseModel> items = new ArrayList<>();
        // Both headers use the same key 2L and differ only in their ItemType.
        if (channel.size() > 0) {
            items.add(new TextHeaderModel(controller.activity.getString(R.string.channels), 2L, DrawerBaseModel.ItemType.CHANNEL_HEADER));
            for (Channel c : channel) {
                items.add(new ChatRowModel(c));
            }
        }
        if (conversations.size() > 0) {
            items.add(new TextHeaderModel(controller.activity.getString(R.string.conversations), 2L, DrawerBaseModel.ItemType.CONVERSATION_HEADER));
            for (Conversation c : conversations) {
                items.add(new ChatRowModel(c));
            }
        }
        // Nothing is posted when both lists are empty; e.g. two channels and no conversations give
        // three items, a header plus two rows.
        if (items.size() > 0) {
            ViewUtils.runOnUiThreadSafely(controller.activity, () -> controller.detailsAdapter.updateItems(items));
        }
        // Logs both counts on every call, at error level.
        StashLogger.error(getClass().getSimpleName(), "got shares # %d C %d ", channel.size(), conversations.size());
    }

}
