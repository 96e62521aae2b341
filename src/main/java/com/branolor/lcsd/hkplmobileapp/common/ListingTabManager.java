package com.branolor.lcsd.hkplmobileapp.common;

import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

/**
 * Tabs of the listing page (new additions, user lists).
 */
public class ListingTabManager extends TabManager {

	public ListingTabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
	}
}
