/*
 * Shows name/content pairs for a catalogue item as rows of HTML-rendered text. Each item is
 * flattened into a map in mData, and getCount and getView read only from mData. Text is bound only
 * when a row is inflated. A recycled view is reused as-is, relying on each position having its own
 * view type.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsDetailsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailsDetailsListAdapter extends ArrayAdapter<ItemDetailsDetailsItem> {

    public static class ViewHolder{
        public TextView name;
        public TextView content;
        public int position;
    }

    private LayoutInflater vi;
    private ItemDetailsActivity mActivityListener;
    /**
     * Rows to display, one map per item, under the keys "name" and "content".
     */
    private List<Map<String,String>> mData;

    private int fontSize;

    public ItemDetailsDetailsListAdapter(Context context, ArrayList<ItemDetailsDetailsItem> items, ItemDetailsActivity activityListener, int fSize ){
        super(context, 0, items);
        this.mActivityListener = activityListener;
        this.fontSize = fSize;
        init(items);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void init(ArrayList<ItemDetailsDetailsItem> items){
        mData = new ArrayList<Map<String, String>>();
        for(int i=0; i<items.size(); i++) {
            addItem(items.get(i));
        }
    }

    /**
     * Adds a row to mData; it does not notify the list view, so callers must refresh it
     * themselves.
     */
    public void addItem ( final ItemDetailsDetailsItem item ){
        Map<String, String> tempJSon = new HashMap<String, String>();
        tempJSon.put("name", item.getName());
        tempJSon.put("content", item.getContent());

        mData.add(tempJSon);
    }

    @Override
    public int getCount() {
        return mData.size();
    }
    @Override
    public ItemDetailsDetailsItem getItem(int position) {
        // Rows are never fetched through getItem; binding reads mData directly.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getListMaxSize(){
        return mData.size();
    }
    public int getViewTypeCount(){
        // One view type per row, but at least one, so an empty list still reports a valid count.
        return Math.max(1, mData.size());
    }
    public int getItemViewType(int position){
        // With the count above, this keeps each recycled view tied to a single position, which is
        // why getView never rebinds it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v=null;
        ViewHolder holder;

        if(convertView==null){
            holder = new ViewHolder();

            // Inflated without a parent, so the root view's layout params from the XML are not
            // applied.
            v = vi.inflate(R.layout.item_details_details_list_item, null);

            holder.name = (TextView)v.findViewById(R.id.item_details_details_list_item_title);
            holder.content = (TextView)v.findViewById(R.id.item_details_details_list_item_content);

            // Records the position the view was built for.
            holder.position = position;
            v.setTag(holder);

            // Name and content are parsed as HTML and sized from the constructor's font size, only
            // on this first inflation.
            if(mData.get(position).get("name").toString() != null) {
                holder.name.setText(Html.fromHtml(mData.get(position).get("name")));
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }

            if(mData.get(position).get("content").toString() != null) {
                holder.content.setText(Html.fromHtml(mData.get(position).get("content")));
                holder.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
        }else{
            // Each position has its own view type, so a recycled view already shows this row
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }

        return v;

    }
}
