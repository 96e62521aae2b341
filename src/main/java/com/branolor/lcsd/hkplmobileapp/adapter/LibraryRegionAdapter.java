/*
 * Lists library regions under a title row, and a tap on a region opens a district screen for it.
 * Rows whose code is "staticTitle" or "mobileTitle" render as a themed header. Any other row shows
 * its name in the language saved under "lang" in the "app" preferences. Which district activity
 * opens depends on whether the list starts with the static title, and the region index sent along
 * skips that title row. Every getView call inflates a new view and ignores convertView.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.libinfo.MobileLibraryInformationDistrictActivity;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDistrictActivity;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.List;

public class LibraryRegionAdapter extends ArrayAdapter<LibraryRegion> {
    Context context;
    List<LibraryRegion> regionList;
    int fontSize;
    Activity act;
    LayoutInflater vi;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;
    private String lang;
    private HkplMobileGlob mGlobal;
    List<LibraryRegion> bookDispenserList;

    public LibraryRegionAdapter(Context context, int layoutResourceId, List<LibraryRegion> objects, int fontSize,
                                Activity act, List<LibraryRegion> bookDispenserList) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.regionList = objects;
        this.fontSize = fontSize;
        this.act = act;
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = act.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Read only once, so a language change shows only in a new adapter. A missing value falls
        // back to "zh_TW", which takes the traditional-name branch below.
        lang = prefs.getString("lang", "zh_TW");
        vi = act.getLayoutInflater();
        mGlobal = (HkplMobileGlob) context.getApplicationContext();
        this.bookDispenserList = bookDispenserList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LibraryRegion lib = regionList.get(position);
        // getCode must be non-null for every row. Both title codes use the same layout and
        // template color call. The static title also has its text passed through DisplayUtil after
        // its dip size is set.
        if (lib.getCode().equals("staticTitle")){
            View titleView;
            TextView libraryName;
            RelativeLayout libLayout;
            titleView = vi.inflate(R.layout.library_information_title, null);
            libraryName = (TextView) titleView.findViewById(R.id.library_name);
            libLayout = (RelativeLayout)titleView.findViewById(R.id.lib_title);
            mGlobal.MA_GetTemplateColor(libLayout, true, false, "N");
            libraryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            DisplayUtil mDisplayUtils = new DisplayUtil(context);
            mDisplayUtils.changeFontSize(libraryName);
            libraryName.setText(R.string.library_info_static_title);
            return titleView;
        }
        if (lib.getCode().equals("mobileTitle")){
            View titleView;
            TextView libraryName;
            RelativeLayout libLayout;
            titleView = vi.inflate(R.layout.library_information_title, null);
            libraryName = (TextView) titleView.findViewById(R.id.library_name);
            libLayout = (RelativeLayout)titleView.findViewById(R.id.lib_title);
            mGlobal.MA_GetTemplateColor(libLayout, true, false, "N");
            libraryName.setText(R.string.library_info_mobile_title);
            libraryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            return titleView;
        }
        View mView;
        TextView libraryName;
        mView = vi.inflate(R.layout.library_listview_item, null);
        libraryName = (TextView) mView.findViewById(R.id.library_name);
        // "en" shows the English name, "zh_CN" the simplified name, and anything else the
        // traditional name.
        if (lang.equals("en"))
            libraryName.setText(lib.getEnName());
        else if (lang.equals("zh_CN"))
            libraryName.setText(lib.getScName());
        else
            libraryName.setText(lib.getTcName());
        libraryName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // lib is final, so each listener keeps the row it was created for.
                String code = lib.getCode();
                regionList.indexOf(lib);
                Intent intent;
                // The activity is chosen from the list's first row, not the tapped row. A list
                // headed by "staticTitle" opens the static district screen; any other first row
                // opens the mobile one.
                if (regionList.get(0).getCode().equals("staticTitle")) {
                    intent = new Intent(act, StaticLibraryInformationDistrictActivity.class);
                } else {
                    intent = new Intent(act, MobileLibraryInformationDistrictActivity.class);
                }
                // book dispensers use a special region marker; other regions are offset by the title row
                if (code.equals("BookDispenser")) {
                    extras.putInt("region", -999);
                } else {
                    // For example, with the title at index 0, the region at index 3 sends region
                    // 2. indexOf finds the first element equal to lib, so equal regions all send
                    // the first one's index.
                    extras.putInt("region", regionList.indexOf(lib) - 1);
                }
                intent.putExtras(extras);
                // The no-animation flag plus overridePendingTransition(0, 0) make the screen
                // switch instant.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                act.startActivity(intent);
                act.overridePendingTransition(0, 0);
            }
        });
        return mView;
    }

}
