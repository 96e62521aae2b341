/*
 * Feeds an expandable list of new-addition categories. Group headers come from a list of titles,
 * and child labels come from a map keyed by those titles. A second map with the same keys supplies
 * each child's category code. When a child row is bound, the owning fragment, which must be a
 * NewAdditionCategoryListFragment, checks that code against the bookmark list to pick a filled or
 * empty star. A star click hands the group and child positions back to the fragment.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.NewAdditionCategoryListFragment;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionCategoryItem;

import java.util.HashMap;
import java.util.List;

public class NewAdditionCategoryExpListAdapter extends BaseExpandableListAdapter {

	private Activity _context;
	private List<String> _listDataHeader; // header titles

	/**
	 * Stored as given and read on every child bind, so the star reflects the list's contents at
	 * draw time.
	 */
	List<String>	BookmarkList;
	Fragment fragment;
	/**
	 * Must hold the same keys and child order as the label map, because the code is read at the
	 * same child index.
	 */
	HashMap<String, List<NewAdditionCategoryItem>> listChildDataObject;
	private HkplMobileGlob mGlobal;
	
	// child data in format of header title, child title
	private HashMap<String, List<String>> _listDataChild;

	public NewAdditionCategoryExpListAdapter(Activity context,
			List<String> listDataHeader,
			HashMap<String, List<String>> listChildData, Fragment fragment,
			List<String> BookmarkList, HashMap<String, List<NewAdditionCategoryItem>> listChildDataObject) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.fragment = fragment;
		this.listChildDataObject = listChildDataObject;
		this.BookmarkList = BookmarkList;
		mGlobal = (HkplMobileGlob)context.getApplicationContext();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Every header must have an entry in the child map, or get returns null and the chained
		// call throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds reports false accordingly.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// All child rows use one layout, so any recycled child view can be reused as is.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);
		// Font size comes from the shared static HkplMobileGlob.fontSize rather than a per-adapter
		// value.
		txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		
		ImageView starIcon = (ImageView) convertView
				.findViewById(R.id.icon_star);
		
		
		 String key = _listDataHeader.get(groupPosition);
		String code = listChildDataObject.get(key).get(childPosition).getCode();

		
		// A bookmarked code shows the yellow star with the "remove" description; otherwise the
		// grey star with the "add" description.
		if (((NewAdditionCategoryListFragment)fragment).BookmarkExists(BookmarkList, code)) {
			starIcon.setImageResource(R.drawable.icon_star_y);
			starIcon.setContentDescription(_context.getResources().getString(R.string.access_remove_favorite));
		} else {
			starIcon.setImageResource(R.drawable.icon_star_g);
			starIcon.setContentDescription(_context.getResources().getString(R.string.access_add_favorite));
		}

		// The listener is set on every bind so a recycled star reports the positions of the row it
		// now shows.
		starIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((NewAdditionCategoryListFragment)fragment).BookMarkItem(groupPosition, childPosition);
			}

		});

		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		ImageView arrowIcon = (ImageView) convertView
				.findViewById(R.id.icon_arrow);

		// The arrow points up while the group is expanded and down while collapsed.
		if (isExpanded)
			arrowIcon.setImageResource(R.drawable.arrow_up);
		else
			arrowIcon.setImageResource(R.drawable.arrow_down);

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);

		lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		LinearLayout group_bg = (LinearLayout)convertView.findViewById(R.id.group_bg);
		
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		// The template colour is applied to both the label and its background on every bind.
		mGlobal.MA_GetTemplateColor(lblListHeader, true, false, "N");
		mGlobal.MA_GetTemplateColor(group_bg, true, false, "N");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's click listener.
		return true;
	}
}
