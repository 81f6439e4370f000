// Stand-in for the media engine (not rebuilt here): the player. It plays no sound; it keeps state, position
// and duration and reports them. volume() and source() are stand-in members for tests.
package c.b.a.a;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import c.b.a.a.h.u;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class aa {
    private final Set<P.EventListener> listeners = new LinkedHashSet<>();
    private final Runnable end = () -> {
        setPosition(j());
        state = 4;
        report();
    };
    private Handler handler;
    private u source;
    private boolean playWhenReady;
    private int state = 1;
    // Position in ms is base, plus the time since "since" while it runs; duration 0 is unknown.
    private long base, since, duration;
    private float volume = 1f;

    public void a(P.EventListener listener) {
        listeners.add(listener);
    }

    public void b(P.EventListener listener) {
        listeners.remove(listener);
    }

    /** Prepares: buffering now; the duration and ready come from a post, as from the engine's thread. */
    public void a(u source) {
        if (handler == null) handler = new Handler(Looper.myLooper());
        handler.removeCallbacksAndMessages(null);
        this.source = source;
        duration = 0;
        state = 2;
        setPosition(0);
        report();
        handler.post(() -> {
            duration = source instanceof c.b.a.a.h.r ? readDuration(((c.b.a.a.h.r) source).uri()) : 0;
            setPosition(base);
            state = 3;
            retime();
            report();
        });
    }

    public void b(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        setPosition(j());
        this.playWhenReady = playWhenReady;
        retime();
        report();
    }

    public boolean b() {
        return playWhenReady;
    }

    public void a(long positionMs) {
        setPosition(positionMs);
        retime();
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public long j() {
        return running() ? clamp(base + SystemClock.uptimeMillis() - since) : base;
    }

    public long p() {
        return duration;
    }

    public void l() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        state = 1;
        setPosition(0);
        report();
    }

    public void o() {
        listeners.clear();
        l();
    }

    public float volume() {
        return volume;
    }

    public u source() {
        return source;
    }

    private boolean running() {
        return playWhenReady && state == 3;
    }

    private long clamp(long ms) {
        return duration > 0 ? Math.min(Math.max(ms, 0), duration) : Math.max(ms, 0);
    }

    private void setPosition(long ms) {
        base = clamp(ms);
        since = SystemClock.uptimeMillis();
    }

    // Posts the end for the time left; a source of unknown duration (a stream) never ends.
    private void retime() {
        if (handler == null) return;
        handler.removeCallbacks(end);
        if (running() && duration > 0) handler.postDelayed(end, duration - j());
    }

    // A report goes to a copy: a listener may swap players or remove itself.
    private void report() {
        boolean ready = playWhenReady;
        int current = state;
        for (P.EventListener listener : new ArrayList<>(listeners)) listener.a(ready, current);
    }

    private static long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Math.max(0, Long.parseLong(value.trim()));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
