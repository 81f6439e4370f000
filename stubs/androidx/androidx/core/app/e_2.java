// Stand-in for AndroidX's notification helpers: the notification builder, handing the work on to
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import androidx.media.a.a_2;

public class e_2 {
    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        private a_2.MediaStyle style;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.builder = new Notification.Builder(context, channelId);
        }

        public Builder a(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Builder a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public Builder b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder c(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder a(Bitmap largeIcon) {
            builder.setLargeIcon(largeIcon);
            return this;
        }

        public Builder a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder b(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        public Builder a(a_2.MediaStyle style) {
            this.style = style;
            return this;
        }

        public Builder a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, icon), title, intent).build());
            return this;
        }

        public Notification b() {
            if (style != null) {
                builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(style.compactActions));
            }
            return builder.build();
        }
    }
}
