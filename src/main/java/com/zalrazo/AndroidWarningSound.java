/*
 * Plays the bundled alert sound through one MediaPlayer. finish stops and releases that player, so
 * it must be the last call.
 */
package com.zalrazo;

import android.content.Context;
import android.media.MediaPlayer;

public class AndroidWarningSound implements WarningSound {
    private final MediaPlayer player;

    public AndroidWarningSound(Context context) {
        // MediaPlayer.create returns null if the player can't be built, so every method below
        // checks for null.
        this.player = MediaPlayer.create(context, R.raw.earthquakealert);
    }

    @Override
    public void play() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void finish() {
        stop();
        if (player != null) {
            player.release();
        }
    }
}
