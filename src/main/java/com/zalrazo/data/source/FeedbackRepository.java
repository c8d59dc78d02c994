/*
 * Forwards feedback straight to ApiManager as a Single, with no local storage or conversion.
 */
package com.zalrazo.data.source;

import com.zalrazo.network.ApiManager;
import com.zalrazo.preferences.Preferences;

import okhttp3.ResponseBody;

import rx.Single;

/**
 * Passes the second argument through as subject, in the message's name field.
 */
public class FeedbackRepository implements FeedbackDataSource {

    private final ApiManager apiManager;

    public FeedbackRepository(ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    @Override
    public Single<ResponseBody> sendFeedback(String email, String subject, String text,
                                             Preferences preferences) {
        // ApiManager's argument order differs from this method's: the subject goes first, then
        // email, then text.
        return apiManager.sendFeedback(subject, email, text, preferences);
    }

}
