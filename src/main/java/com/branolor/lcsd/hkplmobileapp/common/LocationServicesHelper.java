/*
 * Fetches one high-accuracy location fix through the fused location API.
 * requestLocationUpdatesOnce posts a task on the given Handler after 1 s; the task polls the
 * GoogleApiClient with waitTilConnected and then asks for a single update delivered to the
 * listener. Failures, including a SecurityException when location permission is missing, are only
 * logged.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationServicesHelper {
    private static final int CUSTOM_REQUEST_CODE_LOCATION = 2;

    /**
     * Requests a single high accuracy location update after a delay,
     * waiting a limited time for the client to connect first.
     */
    public static void requestLocationUpdatesOnce(Handler handler, final GoogleApiClient googleApiClient, final LocationListener locationListener) {
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    // Blocks the handler's thread for up to five 1-second sleeps, so with the 1 s
                    // post delay the request can start about 6 s after the call.
                    waitTilConnected(googleApiClient, 5, 1000);

                    // Request exactly one location update
                    LocationServices
                            .FusedLocationApi
                            .requestLocationUpdates(googleApiClient, LocationRequest.create()
                                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                            .setNumUpdates(1),
                                    locationListener);
                } catch (SecurityException e) {
                    Log.e("LocationServices", e.getMessage());
                } catch (Exception e) {
                    Log.e("LocationServices", e.getMessage());
                }
            }
        };

        handler.postDelayed(r, 1000);
    }

    /**
     * Checks isConnected up to retryLimit times, sleeping waitPerRetries ms after each failed
     * check; once the limit is reached it returns without error, connected or not, and an
     * interrupt during a sleep propagates as InterruptedException.
     */
    private static void waitTilConnected(GoogleApiClient googleApiClient, int retryLimit, long waitPerRetries) throws InterruptedException {
        int retry = 0;
        while (retry < retryLimit) {
            if (googleApiClient.isConnected()) {
                return;
            } else {
                Thread.sleep(waitPerRetries);
                retry++;
            }
        }
    }
}
