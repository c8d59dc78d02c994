/*
 * A caller builds the intent with createIntent, which carries the URL and title as extras.
 * onCreate reads both back under the same keys, sets the title, and plays the URL in a VideoView
 * with playback controls, starting as soon as the screen is created.
 */
package com.zalrazo.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.R;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.utils.TextUtils;
import com.zalrazo.utils.ViewUtils;

/**
 * Plays one video from its URL, with its title in the toolbar.
 */
public class VideoActivity extends AbsActivity {

    private static final String EXTRAS_URL = "EXTRAS_URL";
    private static final String EXTRAS_TITLE = "EXTRAS_TITLE";

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRAS_URL, url);
        intent.putExtra(EXTRAS_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        Toolbar toolbar = ViewUtils.findById(this, R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(EXTRAS_TITLE));
        toolbar.setNavigationOnClickListener(v -> finish());

        VideoView videoView = ViewUtils.findById(this, R.id.videoView);
        // The controller gives the user pause and seek controls, and is attached before playback
        // is requested.
        videoView.setMediaController(new MediaController(this));
        // A URL without a scheme is taken as https.
        videoView.setVideoURI(Uri.parse(TextUtils.prepareUrl(getIntent().getStringExtra(EXTRAS_URL))));
        // The VideoView starts playing once the stream is prepared; this call asks for playback to
        // begin as soon as it can.
        videoView.start();
    }
}
