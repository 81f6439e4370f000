// Stand-in for the media engine (not rebuilt here): the file data source: it opens the file and gives its length.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public class w implements l {
    private Uri uri;

    public long a(n spec) throws FileDataSourceException {
        try (RandomAccessFile file = new RandomAccessFile(spec.uri.getPath(), "r")) {
            long length = file.length();
            uri = spec.uri;
            return length;
        } catch (IOException | RuntimeException e) {
            throw new FileDataSourceException(e);
        }
    }

    /** The opened Uri; null before a file is opened. */
    public Uri b() {
        return uri;
    }

    public static class FileDataSourceException extends IOException {
        FileDataSourceException(Exception cause) {
            super(cause);
        }
    }
}
