// Stand-in for the media engine (not rebuilt here): track groups; a type only, it carries nothing.
package c.b.a.a.h;

public class I {
}
