/*
 * Drives MainActivity through its navigation drawer and the dialogs it shows at start. Each test
 * begins from registeredMain. The restart helper then relaunches the activity to check what
 * persists across starts. The tests change preference timestamps first so that each restart sees a
 * chosen amount of elapsed time. The dialog assertions count ShadowDialog's shown dialogs, a list
 * that grows across restarts within one test, so every count is cumulative. The private helpers
 * find drawer items inside the NavigationView's RecyclerView, press dialog buttons and wait for
 * dismissal, and register a fake activity so that view intents resolve.
 */
package com.zalrazo.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.R;
import com.zalrazo.host.Host;
import com.zalrazo.service.LocationUpdateService;
import com.zalrazo.service.quakedetection.QuakeDetectionService;
import com.zalrazo.service.sensor.SensorModeService;
import com.zalrazo.ui.about.AboutActivity;
import com.zalrazo.ui.alerts.AlertsView;
import com.zalrazo.ui.debug.DebugActivity;
import com.zalrazo.ui.feedback.FeedbackActivity;
import com.zalrazo.ui.notificationfeed.NotificationFeedView;
import com.zalrazo.ui.quakes.bookmarked.BookmarkedQuakesView;
import com.zalrazo.ui.quakes.list.QuakeListView;
import com.zalrazo.ui.quakes.map.QuakeMapView;
import com.zalrazo.ui.sensor.SensorView;
import com.zalrazo.ui.sensormap.SensorMapView;
import com.zalrazo.ui.settings.SettingsActivity;
import com.zalrazo.ui.simulator.list.SimulatorListView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainJobTest extends AppTest {

    /**
     * One day in milliseconds, used to move stored times back by whole days.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void theDrawerOpensEachTabAndScreenAndTheTabIsRememberedOnRestart() {
        MainActivity main = registeredMain();
        // The sensor tab binds the sensor services, which the system creates for it
        Host.bindable(SensorModeService.class, SensorModeService.createIntent(Host.app()));
        // Binding these services ahead of time lets the sensor tab attach to them when it is
        // selected in the loop.
        Host.bindable(QuakeDetectionService.class, QuakeDetectionService.createIntentForSensorView(Host.app()));
        // Pairs each drawer item id with the view class expected as the first child of the view
        // holder once it is picked.
        Object[][] tabs = {{R.id.alertsView, AlertsView.class}, {R.id.recentListView, QuakeListView.class},
                {R.id.recentMapView, QuakeMapView.class}, {R.id.bookmarkedQuakes, BookmarkedQuakesView.class},
                {R.id.sensorView, SensorView.class}, {R.id.simulatorView, SimulatorListView.class},
                {R.id.notificationFeedView, NotificationFeedView.class}, {R.id.sensorMapView, SensorMapView.class}};
        for (Object[] tab : tabs) {
            select(main, (Integer) tab[0]);
            assertTab(main, (Integer) tab[0], (Class<?>) tab[1]);
        }
        // These items open separate activities instead of swapping the tab, so only the started
        // intent's class is checked.
        Object[][] screens = {{R.id.settings, SettingsActivity.class}, {R.id.feedback, FeedbackActivity.class},
                {R.id.about, AboutActivity.class}, {R.id.debug, DebugActivity.class}};
        for (Object[] screen : screens) {
            select(main, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Support development opens its page in the browser
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.donate_url)));
        // Without a resolving activity the browser intent would have nowhere to go, so a viewer is
        // registered first.
        installViewer(page);
        select(main, R.id.supportDevelopment);
        // filterEquals compares action, data, type, class and categories, so it matches the
        // started intent against the one built here.
        assertTrue(page.filterEquals(shadowOf(main).getNextStartedActivity()));

        // The sensor map was the last tab picked in the loop, so a fresh start is expected to
        // reopen it.
        assertTab(restart(), R.id.sensorMapView, SensorMapView.class);
    }

    @Test
    public void theStartAsksForLocationThenOffersRatingAndWhatsNew() {
        MainActivity main = registeredMain();
        // The loop body is empty on purpose: it drains the started-service queue so that the later
        // check sees only the service started after permission is granted.
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // the services every start of the main screen starts
        }
        // On a first start the topmost dialog is the location explanation.
        AlertDialog location = latestDialog();
        assertEquals(main.getString(R.string.main_warning_dialog_description), message(location));
        click(location, DialogInterface.BUTTON_POSITIVE);
        // Granting the permission is what leads to LocationUpdateService being started, which is
        // why the check waits for a new started service.
        Host.answerPermissionRequest(main, true);
        Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // Five days on, after an update
        preferences().setTimeSinceRatingDialogDisplayed(System.currentTimeMillis() - 5 * DAY);
        // A stored app version that, at the next start, leads to the what's-new dialog.
        preferences().setAppVersion(384);
        main = restart();
        // The rating dialog is shown before what's new, so what's new is last in the list and on
        // top, and it is dismissed first.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog whatsNew = (AlertDialog) shown.get(shown.size() - 1);
        AlertDialog rate = (AlertDialog) shown.get(shown.size() - 2);
        assertEquals(main.getString(R.string.whats_new_title), title(whatsNew));
        click(whatsNew, DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.rate_dialog_message), message(rate));
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // The positive rating button opens the market URI, as long as the default package manager
        // lets the start through.
        assertEquals(Uri.parse(main.getString(R.string.market_uri)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void theStartDialogsKeepToTheirTimes() {
        // The first start asks for location, once a day and only while it is missing; rating
        // waits and a fresh install has nothing new
        registeredMain();
        // Only the location dialog shows, since rating has not yet waited long enough and a fresh
        // install has no what's-new.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        restart();
        // Restarting within the day adds no dialog, so the count stays at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        preferences().setLocationPermissionTime(System.currentTimeMillis() - DAY);
        MainActivity main = restart();
        // Moving the stored time back a day brings the location dialog back. Showing the dialog
        // alone requests no permission, as the next assert checks.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(main).getLastRequestedPermission());
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        preferences().setLocationPermissionTime(System.currentTimeMillis() - DAY);
        restart();
        // With the permission granted, the dialog is skipped even though a day has passed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Rating: later asks again five days on, never does not, and without a store app the
        // store's web page opens
        preferences().setTimeSinceRatingDialogDisplayed(System.currentTimeMillis() - 5 * DAY);
        restart();
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        // "Later" stores the current time, so the stored value falls within the last day and the
        // five-day wait starts again.
        assertTrue(preferences().getTimeSinceRatingDialogDisplayed() > System.currentTimeMillis() - DAY);
        preferences().setTimeSinceRatingDialogDisplayed(System.currentTimeMillis() - 5 * DAY);
        restart();
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // "Never" stores Long.MAX_VALUE, a time that is never more than five days in the past.
        assertEquals(Long.MAX_VALUE, preferences().getTimeSinceRatingDialogDisplayed());
        preferences().setTimeSinceRatingDialogDisplayed(System.currentTimeMillis() - 5 * DAY);
        main = restart();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.play_store_uri)));
        installViewer(web);
        // With activity checking on, starting an intent that no activity resolves throws. The
        // market URI then fails and the code falls back to the web page, the one that has a
        // registered viewer.
        shadowOf(Host.app()).checkActivities(true);
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(web.filterEquals(shadowOf(main).getNextStartedActivity()));
    }

    private static MainActivity restart() {
        // Launches a new MainActivity instance with the app's own intent, so it reads preferences
        // as a real start would.
        return (MainActivity) Host.launch(MainActivity.createIntent(Host.app()));
    }

    /** Opens the drawer and taps the item. */
    private static void select(MainActivity main, int itemId) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        // The drawer's menu items live in the RecyclerView that is its first child.
        NavigationView drawer = main.findViewById(R.id.navigationView);
        RecyclerView items = (RecyclerView) drawer.getChildAt(0);
        // Scrolling back to the top first makes the search start from the same place for every
        // item.
        items.scrollToPosition(0);
        // A RecyclerView only creates views for rows near the visible area, so the list is
        // scrolled 48 pixels at a time until the wanted item's view exists.
        Host.waitFor(() -> {
            if (itemView(drawer, itemId) == null) {
                items.scrollBy(0, 48);
            }
            return itemView(drawer, itemId) != null;
        });
        // itemView is called again because the view found inside the wait is not kept.
        itemView(drawer, itemId).performClick();
        // Waits on a condition that is already true, so the wait's own processing happens once
        // before the caller asserts.
        Host.waitFor(() -> true);
    }

    /**
     * Searches depth first and returns the first NavigationMenuItemView whose menu item has the
     * given id, or null. Because the loop condition checks instanceof, leaf views that are not
     * groups get no loop at all.
     */
    private static View itemView(View view, int itemId) {
        if (view instanceof NavigationMenuItemView) {
            return ((NavigationMenuItemView) view).getItemData().getItemId() == itemId ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = itemView(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(AlertDialog dialog, int button) {
        // Throws a NullPointerException if the dialog has no button of that kind.
        dialog.getButton(button).performClick();
        // Waits for dismissal so that the next restart or assert does not see this dialog still
        // showing.
        Host.waitFor(() -> !dialog.isShowing());
    }

    private static void assertTab(MainActivity main, int itemId, Class<?> view) {
        // A tab counts as selected only when all three checks hold: the menu item is checked, the
        // view holder shows the expected class, and the toolbar title matches the item title.
        MenuItem item = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(itemId);
        assertTrue(item.isChecked());
        assertTrue(view.isInstance(((ViewGroup) main.findViewById(R.id.viewHolder)).getChildAt(0)));
        assertEquals(item.getTitle(), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    /** An app that shows the intent's page. */
    private static void installViewer(Intent intent) {
        // The package and class names are placeholders. Any ResolveInfo with an ActivityInfo is
        // enough for the package manager to report a match for this intent.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(intent, viewer);
    }

    private static AlertDialog latestDialog() {
        // This is the most recently created dialog, which may already be dismissed, so callers use
        // it right after a start that shows one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the message through the platform's android.R.id.message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(AlertDialog dialog) {
        // The AppCompat dialog puts its title in androidx.appcompat.R.id.alertTitle, not in a
        // platform id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
