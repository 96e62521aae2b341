/*
 * Shows one district's libraries as a selectable list inside LibraryActivity and reports each
 * choice back to it. onActivityCreated reads the district, language, filter flag, tab index and
 * preselected ids from the fragment arguments. It then loads that district's libraries from the
 * application's library data and, except in the mobile district, puts book dispensers at the
 * front. An id array built from the same list maps a tapped row to an id, which is added to or
 * removed from the activity's selected list while a per-district counter drives the tab label. In
 * single mode a tap replaces the whole selection and submits it at once.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.adapter.LibraryListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.Library;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;

import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment {
    /**
     * Host activity, cast in onAttach; every selection change, tab label update and submit goes
     * through it.
     */
    private LibraryActivity mActivityListener;
    /**
     * 0 is hk, 1 is kln, 2 is nt and 3 is mobile. In single mode the click handler updates counts
     * only for 0 to 2, so single taps on the mobile tab never change a label.
     */
    private int currentDistrict = 0;
    /**
     * Read from the "onlyShowY" argument and passed as the last argument to every region lookup.
     */
    private boolean onlyShowY;

    /**
     * Library ids in the same order as mLibraries, so a list position is also an index into this
     * array.
     */
    private String[] mLibraryArray;
    ListView libraryListView;

    private List<Library> mLibraries;
    private LibraryHelper mLibraryHelper;
    private LibraryListAdapter mLibraryAdapter;
    private String lang;
    /**
     * Ids selected when the fragment was opened, from the "listSelected" argument; used for the
     * starting counts and the single-mode highlight, while taps edit the activity's own selected
     * list.
     */
    private ArrayList<String> mListSelected;

    private HkplMobileGlob mGlobal;

    //init setTabStrip text
    private int hkCount = 0;//current number of selected item in hk region
    /**
     * Same role as hkCount for Kowloon, the New Territories and mobile; each starts from
     * initCountNum, then moves by one per multi-select tap or is set to 1 by a single-mode tap.
     */
    private int klnCount = 0;
    private int ntCount = 0;
    private int mobileCount = 0;
    /**
     * Index passed to setTabLabel, so it picks which tab label this fragment's counter writes to.
     */
    private int tabId;//current tab

    /**
     * Row highlighted in single mode; -1 until a preselected id is matched.
     */
    private int singleSelectedPosition = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The fragment needs a LibraryActivity host; any other activity makes attachment fail
            // with a ClassCastException.
            mActivityListener = (LibraryActivity) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);
        // Kept in a field because onActivityCreated sets the adapter and click listener on it
        // later.
        libraryListView = (ListView) view.findViewById(R.id.manage_account_default_library_listView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Any exception during setup is printed and skips the remaining steps, so the list may be
        // left without an adapter or click listener.
        try {
            super.onActivityCreated(savedInstanceState);
            Bundle bundle = getArguments();
            String district = bundle.getString("lib");
            onlyShowY = bundle.getBoolean("onlyShowY");
            tabId = bundle.getInt("tabId");
            lang = bundle.getString("lang");
            // Zero selects the pickup dispenser lookup below; any other value selects the plain
            // dispenser lookup.
            int isAdvSearch = bundle.getInt("IsAdvSearch");
            mListSelected = bundle.getStringArrayList("listSelected");

            mLibraryHelper = new LibraryHelper();
            mGlobal = (HkplMobileGlob) mActivityListener.getApplication();

            if (district.equals("hk")) {//hk
                mLibraries = mGlobal.libraryInformationXmlResponse.getLibraryInRegion("HKIR", lang, onlyShowY);
                if (isAdvSearch == 0) {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserPickupInRegion("HKIR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            // Inserting each dispenser at index 0 puts dispensers before libraries
                            // in reverse of their returned order: dispensers [A, B] and libraries
                            // [L] give [B, A, L].
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                } else {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserInRegion("HKIR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                }
                // Built after the dispensers are merged, so the ids line up with the rows the
                // adapter shows.
                mLibraryArray = mLibraryHelper.getIdFromLibrary(mLibraries);
                currentDistrict = 0;//hk

                // The starting count comes from the preselected ids and this district's ids, and
                // is shown on this fragment's tab at once.
                hkCount = mActivityListener.initCountNum(mListSelected, mLibraryArray);
                mActivityListener.setTabLabel(tabId, hkCount);
            } else if (district.equals("kln")) {//kln
                mLibraries = mGlobal.libraryInformationXmlResponse.getLibraryInRegion("KR", lang, onlyShowY);
                if (isAdvSearch == 0) {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserPickupInRegion("KR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                } else {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserInRegion("KR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                }
                mLibraryArray = mLibraryHelper.getIdFromLibrary(mLibraries);
                currentDistrict = 1;//kln

                klnCount = mActivityListener.initCountNum(mListSelected, mLibraryArray);
                mActivityListener.setTabLabel(tabId, klnCount);
            } else if (district.equals("nt")) {//nt area
                mLibraries = mGlobal.libraryInformationXmlResponse.getLibraryInRegion("NTR", lang, onlyShowY);
                if (isAdvSearch == 0) {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserPickupInRegion("NTR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                } else {
                    List<Library> bdLibraries = mGlobal.libraryInformationXmlResponse.getBookDispenserInRegion("NTR", lang, onlyShowY);
                    if (bdLibraries != null) {
                        for (Library bdlibrary : bdLibraries) {
                            mLibraries.add(0, bdlibrary);
                        }
                    }
                }
                mLibraryArray = mLibraryHelper.getIdFromLibrary(mLibraries);
                currentDistrict = 2;//nt

                ntCount = mActivityListener.initCountNum(mListSelected, mLibraryArray);
                mActivityListener.setTabLabel(tabId, ntCount);
            } else if (district.equals("mobile")) {//mobile area
                // The mobile district uses a single lookup with no dispenser merge.
                mLibraries = mGlobal.libraryInformationXmlResponse.getPickupMobileLibraryInRegion("MOBILE", lang, onlyShowY);
                mLibraryArray = mLibraryHelper.getIdFromLibrary(mLibraries);
                currentDistrict = 3;//mobile

                mobileCount = mActivityListener.initCountNum(mListSelected, mLibraryArray);
                mActivityListener.setTabLabel(tabId, mobileCount);
            }
            //check for selected libraries

            Log.d("debug", "list selected size: " + mListSelected.size());
            // The adapter gets the same mLibraries list, so row positions match mLibraryArray
            // indexes.
            mLibraryAdapter = new LibraryListAdapter(mActivityListener, mLibraries, mListSelected, lang);
            libraryListView.setAdapter(mLibraryAdapter);

            if (!mActivityListener.getIsMultiSelection()) {
                mLibraryAdapter.setSingleMode(true);
                if (mListSelected.size() > 0) {
                    // Only the first preselected id is used; if it is not in this district the
                    // position is -1, and that value is still passed to the adapter.
                    singleSelectedPosition = getIndexFromList(mLibraryArray, mListSelected.get(0));
                    updateSingleSelection(singleSelectedPosition);
                }
            }
            libraryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                        long id) {
                    try {

                        Log.d("debug", "pos: " + Integer.toString(pos) + " clicked");
                        if (!mActivityListener.getIsMultiSelection()) {
                            // do not support de-select
                            mActivityListener.getSelectedLibrary().clear();
                            // The list is cleared first, so after any single-mode tap it holds
                            // exactly one id.
                            mActivityListener.getSelectedLibrary().add(mLibraryArray[pos]);

                            // reset the tab label
                            for (int i = 0; i < 3; i++) {
                                mActivityListener.setTabLabel(i, 0);
                            }


                            if (currentDistrict == 0) {// hk
                                hkCount = 1;
                                mActivityListener.setTabLabel(tabId, hkCount);
                            } else if (currentDistrict == 1) {// kwloon
                                klnCount = 1;
                                mActivityListener.setTabLabel(tabId, klnCount);
                            } else if (currentDistrict == 2) {// nt
                                ntCount = 1;
                                mActivityListener.setTabLabel(tabId, ntCount);
                            }
                            // The tapped row becomes the highlight and the choice is submitted at
                            // once; the return skips the toggle logic below.
                            singleSelectedPosition = pos;
                            updateSingleSelection(singleSelectedPosition);
                            mActivityListener.submitSelectedLibrary();
                            return;
                        }
                        // Multi mode toggles: a selected id is removed and its row recoloured,
                        // otherwise it is added, and this district's counter moves by one in step
                        // with the list.
                        if (mActivityListener.getSelectedLibrary().contains(mLibraryArray[pos])) {

                            mActivityListener.getSelectedLibrary().remove(mLibraryArray[pos]);
                            itemView.setBackgroundColor(getResources().getColor(R.color.not_selected));

                            //update count
                            if (currentDistrict == 0) {// hk
                                // Example: a count of 2 from initCountNum drops to 1 here and the
                                // tab shows 1.
                                hkCount--;
                                mActivityListener.setTabLabel(tabId, hkCount);
                            } else if (currentDistrict == 1) {// kwloon
                                klnCount--;
                                mActivityListener.setTabLabel(tabId, klnCount);
                            } else if (currentDistrict == 2) {// nt
                                ntCount--;
                                mActivityListener.setTabLabel(tabId, ntCount);
                            } else if (currentDistrict == 3) {// mobile
                                mobileCount--;
                                mActivityListener.setTabLabel(tabId, mobileCount);
                            }
                        } else {

                            mActivityListener.getSelectedLibrary().add(mLibraryArray[pos]);
                            itemView.setBackgroundColor(getResources().getColor(R.color.selected));

                            //update count
                            if (currentDistrict == 0) {// hk
                                hkCount++;
                                mActivityListener.setTabLabel(tabId, hkCount);
                            } else if (currentDistrict == 1) {// kwloon
                                klnCount++;
                                mActivityListener.setTabLabel(tabId, klnCount);
                            } else if (currentDistrict == 2) {// nt
                                ntCount++;
                                mActivityListener.setTabLabel(tabId, ntCount);
                            } else if (currentDistrict == 3) {// mobile
                                mobileCount++;
                                mActivityListener.setTabLabel(tabId, mobileCount);
                            }
                        }

                    } catch (Exception e) {
                        // A failing tap is printed and otherwise ignored.
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSingleSelection(int position) {
        // Shared by setup and onResume: stores the highlighted position in the adapter, then asks
        // the list to redraw.
        mLibraryAdapter.setSelectedItem(position);
        mLibraryAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search with equals; returns the first matching index, or -1 when the id is absent.
     * Example: ["a", "b"] and "b" give 1.
     */
    private int getIndexFromList(String[] mLibraryArray, String get) {
        for (int i = 0; i < mLibraryArray.length; i++) {
            if (mLibraryArray[i].equals(get)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only single mode re-applies its highlight on resume.
        if (mActivityListener.getIsMultiSelection()) {
            return;
        }
        mLibraryAdapter.setSingleMode(true);
        if (mListSelected.size() > 0) {
            // Recomputed from the first id in mListSelected rather than kept from the last tap.
            singleSelectedPosition = getIndexFromList(mLibraryArray, mListSelected.get(0));
            Log.d("debug", "district: " + currentDistrict + " selection: " + singleSelectedPosition + " index: " + getIndexFromList(mLibraryArray, mListSelected.get(0)));
            updateSingleSelection(singleSelectedPosition);
        }
    }

    @Override
    public void onDestroy() {
        // Drops references to the host, data, adapter and view when the fragment is destroyed.
        mActivityListener = null;
        mLibraryArray = null;
        mLibraryHelper = null;
        mLibraryAdapter = null;
        libraryListView = null;
        mLibraries = null;
        mListSelected = null;
        super.onDestroy();
    }
}
