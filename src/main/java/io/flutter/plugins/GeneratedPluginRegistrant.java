package io.flutter.plugins;

import plugin.audio.AudioTracksPlugin;

/** Registers the app's plugins with the activity's registry. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(d.a.a.a.q registry) {
        AudioTracksPlugin.registerWith(registry.registrarFor("plugin.audio.AudioTracksPlugin"));
    }
}
