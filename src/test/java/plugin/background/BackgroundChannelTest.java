/*
 * Checks how BackgroundChannel's tasks answer a call. SyncDispatchTask answers on the calling
 * thread and AsyncDispatchTask on the loader's /bg thread. DeferredDispatchTask answers there too,
 * but only after work posted later, which a semaphore holding the loader makes visible.
 * NullResultTask turns a success into null and passes errors on. SynchronizedCleanupTask cleans up
 * under BackgroundChannel.lock and then answers null, after which the loader thread ends. Each
 * logged answer is tagged with its thread and whether the lock is held.
 */
package plugin.background;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import d.a.a.a.m;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import plugin.background.BackgroundChannel.BgResult;

@RunWith(RobolectricTestRunner.class)
public class BackgroundChannelTest {
    private final BackgroundChannel channel = new BackgroundChannel();
    /**
     * Echoes the call's arguments, or fails with code E when they are "fail".
     */
    private final BackgroundLoader loader = new BackgroundLoader("/bg", (call, r) -> {
        if ("fail".equals(call.b)) r.a("E", "bad", null); else r.a(call.b);
    });
    private final LinkedBlockingQueue<String> log = new LinkedBlockingQueue<>();
    private final String me = "@" + Thread.currentThread().getName();
    private final BgResult result = new BgResult() {
        public void a(Object r) { log.add(r + at()); }
        public void a(String c, String s, Object d) { log.add(c + at()); }
        public void a() { }
    };

    private static String at() {
        return "@" + Thread.currentThread().getName()
                + (Thread.holdsLock(BackgroundChannel.lock) ? "+lock" : "");
    }

    @After
    public void quit() {
        // Ends the loader thread after each test; cleanupUnderLockThenNull expects the cleanup
        // itself to have ended it.
        loader.thread.quit();
    }

    @Test
    public void syncHereAsyncOnLoaderDeferredOnceIdle() throws Exception {
        new SyncDispatchTask(channel, new m("x", "sync"), result, loader).run();
        assertEquals("sync" + me, log.poll());
        Semaphore gate = new Semaphore(0);
        var h = loader.threadHandler();
        h.post(gate::acquireUninterruptibly); // holds the loader
        new AsyncDispatchTask(channel, new m("x", "async"), result, loader).run();
        new DeferredDispatchTask(channel, new m("x", "deferred"), result, loader).run();
        h.post(() -> log.add("later"));
        gate.release();
        assertEquals("async@/bg", log.poll(5, SECONDS));
        assertEquals("later", log.poll(5, SECONDS));
        assertEquals("deferred@/bg", log.poll(5, SECONDS));
        // Returning the negation of add's true, which is false, drops the idle handler after one
        // call, so idle is logged once.
        h.post(() -> Looper.myQueue().addIdleHandler(() -> !log.add("idle"))); // answered once
        assertEquals("idle", log.poll(5, SECONDS));
    }

    @Test
    public void nullOnlyAfterSuccessErrorPassedOn() {
        new NullResultTask(channel, loader, new m("x", "ok"), result).run();
        new NullResultTask(channel, loader, new m("x", "fail"), result).run();
        assertEquals(List.of("null" + me, "E" + me), List.copyOf(log));
    }

    @Test
    public void cleanupUnderLockThenNull() throws Exception {
        BackgroundChannel spy = new BackgroundChannel() {
            @Override
            void cleanup(BackgroundLoader l) {
                log.add("cleanup" + at());
                super.cleanup(l);
            }
        };
        new SynchronizedCleanupTask(spy, loader, result).run();
        assertEquals(List.of("cleanup" + me + "+lock", "null" + me), List.copyOf(log));
        loader.thread.join(5000);
        assertFalse(loader.thread.isAlive());
    }
}
