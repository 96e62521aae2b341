/*
 * Keeps recent search keywords, newest first and at most fifteen, shows them as a list under a
 * search box, and saves them as JSON to a cache file. The JSON string is static, so every instance
 * shares the last saved history. createSearchHistoryLayout must run before any view lookup,
 * because it inflates the view those lookups search. getSearchHistoryKeywordsList reloads the list
 * from the JSON, and every change re-serializes the list and writes the cache through FileHelper.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.json.SearchHistoryJsonHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchHistoryHelper {
    private boolean isSearchHistoryShown = false;
    /**
     * Shared by all instances. It is what getSearchHistoryKeywordsList parses and what each change
     * writes to the cache.
     */
    private static String keywordsJson = "";
    private ArrayList<String> searchHistoryKeywordsList;
    private Context context;
    private View searchHistoryView;
    private ListView searchHistoryListView;
    private HkplMobileGlob mGlobal;

    public SearchHistoryHelper(Context context, String keywordsJson) {
        this.context = context;
        mGlobal = (HkplMobileGlob) context.getApplicationContext();
        // keywordsJson must not be null. An empty string leaves the previously stored JSON in
        // place.
        if(!keywordsJson.equals("")) {
            SearchHistoryHelper.keywordsJson = keywordsJson;
        }
        searchHistoryKeywordsList = new ArrayList<String>();
    }

    public ListView getSearchHistoryListView() {
        return (ListView) searchHistoryView.findViewById(R.id.search_history_list);
    }

    public TextView getClearSearchHistoryBtn() {
        return (TextView) searchHistoryView.findViewById(R.id.search_history_clear_btn);
    }


    public LinearLayout createSearchHistoryLayout(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Inflated without a parent, so the caller attaches it. The list view and clear button
        // lookups depend on this view existing.
        searchHistoryView = inflater.inflate(R.layout.search_history_list, null);

        LinearLayout historyLayout = (LinearLayout) searchHistoryView.findViewById(R.id.search_history_layout);

        DisplayUtil displayUtil = new DisplayUtil(mGlobal);

        View title = searchHistoryView.findViewById(R.id.search_history_title);
        displayUtil.changeFontSize(title);
        View searchHistoryClearBtn = searchHistoryView.findViewById(R.id.search_history_clear_btn);
        displayUtil.changeFontSize(searchHistoryClearBtn);
        searchHistoryListView = getSearchHistoryListView();

        return historyLayout;
    }

    public void showSearchHistory(RelativeLayout layout, LinearLayout linearLayout) {
        // The list view must already have an ArrayAdapter set, or the cast or the call fails.
        ArrayAdapter adapter = (ArrayAdapter) searchHistoryListView.getAdapter();
        adapter.notifyDataSetChanged();

        // With no keywords nothing is attached, but the shown flag is set either way. linearLayout
        // must not already have a parent, or addView throws.
        if (searchHistoryKeywordsList.size() > 0) {
            layout.addView(linearLayout);
        }
        setIsSearchHistoryShown(true);
    }

    public void hideSearchHistory(InputMethodManager imm, EditText searchKeywordEditText, RelativeLayout layout, LinearLayout linearLayout) {
        layout.removeView(linearLayout);
        hideKeyboard(imm, searchKeywordEditText);
        searchKeywordEditText.clearFocus();
        setIsSearchHistoryShown(false);
    }

    private void hideKeyboard(InputMethodManager imm, EditText searchKeywordEditText) {

        try {
            // A null manager skips hiding, and any exception from hiding is ignored.
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchKeywordEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }

    }

    public void setIsSearchHistoryShown(boolean isSearchHistoryShown) {
        this.isSearchHistoryShown = isSearchHistoryShown;
    }

    public boolean getIsSearchHistoryShown() {
        return isSearchHistoryShown;
    }

    public void updateSearchHistoryKeyWordsList(Activity activity, String currentKeywords) {
        // Only the first match is removed, so repeating a search moves that entry to the front
        // instead of adding a second copy.
        Iterator iterator = searchHistoryKeywordsList.iterator();

        while (iterator.hasNext()) {
            String tmpKeywords = (String) iterator.next();

            if (tmpKeywords.equals(currentKeywords)) {
                iterator.remove();
                break;
            }
        }

        searchHistoryKeywordsList.add(0, currentKeywords);

        // A full list becomes sixteen entries after the insert, and index 15, the oldest, is
        // dropped. When a keyword is only moved to the front, the size stays the same.
        if(searchHistoryKeywordsList.size() > 15) {
            searchHistoryKeywordsList.remove(15);
        }

        // The shared string is updated before the write, so later reads in this process see the
        // change without reading the file.
        keywordsJson = new SearchHistoryJsonHelper().arrayListToJson(searchHistoryKeywordsList, context.getString(R.string.searchHistoryCacheFilename)).toString();

        new FileHelper().writeCache(activity, context.getString(R.string.searchHistoryCacheFilename), keywordsJson);

    }

    public ArrayList<String> getSearchHistoryKeywordsList() {
        // Each call replaces the in-memory list with a fresh parse of the shared JSON, so call
        // this before updating.
        searchHistoryKeywordsList = new SearchHistoryJsonHelper().jsonToArrayList(keywordsJson, context.getString(R.string.searchHistoryCacheFilename));

        return searchHistoryKeywordsList;
    }

    public void clearSearchHistory(Activity activity, RelativeLayout layout, LinearLayout linearLayout) {
        layout.removeView(linearLayout);
        // Clears the list and writes the empty list's JSON, so the cache file is emptied too.
        searchHistoryKeywordsList.clear();

        keywordsJson = new SearchHistoryJsonHelper().arrayListToJson(searchHistoryKeywordsList, context.getString(R.string.searchHistoryCacheFilename)).toString();

        new FileHelper().writeCache(activity, context.getString(R.string.searchHistoryCacheFilename), keywordsJson);
    }

}
