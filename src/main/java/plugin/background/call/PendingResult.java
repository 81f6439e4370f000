package plugin.background.call;

import d.a.a.a.m;
import plugin.background.BackgroundChannel.BgResult;

/** A method call waiting for its answer, and the result that takes it. */
public class PendingResult {
    public final m call;
    public final BgResult result;

    public PendingResult(m call, BgResult result) {
        this.call = call;
        this.result = result;
    }
}
