// Stand-in for the media engine (not rebuilt here): a data source type.
package com.google.android.exoplayer2.upstream;

public interface l {
    interface Factory {
        l a();
    }
}
