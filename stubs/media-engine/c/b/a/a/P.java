// Stand-in for the media engine (not rebuilt here): the player's listener type.
package c.b.a.a;

import c.b.a.a.h.I;
import c.b.a.a.j.l;

public interface P {
    interface EventListener {
        void a(w error);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int state);

        void b(boolean shuffleModeEnabled);

        void c(int reason);

        void a(ca timeline, Object manifest, int reason);

        void a(I trackGroups, l trackSelections);

        void a();

        void a(O parameters);

        void a(ca timeline, int reason);

        void b(int repeatMode);
    }
}
