// Stand-in for the media engine (not rebuilt here): makes players.
package c.b.a.a;

import android.content.Context;

public final class y {
    public static aa a(Context context) {
        return new aa();
    }

    public static aa a(Context context, c.b.a.a.j.e_2 trackSelector, t loadControl) {
        return new aa();
    }
}
