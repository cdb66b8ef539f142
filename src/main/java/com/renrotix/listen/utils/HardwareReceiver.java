/*
 * Forwards screen-on and screen-off broadcasts as one screen-state callback, and the shutdown
 * broadcast as a close request, to a single listener. Broadcasts arrive only after register has
 * been called. The Context given at construction is used both to register and to unregister, so
 * the two calls must be paired on the same instance. setListener must be called before any
 * broadcast arrives, because onReceive calls the listener without a null check.
 */
package com.renrotix.listen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports device events to its listener: the screen turning on or off, and the device shutting
 * down, which asks the screen to close.
 */
public class HardwareReceiver extends BroadcastReceiver {

    public interface HardwareListener {
        void onScreenStateChanged();

        void onCloseRequested();
    }

    private Context context;
    private HardwareListener listener;

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void setListener(HardwareListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Screen on and screen off share one callback with no argument, so which of the two
        // happened is not passed on.
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenStateChanged();
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            listener.onCloseRequested();
        }
    }
}
