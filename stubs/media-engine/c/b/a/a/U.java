// Stand-in for the media engine (not rebuilt here): renderer capabilities.
package c.b.a.a;

public final class U {
    /** The renderer capability for a format support: the support value itself. */
    public static int a(int formatSupport) {
        return formatSupport;
    }
}
