/*
 * Speaks the warning countdown and the final warning through text-to-speech on the alarm stream.
 * The engine starts up on its own, and onInit later sets isAvailable. Until then isAvailable stays
 * false. Countdown lines queue behind one another, and the final message clears the queue. When
 * the engine reports that the final message is done, onUtteranceCompleted stops the engine.
 */
package com.zalrazo;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;


import java.util.HashMap;
import java.util.Locale;

public class AndroidWarningTalker implements WarningTalker, TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Speech volume runs from 0 to 1, so 1 is full volume.
     */
    public static final int TALKER_VOLUME = 1;
    private static final String LAST_WORDS = "LAST";
    private final Context context;
    private final TextToSpeech textToSpeech;
    /**
     * The same map is reused for every speak call, so a key added here stays on later calls until
     * it is removed.
     */
    private final HashMap<String, String> params;
    private boolean isAvailable;

    public AndroidWarningTalker(Context context) {
        this.context = context;
        this.textToSpeech = new TextToSpeech(context, this);
        textToSpeech.setOnUtteranceCompletedListener(this);

        params = new HashMap<>();
        // Puts speech on the alarm stream, so its loudness follows the alarm volume.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(TALKER_VOLUME));
    }

    @Override
    public void speakSeconds(int seconds) {
        // The count both picks the plural form and fills the number, so 1 and 5 can get different
        // wording.
        String text = context.getResources().getQuantityString(R.plurals.warning_seconds_before_earthquake, seconds, seconds);
        // QUEUE_ADD lets successive counts play in order without cutting each other off.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    @Override
    public void speakWarningMessage() {
        // Tags only this message, so onUtteranceCompleted can tell it from the countdown lines.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, LAST_WORDS);
        // QUEUE_FLUSH drops any countdown lines still waiting, so the warning plays at once.
        textToSpeech.speak(context.getString(R.string.warning_message), TextToSpeech.QUEUE_FLUSH, params);
    }

    @Override
    public boolean isAvailable() {
        return isAvailable;
    }

    @Override
    public void stop() {
        textToSpeech.stop();
    }

    @Override
    public void finish() {
        textToSpeech.shutdown();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.isLanguageAvailable(Locale.getDefault());
            switch (result) {
                case TextToSpeech.LANG_MISSING_DATA:
                    isAvailable = false;
                    break;
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    isAvailable = false;
                    break;
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                case TextToSpeech.LANG_AVAILABLE:
                    isAvailable = true;
                    // Marks the talker available first, then takes it back if setLanguage throws.
                    try {
                        textToSpeech.setLanguage(Locale.getDefault());
                    } catch (Exception e) {
                        isAvailable = false;
                    }
                    break;
                default:
                    isAvailable = false;
                    break;
            }
        } else {
            isAvailable = false;
        }

        Dependencies.INSTANCE.getLogger().d("Android Warning Talker is available: " + isAvailable);
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.equals(LAST_WORDS)) {
            // Removing the tag keeps later speech from being taken for the final message.
            params.remove(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
            textToSpeech.stop();
        }
    }
}
