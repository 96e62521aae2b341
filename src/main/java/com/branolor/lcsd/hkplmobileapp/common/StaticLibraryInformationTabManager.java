package com.branolor.lcsd.hkplmobileapp.common;

import android.os.Bundle;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Tabs of a library's details (general, opening hours, services and facilities).
 */
public class StaticLibraryInformationTabManager extends TabManager {

	public StaticLibraryInformationTabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
	}

	/**
	 * Same as addTab, for a class given as Class<?>; it must be a Fragment.
	 */
	@SuppressWarnings("unchecked")
	public void addTabNew(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		addTab(tabSpec, (Class<? extends Fragment>) clss, args);
	}
}
