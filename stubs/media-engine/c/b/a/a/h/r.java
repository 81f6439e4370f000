// Stand-in for the media engine (not rebuilt here): a local media source; it keeps its Uri.
// uri() is a stand-in member (the player reads the duration for it; tests read it).
package c.b.a.a.h;

import android.net.Uri;
import android.os.Handler;

import c.b.a.a.e.f_2;

import com.google.android.exoplayer2.upstream.l;

public final class r implements u {
    private final Uri uri;

    public r(Uri uri, l.Factory dataSourceFactory, f_2 extractors, Handler handler, Object listener) {
        this.uri = uri;
    }

    public Uri uri() {
        return uri;
    }
}
