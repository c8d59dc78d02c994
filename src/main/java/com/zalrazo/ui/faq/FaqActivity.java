/*
 * Inflates the FAQ layout. The toolbar's navigation closes the screen, and the video row passes
 * the video URL and title from resources to AndroidNavigator, which opens the video screen.
 */
package com.zalrazo.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.R;
import com.zalrazo.navigator.AndroidNavigator;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.ViewUtils;

/**
 * Questions and answers about the app, and a video showing how the sensor mode works.
 */
public class FaqActivity extends AbsActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, FaqActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Created once and captured by the click listener, so each tap reuses the same navigator.
        AndroidNavigator navigator = AndroidNavigator.newInstance(this);
        ViewUtils.findById(this, R.id.video).setOnClickListener(v -> navigator.openVideoScreen(
                getString(R.string.faq_video_url), getString(R.string.faq_video_title)));
    }
}
