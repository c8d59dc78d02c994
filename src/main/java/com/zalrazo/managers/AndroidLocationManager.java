/*
 * Wraps the fused location client and a Geocoder as RxJava 1 observables. getCurrentLocation
 * defers to requestLocation on each subscription. That method can emit the cached last fix, and
 * otherwise falls back to one high-accuracy update whose callback is stored in locationListener so
 * destroy can remove it. getCurrentPlace turns coordinates into a comma-joined address string, and
 * requestLocationSettings hands the stored context to LocationActivity.
 */
package com.zalrazo.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zalrazo.data.LatLng;
import com.zalrazo.data.PlaceData;
import com.zalrazo.evenbus.events.LocationEvent;
import com.zalrazo.ui.abs.AbsActivity;
import com.zalrazo.ui.location.LocationActivity;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

public final class AndroidLocationManager implements LocationManager {

    final FusedLocationProviderClient client;
    final Geocoder geocoder;
    private final Context context;
    /**
     * Overwritten by each fresh request, so destroy can remove only the most recently registered
     * callback.
     */
    LocationCallback locationListener;

    private AndroidLocationManager(Context context) {
        this.context = context;
        client = LocationServices.getFusedLocationProviderClient(context);
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /**
     * Same setup as the Context constructor, but the activity itself becomes the context later
     * passed to LocationActivity.start.
     */
    private AndroidLocationManager(AbsActivity context) {
        this.context = context;
        client = LocationServices.getFusedLocationProviderClient(this.context);
        geocoder = new Geocoder(this.context, Locale.getDefault());
    }

    public static AndroidLocationManager newInstance(Context context) {
        return new AndroidLocationManager(context);
    }

    public static AndroidLocationManager newInstance(AbsActivity activity) {
        return new AndroidLocationManager(activity);
    }

    @Override
    public void destroy() {
        // Null until a fresh request has been made; the callback also removes itself after its
        // result, so this mainly matters while a request is still pending.
        if (locationListener != null) {
            client.removeLocationUpdates(locationListener);
        }
    }

    @Override
    public Observable<LatLng> getCurrentLocation(boolean allowUseLastLocation) {
        // Nothing is requested until subscription, and each subscriber triggers its own request.
        return Observable.create(subscriber -> requestLocation(subscriber, allowUseLastLocation));
    }

    @Override
    public Observable<PlaceData> getCurrentPlace(LatLng location) {
        // The blocking geocoder lookup runs on whatever scheduler the caller subscribes on. A
        // geocoder exception becomes onError, while a null location or no match emits null.
        return Observable.fromCallable(() -> {
            if (location != null) {
                double latitude = location.getLat();
                double longitude = location.getLng();
                List<Address> addresses =
                        geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    StringBuilder result = new StringBuilder();
                    // The max index is inclusive, hence <=; when it is -1 the loop never runs and
                    // the place text is empty. For example, lines "A" and "B" join as "A, B".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (result.length() != 0) {
                            result.append(", ");
                        }
                        result.append(address.getAddressLine(i));
                    }
                    return new PlaceData(result.toString(), latitude, longitude);
                }
            }
            return null;
        });
    }

    @Override
    public Observable<LocationEvent> requestLocationSettings(int requestCode) {
        return LocationActivity.start(context, requestCode);
    }

    void requestLocation(Subscriber<? super LatLng> subscriber, boolean allowUseLastLocation) {
        // On success with a non-null fix the subscriber completes at once. A null fix or a failed
        // task both fall through to a fresh single update.
        if (allowUseLastLocation) {
            client.getLastLocation()
                    .addOnSuccessListener(location -> {
                        if (location != null) {
                            subscriber.onNext(new LatLng(location.getLatitude(), location.getLongitude()));
                            subscriber.onCompleted();
                        } else {
                            requestLocation(subscriber);
                        }
                    })
                    .addOnFailureListener(e -> requestLocation(subscriber));
        } else {
            requestLocation(subscriber);
        }
    }

    void requestLocation(Subscriber<? super LatLng> subscriber) {
        locationListener = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();
                LatLng latLng = null;
                if (lastLocation != null) {
                    latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
                // The callback removes itself before emitting, so a later destroy call or a stray
                // update cannot reach an already-completed subscriber.
                client.removeLocationUpdates(this);
                if (latLng != null) {
                    subscriber.onNext(latLng);
                    subscriber.onCompleted();
                } else {
                    // A result with no last location ends as an error rather than an empty
                    // completion.
                    subscriber.onError(new RuntimeException("Location not found"));
                }
            }
        };

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setNumUpdates(1);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are delivered on the main looper, so this path emits to the subscriber on the
        // main thread.
        client.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
    }
}
