/*
 * Handles taps on chat items. Most actions first end the message action mode. Image taps open the
 * file with a progress listener bound to the tapped views. Long presses start action mode for sent
 * messages only. Message taps open a message fragment, and file taps launch the share screen in a
 * new activity.
 */
package de.weldetia.stashcat.channel.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;
import java.util.List;

class ChatItemClickListener implements ChatAdapter.OnItemClickListener{

    final ChatFragment host;


    ChatItemClickListener(ChatFragment host) {
        this.host = host;
    }

    @Override
    public void onImageClick(Message item, File file, ImageView imgSingleIcon, ViewGroup imgSingleIconContainer) {
        // Any open action mode is ended before the file opens, so the selection does not stay
        // visible behind it.
        host.activeRequest.finishActionMode();
        // The tapped image and its container go to a FileProgressListener, which enables or
        // disables them as the download proceeds.
        FileUtils.openFile(host.getActivity(), -1, file, new FileProgressListener(this, imgSingleIconContainer, imgSingleIcon), true);
    }

    @Override
    public void onItemClick(View parentItem, Message messageClicked) {
        host.activeRequest.finishActionMode();
    }

    @Override
    public void onItemLongClick(View view, Message messageLeft) {
        // Only ids above zero start action mode; an id of 0 or below falls to the toast branch.
        if (messageLeft.getId() > 0L) {
            // An active mode is finished first, so starting a new one never stacks on an old
            // selection.
            if (host.activeRequest.isActive()) {
                host.activeRequest.finishActionMode();
            }
            host.activeRequest.startMode(messageLeft);
            ((ChatAdapter) host.adapter).select(messageLeft);
        } else {
            //Nachricht wurde noch nicht gesendet
            Toast.makeText(host.getActivity(), host.getString(R.string.note_message_not_send), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageClick(Message messageClicked) {
        host.replaceFragment(ComponentUtils.createMessageFragment(messageClicked), true, R.id.container);
    }

    @Override
    public void onFileClick(File file, Message messageLeft) {
        // getActivity() is null once the fragment is detached, and then the tap is ignored.
        if (host.getActivity() != null) {
            // ShareFragment.createArguments takes a list, so the single file is wrapped in a
            // one-element list.
            List<File> files = new ArrayList<>(1);
            files.add(file);
            ((BaseActivity) host.getActivity()).startActivityWithExtras(TopBarActivity.class, ShareFragment.createArguments(files, messageLeft));
        }
    }

}
