package com.zalrazo.service;

import android.app.Service;

import com.zalrazo.Dependencies;
import com.zalrazo.logger.Logger;

/**
 * Base of the app's services: the shared logger, set in onCreate, and a name to log by.
 */
public abstract class AbsService extends Service {

    protected Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        logger = Dependencies.INSTANCE.getLogger();
        logger.d(getName() + " created");
    }

    @Override
    public void onDestroy() {
        logger.d(getName() + " destroyed");
        super.onDestroy();
    }

    protected abstract String getName();
}
