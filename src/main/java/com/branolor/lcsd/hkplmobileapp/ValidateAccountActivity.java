/*
 * Shows a check step where a patron confirms their identity with an HKID number or a date of birth
 * before changing the password. The card number arrives in the "patron" extra. Its length decides
 * whether the HKID input is offered, and whether the number is shown in full or masked. Confirm
 * shows a progress dialog and starts ValidateAccountTask with the card number, HKID and date. The
 * task's XML reply comes back through onValidateAccountTaskCompleted, which closes the progress
 * dialog. An empty error opens ChangePWDActivity; any other error picks a message dialog by error
 * code. The HKID field and the date field clear each other, so normally only one identifier is
 * filled in.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.asynctask.ValidateAccountTask;
import com.branolor.lcsd.hkplmobileapp.asynctask.ValidateAccountTaskInterface;
import com.branolor.lcsd.hkplmobileapp.common.DatePickerFragment;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the dialog-helper callbacks, which are empty here, the validation task callback and
 * the date-set callback of a date picker.
 */
public class ValidateAccountActivity extends FragmentActivity implements
		DialogHelperInterface, ValidateAccountTaskInterface, DatePickerDialog.OnDateSetListener {
	// widget
	private TextView mpatron_barcode;
	private EditText mtxt_HKID;
	private TextView mtxt_DOB;
	private TextView mlbl_OR;
	private TextView mlbl_hkid;
	private Button mbtn_confrim;
	private ProgressDialog mProgressDialog;
	/**
	 * Full card number from the intent extras. It is sent to the task and passed on to
	 * ChangePWDActivity, and it stays null when the intent has no extras.
	 */
	private String mProcessCardNo;
	// Dialog and AsyncTask
	private NetworkHelper mNetworkHelper;
	private ValidateAccountTask mValidateAccountTask;
	private AlertDialog mNetworkErrorDialog;
	private AlertDialog mSignInErrorDialog;
	private DialogHelper mDialogHelper;
	private HttpClient httpClient;
	private TimeHelper mTimeHelper;
	/**
	 * Last date chosen in the picker or returned by onActivityResult. It is reset to "" whenever
	 * the HKID field is used.
	 */
	private String m_SelectedDate = "";
	private HkplMobileGlob mGlobal;
	private RelativeLayout top_bar_signin_layout;

	public DatePickerDialog.OnDateSetListener mDateSetListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_account);
		mTimeHelper = new TimeHelper();
		mGlobal = (HkplMobileGlob) getApplicationContext();
		mNetworkHelper = new NetworkHelper();
		mpatron_barcode = (TextView) findViewById(R.id.patron_barcode);
		mtxt_HKID = (EditText) findViewById(R.id.txt_hkid);
		mlbl_OR = (TextView) findViewById(R.id.lbl_OR);
		mlbl_hkid = (TextView) findViewById(R.id.lbl_hkid);
		top_bar_signin_layout = (RelativeLayout) findViewById(R.id.top_bar_signin_layout);
		mbtn_confrim = (Button) findViewById(R.id.btn_confrim);
		mtxt_DOB = (TextView) findViewById(R.id.btn_DOB);
		// "YYYY-MM-DD" is the placeholder for "no date chosen". The confirm handler and the reset
		// code compare against this exact text, so changing it here means changing it everywhere.
		mtxt_DOB.setText("YYYY-MM-DD");
		mtxt_DOB.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
		mDialogHelper = new DialogHelper(this);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			mProcessCardNo = bundle.getString("patron");
			// Numbers shorter than 14 characters are masked and get date of birth only. For
			// example, a 10-character number shows its first four characters followed by "****",
			// and the HKID input and its labels are hidden.
			if(mProcessCardNo.length() < 14){
				String _mPatron = mProcessCardNo.substring(0, 4) + "****";
				mpatron_barcode.setText(_mPatron);
				mtxt_HKID.setVisibility(View.GONE);
				mlbl_OR.setVisibility(View.GONE);
				mlbl_hkid.setVisibility(View.GONE);
			}else{
				mpatron_barcode.setText(mProcessCardNo);
				mtxt_HKID.setVisibility(View.VISIBLE);
				mlbl_OR.setVisibility(View.VISIBLE);
				mlbl_hkid.setVisibility(View.VISIBLE);
			}
		}


		// The network error dialog is built and shown as soon as the screen opens. dismissDialog
		// closes it when a validation reply arrives.
		mNetworkErrorDialog = mDialogHelper.alertDialog(this,
				getString(R.string.msg_ESP), getString(R.string.ok));
		mNetworkErrorDialog
				.show();

		//Button handler
		mbtn_confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String _idCard = mtxt_HKID.getText().toString().trim();
				String _dob = mtxt_DOB.getText().toString().trim();
				String _patron = mProcessCardNo;
				// Treats the placeholder text as an empty date, so it is never sent as a real
				// value.
				if (_dob.equals("YYYY-MM-DD")) {
					_dob = "";
				}
				// With neither identifier filled in, only an alert is shown and no request is
				// made.
				if(_idCard.equals("") && _dob.equals("")){
					ShowEmptyAlert();
				}else{
					showLoading();
					// Each confirm creates a new HTTP client and task. The URL is the server path
					// string followed by the validate-patron path string.
					httpClient = HttpUtils.getNewHttpClient();
					mValidateAccountTask = new ValidateAccountTask(_patron, _idCard, _dob ,ValidateAccountActivity.this, httpClient);
					mValidateAccountTask.execute(getString(R.string.api_server_path)
							+ getString(R.string.api_validate_patron));
				}
			}
		});


		// Gaining focus on the HKID field clears any chosen date, so the date and the HKID are not
		// both sent.
		mtxt_HKID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1 == true) {
					m_SelectedDate = "";
					mtxt_DOB.setText("YYYY-MM-DD");
				}
			}
		});

		// Clicking an HKID field that already has focus triggers no focus change, so the click
		// repeats the same reset.
		mtxt_HKID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_SelectedDate = "";
				mtxt_DOB.setText("YYYY-MM-DD");
			}
		});

		// The date picker fragment is shown here. onDateSet below handles a date that is set with
		// this activity as the listener.
		mtxt_DOB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePickerFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});

		SetColorTemplate();

	}
	@Override
	public void onAlertDialogCompleted() {
	}
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		m_SelectedDate = mTimeHelper.getFormattedDate(year, month, dayOfMonth);

		mtxt_DOB.setText(m_SelectedDate);
		if(m_SelectedDate != ""){
			mtxt_HKID.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100){
			if (resultCode == RESULT_CANCELED) {
				mtxt_DOB.setText("YYYY-MM-DD");
				m_SelectedDate = "";
			} else {
				Bundle bundle = data.getExtras();
				m_SelectedDate = bundle.getString("lastNeededDate");
				mtxt_DOB.setText(m_SelectedDate);
			}
		}
	}
	/**
	 * Picks the message from the HKID field's visibility. When the field is hidden (short card
	 * numbers), date of birth is the only input left to ask for.
	 */
	private void ShowEmptyAlert() {
		if(mtxt_HKID.getVisibility() == View.GONE){
			mSignInErrorDialog = mDialogHelper.alertDialog(
					ValidateAccountActivity.this,
					getString(R.string.msg_empty_DOB),
					getString(R.string.button_ok_label));
		}else{
			mSignInErrorDialog = mDialogHelper.alertDialog(
					ValidateAccountActivity.this,
					getString(R.string.msg_empty_HKID),
					getString(R.string.button_ok_label));
		}
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.show();
			TextView messageText = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
			// getDimension returns pixels, so dividing by density gives dp, and the dp size
			// renders back at the same pixel size. For example, 32 px at density 2.0 gives 16 dp.
			float scale = getResources().getDisplayMetrics().density;
			int mid_size = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
			float mid_dp = mid_size / scale;
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mid_dp);
			Button okButton = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mid_dp);
		}
	}
	
	@Override
	public void onValidateAccountTaskCompleted(String xml) {
		dismissDialog();
		SignInXmlParser signInParser = new SignInXmlParser();
		SignInXmlResponse response = null;

		try {
			response = (SignInXmlResponse) signInParser.parse(xml);
			// An empty error string in the parsed reply means the check passed.
			if (response.getError().equals("")) {
				finish();
				Intent intent = new Intent(ValidateAccountActivity.this, ChangePWDActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("patron", mProcessCardNo);

				// Marks the screen this request came from for ChangePWDActivity, together with the
				// card number.
				bundle.putString("ChangePWDFrom", "ValidateAccount");
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 1);
			} else {
				// mSignInErrorDialog is reset here. For replies that match none of the
				// branches below, no dialog is shown.
				mSignInErrorDialog = null;
				// Replies containing the error_el1 or error_e01 codes get no dialog. Otherwise an
				// HKID or DOB error gets its own message.
				if (!response.getError().contains(getString(R.string.error_el1))
						&& !response.getError().contains(
						getString(R.string.error_e01))) {
					if (response.getError().contains(getString(R.string.error_EHKID))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								ValidateAccountActivity.this,
								getString(R.string.msg_wrong_HKID),
								getString(R.string.button_ok_label));
					} else if (response.getError().contains(getString(R.string.error_EDOB))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(
								ValidateAccountActivity.this,
								getString(R.string.msg_wrong_DOB),
								getString(R.string.button_ok_label));
					} else if (!response.getError().contains(getString(R.string.error_e02))
							&& !response.getError().contains(getString(R.string.error_el2))
							&& !response.getError().contains(getString(R.string.error_e03))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(ValidateAccountActivity.this,
								getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}
				}

				if (mSignInErrorDialog != null) {
					mSignInErrorDialog.show();
					TextView messageText = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
					float scale = getResources().getDisplayMetrics().density;
					int mid_size = (int) getResources().getDimension(R.dimen.cust_font_size_mid);
					float mid_dp = mid_size / scale;
					messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mid_dp);
					Button okButton = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
					okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mid_dp);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showRetryAlert();
		} catch (IOException e) {
			e.printStackTrace();
			showRetryAlert();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			showRetryAlert();
		}
	}

	/**
	 * Shows the retry message at the dialog's default text size, without the dp resizing used in
	 * the other alerts.
	 */
	private void showRetryAlert() {
		mSignInErrorDialog = mDialogHelper.alertDialog(ValidateAccountActivity.this,
				getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.show();
		}
	}
	
	private void showLoading() {
		String _message = getString(R.string.msg_loading_label);
		mProgressDialog = ProgressDialog.show(this, "",
				_message);
	}

	/**
	 * Closes both the loading dialog and the dialog shown when the screen opened. The null checks
	 * cover a call made before showLoading has run.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		return;
	}


	@Override
	public void onConfirmDialogCompleted(boolean isConfirmed) {
		
	}

	/**
	 * Applies the app's template colours to the top bar and the confirm button through the global
	 * application object.
	 */
	public void SetColorTemplate(){
		mGlobal.MA_GetTemplateColor(top_bar_signin_layout, true, false, "N");
		mGlobal.MA_SetBtnBackground(mbtn_confrim,"N");
	}
}
