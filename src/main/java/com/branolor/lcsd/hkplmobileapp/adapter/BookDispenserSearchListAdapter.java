/*
 * Fills a plain list with book dispenser records, one row per item, numbered so that the count
 * carries on from page to page. Each row shows the numbered title, then the author, site, slot,
 * status, shelving time and checkout time, each value after a localized label, all at font_size
 * dp. Rows are recycled through a ViewHolder kept as the view's tag. The author and checkout-time
 * lines are hidden when the value is empty or is the text null.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserDetailItem;

import java.util.List;

public class BookDispenserSearchListAdapter extends BaseAdapter {
    private List<BookDispenserDetailItem> historyList;
    private LayoutInflater inflater;
    private Activity mcontext;
    /**
     * One-based page number, used only to offset the row numbers; the formula in getView assumes
     * ten items per page.
     */
    private int page;
    /**
     * Text size in dp for every label in the row.
     */
    private int font_size;

    public BookDispenserSearchListAdapter(Activity context, List<BookDispenserDetailItem> items, int page , int font_size) {
        historyList = items;
        inflater = context.getLayoutInflater();
        this.page = page;
        this.mcontext = context;
        this.font_size= font_size;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but it is replaced by the tagged holder when
        // convertView is reused.
        ViewHolder holder = new ViewHolder();
        BookDispenserDetailItem historyItem = historyList
                .get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.book_dispenser_item_view,
                    null);

            holder.txt_title = (TextView) convertView
                    .findViewById(R.id.txt_title);
            holder.txt_author = (TextView) convertView
                    .findViewById(R.id.txt_author);
            holder.txt_site = (TextView) convertView
                    .findViewById(R.id.txt_site);
            holder.txt_slotNo = (TextView) convertView
                    .findViewById(R.id.txt_slotNo);
            holder.txt_status = (TextView) convertView
                    .findViewById(R.id.txt_status);
            holder.txt_shelvingTime = (TextView) convertView
                    .findViewById(R.id.txt_shelvingTime);
            holder.txt_checkoutTime = (TextView) convertView
                    .findViewById(R.id.txt_checkoutTime);

            // The tag lets a recycled row skip the findViewById lookups on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // get the number
        int histoy_num = (position + 1) + ((page - 1)) * 10;



        String app_trat_type_lang = mcontext.getResources().getString(R.string.transaction_history_type_label);
        String app_renew_ref_lang = mcontext.getResources().getString(R.string.renew_reference_label);
        String app_location_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_location);
        String app_slotNo_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_slot);
        String app_status_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_status);
        String app_shelvingTime_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_shelving_time);
        String app_checkoutTime_lang = mcontext.getResources().getString(R.string.lbl_book_dispenser_item_checkout_time);





        // The number is position + 1 + (page - 1) * 10: page 1, position 0 gives 1; page 3,
        // position 4 gives 5 + 20 = 25.
        holder.txt_title.setText(   histoy_num + ". " + historyItem.getTitle());
        holder.txt_author.setText(historyItem.getAuthor());
        // Each value follows its label and a space; a null value would print as null.
        holder.txt_site.setText(app_location_lang + " " +   historyItem.getSiteName());
        holder.txt_slotNo.setText(app_slotNo_lang + " " +  historyItem.getSlotNo());
        holder.txt_status.setText(app_status_lang + " " + historyItem.getStatus());
        holder.txt_shelvingTime.setText(app_shelvingTime_lang + " " + historyItem.getShelvingTime());
        holder.txt_checkoutTime.setText(app_checkoutTime_lang + " " + historyItem.getCheckoutTime());




        String author =   historyItem.getAuthor();
        // The author line is hidden when the value is empty or the literal text null. Otherwise it
        // is set back to visible, so a recycled row that hid it shows it again. getAuthor must not
        // return null, because equals is called on it.
        if(author.equals("null") || author.equals("")){
            holder.txt_author.setVisibility(View.GONE);
        }else{
            holder.txt_author.setVisibility(View.VISIBLE);
        }

        String checkoutTime = historyItem.getCheckoutTime();
        // The checkout time follows the same rule as the author, including the explicit VISIBLE
        // reset for recycled rows.
        if(checkoutTime.equals("null") || checkoutTime.equals("")){
            holder.txt_checkoutTime.setVisibility(View.GONE);
        }else{
            holder.txt_checkoutTime.setVisibility(View.VISIBLE);

        }





        // Sizes are reapplied on every bind, so recycled rows always match font_size.
        holder.txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_site.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        holder.txt_slotNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        holder.txt_status.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        holder.txt_shelvingTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        holder.txt_checkoutTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);



        return convertView;
    }

    /**
     * Caches the seven text views of one row so binding does not search the view tree again.
     */
    private class ViewHolder {
        TextView txt_title;
        TextView txt_author;
        TextView txt_site;
        TextView txt_slotNo;
        TextView txt_status;
        TextView txt_shelvingTime;
        TextView txt_checkoutTime;


    }
}
