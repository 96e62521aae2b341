/*
 * Fills the general-information tab of the item-details screen with the info rows of the item
 * response held by the hosting ItemDetailsActivity. onAttach casts the host, reports tab position
 * 0 and makes the activity show its button layout. onCreateView keeps the list view, and
 * onActivityCreated applies the saved language, binds the info rows through an adapter and
 * refreshes the shared last-active time. The details tab hides the same button layout, so which
 * buttons appear depends on which tab was set up last.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.ItemDetailsGeneralListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsInfoItem;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlResponse;

import java.util.ArrayList;

public class ItemDetailsGeneralFragment extends Fragment {
    /**
     * Index reported to the activity on attach, marking this as the first tab.
     */
    private int tabPos = 0;

    // Shared Preference
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;

    private HkplMobileGlob mGlobal;
    private TimeHelper mTimeHelper;

    private ItemDetailsActivity mActivityListener;

    private ItemDetailsXmlResponse xmlResponse;

    // item details list view
    private ListView mItemDetailsGeneralListView;

    // searching result detail items
    private ArrayList<ItemDetailsInfoItem> infoItemList;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The cast both checks the host type and gives access to the activity-specific calls
        // below. On failure, a new ClassCastException without the original message is thrown.
        try {
            // register on the parent activity
            mActivityListener = (ItemDetailsActivity)activity;

            // set the current tab position to the activity
            mActivityListener.setSelectedTab(tabPos);

            // show button layout
            mActivityListener.showButtonLayout();

        } catch (ClassCastException e) {
            // The hosting activity is not an ItemDetailsActivity
            throw new ClassCastException();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootViiew = inflater.inflate(R.layout.fragment_item_details_general, container, false);

        mItemDetailsGeneralListView = rootViiew.findViewById(R.id.item_details_general_list);

        return rootViiew;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // init the language
            mPrefsHelper = new SharedPreferencesHelper();
            // Uses the same "app" preferences and "lang" key as the details tab, with "zh_TW" as
            // the fallback locale.
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            String locale = prefs.getString("lang", "zh_TW");

            LanguageHelper mLangSwitch = new LanguageHelper();
            mLangSwitch.switchLanguage(getResources(), locale);

            // access the global variables
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

            mTimeHelper = new TimeHelper();

            // the xml results
            xmlResponse = mActivityListener.getItemDetailsXmlResponse();

            // the item details information list
            infoItemList = new ArrayList<>();

            // update ui with the xml value
            if (xmlResponse != null) {
                // Only a non-null response with at least one info row gets an adapter; otherwise
                // the list stays empty.
                if (xmlResponse.getInfoList().getInfoItemList().size() > 0) {
                    infoItemList = xmlResponse.getInfoList().getInfoItemList();

                    // init adapter
                    final ItemDetailsGeneralListAdapter adapter =
                            new ItemDetailsGeneralListAdapter(mActivityListener, infoItemList, mActivityListener, HkplMobileGlob.fontSize);

                    // update adapter
                    mItemDetailsGeneralListView.setAdapter(adapter);
                }
            }

            // reset the timer
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failure before the final assignment leaves
            // lastActiveTime unchanged.
            e.printStackTrace();
        }

    }

}
