/*
 * Lists reservations, one row per ReservationsListItem, showing its name, units and status code as
 * HTML text at the adapter's font size. Tapping a row's title opens ItemDetailsActivity for that
 * reservation's bib id. Views are reused through a ViewHolder stored as the row's tag.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.ReservationsListItem;

import java.util.ArrayList;

public class ReservationsMainListAdapter extends ArrayAdapter<ReservationsListItem>{
    private ArrayList<ReservationsListItem> items;
    private LayoutInflater vi;
    private Activity activity;
    private int fontSize;
    private final HkplMobileGlob mGlobal;

    static class ViewHolder{
        TextView title;
        TextView subTitle;
        TextView status;
    }

    public ReservationsMainListAdapter(Activity a, ArrayList<ReservationsListItem> i, int fontSize){
        super(a, 0, i);
        activity = a;
        items = i;
        this.fontSize = fontSize;
        mGlobal = (HkplMobileGlob) activity.getApplicationContext();
        vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is created on every call, but it is replaced by the tagged one whenever
        // convertView is reused.
        ViewHolder holder = new ViewHolder();
        final ReservationsListItem ei = items.get(position);
    	if(convertView == null) {
            convertView = vi.inflate(R.layout.fragment_reservations_item, null);
            // set up the ViewHolder
            holder.title = (TextView) convertView
                    .findViewById(R.id.reservations_item_title_text);
            // Focus is requested only when the row is first inflated, not when it is reused.
            holder.title.requestFocus();
            holder.subTitle = (TextView) convertView
                    .findViewById(R.id.reservations_item_subtitle_text);
            holder.status = (TextView) convertView
                    .findViewById(R.id.reservations_item_status_text);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Each view is null-checked before use, so a layout without one of these ids just skips
        // that field.
        if(holder.title != null){
            holder.title.setText(Html.fromHtml(ei.getName()));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            // Open the details of the item shown in this row
            holder.title
                    .setOnClickListener(new View.OnClickListener() {
                        // The listener is reattached on each bind, so it captures the item for the
                        // row's current position rather than the one it was first built for.
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("bibId", ei.getBib());

                            Intent it = new Intent(activity,
                                    ItemDetailsActivity.class);
                            it.putExtras(bundle);
                            // NO_ANIMATION starts the details screen without a transition, while
                            // the current activity stays on the back stack.
                            it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(it);
                        }
                    });
        }
        if(holder.subTitle != null){
            // Units and status code are both parsed as HTML, so any markup in the data is
            // rendered.
            holder.subTitle.setText(Html.fromHtml(ei.getUnits()));
            holder.subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
        if(holder.status != null){
            holder.status.setText(Html.fromHtml(ei.getStatusCode()));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }

        return convertView;
    }
}
