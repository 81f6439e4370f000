// Stand-in for the media engine (not rebuilt here): an input buffer: data c, time e in µs.
// markEndOfStream() is a stand-in member (the renderer base r uses it).
package c.b.a.a.c;

import java.nio.ByteBuffer;

public class f {
    public ByteBuffer c;
    public long e;
    private boolean endOfStream;

    public f(int bufferReplacementMode) {
    }

    public void clear() {
        if (c != null) c.clear();
        e = 0;
        endOfStream = false;
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public void markEndOfStream() {
        endOfStream = true;
    }

    /** Flips the data for reading. */
    public void e() {
        c.flip();
    }
}
