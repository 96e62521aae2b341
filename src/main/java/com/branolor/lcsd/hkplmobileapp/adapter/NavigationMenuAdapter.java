/*
 * Backs the navigation drawer list. The constructor keeps only visible MenuItems, wrapping each in
 * a one-entry map under "item". getView builds a section header or an entry row from them. Each
 * position reports its own view type, and there are as many types as visible items, so ListView
 * only hands a recycled view back to the position that built it. getView fills a view only when
 * convertView is null and returns a recycled view unchanged. Entry rows can show a badge counting
 * library info and map updates. Title sizes are shifted by the app-wide fontSizeDiff.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.MenuEntryItem;
import com.branolor.lcsd.hkplmobileapp.common.MenuItem;
import com.branolor.lcsd.hkplmobileapp.common.MenuSectionItem;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationMenuAdapter extends ArrayAdapter <MenuItem> {
    public static class ViewHolder {
        public TextView libUpdate;
        public TextView title;
        public FrameLayout libUpdateLayout;
        public LinearLayout llayout;
        public RelativeLayout rlayout;
        public ImageView imageView;
        public int position;
    }
    /**
     * Holds only the visible items, in input order; getCount and getView read this list, not the
     * array given to super.
     */
    private List<Map<String, MenuItem>> mData;
    private LayoutInflater vi;
    /**
     * The application context cast to the app's global class, which supplies template colours and
     * the font size offset.
     */
    private HkplMobileGlob mGlobal;

    private String TAG = "NavigationMenuAdapter";
    private boolean hasLibInfoUpdate;
    private boolean hasLibMapUpdate;

    /**
     * Both update flags are fixed for the adapter's life and feed the badge on the library entry.
     */
    public NavigationMenuAdapter(Context context,ArrayList<MenuItem> data, boolean hasLibInfoUpdate, boolean hasLibMapUpdate){
        super(context, 0, data);
        init(data);
        vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.hasLibInfoUpdate = hasLibInfoUpdate;
        this.hasLibMapUpdate = hasLibMapUpdate;
        mGlobal = (HkplMobileGlob) context.getApplicationContext();
    }
    private void init(ArrayList<MenuItem> data) {
        mData = new ArrayList<Map<String,MenuItem>>();
        for(int i=0; i<data.size(); i++){
            addItem(data.get(i));
        }
    }

    /**
     * Hidden items are dropped here, so positions in this adapter skip them.
     */
    public void addItem(final MenuItem item) {
        Map<String, MenuItem> dataMap = new HashMap<String, MenuItem>();
        if (item.getVisibility()) {
            dataMap.put("item", item);
            mData.add(dataMap);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public int getListMaxSize() {
        return mData.size();
    }

    @Override
    public MenuItem getItem(int arg0) {
        // Returns null for every position; items are reachable only through mData inside this
        // class.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type keeps each row's inflated layout tied to its own
        // position.
        return position;
    }

    /**
     * Must cover every position returned by getItemViewType, so it equals the number of visible
     * items.
     */
    @Override
    public int getViewTypeCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Because of the per-position view types, a non-null convertView was built for this same
        // position and needs no refilling.
        if (convertView == null) {
            holder = new ViewHolder();
            Map<String, MenuItem> dataMap = mData.get(position);
            MenuItem menuItem = dataMap.get("item");
            if (menuItem != null) {
                if (menuItem.isMenuSectionItem() == true) {
                    MenuSectionItem menuSectionItem = (MenuSectionItem) menuItem;
                    convertView = vi.inflate(R.layout.fragment_navigation_menu_item_section, null);
                    // Section headers are cleared of click handlers and long clicks are turned
                    // off.
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.title = (TextView) convertView.findViewById(R.id.menu_item_section_text);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.menu_item_section_image);
                    holder.rlayout = (RelativeLayout) convertView.findViewById(R.id.menu_item_section_layout);
                    // Takes the description from the layout's default text; it is replaced once
                    // the title is set below.
                    holder.title.setContentDescription(holder.title.getText().toString());

                    // "D" and "N" are passed to MA_GetTemplateColor for section and entry
                    // backgrounds respectively.
                    mGlobal.MA_GetTemplateColor(holder.rlayout, true, false, "D");

                    // An empty path leaves the image view as the layout defines it; a path whose
                    // decode returns null hides the image. Decoding is sampled toward 80x80.
                    if(!menuSectionItem.getImagePath().equals("")) {
                        Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromFile(menuSectionItem.getImagePath(), 80,80);
                        if(bitmap != null) {
                            holder.imageView.setImageBitmap(bitmap);
                            holder.imageView.setVisibility(View.VISIBLE);
                        } else {
                            holder.imageView.setVisibility(View.GONE);
                        }
                    }
                    if (holder.title != null) {
                        holder.title.setText(menuSectionItem.getTitle());
                        holder.title.setContentDescription(menuSectionItem.getTitle());
                        float size = holder.title.getTextSize();
                        // getTextSize returns pixels while setTextSize(float) takes sp, so the
                        // size goes through px2sp before fontSizeDiff is added; if px2sp gives 14
                        // and fontSizeDiff is 2, the title is set to 16sp.
                        size = DisplayUtil.px2sp(mGlobal, size)  + mGlobal.fontSizeDiff;
                        holder.title.setTextSize(size);

                        // Only section rows with a title are marked unimportant for accessibility.
                        convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                } else {
                    MenuEntryItem menuEntryItem = (MenuEntryItem) menuItem;

                    convertView = vi.inflate(R.layout.fragment_navigation_menu_item_entry, null);
                    holder.llayout = (LinearLayout) convertView.findViewById(R.id.menu_item_entry_layout);
                    mGlobal.MA_GetTemplateColor(holder.llayout, true, false, "N");

                    holder.title = (TextView) convertView.findViewById(R.id.menu_item_entry_text);
                    holder.libUpdateLayout = (FrameLayout) convertView.findViewById(R.id.menu_lib_update_layout);
                    holder.libUpdate = (TextView) convertView.findViewById(R.id.menu_lib_update);

                    if (holder.title != null) {
                        holder.title.setText(menuEntryItem.getTitle());
                        holder.title.setContentDescription(menuEntryItem.getTitle());
                        float size = holder.title.getTextSize();
                        size = DisplayUtil.px2sp(mGlobal, size)  + mGlobal.fontSizeDiff;
                        holder.title.setTextSize(size);
                    }

                    if (holder.libUpdate != null) {
                        // Only the entry with type 3 at position 0 gets the badge.
                        if (menuEntryItem.getType() == 3 && menuEntryItem.getPosition() == 0) {
                            // Both flags true shows "2", one true shows "1", neither hides the
                            // badge layout.
                            int updateCount = ((this.hasLibInfoUpdate) ? 1 : 0) + ((this.hasLibMapUpdate) ? 1 : 0);
                            if(updateCount > 0) {
                                holder.libUpdate.setText(Integer.toString(updateCount));
                                holder.libUpdateLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.libUpdateLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // The holder is tagged only when the map held an item.
                holder.position = position;
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

}
