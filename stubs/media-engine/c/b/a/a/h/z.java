// Stand-in for the media engine (not rebuilt here): a stream source (duration unknown, it never ends), made by
// z.Factory.
package c.b.a.a.h;

import android.net.Uri;

import c.b.a.a.k.H;

import com.google.android.exoplayer2.upstream.l;

public final class z implements u {
    private final Uri uri;

    private z(Uri uri) {
        this.uri = uri;
    }

    public static final class Factory {
        public Factory(l.Factory dataSourceFactory) {
            H.a(dataSourceFactory);
        }

        public u a(Uri uri) {
            return new z(H.a(uri));
        }
    }
}
