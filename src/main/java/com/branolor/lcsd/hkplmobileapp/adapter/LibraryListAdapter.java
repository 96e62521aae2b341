/*
 * Backs a selectable list of libraries, one row per Library, drawing each name on a selected or
 * unselected background. In single mode the highlight follows selectedItem, a position the caller
 * sets. Otherwise it follows whether the library's id is in the selection list given to the
 * constructor, which is read live at each bind. The row count comes from mData and is fixed at
 * construction.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.Library;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryListAdapter extends BaseAdapter {

    /**
     * Holds one map per library, built once in init. Its "isChecked" strings reflect the selection
     * only as it stood at construction, and only its size is read afterwards.
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so in single mode no row is highlighted until setSelectedItem is
     * called.
     */
    private int selectedItem = -1;
    private boolean isSingleMode = false;
    private String lang = "";
    private List<Library> libraries;


    private final HkplMobileGlob mGlobal;

    /**
     * This is the caller's own list, not a copy, and multi mode reads it on every bind.
     */
    private ArrayList<String> g_listSelected;

    public LibraryListAdapter(Context context,
                              List<Library> list,
                              ArrayList<String> listSelected, String lang) {


        mInflater = LayoutInflater.from(context);

        libraries = list;
        this.lang = lang;
        this.g_listSelected = listSelected;
        // add list
        init(listSelected);

        mGlobal = (HkplMobileGlob) context.getApplicationContext();
    }

    public final class ViewHolder {
        public TextView title;
        public String isChecked;
    }

    private void init(ArrayList<String> listSelected) {
        mData = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < libraries.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            if (listSelected.contains(libraries.get(i).getLibraryId())) {
                item.put("isChecked", "true");
            } else {
                item.put("isChecked", "false");
            }
            mData.add(item);
        }
    }

    public boolean isSingleMode() {
        return isSingleMode;
    }

    public void setSingleMode(boolean singleMode) {
        isSingleMode = singleMode;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return this.selectedItem;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // Every position has its own view type, so a recycled view always comes from the same row.
        // The count is at least 1 because ListView needs a positive value even when the list is
        // empty.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.common_list_selection_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.common_list_selection_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, in single mode with selectedItem 2, only row 2 gets the selected color. In
        // multi mode, a row is selected when its library id is in g_listSelected.
        if (isSingleMode) {
            if (position == selectedItem) {
                holder.title.setBackgroundResource(R.color.selected);
            } else {
                holder.title.setBackgroundResource(R.color.not_selected);
            }
        } else {
            if (g_listSelected.contains(libraries.get(position).getLibraryId()))
                holder.title.setBackgroundResource(R.color.selected);
            else
                holder.title.setBackgroundResource(R.color.not_selected);
        }

        String text = "";

        SharedPreferencesHelper mPrefsHelper = new SharedPreferencesHelper();

        String lang = this.lang;
        // Both "zh_CN" and every other non-English value show getChiName. Only "en" shows
        // getEngName.
        if (lang.equals("en")) {
            text = libraries.get(position).getEngName();
        } else if (lang.equals("zh_CN")) {
            text = libraries.get(position).getChiName();
        } else {
            text = libraries.get(position).getChiName();
        }


        holder.title.setText(Html.fromHtml(text));
        // The size is read from the static HkplMobileGlob.fontSize at bind time, so a changed
        // global size applies on the next redraw.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        return convertView;
    }

}
