/*
 * Feeds a user list's book items into the shared cover list. The base class numbers rows, loads
 * covers and draws the row; each getter here only returns one field of a UserBookListItem.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import com.branolor.lcsd.hkplmobileapp.catalog.UserBookListActivity;
import com.branolor.lcsd.hkplmobileapp.common.UserBookListItem;

import java.util.ArrayList;

/**
 * Shows one list page of a user list's books, as CoverListAdapter does.
 */
public class UserBookListAdapter extends CoverListAdapter<UserBookListItem> {

	/**
	 * listPage counts from 1 and fontSize is the title size in dip; both go unchanged to the base
	 * class.
	 */
	public UserBookListAdapter(UserBookListActivity context, ArrayList<UserBookListItem> values, int listPage, int fontSize) {
		super(context, values, listPage, fontSize);
	}

	@Override
	protected String getTitle(UserBookListItem item) {
		return item.getTitle();
	}

	@Override
	protected String getAuthor(UserBookListItem item) {
		return item.getAuthor();
	}

	@Override
	protected String getPublication(UserBookListItem item) {
		return item.getPublication();
	}

	@Override
	protected String getType(UserBookListItem item) {
		return item.getType();
	}

	@Override
	protected String getImageLink(UserBookListItem item) {
		return item.getImageLink();
	}
}
