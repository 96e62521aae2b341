/*
 * Renders the user's checkouts in one of two row layouts, chosen once at construction by the
 * renewable flag. In renewable mode each row has a check image; tapping it adds or removes the
 * item's barcode through the CheckoutsMainFragment given as fragment. The image is drawn checked
 * when that fragment's renewBarcode contains the barcode. In non-renewable mode the row shows the
 * renewal reason instead, at fontSize dp and red when highLightOverdue is set. In both modes rows
 * are numbered from 1, the name is rendered as HTML, and overdue items get the overdue text and a
 * red due date.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;

import java.util.List;

public class CheckoutMainListAdapter extends ArrayAdapter<CheckoutItem> {

	Activity activity;
	private LayoutInflater vi;
	private List<CheckoutItem> checkouts;

	private HkplMobileGlob mGlobal;
	
	/**
	 * Fixed for the adapter's lifetime, so every recycled convertView carries the holder type this
	 * mode expects when getTag is cast.
	 */
	private boolean renewable;
	/**
	 * Cast to CheckoutsMainFragment in renewable mode, so it must be of that type whenever
	 * renewable is true.
	 */
	private Fragment fragment;
	private boolean highLightOverdue;
	/**
	 * Text size in dp, applied only to the renewal reason.
	 */
	private int fontSize;
	
	/**
	 * Holds the renewable row's views, including the check image used for selection.
	 */
	static class RenewableViewHolder {
		TextView number;
		TextView name;
		TextView barcode;
		TextView dueDate;
		TextView renewalTimes;

		public TextView barcodeLabel;
		public TextView dueDateLabel;
		public TextView renewalTimesLabel;

		ImageView checkbox;
	}
	
	/**
	 * Holds the non-renewable row's views, including the text for the renewal reason.
	 */
	static class NonRenewableViewHolder {
		TextView number;
		TextView name;
		TextView barcode;
		TextView dueDate;
		TextView renewalTimes;

		TextView renewableReason;
		TextView barcodeLabel;
		TextView dueDateLabel;
		TextView renewalTimesLabel;

	}

	public CheckoutMainListAdapter(Activity activity, int resourceId, List<CheckoutItem> checkouts, Fragment fragment, boolean renewable, boolean highLightOverdue, int fontSize) {
		super(activity, resourceId, checkouts);
		
		this.checkouts = checkouts;
		this.renewable = renewable;
		this.fragment = fragment;
		this.highLightOverdue = highLightOverdue;
		this.fontSize = fontSize;
		vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();

	}

	/**
	 * Returns the same list object the adapter was built with.
	 */
	public List<CheckoutItem> getCheckoutItemList() {
		return checkouts;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		
		// Declared final so the click handler below acts on this row's item.
		final CheckoutItem checkoutItem = checkouts.get(pos);

		RenewableViewHolder renwableHolder;
		NonRenewableViewHolder nonRenwableHolder;

		if(renewable){
			if (convertView == null) {

				convertView = vi.inflate(R.layout.checkout_renewable_item, null);
				renwableHolder = new RenewableViewHolder();
				renwableHolder.number = convertView.findViewById(R.id.checkout_renewable_item_number);
				renwableHolder.name = convertView.findViewById(R.id.checkout_renewable_item_name);
				renwableHolder.barcode = convertView.findViewById(R.id.checkout_renewable_barcode);
				renwableHolder.dueDate = convertView.findViewById(R.id.checkout_renewable_due_date);
				renwableHolder.renewalTimes = convertView.findViewById(R.id.checkout_renewable_renewalTimes);

				renwableHolder.barcodeLabel = convertView.findViewById(R.id.checkout_renewable_item_barcode);
				renwableHolder.dueDateLabel = convertView.findViewById(R.id.checkout_renewable_item_due_date);
				renwableHolder.renewalTimesLabel = convertView.findViewById(R.id.checkout_renewable_item_renewal);
				renwableHolder.checkbox = (ImageView) convertView.findViewById(R.id.checkout_renewable_checkbox);
				convertView.setTag(renwableHolder);

			} else {
				renwableHolder = (RenewableViewHolder) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled row toggles the barcode of the
			// item it now shows. If renewBarcode already contains the barcode, the tap deselects
			// it; otherwise the tap selects it.
			renwableHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckoutsMainFragment mainFragment = (CheckoutsMainFragment) fragment;
					String selectedBarcode = checkoutItem.getBarcode();
					if (mainFragment.renewBarcode.contains(selectedBarcode)){
						mainFragment.disselectItem(selectedBarcode);
					}else{
						mainFragment.selectItem(selectedBarcode);
					}
				}
			});

			CheckoutsMainFragment mainFragment = (CheckoutsMainFragment) fragment;
			String barcode = checkoutItem.getBarcode();
			// Reflects the fragment's selection on each bind: checked when renewBarcode contains
			// the barcode, unchecked otherwise, and also unchecked when renewBarcode is null.
			if (mainFragment.renewBarcode != null && mainFragment.renewBarcode.contains(barcode)){
				renwableHolder.checkbox.setImageResource(R.drawable.icon_checked);
			}else {
				renwableHolder.checkbox.setImageResource(R.drawable.icon_check);
			}
			// One-based numbering: position 0 shows "1." and position 9 shows "10.".
			renwableHolder.number.setText((position + 1) + ".");
			// The name is parsed as HTML, so markup in it is rendered rather than shown as tags.
			renwableHolder.name.setText(Html.fromHtml(checkoutItem.getName()));
			renwableHolder.barcode.setText(checkoutItem.getBarcode());
			renwableHolder.renewalTimes.setText(checkoutItem.getRenewalTimes());

			// Only the exact flag Y counts as overdue. The due date then gets the localized
			// overdue text in parentheses and turns red; the else branch sets it back to black so
			// recycled rows lose the red.
			if (checkoutItem.getOverdueFlag().equals("Y")){
				renwableHolder.dueDate.setText(checkoutItem.getDuedate() + " (" + getContext().getResources().getString(R.string.home_overdue_text) + ")");
				renwableHolder.dueDate.setTextColor(Color.RED);
			} else {
				renwableHolder.dueDate.setText(checkoutItem.getDuedate());
				renwableHolder.dueDate.setTextColor(Color.BLACK);
			}

			return convertView;

		} else {
			if (convertView == null) {

				convertView = vi.inflate(R.layout.checkout_nonrenewable_item, null);
				nonRenwableHolder = new NonRenewableViewHolder();
				nonRenwableHolder.number = convertView.findViewById(R.id.checkout_nonrenewable_item_number);
				nonRenwableHolder.name = convertView.findViewById(R.id.checkout_nonrenewable_item_name);
				nonRenwableHolder.barcode = convertView.findViewById(R.id.checkout_nonrenewable_barcode);
				nonRenwableHolder.dueDate = convertView.findViewById(R.id.checkout_nonrenewable_due_date);
				nonRenwableHolder.renewalTimes = convertView.findViewById(R.id.checkout_nonrenewable_renewalTimes);

				nonRenwableHolder.barcodeLabel = convertView.findViewById(R.id.checkout_nonrenewable_item_barcode);
				nonRenwableHolder.dueDateLabel = convertView.findViewById(R.id.checkout_nonrenewable_item_date);
				nonRenwableHolder.renewalTimesLabel = convertView.findViewById(R.id.checkout_nonrenewable_item_renewal);
				nonRenwableHolder.renewableReason = convertView.findViewById(R.id.checkout_nonrenewable_reason);
				convertView.setTag(nonRenwableHolder);

			} else {
				nonRenwableHolder = (NonRenewableViewHolder) convertView.getTag();
			}

			// The non-renewable layout shows the reason text in place of the check image.
			nonRenwableHolder.renewableReason.setText(checkoutItem.getRenewalReason());
			// In dp, matching the other adapters.
			nonRenwableHolder.renewableReason.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			// The reason turns red only when highLightOverdue was passed as true.
			if (highLightOverdue){
				nonRenwableHolder.renewableReason.setTextColor(Color.RED);
			}

			nonRenwableHolder.number.setText((position + 1) + ".");
			nonRenwableHolder.name.setText(Html.fromHtml(checkoutItem.getName()));
			nonRenwableHolder.barcode.setText(checkoutItem.getBarcode());
			nonRenwableHolder.renewalTimes.setText(checkoutItem.getRenewalTimes());

			// Same overdue rule as the renewable branch: flag Y adds the overdue text and red, and
			// anything else resets to black.
			if (checkoutItem.getOverdueFlag().equals("Y")){
				nonRenwableHolder.dueDate.setText(checkoutItem.getDuedate() + " (" + getContext().getResources().getString(R.string.home_overdue_text) + ")");
				nonRenwableHolder.dueDate.setTextColor(Color.RED);
			} else {
				nonRenwableHolder.dueDate.setText(checkoutItem.getDuedate());
				nonRenwableHolder.dueDate.setTextColor(Color.BLACK);
			}

			return convertView;
		}
		


	}

}
