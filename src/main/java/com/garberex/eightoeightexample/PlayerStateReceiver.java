package com.garberex.eightoeightexample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors the last "state" extra (0 or 1) into player.sessionId; only a change of state updates
 * it.
 */
class PlayerStateReceiver extends BroadcastReceiver {
    final AppPlayer player;

    private boolean stateActive = false;


    PlayerStateReceiver(AppPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent receiverIntent) {
        if (receiverIntent.hasExtra("state")) {
            if (stateActive && receiverIntent.getIntExtra("state", 0) == 0) {
                stateActive = false;
                player.sessionId = 0;
            } else if (!stateActive && receiverIntent.getIntExtra("state", 0) == 1) {
                stateActive = true;
                player.sessionId = 1;
            }
        }
        // Runs on every broadcast, even one without a "state" extra, and acts on the current
        // sessionId.
        switch (player.sessionId) {
            case 1:{
                player.placeholder();
                break;
            }
            case 0:{
                player.pauseAndRefresh();
                break;
            }
        }
    }
}
