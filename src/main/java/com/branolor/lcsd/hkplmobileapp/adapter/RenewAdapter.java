/*
 * Shows the outcome of a renewal attempt, one row per CheckoutItem, with a 1-based number, name,
 * due date, barcode and a status of renewed or failed. Rows reuse views through a ViewHolder, and
 * every bind reapplies the adapter's font size to all labels, including static captions.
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
import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;

import java.util.List;

public class RenewAdapter extends ArrayAdapter<CheckoutItem>{
	private Context context;
    int fontSize;
    private LayoutInflater vi;
	/**
	 * This is the same list passed to ArrayAdapter, and getView reads rows straight from it by
	 * position.
	 */
	private List <CheckoutItem> checkouts;
    static class ViewHolder{
        TextView number;
        TextView name;
        TextView dueDate;
        TextView barcode;
        TextView status;
        TextView renewalTimes;
        TextView textview01;
        TextView textview02;
        TextView renew_status_lb;
    }

    /**
     * resource is only passed to the superclass. getView always inflates R.layout.renew_item.
     */
    public RenewAdapter(Context context, int resource, List<CheckoutItem> checkouts, int fontSize) {
        super(context, resource, checkouts);
        this.context = context;
        this.checkouts = checkouts;
        this.fontSize = fontSize;

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CheckoutItem checkout = checkouts.get(position);
        ViewHolder holder;
        // The holder is built once per inflated row and stored as the view's tag. Reused views get
        // it back from the tag instead of calling findViewById again.
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(R.layout.renew_item, null);
            holder.number = (TextView) convertView.findViewById(R.id.renew_item_number);
            holder.name = (TextView) convertView.findViewById(R.id.renew_item_name);
            holder.dueDate = (TextView) convertView.findViewById(R.id.renew_due_date);
            holder.barcode = (TextView) convertView.findViewById(R.id.renew_barcode);
            holder.status = (TextView) convertView.findViewById(R.id.renew_status_content);
            holder.textview01 = (TextView) convertView.findViewById(R.id.Textview01);
            holder.textview02 = (TextView) convertView.findViewById(R.id.TextView02);
            holder.renew_status_lb = (TextView) convertView.findViewById(R.id.renew_status_lb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Positions are 0-based, so the first row shows "1".
        holder.number.setText(Integer.toString(position + 1));
        holder.name.setText(Html.fromHtml(checkout.getName()));
        holder.dueDate.setText(checkout.getDuedate());
        holder.barcode.setText(checkout.getBarcode());
        // isCheckedout decides the status: true shows the renewed text in black, false shows the
        // failure text in red. The colour is set in both branches so a recycled row never keeps
        // the previous row's colour.
        if(checkout.isCheckedout()){
            holder.status.setText(R.string.renewed);
            holder.status.setTextColor(Color.BLACK );
        }else{
            holder.status.setText(R.string.failed_to_renewed);
            holder.status.setTextColor(Color.RED);
        }
        // Sizes are reapplied on every bind, in dp, so rows reused from another adapter state
        // still match fontSize.
        holder.number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.dueDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.barcode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        // These three views are labels from the layout, not data fields, but they are resized with
        // the rest so the row stays uniform.
        holder.textview01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.textview02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.renew_status_lb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        
        return convertView;
    }
}
