// Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Play services, GCM): a plain Service that receives nothing.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
