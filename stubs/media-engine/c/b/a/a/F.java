// Stand-in for the media engine (not rebuilt here): a format; i is its sample MIME type.
package c.b.a.a;

public final class F {
    public final String i;

    public F(String sampleMimeType) {
        this.i = sampleMimeType;
    }
}
