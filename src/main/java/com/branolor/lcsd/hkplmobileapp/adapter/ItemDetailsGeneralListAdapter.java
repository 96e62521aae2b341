/*
 * Renders a catalog record's detail rows, one per ItemDetailsInfoItem, as a title above a column
 * of value TextViews built in code. The constructor wraps each input item in a one-entry map in
 * mData, or in an empty map when the item has no values, and getView and getCount read only mData.
 * A value with a link becomes a highlighted tap that passes its label and link to the host
 * activity's preformSearch. A row of type "Location" opens LibraryBranchActivity.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.LibraryBranchActivity;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailsGeneralListAdapter extends ArrayAdapter<ItemDetailsInfoItem> {

	/**
	 * One map per input item, in input order. The "item" key is present only when that item has at
	 * least one value, so a missing key marks a row that is drawn blank.
	 */
	private List<Map<String, ItemDetailsInfoItem>> mData;
	private LayoutInflater vi;
	private ItemDetailsActivity mActivityListener;
	private int fontSize;

	public static class ViewHolder {
		public TextView title;
		public LinearLayout content;
		public int position;
	}

	public ItemDetailsGeneralListAdapter(Context context, ArrayList<ItemDetailsInfoItem> queryResults, ItemDetailsActivity listener,
			int fontSizeIn) {
		super(context, 0, queryResults);
		mActivityListener = listener;
		fontSize = fontSizeIn;
		init(queryResults);
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void init(ArrayList<ItemDetailsInfoItem> queryResults) {
		mData = new ArrayList<Map<String, ItemDetailsInfoItem>>();

		for (int i = 0; i < queryResults.size(); i++) {
			addItem(queryResults.get(i));
		}
	}

	/**
	 * Appends only to mData, which is what getCount and getView read. The ArrayAdapter's own list
	 * is left unchanged.
	 */
	public void addItem(ItemDetailsInfoItem item) {
		Map<String, ItemDetailsInfoItem> itemMap = new HashMap<String, ItemDetailsInfoItem>();
		// An item with no values still takes a row, so positions stay aligned with the input list.
		if (item.getValueList().size() > 0) {
			itemMap.put("item", item);
		}
		mData.add(itemMap);
	}

	public int getListMaxSize() {
		return mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Content is filled only when a view is first inflated. This is enough because
		// getItemViewType gives each position its own type, so any convertView handed back was
		// built for this same position.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = vi.inflate(R.layout.item_details_general_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_details_general_list_item_title);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_details_general_list_item_content);
			holder.position = position;
			convertView.setTag(holder);

			if (mData.get(position).get("item") == null)
				return convertView;

			// fill content
			if (mData.get(position).get("item").getLabel().toString() != null)
				holder.title.setText(Html.fromHtml(mData.get(position).get("item").getLabel().toString()));

			if (mData.get(position).get("item").getValueList() != null && mData.get(position).get("item").getValueList().size() > 0) {
				for (int i = 0; i < mData.get(position).get("item").getValueList().size(); i++) {
					TextView content = new TextView(mActivityListener);
					content.setText(Html.fromHtml(mData.get(position).get("item").getValueList().get(i).getLabel()));
					content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

					// Each loop pass creates its own label and one-element link list for the
					// listener to capture, so every value searches with its own data.
					String searchText = mData.get(position).get("item").getValueList().get(i).getLabel();
					final ArrayList<String> searchLink = new ArrayList<String>();
					searchLink.add(mData.get(position).get("item").getValueList().get(i).getLink());

					if (!mData.get(position).get("item").getValueList().get(i).getLink().equals("")) {
						content.setTextColor(mActivityListener.getResources().getColor(R.color.selected));

						content.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mActivityListener.preformSearch(searchText, searchLink);
							}
						});
					}

					if (mData.get(position).get("item").getType().equals("Location")) {
						content.setTextColor(mActivityListener.getResources().getColor(R.color.selected));
					}
					holder.content.addView(content);
				}
			}

			// A tap on a Location row sends only the label of its first value, under the
			// "locations" key. A value exists here because rows without values returned earlier.
			if (mData.get(position).get("item").getType().equals("Location")) {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivityListener, LibraryBranchActivity.class);

						Bundle extras = new Bundle();
						extras.putString("locations",
								mData.get(position).get("item").getValueList().get(0).getLabel());

						intent.putExtras(extras);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						mActivityListener.startActivity(intent);
						mActivityListener.overridePendingTransition(0, 0);
					}
				});
			}

		} else {
			// Get holder of current view
			ViewHolder holder = (ViewHolder) convertView.getTag();

		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Equals the row count because every position is its own type. Math.max keeps it at least
		// 1, since ListView needs a positive type count even when the adapter is empty.
		return Math.max(1, mData.size());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ItemDetailsInfoItem getItem(int position) {
		return null;
	}
}
