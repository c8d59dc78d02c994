package com.zalrazo.ui.abs;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrazo.Dependencies;
import com.zalrazo.evenbus.events.PermissionEvent;
import com.zalrazo.logger.Logger;

/**
 * Base of the app's screens. Permission results are posted on the event bus as PermissionEvents,
 * where AndroidPermissionManager waits for the answer to its request.
 */
public abstract class AbsActivity extends AppCompatActivity {

    protected final Logger logger = Dependencies.INSTANCE.getLogger();

    /**
     * Set in onDestroy and never cleared, so it stays true once the screen has gone.
     */
    private boolean activityDestroyed;

    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        super.onDestroy();
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The result is still passed to super, so fragments and the framework receive it as well.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when every requested permission was; an empty result is a cancelled request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The request code is posted so a waiting request can match its own answer.
        Dependencies.INSTANCE.getEventBus().post(new PermissionEvent(requestCode, granted));
    }
}
