// Stand-in for the media engine (not rebuilt here): an extractors factory; it carries nothing.
package c.b.a.a.e;

public class f_2 {
}
