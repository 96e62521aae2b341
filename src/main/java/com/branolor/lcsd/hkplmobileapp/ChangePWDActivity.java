/*
 * An Android screen for changing a patron's password. It masks the card number, checks the three
 * password fields on the device, then sends the request through a background task and acts on the
 * parsed XML reply. The launching screen passes the card number and a "ChangePWDFrom" tag in the
 * intent extras. That tag decides whether the back arrow shows, whether a notice appears on open,
 * and how success is handled. The task reports to onChangePWDTaskCompleted or
 * onChangePWDTaskFailed, and both close the progress dialog first; the mrtnSummary flag then ties
 * a success message to onAlertDialogCompleted, which closes the screen once the user acknowledges
 * it.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ChangePWDTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ChangePWDTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as its own dialog listener and task listener, so alert dismissals and task results come
 * back to the methods below.
 */
public class ChangePWDActivity extends FragmentActivity implements
		DialogHelperInterface, ChangePWDTaskInterface {

	private ProgressDialog mProgressDialog;
	private NetworkHelper mNetworkHelper;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mSignInErrorDialog;
	private DialogHelper mDialogHelper;
	private HttpClient httpClient;
	/**
	 * The card number exactly as received; it is what the request sends, even when the label shows
	 * a masked form.
	 */
	private String mProcessCardNo;
	private EditText mtxt_confirm_pwd;
	private EditText mtxt_old_pwd;
	private EditText mtxt_new_pwd;
	private TextView mpatron_barcode;
	private RelativeLayout top_bar_signin_layout;
	private ImageView mtop_bar_back;
	private Button mBtnConfirm;
	/**
	 * The caller tag from the extras; branches in onCreate, onAlertDialogCompleted and
	 * onChangePWDTaskCompleted compare it against fixed values.
	 */
	private String mChangePWDFrom;
	/**
	 * Only a successful change from ValidateAccount, SignIn or Menu sets this true. Each confirm
	 * tap resets it, so dismissing a validation or server error dialog never closes the screen.
	 */
	private boolean mrtnSummary = false;// return to AC Summary after user press
										// ok
	private HkplMobileGlob mGlobal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		// The application object holds the shared user account, font size difference and template
		// colours used below.
		mGlobal = (HkplMobileGlob) getApplicationContext();
		mNetworkHelper = new NetworkHelper();
		mDialogHelper = new DialogHelper(this);

		mBtnConfirm = (Button) findViewById(R.id.btn_confrim);
		mtxt_confirm_pwd = (EditText) findViewById(R.id.txt_confirm_pwd);
		mtxt_old_pwd = (EditText) findViewById(R.id.txt_old_pwd);
		mtxt_new_pwd = (EditText) findViewById(R.id.txt_new_pwd);
		mpatron_barcode = (TextView) findViewById(R.id.patron_barcode);

		top_bar_signin_layout = (RelativeLayout) findViewById(R.id.top_bar_signin_layout);
		mtop_bar_back = (ImageView) findViewById(R.id.top_bar_back);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String enCardNo = bundle.getString("patron");
			mChangePWDFrom = bundle.getString("ChangePWDFrom");
			mProcessCardNo = enCardNo;
			// Short numbers show only their first four characters plus "****", e.g. "12345678"
			// shows "1234****"; numbers of 14 or more characters are shown whole.
			if (enCardNo.length() < 14) {
				String disCardNo = enCardNo.substring(0, 4);
				disCardNo += "****";
				mpatron_barcode.setText(disCardNo);
			} else {
				mpatron_barcode.setText(enCardNo);
			}
		}

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mrtnSummary = false;// reset the flag

				// Validation works on trimmed copies, but ProcessChangePWD receives the untrimmed
				// field text.
				if (ValidatePWD(mtxt_old_pwd.getText().toString(), mtxt_new_pwd
						.getText().toString(), mtxt_confirm_pwd.getText()
						.toString()))
					ProcessChangePWD(mProcessCardNo, mtxt_old_pwd.getText()
							.toString(), mtxt_new_pwd.getText().toString(),
							mtxt_confirm_pwd.getText().toString());
			}
		});

		SetColorTemplate();
		mtop_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String currLocale = SysParams.getInstance().getString(
				"CURRENT_LANG", "en");
		if ("zh_TW".equals(currLocale)) {
			mtop_bar_back.setContentDescription("返回");
		} else {
			mtop_bar_back.setContentDescription("back");
		}

		// The arrow is hidden by default and only the Menu caller shows it; with onBackPressed
		// doing nothing, other callers can leave only through the result flow.
		mtop_bar_back.setVisibility(View.GONE);
		// disable back btn while return from summary page
		if (mChangePWDFrom.equals("AccountSummary")
				|| mChangePWDFrom.equals("SummaryPage")
				|| mChangePWDFrom.equals("SignIn")
				|| mChangePWDFrom.equals("SummaryPageSingleAccount")) {
			// These callers open with the msg_ESP notice. It is kept in mNetworkErrorDialog, so
			// dismissDialog also closes it when a task result arrives.
			mNetworkErrorDialog = mDialogHelper.alertDialog(this,
					getString(R.string.msg_ESP), getString(R.string.ok));
			mNetworkErrorDialog.show();
		} else if (mChangePWDFrom.equals("ValidateAccount")
				|| mChangePWDFrom.equals("Menu")) // only back to previous page
		{
			if (mChangePWDFrom.equals("Menu"))
				mtop_bar_back.setVisibility(View.VISIBLE);
		}

		updateFontSize();
	}

	private void updateFontSize() {
		// A zero difference means default sizes, so no view is touched.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil display = new DisplayUtil(this);
			display.changeFontSize(this
					.findViewById(R.id.top_bar_signin_title));
			display.changeFontSize(this.findViewById(R.id.lbl_old_pwd));
			display.changeFontSize(this.findViewById(R.id.lbl_new_pwd));
			display.changeFontSize(this.findViewById(R.id.lbl_confirm_pwd));
			display.changeFontSize(this
					.findViewById(R.id.signin_dialog_info_content_title));
			display.changeFontSize(mpatron_barcode);
			display.changeFontSize(mtxt_old_pwd);
			display.changeFontSize(mtxt_new_pwd);
			display.changeFontSize(mtxt_confirm_pwd);
			display.changeFontSize(mBtnConfirm);
		}
	}

	/**
	 * The loading dialog is shown before the task starts, so it exists when either task callback
	 * dismisses it. The URL is the server path followed by the change-password path. Without a
	 * connection, no task starts and only a no-connection alert appears.
	 */
	public void ProcessChangePWD(String pEncardNo, String pOldPWD,
			String pNewPWD, String pConfPWD) {
		if (mNetworkHelper.isNetworkConnected(this)) {
			httpClient = HttpUtils.getNewHttpClient();
			showLoading();

			// Fire off the Async task
			ChangePWDTaskManager.startChangePWDTask(pEncardNo, pOldPWD, pNewPWD,
					pConfPWD, getString(R.string.api_server_path)
							+ getString(R.string.api_change_PWD_path), this);

		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(this,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			DisplayUtil display = new DisplayUtil(this);
			display.updateDialogFont(mNetworkErrorDialog);
		}
	}

	/**
	 * Closes the screen only for ValidateAccount, SignIn or Menu, and only after a success set
	 * mrtnSummary. The summary callers close directly in onChangePWDTaskCompleted instead.
	 */
	@Override
	public void onAlertDialogCompleted() {
		if ((mChangePWDFrom.equals("ValidateAccount")
				|| mChangePWDFrom.equals("SignIn") || mChangePWDFrom
					.equals("Menu")) && mrtnSummary) {
			finish();
		}
	}

	@Override
	public void onConfirmDialogCompleted(boolean isConfirmed) {
		// No Operation
	}

	@Override
	public void onChangePWDTaskCompleted(String result) {
		dismissDialog();
		try {
			SignInXmlParser xmlParser = new SignInXmlParser();
			// Transaction result
			SignInXmlResponse xmlResp = (SignInXmlResponse) xmlParser.parse(result);
			// An empty error string means success. The caller tag then chooses which stores get
			// the returned user and password, and whether the screen closes now or after a
			// message.
			if (xmlResp.getError().equals("")) {

				// The new credentials go to both mUserAccount and MA_SetUserPwd. The result code
				// is -1 (Activity.RESULT_OK) with extra "result" = 1.
				if (mChangePWDFrom.equals("AccountSummary")) {
					// pass the PWD back to summary page directly
					mGlobal.mUserAccount.setUserAccount(xmlResp.getUser(),
							xmlResp.getPassword());
					mGlobal.MA_SetUserPwd(xmlResp.getUser(),
							xmlResp.getPassword());
					Intent intent = new Intent();
					intent.putExtra("result", 1);
					setResult(-1, intent);
					finish();
				} else if (mChangePWDFrom.equals("ValidateAccount")
						|| mChangePWDFrom.equals("SignIn")) {
					// This path stores no credentials locally; it only shows the success message
					// and leaves closing to onAlertDialogCompleted.
					mrtnSummary = true;
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_pwd_change_ok),
							getString(R.string.button_ok_label));
					showDialog(mSignInErrorDialog);
				} else if (mChangePWDFrom.equals("SummaryPage")) {
					// pass the PWD to Account Summary page directly
					mGlobal.mUserAccount.setUserAccount(xmlResp.getUser(),
							xmlResp.getPassword());
					mGlobal.MA_SetUserPwd(xmlResp.getUser(),
							xmlResp.getPassword());
					// Returns result code 200 rather than RESULT_OK, so the caller must test for
					// 200.
					setResult(200, new Intent());
					finish();
				} else if (mChangePWDFrom.equals("SummaryPageSingleAccount")) {
					// pass the PWD to Account Summary page directly
					mGlobal.mUserAccount.setUserAccount(xmlResp.getUser(),
							xmlResp.getPassword());
					// Unlike SummaryPage, only mUserAccount is updated here; MA_SetUserPwd is not
					// called.
					setResult(200, new Intent());
					finish();
				} else if (mChangePWDFrom.equals("Menu")) {
					// Updates both stores, then shows the no-relogin message. Closing waits for
					// the OK tap through mrtnSummary.
					mGlobal.mUserAccount.setUserAccount(xmlResp.getUser(),
							xmlResp.getPassword());
					mGlobal.MA_SetUserPwd(xmlResp.getUser(),
							xmlResp.getPassword());
					mrtnSummary = true;
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_pwd_change_ok_WO_RELOGIN),
							getString(R.string.button_ok_label));
					showDialog(mSignInErrorDialog);
				}

			} else {
				// Display error message if any error occurred
				if (xmlResp.getError().contains(getString(R.string.error_el1))) {
					// The error codes form an ordered chain and the first match wins. The first
					// five match by substring (contains); ESP, EWL and EID must match the whole
					// string.
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_lost_card_account_label),
							getString(R.string.button_ok_label));
				} else if (xmlResp.getError()
						.contains(getString(R.string.error_e01))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_invalid_account_label),
							getString(R.string.button_ok_label));
				} else if (xmlResp.getError()
						.contains(getString(R.string.error_e02))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_retry_label),
							getString(R.string.button_ok_label));
				}
				else if (xmlResp.getError()
						.contains(getString(R.string.error_el2))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_not_valid_card_no),
							getString(R.string.button_ok_label));
				}
				else if (xmlResp.getError()
						.contains(getString(R.string.error_e03)))
				{
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_retry_label),
							getString(R.string.button_ok_label));
				} else if (xmlResp.getError().equals(
						getString(R.string.error_ESP))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_ESP),
							getString(R.string.button_ok_label));
				} else if (xmlResp.getError().equals(
						getString(R.string.error_EWL))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_EWL),
							getString(R.string.button_ok_label));
				} else if (xmlResp.getError().equals(
						getString(R.string.error_EID))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_EID),
							getString(R.string.button_ok_label));
				} else {
					// Any unrecognised error code falls back to the generic retry message.
					mSignInErrorDialog = mDialogHelper.alertDialog(this,
							getString(R.string.msg_retry_label),
							getString(R.string.button_ok_label));
				}

				// Every branch above assigns the dialog, so this check only guards a null from
				// DialogHelper.
				if (mSignInErrorDialog != null) {
					mSignInErrorDialog.show();
					// Update font size accordingly
					DisplayUtil display = new DisplayUtil(this);
					display.updateDialogFont(mSignInErrorDialog);
				}
			}
		} catch (FileNotFoundException e) {
			// File and I/O failures are only logged; the progress dialog is already gone and no
			// message appears.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			// An unparseable reply shows the retry message; unlike the other paths, its font is
			// not adjusted.
			mSignInErrorDialog = mDialogHelper.alertDialog(this,
					getString(R.string.msg_retry_label),
					getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
			e.printStackTrace();
		}
	}

	@Override
	public void onChangePWDTaskFailed(String error) {
		dismissDialog();
		// Any task failure maps to the generic retry message; the error text itself is not shown.
		mSignInErrorDialog = mDialogHelper.alertDialog(this,
				getString(R.string.msg_retry_label),
				getString(R.string.button_ok_label));
		showDialog(mSignInErrorDialog);
	}

	/**
	 * Fonts are adjusted on mSignInErrorDialog, not on the argument. Every caller passes
	 * mSignInErrorDialog, so the two are the same dialog.
	 */
	private void showDialog(AlertDialog alertDialog) {
		if (alertDialog != null) {
			alertDialog.show();
			DisplayUtil display = new DisplayUtil(this);
			display.updateDialogFont(mSignInErrorDialog);
		}
	}

	private void showLoading() {
		// The empty title leaves just the loading message; the reference is kept so dismissDialog
		// can close it.
		mProgressDialog = ProgressDialog.show(this, "",
				getString(R.string.msg_loading_label));
	}

	/**
	 * Closes both the loading dialog and any notice shown on open; the null checks cover dialogs
	 * that were never created.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/**
	 * Runs three checks in order: empty old password, empty new or confirm, then mismatch. The
	 * first failure shows its message and returns false. Only equality after trimming is checked,
	 * so new " x " with confirm "x" passes. No length or character rules apply.
	 */
	private boolean ValidatePWD(String pOldPWD, String pNewPWD, String pConfPWD) {
		String OldPWD = pOldPWD.trim();
		String NewPWD = pNewPWD.trim();
		String ConfPWD = pConfPWD.trim();
		String sErrMsg = "";

		if ("".equals(OldPWD)) {
			sErrMsg = getString(R.string.msg_Empty_Old_PWD);
			ShowErrMsg(sErrMsg);
			return false;
		}

		if ("".equals(NewPWD) || "".equals(ConfPWD)) {
			sErrMsg = getString(R.string.msg_Empty_New_PWD);
			ShowErrMsg(sErrMsg);
			return false;
		} else if (!NewPWD.equals(ConfPWD)) {
			sErrMsg = getString(R.string.msg_Match_New_PWD);
			ShowErrMsg(sErrMsg);
			return false;
		}

		return true;
	}

	private void ShowErrMsg(String pMsg) {
		mSignInErrorDialog = mDialogHelper.alertDialog(this, pMsg,
				getString(R.string.button_ok_label));
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.show();
			TextView textView = (TextView) mSignInErrorDialog
					.findViewById(android.R.id.message);
			Button button = (Button) mSignInErrorDialog
					.findViewById(android.R.id.button1);
			// getDimension returns pixels, and dividing by density turns them back into dp. For
			// example, 24 px at density 2.0 gives 12 dp, which renders at the resource's intended
			// size; the int cast drops any fraction of a pixel first.
			int fontSize = (int) getResources().getDimension(
					R.dimen.cust_font_size_mid);
			float fontScaleRatio = getResources().getDisplayMetrics().density;
			float adjFontSize = fontSize / fontScaleRatio;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjFontSize);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, adjFontSize);
		}
	}

	// Back key is disabled on this page
	@Override
	public void onBackPressed() {
	}

	// Set relating color for Template 0
	public void SetColorTemplate() {
		// Applies the global template colours to the top bar and the confirm button.
		mGlobal.MA_GetTemplateColor(top_bar_signin_layout, true, false, "N");
		mGlobal.MA_GetTemplateColor(mBtnConfirm, true, false, "N");
	}// end of setColorTemplate
}
