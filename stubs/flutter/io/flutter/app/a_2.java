// Stand-in for the Flutter embedding (the engine and the Dart app are not here): the Flutter activity,
// holding its messenger, the plugin registry and the permission-result listeners.
package io.flutter.app;

import android.app.Activity;
import d.a.a.a.e;
import d.a.a.a.q;
import java.util.ArrayList;
import java.util.List;

public class a_2 extends Activity implements q {
    private final e messenger = new e();
    private final List<RequestPermissionsResultListener> listeners = new ArrayList<>();

    public a_2() {
    }

    public e a() {
        return messenger;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            public Activity b() {
                return a_2.this;
            }

            public e d() {
                return messenger;
            }

            public void a(RequestPermissionsResultListener l) {
                listeners.add(l);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        for (RequestPermissionsResultListener l : new ArrayList<>(listeners)) {
            if (l.a(code, permissions, results)) return;
        }
    }
}
