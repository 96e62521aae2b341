/*
 * Reports whether an active network exists: the connectivity service's active network info is
 * fetched and any non-null result counts as connected.
 */
package com.branolor.lcsd.hkplmobileapp.network;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public boolean isNetworkConnected(Activity act){
        ConnectivityManager connManager = (ConnectivityManager) act.getSystemService(act.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return true;
        }else {
            return false;
        }
    }
}
