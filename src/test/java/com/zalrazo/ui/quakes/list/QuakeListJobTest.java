/*
 * Covers the recent quakes list: loading and refreshing from the test server, an empty near-me
 * result that points back to the filter, a refresh without network, and the paging rule of the
 * quakes repository. The public static helpers openTab, shownTab, menu, rows and titles are also
 * imported by the bookmark and map tests. They find tabs and rows the same way everywhere: through
 * the drawer menu, the first child of the view holder, and the RecyclerView's attached rows.
 */
package com.zalrazo.ui.quakes.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.QuakesRepository;
import com.zalrazo.host.Host;
import com.zalrazo.network.ApiManager;
import com.zalrazo.network.result.QuakeResult;
import com.zalrazo.network.result.QuakesResult;
import com.zalrazo.ui.filter.FilterActivity;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.quakes.details.QuakeDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

public class QuakeListJobTest extends AppTest {

    /** The last two days' quakes of magnitude 3 and above, newest first, in miles by default. */
    public static final List<String> RECENT = Arrays.asList("13miles SW of Ovalle, Chile",
            "4miles N of Kaikoura, New Zealand", "15miles W of Goma, DR Congo", "9miles E of Ridgecrest, CA");

    @Test
    public void refreshShowsTheServersQuakesAndAClickOpensTheirDetails() throws Exception {
        MainActivity main = registeredMain();
        // With the server stopped, the first load fails. The empty view showing while the progress
        // bar is gone marks that this load has ended.
        Host.stopServer();
        View list = openTab(main, R.id.recentListView);
        View empty = list.findViewById(R.id.emptyView);
        Host.waitFor(() -> empty.getVisibility() == View.VISIBLE
                && list.findViewById(R.id.linearProgressView).getVisibility() == View.GONE);

        startServer();
        // Once the server is back, the refresh must replace the empty state with the four recent
        // quakes, in order.
        menu(main, R.id.action_refresh);
        Host.waitFor(() -> titles(list).equals(RECENT));
        assertEquals(View.GONE, empty.getVisibility());
        // Each row's magnitude has its own colour (5.8 first, 3.2 last)
        assertEquals(Host.app().getColor(R.color.colorMiddleMagnitude), magnitudeColor(list, 0));
        assertEquals(Host.app().getColor(R.color.colorLowMagnitude), magnitudeColor(list, 3));

        rows(list).getChildAt(0).performClick();
        QuakeDetailsActivity details = (QuakeDetailsActivity) Host.launchNextStarted();
        assertEquals(RECENT.get(0), ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void anEmptyNearMeListOffersTheFilter() {
        MainActivity main = registeredMain();
        // The sensor's last location upload put it in Reykjavik, far from every quake
        Sensor sensor = preferences().getSensor();
        sensor.setLat(64.15);
        sensor.setLng(-21.94);
        // The list still shows all four quakes at first. The sensor's far-off position matters
        // once the region is switched to near me below.
        preferences().setSensor(sensor);
        View list = openTab(main, R.id.recentListView);
        Host.waitFor(() -> titles(list).size() == 4);

        menu(main, R.id.action_filter);
        FilterActivity filter = (FilterActivity) Host.launchNextStarted();
        filter.findViewById(R.id.region).performClick();
        Host.chooseInDialog(1); // Near me
        assertEquals(View.VISIBLE, filter.findViewById(R.id.nearMe).getVisibility());
        // Near-me radius steps in miles are their own list, not converted kilometres
        assertEquals("300 miles", text(filter, R.id.nearMeDescription));
        filter.onBackPressed();
        // After going back and destroying the finished filter screen, the list is empty because no
        // quake is near Reykjavik. A snackbar then offers the filter again, and its action must
        // start FilterActivity.
        Host.destroyFinished(filter);

        Host.waitFor(() -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(Host.app().getString(R.string.near_me_message),
                text(main, com.google.android.material.R.id.snackbar_text));
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(FilterActivity.class.getName(),
                shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkARefreshKeepsTheListAndSaysSo() {
        MainActivity main = registeredMain();
        View list = openTab(main, R.id.recentListView);
        Host.waitFor(() -> titles(list).equals(RECENT));

        // A null active network makes the app see no connection. The refresh must show the
        // no-internet toast and leave the rows already loaded as they were.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(main, R.id.action_refresh);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Host.app().getString(R.string.quake_list_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(RECENT, titles(list));
    }

    @Test
    public void aPageThatFailsAfterAFullOneFailsTheWholeLoad() {
        List<Integer> skips = new ArrayList<>();
        // The stub server records each skip it is asked for. The first call returns a full page of
        // limit empty items, the second fails with HTTP 500, and any later call would return an
        // empty page.
        ApiManager server = new ApiManager("http://localhost/") {
            @Override
            public Response<QuakesResult> getQuakeList(long from, long to, int limit, int skip) {
                skips.add(skip);
                if (skips.size() == 2) {
                    return Response.error(500, ResponseBody.create(null, ""));
                }
                // A full first page; later ones are empty
                QuakesResult page = new QuakesResult();
                page.dataList = Collections.nCopies(skips.size() == 1 ? limit : 0, new QuakeResult.Data());
                return Response.success(page);
            }
        };
        // The repository is built directly around the stub; only the logger comes from
        // Dependencies.
        QuakesRepository quakes = new QuakesRepository(server, null, Dependencies.INSTANCE.getLogger());
        assertThrows(RuntimeException.class, () -> quakes.loadQuakesFromServer(0, 1).toBlocking().first());
        // The expected skips, 0 then 100, show that a full first page makes the repository request
        // a second one. That page's failure makes the whole load throw, and no third request
        // follows.
        assertEquals(Arrays.asList(0, 100), skips);
    }

    /** Picks the drawer item and returns the tab it shows. */
    public static View openTab(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.navigationView);
        // The tab is read right after the item is picked, so callers that need loaded content wait
        // for it themselves.
        navigation.getMenu().performIdentifierAction(item, 0);
        return shownTab(main);
    }

    public static View shownTab(MainActivity main) {
        // The shown tab is taken to be the first child of the view holder.
        return ((ViewGroup) main.findViewById(R.id.viewHolder)).getChildAt(0);
    }

    public static void menu(MainActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    public static RecyclerView rows(View list) {
        return list.findViewById(R.id.quakeList);
    }

    private static int magnitudeColor(View list, int row) {
        // The magnitude badge's background is a GradientDrawable, and the default colour of its
        // colour state list is the colour set for each magnitude band.
        return ((GradientDrawable) rows(list).getChildAt(row).findViewById(R.id.magnitude).getBackground())
                .getColor().getDefaultColor();
    }

    public static List<String> titles(View list) {
        RecyclerView rows = rows(list);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only rows currently attached to the RecyclerView, not every adapter
        // item, so the titles reflect what is laid out. The map test uses the adapter count when
        // every item matters.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    static String text(android.app.Activity activity, int id) {
        // Returns the text of the TextView with this id; a view of another type fails with
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
