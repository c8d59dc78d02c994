/*
 * Sends each Analytics call to Answers as a content view, sign-up or custom event. The Answers
 * instance is fetched once when the object is built, so Fabric must be set up first, which
 * Dependencies.init does.
 */
package com.zalrazo;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SignUpEvent;

class ZalrazoAnalytics implements Analytics {
    private final Answers answers;

    ZalrazoAnalytics() {
        // Built only after Fabric.with has run in Dependencies.init.
        answers = Answers.getInstance();
    }

    @Override
    public void logContentView(String contentName) {
        answers.logContentView(new ContentViewEvent().putContentName(contentName));
    }

    @Override
    public void logSignUp(boolean success, String errorMessage) {
        // A fixed text stands in for null, so the sign-up event always carries a CUSTOM_ERROR
        // value.
        if (errorMessage == null) {
            errorMessage = "No error message";
        }
        answers.logSignUp(new SignUpEvent()
                .putSuccess(success)
                .putCustomAttribute(CUSTOM_ERROR, errorMessage));
    }

    @Override
    public void logCustom(String contentType) {
        answers.logCustom(new CustomEvent(contentType));
    }

    @Override
    public void logCustom(String contentType, String attributeKey, String attributeValue) {
        // Attaches exactly one key and value pair to the named event.
        answers.logCustom(new CustomEvent(contentType).putCustomAttribute(attributeKey, attributeValue));

        Bundle params = new Bundle();
        params.putString(attributeKey, attributeValue);
    }
}
