/*
 * Covers the notification feed tab on MainActivity, which pulls alert logs from the server into
 * the repository and lists them. Tests open the tab and press refresh through menu calls, not
 * drawer clicks. They then wait on the RecyclerView's adapter count, because pulling and listing
 * are asynchronous. The server supplies four logs, and what counts as online is decided by the
 * ConnectivityManager shadow's active network.
 */
package com.zalrazo.ui.notificationfeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Notification;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotificationFeedJobTest extends AppTest {

    @Test
    public void theAlertLogsArePulledFromTheServerAndListedNewestFirst() {
        MainActivity main = registeredMain();
        RecyclerView list = openFeed(main);
        // The server holds four logs, and each appears once.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Position 0 holds the newest log, so the early warning sorts ahead of the major quake.
        assertEquals("Early warning", text(list, 0, R.id.title));
        assertEquals("Magnitude 5.1, 7miles N of Santiago, Chile", text(list, 0, R.id.message));
        assertEquals("Major quake", text(list, 1, R.id.title));
        assertEquals("Magnitude 5.8, 13miles SW of Ovalle, Chile", text(list, 1, R.id.message));
        // The pulled logs are also kept in the repository's database, not only shown.
        assertEquals(4, Dependencies.INSTANCE.getNotificationsRepository()
                .loadNotificationFeedFromDatabase().toBlocking().first().size());

        // The feed's own intent opens the main screen on the feed
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.alertsView, 0);
        // The feed's intent starts MainActivity, not a separate activity, and the list shows
        // there.
        MainActivity feed = (MainActivity) Host.launch(NotificationFeedView.createIntent(Host.app()));
        RecyclerView shown = feed.findViewById(R.id.notificationList);
        Host.waitFor(() -> shown.getAdapter().getItemCount() == 4);
    }

    @Test
    public void refreshPullsOnlyWhenOnline() {
        MainActivity main = registeredMain();
        ConnectivityManager connectivity = Host.app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tab opens empty, and refresh only shows the no-internet
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecyclerView list = openFeed(main);
        Host.waitFor(() -> main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        refresh(main);
        assertEquals(Host.app().getString(R.string.notification_no_internet_error), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        refresh(main);
        // Once the network is back, the same refresh fills the list and hides the empty view.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void twoLogsStoredForOneMomentStillLetTheFeedPull() {
        MainActivity main = registeredMain();
        // Both stored logs share the time 1 and the quake "q1".
        Dependencies.INSTANCE.getNotificationsRepository().updateNotificationFeed(Arrays.asList(
                new Notification("old-1", 45.0, 15.0, 10.0, 1L, 100, 4f, "q1", "ALERT", "Zagreb", null),
                new Notification("old-2", 45.0, 15.0, 10.0, 1L, 100, 4f, "q1", "ALERT", "Zagreb", null)))
                .toBlocking().first();
        RecyclerView list = openFeed(main);
        // Six rows means the two stored logs stay and the four from the server are added to them.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    /**
     * performIdentifierAction runs the item's action directly, so the drawer never has to be
     * opened or scrolled.
     */
    private static RecyclerView openFeed(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.notificationFeedView, 0);
        return main.findViewById(R.id.notificationList);
    }

    private static void refresh(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
    }

    private static String text(RecyclerView list, int position, int id) {
        // getChildAt counts laid-out child views, so it matches the adapter position only while
        // the list has not been scrolled.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
