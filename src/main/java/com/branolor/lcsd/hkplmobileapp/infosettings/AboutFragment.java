/*
 * Shows an About page with the app version, three buttons that open a modal text dialog, and an
 * optional overdue-items banner. Setup runs across the fragment lifecycle. onAttach keeps the
 * hosting SlidingActivity, onCreateView inflates the layout and finds views, and onActivityCreated
 * sets the language, title, listeners and shared state before font sizes are applied. The
 * HkplMobileGlob application object holds the shared state, namely the overdue flag, the last
 * active time and the font settings. The disclaimer and privacy texts come from the "app"
 * preferences, keyed by language code, with string resources as fallback.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;

public class AboutFragment extends Fragment {

    /**
     * Host activity, set in onAttach. It is the dialog context and the way to reach top-bar views
     * that lie outside this fragment's own layout.
     */
    private SlidingActivity mActivityListener;
    private FragmentManager mFragmentManager;

    private TextView mAboutAppVersionText;
    private Button mAboutDisclaimerBtn, mAboutPrivacyPolicyBtn, mAboutAccessibilityBtn;

    /**
     * Holds only the most recently shown dialog; dismissDialog closes that one.
     */
    private Dialog disclaimerDialog;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SharedPreferencesHelper mPrefsHelper;

    /**
     * Application object, assigned in onActivityCreated; updateFontSize and SetColorTemplate
     * dereference it, so they must run after that assignment.
     */
    private HkplMobileGlob mGlobal;
    private FragmentHelper mFragmentHelper;

    private ImageView top_bar_save;
    private TextView mloginBtn;
    private ProgressBar mloadingImage;

    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;
    private RelativeLayout mOverdueItemMsgLayout;

    private TimeHelper mTimeHelper;

    /**
     * Requires the host to be a SlidingActivity; any other host is rethrown as a bare
     * ClassCastException during attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityListener = (SlidingActivity) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        mAboutAppVersionText = (TextView) view.findViewById(R.id.about_app_version);
        mAboutDisclaimerBtn = (Button) view.findViewById(R.id.about_disclaimer_btn);
        mAboutPrivacyPolicyBtn = (Button) view.findViewById(R.id.about_privacy_policy_btn);
        mAboutAccessibilityBtn = (Button) view.findViewById(R.id.about_accessibility_btn);
        mOverdueItemMsgLayout = (RelativeLayout) view.findViewById(R.id.about_overdue_msg_layout);
        mOverdueItemBtn = (TextView) view.findViewById(R.id.about_overdue_msg_btn);
        mOverdueItemCloseBtn = (ImageView) view.findViewById(R.id.about_overdue_msg_close_btn);
        // Only the exact CURRENT_LANG value zh_TW gets the Chinese description; missing or other
        // values get English.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mOverdueItemCloseBtn.setContentDescription("關閉");
        }else{
            mOverdueItemCloseBtn.setContentDescription("close");
        }

        // top_bar_save belongs to the host activity's layout, not this fragment's view, so it is
        // looked up through mActivityListener and hidden.
        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
        top_bar_save.setVisibility(View.GONE);

        return view;
    }

    /**
     * Applies the absolute size HkplMobileGlob.fontSize, in dp, to the buttons and labels, but
     * only when fontSizeDiff is nonzero; with a zero offset the layout sizes stay. The last four
     * labels are found through the activity, so they must already be in the attached view
     * hierarchy.
     */
    private void updateFontSize() {
        // Set scale font size
        int size = HkplMobileGlob.fontSize;
        int diff = mGlobal.fontSizeDiff;

        if (diff != 0) {
            mOverdueItemBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            mAboutDisclaimerBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            mAboutPrivacyPolicyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            mAboutAccessibilityBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            TextView appNameTextView = (TextView) mActivityListener.findViewById(R.id.about_app_name);
            appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            TextView appVersionTextView = (TextView) mActivityListener.findViewById(R.id.about_app_version);
            appVersionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            ((TextView) mActivityListener.findViewById(R.id.TextView01)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            ((TextView) mActivityListener.findViewById(R.id.about_copyright)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any failure during setup is printed and swallowed, which leaves the later steps undone;
        // updateFontSize still runs after the block.
        try {
            super.onActivityCreated(savedInstanceState);
            mPrefsHelper = new SharedPreferencesHelper();
            prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);

            // Language comes from the "app" preferences with zh_TW as the default, unlike the
            // CURRENT_LANG checks, which default to en. It is applied before the getString calls
            // below.
            String lang = prefs.getString("lang", "zh_TW");
            LanguageHelper langHelper = new LanguageHelper();
            langHelper.switchLanguage(getResources(), lang);

            mFragmentManager = mActivityListener.getSupportFragmentManager();
            // Expects a TopBarFragment in the toppane container; if none is there, changeTitle
            // throws and the catch below takes over.
            TopBarFragment mTopBarFragment = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            mTopBarFragment.changeTitle(getString(R.string.about_title));//關於

            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

            mloadingImage.setVisibility(View.INVISIBLE);
            mloginBtn.setVisibility(View.INVISIBLE);
            mTimeHelper = new TimeHelper();
            mFragmentHelper = new FragmentHelper();
            // The version name replaces the literal %d in the resource text rather than going
            // through String.format, so a template "Version %d" with version name 2.1 yields
            // "Version 2.1".
            mAboutAppVersionText.setText(getString(R.string.about_app_version).replace("%d", mPrefsHelper.getVersionName(mActivityListener)));

            // Needs mGlobal, so it runs after the assignment above.
            SetColorTemplate();

            mAboutAccessibilityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String acces_msg = getString(R.string.about_accessibility_dtl);
                    showDisclaimerDialog(acces_msg);
                }
            });

            mAboutDisclaimerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is built from the language_code resource, so code en gives
                    // disclaimer_Dialog_en; when that key is absent, the bundled
                    // about_disclaimer_content text is shown.
                    String countryName = String.format("disclaimer_Dialog_%s", getString(R.string.language_code));
                    String msg = prefs.getString(countryName, getString(R.string.about_disclaimer_content));
                    showDisclaimerDialog(msg);
                }
            });

            mAboutPrivacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String countryName = String.format("policy_Dialog_%s", getString(R.string.language_code));
                    String msg = prefs.getString(countryName, "");
                    // Stored policy text may hold literal backslash-n pairs, and these become real
                    // line breaks; a missing key falls back to about_privacy_policy_content.
                    msg = prefs.getString(countryName, getString(R.string.about_privacy_policy_content)).replace("\\n", "\n");

                    showDisclaimerDialog(msg);
                }
            });

            // [[ Check Overdue Message
            if (mGlobal.showOverdueItemsMessage) {
                // The banner shows only while the shared flag is set, so clearing the flag in
                // either listener below hides it on later visits too.
                mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mOverdueItemMsgLayout.setVisibility(View.GONE);
            }

            mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes highlightOverdue=true as an argument for the checkouts screen.
                    Bundle arguments = new Bundle();

                    arguments.putBoolean("highlightOverdue", true);

                    CheckoutsMainFragment ckoutMainAdd = new CheckoutsMainFragment();

                    ckoutMainAdd.setArguments(arguments);

                    // Cleared before navigating so the banner stays hidden when this page is shown
                    // again.
                    mGlobal.showOverdueItemsMessage = false;

                    // removeAllBackStack runs on the same manager before the replace, and the
                    // replace itself is not added to the back stack.
                    mFragmentHelper.removeAllBackStack(mFragmentManager);

                    mFragmentManager.beginTransaction()
                            .replace(R.id.rightpane, ckoutMainAdd, "CHECKOUT_TAG")
                            .commit();
                    // Records the checkout tag on the host activity, matching the tag given to the
                    // replace.
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOverdueItemMsgLayout.setVisibility(View.GONE);
                    // Closing hides the banner now and clears the shared flag so it stays hidden.
                    mGlobal.showOverdueItemsMessage = false;
                }
            });
            // ]]

            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        updateFontSize();
    }

    /**
     * Builds a new non-cancelable dialog on every call, dimming the screen behind it to half
     * strength. Because back and outside taps are disabled, the close image is the only way to
     * dismiss it. The text view is looked up after show(), and its size follows the global font
     * size whatever fontSizeDiff is.
     */
    private void showDisclaimerDialog(String msg) {
        disclaimerDialog = new Dialog(mActivityListener, R.style.about_disclaimer_dialog_style);
        disclaimerDialog.setContentView(R.layout.dialog_disclaimer);
        WindowManager.LayoutParams params = disclaimerDialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        disclaimerDialog.getWindow().setAttributes(params);
        disclaimerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        disclaimerDialog.setCancelable(false);
        disclaimerDialog.show();
        TextView txt = (TextView) disclaimerDialog.findViewById(R.id.about_disclaimer_content);
        txt.setText(msg);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ImageView close = (ImageView) disclaimerDialog.findViewById(R.id.about_disclaimer_close);
        close.setContentDescription(getString(R.string.access_close));
        // The final description depends only on CURRENT_LANG: exactly zh_TW gives Chinese, and any
        // other value gives English.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            close.setContentDescription("關閉");
        }else{
            close.setContentDescription("close");
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Null check lets onDestroy run safely when no dialog was ever shown.
     */
    private void dismissDialog() {
        if (disclaimerDialog != null) {
            disclaimerDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before destruction keeps the dialog from staying attached to the window of a
        // finishing activity.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Applies button style "N" to the three buttons through the application object, so mGlobal
     * must already be set.
     */
    public void SetColorTemplate() {
        mGlobal.MA_SetBtnBackground(mAboutDisclaimerBtn, "N");
        mGlobal.MA_SetBtnBackground(mAboutPrivacyPolicyBtn, "N");
        mGlobal.MA_SetBtnBackground(mAboutAccessibilityBtn, "N");
    }
}
