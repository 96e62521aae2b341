// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services): hands requests on to Android's LocationManager, GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * A last known GPS fix, if any, is delivered first (posted to the main looper); further fixes
     * come from GPS updates on the main looper until request's number of updates is reached.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final int[] left = {request.numUpdates};

        final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(last));
            left[0]--;
        }
        if (left[0] <= 0) {
            return;
        }

        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (--left[0] <= 0) {
                            manager.removeUpdates(this);
                        }
                        listener.onLocationChanged(location);
                    }
                }, Looper.getMainLooper());
    }
}
