/*
 * Shows a signed-in library patron's account charges, lets the patron pick items to pay, and hands
 * the picked items and the payment methods the server allows to a separate payment activity.
 * Control runs from onActivityCreated, which builds helpers and listeners, to onResume, which
 * reloads the account when a card number is held and otherwise returns to the home screen.
 * processAccount starts a background account task; its callback parses the XML reply, caches it
 * and fills the list through updateContent. The payment button runs processPaymentMethod, whose
 * task callback turns the reply into flags and codes in updatePaymentMethodContent and starts
 * PaymentMethodActivity. State is shared through the application object mGlobal (user account,
 * session time, font size, overdue flag) and the "app" preferences.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.AccountAdapter;
import com.branolor.lcsd.hkplmobileapp.common.AccountItem;
import com.branolor.lcsd.hkplmobileapp.common.AvailablePaymentMethod;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.PaymentMethodActivity;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.AccountTask;
import com.branolor.lcsd.hkplmobileapp.thread.AccountTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.AccountTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentMethodTask;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentMethodTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentMethodTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.AccountXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.AccountXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentMethodXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentMethodXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the sign-in, account, dialog and payment method callback interfaces so the background
 * tasks and the dialog helper can report back here; the account and sign-in callbacks first check
 * getView() and drop any result that arrives once the view is gone.
 */
public class AccountFragment extends Fragment implements
		SignInTaskInterface,
		AccountTaskInterface,
		DialogHelperInterface,
		PaymentMethodTaskInterface {

	private ListView mAccountList;

	/**
	 * Payment button taken from the activity layout, not from this fragment's view; updateContent
	 * hides it when the account reply reports a payment block, and it is disabled while a payment
	 * method request runs.
	 */
	private Button btnActionsheet;
	private XmlParser mSignInListXmlParser;
	private XmlParser mAccountXmlParser;

	private FragmentHelper mFragmentHelper;
	private FragmentManager mFragmentManager;
	private TimeHelper mTimeHelper;
	private FileHelper mFileHelper;
	private DialogHelper mDialogHelper;
	private NetworkHelper mNetworkHelper;

	/**
	 * Set from whether the global account's card number is non-empty; onResume uses it to choose
	 * between loading the account and going back home.
	 */
	private boolean mIsLoggedIn;

	private AccountTask mAccountTask;
	private PaymentMethodTask mPaymentMethodTask;

	/**
	 * Host activity cast in onAttach; used as the Context for dialogs and tasks and to find top
	 * bar views that lie outside this fragment's layout.
	 */
	private SlidingActivity mActivityListener;
	/**
	 * Each error dialog field keeps the last dialog of its kind; dismissDialog and
	 * onAlertDialogCompleted close whichever of them are not null.
	 */
	private AlertDialog mSignInErrorDialog;
	private AlertDialog mAccountErrorDialog;
	private TextView mAccountListTitleTextView;
	private AlertDialog mNetworkErrorDialog;
	private LinearLayout mlistContent;

	private RelativeLayout mAccountOverdueItemMsgLayout;
	private TextView mAccountOverdueItemBtn;
	private ImageView mAccountOverdueItemCloseBtn;

	private ImageView mRefreshBtn;
	private ProgressBar mloadingImage;
	private TextView mAccountListLastUpdateTimeTextView;
	private ImageView top_bar_save;
	private PaymentMethodXmlParser mXmlParser;
	private AlertDialog mErrorDialog;

	private MaskedWallet mMaskedWallet;
	/**
	 * Payment codes start empty and are filled from the payment method reply for each active
	 * subtype, then passed to the payment activity as extras.
	 */
	private String mGooglePayPaymentCode = "";

	private boolean mSupportGooglePay = false;
	private boolean mSupportCreditCard = false;

	private boolean mSupportVisa = false;
	private String mVisaPaymentCode = "";

	private boolean mSupportMaster = false;
	private String mMasterPaymentCode = "";

	private boolean mSupportPPS = false;
	private String mPPSPaymentCode = "";

	private boolean mSupportJCB_VISA_MASTER = false;
	private String mJCB_VISA_MASTERPaymentCode = "";

	private boolean mSupportUNION_PAY = false;
	private String mUNION_PAYPaymentCode = "";

	private String mALIPAY_QR = "";
	private String mALIPAY_QR_BUFFER = "";
	private boolean mSupportAlipayQR = false;

	private String mWECHAT_QR = "";
	private String mWECHAT_QR_BUFFER = "";
	private boolean mSupportWechatQR = false;

	private String mUNIONPAY_QR = "";
	private String mUNIONPAY_QR_BUFFER = "";
	private boolean mSupportUnionPayQr = false;

	private String mFPS_QR = "";
	private String mFPS_QR_BUFFER = "";
	private boolean mSupportFPSQr = false;

	/**
	 * Aggregate flag, true when at least one QR subtype is active in the latest reply.
	 */
	private boolean mSupportQRCodePayment = false;
	/**
	 * Current selection: payList holds the codes and payListItem the matching AccountItem objects,
	 * kept in step by selectItem and disselectItem; payListItemJson is the Gson form that is saved
	 * across recreation and sent to the payment activity.
	 */
	public List<String> payList;
	public List<AccountItem> payListItem;
	public String payListItemJson;

	/**
	 * Application object shared with other screens; read for the user account, session time, font
	 * size and overdue message flag.
	 */
	private HkplMobileGlob mGlobal;
	private RelativeLayout account_header;

	/**
	 * Must run before onCreateView, which looks up top bar views through mActivityListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Any host other than SlidingActivity makes this cast fail, and the exception is
			// thrown again, so the fragment only works inside that activity.
			mActivityListener = (SlidingActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_account, container, false);
		account_header=(RelativeLayout) v.findViewById(R.id.account_header);
		mAccountOverdueItemMsgLayout = (RelativeLayout) v
				.findViewById(R.id.account_overdue_msg_layout);
		mAccountOverdueItemBtn = (TextView) v
				.findViewById(R.id.account_overdue_msg_btn);
		mAccountOverdueItemCloseBtn = (ImageView) v
				.findViewById(R.id.account_overdue_msg_close_btn);
		// The accessibility label follows CURRENT_LANG from SysParams, read as "en" when unset;
		// only zh_TW gets the Chinese text and every other value gets English.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mAccountOverdueItemCloseBtn.setContentDescription("關閉");
		} else  {
			mAccountOverdueItemCloseBtn.setContentDescription("close");
		}
		mAccountList = (ListView) v.findViewById(R.id.account_list);
		mAccountListTitleTextView = (TextView) v
				.findViewById(R.id.account_list_title);
		mAccountListLastUpdateTimeTextView = (TextView) v
				.findViewById(R.id.account_last_update_text);
		mlistContent = (LinearLayout) v.findViewById(R.id.list_content);

		// The save icon belongs to the activity's shared top bar, so it is found through the
		// activity and hidden while this screen shows.
		top_bar_save=(ImageView)mActivityListener.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);
		payment_info=(ImageButton)v.findViewById(R.id.payment_info);
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			payment_info.setContentDescription("更多資料");
		} else {
			payment_info.setContentDescription("more information");
		}
		return v;
	}

	/**
	 * Update the font size according to the font size difference between window size and default size.
	 */
	private void updateFontSize() {
		// Only runs when the global size difference is non-zero; btnActionsheet must already be
		// assigned, which onActivityCreated does just before calling this.
		if (mGlobal.fontSizeDiff != 0) { //Update the font size of components on right pane
			DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.changeFontSize(mAccountOverdueItemBtn);
			dmUtil.changeFontSize(btnActionsheet);
			dmUtil.changeFontSize(mAccountListLastUpdateTimeTextView);
		}
	}

	/**
	 * Sets up selection state, helpers, preferences, title, top bar views and every click
	 * listener; the try block logs any failure, and the payment button and font update are wired
	 * after it either way.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			// After recreation the selection and wallet payment code come back from the bundle
			// written by onSaveInstanceState; the item list is rebuilt from JSON, with TypeToken
			// supplying the generic List<AccountItem> type that Gson cannot learn from a class
			// literal.
			if(savedInstanceState != null){
				payList = savedInstanceState.getStringArrayList("payList");
				payListItemJson = savedInstanceState.getString("payListItemJson");
				mGooglePayPaymentCode=savedInstanceState.getString("mGooglePayPaymentCode");
				if(payListItemJson!=null&&!payListItemJson.equals("")) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<AccountItem>>(){}.getType();
					payListItem = gson.fromJson(payListItemJson, type);
				}else{
					payListItem=new ArrayList<>();
				}
			}else{
				// First creation starts with an empty selection and no wallet payment code.
				mGooglePayPaymentCode="";
				payList = new ArrayList<String>();
				payListItemJson="";
				payListItem=new ArrayList<>();
			}
			// Keeps this instance across configuration changes, so fields such as the selection
			// lists survive without being rebuilt.
			setRetainInstance(true);
			mPrefsHelper = new SharedPreferencesHelper();
			// The "app" preferences hold the language, the last account update time, the device
			// values used by processLogin and the disclaimer text keys; the editor is kept for the
			// update time written in onAccountTaskCompleted.
			prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
			editor = prefs.edit();
			// The resource locale follows the "lang" preference, read as zh_TW when unset; this is
			// separate from the SysParams value used for the content descriptions.
			String currentLang = prefs.getString("lang", "zh_TW");
			new LanguageHelper().switchLanguage(getResources(), currentLang);
			mActivityListener.hideLoginBtn(true);
			mActivityListener.HideLibNews(true);
			mGlobal = (HkplMobileGlob) mActivityListener
					.getApplicationContext();

			mFragmentManager = mActivityListener.getSupportFragmentManager();
			mFragmentHelper = new FragmentHelper();
			mTimeHelper = new TimeHelper();
			mFileHelper = new FileHelper();
			mDialogHelper = new DialogHelper(this);
			mNetworkHelper = new NetworkHelper();

			mXmlParser = new PaymentMethodXmlParser();
			mSignInListXmlParser = new SignInXmlParser();
			mAccountXmlParser = new AccountXmlParser();
			// The top bar title is this screen's label joined with the card number by
			// MA_AddPartronName.
			String mainTitle = getString(R.string.account_main_text);
			String patronName = mGlobal.mUserAccount.getmLibCardNo();
			mainTitle = mGlobal.MA_AddPartronName(patronName, mainTitle);
			((TopBarFragment) mFragmentManager
					.findFragmentById(R.id.toppane))
					.changeTitle(mainTitle);
			// Refresh and progress views sit in the activity's top bar; showLoading and
			// hideLoading swap between them while a task runs.
			mRefreshBtn = (ImageView) mActivityListener
					.findViewById(R.id.top_bar_refresh);
			mloadingImage = (ProgressBar) mActivityListener
					.findViewById(R.id.top_bar_loading);
			mAccountListTitleTextView
					.setText(getString(R.string.account_list_title));
			// An expired session hands over to the time helper's timeout, but setup carries on
			// below it.
			if (mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
				mTimeHelper.timeout(mActivityListener);
				Log.d("debug", "timeout");
			}

			if (!mGlobal.mUserAccount.getmLibCardNo().equals(""))
				mIsLoggedIn = true;
			else
				mIsLoggedIn = false;

			// The overdue banner shows while the global flag is set; both banner buttons clear the
			// flag, so it stays hidden on later visits too.
			if (mGlobal.showOverdueItemsMessage)
				mAccountOverdueItemMsgLayout.setVisibility(View.VISIBLE);
			else
				mAccountOverdueItemMsgLayout.setVisibility(View.GONE);

			// The info button shows the ePayment disclaimer from the epayment_info string
			// resource.
			payment_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String policyKey = String.format("policy_Dialog_%s", getString(R.string.language_code));
					String epayment_info = prefs.getString(policyKey, "");

					showDisclaimerDialog(getString(R.string.epayment_info));
				}
			});
			// With a connection, a held card number reloads the account; otherwise a cached card
			// number triggers a new sign-in with the tmp_key stored in MY_SHARED_PREF, and with
			// neither the user is sent home.
			mRefreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
						if (!mGlobal.mUserAccount.getmLibCardNo().equals(""))
							mIsLoggedIn = true;
						else
							mIsLoggedIn = false;

						if (mIsLoggedIn) {
							processAccount();
							Log.d("debug", "Get from server");
						} else {
							// An empty cached card number means no earlier sign-in to repeat,
							// which leads to backToHome.
							if (!mFileHelper.readCache(mActivityListener,
									getString(R.string.app_usr_lib_no))
									.equals("")){
								String tmp_key = mActivityListener.getApplicationContext().getSharedPreferences("MY_SHARED_PREF", android.content.Context.MODE_PRIVATE).getString("tmp_key","");
								processLogin(mFileHelper.readCache(mActivityListener,
										getString(R.string.app_usr_lib_no)),tmp_key,"Y");
							}else
								backToHome();
						}
					} else {
						mNetworkErrorDialog = mDialogHelper
								.alertDialog(
										mActivityListener,
										getString(R.string.msg_no_connection_label),
										getString(R.string.button_ok_label));
						mNetworkErrorDialog.show();
						final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
						dmUtil.updateDialogFont(mNetworkErrorDialog);
						// Without a connection the refresh button is hidden and comes back when
						// the message is closed, for a retry.
						mRefreshBtn.setVisibility(View.INVISIBLE);
						mNetworkErrorDialog.setOnDismissListener(dialog -> mRefreshBtn.setVisibility(View.VISIBLE));
					}
				}
			});
			// Opens the checkouts screen with overdue items highlighted; the back stack is cleared
			// first so Back does not return here, and targetTag records which screen now holds the
			// right pane.
			mAccountOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle newBundle = new Bundle();
					newBundle.putBoolean("highlightOverdue", true);

					Fragment newFragment = new CheckoutsMainFragment();
					newFragment.setArguments(newBundle);

					mGlobal.showOverdueItemsMessage = false;
					mFragmentHelper.removeAllBackStack(mFragmentManager);
					mFragmentManager.beginTransaction()
							.replace(R.id.rightpane, newFragment, "CHECKOUT_TAG").commit();
					mActivityListener.targetTag = "CHECKOUT_TAG";
				}
			});
			mAccountOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAccountOverdueItemMsgLayout.setVisibility(View.GONE);
					mGlobal.showOverdueItemsMessage = false;
				}
			});

			// Stamps the current time as the last activity, so the session expiry check counts
			// from this screen's setup.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		// Looked up outside the try block, so the payment button is wired even if setup above
		// failed part way.
		btnActionsheet = (Button) mActivityListener.findViewById(R.id.btn_actionsheet);
		btnActionsheet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processPaymentMethod();
			}
		});

		// Runs last because it needs btnActionsheet, which is only assigned just above.
		updateFontSize();

	}

	/**
	 * Clears the selection before anything else, because reloaded items replace the list the old
	 * codes came from; this happens even when there is no connection.
	 */
	private void processAccount() {
		payList.clear();
		payListItem.clear();
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
			// Dropping the adapter empties the list while the request runs, and it stays empty if
			// the reply has no items.
			if(mAccountList!=null)
				mAccountList.setAdapter(null);

			mAccountListTitleTextView
					.setText(getString(R.string.account_list_title));
			mAccountListTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
			// The account request sends the card number, the encrypted password and the language
			// code to the server path plus the account path, with this fragment as callback.
			mAccountTask = AccountTaskManager

					.startAccountTask(
							mGlobal.mUserAccount.getmLibCardNo(),
							mGlobal.mUserAccount.getmEncryptedPassword(),
							getString(R.string.language_code),
							getString(R.string.api_server_path)
									+ getString(R.string.api_account_path), this);
			showLoading();
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mNetworkErrorDialog);
		}
	}

	/**
	 * Parses the reply on success; an empty error string means success, the raw XML is cached and
	 * the update time stored, and any other error shows a dialog.
	 */
	@Override
	public void onAccountTaskCompleted(String result) {
		if (getView() != null) {
			AccountXmlResponse AccountXmlResponse;

			try {
				// The spinner is hidden before parsing, so it also goes away when parsing throws.
				hideLoading();

				AccountXmlResponse = (AccountXmlResponse) mAccountXmlParser
						.parse(result);

				if (AccountXmlResponse.getError().equals("")) {
					mFileHelper.writeCache(mActivityListener,
							getString(R.string.accountCacheFilename), result);
					// Committed synchronously before updateContent runs, because updateContent
					// reads this value back for the last update label.
					editor.putString("accountLastUpdate", mTimeHelper.getCurrentTime());
					editor.commit();
					updateContent(AccountXmlResponse);
				} else {
					// Error codes are matched by contains in order and the first match wins; only
					// e01 gets its own invalid account text, and every other code shows the retry
					// text.
					if (AccountXmlResponse.getError().contains(
							getString(R.string.error_e01))) {
						mAccountErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_invalid_account_label),
								getString(R.string.button_ok_label));
					} else if (AccountXmlResponse.getError().contains(
							getString(R.string.error_e02))) {
						mAccountErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					} else if (AccountXmlResponse.getError().contains(
							getString(R.string.error_e03))) {
						mAccountErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					} else {
						mAccountErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					}

					mAccountErrorDialog.show();
					final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
					dmUtil.updateDialogFont(mAccountErrorDialog);
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();

				mAccountErrorDialog = mDialogHelper.alertDialog(mActivityListener,
						getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				mAccountErrorDialog.show();
				final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
				dmUtil.updateDialogFont(mAccountErrorDialog);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccountTaskFailed(String error) {
		if (getView() != null) {
			hideLoading();

			mAccountErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mAccountErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mAccountErrorDialog);
		}
	}

	/**
	 * Fills the screen from a successful account reply: payment button visibility, title with
	 * balance, item list and last update label.
	 */
	private void updateContent(AccountXmlResponse AccountXmlResponse) {
		// The payment block is the literal string "true"; any other value shows the button, and
		// the same test is passed to the adapter.
		if(AccountXmlResponse.getPaymentBlock().equals("true")){
			btnActionsheet.setVisibility(View.GONE);
		}else{
			btnActionsheet.setVisibility(View.VISIBLE);
		}

		ArrayList<AccountItem> drawerlist = AccountXmlResponse.getList();
		String title = getString(R.string.account_list_title);
		// Title becomes the label followed by " $" and the balance string as received.
		mAccountListTitleTextView.setText(title + " $" + AccountXmlResponse.getOutStandingBalance());
		mAccountListTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		// The adapter is only built for a non-empty list; it gets this fragment, the font size and
		// the payment block state.
		if (drawerlist.size() > 0) {
			AccountAdapter adapter = new AccountAdapter(mActivityListener,
					drawerlist,HkplMobileGlob.fontSize,this,AccountXmlResponse.getPaymentBlock().equals("true")?true:false);
			 mAccountList.setAdapter(adapter);

			// Rows do nothing when tapped as a whole; the listener is empty.
			AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
				}
			};

			mAccountList.setOnItemClickListener(mMessageClickedHandler);
		}

		// Thousands commas are removed before parsing, e.g. "1,234.50" becomes 1234.5; a balance
		// of zero or less shows the no outstanding balance dialog on top of the list.
		if(Float.parseFloat(AccountXmlResponse.getOutStandingBalance().replace(",", ""))<=0){
			mAccountErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_no_outstand_balance),
					getString(R.string.ok));
			mAccountErrorDialog.show();
			final DisplayUtil dmUtil2= new DisplayUtil(mActivityListener);
			dmUtil2.updateDialogFont(mAccountErrorDialog);
		}

		// The label drops the last three characters of the stored time string, e.g. "ab:cd:ef"
		// shows as "ab:cd"; nothing is shown until a value has been stored.
		String accountLastUpdate = prefs.getString("accountLastUpdate", "");
		if (!accountLastUpdate.equals(""))
			mAccountListLastUpdateTimeTextView.setText(getString(R.string.last_update_time) + " " + accountLastUpdate.substring(0, accountLastUpdate.length() - 3));
	}

	/**
	 * A method to call signInTask
	 * @param libNo,tmpKey,signInFlag
	 */
	private void processLogin(String libNo, String tmpKey,String signInFlag) {
		// Device values come from the "app" preferences, read as empty when missing; the sign-in
		// request is sent to the server path plus the sign-in path and reports back through
		// onSignInTaskCompleted or onSignInTaskFailed.
		String macAddress;
		String deviceKey;
		String apnToken = "";
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

			macAddress = prefs.getString("lcsdMacAddress", "");
			deviceKey = prefs.getString("devicePkey", "");

			SignInTaskManager.startSignInTask(libNo, tmpKey, "Y",
					getString(R.string.api_device_type), mGlobal.oldApnToken,
					mGlobal.newApnToken, signInFlag,
					getString(R.string.language_code), apnToken, macAddress,
					getString(R.string.api_server_path)
							+ getString(R.string.api_signin_path), this, deviceKey,"N");

			showLoading();
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mNetworkErrorDialog);
		}
	}

	/**
	 * Clears the back stack and puts a new HomeFragment in the right pane, recording its tag in
	 * the activity's targetTag.
	 */
	private void backToHome() {
		mFragmentHelper.removeAllBackStack(mFragmentManager);
		mFragmentManager
				.beginTransaction()
				.replace(R.id.rightpane, new HomeFragment(), "HOME_TAG")
				.commit();

		mActivityListener.targetTag = "HOME_TAG";
	}

	/**
	 * Callback interface to handle the signInList task completed
	 *
	 * @param result
	 *            The response of the signInList task
	 */
	@Override
	public void onSignInTaskCompleted(String result) {
		// Success stores the returned user and password in the global account and replaces this
		// fragment with a fresh AccountFragment, which then sees a card number and loads the
		// account in onResume.
		if (getView() != null) {
			SignInXmlResponse mSignInXmlResponse;

			hideLoading();

			try {
				mSignInXmlResponse = (SignInXmlResponse) mSignInListXmlParser
						.parse(result);

				if (mSignInXmlResponse.getError().equals("")) {
					mGlobal.mUserAccount.setUserAccount(
							mSignInXmlResponse.getUser(),
							mSignInXmlResponse.getPassword());

					mFragmentHelper.removeAllBackStack(mFragmentManager);
					mFragmentManager
							.beginTransaction()
							.replace(R.id.rightpane, new AccountFragment(),
									"ACCOUNT_TAG").commit();
					mActivityListener.targetTag = "ACCOUNT_TAG";
				} else {
					// Codes are checked by contains in this order, first match wins: el1 shows the
					// lost card text, e01 the invalid account text, and every other code the retry
					// text.
					if (mSignInXmlResponse.getError().contains(
							getString(R.string.error_el1))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_lost_card_account_label),
								getString(R.string.button_ok_label));
					} else if (mSignInXmlResponse.getError().contains(
							getString(R.string.error_e01))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_invalid_account_label),
								getString(R.string.button_ok_label));
					} else if (mSignInXmlResponse.getError().contains(
							getString(R.string.error_e02))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					} else if (mSignInXmlResponse.getError().contains(
							getString(R.string.error_e03))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					} else {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label));
					}

					mSignInErrorDialog.show();
					final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
					dmUtil.updateDialogFont(mSignInErrorDialog);
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();

				mSignInErrorDialog = mDialogHelper.alertDialog(
						mActivityListener, getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label));
				mSignInErrorDialog.show();
				final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
				dmUtil.updateDialogFont(mSignInErrorDialog);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback interface to handle the signInList task failed issues
	 *
	 * @param error
	 *            Reason of the signInList task failure
	 */
	@Override
	public void onSignInTaskFailed(String error) {
		// The failure reason is not shown; the user gets the generic retry dialog.
		if (getView() != null) {
			hideLoading();

			mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mSignInErrorDialog);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void stopSignInTask() {
		SignInTaskManager.cancelAll();

		hideLoading();

		Log.d("debug", "Stop signin list task");
	}

	private void stopAccountTask() {
		AccountTaskManager.cancelAll();

		hideLoading();

		Log.d("debug", "Stop account task");
	}

	/**
	 * Dismisses each of the listed dialogs that exists; used by onPause and by the disclaimer's
	 * close icon.
	 */
	private void dismissDialog() {
		if (mSignInErrorDialog != null)
			mSignInErrorDialog.dismiss();

		if (mAccountErrorDialog != null)
			mAccountErrorDialog.dismiss();

		if (mNetworkErrorDialog != null)
			mNetworkErrorDialog.dismiss();

		if (disclaimerDialog != null)
			disclaimerDialog.dismiss();
	}

	/**
	 * Swaps the refresh icon for the progress bar while a request runs; hideLoading does the
	 * reverse.
	 */
	private void showLoading() {
		mRefreshBtn.setVisibility(View.GONE);
		mloadingImage.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mRefreshBtn.setVisibility(View.VISIBLE);
		mloadingImage.setVisibility(View.GONE);
	}

	private void hideAllNavButtons() {
		mRefreshBtn.setVisibility(View.INVISIBLE);
		mloadingImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Closes open dialogs when the screen is paused so none stays attached to a window that is
	 * going away.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissDialog();
	}

	/**
	 * Checks the dialogs in a fixed order and closes only the first that exists; closing a sign-in
	 * error also sends the user back home.
	 */
	@Override
	public void onAlertDialogCompleted() {
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.dismiss();

			backToHome();
		} else if (mAccountErrorDialog != null) {
			mAccountErrorDialog.dismiss();
		} else if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	@Override
	public void onConfirmDialogCompleted(boolean result) {

	}
	/**
	 * Applies the global template colors to the title, the payment button and the header; onResume
	 * calls it on every resume.
	 */
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(mAccountListTitleTextView, true, false, "N");
		mGlobal.MA_GetTemplateColor(btnActionsheet, true, false, "N");
		mGlobal.MA_GetTemplateColor(account_header, true, false,"N");
	}

	private SharedPreferencesHelper mPrefsHelper;
	private ImageButton payment_info;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Dialog disclaimerDialog;

	/**
	 * The item list is written as Gson JSON because AccountItem objects are not put in the bundle
	 * directly; the cast holds because payList is always an ArrayList, either created here or read
	 * back with getStringArrayList.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		payListItemJson=new Gson().toJson(payListItem);
		savedInstanceState.putStringArrayList("payList", (ArrayList<String>) payList);
		savedInstanceState.putString("payListItemJson",payListItemJson);
		savedInstanceState.putString("mGooglePayPaymentCode",mGooglePayPaymentCode);

	}

	/**
	 * Removes the first entry equal to the code and to the item, then redraws the list; any
	 * exception, such as one from a missing adapter, is only logged.
	 */
	public void disselectItem(String code,AccountItem item) {
		try {
			payList.remove(code);
			payListItem.remove(item);
			((AccountAdapter) mAccountList.getAdapter()).notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the code and item without checking for duplicates, so a second call for the same item
	 * adds it twice; any exception is only logged.
	 */
	public void selectItem(String code,AccountItem item) {
		try {
			payList.add(code);
			payListItem.add(item);
			((AccountAdapter) mAccountList.getAdapter()).notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Needs at least one selected item; with none it shows a prompt and returns before any request
	 * is made.
	 */
	private void processPaymentMethod() {
		if (payListItem.size() == 0){
			mNetworkErrorDialog = mDialogHelper.alertDialog(
					mActivityListener,
					getString(R.string.epayment_select_item),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mNetworkErrorDialog);
			return;
		}
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

			// Disabled so a second tap cannot start another request; both payment method callbacks
			// enable it again.
			btnActionsheet.setEnabled(false);
			mPaymentMethodTask = PaymentMethodTaskManager
					.startPaymentMethodTask(
							getContext(),
							mGlobal.mUserAccount.getmLibCardNo(),
							mGlobal.mUserAccount.getmEncryptedPassword(),
							getString(R.string.language_code),
							getString(R.string.api_server_path)
									+ getString(R.string.api_payment_method),
							this);
		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mNetworkErrorDialog);
		}
	}

	@Override
	public void onPaymentMethodTaskCompleted(String result) {
		PaymentMethodXmlResponse mPaymentMethodXmlResponse;
		// Re-enabled before the view check because the button lives in the activity and must work
		// again even if this view is gone.
		btnActionsheet.setEnabled(true);
		if (getView() == null)
			return;
		try {
			mPaymentMethodXmlResponse = (PaymentMethodXmlResponse) mXmlParser
					.parse(result);
			updatePaymentMethodContent(mPaymentMethodXmlResponse);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mAccountErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mAccountErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mAccountErrorDialog);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPaymentMethodTaskFailed(String error) {
		btnActionsheet.setEnabled(true);
		if (getView() != null) {
			hideLoading();

			mAccountErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mAccountErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mAccountErrorDialog);
		}
	}

	/**
	 * Turns the payment method reply into support flags and codes, then either reports that
	 * nothing is available or starts PaymentMethodActivity with them as extras.
	 */
	private void updatePaymentMethodContent(
			PaymentMethodXmlResponse PaymentMethodXmlResponse) {
		ArrayList<AvailablePaymentMethod> mList = PaymentMethodXmlResponse
				.getList();
		mSupportGooglePay = false;
		mSupportCreditCard = false;
		mSupportVisa = false;
		mSupportMaster = false;
		mSupportPPS = false;
		mSupportJCB_VISA_MASTER = false;
		mSupportUNION_PAY = false;
		mSupportAlipayQR = false;
		mSupportWechatQR = false;
		mSupportUnionPayQr = false;
		mSupportFPSQr = false;
		mSupportQRCodePayment = false;
		if (mList.size() > 0) {
			// A method counts only when its active status is exactly "Y". The flags are cleared
			// at the start of each call, so only methods in the current response are offered.
			for (int i = 0; i < mList.size(); i++) {
				AvailablePaymentMethod temp = mList.get(i);
				String pType = temp.getSubtype();
				String status = temp.getActive();
				// The wallet subtype must match exactly, while the other subtypes are compared in
				// lower case, e.g. "VISA" still matches visa; a later entry with the same subtype
				// and status "Y" replaces the stored code.
				if (pType.equals("AndroidPay")) {
					if (status.equals("Y")) {
						mSupportGooglePay = true;
						mGooglePayPaymentCode = temp.getCode();
						Log.e(TAG, "updatePaymentMethodContent: "+mGooglePayPaymentCode);
					}
				} else if (pType.toLowerCase().equals("visa")) {
					if (status.equals("Y")) {
						mSupportVisa = true;
						mVisaPaymentCode = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("mastercard")) {
					if (status.equals("Y")) {
						mSupportMaster = true;
						mMasterPaymentCode = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("pps")) {
					if (status.equals("Y")) {
						mSupportPPS = true;
						mPPSPaymentCode = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("jcb_creditcard")) {
					if (status.equals("Y")) {
						mSupportJCB_VISA_MASTER = true;
						mJCB_VISA_MASTERPaymentCode = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("union_creditcard")) {
					if (status.equals("Y")) {
						mSupportUNION_PAY = true;
						mUNION_PAYPaymentCode = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("alipay-qr")) {
					if (status.equals("Y")) {
						mSupportAlipayQR = true;
						mALIPAY_QR = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("wechatpay-qr")) {
					if (status.equals("Y")) {
						mSupportWechatQR = true;
						mWECHAT_QR = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("unionpay-qr")) {
					if (status.equals("Y")) {
						mSupportUnionPayQr = true;
						mUNIONPAY_QR = temp.getCode();
					}
				} else if (pType.toLowerCase().equals("fps")) {
					if (status.equals("Y")) {
						mSupportFPSQr = true;
						mFPS_QR = temp.getCode();
					}
				}
			}
		}

		//Credit card payment is supported if any card method is active
		if(mSupportPPS || mSupportMaster || mSupportVisa || mSupportJCB_VISA_MASTER || mSupportUNION_PAY)
			mSupportCreditCard = true;

		// Example: with only fps active and credit card status true, QR payment is true and card
		// payment false, so the activity still starts.
		if(mSupportAlipayQR || mSupportWechatQR || mSupportUnionPayQr || mSupportFPSQr)
			mSupportQRCodePayment = true;
		// A false credit card status from the server turns off every card flag, even those that
		// were active; the QR flags are not affected by it.
		if(!PaymentMethodXmlResponse.getCreditCardStatus()) {
			mSupportCreditCard = false;
			mSupportPPS = false;
			mSupportMaster = false;
			mSupportVisa = false;
			mSupportJCB_VISA_MASTER = false;
			mSupportUNION_PAY = false;
		}

		if(!PaymentMethodXmlResponse.getGooglePayStatus()) //Disable GooglePay if status is false
			mSupportGooglePay = false;

		// With no card, wallet or QR method left, a dialog is shown and the activity is not
		// started.
		if (!mSupportCreditCard && !mSupportGooglePay && !mSupportQRCodePayment){  //No payment method available
			mErrorDialog = mDialogHelper.alertDialog(mActivityListener,
					getString(R.string.epayment_no_payment_method),
					getString(R.string.button_ok_label));
			mErrorDialog.show();
			final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
			dmUtil.updateDialogFont(mErrorDialog);
		}else{
			// The selection is serialized again here so the activity gets the current items rather
			// than the copy saved with the last state.
			payListItemJson=new Gson().toJson(payListItem);
			Intent intent = new Intent(mActivityListener, PaymentMethodActivity.class);
			Bundle extras = new Bundle();
			extras.putBoolean("GooglePay", mSupportGooglePay);
			extras.putBoolean("CreditCard", mSupportCreditCard);
			extras.putString("payListItemJson", payListItemJson);
			extras.putString("mGooglePayPaymentCode",mGooglePayPaymentCode);
			extras.putBoolean("Visa", mSupportVisa);
			extras.putBoolean("Master", mSupportMaster);
			extras.putBoolean("PPS", mSupportPPS);
			extras.putString("mVisaPaymentCode", mVisaPaymentCode);
			extras.putString("mMasterPaymentCode", mMasterPaymentCode);
			extras.putString("mPPSPaymentCode", mPPSPaymentCode);
			//QRCode Payment Parameters
			extras.putString("mALIPAY_QR", mALIPAY_QR);
			extras.putBoolean("mSupportAlipayQR", mSupportAlipayQR);
			extras.putString("mWECHAT_QR", mWECHAT_QR);
			extras.putBoolean("mSupportWechatQR", mSupportWechatQR);
			extras.putString("mUNIONPAY_QR", mUNIONPAY_QR);
			extras.putBoolean("mSupportUnionPayQr", mSupportUnionPayQr);
			extras.putString("mFPS_QR", mFPS_QR);
			extras.putBoolean("mSupportFPSQr", mSupportFPSQr);
			// The two extra card flags and their codes are sent under keys that differ from the
			// field names, which the receiving activity must use.
			extras.putBoolean("jcb_creditcard", mSupportJCB_VISA_MASTER);
			extras.putString("mJCB_VISA_MASTERPaymentCode", mJCB_VISA_MASTERPaymentCode);
			extras.putBoolean("union_creditcard", mSupportUNION_PAY);
			extras.putString("mUNION_PAYPaymentCode", mUNION_PAYPaymentCode);
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	private String TAG = "AccountFragment";
	/**
	 * Reloads the account from the server on each resume when signed in, which also clears the
	 * selection, e.g. after returning from the payment activity; without a card number the user
	 * goes home.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mIsLoggedIn) {
			hideLoading();
			processAccount();
			Log.d("debug", "Get from server");
		} else {
			backToHome();
		}
		SetColorTemplate();
	}

	/**
	 * A alert dialog for disclaimer information of ePayment
	 * @param disclaimerStr
	 */
	private void showDisclaimerDialog(String disclaimerStr) {
		// The dialog cannot be cancelled with Back or by tapping outside, so only the close icon
		// removes it, through dismissDialog, which also closes the other dialogs.
		disclaimerDialog = new Dialog(mActivityListener,
				R.style.about_disclaimer_dialog_style);

		disclaimerDialog.setContentView(R.layout.dialog_disclaimer);

		WindowManager.LayoutParams lp = disclaimerDialog.getWindow()
				.getAttributes();
		// Dims what lies behind to half; FLAG_DIM_BEHIND must be set for dimAmount to take effect.
		lp.dimAmount = 0.5f;
		disclaimerDialog.getWindow().setAttributes(lp);
		disclaimerDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		disclaimerDialog.setCancelable(false);
		disclaimerDialog.show();
		final DisplayUtil dmUtil= new DisplayUtil(mActivityListener);
		dmUtil.updateDialogFont(disclaimerDialog);

		TextView mDisclaimerTextView = (TextView) disclaimerDialog
				.findViewById(R.id.about_disclaimer_content);
		// The text is wrapped in a justified div and parsed as HTML in compact mode, so markup
		// inside the string resource is rendered.
		String disclaimerHtml = "<div style='text-align: justify;'>"
				+ disclaimerStr + "</div>";

		mDisclaimerTextView.setText(Html.fromHtml(disclaimerHtml,
				Html.FROM_HTML_MODE_COMPACT));
		mDisclaimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		ImageView mCloseDisclaimerImageView = (ImageView) disclaimerDialog
				.findViewById(R.id.about_disclaimer_close);
		// The close icon's accessibility label follows CURRENT_LANG the same way as the views in
		// onCreateView.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mCloseDisclaimerImageView.setContentDescription("關閉");
		}else {
			mCloseDisclaimerImageView.setContentDescription("close");
		}
		mCloseDisclaimerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}
}
