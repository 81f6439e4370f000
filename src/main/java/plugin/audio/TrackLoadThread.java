package plugin.audio;

class TrackLoadThread extends Thread {
    final AudioTracksPlugin plugin;

    TrackLoadThread(AudioTracksPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts executing the active part of the class' code.
     */
    @Override
    public void run() {
        // Hands off to the UI thread, where the query and the channel send both run.
        plugin.activity.runOnUiThread(new TrackListPoster(this));
    }
}
