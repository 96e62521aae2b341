package com.branolor.lcsd.hkplmobileapp.adapter;

import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchResultsActivity;
import com.branolor.lcsd.hkplmobileapp.common.SearchResultsListRemoveItem;

import java.util.ArrayList;

/**
 * Lists the terms of the current search. A term's remove button adds its link (the value) to the
 * activity's remove terms and reloads the results as a filter search from page 1. Without
 * canRemoveKeyword, the term that is the typed keyword has no remove button.
 */
public class SearchResultsRemoveTermListAdapter extends ArrayAdapter<SearchResultsListRemoveItem> {

	private ArrayList<SearchResultsListRemoveItem> removeTermList;
	private SearchResultsActivity mActivity;
	private boolean canRemoveKeyword;

	public static class ViewHolder {
		public TextView title;
		public ImageButton button;
	}

	public SearchResultsRemoveTermListAdapter(SearchResultsActivity context,
			ArrayList<SearchResultsListRemoveItem> removeTermList, SearchResultsActivity activity,
			boolean canRemoveKeyword) {
		super(context, 0, removeTermList);
		this.removeTermList = removeTermList;
		this.mActivity = activity;
		this.canRemoveKeyword = canRemoveKeyword;
	}

	/**
	 * The list fragment is retained across recreation, so the new activity replaces the old one.
	 */
	public void updateActivityReference(SearchResultsActivity activity) {
		this.mActivity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SearchResultsListRemoveItem item = removeTermList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.saved_adv_search_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.search_results_remove_term_title);
			holder.button = (ImageButton) convertView.findViewById(R.id.search_results_remove_term_remove_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(Html.fromHtml(item.getKey()));
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		if (!canRemoveKeyword && item.getKey().trim().equals(mActivity.getInputKeyword().trim())) {
			holder.button.setVisibility(View.INVISIBLE);
		} else {
			holder.button.setVisibility(View.VISIBLE);
		}

		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getSearchResultsFilterRemoveTerm().add(item.getValue());
				mActivity.setSearchMethod(mActivity.getString(R.string.search_method_filter_search));
				mActivity.setTargetPage(1);
				mActivity.setCurrentListPage(1);
				mActivity.refreshSearchResults(true);
			}
		});

		return convertView;
	}
}
