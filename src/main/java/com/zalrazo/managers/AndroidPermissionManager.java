package com.zalrazo.managers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalrazo.Dependencies;
import com.zalrazo.evenbus.AndroidEventBus;
import com.zalrazo.evenbus.events.PermissionEvent;
import com.zalrazo.ui.permission.Permission;

import rx.Observable;

/**
 * Location permission through the event bus: the activity posts the user's answer as a
 * PermissionEvent, and a permission already held is posted at once. Requesting needs an activity
 * context; checking works from any context.
 */
public final class AndroidPermissionManager implements PermissionManager {

    private final Context context;

    private AndroidPermissionManager(Context context) {
        this.context = context;
    }

    /**
     * Pass an activity if requestLocationPermission will be called, since the cast there fails for
     * any other context.
     */
    public static AndroidPermissionManager newInstance(Context context) {
        return new AndroidPermissionManager(context);
    }

    @Override
    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each subscription asks again. The stream never completes, so the caller must unsubscribe,
     * which also removes the bus listener added below.
     */
    @Override
    public Observable<PermissionEvent> requestLocationPermission(int requestCode) {
        AndroidEventBus eventBus = Dependencies.INSTANCE.getEventBus();
        // The bus is listened to before anything is asked or posted, so no answer is missed.
        return Observable.create(subscriber -> {
            subscriber.add(eventBus.observe(PermissionEvent.class)
                    .filter(event -> event.getRequestCode() == requestCode)
                    .subscribe(subscriber::onNext, subscriber::onError));
            if (hasLocationPermission()) {
                // Posted on the bus rather than emitted directly, so every listener for this
                // request code receives it.
                eventBus.post(new PermissionEvent(requestCode, true));
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Permission.ACCESS_FINE_LOCATION}, requestCode);
            }
        });
    }
}
