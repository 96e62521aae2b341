/*
 * Drives the app's top bar: the title, back and menu buttons, sign-in and refresh buttons, a
 * loading spinner, a save icon and a library-news badge. It must be hosted by a SlidingActivity;
 * onAttach captures it, and every handler uses it for fragment transactions, preferences and the
 * sliding pane. onCreateView binds the views, then onActivityCreated builds the helpers, applies
 * the template colour and language, and wires the click handlers, so the public setters depend on
 * both having run. Other screens call the public methods to adjust the bar, and the badge count is
 * re-read from the "app" preferences on each resume.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SignInActivity;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.email.EmailNTFragment;
import com.branolor.lcsd.hkplmobileapp.infosettings.LibNewsNotificationListActivity;

public class TopBarFragment extends Fragment {
    private SlidingActivity mActivityListener;
    private HkplMobileGlob mGlobal;
    /**
     * Used for nothing in the code shown here.
     */
    private NavigationHelper mNavHelper = new NavigationHelper();
    private SharedPreferences prefs;
    private SharedPreferencesHelper mPrefsHelper;
    private FileHelper mFileHelper;
    private TextView title, mLoginBtn, mLibNewsNotfTv;
    private ImageView mBackBtn, mMenuBtn, mRefreshBtn, top_bar_save, mLibNewsNotfImageView;
    private ProgressBar mLoadingImage;
    private ScreenHelper mScreenHelper;
    private FrameLayout mLibNewsNotflayout;
    private RelativeLayout top_bar;
    private String lang;
    /**
     * Set in onActivityCreated and null-checked before each use by the button handlers.
     */
    private InputMethodManager mInputManager = null;

    /**
     * Any host that is not a SlidingActivity fails here with a message-less ClassCastException,
     * because every later method relies on mActivityListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityListener = (SlidingActivity)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views only; click handlers are attached in onActivityCreated, once the
        // activity and application are available.
        View view = inflater.inflate(R.layout.fragment_top_bar, container, false);

        title = (TextView) view.findViewById(R.id.top_bar_title);
        top_bar = (RelativeLayout)view.findViewById(R.id.top_bar);
        mBackBtn = (ImageView)view.findViewById(R.id.top_bar_back);
        mMenuBtn = (ImageView)view.findViewById(R.id.menu_button);
        mLoginBtn = (TextView)view.findViewById(R.id.top_bar_user);
        mLoadingImage = (ProgressBar)view.findViewById(R.id.top_bar_loading);
        mRefreshBtn = (ImageView)view.findViewById(R.id.top_bar_refresh);
        top_bar_save = (ImageView)view.findViewById(R.id.top_bar_save);

        mLibNewsNotflayout = (FrameLayout) view.findViewById(R.id.menu_lib_news_notf_layout);
        mLibNewsNotfImageView = (ImageView) view.findViewById(R.id.menu_lib_news_notf_image);
        mLibNewsNotfTv = (TextView) view.findViewById(R.id.menu_lib_news_notf);
        return view;
    }

    /**
     * Setup runs inside one try block, so an exception leaves the handlers after that point
     * unattached. The final changeTitle call sits outside it and still runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);

            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
            mGlobal.MA_GetTemplateColor(top_bar,true,false,"N");
            lang = prefs.getString("lang", "zh_TW");

            // Applies the stored language, defaulting to zh_TW, to the resources before any string
            // lookups below.
            new LanguageHelper().switchLanguage(getResources(), lang);

            mInputManager = (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);

            //For back button
            mFileHelper = new FileHelper();
            mScreenHelper = new ScreenHelper();
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // On the email-notification screen, back moves between its internal pages
                    // instead of leaving. The visible title picks the page: from terms it goes to
                    // page 1 and unchecks the reminder, and from the notification settings it goes
                    // to page 2 and shows the terms.
                    Fragment cfm = mActivityListener.getCurrentFragment();
                    if(cfm instanceof EmailNTFragment){

                        if(getString(R.string.TermsAndConditions).equals( title.getText().toString())){
                            EmailNTFragment cfm1 = (EmailNTFragment)cfm;
                            cfm1.updateUI(1);
                            cfm1.setReminderUnchecked();

                        }else if(getString(R.string.EmailNotificationSetting).equals( title.getText().toString())){
                            EmailNTFragment cfm1 = (EmailNTFragment)cfm;
                            cfm1.updateUI(2);
                            cfm1.setTermsDisplaying();
                        }
                        return;
                   }

                    // getCurrentFocus can be null when nothing has focus; the empty catch swallows
                    // that, so back navigation continues.
                    try {
                        if (mInputManager != null) {
                            mInputManager.hideSoftInputFromWindow(mActivityListener.getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {

                    }

                    // Otherwise back always returns to home: the back stack is cleared, the right
                    // pane gets a fresh HomeFragment, and the host's target tag is set to match.
                    FragmentManager fm = mActivityListener.getSupportFragmentManager();
                    new FragmentHelper().removeAllBackStack(fm);

                    fm.beginTransaction().replace(R.id.rightpane, new HomeFragment(), "HOME_TAG").commit();
                    mActivityListener.targetTag = "HOME_TAG";
                    TopBarFragment f = (TopBarFragment) mActivityListener.getSupportFragmentManager().findFragmentById(R.id.toppane);
                    f.changeTitle(mActivityListener.getString(R.string.home_title));
                    changeTitleSize();
                    f.hideMenuShowBack(false);
                }
            });

            // Toggles the host's sliding pane after hiding the keyboard, so the pane is not
            // covered by it.
            mMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mInputManager != null) {
                            mInputManager.hideSoftInputFromWindow(mActivityListener.getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                    }
                    SlidingPaneLayout slidePane = (SlidingPaneLayout) mActivityListener.findViewById(R.id.sp);

                    if (slidePane.isOpen()) {
                        slidePane.closePane();
                    } else {
                        slidePane.openPane();
                    }
                }
            });

            mLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    // Passing zero animations suppresses the transition into the sign-in screen,
                    // together with the no-animation flag.
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // Opens the library-news list without animation, the same way the sign-in button opens
            // its screen.
            mLibNewsNotflayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), LibNewsNotificationListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // Shows the badge from the stored count, with a missing key read as 0 and so hidden.
            setLibNewsNotf(prefs.getInt("libNewsNotificationCount", 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        changeTitle(getString(R.string.home_title));
    }

    /**
     * Title size is the screen-type default plus the global font offset, e.g. 18 + 2 = 20, passed
     * to the one-argument setTextSize, which takes scaled-pixel units. Requires mScreenHelper,
     * which is created in onActivityCreated.
     */
    public void changeTitleSize() {
        if (title != null) {
            int screenSize = mScreenHelper.getScreenSizeType(mActivityListener);
            int defaultSize = mScreenHelper.getDefaultFontSize(screenSize);
            int pxSize = defaultSize + mGlobal.fontSizeDiff;
            title.setTextSize(pxSize);
        }
    }

    /**
     * Also resets the sign-in button's label on every call. mLoginBtn is not null-checked, so this
     * needs onCreateView to have run.
     */
    public void changeTitle (String titleStr) {
        if(title != null) {
            title.setText(titleStr);
        }
        mLoginBtn.setText(getString(R.string.top_bar_signin));

    }

    /**
     * When isHome is true, the menu button becomes invisible but keeps its space, and the back
     * button is shown; otherwise the menu shows and back is removed from layout.
     */
    public void setBackVisibility(boolean isHome) {
        if(isHome){
            mMenuBtn.setVisibility(View.INVISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
        }else{
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the accessibility descriptions of the bar's icons from CURRENT_LANG. Only zh_TW gets
     * Chinese, and any other value, including the default en, gets English.
     */
    public void changeVoice() {
        String lang = SysParams.getInstance().getString("CURRENT_LANG","en");
        if("zh_TW".equals(lang)){
            mBackBtn.setContentDescription("返回");
            mMenuBtn.setContentDescription("目錄");
            mRefreshBtn.setContentDescription("重新加載");
            top_bar_save.setContentDescription("儲存");
        } else {
            mBackBtn.setContentDescription("back");
            mMenuBtn.setContentDescription("menu");
            mRefreshBtn.setContentDescription("reload");
            top_bar_save.setContentDescription("save");
        }
    }

    /**
     * Outside portrait orientation, hiding back does not show the menu button, which keeps
     * whatever visibility it had.
     */
    public void hideMenuShowBack (boolean showBackBtn) {
        if (showBackBtn) {
            mBackBtn.setVisibility(View.VISIBLE);
            mMenuBtn.setVisibility(View.GONE);
        } else {
            if (mScreenHelper.getScreenOrientation(mActivityListener) == Configuration.ORIENTATION_PORTRAIT) {
                mMenuBtn.setVisibility(View.VISIBLE);
            }
            mBackBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With false, the buttons follow the device's saved card number: a guest sees sign-in and no
     * refresh, and a saved user sees the reverse. The spinner is hidden either way.
     */
    public void hideLoginButton(boolean toHide) {
        if (toHide) {
            if(mLoginBtn != null) {
                mLoginBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            String lastUsernameStr = mFileHelper.readCache(mActivityListener, getString(R.string.app_usr_lib_no));
            boolean isGuest = lastUsernameStr.equals("");

            if (isGuest) {
                mLoginBtn.setVisibility(View.VISIBLE);
                mRefreshBtn.setVisibility(View.INVISIBLE);
            } else {
                mLoginBtn.setVisibility(View.INVISIBLE);
                mRefreshBtn.setVisibility(View.VISIBLE);
            }
            mLoadingImage.setVisibility(View.INVISIBLE);
        }
    }

    public void hideSave() {
        top_bar_save.setVisibility(View.INVISIBLE);
    }

    public void hideRefresh() {
        mRefreshBtn.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        mLoadingImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the badge only when the host reports it is on home and toShow is true; everything else
     * hides it while keeping its space.
     */
    public void setLibNewsNotfLayoutVisibility(boolean toShow) {
        if (mLibNewsNotfTv != null && mLibNewsNotfImageView != null) {
            if (mActivityListener.isHome() && toShow) {
                mLibNewsNotflayout.setVisibility(View.VISIBLE);
                mLibNewsNotfTv.setVisibility(View.VISIBLE);
                mLibNewsNotfImageView.setVisibility(View.VISIBLE);
            } else {
                mLibNewsNotflayout.setVisibility(View.INVISIBLE);
                mLibNewsNotfTv.setVisibility(View.INVISIBLE);
                mLibNewsNotfImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The badge shows for counts above 0. The text is set even when hidden, so a count of 3
     * displays "3" and 0 stores "0" invisibly.
     */
    public void setLibNewsNotf(int count) {
        if (count > 0) {
            setLibNewsNotfLayoutVisibility(true);
        } else {
            setLibNewsNotfLayoutVisibility(false);
        }

        if (mLibNewsNotfTv != null) {
            mLibNewsNotfTv.setText(Integer.toString(count));
        }
    }

    @Override
    public void onResume() {
        // Re-reads the count so the badge reflects changes made while another screen, such as the
        // news list, was in front. prefs is assigned in onActivityCreated.
        setLibNewsNotf(prefs.getInt("libNewsNotificationCount", 0));
        super.onResume();
        changeTitleSize();
    }

    /**
     * Reapplies the template colour to the bar with the same arguments used at setup, e.g. after
     * the colour settings change.
     */
    public void MA_Refresh() {
        mGlobal.MA_GetTemplateColor(top_bar,true,false,"N");
    }
}
