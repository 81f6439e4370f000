package com.garberex.eightoeightexample;

import android.util.Log;

import c.b.a.a.O;
import c.b.a.a.P;
import c.b.a.a.Q;
import c.b.a.a.aa;
import c.b.a.a.ca;
import c.b.a.a.h.I;
import c.b.a.a.w;

/**
 * Besides logging, drives the queue: an ended state with playWhenReady advances the queue, and a
 * player's first ready state starts playback.
 */
class PlayerEventListener implements P.EventListener {
    final AppPlayer player;
    /** The last player whose ready state started playback. */
    private aa readyPlayer;

    PlayerEventListener(AppPlayer player) {
        this.player = player;
    }


    @Override
    public void a(w error) {
        Log.i("Sqflite", "onPlaybackError: " + error.getMessage());
    }

    @Override
    public void a(boolean isLoading) {
        Log.i("Sqflite", "onLoadingChanged");
    }

    /**
     * Per the log text, state 1 is idle, 2 is buffering, 3 is ready and 4 is ended.
     */
    @Override
    public void a(boolean playWhenReady, int playbackState) {
        Log.i("Sqflite", "onPlayerStateChanged: playWhenReady = " + playWhenReady
                + " playbackState = " + playbackState);
        switch (playbackState) {
            case 1:{
                Log.i("Sqflite", "ExoPlayer idle!");
                break;
            }
            case 2: {
                Log.i("Sqflite", "Playback buffering!");
                break;
            }
            case 4: {
                Log.i("Sqflite", "Playback ended!");
                // Advances only if playback was meant to continue, so a paused item that ends
                // stays put.
                if (playWhenReady){
                    player.advanceQueue();
                }
                break;
            }

            case 3: {

                Log.i("Sqflite", "ExoPlayer ready! pos: " + player.player.j()
                        + " max: " + player.player.p());
                // Starts playback on a player's first report of state 3 only, so a later one (as
                // after a pause) leaves it as it is; the notification is refreshed only when
                // playWhenReady is set.
                if (readyPlayer != player.player) {
                    readyPlayer = player.player;
                    player.play();
                }
                if (playWhenReady){
                    player.refreshNotification();
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void b(boolean shuffleModeEnabled) {
        Q.a(this, shuffleModeEnabled);
    }

    @Override
    public void c(int reason) {
        Q.b(this, reason);
    }
    @Override
    @Deprecated
    public void a(ca timeline, Object manifest, int reason) {
        Q.a(this, timeline, manifest, reason);
    }


    @Override
    public void a(I trackGroups, c.b.a.a.j.l trackSelections) {
        Log.i("Sqflite", "onTracksChanged");

    }
    @Override
    public void a() {
        Q.a(this);
    }

    @Override
    public void a(O parameters) {
        Q.a(this, parameters);
    }

    @Override
    public void a(ca timeline, int reason) {
        Q.a(this, timeline, reason);
    }

    @Override
    public void b(int repeatMode) {
        Q.a(this, repeatMode);
    }

}
