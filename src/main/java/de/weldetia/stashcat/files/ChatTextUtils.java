/*
 * Builds the text shown for chat messages and related labels. buildMessageSpannable drives the
 * main path: it resolves the sender, picks the body text, gets an icon span and a type label from
 * the file helpers, and bolds the sender label with highlightMatch. Mention tokens in the body are
 * resolved by linkifyMentions. The other helpers are standalone: name, file-size and
 * typing-indicator formatting, text masking and wrapping, and random alphanumeric or digit
 * generation. The only shared state is the two static tables that the random generators read.
 */
package de.weldetia.stashcat.files;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.database.UserStore;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and no instance state.
 */
public abstract class ChatTextUtils {

    /**
     * Pool for randomAlphanumeric: 26 upper-case letters, 26 lower-case letters and 10 digits, so
     * valid indexes run from 0 to 61.
     */
    private static char[] charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456879".toCharArray();
    /**
     * Pool for randomDigits. Each index holds its own value, so a drawn index is itself the digit.
     */
    private static short[] digits = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Returns null for a null message or an id of 0 or less. Otherwise the result is laid out as
     * "<sender>: " + optional one-space icon placeholder + body. For example, your own message
     * "hi" with one image becomes "You:  hi", with the image span over the second space. The
     * sender label is present only for your own messages, or for others' messages when toDraft is
     * set.
     */
    public static SpannableStringBuilder buildMessageSpannable(Context ctx, Message message, boolean toDraft) {
        if (message == null || message.getId() <= 0) {
            return null;
        }
        User sender = null;
        String senderName = "";
        String content = "";
        String messageText;
        // A sender id of -1 skips the lookup, so the message gets no sender label.
        if (message.getSenderId() != -1) {
            // The lookup falls back from the in-memory cache, to the database, to the dummy user,
            // so an unknown sender still yields a user object.
            sender = UserDataManager.INSTANCE.getUser(message.getSenderId());
            if (sender == null) {
                sender = new UserStore(ctx).getUser(message.getSenderId());
            }
            if (sender == null) {
                sender = UserDataManager.INSTANCE.getDummyUser();
            }

            // Your own messages get the localized "you" label whether or not toDraft is set.
            if (sender != null && sender.getId() == App.getAppComponent().getAuthSettings().getUserId()) {
                senderName = ctx.getString(R.string.you);
            } else if (toDraft && sender != null && !sender.getFirstName().isEmpty() && !sender.getLastName().isEmpty()) {
                senderName = String.format("%s %s", sender.getFirstName(), sender.getLastName());
            }
        }

        // A missing, empty or literal "null" text (any case) counts as no body, so the file label
        // or the deleted-file text is used instead.
        if (message.getText() == null || message.getText().isEmpty() || message.getText().equalsIgnoreCase("null")) {
            content = "";
        } else if (!message.isEncrypted()) {
            content = message.getText();
        } else {
            // Encrypted text is never shown here; a placeholder string replaces it.
            content = ctx.getString(R.string.encrypted_content);
        }


        // A location counts only if it is valid and the message type is LOCATION. Both the icon
        // and the label depend on this flag.
        boolean hasLocation = message.getLocation() != null && message.getLocation().isValid() && message.getType() == ContentType.LOCATION;
        ImageSpan iconSpan = createFileIconSpan(ctx, message.getFiles(), hasLocation);
        String fileSpanText = getFileDescription(ctx, message.getFiles(), hasLocation);


        // This single space is what the ImageSpan covers later. Without it the span would hide a
        // real character.
        String iconText = (iconSpan == null) ? "" : " ";
        String senderText = (senderName.isEmpty()) ? "" : String.format("%s: ", senderName);
        // Body text wins over the file label. String.format keeps only the plain text of
        // linkifyMentions, so the mention tokens become readable names but carry no click spans.
        if (!content.isEmpty())
            messageText = String.format("%s%s%s", senderText, iconText, linkifyMentions(content, null));
        else if (content.isEmpty() && !fileSpanText.isEmpty())
            messageText = String.format("%s%s%s", senderText, iconText, fileSpanText);
        else {
            // Reached when there is neither body text nor any file or location. The deleted-file
            // text is shown, with the sender prefix only if a label exists.
            String deletedText = ctx.getString(R.string.deleted_file);
            if (!senderName.isEmpty())
                messageText = String.format("%s%s%s", senderText, iconText, deletedText);
            else
                messageText = String.format("%s%s", iconText, deletedText);
        }

        // Returns null when the composed text is empty.
        if (messageText.length() <= 0) {
            return null;
        }

        SpannableStringBuilder builder;
        if (senderName.isEmpty()) {
            builder = new SpannableStringBuilder(messageText);
        } else {
            // Bolds the first case-insensitive hit of the label. highlightMatch also covers one
            // character more, so "You: x" gets index 0 to 4 in bold, that is "You:".
            builder = highlightMatch(messageText, senderName);
        }

        if (iconSpan != null && builder.length() > 0) {
            // The placeholder sits right after the sender prefix. With "You: " (length 5), the
            // span covers index 5 to 6; with no sender it covers 0 to 1.
            builder.setSpan(iconSpan, senderText.length(), senderText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Files take priority over a location. The file icon comes from the type of the list and is 20
     * dp; the location pin is 16 dp. Both are tinted with the toolbar color. Pixel size is density
     * × dp, so at density 2.0 a file icon is 40 px. Returns null when there are neither files nor
     * a location.
     */
    public static ImageSpan createFileIconSpan(Context ctx, ArrayList<File> files, boolean hasLocation) {
        if (files != null && files.size() > 0) {
            Drawable vectorDrawable = AppCompatResources.getDrawable(ctx, FileTypeUtils.getIconRes(getFileType(files)));
            int size = (int) (ctx.getResources().getDisplayMetrics().density * 20f);
            if (vectorDrawable != null) {
                vectorDrawable.setBounds(0, 0, size, size);
                // mutate() gives this drawable its own state, so the color filter does not spread
                // to other uses of the same resource.
                vectorDrawable.mutate().setColorFilter(ContextCompat.getColor(ctx, R.color.toolbar_background), PorterDuff.Mode.MULTIPLY);
            }
            return new ImageSpan(vectorDrawable);
        } else if (hasLocation) {
            Drawable vectorDrawable = VectorDrawableCompat.create(ctx.getResources(), R.drawable.ic_location_on_white_24px, null);
            int size = (int) (ctx.getResources().getDisplayMetrics().density * 16f);
            if (vectorDrawable != null) {
                vectorDrawable.setBounds(0, 0, size, size);
                vectorDrawable.mutate().setColorFilter(ContextCompat.getColor(ctx, R.color.toolbar_background), PorterDuff.Mode.MULTIPLY);
            }
            return new ImageSpan(vectorDrawable);
        }
        return null;
    }

    /**
     * Returns a label for the file type, or the shared-location text. The empty result for neither
     * case is what sends buildMessageSpannable into its deleted-file branch.
     */
    public static String getFileDescription(Context ctx, ArrayList<File> files, boolean hasLocation) {
        if (files != null && files.size() > 0) {
            return FileTypeUtils.getTypeLabel(ctx, getFileType(files));
        } else if (hasLocation) {
            return ctx.getString(R.string.shared_location);
        }
        return "";
    }

    /**
     * Same priority as the icon span. Several files resolve to the generic FILE type and so get
     * the document emoji, as does any single file outside image, video or audio.
     */
    public static String getFileEmoji(ArrayList<File> files, boolean hasLocation) {
        if (files != null && files.size() > 0) {
            FileTypeUtils.FileTypes type = getFileType(files);
            switch (type) {
                case IMAGE:
                    return "\uD83D\uDCF7";//📷
                case VIDEO:
                    return "\uD83D\uDCF9";//📹
                case AUDIO:
                    return "\uD83C\uDFB5";//🎵
                default:
                    return "\uD83D\uDCC4"; //📄
            }
        } else if (hasLocation) {
            return "\uD83D\uDCCC";//📌
        }
        return "";
    }

    /**
     * A single file is typed by its extension, any larger list is the generic FILE type, and an
     * empty list is NONE.
     */
    private static FileTypeUtils.FileTypes getFileType(ArrayList<File> files) {
        FileTypeUtils.FileTypes type = FileTypeUtils.FileTypes.NONE;
        if (files.size() > 0) {
            if (files.size() == 1) {
                type = FileTypeUtils.getFileType(files.get(0).getExt());
            } else {
                type = FileTypeUtils.FileTypes.FILE;
            }
        }
        return type;
    }

    /**
     * Looks only in the in-memory cache. A miss passes null on, and getDisplayName then
     * substitutes the dummy user.
     */
    public static String getUserNameById(long userId) {
        User user = UserDataManager.INSTANCE.getUser(userId);

        return getDisplayName(user);
    }

    /**
     * A null user, or one whose first and last names are both empty, is replaced by the dummy
     * user. Names that are only whitespace are skipped, but kept names are not trimmed. "Ann" +
     * "Lee" gives "Ann Lee", "Ann" + "" gives "Ann " with a trailing space, and "" + "Lee" gives
     * "Lee".
     */
    public static String getDisplayName(User user) {
        if (user == null || (user.getFirstName().isEmpty() && user.getLastName().isEmpty())) {
            user = UserDataManager.INSTANCE.getDummyUser();
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();

        StringBuilder builder = new StringBuilder();
        if (!firstName.trim().isEmpty()) {
            builder.append(firstName);
            builder.append(" ");
        }
        if (!lastName.trim().isEmpty()) {
            builder.append(lastName);
        }

        return builder.toString();
    }

    /**
     * Each character is drawn by java.util.Random over the 62-entry pool. The Random is reseeded
     * from SecureRandom before positions 0, 10, 20 and so on, so a length of 25 uses three seeds.
     * Length 0 returns an empty string; a negative length throws NegativeArraySizeException.
     */
    public static String randomAlphanumeric(int length) {
        SecureRandom secureRandom = new SecureRandom();
        Random random = new Random();
        char[] result = new char[length];
        for (int i = 0; i < result.length; i++) {
            // picks a random index out of character set > random character
            if (i % 10 == 0) {
                random.setSeed(secureRandom.nextLong());
            }

            int randomCharIndex = random.nextInt(charset.length);
            result[i] = charset[randomCharIndex];
        }

        return new String(result);
    }

    /**
     * Works like randomAlphanumeric but reseeds every 16 positions (0, 16, 32…) and returns raw
     * digit values 0–9, not characters.
     */
    public static short[] randomDigits(int length) {
        SecureRandom secureRandom = new SecureRandom();
        Random random = new Random();
        short[] result = new short[length];
        for (int i = 0; i < result.length; i++) {
            // picks a random index out of the digit set > random digit
            if (i % 16 == 0) {
                random.setSeed(secureRandom.nextLong());
            }
            int randomDigitIndex = random.nextInt(digits.length);
            result[i] = digits[randomDigitIndex];
        }
        return result;
    }

    /**
     * Joins the digits in order and keeps leading zeros, so {0, 4, 2} becomes "042".
     */
    public static String randomDigitString(int length) {
        StringBuilder builder = new StringBuilder();
        for (short l : randomDigits(length)) {
            builder.append(l);
        }
        return builder.toString();
    }

    public static SpannableStringBuilder linkifyMentions(String input, @Nullable BooleanHolder linkIsTapable) {
        StringBuffer sb = new StringBuffer();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        Pattern pattern = Pattern.compile("\\[\\W\\d+]");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // Cleared each time so that sb holds only the text since the previous replacement plus
            // the new link, not what was already copied into spanBuilder.
            sb.setLength(0);

            String match = matcher.group();
            long id;
            User user;
            switch (match.charAt(1)) {
                case '@':
                    // Takes the digits between the marker and the closing bracket. A digit run too
                    // long for a long makes parseLong throw NumberFormatException.
                    id = Long.parseLong(match.substring(2, match.length() - 1));
                    user = UserDataManager.INSTANCE.getUser(id);
                    if (user != null) {
                        String link = "@" + getDisplayName(user);
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(link));
                        spanBuilder.append(sb.toString());
                        if (linkIsTapable != null) {
                            // The link is the last part just appended, so its start is the current
                            // length minus the link length.
                            int start = spanBuilder.length() - link.length();
                            spanBuilder.setSpan(new UserClickableSpan(user), start, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            linkIsTapable.setValue(true);
                        }
                    }
                    break;
                case '#':
                    id = Long.parseLong(match.substring(2, match.length() - 1));
                    Channel channel = ChatManager.INSTANCE.getChannel(id);
                    if (channel != null) {
                        String link = "#" + channel.getName();
                        matcher.appendReplacement(sb, Matcher.quoteReplacement(link));
                        spanBuilder.append(sb.toString());
                        if (linkIsTapable != null) {
                            int start = spanBuilder.length() - link.length();
                            spanBuilder.setSpan(new ChannelClickableSpan(channel), start, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            linkIsTapable.setValue(true);
                        }
                    }
                    break;
            }
        }

        // Appends everything after the last replaced token, including any tokens left unresolved.
        // For input with no tokens, this is the whole input.
        sb.setLength(0);
        matcher.appendTail(sb);
        spanBuilder.append(sb.toString());

        return spanBuilder;
    }

    /**
     * A color of -1 means bold only, with no color span.
     */
    public static SpannableStringBuilder highlightMatch(String text, String pattern) {
        return highlightMatchWithColor(text, pattern, -1);
    }

    /**
     * Matches case-insensitively by lower-casing both strings with Locale.US, and styles only the
     * first hit. The span covers the pattern plus one following character, clamped to the text
     * length. For example "Ann Lee: hi" with "ann lee" styles index 0 to 8. A blank pattern, or no
     * hit, returns the text unstyled.
     */
    private static SpannableStringBuilder highlightMatchWithColor(String text, String pattern, int color) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        if (pattern.length() <= 0 || pattern.trim().equals("")) {
            spanBuilder.append(text);
            return spanBuilder;
        }

        String txt = text.toLowerCase(Locale.US);
        String pat = pattern.toLowerCase(Locale.US);

        int matchStart = txt.indexOf(pat);
        int matchEnd = matchStart + pat.length() + 1;
        if (matchStart >= 0 && matchEnd >= 0) {
            if (matchStart >= 0 && matchEnd >= 0) {
                spanBuilder.append(text);
                // Clamps when the hit ends the text. For "Hi Ann" with "ann", the start is 3 and
                // the end of 7 becomes 6.
                if (text.length() < matchEnd) matchEnd = text.length();

                spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, 0);
                if (color != -1)
                    spanBuilder.setSpan(new ForegroundColorSpan(color), matchStart, matchEnd, 0);
            }
        } else {
            spanBuilder.append(text);
        }

        return spanBuilder;
    }

    /**
     * Styles the given builder itself and returns the same object. The style applies only when the
     * hit starts after index 0 and its end (pattern length + 1) is below the text length. For
     * example "Hi Ann, ok" with "ann" bolds index 3 to 7, which is "Ann,". A hit at index 0, or
     * one reaching the end, stays unstyled.
     */
    public static SpannableStringBuilder highlightMatchInPlace(SpannableStringBuilder spanBuilder, String pattern, int color) {
        if (pattern.trim().length() <= 0) {
            return spanBuilder;
        }

        String text = spanBuilder.toString();

        String txt = text.toLowerCase(Locale.US);
        String pat = pattern.toLowerCase(Locale.US);

        int matchStart = txt.indexOf(pat);
        int matchEnd = matchStart + pat.length() + 1;

        if (matchStart > 0 && matchEnd < text.length()) {
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, 0);
            if (color != -1)
                spanBuilder.setSpan(new ForegroundColorSpan(color), matchStart, matchEnd, 0);
        }

        return spanBuilder;
    }

    /**
     * Uses 1024-based steps and at most two fraction digits, formatted in the default locale. So
     * 1536 gives "1.5 KB" and 1048576 gives "1 MB". Negative sizes fall into the first branch and
     * are shown as bytes. If formatting throws, the raw count is returned.
     */
    public static String formatFileSize(long size) {
        DecimalFormat dec = new DecimalFormat();
        dec.setMaximumFractionDigits(2);

        try {
            if (size < 1024) {
                return dec.format(size) + " Byte(s)";
            } else if (size < 1024 * 1024) {
                double kbyte = size / 1024.;
                return new StringBuilder().append(dec.format(kbyte)).append(" KB").toString();
            } else if (size < 1024 * 1024 * 1024) {
                double mbyte = size / (1024. * 1024);
                return new StringBuilder().append(dec.format(mbyte)).append(" MB").toString();
            } else if (size < 1024 * 1024 * 1024 * 1024L) {
                double gbyte = size / (1024. * 1024 * 1024);
                return new StringBuilder().append(dec.format(gbyte)).append(" GB").toString();
            } else {
                double tbyte = size / (1024. * 1024 * 1024 * 1024);
                return new StringBuilder().append(dec.format(tbyte)).append(" TB").toString();
            }
        } catch (Exception e) {
            return size + " Byte(s)";
        }
    }

    /**
     * Returns null when ctx is null. Keys are user ids; values are ignored. Users not in the cache
     * appear as the word "null". Names follow the map's iteration order. With 0, 1 or 2 users
     * every name is shown. With 3 users the first two are shown plus the singular "other" text.
     * With more, the first two are shown plus a count of the rest, so 5 users give a count of 3.
     */
    public static String getTypingText(Context ctx, Map<Long, Long> users) {
        if (ctx != null) {
            String[] names = new String[users.size()];
            int i = 0;
            for (Map.Entry<Long, Long> user : users.entrySet()) {
                User u = UserDataManager.INSTANCE.getUser(user.getKey());
                names[i++] = (u != null) ? u.getFirstName() : "null";
            }
            switch (names.length) {
                case 0:
                    return "";
                case 1:
                    return String.format(ctx.getString(R.string.one_user_typing), names[0]);
                case 2:
                    return String.format(ctx.getString(R.string.two_users_typing), names[0], names[1]);
                case 3:
                    String others = ctx.getString(R.string.other_typing);
                    return String.format(ctx.getString(R.string.more_users_typing), names[0], names[1], others);
                default:
                    others = String.format(ctx.getString(R.string.others_typing), names.length - 2);
                    return String.format(ctx.getString(R.string.more_users_typing), names[0], names[1], others);

            }
        } else
            return null;
    }

    /**
     * Bold covers the first nicknameText.length() characters of the formatted resource. This
     * assumes the resource puts the nickname at its very start.
     */
    public static SpannableString getBoldFormatted(String nicknameText, int text, Context ctx) {
        String mText = ctx.getString(text, nicknameText);
        SpannableString s = new SpannableString(mText);
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        s.setSpan(bss, 0, nicknameText.length(), 0);
        return s;
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, including "1e3", "NaN", "Infinity"
     * and input with surrounding whitespace. A null source throws NullPointerException, which is
     * not caught here.
     */
    public static boolean isNumeric(String source) {
        try {
            Double.parseDouble(source);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Gives one star per UTF-16 char, so a character outside the BMP (such as an emoji) becomes
     * two stars. An empty input gives "".
     */
    public static String maskWithStars(String password) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < password.length(); ++i) {
            builder.append('*');
        }

        return builder.toString();
    }

    /**
     * Breaks the string into chunks of the given length joined by newlines, with no trailing
     * newline. "abcdefg" with 3 gives "abc\ndef\ng", and "abcdef" gives "abc\ndef". The length
     * must be at least 1 for each pass to shorten the string.
     */
    public static String splitIntoLines(String fkey, int length) {
        StringBuilder builder = new StringBuilder();

        while (fkey.length() > length) {
            builder.append(fkey.substring(0, length));
            builder.append("\n");
            fkey = fkey.substring(length);
        }

        builder.append(fkey);
        return builder.toString();
    }
}
