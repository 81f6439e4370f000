// Stand-in for the media engine (not rebuilt here): the stream data source factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class s implements l.Factory {
    public s(Context context, String userAgent) {
    }

    @Override
    public l a() {
        return new l() {
        };
    }
}
