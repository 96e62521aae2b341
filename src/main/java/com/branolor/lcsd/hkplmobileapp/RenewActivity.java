/*
 * Shows the result of a renewal. onCreate applies the saved language and inflates the layout, and
 * in landscape it puts the navigation menu in the left pane. It then reads a reference string and
 * a list of JSON-encoded checkouts from the launching intent. Each checkout is parsed into a
 * CheckoutItem, listed through RenewAdapter and counted as renewed or failed, and the two counts
 * build the summary title. The Done button returns RESULT_OK to the caller and closes the screen
 * without an exit animation. The launching intent must carry both extras.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.adapter.RenewAdapter;
import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * Renew Activity
 * Shows the result of a renewal; in landscape mode the navigation menu is shown in the left pane
 * */
public class RenewActivity extends FragmentActivity {

    private final static String TAG = "RenewActivity";
    /**
     * Set only when the screen is landscape at creation and false otherwise; it decides whether
     * the left-pane menu is loaded.
     */
    private boolean isLandscapeMode;
    private HkplMobileGlob mGlobal;

    private FragmentManager mFragmentManager;
    private ScreenHelper mScreenHelper;
    private FragmentHelper mFragmentHelper;
    private TextView referenceText, listviewTitle;
    private ListView renewListView;
    private List<CheckoutItem> checkouts;
    private Button doneButton;
    private RelativeLayout top_bar_group_renew;
    private TextView renew_listview_title;

    //Language helper
    private SharedPreferences mPrefs;
    private SharedPreferencesHelper mPrefsHelper;
    private String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Language settings
        mPrefsHelper = new SharedPreferencesHelper();
        // Reads the language stored under "lang" in the private "app" preferences, falling back to
        // "zh_TW" when nothing is stored.
        mPrefs = getSharedPreferences("app", MODE_PRIVATE);
        lang = mPrefs.getString("lang", "zh_TW");
        LanguageHelper mLanguageHelper = new LanguageHelper();
        // Runs before setContentView, so whatever this changes in the resources is already in
        // effect when the layout and its strings are inflated.
        mLanguageHelper.switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_renew);

        //Check orientation
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        //Get fragment manager
        mFragmentManager = getSupportFragmentManager();

        //Get fragment helper
        mFragmentHelper = new FragmentHelper();

        //Replace the design in FULL SCREEN for landscape
        if (isLandscapeMode) {

            // Clears any back-stack entries before a fresh navigation menu replaces whatever is in
            // the left pane.
            mFragmentHelper.removeAllBackStack(mFragmentManager);

            //Replace navigation menu
            mFragmentManager.beginTransaction()
                    .replace(R.id.renew_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();

        }

        //Initialize views
        referenceText = (TextView) findViewById(R.id.renew_reference);
        listviewTitle = (TextView) findViewById(R.id.renew_listview_title);
        renewListView = (ListView) findViewById(R.id.renew_listview);
        doneButton = (Button) findViewById(R.id.renew_done);
        top_bar_group_renew = (RelativeLayout) findViewById(R.id.top_bar_group_renew);
        // Uses the same view id as listviewTitle, so both fields refer to one TextView.
        renew_listview_title = (TextView) findViewById(R.id.renew_listview_title);
        mGlobal = (HkplMobileGlob) getApplication();

        // Must come after the findViewById calls and the mGlobal assignment above, because it
        // reads those fields.
        SetColorTemplate();

        //Get intent data
        Intent parentIntent = getIntent();
        Bundle parentBundle = parentIntent.getExtras();
        // The caller must pass "reference" and "checkouts". getExtras() and the list are used
        // directly, so leaving either out stops onCreate with an exception.
        String reference = parentBundle.getString("reference");
        List<String> checkoutStrings = parentBundle.getStringArrayList("checkouts");
        checkouts = new ArrayList<>();
        for (String checkoutString : checkoutStrings) {
            CheckoutItem ciTmp = new CheckoutItem();
            // Each string is decoded as JSON. The object added to the list is the one
            // getCheckoutItemFromJSONString returns; the fresh instance is only used to make that
            // call.
            checkouts.add(ciTmp.getCheckoutItemFromJSONString(checkoutString));
        }

        //Initialize data of the views
        int successCount = 0;
        int failCount = 0;
        String listviewTitleText;
        // A period is appended to the reference before it is shown.
        referenceText.setText(reference + ".");

        RenewAdapter mRenewChkoutAdapter = new RenewAdapter(this, 0, checkouts, HkplMobileGlob.fontSize);
        renewListView.setAdapter(mRenewChkoutAdapter);

        if (checkouts.size() != 0) {
            for (CheckoutItem checkoutItem : checkouts) {
                // isCheckedout marks a successful renewal, and any other item counts as failed.
                if (checkoutItem.isCheckedout()) {
                    successCount++;
                } else {
                    failCount++;
                }
            }
        }

        // Picks the title from the two counts by plain text replacement of %d (successes) and %n
        // (failures), not String.format. Example: 3 renewed and 1 failed gives the failure title
        // with %n as 1, followed by the success title with %d as 3. Zero and zero, as with an
        // empty list, falls through to failed_to_renewed.
        if (successCount != 0 && failCount == 0) {
            String currSuccessTitle = getString(R.string.renew_success_listview_title1);
            currSuccessTitle = currSuccessTitle.replace("%d", Integer.toString(successCount));
            listviewTitleText = currSuccessTitle;
        } else if (successCount != 0 && failCount != 0) {
            String currSuccessTitle = getString(R.string.renew_success_listview_title);
            currSuccessTitle = currSuccessTitle.replace("%d", Integer.toString(successCount));
            String currFailTitle = getString(R.string.renew_fail_listview_title);
            currFailTitle = currFailTitle.replace("%n", Integer.toString(failCount));
            listviewTitleText = currFailTitle + currSuccessTitle;
        } else if (successCount == 0 && failCount != 0) {
            String currFailTitle = getString(R.string.renew_fail_listview_title);
            currFailTitle = currFailTitle.replace("%n", Integer.toString(failCount));
            listviewTitleText = currFailTitle;
        } else {
            listviewTitleText = getString(R.string.failed_to_renewed);
        }
        listviewTitle.setText(listviewTitleText);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result intent carries no extras. It is only handed back with RESULT_OK,
                // which reaches the starting activity if it asked for a result.
                Intent returnIntent = new Intent(view.getContext(), SlidingActivity.class);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                // Called right after finish() so the closing screen has no transition animation.
                overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    public void onDestroy() {
        // View and list references are dropped before the superclass teardown runs.
        referenceText = null;
        listviewTitle = null;
        renewListView = null;
        checkouts = null;
        doneButton = null;
        super.onDestroy();
    }

    /**
     * Set template color and template size
     */
    public void SetColorTemplate() {
        // Applies the template color through the application object to the top bar, the list title
        // and the Done button, all with the same flags.
        mGlobal.MA_GetTemplateColor(top_bar_group_renew, true, false, "N");
        mGlobal.MA_GetTemplateColor(renew_listview_title, true, false, "N");
        mGlobal.MA_GetTemplateColor(doneButton, true, false, "N");
    }
}
