/*
 * Shows a renewal information page: the renew text in a TextView and a WebView, the app version,
 * and buttons that open the disclaimer or privacy policy in a dialog. An optional overdue-items
 * banner jumps to the checkouts screen. The host must be a SlidingActivity, whose top bar views
 * and fragment manager are used directly. onCreateView binds the views and hides the top bar save
 * button. onActivityCreated then applies the language, title, content and listeners, and it
 * finishes by sizing the fonts. The banner flag lives in the global application object and is
 * cleared here when the banner is used or closed.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class OtherRenewFragment extends Fragment {
	private SlidingActivity mActivityListener;
	private SharedPreferencesHelper mPrefsHelper;
	private Button mAboutDisclaimerBtn;
	private Button mAboutPrivacyPolicyBtn;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private HkplMobileGlob mGlobal;
	private FragmentManager mFragmentManager;
	private RelativeLayout mOverdueItemMsgLayout;
	private ImageView mOverdueItemCloseBtn;
	private TextView mOverdueItemBtn;
	private FragmentHelper mFragmentHelper;
	private TextView mloginBtn;
	private ProgressBar mloadingImage;
	private TimeHelper mTimeHelper;
	private Dialog disclaimerDialog;
	private TextView mAboutAppVersionText;
	private  TextView about_copyright;
	private WebView webview;
	int fontSize;
	private ImageView top_bar_save;

	public OtherRenewFragment(){
		// Required Fragment public sub constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attaching fails with a ClassCastException when the host is not a SlidingActivity.
			mActivityListener = (SlidingActivity)activity;
		} catch(ClassCastException e) {
			throw new ClassCastException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_renew, container, false);

		mAboutAppVersionText = view.findViewById(R.id.about_app_version);
		mAboutDisclaimerBtn = view.findViewById(R.id.about_disclaimer_btn);
		mAboutPrivacyPolicyBtn = view.findViewById(R.id.about_privacy_policy_btn);

		mOverdueItemMsgLayout = (RelativeLayout) view.findViewById(R.id.about_overdue_msg_layout);
		mOverdueItemBtn = (TextView) view.findViewById(R.id.about_overdue_msg_btn);
		mOverdueItemCloseBtn = (ImageView) view.findViewById(R.id.about_overdue_msg_close_btn);

		// Accessibility text follows CURRENT_LANG from SysParams, defaulting to "en". Only "zh_TW"
		// gets Chinese, so any other value, including "zh_CN", gets English.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			this.mOverdueItemCloseBtn.setContentDescription("關閉");
		}else {
			this.mOverdueItemCloseBtn.setContentDescription("close");
		}

		about_copyright = (TextView)view.findViewById(R.id.about_copyright);
		// top_bar_save is looked up in the activity's layout, not this fragment's view, so hiding
		// it changes the shared top bar.
		top_bar_save = mActivityListener.findViewById(R.id.top_bar_save);
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			top_bar_save.setContentDescription("儲存");
		}else{
			top_bar_save.setContentDescription("save");
		}
		top_bar_save.setVisibility(View.GONE);

		webview = view.findViewById(R.id.webview);

		return view;
	}

	/**
	 * Sets each text view on this page to HkplMobileGlob.fontSize in dip. Several views are found
	 * through the activity, which works only once this fragment's view is attached, so it is
	 * called at the end of onActivityCreated.
	 */
	private void updateFontSize() {
        mOverdueItemBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        TextView about_app_name = (TextView) mActivityListener.findViewById(R.id.about_app_name);
        about_app_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        TextView aboutAppVersionText = (TextView) mActivityListener.findViewById(R.id.about_app_version);
        aboutAppVersionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        TextView TextView01 = (TextView) mActivityListener.findViewById(R.id.TextView01);
        TextView01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        TextView aboutCopyright = (TextView) mActivityListener.findViewById(R.id.about_copyright);
        aboutCopyright.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mAboutDisclaimerBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mAboutPrivacyPolicyBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		try{
			super.onActivityCreated(savedInstanceState);
			mPrefsHelper = new SharedPreferencesHelper();
			prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "zh_TW");

            // Setting language and TopBar title.
			LanguageHelper mLangHelper = new LanguageHelper();
			mLangHelper.switchLanguage(getResources(), lang);
			mFragmentManager = mActivityListener.getSupportFragmentManager();
			// If no fragment sits in toppane, the lookup gives null and the next call throws,
			// skipping the rest of this setup through the catch.
			TopBarFragment topbar_fragment
					= (TopBarFragment)mFragmentManager.findFragmentById(R.id.toppane);
			topbar_fragment.changeTitle(getString(R.string.other_renew_title));

			mloadingImage = (ProgressBar)mActivityListener.findViewById(R.id.top_bar_loading);
			mloginBtn  = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
			mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
			mloadingImage.setVisibility(View.INVISIBLE);
			mloginBtn.setVisibility(View.INVISIBLE);

			mTimeHelper = new TimeHelper();
			mFragmentHelper = new FragmentHelper();

			//Set Version
			mAboutAppVersionText.setText(getString(R.string.about_app_version).replace("%d", mPrefsHelper.getVersionName(mActivityListener)));
			// The version line above swaps the literal "%d" in the resource string for the version
			// name rather than formatting it. The same renew content is shown here as plain text
			// and rendered as HTML in the WebView.
			about_copyright.setText(getString(R.string.other_renew_content));

			String data = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" > <html>"+ getString(R.string.other_renew_content)+"</html>";
			// The resource text is wrapped in html with a UTF-8 meta tag and passed directly as
			// data with a null encoding, so it is not read as base64.
			webview.loadData(data, "text/html; charset=UTF-8;", null);

			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// Must follow the mGlobal assignment above, since SetColorTemplate calls through it.
			SetColorTemplate();

			// Set Disclaimer button event listener
			mAboutDisclaimerBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String savedString;
					// Saved text is looked up in the "app" preferences under a key ending in the
					// language_code resource, such as "disclaimer_Dialog_" plus that code. When
					// nothing is saved, the bundled disclaimer content is used, and no backslash-n
					// unescaping is applied to it.
					String key = String.format("disclaimer_Dialog_%s", getString(R.string.language_code));
					savedString = prefs.getString(key, getString(R.string.about_disclaimer_content));
					showDisclaimerDialog(savedString);
				}

			});

			// Set Privacy Policy button event listener
			mAboutPrivacyPolicyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String savedString;
					String key = String.format("policy_Dialog_%s", getString(R.string.language_code));
					savedString = prefs.getString(key, "");
					// This second read replaces the first, so the bundled privacy content is the
					// fallback when nothing is saved.
					savedString = prefs.getString(key, getString(R.string.about_privacy_policy_content));
					// Stored text may hold a backslash followed by n; each pair becomes a real
					// line break, so "a\nb" shows as two lines.
					savedString = savedString.replace("\\n", "\n");
					showDisclaimerDialog(savedString);
				}

			});

			// The banner shows only while the global flag is set. Both the banner button and its
			// close button clear the flag, so the banner stays hidden when this page is opened
			// again.
			if (mGlobal.showOverdueItemsMessage) { mOverdueItemMsgLayout.setVisibility(View.VISIBLE); }
			else { mOverdueItemMsgLayout.setVisibility(View.GONE); }

			// Set Overdue Items button event listener
			mOverdueItemBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("highlightOverdue", true);
					CheckoutsMainFragment fragment = new CheckoutsMainFragment();
					fragment.setArguments(bundle);
					mGlobal.showOverdueItemsMessage = false;
					// The back stack is emptied, and the checkouts fragment replaces the right
					// pane without a back stack entry, with highlightOverdue set to true.
					// targetTag is given the same CHECKOUT_TAG used for the transaction.
					mFragmentHelper.removeAllBackStack(mFragmentManager);
					mFragmentManager.
							beginTransaction().
							replace(R.id.rightpane, fragment, "CHECKOUT_TAG").
							commit();
					mActivityListener.targetTag = "CHECKOUT_TAG";
				}
			});

			// Set Overdue Items close button event listener
			mOverdueItemCloseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mOverdueItemMsgLayout.setVisibility(View.GONE);
					mGlobal.showOverdueItemsMessage = false;
				}
			});

			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try block, so a failure while sizing fonts is not caught here.
		updateFontSize();
	}

	/**
	 * Show disclaimer and privacy policy dialog
	 * @param message
	 */
	private void showDisclaimerDialog(String message) {
		// Each call builds a new dialog and replaces the field, so dismissDialog reaches only the
		// latest one. The dialog is not cancelable, so only the close button or onDestroyView
		// closes it. The window behind is dimmed by half.
		disclaimerDialog = new Dialog(mActivityListener,
				R.style.about_disclaimer_dialog_style);
		disclaimerDialog.setContentView(R.layout.dialog_disclaimer);

		WindowManager.LayoutParams lp=disclaimerDialog.getWindow().getAttributes();
		lp.dimAmount=0.5f;
		disclaimerDialog.getWindow().setAttributes(lp);
		disclaimerDialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		disclaimerDialog.setCancelable(false);
		disclaimerDialog.show();

		// Update content
		TextView disclaimer_message = (TextView) disclaimerDialog.findViewById(R.id.about_disclaimer_content);
		disclaimer_message.setText(message);
		disclaimer_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);
		mDisplayUtil.updateDialogFont(disclaimerDialog);

		ImageView close_btn = (ImageView)disclaimerDialog.findViewById(R.id.about_disclaimer_close);
		// Uses the same CURRENT_LANG rule as the banner: only "zh_TW" gets the Chinese
		// description.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			close_btn.setContentDescription("關閉");
		}else {
			close_btn.setContentDescription("close");
		}
		close_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	/**
	 * The field is null until the first dialog is shown, so this does nothing before then.
	 */
	private void dismissDialog() { if(disclaimerDialog != null) { disclaimerDialog.dismiss(); } }

	@Override
	public void onDestroyView() {
		// Closes any open dialog before the view is torn down, so the dialog does not outlive this
		// fragment's view.
		dismissDialog();
		super.onDestroyView();
	}

	/**
	 * Passes "N" to the global MA_SetBtnBackground for both dialog buttons; mGlobal must already
	 * be assigned.
	 */
	public void SetColorTemplate(){
		mGlobal.MA_SetBtnBackground(mAboutDisclaimerBtn,"N");
		mGlobal.MA_SetBtnBackground(mAboutPrivacyPolicyBtn,"N");
	}
}
