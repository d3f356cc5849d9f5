/*
 * Stand-in for android.support.v4.app.NotificationCompat, written for this project. It replaces
 * support-v4 r7's class of that name (project classes come first on the classpath) and adds what
 * r7 lacks: Builder.setStyle/extend, BigTextStyle and WearableExtender. Everything is built on the
 * platform android.app.Notification classes.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /**
         * Only BigTextStyle is accepted here, unlike the support library's setStyle, which takes
         * any NotificationCompat.Style.
         */
        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder extend(WearableExtender extender) {
            builder.extend(extender.extender);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    /**
     * Only bigText is offered here, unlike the support library's BigTextStyle, which also has
     * setBigContentTitle and setSummaryText.
     */
    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    public static class WearableExtender {
        final Notification.WearableExtender extender = new Notification.WearableExtender();

        public WearableExtender setHintHideIcon(boolean hintHideIcon) {
            extender.setHintHideIcon(hintHideIcon);
            return this;
        }

        @SuppressWarnings("deprecation")
        public WearableExtender setBackground(Bitmap background) {
            extender.setBackground(background);
            return this;
        }
    }
}
