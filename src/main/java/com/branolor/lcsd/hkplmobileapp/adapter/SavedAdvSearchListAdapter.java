package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.AdvSearchParmClass;
import com.branolor.lcsd.hkplmobileapp.catalog.SavedAdvancedSearchMainFragment;

import java.util.ArrayList;

/**
 * Lists saved advanced searches by key. Removing and opening are delegated to the parent fragment
 * by position.
 */
public class SavedAdvSearchListAdapter extends BaseAdapter {

	private Activity mcontext;
	private int page;
	private ArrayList<AdvSearchParmClass> AdvSearchParmClassList;
	private int font_size;
	private LayoutInflater inflater;
	private SavedAdvancedSearchMainFragment parent_fragment;
    private final HkplMobileGlob mGlobal;


	public static class ViewHolder {
		public TextView title;
		public ImageButton button;
		public int position;
	}

	public SavedAdvSearchListAdapter(SavedAdvancedSearchMainFragment parent_fragment,Activity context,
			ArrayList<AdvSearchParmClass> AdvSearchParmClassList, int font_size) {

		this.AdvSearchParmClassList = AdvSearchParmClassList;
		this.inflater = context.getLayoutInflater();
		this.parent_fragment = parent_fragment;
        mGlobal = (HkplMobileGlob) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return AdvSearchParmClassList.size();
	}

	@Override
	public Object getItem(int position) {
		return AdvSearchParmClassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied by
		// ListView is null.
		final AdvSearchParmClass aspc = AdvSearchParmClassList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.saved_adv_search_list_item, null);
			// Links two ViewHolder to the XML layout
			holder.title = (TextView) convertView
					.findViewById(R.id.search_results_remove_term_title);
			holder.button = (ImageButton) convertView
					.findViewById(R.id.search_results_remove_term_remove_button);
			// This is recorded only at inflation, so on a recycled view it can belong to an
			// earlier row. The listeners below use the captured position instead.
			holder.position = position;
			// store holder with this view
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the click actions to the row's current position
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent_fragment.RemoveKey(position);
			}
		});
		holder.title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				parent_fragment.OpenAdvSearch(position);
			}
		});

		String key = aspc.key;

		holder.title.setText(key);
		// The size comes from the app-wide HkplMobileGlob.fontSize, read on every bind, so a
		// changed setting shows on the next redraw.
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		return convertView;
	}

}
