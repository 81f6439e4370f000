// Stand-in for the Flutter embedding (the engine and the Dart app are not here): the plugin registry and its registrar.
package d.a.a.a;

import android.app.Activity;

public interface q {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity b();

        e d();

        void a(RequestPermissionsResultListener l);
    }

    interface RequestPermissionsResultListener {
        boolean a(int code, String[] permissions, int[] results);
    }
}
