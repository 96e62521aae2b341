/*
 * Shows UserListItem entries as rows of HTML-formatted names. Each item is copied into a map
 * holding pkey, name, code and the item itself, kept in mData. getCount and getItem read mData,
 * not the list given to ArrayAdapter. addItem appends only to mData and does not notify the view
 * itself.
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
import com.branolor.lcsd.hkplmobileapp.common.UserListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingUserListAdapter extends ArrayAdapter<UserListItem> {

    	 private List<Map<String, Object>> mData;
        private LayoutInflater vi;
        /**
         * This size is fixed at construction and applied to every name row.
         */
        private int fontSize;

        public ListingUserListAdapter(Context context, ArrayList<UserListItem> list,int fontSize) {
            super(context, 0, list);
		this.fontSize = fontSize;
            // init does not use the inflater, so running it before vi is assigned is fine.
            init(list);
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        private void init(ArrayList<UserListItem> list) {
            mData = new ArrayList<Map<String,Object>>();
            for(int i =0; i<list.size(); i++){
		    addItem(list.get(i));
            }
        }
        public void addItem(UserListItem item){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pkey",item.getPkey());
            map.put("name",item.getName());
            map.put("code",item.getCode());
            map.put("list",item);
            mData.add(map);
        }
        
        @Override
        public int getCount() {
            return mData.size(); 
        }
        
        @Override  
        public UserListItem getItem(int arg0) {
            // Returns the original UserListItem stored under "list", which is how callers get back
            // at pkey and code.
            return (UserListItem)mData.get(arg0).get("list");  
        }
        
        @Override
        public long getItemId(int arg0) {
            // The ID is 0 for every row, so row identity must come from the position or from
            // getItem.
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            // There is only one layout, so any recycled view fits any row.
            return 1;  
        }
        
        @Override
        public int getItemViewType(int position) {
            return 0;  
        }
        
        public static class ViewHolder {
            public int position; 
            public TextView name;    
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;  
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = vi.inflate(R.layout.user_list_item, null);
                holder.name = (TextView)convertView.findViewById(R.id.user_list_item_name);
                // This is recorded only when the view is first created, so after recycling it
                // keeps the first position it was built for.
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();  
            }
            
            if(mData.get(position).get("name")!=null)
            {
                // Names are parsed as HTML before display.
                holder.name.setText(Html.fromHtml(mData.get(position).get("name").toString()));
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
            
            return convertView;  
        }
    }
