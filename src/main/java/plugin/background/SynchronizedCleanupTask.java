/*
 * Calls channel.cleanup(loader) while holding the static BackgroundChannel.lock, so it cannot
 * overlap other blocks synchronized on that lock; result.a(null) runs only after the lock is
 * released.
 */
package plugin.background;

import plugin.background.BackgroundChannel.BgResult;

class SynchronizedCleanupTask implements Runnable {
    final BackgroundChannel channel;
    final BackgroundLoader loader;
    final BgResult result;

    SynchronizedCleanupTask(BackgroundChannel channel, BackgroundLoader loader, BgResult result) {
        this.channel = channel;
        this.loader = loader;
        this.result = result;
    }

    @Override
    public void run() {
        synchronized (BackgroundChannel.lock) {
            channel.cleanup(loader);
        }
        result.a(null);
    }
}
