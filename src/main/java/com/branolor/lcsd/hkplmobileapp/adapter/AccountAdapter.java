/*
 * Fills each row of an account list from an AccountItem: sequence number, name, type, date, fee,
 * balance and a pay checkbox. The selected rows live in AccountFragment.payList, keyed by
 * assessment ID. Tapping a checkbox calls the fragment's selectItem or disselectItem, and each
 * bind sets the icon and the spoken label from whether the ID is in that list. Data text uses the
 * font size given to the constructor. The field labels are resized to the global font size only
 * when the global size offset is not zero.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.AccountItem;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.myaccount.AccountFragment;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<AccountItem> {
	/**
	 * When true, every row hides its checkbox, whatever the item's enabled flag says.
	 */
	private Boolean mPaymentBlock = false ;
	private ArrayList<AccountItem> items;
	private AccountFragment mlAct;
	/**
	 * Text size in sp for the data fields. The static HkplMobileGlob.fontSize is used for the
	 * field labels instead.
	 */
	private int fontSize;
	private Activity activity;
	private final HkplMobileGlob mGlobal;
	private LayoutInflater inflater;

	/**
	 * Caches the view lookups for an inflated row, so a recycled row skips findViewById for these
	 * fields.
	 */
	static class ViewHolder {
		TextView seq;
		TextView title;
		TextView type;
		TextView date;
		TextView fee;
		TextView balance;
		ImageView checkbox;
	}

	public AccountAdapter(Activity a, ArrayList<AccountItem> items , int FontSize, AccountFragment mlAct,Boolean mPaymentBlock) {
		super(a, 0, items);
		this.activity = a;
		this.items = items;
		this.fontSize = FontSize;
		this.mlAct = mlAct;
		this.mPaymentBlock = mPaymentBlock;
		this.mGlobal = (HkplMobileGlob)a.getApplicationContext();
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final AccountItem item = items.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_account_item, null);
			viewHolder = new ViewHolder();
			viewHolder.seq = (TextView) convertView.findViewById(R.id.account_item_seq);
			viewHolder.title = (TextView) convertView.findViewById(R.id.account_item_title_text);
			viewHolder.type = (TextView) convertView.findViewById(R.id.account_item_type_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.account_item_date_text);
			viewHolder.fee = (TextView) convertView.findViewById(R.id.account_item_fee_text);
			viewHolder.balance = (TextView) convertView.findViewById(R.id.account_item_balance_text);
			viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.btn_pay_item);
			// Starting label for the checkbox in the current language. Every bind below sets it
			// again from the selection state.
			if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
				viewHolder.checkbox.setContentDescription("選擇");
			else
				viewHolder.checkbox.setContentDescription("check");

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(viewHolder.seq != null) {
			// The sequence number is 1-based: position 0 shows "1".
			viewHolder.seq.setText(Integer.toString(position + 1));
			viewHolder.seq.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if(viewHolder.title != null) {
			// Name and type go through Html.fromHtml, so markup in them is rendered rather than
			// shown as text.
			viewHolder.title.setText(Html.fromHtml(item.getName()));
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if(viewHolder.type != null) {
			viewHolder.type.setText(Html.fromHtml(item.getType()));
			viewHolder.type.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if(viewHolder.date != null) {
			viewHolder.date.setText(item.getDate());
			viewHolder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if(viewHolder.fee != null) {
			viewHolder.fee.setText(item.getFee());
			viewHolder.fee.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		if(viewHolder.balance != null) {
			viewHolder.balance.setText(item.getBalance());
			viewHolder.balance.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}

		// The listener is set again on every bind because a recycled row would otherwise still act
		// on the item it showed before.
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _assessmentId = item.getAssessmentId();
				// Toggles this item's assessment ID: a tap removes it if it is already in payList
				// and adds it otherwise.
				if (mlAct.payList.contains(_assessmentId)) {
					mlAct.disselectItem(_assessmentId, item);
				} else {
					mlAct.selectItem(_assessmentId, item);
				}
			}
		});

		// Only the exact string "true" shows the checkbox; any other value, including "TRUE",
		// hides it.
		if(!item.getEnabled().equals("true")){
			viewHolder.checkbox.setVisibility(View.GONE);
		}else{
			viewHolder.checkbox.setVisibility(View.VISIBLE);
		}
		if(mPaymentBlock) viewHolder.checkbox.setVisibility(View.GONE);

		String _assessmentId = item.getAssessmentId();

		// A null payList counts as nothing selected, so the row shows the unchecked icon.
		if (mlAct.payList != null && mlAct.payList.contains(_assessmentId)) {
			viewHolder.checkbox.setImageResource(R.drawable.icon_checked);
			if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
				viewHolder.checkbox.setContentDescription("取消選擇");
			else
				viewHolder.checkbox.setContentDescription("uncheck");
		} else {
			viewHolder.checkbox.setImageResource(R.drawable.icon_check);
			if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
				viewHolder.checkbox.setContentDescription("選擇");
			else
				viewHolder.checkbox.setContentDescription("check");
		}

		// With a zero global font offset the label views keep their layout size, so the method
		// returns here.
		if (!(mGlobal.fontSizeDiff != 0)) return convertView;

		TextView fontSizeTV = (TextView) convertView.findViewById(R.id.account_item_title);
		setFont(fontSizeTV);

		fontSizeTV = (TextView) convertView.findViewById(R.id.account_item_type_title);
		setFont(fontSizeTV);

		fontSizeTV = (TextView) convertView.findViewById(R.id.account_item_date_title);
		setFont(fontSizeTV);

		fontSizeTV = (TextView) convertView.findViewById(R.id.account_item_fee_title);
		setFont(fontSizeTV);

		fontSizeTV = (TextView) convertView.findViewById(R.id.account_item_balance_title);
		setFont(fontSizeTV);

		return convertView;
	}

	/**
	 * Uses the static global font size, not the size given to the constructor.
	 */
	private void setFont(TextView textview) {
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
	}
}
