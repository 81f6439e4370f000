/*
 * Passes each broadcast's int "seekPos" extra to player.seekTo; a broadcast without that extra
 * seeks to 0.
 */
package com.garberex.eightoeightexample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SeekReceiver extends BroadcastReceiver {
    final AppPlayer player;

    SeekReceiver(AppPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int seekPos = intent.getIntExtra("seekPos", 0);
        player.seekTo(seekPos);

    }
}
