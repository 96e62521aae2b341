/*
 * Hands off to CustmapActivity: once its host activity is created, it starts that screen with all
 * transitions turned off. It must be attached to a SlidingActivity.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

public class LibInfoMainFragment extends Fragment {


    private SlidingActivity mActivityListener; // Parent Activity
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    @SuppressWarnings("unused")
    private SharedPreferences.Editor editor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivityListener = (SlidingActivity) activity;
        } catch (ClassCastException e) {
            // Any other host fails attach with a new ClassCastException that carries no message.
            throw new ClassCastException();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		/*-----------------------------------------------------------
		 * Get Intent  : Parent Activity
		 * Send a intent to Custmap Activity
		 *-----------------------------------------------------------
		 */
        Intent in = new Intent(this.mActivityListener, CustmapActivity.class);

        // Together with overridePendingTransition(0, 0) on the host below, this keeps both sides
        // of the switch unanimated.
        in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(in);
        mActivityListener.overridePendingTransition(0, 0);

    }

}
