// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services): an instance the app only fetches.
package com.google.android.gms.iid;

import android.content.Context;

public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }
}
