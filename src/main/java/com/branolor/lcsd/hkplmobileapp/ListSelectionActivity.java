/*
 * Shows a list of titled values and hands the chosen values back to the caller as the
 * "selectedList" string list in the result intent. onCreate reads the title, the parallel title
 * and value arrays, the preselected values and the mode flags from the intent extras. It seeds
 * resultList with the preselected values in list order, then shows either the list or a
 * not-available label. In single mode a tap finishes at once with RESULT_OK; in multi mode taps
 * toggle values, and both back actions return RESULT_OK. Leaving single mode by either back action
 * returns RESULT_CANCELED with the unchanged seed.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.adapter.ListSelectionAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;

public class ListSelectionActivity extends FragmentActivity {
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;
    private boolean isLandscapeMode;

    /**
     * Values to return; filled in listValue order at start, then changed by taps.
     */
    private ArrayList<String> resultList;
    /**
     * Row labels, paired by index with mListValue; taps use the row position to index mListValue.
     */
    private String[] mListTitle;
    private String[] mListValue;
    private ListSelectionAdapter mListSelectionAdapter;

    /**
     * From "allowDeSelect", false when absent; read only in single mode.
     */
    private Boolean mAllowDeSelect;

    private RelativeLayout top_bar_common_list_selection;

    private Button mOkButton;
    private ImageView mBackBtn;
    private TextView mTitle;
    private ListView mSelectionListView;

    private ArrayList<String> mListSelected;

    /**
     * Static and set in each onCreate; used for the top-bar colours and the font size.
     */
    private static HkplMobileGlob mGlobal;
    /**
     * Row to highlight in single mode; stays -1 when no value is preselected.
     */
    private int singleSelectedPosition = -1;
    private boolean isMultiSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_selection);
        mGlobal = (HkplMobileGlob) getApplication();
        // check screen orientation
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // Landscape adds a navigation menu in the left pane, after the back stack is cleared.
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction()
                    .replace(R.id.common_list_selection_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();

        }
        Bundle params = getIntent().getExtras();
        mListTitle = new String[0];
        mListValue = new String[0];
        resultList = new ArrayList<String>();
        mListSelected = new ArrayList<String>();
        mTitle = (TextView) findViewById(R.id.top_bar_common_list_selection_title);
        top_bar_common_list_selection = (RelativeLayout) findViewById(R.id.top_bar_common_list_selection);
        // Runs after the top bar is looked up, because the template is applied to that view.
        SetColorTemplate();
        if (params != null) {
            String mTitleText = params.getString("activityTitle");
            // An empty title keeps the layout's own text.
            if (!mTitleText.equals("")) {
                mTitle.setText(mTitleText);
            }
            if (params.getStringArray("listTitle") != null) {
                mListTitle = params.getStringArray("listTitle");

            }
            if (params.getStringArray("listValue") != null) {
                mListValue = params.getStringArray("listValue");
            }
            if (params.getStringArrayList("listSelected") != null) {
                mListSelected = params.getStringArrayList("listSelected");
            }

            // The string form of a boolean is "true" or "false", never empty, so this test always
            // passes and isMultiSelection takes the extra, which is false when absent.
            String tick = new String(params.getBoolean("listMultiSelectMode") + "");
            if (!tick.equals("")) {
                isMultiSelection = params.getBoolean("listMultiSelectMode");
            }
            mAllowDeSelect = params.getBoolean("allowDeSelect", false);
        }

        mOkButton = (Button) findViewById(R.id.common_list_selection_submit_btn);
        mBackBtn = (ImageView) findViewById(R.id.top_bar_common_list_selection_back);
        String lang = SysParams.getInstance().getString("CURRENT_LANG", "en");
        if ("zh_TW".equals(lang)) {
            mBackBtn.setContentDescription("返回");
        } else {
            mBackBtn.setContentDescription("back");
        }
        mSelectionListView = (ListView) findViewById(R.id.common_list_selection_list);
        // With an empty title array the adapter is never created and the not-available label is
        // shown instead.
        if (mListTitle.length > 0) {
            mListSelectionAdapter = new ListSelectionAdapter(this, mListTitle, mListValue, mListSelected);
            for (int i = 0; i < mListValue.length; i++) {
                // Example: values [a, b, c] with preselected [c, a] give resultList [a, c]; in
                // single mode the position ends at 2, the last match.
                if (mListSelected.contains(mListValue[i])) {
                    resultList.add(mListValue[i]);
                    if (!isMultiSelection)
                        singleSelectedPosition = i;
                }
            }
            mSelectionListView.setAdapter(mListSelectionAdapter);

            if (!isMultiSelection) {
                mListSelectionAdapter.setSingleMode(true);
                updateSingleSelection(singleSelectedPosition);
            }
            mSelectionListView.setVisibility(View.VISIBLE);
            // The OK button stays hidden on both paths, so results leave through a tap or a back
            // action.
            mOkButton.setVisibility(View.GONE);
        } else {
            mSelectionListView.setVisibility(View.GONE);
            TextView notAvaLabel = (TextView) findViewById(R.id.common_list_not_ava_label);
            notAvaLabel.setVisibility(View.VISIBLE);
            mOkButton.setVisibility(View.GONE);
        }

        mSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos,
                    long id) {
                try {

                    Log.d("debug", "pos: " + Integer.toString(pos) + " clicked");
                    if (!isMultiSelection) {
                        // Any tap replaces the choice and closes the screen. With allowDeSelect,
                        // tapping a preselected value clears the choice instead.
                        {
                            // single selection mode
                            resultList.clear();
                            // Example: tapping b returns [b]; with allowDeSelect and b
                            // preselected, the list is emptied and the caller gets [].
                            resultList.add(mListValue[pos]);
                            // handling de-select
                            if (mAllowDeSelect && mListSelected.contains(mListValue[pos])) {
                                resultList.clear();
                            }
                            updateSingleSelection(pos);
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("selectedList", resultList);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtras(bundle);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            // Zero animation ids switch off the closing transition.
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        // Toggles by membership in resultList, and edits mListSelected, the list
                        // given to the adapter, in step with it.
                        if (resultList.contains(mListValue[pos])) {
                            mListSelected.remove(mListValue[pos]);
                            resultList.remove(mListValue[pos]);
                            itemView.setBackgroundColor(getResources().getColor(R.color.not_selected));
                            Log.d("debug", "click entered r " + pos);
                        } else {
                            mListSelected.add(mListValue[pos]);
                            resultList.add(mListValue[pos]);
                            itemView.setBackgroundColor(getResources().getColor(R.color.selected));
                            Log.d("debug", "click entered a " + pos + " " + itemView.toString());

                        }

                    }

                    // Builds a space-joined string of the current results for the debug log only.
                    String s = "";
                    for (int i = 0; i < resultList.size(); i++)
                        s += " " + resultList.get(i);
                    Log.d("debug", "selected 1: " + s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("selectedList", resultList);
                Intent returnIntent = new Intent();
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Multi mode treats back as confirming the toggled values.
                if (isMultiSelection) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selectedList", resultList);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("selectedList", resultList);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(bundle);
                    // Single mode returns RESULT_CANCELED but still attaches the seeded
                    // resultList.
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        });
        updateFontSize();
    }

    private void updateFontSize() {
        // Only a nonzero font offset resizes the title, the not-available label and the OK button.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(this);

            TextView title = (TextView) findViewById(R.id.top_bar_common_list_selection_title);
            mDisplayUtil.changeFontSize(title);
            // handle notavalable case
            TextView notAvaLabel = (TextView) findViewById(R.id.common_list_not_ava_label);
            mDisplayUtil.changeFontSize(notAvaLabel);
            mDisplayUtil.changeFontSize(mOkButton);
        }

    }

    private void updateSingleSelection(int position) {
        // Needs the adapter, which exists only when titles were supplied.
        mListSelectionAdapter.setSelectedItem(position);
        mListSelectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Releases views, the adapter and the arrays on destroy.
        mOkButton = null;
        mBackBtn = null;
        mTitle = null;
        mSelectionListView = null;
        mListSelectionAdapter = null;
        resultList = null;
        mListTitle = null;
        mListValue = null;
        mListSelected = null;
        super.onDestroy();
    }

    // apply the colour template to the top bar
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_common_list_selection, true, false, "N");
    }

    @Override
    public void onBackPressed() {
        // Gives the same results as the top-bar back button: RESULT_OK in multi mode,
        // RESULT_CANCELED otherwise.
        if (isMultiSelection) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectedList", resultList);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("selectedList", resultList);
            Intent returnIntent = new Intent();
            returnIntent.putExtras(bundle);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
