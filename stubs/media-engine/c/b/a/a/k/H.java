// Stand-in for the media engine (not rebuilt here): utilities.
package c.b.a.a.k;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class H {
    /** Returns ref, which must not be null. */
    public static <T> T a(T ref) {
        if (ref == null) throw new NullPointerException();
        return ref;
    }

    /** A user-agent text from the app name, its version name and the Android release. */
    public static String a(Context context, String appName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return appName + "/" + (version == null ? "?" : version) + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
