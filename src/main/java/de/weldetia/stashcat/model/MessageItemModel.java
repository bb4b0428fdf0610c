/*
 * Prepares one chat message for display. It holds the message with flags for avatar, direction,
 * files, time and search highlighting, and answers the view with visibility constants, drawables,
 * formatted times and styled text. formatText does the main work. It shows a placeholder for
 * encrypted text, links mentions and marks the search match. For long messages it cuts the text
 * and appends a clickable show-more label; ShowMoreSpan handles the click by calling formatText
 * again with full set. Backgrounds switch to highlighted variants only when the message is flagged
 * as highlighted and the setting for highlighting found messages is on.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UiSettings2;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;

public class MessageItemModel {
    private final Message message;
    private final boolean showAvatar;
    private final boolean incoming;
    private final boolean showFiles;
    private final boolean showTime;
    private final String highlight;
    private final boolean highlighted;

    public MessageItemModel(Message message, boolean showAvatar, boolean incoming, boolean showFiles, boolean showTime, String highlight, boolean highlighted) {
        this.message = message;
        this.showAvatar = showAvatar;
        this.incoming = incoming;
        this.showFiles = showFiles;
        this.showTime = showTime;
        this.highlight = highlight;
        this.highlighted = highlighted;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public SpannableStringBuilder formatText(@NonNull Context context, @NonNull TextView view) {
        return formatText(context, view, false);
    }

    public SpannableStringBuilder formatText(@NonNull Context context, @NonNull TextView view, boolean full) {

        // An encrypted message with empty text falls through and is rendered from its raw text
        // like any other message.
        if (message.isEncrypted()) {
            if (!message.getText().isEmpty()) {
                return new SpannableStringBuilder(context.getString(R.string.encrypted_content));
            }
        }

        String rawText = message.getText();

        SpannableStringBuilder linkified;
        BooleanHolder linkState = new BooleanHolder(false);
        // Texts over 1500 characters are cut to their first 500 unless full is true; texts of 1500
        // or fewer are shown whole.
        if (rawText.length() > 1500 && !full) {
            String slice = rawText.substring(0, 500);

            linkified = ChatTextUtils.linkifyMentions(slice, linkState);

            // Linkifying can make the text longer, so spansLength counts the characters it added
            // to the slice.
            int spansLength = linkified.length() - slice.length();
            ChatTextUtils.highlightMatchInPlace(linkified, highlight, -1);
            linkified.append("...\n\n");
            linkified.append(context.getString(R.string.show_more));

            ShowMoreSpan showMoreClick = new ShowMoreSpan(this);

            // offset is where the show-more label starts: the linkified slice plus the 5
            // characters of "...\n\n". Example: a 500-character slice that grows by 12 becomes
            // 512, so the label starts at 517.
            int offset = slice.length() + spansLength + 5;
            linkified.setSpan(new StyleSpan(Typeface.BOLD), offset, linkified.length(), 0);
            linkified.setSpan(showMoreClick, offset, linkified.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkState.setValue(true);
        } else {
            linkified = ChatTextUtils.linkifyMentions(rawText, linkState);

            ChatTextUtils.highlightMatchInPlace(linkified, highlight, -1);
        }

        // LinkMovementMethod delivers taps to clickable spans in a TextView. Without it, the
        // show-more span and mention links would not react.
        if (linkState.getValue()) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return linkified;
    }

    public int getTextVisibility() {
        return message.getText().isEmpty() ? View.GONE : View.VISIBLE;
    }

    /**
     * Returns the sender's user name, looked up by sender id.
     */
    public String getFormattedContent() {
        return ChatTextUtils.getUserNameById(message.getSenderId());
    }

    public int getFilesVisibility() {
        return showFiles ? View.VISIBLE : View.GONE;
    }

    public int getAttachmentVisibility() {
        return showFiles && !incoming ? View.VISIBLE : View.GONE;
    }

    public int getEditedVisibility() {
        // Depends only on whether the message has files.
        return message.hasFiles() ? View.VISIBLE : View.GONE;
    }

    public int getSingleItemVisibility() {
        // Visible only when the message has exactly one file.
        return message.getFiles().size() == 1 ? View.VISIBLE : View.GONE;
    }

    public String getCountText() {
        return Integer.toString(message.getLikes());
    }

    public int getCountVisibility() {
        return message.getLikes() > 0 ? View.VISIBLE : View.GONE;
    }

    public boolean isFlagged() {
        return message.isLiked();
    }

    public int getMentionsVisibility() {
        return message.getTagList().size() > 0 ? View.VISIBLE : View.GONE;
    }

    public Location getLocation() {
        return message.getLocation();
    }

    public int getLocationVisibility() {
        return message.getLocation().isValid() ? View.VISIBLE : View.GONE;
    }

    /**
     * Returns the message time formatted as a time of day.
     */
    public String getSenderName(@NonNull Context context) {
        return DateUtils.formatTimeOnly(context, message.getTime());
    }

    /**
     * Returns a day label built from the message's micro date.
     */
    public String getSentTime(@NonNull Context context) {
        return DateUtils.formatDayLabel(context, message.getMicroDate());
    }

    public int getIncomingVisibility() {
        return incoming ? View.VISIBLE : View.GONE;
    }

    @DrawableRes
    public int getStatusIconRes() {
        // DELIVERED and READ share one icon. Any status not listed returns 0, which names no
        // resource.
        switch (message.getStatus()) {
            case SENDING:
                return R.drawable.ic_alarm_white_24px;
            case TRANSMITTED:
                return R.drawable.ic_done_white_24dp;
            case DELIVERED:
                return R.drawable.ic_done_all_white_24px;
            case READ:
                return R.drawable.ic_done_all_white_24px;
            case FAILED:
                return R.drawable.ic_clear_white_24px;
        }
        return 0;
    }

    private boolean shouldHighlight() {
        // The setting is read on every call, so a changed preference applies the next time a
        // background is requested.
        UiSettings2 uiSettings = App.getAppComponent().getUiSettings();
        return highlighted && uiSettings.getSearchHighlightFoundMessage();
    }

    public Drawable getIncomingBackground(@NonNull Context context) {
        return AppCompatResources.getDrawable(context, shouldHighlight() ? R.drawable.selector_message_input_highlighted : R.drawable.selector_message_input);
    }

    public Drawable getOutgoingBackground(@NonNull Context context) {
        return AppCompatResources.getDrawable(context, shouldHighlight() ? R.drawable.selector_message_output_highlighted : R.drawable.selector_message_output);
    }
}
