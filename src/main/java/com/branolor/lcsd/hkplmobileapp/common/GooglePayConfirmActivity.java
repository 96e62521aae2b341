/*
 * Shows the outcome of an online payment and lets the user go back or open the reservation list.
 * Started with a URI, it reads the query parameters p, w and TRANSACTION_ID and asks the server
 * for the status through PaymentStatusTaskManager. The reply arrives in
 * onPaymentStatusTaskCompleted, is parsed as XML and reaches either UpdateUI or an error dialog.
 * Started with extras, it shows ResultCode and TXID at once. The mSuccess flag, set when the code
 * is APPR, decides whether the reservation-list button is visible.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsReservationActivity;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentStatusTask;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentStatusTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentStatusTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentRequestXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentStatusXmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GooglePayConfirmActivity extends FragmentActivity implements PaymentStatusTaskInterface,DialogHelperInterface {


    private NetworkHelper mNetworkHelper;
    private HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private FragmentHelper mFragmentHelper;
    private TimeHelper mTimeHelper;
    private FragmentManager mFragmentManager;
    /**
     * Set only in onCreate; it stays false unless the orientation check reports landscape.
     */
    private boolean isLandscapeMode;


    /**
     * Kept so the pending status request stays referenced while the activity waits for its
     * callback.
     */
    private PaymentStatusTask mPaymentStatusTask;

    private DialogHelper mDialogHelper;
    private SharedPreferencesHelper mPrefsHelper;

    private PaymentStatusXmlParser mXmlPaymentRequestParser;
    private AlertDialog mNetworkErrorDialog;

    // Layout
    //ItemSearchResultDetails Reservation Confirmation Layout
    private ImageView mItemDetailsReservationConfirmBackBtn;
    private Button mItemDetailsReservationConfirmGoToReservationListBtn;
    private Button mItemDetailsReservationConfirmReturnToSearchBtn;
    private TextView mItemDetailsReservationItemConfirmTitle;
    private ImageView mItemDetailsReservationItemConfirmImage;
    private TextView mItemDetailsReservationItemConfirmRefNoContent;
    private TextView mItemDetailsReservationItemConfirmNotes;
    private String mItemDetailTitle = "";
    private String mItemDetailImageLink = "";
    private ImageDownloadTask mImageDownloadTask;
    /**
     * True only after an APPR result, from either the extras or the server reply.
     */
    private boolean mSuccess;
    private String mRefNo = "";
    private String mNotes = "";
    private String mResultCode = "";
    private String mTXID = "";


    private RelativeLayout top_bar_item_details_reserve_confirm_layout;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        mXmlPaymentRequestParser = new PaymentStatusXmlParser();
        mPrefsHelper = new SharedPreferencesHelper();

        prefs = getSharedPreferences("app", MODE_PRIVATE);

        editor = prefs.edit();

        // The stored language, with zh_TW as the default, is applied before setContentView, so
        // whatever switchLanguage changes in the resources is in place when the layout inflates.
        String currentLang = prefs.getString("lang", "zh_TW");
        LanguageHelper help = new LanguageHelper();
        help.switchLanguage(getResources(), currentLang);


        setContentView(R.layout.activity_google_pay_confirm);


        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        int orientation = mScreenHelper.getScreenOrientation(this);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if (isLandscapeMode == true) {
            // In landscape the left pane holds a navigation menu. Earlier back-stack entries are
            // popped first so the replacement starts from an empty stack.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            NavigationMenuFragment mNavigationMenuFragment = new NavigationMenuFragment();
            mFragmentManager.beginTransaction().replace(R.id.item_details_reservation_confirm_leftpane, mNavigationMenuFragment, "NAVIGATION_MENU_TAG").commit();
        }

        mItemDetailsReservationConfirmBackBtn = (ImageView) findViewById(R.id.top_bar_item_details_reservation_confirm_back);
        mItemDetailsReservationConfirmGoToReservationListBtn = (Button) findViewById(R.id.item_details_reserve_confirm_go_to_reservation_list_btn);
        mItemDetailsReservationConfirmReturnToSearchBtn = (Button) findViewById(R.id.item_details_reserve_confirm_return_to_search_btn);
        mItemDetailsReservationItemConfirmTitle = (TextView) findViewById(R.id.item_details_reserve_confirm_title);
        mItemDetailsReservationItemConfirmImage = (ImageView) findViewById(R.id.item_details_reserve_confirm_image);
        mItemDetailsReservationItemConfirmRefNoContent = (TextView) findViewById(R.id.item_details_reserve_confirm_ref_no_content);
        mItemDetailsReservationItemConfirmNotes = (TextView) findViewById(R.id.item_details_reserve_confirm_notes);

        // Change_background_color//
        mGlobal = (HkplMobileGlob) getApplicationContext();
        //Change top bar background
        top_bar_item_details_reserve_confirm_layout = (RelativeLayout) findViewById(R.id.top_bar_item_details_reserve_confirm_layout);
        mGlobal.MA_GetTemplateColor(top_bar_item_details_reserve_confirm_layout, true, false, "N");
        mGlobal.MA_SetBtnBackground(mItemDetailsReservationConfirmGoToReservationListBtn, "N");
        mGlobal.MA_SetBtnBackground(mItemDetailsReservationConfirmReturnToSearchBtn, "N");

        // Returned from the payment page via URL, or started with the result in the extras
        Uri url_data_return = getIntent().getData();
        // A data URI means the user came back from the payment page. The status then has to be
        // fetched, and the screen fills in later, in UpdateUI.
        if (url_data_return != null) {
            String p = url_data_return.getQueryParameter("p");
            String w = url_data_return.getQueryParameter("w");
            String TXID = url_data_return.getQueryParameter("TRANSACTION_ID");

            // Argument order is w, p, then the transaction ID, matching the parameters of
            // ProcessPaymentStatus.
            ProcessPaymentStatus(w, p, TXID);

        } else {
            Bundle extra = getIntent().getExtras();

            // Same mapping as UpdateUI: APPR means approved, REJT rejected in red, INPR in
            // progress, and any other code, including an empty one, is shown in red as cancelled.
            if (extra != null && extra.getString("ResultCode") != null) {
                mResultCode = extra.getString("ResultCode");
                if (mResultCode.equals("APPR")) {
                    mSuccess = true;
                    mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_approved);
                } else if (mResultCode.equals("REJT")) {
                    mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_rejected);
                    mItemDetailsReservationItemConfirmNotes.setTextColor(Color.RED);
                } else if (mResultCode.equals("INPR")) {
                    mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_in_progress);
                } else {
                    mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_cancelled);
                    mItemDetailsReservationItemConfirmNotes.setTextColor(Color.RED);
                }
                mItemDetailsReservationItemConfirmNotes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
            }

            if (extra != null && extra.getString("TXID") != null) {
                mTXID = extra.getString("TXID");
                // Html.fromHtml strips markup from the ID before it is joined to the label. Unlike
                // UpdateUI, no newline goes between label and ID here.
                String sOutputContent = getResources().getString(R.string.item_details_reserve_confirm_ref_no_label) + Html.fromHtml(mTXID);
                mItemDetailsReservationItemConfirmRefNoContent.setText(sOutputContent);
                mItemDetailsReservationItemConfirmRefNoContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
            }
        }

        mTimeHelper = new TimeHelper();

        // The content description follows SysParams CURRENT_LANG, whose default is "en", and not
        // the "lang" preference read above, whose default is zh_TW.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en")))
        {
            mItemDetailsReservationConfirmBackBtn.setContentDescription("返回");
        }
        else
        {
            mItemDetailsReservationConfirmBackBtn.setContentDescription("back");
        }

        mItemDetailsReservationConfirmBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToSearchResult();
            }
        });

        mItemDetailsReservationConfirmGoToReservationListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToReservationList();
            }
        });

        // Hidden unless the extras already reported APPR. UpdateUI makes it visible again if a
        // later server reply approves the payment.
        if (!mSuccess) {
            mItemDetailsReservationConfirmGoToReservationListBtn.setVisibility(View.GONE);
        }

        mItemDetailsReservationConfirmReturnToSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToSearchResult();
            }
        });


        // Records the current time in the app-wide state as the last user activity.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        updateFontSize();

    }

    private void updateFontSize() {
        // Views are resized only when the global font-size offset is not zero, so the default size
        // skips the DisplayUtil work.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_item_details_reservation_confirm_title));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_confirm_ref_no_title));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_confirm_ref_no_content));
            displayUtil.changeFontSize(findViewById(R.id.textView1));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_confirm_notes));
            displayUtil.changeFontSize(mItemDetailsReservationConfirmGoToReservationListBtn);
            displayUtil.changeFontSize(mItemDetailsReservationConfirmReturnToSearchBtn);
        }
    }

    private void goToReservationList() {
        // finish is called before the new activity starts. The flag set next is read by
        // SlidingActivity to reload the list.
        this.finish();
        // Prompt to reload reservation list in SlidingActivity
        mGlobal.reservationHasUpdates = true;

        Bundle extras = new Bundle();
        extras.putInt("menuType", 1);
        extras.putInt("menuPosition", 1);
        Intent i = new Intent(this, SlidingActivity.class);
        // CLEAR_TOP brings back an existing SlidingActivity in the task and closes the activities
        // above it, rather than stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtras(extras);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    private void backToSearchResult() {
        Intent intent = new Intent(this, ItemDetailsReservationActivity.class );
        // Returns RESULT_OK to the activity that started this one; the intent carries no extras.
        setResult(RESULT_OK, intent);
        this.finish();
        overridePendingTransition( 0, 0);

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The system back key takes the same path as both on-screen back buttons.
     */
    @Override
    public void onBackPressed() {
        backToSearchResult();
    }

    @Override
    public void onAlertDialogCompleted() {

    }


    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {

    }

    /**
     * Offline, only an alert is shown and no status request is made, so the notes and reference
     * number stay empty.
     */
    public void ProcessPaymentStatus(String w, String p, String transactionID) {
        if (mNetworkHelper.isNetworkConnected(this)) {

            String TaskURL = getString(R.string.api_server_path) + getString(R.string.api_payment_status);
            // Needs mGlobal.mUserAccount to be set, since the user's encrypted password goes into
            // the request with p, w, the transaction ID and the language code.
            mPaymentStatusTask = PaymentStatusTaskManager.startPaymentStatusTask(p, mGlobal.mUserAccount.getmEncryptedPassword(), getString(R.string.language_code), TaskURL, this, w, transactionID);

        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
        }
    }

    @Override
    public void onPaymentStatusTaskCompleted(String result) {

        PaymentRequestXmlResponse items;
        try {
            // A parse failure is only printed, so the screen keeps whatever onCreate put there.
            items = (PaymentRequestXmlResponse) mXmlPaymentRequestParser.parse(result);
            updatePaymentStatusContent(items);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updatePaymentStatusContent(PaymentRequestXmlResponse result) {
        // An empty error string means the request worked. Even then, the UI changes only if the
        // transaction ID is not empty.
        if ((result.getError().equals(""))) {

            String _paymentStatus = result.getResultcode();
            String _transactionID = result.getTxID();

            if (!_transactionID.equals("")) {

                UpdateUI(_paymentStatus, _transactionID);
            }


        } else {

            String errorMsg = result.getError();

            // Each branch tests whether the error text contains a code from string resources. The
            // e02, e03 and fallback branches all show the retry message.
            if (result.getError().contains(getString(R.string.error_el1))) {

                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));

            } else if (result.getError().contains(getString(R.string.error_e01))) {

                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));

            } else if (result.getError().contains(getString(R.string.error_e02))) {
                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

            } else if (result.getError().contains(getString(R.string.error_e03))) {
                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

            } else if (result.getError().contains(getString(R.string.error_p02))) {
                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.epayment_no_payment_method), getString(R.string.button_ok_label));

            } else {
                mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            }

            // The dialog is shown before its font is adjusted; updateDialogFont receives the
            // dialog already on screen.
            mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
        }
    }

    /**
     * Can run after onCreate has already filled the screen from the extras, so the APPR branch
     * shows the reservation-list button that onCreate may have hidden. The red colour set by the
     * REJT and cancelled branches is never reset, so an approval that follows would keep the red
     * text.
     */
    public void UpdateUI(String payment_status_result, String transactionID) {

        if (payment_status_result.equals("APPR")) {
            mSuccess = true;
            mItemDetailsReservationConfirmGoToReservationListBtn.setVisibility(View.VISIBLE);
            mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_approved);

        } else if (payment_status_result.equals("REJT")) {
            mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_rejected);
            mItemDetailsReservationItemConfirmNotes.setTextColor(Color.RED);
        } else if (payment_status_result.equals("INPR")) {

            mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_in_progress);
        } else {
            mItemDetailsReservationItemConfirmNotes.setText(R.string.payment_cancelled);
            mItemDetailsReservationItemConfirmNotes.setTextColor(Color.RED);
        }

        mItemDetailsReservationItemConfirmNotes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        // Here the label and the transaction ID are on separate lines; markup in the ID is
        // stripped by Html.fromHtml.
        String sOutputContent = getResources().getString(R.string.item_details_reserve_confirm_ref_no_label) + "\n" + Html.fromHtml(transactionID);
        mItemDetailsReservationItemConfirmRefNoContent.setText(sOutputContent);
        mItemDetailsReservationItemConfirmRefNoContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    @Override
    public void onPaymentStatusTaskFailed(String result) {

    }
}
