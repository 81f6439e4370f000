package com.garberex.eightoeightexample;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound AppPlayer to the activity and keeps its bound and startMode flags.
 */
class PlayerConnection implements ServiceConnection {
    final MainActivity activity;

    PlayerConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.player = ((AppPlayer.AppPlayerBinder) service).getService();
        activity.bound = true;
        activity.startMode = 0;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
