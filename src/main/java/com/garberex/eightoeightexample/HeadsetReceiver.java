package com.garberex.eightoeightexample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors the last "state" extra (0 or 1) into player.headsetState; only a change of state updates
 * it.
 */
class HeadsetReceiver extends BroadcastReceiver {
    final AppPlayer player;

    private boolean plugged = false;


    HeadsetReceiver(AppPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent receiverIntent) {
        if (receiverIntent.hasExtra("state")) {
            if (plugged && receiverIntent.getIntExtra("state", 0) == 0) {
                plugged = false;
                player.headsetState = 0;
            } else if (!plugged && receiverIntent.getIntExtra("state", 0) == 1) {
                plugged = true;
                player.headsetState = 1;
            }
        }
        // Runs on every broadcast, even one without a "state" extra, and acts on the current
        // headsetState.
        switch (player.headsetState) {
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
