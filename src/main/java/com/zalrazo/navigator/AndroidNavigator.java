/*
 * Turns each screen change and outside action that presenters ask for into an intent started from
 * one Activity, held for the navigator's lifetime. Most methods get their intent from the target
 * screen's own createIntent factory and just start it. A few build system intents to browse, pick
 * audio files, share text or media, and open the store listing. Opening the registration or main
 * screen also finishes the current activity, while every other screen stacks on top of it. The
 * only other state is a donate manager made on first use and then reused.
 */
package com.zalrazo.navigator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.data.DistanceUnits;
import com.zalrazo.data.Quake;
import com.zalrazo.data.Simulator;
import com.zalrazo.evenbus.events.PlacePickerEvent;
import com.zalrazo.ui.about.AboutActivity;
import com.zalrazo.ui.debug.DebugActivity;
import com.zalrazo.ui.donate.DonateManager;
import com.zalrazo.ui.faq.FaqActivity;
import com.zalrazo.ui.faq.VideoActivity;
import com.zalrazo.ui.feedback.FeedbackActivity;
import com.zalrazo.ui.filter.FilterActivity;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.newalert.NewAlertActivity;
import com.zalrazo.ui.newalert.aroundme.AroundMeAlertActivity;
import com.zalrazo.ui.newalert.global.GlobalAlertActivity;
import com.zalrazo.ui.placepicker.PlacePickerActivity;
import com.zalrazo.ui.quakes.details.QuakeDetailsActivity;
import com.zalrazo.ui.registration.RegistrationActivity;
import com.zalrazo.ui.settings.SettingsActivity;
import com.zalrazo.ui.simulator.SimulatorActivity;
import com.zalrazo.ui.simulator.historical.HistoricalQuakesActivity;
import com.zalrazo.ui.warning.WarningActivity;

import rx.Observable;

public final class  AndroidNavigator implements Navigator {

    /**
     * Every intent here is created from and started by this activity, and the two finishing calls
     * close it.
     */
    private final Activity activity;
    /**
     * Stays null until openSupportDevelopmentScreen first runs, then is kept so later calls reuse
     * the same instance.
     */
    private DonateManager donateManager;

    private AndroidNavigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to build a navigator, since the constructor is private.
     */
    public static AndroidNavigator newInstance(Activity activity) {
        return new AndroidNavigator(activity);
    }

    @Override
    public void exitFromCurrentScreen() {
        activity.finish();
    }

    @Override
    public void openRegistrationScreen() {
        activity.startActivity(RegistrationActivity.createIntent(activity));
        // Finishing after the start takes the calling screen off the back stack, so pressing back
        // on registration does not come back here.
        activity.finish();
    }

    @Override
    public void openMainScreen() {
        activity.startActivity(MainActivity.createIntent(activity));
        // Finishes for the same reason as openRegistrationScreen, making the main screen the new
        // base.
        activity.finish();
    }

    @Override
    public void openNewAlertScreen() {
        activity.startActivity(NewAlertActivity.createIntent(activity));
    }

    @Override
    public void openEditAlertScreen(Alert alert) {
        // Uses the same activity as openNewAlertScreen and passes the alert into its intent
        // factory.
        activity.startActivity(NewAlertActivity.createIntent(activity, alert));
    }

    @Override
    public void openAroundMeAlertScreen() {
        activity.startActivity(AroundMeAlertActivity.createIntent(activity));
    }

    @Override
    public void openGlobalAlertScreen() {
        activity.startActivity(GlobalAlertActivity.createIntent(activity));
    }

    @Override
    public void openAboutScreen() {
        activity.startActivity(AboutActivity.createIntent(activity));
    }


    @Override
    public void openDebugScreen() {
        activity.startActivity(DebugActivity.createIntent(activity));
    }

    @Override
    public void openSettingsScreen() {
        activity.startActivity(SettingsActivity.createIntent(activity));
    }

    @Override
    public void openListFilterScreen() {
        // Both filter screens are one activity; only the factory method differs between the list
        // and map variants.
        activity.startActivity(FilterActivity.createListFilterIntent(activity));
    }

    @Override
    public void openMapFilterScreen() {
        activity.startActivity(FilterActivity.createMapFilterIntent(activity));
    }

    @Override
    public void openNewSimulatorScreen() {
        activity.startActivity(SimulatorActivity.createIntent(activity));
    }

    @Override
    public void openFaqScreen() {
        activity.startActivity(FaqActivity.createIntent(activity));
    }

    @Override
    public void openEditSimulatorScreen(Simulator simulator) {
        activity.startActivity(SimulatorActivity.createIntent(activity, simulator));
    }

    @Override
    public void openWarningScreen(Quake simulation) {
        activity.startActivity(WarningActivity.createIntent(activity, simulation));
    }

    @Override
    public void openQuakeDetailsScreen(Quake quake) {
        activity.startActivity(QuakeDetailsActivity.createIntent(activity, quake));
    }

    @Override
    public void openHistoricalQuakesScreen(double latitude, double longitude) {
        activity.startActivity(HistoricalQuakesActivity.createIntent(activity, latitude, longitude));
    }

    @Override
    public Observable<PlacePickerEvent> openPlacePicker(int requestCode) {
        // Passes the activity and requestCode to PlacePickerActivity.start and returns its
        // observable as is, so the picked place reaches the caller through that stream.
        return PlacePickerActivity.start(activity, requestCode);
    }

    @Override
    public void intentWebBrowser(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser starts only when some activity can handle the view intent; otherwise the
        // call does nothing and no error reaches the caller.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void intentFileSearch(int requestCode) {
        // The chosen file returns to this activity's onActivityResult under requestCode, and the
        // type allows any audio subtype.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openVideoScreen(String url, String title) {
        activity.startActivity(VideoActivity.createIntent(activity, url, title));
    }

    @Override
    public void shareQuake(Quake quake, DistanceUnits distanceUnits) {
        // Fills the sharing text resource with the magnitude and the place described in the
        // caller's distance units.
        String text = activity.getString(R.string.quake_details_sharing_info,
                quake.getMagnitude(), quake.getPlace(distanceUnits));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // Started directly, without the chooser that shareImage and shareVideo use.
        activity.startActivity(sendIntent);
    }

    @Override
    public void shareImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        String shareChooser = activity.getString(R.string.share_image_chooser);
        // Wrapping the send intent in a chooser titled from a string resource makes the user pick
        // the target app each time.
        activity.startActivity(Intent.createChooser(shareIntent, shareChooser));
    }

    @Override
    public void shareVideo(Uri videoUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        String shareChooser = activity.getString(R.string.share_video_chooser);
        activity.startActivity(Intent.createChooser(shareIntent, shareChooser));
    }

    @Override
    public void shareSimulator() {
        // Shares a fixed text resource, sent the same way as shareQuake.
        String text = activity.getString(R.string.simulator_share_info);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    @Override
    public void shareSensorMap() {
        // The store address from play_store_uri fills the format argument of the sensor map
        // sharing text.
        String playStoreUrl = activity.getString(R.string.play_store_uri);
        String text = activity.getString(R.string.sensor_map_share_content, playStoreUrl);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }

    @Override
    public void openFeedbackScreen() {
        activity.startActivity(FeedbackActivity.createIntent(activity));
    }

    @Override
    public void openPlayStoreScreen() {
        // Tries the market URI first; if no activity handles it, the ActivityNotFoundException
        // falls back to play_store_uri, also opened with ACTION_VIEW, and that fallback has no
        // guard of its own.
        try {
            String marketUri = activity.getString(R.string.market_uri);
            Uri marketIntentUri = Uri.parse(marketUri);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, marketIntentUri));
        } catch (ActivityNotFoundException e) {
            String playStoreUri = activity.getString(R.string.play_store_uri);
            Uri playStoreIntentUri = Uri.parse(playStoreUri);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, playStoreIntentUri));
        }
    }

    @Override
    public void openSupportDevelopmentScreen() {
        // Created lazily so its setup with the activity runs only when support is requested; each
        // later call runs start on the same instance.
        if (donateManager == null) {
            donateManager = new DonateManager(activity);
        }
        donateManager.start();
    }

}
