/*
 * Lists static library branches, with each row showing the branch code and a name in the language
 * passed in. Rows are rebound on every getView call, and getItem reads the same list that was
 * given to the constructor.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.StaticLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.List;

public class LibraryBranchAdapter extends ArrayAdapter<StaticLibraryInformation> {

    /**
     * This is the same list object handed to the ArrayAdapter, so its size also drives the
     * inherited getCount.
     */
    private List<StaticLibraryInformation> libraryList;
    private String lang;
    private LayoutInflater vi;
    private Context context;
    private Activity act;

    static class ViewHolder {
        TextView branchCodeTextView;
        TextView branchNameTextView;
    }

    private SharedPreferencesHelper mPrefsHelper;

    public LibraryBranchAdapter(Context context, List<StaticLibraryInformation> objects, Activity act, String lang) {
        super(context, 0, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.act = act;
        this.libraryList = objects;
        this.lang = lang;
        mPrefsHelper = new SharedPreferencesHelper();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        StaticLibraryInformation libraryItem = libraryList.get(position);

        if (convertView == null) {
            convertView = vi.inflate(R.layout.library_branch_item, null);
            ViewHolder holder = new ViewHolder();
            holder.branchCodeTextView = (TextView) convertView.findViewById(R.id.library_branch_code);
            holder.branchNameTextView = (TextView) convertView.findViewById(R.id.library_branch_name);
            convertView.setTag(holder);
        }

        // Binding runs for new and recycled views alike, so a reused row never shows another
        // branch's text.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.branchCodeTextView.setText(libraryItem.getBranchCode());
        // lang must not be null. "en" picks the English name, "zh_CN" the simplified name, and any
        // other value the traditional name; for example, "zh_TW" shows getTcName.
        if (lang.equals("en"))
            holder.branchNameTextView.setText(libraryItem.getEnName());
        else if (lang.equals("zh_CN"))
            holder.branchNameTextView.setText(libraryItem.getScName());
        else
            holder.branchNameTextView.setText(libraryItem.getTcName());

        // Applies DisplayUtil's font adjustment to both fields on every bind, including recycled
        // rows.
        DisplayUtil mDisplayUtils = new DisplayUtil(context);
        mDisplayUtils.changeFontSize(convertView.findViewById(R.id.library_branch_code));
        mDisplayUtils.changeFontSize(convertView.findViewById(R.id.library_branch_name));

        return convertView;
    }

    @Override
    public StaticLibraryInformation getItem(int position) {
        return libraryList.get(position);
    }

}
