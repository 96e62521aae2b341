/*
 * Hosts the main screen, made of three panes: a top bar, a navigation menu on the left and the
 * content page on the right. In portrait the menu lives in a SlidingPaneLayout whose listener
 * disables the content while the menu is open. In landscape the menu and the content sit in a
 * plain layout side by side. initView picks the content page from the intent's menuType and
 * menuPosition, or from a saved targetTag. It reuses any fragments the FragmentManager already
 * restored by tag and creates only the missing ones. targetTag is the shared state: it is saved
 * across recreation, read by the slide listener and reset by language refresh and back handling. A
 * back press closes the pane, clears search focus, pops the back stack, returns to page 0/0 or
 * asks to exit, in that order.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.branolor.lcsd.hkplmobileapp.base.BaseActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.SavedAdvancedSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.ScanSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;

public class SlidingActivity extends BaseActivity implements DialogHelperInterface {
    private SlidingPaneLayout sp;
    private LinearLayout spLand;
    /**
     * Menu group and position of the page to open; 0/0 is the default and also the page back
     * navigation falls back to.
     */
    private int menuType = 0;
    private int menuPosition = 0;
    public String targetTag;
    /**
     * Set from outside through setIsSearchShown. While it is true, a back press only moves focus
     * to the pane container and clears the flag.
     */
    private boolean isSearchShown = false;
    private boolean isLandscapeMode = false;

    private NavigationMenuFragment navigationMenuFragment;
    private Fragment targetFragment;

    private String TAG = "SlidingActivity";

    //Dialog
    private AlertDialog mConfirmExitDialog;

    /**
     * Stored and returned only through setHome and isHome; nothing in this class reads it
     * otherwise.
     */
    private boolean isHome;

    private FragmentManager mFragmentManager;
    private TopBarFragment currentTopBar;

    @Override
    protected void initView(Bundle savedInstanceState) {

        mScreenHelper.checkOrientation(this);

        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            // getInt returns 0 for a missing key, so an intent without these extras leaves the 0/0
            // defaults unchanged.
            if (b.getInt("menuType") != 0 || b.getInt("menuPosition") != 0) {
                menuType = b.getInt("menuType");
                menuPosition = b.getInt("menuPosition");
            }
        }

        //Initialize navigation menu
        if (isLandscapeMode) {
            // In landscape sp stays null, and the landscape branch of onBackPressed uses spLand
            // instead.
            spLand = findViewById(R.id.spLand);
        } else {
            sp = findViewById(R.id.sp);
            // The slide listener is attached only if the layout contains the sliding pane.
            if (sp != null) {
                sp.setPanelSlideListener(new SliderListener());
            }
        }

        //Initialize  Fragment Manager and Fragments
        mFragmentManager = getSupportFragmentManager();
        // Shares this activity's fragment manager through the application object.
        mGlobal.mFragmentManager = mFragmentManager;

        // A tag saved by onSaveInstanceState takes priority over the intent extras, so the same
        // content page is found again after recreation such as rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey("targetTag")) {
            targetTag = savedInstanceState.getString("targetTag");
        } else {
            targetTag = mNavigationHelper.getFragmentTagFromGroupAndPos(menuType, menuPosition);
        }

        // Fragments are looked up by tag first, so any that the FragmentManager restored after
        // recreation are reused instead of being added a second time.
        currentTopBar = (TopBarFragment) mFragmentManager.findFragmentByTag("TOP_BAR_TAG");
        navigationMenuFragment = (NavigationMenuFragment) mFragmentManager.findFragmentByTag("NAVIGATION_MENU_TAG");
        targetFragment = mFragmentManager.findFragmentByTag(targetTag);

        if (currentTopBar == null) {
            currentTopBar = new TopBarFragment();
            mFragmentManager.beginTransaction()
                    .replace(R.id.toppane, currentTopBar, "TOP_BAR_TAG")
                    .commit();
        }

        // Only runs when no fragment with targetTag exists yet, as on first launch. Menu items
        // 3/1, 3/2 and 3/4 also open their URL in a browser through ACTION_VIEW, and the matching
        // fragment is still placed in the right pane.
        if (targetFragment == null) {

            /* Open the library notices, online registration or book suggestion page in a browser */

            if (menuType == 3
                    && menuPosition == 1) {
                String urlString = getString(R.string.library_notices_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
            }

            if (menuType == 3
                    && menuPosition == 2) {
                String urlString = getString(R.string.lm_online_registration_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
            }

            if (menuType == 3
                    && menuPosition == 4) {
                String urlString = getString(R.string.lm_book_suggestion_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
            }

            targetFragment = mNavigationHelper.getFragmentFromGroupAndPos(menuType, menuPosition, this);

            // commit() is asynchronous, so the new fragment is attached later, not by the time
            // this call returns.
            mFragmentManager.beginTransaction()
                    .replace(R.id.rightpane, targetFragment, targetTag)
                    .commit();

            // Change password opens its own screen over Home, as the menu does.
            if (menuType == 4
                    && menuPosition == 9) {
                Intent intent = new Intent(this, ChangePWDActivity.class);
                // Reads the card number directly from mGlobal.mUserAccount, so a user account must
                // be set whenever 4/9 is opened.
                intent.putExtra("patron", mGlobal.mUserAccount.getmLibCardNo());
                intent.putExtra("ChangePWDFrom", "Menu");
                startActivity(intent);
            }
        }

        if (navigationMenuFragment == null) {
            navigationMenuFragment = new NavigationMenuFragment();
            // A new menu takes its highlighted section from mGlobal.SelectedSection. Its
            // accessibility starts off, as in onPanelClosed, and onPanelOpened turns it on.
            navigationMenuFragment.SetSection(mGlobal.SelectedSection);
            navigationMenuFragment.setMenuAccessibility(false);
            mFragmentManager.beginTransaction()
                    .replace(R.id.leftpane, navigationMenuFragment, "NAVIGATION_MENU_TAG")
                    .commit();
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.activity_sliding;
    }

    /**
     * Resets both panes after a language change. It clears the back stack, puts a new menu in the
     * left pane and LangSettingsFragment in the right, and sets targetTag so the slide listener
     * and the saved state follow the new page. In portrait it also closes the pane. Any exception
     * is caught and reported with a long toast instead of crashing.
     */
    public void refreshViewForLang() {

        try {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            targetTag = "LANG_SETTINGS_TAG";

            mFragmentManager.beginTransaction()
                    .replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();
            mFragmentManager.beginTransaction()
                    .replace(R.id.rightpane, new LangSettingsFragment(), "LANG_SETTINGS_TAG")
                    .commit();

            currentTopBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            currentTopBar.changeTitle(getString(R.string.langSettings_title));

            NavigationMenuFragment tempMenu = (NavigationMenuFragment) mFragmentManager.findFragmentById(R.id.leftpane);
            tempMenu.setMenuAccessibility(false);

            if (isLandscapeMode) {
                return;
            }

            sp = findViewById(R.id.sp);
            sp.closePane();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.langSettings_err_text, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Passes the flag straight to the top bar and does nothing if the top bar has not been
     * created.
     */
    public void hideLoginBtn(boolean show) {
        if (currentTopBar != null) {
            currentTopBar.hideLoginButton(show);
        }
    }

    public boolean getIsSearchShown() {
        return this.isSearchShown;
    }

    public void setIsSearchShown(boolean isSearchShown) {
        this.isSearchShown = isSearchShown;
    }

    @Override
    public void onBackPressed() {

        if (isLandscapeMode) {

            // Search focus is handled before the back stack, so the first press only leaves the
            // search field.
            if (isSearchShown) {
                spLand.requestFocus();
                isSearchShown = false;
                return;
            }

            // popBackStackImmediate runs the pop at once, so the next lookup already sees the
            // fragment it uncovered. If that fragment is SavedAdvancedSearchMainFragment, it is
            // told it is visible again and its root view is made accessible again.
            if (mFragmentHelper.StackCount(mFragmentManager) > 0) {
                mFragmentManager.popBackStackImmediate();
                Fragment currentRightPaneDisplayFragment = mFragmentManager.findFragmentById(R.id.rightpane);
                if (currentRightPaneDisplayFragment instanceof SavedAdvancedSearchMainFragment) {
                    currentRightPaneDisplayFragment.onHiddenChanged(false);
                    View resultLayout = findViewById(R.id.adv_search_root);
                    resultLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else {
                Fragment currentRightPaneDisplayFragment = mFragmentManager.findFragmentById(R.id.rightpane);
                // On Home with an empty stack the user confirms exiting. On any other page the
                // stack is cleared and page 0/0 is loaded in the right pane.
                if (currentRightPaneDisplayFragment instanceof HomeFragment) {
                    mConfirmExitDialog = mDialogHelper.confirmDialog(this, getString(R.string.msg_confirm_exit_title), getString(R.string.msg_confirm_exit_content), getString(R.string.confirm_exit_positive_label), getString(R.string.confirm_exit_negative_label));
                    mConfirmExitDialog.show();
                    // The dialog's message and buttons are looked up after show(), because an
                    // AlertDialog builds its views only when it is shown.
                    TextView messageText = (TextView) mConfirmExitDialog.findViewById(android.R.id.message);
                    Button okBtn = (Button) mConfirmExitDialog.findViewById(android.R.id.button1);
                    Button cancelBtn = (Button) mConfirmExitDialog.findViewById(android.R.id.button2);
                    float density = getResources().getDisplayMetrics().density;
                    // getDimension returns pixels, which are truncated to an int and divided by
                    // density to get dp. For example, 24.6 px at density 1.5 becomes 24 / 1.5 = 16
                    // dp for the message and both buttons.
                    float text_size = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / density;
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                } else {
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    targetTag = mNavigationHelper.getFragmentTagFromGroupAndPos(0, 0);
                    targetFragment = mNavigationHelper.getFragmentFromGroupAndPos(0, 0, this);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, targetFragment, targetTag)
                            .commit();
                }
            }
        } else {
            // Portrait follows the same order as landscape but first closes an open menu pane, and
            // that press does nothing else.
            if (sp.isOpen()) {
                sp.closePane();
                return;
            }

            if (isSearchShown) {
                sp.requestFocus();
                isSearchShown = false;
                return;
            }

            if (mFragmentHelper.StackCount(mFragmentManager) > 0) {
                mFragmentManager.popBackStackImmediate();
                Fragment currentRightPaneDisplayFragment = mFragmentManager.findFragmentById(R.id.rightpane);
                if (currentRightPaneDisplayFragment instanceof SavedAdvancedSearchMainFragment) {
                    currentRightPaneDisplayFragment.onHiddenChanged(false);
                    View resultLayout = findViewById(R.id.adv_search_root);
                    resultLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                }
            } else {
                Fragment currentRightPaneDisplayFragment = mFragmentManager.findFragmentById(R.id.rightpane);
                if (currentRightPaneDisplayFragment instanceof HomeFragment) {
                    mConfirmExitDialog = mDialogHelper.confirmDialog(this, getString(R.string.msg_confirm_exit_title), getString(R.string.msg_confirm_exit_content), getString(R.string.confirm_exit_positive_label), getString(R.string.confirm_exit_negative_label));
                    mConfirmExitDialog.show();
                    TextView messageText = (TextView) mConfirmExitDialog.findViewById(android.R.id.message);
                    Button okBtn = (Button) mConfirmExitDialog.findViewById(android.R.id.button1);
                    Button cancelBtn = (Button) mConfirmExitDialog.findViewById(android.R.id.button2);
                    float density = getResources().getDisplayMetrics().density;
                    float text_size = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / density;
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    okBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                    cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
                } else {
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    targetTag = mNavigationHelper.getFragmentTagFromGroupAndPos(0, 0);
                    targetFragment = mNavigationHelper.getFragmentFromGroupAndPos(0, 0, this);
                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, targetFragment, targetTag)
                            .commit();
                }
            }
        }

    }

    public void hideRefreshBtn() {
        // The top bar is looked up again by container id each time, so calls reach the fragment
        // currently in the top pane and not a stale reference.
        currentTopBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
        if (currentTopBar != null) {
            currentTopBar.hideRefresh();
        }
    }

    public void hideLoadingBtn() {
        currentTopBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
        if (currentTopBar != null) {
            currentTopBar.hideLoading();
        }
    }

    public void setTitle(String title) {
        currentTopBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
        // Unlike the two methods above, this has no null check, so the top pane must already hold
        // a TopBarFragment.
        currentTopBar.changeTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGcmHelper.checkPlayServices();
        NavigationMenuFragment tempMenu = (NavigationMenuFragment) mFragmentManager.findFragmentById(R.id.leftpane);
        // Hides the left-pane menu on every resume, which requires a NavigationMenuFragment to be
        // in the left pane by then.
        tempMenu.setMenuVisibility(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved here and read back in initView to find the same content fragment after recreation.
        savedInstanceState.putString("targetTag", targetTag);
    }

    @Override
    public void onConfirmDialogCompleted(boolean isYes) {

        // Exits only on a yes answer while an exit dialog exists. It clears the back stack, resets
        // callFromStartActivity on the application object, then finishes.
        if (isYes) {
            if (mConfirmExitDialog != null) {
                mConfirmExitDialog.dismiss();

                //Clear the back stack before exiting
                mFragmentManager = getSupportFragmentManager();
                mFragmentHelper.removeAllBackStack(mFragmentManager);
                mGlobal.callFromStartActivity = false;

                finish();
            }
        }
    }

    @Override
    public void onAlertDialogCompleted() {

    }

    /**
     * Makes the open menu the only interactive part. Opening hides the menu button from
     * accessibility, enables the menu's accessibility, disables every view of the current content
     * fragment and pauses the camera on the scanner page. Closing reverses each of these steps.
     */
    private class SliderListener extends SlidingPaneLayout.SimplePanelSlideListener {
        @Override
        public void onPanelOpened(View arg0) {
            findViewById(R.id.menu_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            NavigationMenuFragment tempMenu = (NavigationMenuFragment) mFragmentManager.findFragmentById(R.id.leftpane);
            tempMenu.setMenuAccessibility(true);

            targetFragment = mFragmentManager.findFragmentByTag(targetTag);
            if (targetFragment != null) {
                // The fragment is found through targetTag, so targetTag must name the page
                // actually shown for it to be disabled.
                enableDisableViewGroup((ViewGroup) targetFragment.getView(), false);
                if (targetTag.equals("SCANNER_TAG")) {
                    ((ScanSearchMainFragment) targetFragment).MenuPauseCam();
                }
            }
        }

        @Override
        public void onPanelClosed(View arg0) {
            findViewById(R.id.menu_button).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            NavigationMenuFragment tempMenu = (NavigationMenuFragment) mFragmentManager.findFragmentById(R.id.leftpane);
            tempMenu.setMenuAccessibility(false);

            targetFragment = mFragmentManager.findFragmentByTag(targetTag);
            if (targetFragment != null) {
                enableDisableViewGroup((ViewGroup) targetFragment.getView(), true);
                if (targetTag.equals("SCANNER_TAG")) {
                    ((ScanSearchMainFragment) targetFragment).MenuResumeCam();
                }
            }
        }

        @Override
        public void onPanelSlide(View arg0, float arg1) {

        }
    }

    /**
     * Sets enabled on every descendant at any depth, recursing into nested groups, but not on
     * viewGroup itself. For example, a layout holding a button and a row with two fields changes
     * those four views, while the layout keeps its own state.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);

            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Whether the current page is the home page
     ***/

    public boolean isHome() {
        return isHome;
    }

    public void setHome(boolean home) {
        isHome = home;
    }

    public void HideLibNews(boolean isHidden) {
        // The argument is inverted, so true hides the news notification layout. currentTopBar must
        // be set before this is called.
        this.currentTopBar.setLibNewsNotfLayoutVisibility(!isHidden);
    }

    /**
     * @return Return the current fragment the rightpane
     */
    public Fragment getCurrentFragment() {
        // Reads the right pane on each call instead of using the cached targetFragment.
        return getSupportFragmentManager().findFragmentById(R.id.rightpane);

    }
    /**
     * @return Whether the camera permission is granted; requests it if not
     */

    public boolean HaveCamPermission() {
        // When the camera permission is missing, this asks for it with request code 1 and returns
        // false at once. The user's answer arrives later through the activity's permission-result
        // callback, so callers must try again after that.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    1);
            return false;
        }

        return true;
    }
}
