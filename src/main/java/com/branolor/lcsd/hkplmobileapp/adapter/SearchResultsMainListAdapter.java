/*
 * Feeds search result items into the shared cover list. The base class numbers rows from the list
 * page, downloads covers and draws each row, while each getter here hands it one field of a
 * SearchResultsListItem.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import com.branolor.lcsd.hkplmobileapp.catalog.SearchResultsActivity;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListItem;

import java.util.ArrayList;

/**
 * Shows one list page of search results, as CoverListAdapter does.
 */
public class SearchResultsMainListAdapter extends CoverListAdapter<SearchResultsListItem> {

	/**
	 * listPage counts from 1 and fontSize is the title size in dip; both pass straight to the base
	 * class, which also copies the values into its own list.
	 */
	public SearchResultsMainListAdapter(SearchResultsActivity context, ArrayList<SearchResultsListItem> values, int listPage, int fontSize) {
		super(context, values, listPage, fontSize);
	}

	@Override
	protected String getTitle(SearchResultsListItem item) {
		return item.getTitle();
	}

	@Override
	protected String getAuthor(SearchResultsListItem item) {
		return item.getAuthor();
	}

	@Override
	protected String getPublication(SearchResultsListItem item) {
		return item.getPublication();
	}

	@Override
	protected String getType(SearchResultsListItem item) {
		return item.getType();
	}

	@Override
	protected String getImageLink(SearchResultsListItem item) {
		return item.getImageLink();
	}
}
