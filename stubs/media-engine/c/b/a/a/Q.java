// Stand-in for the media engine (not rebuilt here): the listener's default bodies, which do nothing.
package c.b.a.a;

public final class Q {
    public static void a(P.EventListener listener, boolean shuffleModeEnabled) {
    }

    public static void b(P.EventListener listener, int reason) {
    }

    public static void a(P.EventListener listener, ca timeline, Object manifest, int reason) {
    }

    public static void a(P.EventListener listener) {
    }

    public static void a(P.EventListener listener, O parameters) {
    }

    public static void a(P.EventListener listener, ca timeline, int reason) {
    }

    public static void a(P.EventListener listener, int repeatMode) {
    }
}
