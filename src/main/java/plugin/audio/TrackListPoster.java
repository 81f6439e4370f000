/*
 * Posted to the UI thread by TrackLoadThread; runs queryTracks on the plugin's activity and passes
 * the list to AudioTracksPlugin.channel.a under "platform.audioTracks".
 */
package plugin.audio;

class TrackListPoster implements Runnable {
    final TrackLoadThread loader;

    TrackListPoster(TrackLoadThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        AudioTracksPlugin.channel.a("platform.audioTracks", loader.plugin.queryTracks(loader.plugin.activity));
    }
}
