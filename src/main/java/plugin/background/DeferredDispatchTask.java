/*
 * When run, wraps the captured call and result in a new PendingResult and passes it, with the
 * captured loader, to channel.dispatchDeferred. All four inputs are fixed at construction, and
 * each run creates a fresh PendingResult.
 */
package plugin.background;

import d.a.a.a.m;
import plugin.background.BackgroundChannel.BgResult;
import plugin.background.call.PendingResult;

class DeferredDispatchTask implements Runnable {
    final BackgroundChannel channel;
    final m call;
    final BgResult result;
    final BackgroundLoader loader;

    DeferredDispatchTask(BackgroundChannel channel, m call, BgResult result, BackgroundLoader loader) {
        this.channel = channel;
        this.call = call;
        this.result = result;
        this.loader = loader;
    }

    @Override
    public void run() {
        PendingResult pendingResult = new PendingResult(call, result);
        channel.dispatchDeferred(loader, pendingResult);
    }
}
