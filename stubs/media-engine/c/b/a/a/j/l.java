// Stand-in for the media engine (not rebuilt here): track selections; a type only, it carries nothing.
package c.b.a.a.j;

public class l {
}
