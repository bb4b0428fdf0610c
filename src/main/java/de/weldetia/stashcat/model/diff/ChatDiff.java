/*
 * Works out which member ids a chat gained and lost between an old and a new snapshot, using
 * CollectionDiff.diff. For channels it does the same for the selected ids. When there is no old
 * snapshot, every current id counts as added and nothing as removed. For chats that are not
 * channels, both channel-id collections stay null, so callers must check for null before using
 * them.
 */
package de.weldetia.stashcat.model.diff;

import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;
import java.util.Collection;

public class ChatDiff extends CollectionDiff {

    /**
     * Member ids in the new snapshot but not the old one; for example old {1,2,3} and new {2,3,4}
     * give {4}.
     */
    private final Collection<Long> addedIds;
    private final Collection<Long> removedIds;
    private final Collection<Long> addedChannelIds;
    private final Collection<Long> removedChannelIds;
    private final BaseChat chat;

    /**
     * newChat must not be null, since its member ids and model type are read unconditionally.
     */
    public ChatDiff(BaseChat oldChat, BaseChat newChat) {
        this.chat = newChat;
        if (oldChat != null) {
            CollectionDiffResult result = diff(oldChat.getMemberIds(), newChat.getMemberIds());
            addedIds = result.getAdded();
            removedIds = result.getRemoved();
        } else {
            addedIds = newChat.getMemberIds();
            removedIds = new ArrayList<>();
        }
        // The channel branch is chosen from the new chat's type only; if oldChat is given, it must
        // also be a Channel, or the cast throws ClassCastException.
        if (newChat.getModelType() == EntityType.Channel) {
            if (oldChat != null) {
                CollectionDiffResult result = diff(((Channel) oldChat).getSelectedIds(), ((Channel) newChat).getSelectedIds());
                addedChannelIds = result.getAdded();
                removedChannelIds = result.getRemoved();
            } else {
                addedChannelIds = ((Channel) newChat).getSelectedIds();
                removedChannelIds = new ArrayList<>();
            }
        } else {
            addedChannelIds = null;
            removedChannelIds = null;
        }


    }

    public BaseChat getChat() {
        return chat;
    }

    public Collection<Long> getRemovedIds() {
        return removedIds;
    }

    public Collection<Long> getAddedIds() {
        return addedIds;
    }

    public Collection<Long> getAddedChannelIds() {
        return addedChannelIds;
    }

    public Collection<Long> getRemovedChannelIds() {
        return removedChannelIds;
    }

}
