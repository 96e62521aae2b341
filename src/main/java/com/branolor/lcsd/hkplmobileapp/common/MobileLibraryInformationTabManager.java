package com.branolor.lcsd.hkplmobileapp.common;

import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

/**
 * Tabs of a mobile library's details (today, this week).
 */
public class MobileLibraryInformationTabManager extends TabManager {

	public MobileLibraryInformationTabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
	}
}
