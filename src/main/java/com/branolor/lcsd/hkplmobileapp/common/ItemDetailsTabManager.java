package com.branolor.lcsd.hkplmobileapp.common;

import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

/**
 * Tabs of the item details (general, copies). When the details arrive, ItemDetailsActivity
 * switches to copies and straight back to general; the general fragment is then detached and
 * attached again, so its view is created anew and reads the details. Each switch is carried out
 * at once, so the copies fragment has hidden the buttons before the activity shows them again.
 */
public class ItemDetailsTabManager extends TabManager {
	private final FragmentActivity mActivity;

	public ItemDetailsTabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		super(activity, tabHost, containerId);
		mActivity = activity;
	}

	@Override
	public void onTabChanged(String tabId) {
		super.onTabChanged(tabId);
		mActivity.getSupportFragmentManager().executePendingTransactions();
	}
}
