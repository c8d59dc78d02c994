/*
 * Runs the bookmarked-quakes tab end to end. A quake bookmarked from its details screen appears in
 * the tab, and its row opens the details again. Removing the bookmark there empties the tab. The
 * tab view taken at the start is kept and polled throughout, so each change made in a details
 * screen must reach that same list without the tab being reopened.
 */
package com.zalrazo.ui.quakes.bookmarked;

import static com.zalrazo.ui.quakes.list.QuakeListJobTest.openTab;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.rows;
import static com.zalrazo.ui.quakes.list.QuakeListJobTest.titles;
import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Quake;
import com.zalrazo.host.Host;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.ui.quakes.details.QuakeDetailsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class BookmarkedQuakesJobTest extends AppTest {

    private static final String HUALIEN = "21miles NE of Hualien City, Taiwan";

    @Test
    public void theTabListsBookmarkedQuakesAndOpensTheirDetails() {
        MainActivity main = registeredMain();
        View tab = openTab(main, R.id.bookmarkedQuakes);
        // The empty view being shown is the starting state, which gives the later title checks a
        // known baseline.
        Host.waitFor(() -> tab.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        Quake quake = Dependencies.INSTANCE.getQuakesRepository().loadQuakeFromServerById("sample-q4")
                .toBlocking().single();
        QuakeDetailsActivity details = (QuakeDetailsActivity) Host.launch(QuakeDetailsActivity.createIntent(main, quake));
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        Host.waitFor(() -> menu.findItem(R.id.action_add_bookmark).isVisible());
        // The add item is pressed only after it becomes visible, the same state the details test
        // checks before adding.
        menu.performIdentifierAction(R.id.action_add_bookmark, 0);
        Host.waitFor(() -> titles(tab).equals(Arrays.asList(HUALIEN)));
        assertEquals(View.GONE, tab.findViewById(R.id.emptyView).getVisibility());

        rows(tab).getChildAt(0).performClick();
        // The row click starts a details activity, which launchNextStarted brings up; its toolbar
        // title proves the row carried the quake.
        QuakeDetailsActivity opened = (QuakeDetailsActivity) Host.launchNextStarted();
        assertEquals(HUALIEN, ((Toolbar) opened.findViewById(R.id.toolbar)).getTitle());
        Menu openedMenu = ((Toolbar) opened.findViewById(R.id.toolbar)).getMenu();
        Host.waitFor(() -> openedMenu.findItem(R.id.action_remove_bookmark).isVisible());
        openedMenu.performIdentifierAction(R.id.action_remove_bookmark, 0);
        // Both conditions must hold at once: no rows remain and the empty view is back.
        Host.waitFor(() -> titles(tab).equals(Collections.emptyList())
                && tab.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
