package plugin.background;

import android.os.Looper;

import d.a.a.a.m;
import d.a.a.a.o;
import plugin.background.call.PendingResult;

/** Hands method calls to a BackgroundLoader's handler, at once, on its thread or when it idles. */
public class BackgroundChannel {
    /** Held while a loader is cleaned up. */
    static final Object lock = new Object();

    /** The result a call is answered through; a(Object) is its only one-argument answer. */
    public interface BgResult extends o.Result {
    }

    /** The loader's handler answers the call on the calling thread. */
    void dispatchSync(BackgroundLoader loader, PendingResult pending) {
        loader.handler.a(pending.call, pending.result);
    }

    /** The loader's handler answers the call on the loader's thread. */
    void dispatchAsync(BackgroundLoader loader, PendingResult pending) {
        loader.threadHandler().post(() -> dispatchSync(loader, pending));
    }

    /** The loader's handler answers the call when the loader's thread next has nothing queued. */
    void dispatchDeferred(BackgroundLoader loader, PendingResult pending) {
        loader.threadHandler().post(() -> Looper.myQueue().addIdleHandler(() -> {
            dispatchSync(loader, pending);
            return false;
        }));
    }

    /**
     * Returns the loader's path when the handler answers with success; an error or
     * not-implemented answer goes on to the result, and null is returned.
     */
    String dispatchCall(BackgroundLoader loader, m call, BgResult result) {
        boolean[] success = {false};
        loader.handler.a(call, new BgResult() {
            @Override
            public void a(Object r) {
                success[0] = true;
            }

            @Override
            public void a(String code, String message, Object details) {
                result.a(code, message, details);
            }

            @Override
            public void a() {
                result.a();
            }
        });
        return success[0] ? loader.path : null;
    }

    /** Stops the loader's thread. */
    void cleanup(BackgroundLoader loader) {
        loader.thread.quitSafely();
    }
}
