/*
 * Turns a list of NewAdditionWeekItem objects into list rows that each show one week as localized
 * text. The constructor copies every item into a list of maps in mData, and getCount, getItem and
 * getView all read that copy rather than the list handed to ArrayAdapter. getView inflates or
 * reuses a row and fills its single TextView with text built by getDate from the stored year,
 * month and week.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionWeekItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAdditionWeekListAdapter extends ArrayAdapter<NewAdditionWeekItem> {

    /**
     * One map per row, holding the item's fields under fixed keys plus the item itself under
     * "list", so getItem can return the original object.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater vi;
    private Context context;
    private int fontSize;
    private String[] monthList;


    /**
     * position is recorded only when the row is first inflated and is not updated when the view is
     * reused.
     */
    public static class ViewHolder {
        public TextView name;
        public int position;
    }


    public NewAdditionWeekListAdapter(Context context, ArrayList<NewAdditionWeekItem> newAdditionWeekList, int fontSize) {
        super(context, 0, newAdditionWeekList);

        this.context = context;
        this.fontSize = fontSize;

        // init must run before getCount is asked, since mData is only created inside init.
        init(newAdditionWeekList);

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getDate indexes into this array, and it is only called from getView, after the
        // constructor has finished.
        monthList = context.getResources().getStringArray(R.array.new_addition_week_month_list);

    }

    private void init(ArrayList<NewAdditionWeekItem> list) {
        // Reset the list
        mData = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            addItem(list.get(i));
        }

    }

    /**
     * Appends to mData without calling notifyDataSetChanged, so a caller adding rows after the
     * adapter is attached must do that itself.
     */
    public void addItem(final NewAdditionWeekItem item) {
        Map<String, Object> temp = new HashMap<>();
        temp.put("pkey", item.getPkey());
        temp.put("name", item.getName());
        temp.put("code", item.getCode());
        temp.put("year", item.getYear());
        temp.put("month", item.getMonth());
        temp.put("week", item.getWeek());
        temp.put("list", item);        
        mData.add(temp);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public NewAdditionWeekItem getItem(int position) {
        return (NewAdditionWeekItem) mData.get(position).get("list");
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Each position gets its own view type, so ListView only hands back a convertView built
        // for that same position. Math.max keeps the count at least 1 when the list is empty,
        // because ListView needs at least one type.
        return Math.max(1, mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(R.layout.new_addition_week_item, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.new_addition_week_item);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        
        if (mData.get(position).get("year").toString() != null && mData.get(position).get("month").toString() != null && mData.get(position).get("week").toString() != null) {

            holder.name.setText(getDate(mData.get(position).get("year").toString(), mData.get(position).get("month").toString(), mData.get(position).get("week").toString()));

            // Font size is applied in dp on every bind, so a recycled row also picks up the
            // adapter's fontSize.
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        }

        return convertView;
    }

    // Builds "<prefix><week><suffix> <month name>, <year>"; month is 1-based
    public String getDate(String year, String month, String week) {
        
        // For year "2020", month "3" and week "2", the text is prefix + "2" + suffix + " " +
        // monthList[2] + ", 2020". The month must parse to a value from 1 up to the array length.
        return context.getResources().getString(R.string.new_addition_week_prefix) +
                week +
                context.getResources().getString(R.string.new_addition_week_suffix) + " " +
                monthList[Integer.parseInt(month)-1] + ", " + 
                year;

    }

}
