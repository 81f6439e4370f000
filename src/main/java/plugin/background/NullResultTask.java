/*
 * Calls channel.dispatchCall with the captured loader, call and result, then calls result.a(null)
 * only when that returns a non-null string. The constructor takes the loader before the call,
 * unlike the sibling dispatch tasks.
 */
package plugin.background;

import d.a.a.a.m;
import plugin.background.BackgroundChannel.BgResult;

class NullResultTask implements Runnable {
    final BackgroundChannel channel;
    final BackgroundLoader loader;
    final m call;
    final BgResult result;

    NullResultTask(BackgroundChannel channel, BackgroundLoader loader, m call, BgResult result) {
        this.channel = channel;
        this.loader = loader;
        this.call = call;
        this.result = result;
    }

    @Override
    public void run() {
        String path = channel.dispatchCall(loader, call, result);
        if (path == null) {
            return;
        }
        result.a(null);
    }
}
