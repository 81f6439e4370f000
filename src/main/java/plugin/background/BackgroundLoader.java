package plugin.background;

import android.os.Handler;
import android.os.HandlerThread;

import d.a.a.a.o;

/** The background thread, named by the path it serves, whose handler answers its calls. */
class BackgroundLoader {
    final String path;
    final o.MethodCallHandler handler;
    final HandlerThread thread;

    BackgroundLoader(String path, o.MethodCallHandler handler) {
        this.path = path;
        this.handler = handler;
        thread = new HandlerThread(path);
        thread.start();
    }

    Handler threadHandler() {
        return new Handler(thread.getLooper());
    }
}
