package com.zalrazo.ui.alerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrazo.AppTest;
import com.zalrazo.Dependencies;
import com.zalrazo.R;
import com.zalrazo.data.Alert;
import com.zalrazo.data.Sensor;
import com.zalrazo.data.source.AlertsRepository;
import com.zalrazo.host.Host;
import com.zalrazo.network.dto.SensorDTO;
import com.zalrazo.ui.main.MainActivity;
import com.zalrazo.utils.Converter;

import java.util.List;
import java.util.Locale;

import org.robolectric.shadows.ShadowDialog;

/** Job tests around alerts: the server's and the database's view of them, and the screens' parts. */
public abstract class AlertsTest extends AppTest {

    protected static AlertsRepository alerts() {
        return Dependencies.INSTANCE.getAlertsRepository();
    }

    protected static List<Alert> serverAlerts() {
        // Blocks until the repository's first emission, so callers see the server's list
        // synchronously.
        return alerts().getAlerts(preferences().getMeta()).toBlocking().first();
    }

    protected static List<Alert> savedAlerts() {
        return alerts().loadAlerts().toBlocking().first();
    }

    /** The sensor as the server holds it: its answer to an update that changes nothing. */
    protected static Sensor serverSensor() {
        // An empty SensorDTO changes nothing, so the reply reflects the server's current sensor.
        return Dependencies.INSTANCE.getSensorsRepository().updateSensor(new SensorDTO(),
                preferences().getMeta(), preferences().getSensor().getHostId()).toBlocking().first().getSensor();
    }

    /** An alert made earlier, on the server. */
    protected static Alert alertOnServer(String title) {
        Alert alert = Alert.newInstance(null, title, "Main Street 1", Alert.NORMAL_ALERT_TYPE, 46.0, 14.5,
                true, 0, false, 5f, 250, false);
        return alerts().createAlertOnServer(Converter.toAlertDTO(alert), preferences().getMeta()).toBlocking().first();
    }

    /** An alert made earlier, on the server and in the database. */
    protected static Alert madeAlert(String title) {
        // The database gets the server's copy of the alert, so both sides hold the same alert.
        return alerts().updateAlertDatabase(alertOnServer(title)).toBlocking().first();
    }

    /** The shown row of the main screen's alert list at the position (three fixed rows come first). */
    protected static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.alertList);
        // Rows bind lazily, so this waits until the row at the position has a view holder.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the item of the screen's toolbar menu. */
    protected static void menu(Activity screen, int itemId) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        Host.waitFor(() -> true);
    }

    /** The device knows where it is (GPS on), and its geocoder the address there. */
    protected static void deviceAt(double latitude, double longitude, String... addressLines) {
        LocationManager locations = Host.app().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.US);
        for (int i = 0; i < addressLines.length; i++) {
            address.setAddressLine(i, addressLines[i]);
        }
        // Cleared on every call so an earlier call's address does not carry over. Without lines,
        // the geocoder finds nothing.
        Host.Geocoding.ADDRESSES.clear();
        if (addressLines.length > 0) {
            Host.Geocoding.ADDRESSES.add(address);
        }
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the list dialog's item with the text; false when it has none. */
    protected static boolean choose(String item) {
        AlertDialog dialog = latestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their text. String.valueOf turns a null item into "null",
            // never a match.
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                // The row's own view is passed, with position and id both i.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                // The choice counts once the dialog has closed.
                Host.waitFor(() -> !dialog.isShowing());
                return true;
            }
        }
        return false;
    }
}
