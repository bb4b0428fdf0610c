// Stand-in for androidx.core.app.NotificationCompat: Builder, InboxStyle and Action build a real android.app.Notification (obfuscated member names as the callers use them).
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** setSmallIcon */
        public Builder a(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public Builder b(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder c(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        /** setColor */
        public Builder d(int argb) {
            mBuilder.setColor(argb);
            return this;
        }

        /** setNumber */
        public Builder b(int number) {
            mBuilder.setNumber(number);
            return this;
        }

        /** setPriority */
        @SuppressWarnings("deprecation")
        public Builder c(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        /** setOngoing */
        public Builder a(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        /** setOnlyAlertOnce */
        public Builder b(boolean onlyAlertOnce) {
            mBuilder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** setAutoCancel */
        public Builder c(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        /** setContentIntent */
        public Builder a(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent */
        public Builder b(PendingIntent intent) {
            mBuilder.setDeleteIntent(intent);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        public Builder a(Uri sound) {
            return setSound(sound);
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder a(long[] pattern) {
            return setVibrate(pattern);
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder a(int max, int progress, boolean indeterminate) {
            return setProgress(max, progress, indeterminate);
        }

        /** setTimeoutAfter */
        public Builder b(long durationMs) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setTimeoutAfter(durationMs);
            }
            return this;
        }

        /** addAction */
        public Builder a(Action action) {
            mBuilder.addAction(action.mAction);
            return this;
        }

        public Builder setStyle(InboxStyle style) {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }

        public Notification b() {
            return build();
        }
    }

    public static class InboxStyle {
        final Notification.InboxStyle mStyle = new Notification.InboxStyle();

        /** setSummaryText */
        public InboxStyle a(CharSequence text) {
            mStyle.setSummaryText(text);
            return this;
        }

        /** setBigContentTitle */
        public InboxStyle b(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        /** addLine */
        public InboxStyle c(CharSequence line) {
            mStyle.addLine(line);
            return this;
        }
    }

    public static class Action {
        final Notification.Action mAction;

        Action(Notification.Action action) {
            mAction = action;
        }

        public static final class Builder {
            private final Notification.Action.Builder mBuilder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                mBuilder = new Notification.Action.Builder(icon, title, intent);
            }

            /** build */
            public Action a() {
                return new Action(mBuilder.build());
            }
        }
    }
}
