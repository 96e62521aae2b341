/*
 * Backs a list of selectable rows, each showing an HTML-formatted title with a background colour
 * that marks whether it is selected. The constructor turns the parallel title and value arrays
 * into one map per row. getView picks the colour in one of two ways. In single mode it compares
 * the row position with selectedItem. Otherwise it checks whether the row's value is in the
 * caller's selected list, which the adapter holds by reference, so changes the caller makes to it
 * show on the next redraw.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSelectionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;  
    private List<Map<String, Object>> mData;
    /**
     * Starts at -1 so that no row matches until setSelectedItem is called; it is consulted only in
     * single mode.
     */
    private int selectedItem;
    private boolean isSingleMode;
    /**
     * These are the caller's list and array, not copies. Multi-mode highlighting reads them on
     * every draw, instead of the isChecked flag stored at construction.
     */
    private ArrayList<String> g_listSelected;
    private String[] g_value;
    Activity context;
    private final HkplMobileGlob mGlobal;
    
    /** 
     * 构造函数 
     * @param context 
     */  
    public ListSelectionAdapter(Activity context,String[] titles, String[] value,ArrayList<String> listSelected) {
        this.isSingleMode = false;
        this.selectedItem = -1;
        mInflater = LayoutInflater.from(context);
        g_listSelected =listSelected;
        g_value = value;
        this.context = context;
        mGlobal = (HkplMobileGlob) this.context.getApplication();
        
        // data init
        init(titles, value, listSelected);
    }
    
    /**
     * data init
     * */
    private void init(String[] titles, String[] value,ArrayList<String> listSelected) {
        mData = new ArrayList<Map<String,Object>>();
        // titles drives the loop, so value must be at least as long as titles or value[i] throws.
        for(int i =0; i<titles.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            map.put("value", value[i]);
            // Stores a one-time "true"/"false" string snapshot; getView does not read this flag.
            if(listSelected.contains(value[i])){
                map.put("isChecked", "true");
            } else { map.put("isChecked", "false");}
            mData.add(map);
        }
    }
    
    @Override
    public int getCount() {
        return mData.size(); 
    }
    
    public boolean isSingleMode() {
        return isSingleMode;
    }
    
    public void setSingleMode(boolean isSingleMode) {
        this.isSingleMode = isSingleMode;
    }
    
    public void setSelectedItem(int selected) {
        selectedItem = selected;
    }
    
    public int getSelectedItem() {
        return selectedItem;
    }
    
    @Override  
    public Object getItem(int arg0) {
        return null;  
    }
        
    @Override
    public long getItemId(int arg0) {
        return 0;  
    }
    
    @Override  
    public int getViewTypeCount() {
        return this.getCount();  
    }
    
    @Override
    public int getItemViewType(int position) {
        return position;  
    }
    
    public final class ViewHolder{
       public TextView title;
       public String value;
       public String isChecked;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;  
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.common_list_selection_item, null);
            holder.title = (TextView)convertView.findViewById(R.id.common_list_selection_title);
            convertView.setTag(holder);
        } else { 
            holder = (ViewHolder)convertView.getTag();
           }
        //set bg color
        if(isSingleMode) {
            if(position == selectedItem) {
                holder.title.setBackgroundResource(R.color.selected);
            } else {
                holder.title.setBackgroundResource(R.color.not_selected);
            }
        } else {
            if(g_listSelected.contains(g_value[position])){
                holder.title.setBackgroundResource(R.color.selected);
            } else {
                holder.title.setBackgroundResource(R.color.not_selected);
            }
        }
        
        if(mData.get(position).get("title").toString()!=null)
        {
            // The title is parsed as HTML, so markup in the supplied titles is rendered as styled
            // text.
            holder.title.setText(Html.fromHtml(mData.get(position).get("title").toString()));
        }
        if(mData.get(position).get("value").toString()!=null)
        {
            holder.value = mData.get(position).get("value").toString();
        }
        // The font size comes from a static field on the application class, so it reflects the
        // value current at draw time.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        return convertView;  
    }
}
