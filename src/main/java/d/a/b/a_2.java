package d.a.b;

import plugin.audio.AudioTracksPlugin;

/** Registers the app's plugins with the activity's registry. */
public final class a_2 {
    public static void a(d.a.a.a.q registry) {
        AudioTracksPlugin.registerWith(registry.registrarFor("plugin.audio.AudioTracksPlugin"));
    }
}
