/*
 * Binds a list of GroupItem entries to single text rows, rendering each name as HTML. Sub-items
 * get a left indent and top-level items get a top gap. Each bind sets the text size from the
 * constructor's font size and then passes the view to DisplayUtil.changeFontSize.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.GroupItem;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.List;

public class GroupRenewListAdapter extends ArrayAdapter<GroupItem> {

	private Context context;
	// Items to be output
	private List<GroupItem> groupItemsList;
	private LayoutInflater vi;

	/**
	 * Text size in dip, applied on every bind.
	 */
	int fontSize;

	// Class defines for holding item tag
	static class ViewHolder {
		TextView text;
	}

	// Constructor
	public GroupRenewListAdapter(Context context, int textViewResourceId, List<GroupItem> inputItems, int inputFontSize) {

		super(context, textViewResourceId, inputItems);
		this.context = context;
		this.groupItemsList = inputItems;
		this.fontSize = inputFontSize;
		// Fetched once and reused for every inflated row.
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Overriding necessary functions for managing our own view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// get input item
		GroupItem currentItem = groupItemsList.get(position);

		// If UI not inflated
		if (convertView == null) {
			convertView = vi.inflate(R.layout.group_renew_item, null);

			// init layout field view
			holder = new ViewHolder();

			holder.text = (TextView)convertView.findViewById(R.id.group_item_name);

			// The holder is stored on the view so recycled rows skip the findViewById lookup.
			convertView.setTag(holder);


		}

		// Modify value for holder to the UI
		holder = (ViewHolder)convertView.getTag();
		holder.text.setText(Html.fromHtml(currentItem.getName()));

		// setPadding takes pixels, so a sub-item is indented 20px left and a top-level item gets
		// 10px above; every branch resets all four sides, which clears leftovers on recycled
		// views.
		if (currentItem.isSub()) {
			holder.text.setPadding(20, 0, 0, 0);
		} else {
			holder.text.setPadding(0, 10, 0, 0);
		}

		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		DisplayUtil dutil = new DisplayUtil(context);
		// Runs after the explicit size is set, so whatever DisplayUtil applies comes last.
		dutil.changeFontSize(holder.text);
		return convertView;
	}

}
