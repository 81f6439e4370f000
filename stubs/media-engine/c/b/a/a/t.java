// Stand-in for the media engine (not rebuilt here): a load control; it carries nothing.
package c.b.a.a;

public class t {
}
