/*
 * Turns transaction history entries into numbered rows showing title, date, type, location and
 * renewal reference. getView reuses rows through a ViewHolder stored as each row's tag, prefixes
 * values with labels from string resources, and numbers rows from the page fixed at construction.
 * The list is kept by reference, so items the caller adds show once the adapter is notified.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.TransactionHistory;

import java.util.List;

/**
 * Rows of the transaction history, backed by the caller's list, which grows page by page. page is
 * 1-based, and each page is counted as 10 items when numbering rows.
 */
public class TransactionHistoryListAdapter extends BaseAdapter {
    /**
     * The same list object the caller passed in; getCount and getView read it directly.
     */
    private List<TransactionHistory> historyList;
    private LayoutInflater inflater;
    private FragmentActivity mcontext;
    /**
     * Used only for row numbering.
     */
    private int page;
    /**
     * Text size in dip, applied to all five fields of every row.
     */
    private int font_size;

    public TransactionHistoryListAdapter(FragmentActivity context, List<TransactionHistory> items, int page, int font_size) {
        historyList = items;
        inflater = context.getLayoutInflater();
        this.page = page;
        this.mcontext = context;
        this.font_size = font_size;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; every position reports 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TransactionHistory historyItem = historyList.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.transaction_history_list_item, null);
            holder = new ViewHolder();
            holder.txt_title = (TextView) convertView.findViewById(R.id.transaction_history_item_title);
            holder.txt_date = (TextView) convertView.findViewById(R.id.transaction_history_item_date);
            holder.txt_type = (TextView) convertView.findViewById(R.id.transaction_history_item_type);
            holder.txt_location = (TextView) convertView.findViewById(R.id.transaction_history_item_location);
            holder.txt_reference = (TextView) convertView.findViewById(R.id.transaction_history_item_reference);
            // Keeping the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, page 3, position 4 gives (4 + 1) + 2 * 10 = 25.
        int history_num = (position + 1) + (page - 1) * 10;

        // Each label is joined to its value with one space.
        String app_trat_type_lang = mcontext.getResources().getString(R.string.transaction_history_type_label);
        String app_renew_ref_lang = mcontext.getResources().getString(R.string.renew_reference_label);
        String app_location_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_location);

        // With the example above the title line reads "25. " followed by the title.
        holder.txt_title.setText(history_num + ". " + historyItem.getTitle());
        holder.txt_date.setText(historyItem.getDateTime());
        holder.txt_type.setText(app_trat_type_lang + " " + historyItem.getType());
        holder.txt_location.setText(app_location_lang + " " + historyItem.getLocation());
        holder.txt_reference.setText(app_renew_ref_lang + " " + historyItem.getReferenceNumber());

        // An empty reference number hides its line.
        if (historyItem.getReferenceNumber().equals("")) {
            holder.txt_reference.setVisibility(View.GONE);
        } else {
            // Both branches set visibility because a recycled row may still carry GONE from an
            // earlier item.
            holder.txt_reference.setVisibility(View.VISIBLE);
        }

        // Sizes are set on every bind; all five fields share one size.
        holder.txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_location.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_reference.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);

        return convertView;
    }

    /**
     * Caches the five text views of one row.
     */
    private class ViewHolder {
        TextView txt_title;
        TextView txt_date;
        TextView txt_type;
        TextView txt_location;
        TextView txt_reference;
    }
}
