/*
 * start() binds with BIND_AUTO_CREATE, the connection callback takes the service from its
 * LocalBinder, and release() unbinds and forgets it.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a screen to DialerService. getService() is null until the binding is connected.
 */
public class DialerServiceManager {
    private final Context context;
    private DialerService service;
    /**
     * True only when bindService accepted the binding, so release() unbinds just what was bound.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because DialerService.onBind returns its LocalBinder.
            service = ((DialerService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding itself stays, so a later reconnect sets the service again.
            service = null;
        }
    };

    public DialerServiceManager(Context context) {
        this.context = context;
    }

    public void start() {
        bound = context.bindService(new Intent(context, DialerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public DialerService getService() {
        return service;
    }

    public void release() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        // Cleared even when nothing was bound.
        service = null;
    }
}
