/*
 * Shows today's mobile library information as a list. onAttach keeps the host activity and
 * onCreateView finds the ListView. onActivityCreated, which runs after both, reads the saved
 * language and takes today's list from the host, cast to MobileLibraryInformationDetailsActivity.
 * It pads that list and appends a notice title and content from the global tacMap, then binds the
 * list to an adapter. Any exception during setup is printed and leaves the list without an
 * adapter.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.MobileLibraryInformationDetailsTodayAdapter;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MobileLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.List;

public class MobileLibraryInformationTodayFragment extends Fragment {
    private Activity mActivityListener;
    private HkplMobileGlob mGlobal;
    private ListView mTodayListView;
    private List<MobileLibraryInformation> todayList;
    private MobileLibraryInformationDetailsTodayAdapter mAdapter;
    private String lang;
    private SharedPreferencesHelper mPrefsHelper;

    public MobileLibraryInformationTodayFragment(){
        //Required Fragment public sub constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try{
            super.onActivityCreated(savedInstanceState);
            mGlobal = (HkplMobileGlob)mActivityListener.getApplication();
            mPrefsHelper = new SharedPreferencesHelper();
            // The language comes from the "app" preferences, with "zh_TW" when unset, and chooses
            // both the resource locale and the tacMap text below.
            lang = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE)
                    .getString("lang", "zh_TW");

           // Setting language.
           LanguageHelper mLangHelper = new LanguageHelper();
           mLangHelper.switchLanguage(getResources(), lang);
            String Title;
            String Content;

            todayList = ((MobileLibraryInformationDetailsActivity)mActivityListener).getTodayList();

            // A list with exactly one entry gets a "none" placeholder, so one item becomes two
            // before the notice pair is added; other sizes are left as they are.
            if(todayList.size() == 1){
                MobileLibraryInformation none = new MobileLibraryInformation("none");
                todayList.add(none);
            }

            // The notice pair is added only when the last item's code is null or lacks
            // "notesContent", so a list that already ends with the notes entry is not extended
            // twice. The null test comes first so contains is never called on null. Example: [A,
            // none] becomes [A, none, notice, notesContent].
            if((todayList.get(todayList.size()-1).getCode() == null) || (!todayList.get(todayList.size()-1).getCode().contains("notesContent"))) {
                // Entry "7" gives the title and "4" the content: "en" picks English, "zh_CN"
                // simplified, and any other value, including the default "zh_TW", traditional. A
                // missing key yields null, and the resulting exception is caught below.
                if (lang.equals("en")) {
                    Title = mGlobal.tacMap.get("7").getEn();
                    Content = mGlobal.tacMap.get("4").getEn();
                } else if (lang.equals("zh_CN")) {
                    Title = mGlobal.tacMap.get("7").getSc();
                    Content = mGlobal.tacMap.get("4").getSc();
                } else {
                    Title = mGlobal.tacMap.get("7").getTc();
                    Content = mGlobal.tacMap.get("4").getTc();
                }

                MobileLibraryInformation lastItem = new MobileLibraryInformation("notice");
                lastItem.setName(Title);
                todayList.add(lastItem);
                MobileLibraryInformation content_message = new MobileLibraryInformation("notesContent");
                content_message.setName(Content);
                todayList.add(content_message);
            }

            mAdapter = new MobileLibraryInformationDetailsTodayAdapter(mActivityListener, mActivityListener, HkplMobileGlob.fontSize, todayList, lang);
            mTodayListView.setAdapter(mAdapter);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The stored activity is cast to MobileLibraryInformationDetailsActivity only in
            // onActivityCreated, where a different host raises an exception that is caught there.
            mActivityListener = activity;
        } catch(ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_library_information_today, container, false);
        mTodayListView = view.findViewById(R.id.mobile_library_info_today_listView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
