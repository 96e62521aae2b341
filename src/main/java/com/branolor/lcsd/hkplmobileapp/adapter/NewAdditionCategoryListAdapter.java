/*
 * Flattens new-addition categories into a single list with section headers. Each item is copied
 * into a map, and group() then reorders the maps by their group value. A header map holding only
 * the group name is inserted before each run of items. getView draws header rows on a light grey
 * background, and getRelativePosition turns a list position into an index that skips headers.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionCategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAdditionCategoryListAdapter extends
		ArrayAdapter<NewAdditionCategoryItem> {

	public static class ViewHolder {
		public TextView name;
		public int position;
	}

	private List<Map<String, Object>> mData;
	private LayoutInflater vi;
	private int fontSize;

	public NewAdditionCategoryListAdapter(Context context,
			ArrayList<NewAdditionCategoryItem> values, int fontSize) {
		super(context, 0, values);
		this.fontSize = fontSize;
		init(values);
		// group() reads the mData field rather than its argument, so it must run after init has
		// filled that field.
		mData = this.group(mData);
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void init(ArrayList<NewAdditionCategoryItem> lst) {
		mData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lst.size(); i++) {
			addItem(lst.get(i));
		}
	}

	public void addItem(NewAdditionCategoryItem item) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("pkey", item.getPkey());
		temp.put("name", item.getName());
		temp.put("code", item.getCode());
		temp.put("group", item.getGroup());
		temp.put("list", item);
		this.mData.add(temp);
		
	}
	
	/**
	 * Groups keep first-appearance order and items keep their order within a group. Items a1(A),
	 * b2(B), a3(A) become [header A, a1, a3, header B, b2].
	 */
	private List<Map<String, Object>> group(List<Map<String, Object>> list) {

		List<String> headers = new ArrayList<String>();
		List<List<Map<String, Object>>> groupedData = new ArrayList<List<Map<String, Object>>>();

		// seperate data into group
		for (Map<String, Object> map : mData) {
			if (headers.indexOf((String) map.get("group")) == -1) {
				headers.add((String) map.get("group"));
				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				groupedData.add(tempList);
			}
			groupedData.get(headers.indexOf((String) map.get("group"))).add(
					map);
		}

		// add group header as an item
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
		for (List<Map<String, Object>> gml : groupedData) {
			Map<String, Object> temp = new HashMap<String, Object>();
			// A header map has no "name" or "list" key, so getItem returns null for header
			// positions.
			temp.put("header", (String) gml.get(0).get("group"));
			newList.add(temp);
			for (Map<String, Object> ml : gml) {
				newList.add(ml);
			}
		}

		return newList;
	}

	@Override
	public int getViewTypeCount() {
		// Each position is its own view type, with at least 1 so an empty list still reports a
		// valid count. A row view is therefore reused only at its own position.
		return Math.max(1, mData.size());
	}

	@Override
	public int getItemViewType(int pos) {
		return pos;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public NewAdditionCategoryItem getItem(int position) {
		// Returns null for header rows.
		return (NewAdditionCategoryItem) mData.get(position).get("list");
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v;

		if (convertView == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.new_addition_category_item, null);
			holder.name = (TextView) v
					.findViewById(R.id.new_addition_category_item_name);
			holder.position = position;

			// Add titles to seperate sections
			if (mData.get(position).get("header") != null) {
				// The grey background is set only on inflation. This still fits, because views are
				// recycled only into the same position.
				holder.name.setBackgroundColor(Color.LTGRAY);
			}

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// Item rows have a name; header rows fall through to the "header" branch.
		if (mData.get(position).get("name") != null) {
			holder.name.setText(Html.fromHtml(mData.get(position).get("name")
					.toString()));

			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		} else {
			if (mData.get(position).get("header") != null) {
				holder.name.setText(Html.fromHtml(mData.get(position)
						.get("header").toString()));
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				holder.name.setBackgroundColor(Color.LTGRAY);
			}
		}

		return v;
	}
	
	// accounts for getting detail by item position (ignores headers) 
		public int getRelativePosition(int pos) {
			int realPos = 0;
			for(int i=0;i<=pos;i++) {
				if(mData.get(i).get("header") != null) {
					realPos++;
				}
			}
			return pos - realPos;
		}

}
