// Stand-in for the media engine (not rebuilt here): a reader over a byte array.
package c.b.a.a.k;

public final class v {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    public void a(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public void c(int position) {
        if (position < 0 || position > limit) throw new IllegalArgumentException("position " + position);
        this.position = position;
    }

    /** Reads a little-endian 4-byte int and moves past it. */
    public int q() {
        if (position + 4 > limit) throw new IndexOutOfBoundsException("position " + position);
        int value = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
        position += 4;
        return value;
    }
}
