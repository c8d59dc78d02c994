/*
 * Opens the FAQ screen, taps its video entry and checks the player screen. The checks cover the
 * toolbar title, the video address from resources, and that playback has started.
 */
package com.zalrazo.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;

import org.junit.Test;

public class FaqJobTest extends AppTest {

    @Test
    public void theFaqVideoPlaysWithItsTitle() {
        FaqActivity faq = (FaqActivity) Host.launch(FaqActivity.createIntent(Host.app()));
        faq.findViewById(R.id.video).performClick();
        // The tap starts the video screen, which is launched from Robolectric's queue of started
        // activities.
        VideoActivity video = (VideoActivity) Host.launchNextStarted();
        assertEquals("How the sensor mode works", ((Toolbar) video.findViewById(R.id.toolbar)).getTitle().toString());
        VideoView player = video.findViewById(R.id.videoView);
        assertEquals(Host.app().getString(R.string.faq_video_url), shadowOf(player).getVideoURIString());
        assertEquals(true, player.isPlaying());
    }
}
