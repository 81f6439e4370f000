// Stand-in for the media engine (not rebuilt here): the base renderer. The engine's part (formats, stream offset,
// samples) is handed in through the stand-in members enable, addSample, endStream, resetPosition
// and disable, which tests use in the engine's place.
package c.b.a.a;

import c.b.a.a.c.f;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public abstract class r {
    private record Sample(long timeUs, byte[] data) {
    }

    private final int trackType;
    private final G formatHolder = new G();
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private boolean inputEnded;
    private boolean readEnded;

    public r(int trackType) {
        this.trackType = trackType;
    }

    public abstract int a(F format);

    /** Handles a message; one this renderer doesn't know is ignored. */
    public void a(int type, Object message) throws w {
    }

    public abstract boolean a();

    public abstract boolean b();

    public abstract void a(long positionUs, long elapsedRealtimeUs);

    protected void s() {
    }

    protected void a(long positionUs, boolean joining) {
    }

    protected void a(F[] formats, long offsetUs) {
    }

    /** True once the end of the stream has been read. */
    protected boolean h() {
        return readEnded;
    }

    protected G u() {
        return formatHolder;
    }

    /** Reads the next sample into buffer (-4), or the end of stream (-4), or nothing waits (-3). */
    protected int a(G holder, f buffer, boolean formatRequired) {
        Sample next = samples.poll();
        if (next != null) {
            buffer.e = next.timeUs();
            buffer.c = ByteBuffer.allocate(next.data().length).put(next.data());
            return -4;
        }
        if (!inputEnded) return -3;
        buffer.markEndOfStream();
        readEnded = true;
        return -4;
    }

    public final void enable(F[] formats, long offsetUs) {
        samples.clear();
        inputEnded = false;
        readEnded = false;
        a(formats, offsetUs);
    }

    public final void addSample(long timeUs, byte[] data) {
        samples.add(new Sample(timeUs, data.clone()));
    }

    public final void endStream() {
        inputEnded = true;
    }

    public final void resetPosition(long positionUs) {
        readEnded = false;
        a(positionUs, false);
    }

    public final void disable() {
        samples.clear();
        inputEnded = false;
        readEnded = false;
        s();
    }
}
