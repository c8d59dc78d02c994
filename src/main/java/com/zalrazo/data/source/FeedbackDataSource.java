/*
 * Declares sending user feedback (email, type and text, plus the app Preferences) as a single
 * request that yields the raw response body.
 */
package com.zalrazo.data.source;

import com.zalrazo.preferences.Preferences;

import okhttp3.ResponseBody;

import rx.Single;

public interface FeedbackDataSource {

    Single<ResponseBody> sendFeedback(String email,
                                      String type,
                                      String text,
                                      Preferences preferences);
}
