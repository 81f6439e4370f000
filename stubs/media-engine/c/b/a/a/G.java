// Stand-in for the media engine (not rebuilt here): a format holder (r.u()); it carries nothing here.
package c.b.a.a;

public final class G {
}
