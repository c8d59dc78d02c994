package com.zalrazo.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

/**
 * View lookups typed by the receiving variable.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static <T extends View> T findById(Activity activity, @IdRes int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findById(View view, @IdRes int id) {
        return view.findViewById(id);
    }
}
