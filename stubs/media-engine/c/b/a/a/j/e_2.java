// Stand-in for the media engine (not rebuilt here): a track selector; it carries nothing.
package c.b.a.a.j;

import android.content.Context;

public class e_2 {
    public e_2(Context context) {
    }
}
