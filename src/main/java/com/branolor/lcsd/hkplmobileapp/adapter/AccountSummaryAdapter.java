/*
 * Shows one row per card, with the card's title and a status icon. "Y" in the matching entry of
 * the checked list shows the pwd_ok icon; any other value shows pwd_unknown. Row count and titles
 * both come from the list passed as card_no. Titles are resized through DisplayUtil only when the
 * global font size offset is not zero.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSummaryAdapter extends BaseAdapter{
	private List<String> card_name;
	private List<String> card_no;
	/**
	 * One empty map per card. It is kept only so that getCount matches the number of cards.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Parallel to the card list by position, holding "Y" or another value for each card.
	 */
	private List<String> checkedList;
	private Context context;
	private LayoutInflater mInflater;
	private int selectedItem = -1;
	private int selectedIdx = -1;
	private boolean isSingleMode = false;
	private final HkplMobileGlob mGlobal;

	
	public AccountSummaryAdapter(Context context, List<String> card_no, ArrayList<String> cardName, int selectedIdx, List<String> mcheckedList) {
		this.mGlobal = (HkplMobileGlob)context.getApplicationContext();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		// Row titles come from the list given as card_no.
		this.card_name = card_no;
		this.selectedIdx = selectedIdx;
		this.checkedList = mcheckedList;
		init(cardName);
	}
	
	/**
	 * Builds one placeholder per entry of card_name. For example, three cards give three rows.
	 */
	private void init(ArrayList<String> cardName) {
		mData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < card_name.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			mData.add(map);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so callers must work from the row
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.account_summary_selection_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.common_list_selection_title);
			holder.img_status = (ImageView) convertView.findViewById(R.id.img_status);
			convertView.setTag(holder);
			holder.position = position;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// checkedList must have at least as many entries as there are cards, or get throws
		// IndexOutOfBoundsException.
		if(checkedList.get(position).toString().equals("Y")){
			holder.img_status.setImageResource(R.drawable.pwd_ok);
		} else {
			holder.img_status.setImageResource(R.drawable.pwd_unknown);
		}

		holder.title.setText(card_name.get(position).toString());
		
		holder.img_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
 		// Title resizing is skipped when the global font size offset is zero.
 		if (!(mGlobal.fontSizeDiff != 0)) return convertView;
		DisplayUtil displayUtil = new DisplayUtil(context);
		displayUtil.changeFontSize(holder.title);

		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public ImageView img_status;
		public String isChecked;
		public int position;
	}

}
