/*
 * Checks CameraMotionRenderer with samples made of an int -1 and three little-endian floats, which
 * a listener logs as time plus rotation. The first test covers the accepted MIME type, the 16-byte
 * size rule and a read window that reaches 100 ms past the position. The second shows that samples
 * read without a listener are lost, and that resetPosition lets an earlier sample be read.
 */
package com.google.android.exoplayer2.video.cameramotion;

import static org.junit.Assert.assertEquals;

import c.b.a.a.F;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CameraMotionRendererTest {
    private final CameraMotionRenderer renderer = new CameraMotionRenderer();
    private final List<String> log = new ArrayList<>();
    private final CameraMotionListener listener = new CameraMotionListener() {
        public void onCameraMotion(long t, float[] r) { log.add(t + Arrays.toString(r)); }
        public void onCameraMotionReset() { log.add("reset"); }
    };

    /**
     * A size above 16 leaves zero bytes at the end, which is how the 20-byte sample breaks the
     * size rule.
     */
    private static byte[] sample(int size, float x, float y, float z) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(-1).putFloat(x).putFloat(y).putFloat(z).array();
    }

    @Test
    public void rendersAheadAtStreamTimeAndResets() throws Exception {
        assertEquals(4, renderer.a(new F("application/x-camera-motion")));
        assertEquals(0, renderer.a(new F("video/avc")));
        renderer.a(7, listener);
        renderer.enable(new F[0], 1_000_000);
        renderer.addSample(1_000_000, sample(16, 1, 2, 3));
        renderer.addSample(1_050_000, sample(20, 4, 5, 6)); // not 16 bytes: skipped
        renderer.addSample(1_100_000, sample(16, 7, 8, 9)); // read: 1.05 s < 1.1 s
        renderer.addSample(1_100_001, sample(16, 0, 0, 0)); // past the window: not read
        renderer.a(1_000_000, 0);
        renderer.disable();
        // Times are logged less the 1 000 000 passed to enable: 1.0 s gives 0 and 1.1 s gives
        // 100000.
        assertEquals(List.of("0[1.0, 2.0, 3.0]", "100000[7.0, 8.0, 9.0]", "reset"), log);
    }

    @Test
    public void noListenerSafeResetRestartsReadAhead() throws Exception {
        renderer.enable(new F[0], 0);
        renderer.addSample(500_000, sample(16, 1, 2, 3));
        renderer.addSample(0, sample(16, 4, 5, 6));
        renderer.a(400_000, 0); // reads 500 ms, no listener
        renderer.a(7, listener);
        renderer.a(0, 0); // 500 ms ahead: reads none
        // The reset is logged and reading starts over, so the sample stamped 0, queued after the
        // 500 ms one, is now read.
        renderer.resetPosition(0);
        renderer.a(0, 0);
        assertEquals(List.of("reset", "0[4.0, 5.0, 6.0]"), log);
    }
}
