/*
 * Routes every kind of content the keyboard commits (image, audio, text, video, other) to the chat
 * fragment's attachment upload. Each callback passes back the boolean that uploadAttachment
 * returns, unchanged.
 */
package de.weldetia.stashcat.channel.details;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import de.weldetia.stashcat.customs.gifview.EditTextFileSupport;

class ChatImeListener implements EditTextFileSupport.onReceiveImeContent {

    final ChatFragment chat;

    ChatImeListener(ChatFragment chat) {
        this.chat = chat;
    }

    @Override
    public boolean onImage(InputContentInfoCompat imageInfo) {
        return chat.uploadAttachment(imageInfo);
    }

    @Override
    public boolean onAudio(InputContentInfoCompat audioInfo) {
        return chat.uploadAttachment(audioInfo);
    }

    /**
     * Text content is uploaded as an attachment, just like media; the parameter keeps the name
     * audioInfo.
     */
    @Override
    public boolean onText(InputContentInfoCompat audioInfo) {
        return chat.uploadAttachment(audioInfo);
    }

    @Override
    public boolean onVideo(InputContentInfoCompat videoInfo) {
        return chat.uploadAttachment(videoInfo);
    }

    @Override
    public boolean onOther(InputContentInfoCompat otherInfo) {
        return chat.uploadAttachment(otherInfo);
    }

}
