/*
 * Lists the user's saved lists with a name, an optional item count and an optional selection
 * checkbox. When a fragment is given, it is cast to MyListMainFragment. Its removeList decides the
 * checked image, and the checkbox calls its selectItem or disselectItem with the list's index.
 * With the constructor that takes no fragment, the fragment stays null, so no count is shown and
 * the checkbox image is left as laid out.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.MyListItem;
import com.branolor.lcsd.hkplmobileapp.myaccount.MyListMainFragment;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.List;

public class MyListMainListAdapter extends BaseAdapter{
    private Activity activity;
    private List<MyListItem> mylists;
    private Fragment fragment;
    private boolean removeme;
    private int fontSize;
    private boolean checkboxFlag;

    /**
     * removeme and fontSize are stored but not read here; text sizes come from DisplayUtil
     * instead.
     */
    public MyListMainListAdapter(Activity activity, List<MyListItem> mylists, Fragment fragment, boolean removeme, int fontSize, boolean checkboxFlag) {
        this.activity = activity;
        this.mylists = mylists;
        this.removeme = removeme;
        this.fragment = fragment;
        this.fontSize = fontSize;
        this.checkboxFlag = checkboxFlag;
        vi = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves fragment null, which hides the count line and skips the checked-state lookup in
     * getView.
     */
    public MyListMainListAdapter(Activity activity, List<MyListItem> mylists, boolean removeme, int fontSize, boolean checkboxFlag) {
        this.activity = activity;
        this.mylists = mylists;
        this.removeme = removeme;
        this.fontSize = fontSize;
        this.checkboxFlag = checkboxFlag;
        vi = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<MyListItem> getMyListItemList(){
        return this.mylists;
    }

    @Override
    public int getCount() {
        return mylists.size();
    }

    @Override
    public Object getItem(int position) {
        return mylists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class ViewHolder{
        public TextView title;
        public String value;
        public String isChecked;
    }

    private LayoutInflater vi;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyListItem mylistItem = mylists.get(position);

        // a fresh row is inflated every time
        convertView = vi.inflate(R.layout.mylist_main_item, null);
        TextView name = (TextView)convertView.findViewById(R.id.mylist_name);
        TextView count = (TextView)convertView.findViewById(R.id.mylist_count);
        final ImageView checkbox = (ImageView)convertView.findViewById(R.id.mylist_remove_checkbox);

        // checkboxFlag decides both whether the checkbox shows and whether it gets a click
        // listener; when hidden it has none.
        if(checkboxFlag) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyListMainFragment myListFragment = (MyListMainFragment)fragment;
                    if(myListFragment.removeList.contains(mylistItem.getIndex())) {
                        // selectItem takes the list index, but disselectItem takes the position of
                        // that index inside removeList: with removeList [5, 2] and this list's
                        // index 2, disselectItem(1) is called.
                        myListFragment.disselectItem(myListFragment.removeList.indexOf(mylistItem.getIndex()));
                    } else {
                        myListFragment.selectItem(mylistItem.getIndex());
                    }
                }
            });
        } else {
            checkbox.setVisibility(View.GONE);
        }

        if(fragment != null) {
            MyListMainFragment myListFragment = (MyListMainFragment)fragment;
                String name_str = mylistItem.getName();
            if(myListFragment.removeList != null && myListFragment.removeList.contains(mylistItem.getIndex())) {
                checkbox.setImageResource(R.drawable.icon_checked);
            } else {
                checkbox.setImageResource(R.drawable.icon_check);
            }
        }

        name.setText(Html.fromHtml(mylistItem.getName()));

        if(fragment != null) {
            // The count string resource is a format pattern filled with this list's item count.
            count.setText(String.format(fragment.getResources().getString(R.string.mylist_items), mylistItem.getCount()));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }

        // A new DisplayUtil is built per bind and adjusts the name and count sizes after their
        // text is set.
        DisplayUtil displayUtil = new DisplayUtil(activity);
        displayUtil.changeFontSize(name);
        displayUtil.changeFontSize(count);

        return convertView;
    }

}
