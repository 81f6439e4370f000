/*
 * Calls player.restoreStartInfo for broadcasts whose int extra "request" is 1; a missing extra
 * reads as 0, and every other value is ignored.
 */
package com.garberex.eightoeightexample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RequestReceiver extends BroadcastReceiver {
    final AppPlayer player;

    RequestReceiver(AppPlayer player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        int request = intent.getIntExtra("request", 0);
        if (request == 1){
            player.restoreStartInfo();
        }
    }
}
