// Stand-in for the media engine (not rebuilt here): a media source.
package c.b.a.a.h;

public interface u {
}
