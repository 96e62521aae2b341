/*
 * Shows a list built from the launching Intent's extras and returns the user's yes or no to the
 * caller. Each extra key becomes a header row, and each string in that key's list becomes a child
 * row beneath it. onCreate first sets up orientation and, in landscape, the navigation pane, then
 * the adapter, template colours and click handlers, and finally adjusts fonts. The sure button
 * finishes with RESULT_OK, while the no button and the back arrow finish with RESULT_CANCELED,
 * each without an exit animation. Font size and colour settings come from the shared
 * HkplMobileGlob application object.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.adapter.GroupRenewListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.GroupItem;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupRenewActivity extends FragmentActivity {

    private ListView groupRenewListView;
    private List<GroupItem> groupItemsList;
    private GroupRenewListAdapter mGroupRenewListAdapter;
    private HkplMobileGlob mGlobal;
    private Button sureButton;
    private Button noButton;
    private ImageView back;
    private RelativeLayout top_bar_group_renew;
    private Button group_renew_sure;
    private Button group_renew_no;
    private DisplayUtil displayUtil;
    /**
     * Set once in onCreate from ScreenHelper's reported orientation; only landscape installs the
     * navigation pane.
     */
    private boolean isLandscapeMode;
    private ScreenHelper mScreenHelper;
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        // layout orientation
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        } else {
            isLandscapeMode = false;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // In landscape the back stack is emptied first, so the navigation menu replaces earlier
        // fragment state instead of stacking on it.
        if (isLandscapeMode) {
            // clear all fragment backstack
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            Fragment navigation_menu = new NavigationMenuFragment();
            mFragmentManager.beginTransaction()
                    .replace(R.id.group_renew_leftpane, navigation_menu, "NAVIGATION_MENU_TAG").commit();
        }

        // The cast requires HkplMobileGlob to be this app's Application class; it supplies the
        // font and colour settings used below.
        mGlobal = (HkplMobileGlob) getApplication();

        setContentView(R.layout.activity_group_renew);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        Bundle mBundle = this.getIntent().getExtras();
        ArrayList<String> mStrList;

        groupRenewListView = (ListView) findViewById(R.id.group_renew_listview);
        sureButton = (Button) findViewById(R.id.group_renew_sure);
        noButton = (Button) findViewById(R.id.group_renew_no);
        back = (ImageView) findViewById(R.id.top_bar_group_renew_back);
        // Only a CURRENT_LANG of zh_TW selects the Chinese description; an unset value defaults to
        // en and gives the English one.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            back.setContentDescription("\u8fd4\u56de"); // Back in Chinese
        } else {
            back.setContentDescription("back");
        }

        groupItemsList = new ArrayList<GroupItem>();

        // Rows are flattened in the order the Bundle yields its keys: e.g. extras {X: [a, b], Y:
        // [c]} give X(false), a(true), b(true), Y(false), c(true). Every extra must be a string
        // ArrayList, because its entries are iterated directly.
        for (String key : mBundle.keySet()) {
            groupItemsList.add(new GroupItem(key, false));
            mStrList = mBundle.getStringArrayList(key);
            for (String mStr : mStrList) {
                groupItemsList.add(new GroupItem(mStr, true));
            }
        }

        // The adapter receives the shared static base font size, 14 unless changed, along with the
        // flattened rows.
        mGroupRenewListAdapter = new GroupRenewListAdapter(this, 0, groupItemsList, HkplMobileGlob.fontSize);
        groupRenewListView.setAdapter(mGroupRenewListAdapter);

        top_bar_group_renew = (RelativeLayout) findViewById(R.id.top_bar_group_renew);
        SetColorTemplate();

        // The result Intent only names SlidingActivity and carries no extras, so the caller learns
        // the answer solely from the result code.
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SlidingActivity.class);

                setResult(RESULT_OK, intent);
                finish();

                // Called after finish so the activity closes without a transition animation.
                overridePendingTransition(0, 0);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SlidingActivity.class);

                setResult(RESULT_CANCELED, intent);
                finish();

                overridePendingTransition(0, 0);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), SlidingActivity.class);

                setResult(RESULT_CANCELED, intent);
                finish();

                overridePendingTransition(0, 0);
            }
        });

        // Runs last because it resizes views looked up earlier in onCreate.
        updateFontSize();
    }

    /**
     * Update font size
     */
    private void updateFontSize() {
        // Nothing is resized when fontSizeDiff is 0; otherwise both titles and both buttons are
        // passed to DisplayUtil.
        if (mGlobal.fontSizeDiff != 0) {
            displayUtil = new DisplayUtil(GroupRenewActivity.this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_group_renew_title));
            displayUtil.changeFontSize(findViewById(R.id.account_list_title));
            displayUtil.changeFontSize(sureButton);
            displayUtil.changeFontSize(noButton);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_renew, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Drops the references to the adapter, list, rows and views, and detaches the sure and
        // back click listeners, before the superclass teardown.
        if (mGroupRenewListAdapter != null) {
            mGroupRenewListAdapter = null;
        }
        if (groupRenewListView != null) {
            groupRenewListView = null;
        }
        if (sureButton != null) {
            sureButton.setOnClickListener(null);
            sureButton = null;
        }
        if (back != null) {
            back.setOnClickListener(null);
            back = null;
        }
        if (groupItemsList != null) {
            groupItemsList = null;
        }
        super.onDestroy();
    }

    /**
     * The top bar gets the template's N shade as its background, the sure button the N shade and
     * the no button the D shade, all taken from the template stored by MA_SetTemplateColor.
     */
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(top_bar_group_renew, true, false, "N");
        mGlobal.MA_SetBtnBackground(sureButton, "N");
        mGlobal.MA_SetBtnBackground(noButton, "D");
    }
}
