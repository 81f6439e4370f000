/*
 * Calls player.updateProgress and then reposts itself on player.handler with a 200 ms delay, so it
 * repeats until removed from that handler.
 */
package com.garberex.eightoeightexample;

class ProgressTicker implements Runnable {
    final AppPlayer player;

    ProgressTicker(AppPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.updateProgress();
        player.handler.postDelayed(this, 200);
    }
}
