/*
 * Checks that a MainActivity start deletes cached quakes older than 30 days, and does so only when
 * the last deletion was more than an hour ago. The cache is filled from the server, then read back
 * through the repository. The stored last-deletion time is set in preferences to control whether
 * the next start prunes.
 */
package com.zalrazo.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.data.Quake;
import com.zalrazo.data.source.QuakesRepository;
import com.zalrazo.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class OldQuakesPrunedTest extends AppTest {

    @Test
    public void theMainScreenDeletesQuakesOlderThan30DaysAtMostHourly() {
        // The first start prunes straight away, which sets the stored deletion time that the later
        // steps compare against.
        registeredMain();
        // The cache holds the server's last six weeks, the oldest 40 days old
        QuakesRepository quakes = Dependencies.INSTANCE.getQuakesRepository();
        long now = System.currentTimeMillis();
        // Blocks on both the server load and the database save, so the count that follows sees
        // every row written.
        quakes.saveQuakesToDatabase(quakes.loadQuakesFromServer(now - TimeUnit.DAYS.toMillis(42), now)
                .toBlocking().single()).toBlocking().single();
        // The server returns ten quakes for this 42-day window.
        assertEquals(10, ids(quakes).size());

        // Within the hour of the first start's pruning, nothing goes
        long pruned = preferences().getQuakeLastDeletingTime();
        Host.launch(new Intent(Host.app(), MainActivity.class));
        // An unchanged stored time shows this start skipped pruning.
        assertEquals(pruned, preferences().getQuakeLastDeletingTime());
        assertEquals(10, ids(quakes).size());

        // Two hours later the quake older than 30 days goes, the 12-day-old one stays
        preferences().setQuakeLastDeletingTime(now - TimeUnit.HOURS.toMillis(2));
        Host.launch(new Intent(Host.app(), MainActivity.class));
        // Deletion is asynchronous, so the test waits for the count to fall from 10 to 9.
        Host.waitFor(() -> ids(quakes).size() == 9);
        assertEquals(false, ids(quakes).contains("sample-q8"));
        assertEquals(true, ids(quakes).contains("sample-q6"));
    }

    /**
     * Collects the ids of every quake stored in the database, in the order the repository returns
     * them.
     */
    private static List<String> ids(QuakesRepository quakes) {
        List<String> ids = new ArrayList<>();
        for (Quake quake : quakes.loadQuakesFromDatabase().toBlocking().single()) {
            ids.add(quake.getId());
        }
        return ids;
    }
}
