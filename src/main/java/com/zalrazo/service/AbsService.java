package com.zalrazo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrazo.Dependencies;
import com.zalrazo.logger.Logger;

/**
 * Base of the app's services: the shared logger, set in onCreate, and a name to log by. They are
 * started, not bound, unless a service hands out its own binder.
 */
public abstract class AbsService extends Service {

    protected Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate(). Subclasses can use logger only after calling
        // super.onCreate().
        logger = Dependencies.INSTANCE.getLogger();
        logger.d(getName() + " created");
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having set the logger; Android always calls onCreate before
        // onDestroy.
        logger.d(getName() + " destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract String getName();
}
