// Stand-in for the media engine (not rebuilt here): a type only; it carries nothing.
package c.b.a.a;

public class O {
}
