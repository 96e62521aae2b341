/*
 * Routes to one of two screens and then closes itself. When the application object's shared
 * fragment manager exists and holds back stack entries, it opens NotificationListActivity without
 * a transition; otherwise it opens StartActivity. Either way finish() runs right after, so this
 * screen does not stay in the back stack.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.StartActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

public class pushStartActivity extends FragmentActivity   {
    private HkplMobileGlob mGlobal;
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    @SuppressWarnings("unused")
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The null check below covers the case where no screen has set mFragmentManager on the
        // application object yet.
        mGlobal = ((HkplMobileGlob) getApplicationContext());

        // app already running: go straight to the notification list
        if (mGlobal.mFragmentManager != null && mGlobal.mFragmentManager.getBackStackEntryCount() > 0) {
            Log.i("lcsd runnning", " List activity start");
            Intent slideActivity = new Intent(pushStartActivity.this, NotificationListActivity.class);
            startActivity(slideActivity);
            // Zero enter and exit animations make the hand-off to the list look immediate.
            overridePendingTransition(0, 0);
            finish();
        } else {
            Log.i("lcsd off", " Start activity start");
            startActivity(new Intent(pushStartActivity.this, StartActivity.class));
            finish();
        }
    }
}
