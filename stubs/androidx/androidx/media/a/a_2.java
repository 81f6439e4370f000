// Stand-in for AndroidX's notification helpers: the media style; e_2.Builder gives its compact-view
// actions to android.app.Notification.MediaStyle. The cancel button and its intent are only kept here,
// since the framework's style has none.
package androidx.media.a;

import android.app.PendingIntent;

public class a_2 {
    public static class MediaStyle {
        public int[] compactActions = new int[0];
        public boolean showCancelButton;
        public PendingIntent cancelButtonIntent;

        public MediaStyle() {
        }

        public MediaStyle a(int... actions) {
            compactActions = actions;
            return this;
        }

        public MediaStyle a(boolean show) {
            showCancelButton = show;
            return this;
        }

        public MediaStyle a(PendingIntent intent) {
            cancelButtonIntent = intent;
            return this;
        }
    }
}
