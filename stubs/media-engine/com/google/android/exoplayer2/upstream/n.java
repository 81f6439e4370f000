// Stand-in for the media engine (not rebuilt here): a data spec; it holds the Uri.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class n {
    final Uri uri;

    public n(Uri uri) {
        this.uri = uri;
    }
}
