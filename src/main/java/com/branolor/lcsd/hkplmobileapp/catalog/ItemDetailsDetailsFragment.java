/*
 * Fills one tab of an item-details screen with the details rows of an item response that the
 * hosting ItemDetailsActivity has already parsed. onAttach stores the host, cast to
 * ItemDetailsActivity, and reports this tab's position to it. onCreateView keeps a reference to
 * the list view. onActivityCreated then uses both to apply the saved language, bind the rows and
 * stamp the shared last-active time. That order matters, because onActivityCreated reads fields
 * that the two earlier callbacks set.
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
import com.branolor.lcsd.hkplmobileapp.adapter.ItemDetailsDetailsListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsDetailsItem;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.xml.ItemDetailsXmlResponse;

import java.util.ArrayList;

public class ItemDetailsDetailsFragment extends Fragment{
    /**
     * Tab index passed to setSelectedTab on attach; the general tab uses 0 for the same call.
     */
    private int tabPos = 2;

    // Shared Preference
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences prefs;

    private HkplMobileGlob mGlobal;
    private TimeHelper mTimeHelper;

    private ItemDetailsActivity mActivityListener;

    private ItemDetailsXmlResponse xmlResponse;

    // item details list view
    private ListView mItemDetailsDetailsListView;

    // searching result detail items
    private ArrayList<ItemDetailsDetailsItem> detailsItemList;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // A host of any other type makes the cast fail, and a new ClassCastException is thrown, so
        // this fragment can only live inside ItemDetailsActivity.
        try {
            // register on the parent activity
            mActivityListener = (ItemDetailsActivity)activity;

            // set the current tab position to the activity
            mActivityListener.setSelectedTab(tabPos);

        } catch (ClassCastException e) {
            // The hosting activity is not an ItemDetailsActivity
            throw new ClassCastException();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootViiew = inflater.inflate(R.layout.fragment_item_details_details, container, false);

        mItemDetailsDetailsListView = rootViiew.findViewById(R.id.item_details_details_list);

        return rootViiew;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // init the language
            mPrefsHelper = new SharedPreferencesHelper();
            // Language comes from the private "app" preferences under "lang", defaulting to
            // "zh_TW" when nothing is stored, and is applied to the resources before the adapter
            // is built.
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            String locale = prefs.getString("lang", "zh_TW");

            LanguageHelper mLangSwitch  =new LanguageHelper();
            mLangSwitch.switchLanguage(getResources(), locale);

            // access the global variables
            mGlobal = (HkplMobileGlob)mActivityListener.getApplicationContext();

            mTimeHelper = new TimeHelper();

            // the xml results
            xmlResponse = mActivityListener.getItemDetailsXmlResponse();

            // the item details information list
            detailsItemList = new ArrayList<>();

            // update ui with the xml value
            if (xmlResponse != null) {
                // When the response is null or its details list is empty, no adapter is set and
                // the list view stays blank.
                if (xmlResponse.getDetailsList().getDetailsItemList().size() > 0) {
                    // The placeholder list is replaced by the response's own list instance, which
                    // the adapter then reads from.
                    detailsItemList = xmlResponse.getDetailsList().getDetailsItemList();

                    // init adapter
                    final ItemDetailsDetailsListAdapter adapter =
                            new ItemDetailsDetailsListAdapter(mActivityListener, detailsItemList, mActivityListener, HkplMobileGlob.fontSize);

                    // update adapter
                    mItemDetailsDetailsListView.setAdapter(adapter);
                }
            }

            // hide button layout
            mActivityListener.hideButtonLayout();

            // reset the timer
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        } catch (Exception e) {
            // Any exception above is only logged, so the steps after the failing one (hiding
            // buttons, resetting the timer) are skipped silently.
            e.printStackTrace();
        }
    }
}
