/*
 * Shows a list of account charges with their total, offers Google Pay for that total, and forwards
 * the resulting payment token to the payment server. onCreate reads the items as JSON from the
 * intent and builds the tables. It then asks Google Pay asynchronously whether the user can pay,
 * and shows or hides the button holder from the answer. A click requests payment data for the
 * stored total; the result comes back through onActivityResult, whose success path saves card
 * details and starts a background payment request. That task reports back through
 * onPaymentRequestTaskCompleted or onPaymentRequestTaskFailed, and the parsed reply either opens
 * the confirmation screen or shows a dialog.
 */
package com.branolor.lcsd.hkplmobileapp.googlepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.AccountItem;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.GooglePayConfirmActivity;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.PaymentsUtil;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentRequestTask;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentRequestTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentRequestTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentRequestXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentRequestXmlResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ConfirmPaymentActivity extends FragmentActivity implements PaymentRequestTaskInterface,  GoogleApiClient.OnConnectionFailedListener, DialogHelperInterface {
    /**
     * Request code passed to AutoResolveHelper in requestPayment; onActivityResult handles only
     * results carrying this value and ignores any other request code.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 886;
    public static final String WALLET_FRAGMENT_ID = "wallet_fragment";

    private LinearLayout footer;
    private RelativeLayout headerTextView;
    private TableLayout tbl_payment_item;
    private TableLayout tbl_payment_summary;
    private DisplayUtil displayUtil;
    protected ProgressDialog mProgressDialog;
    private HkplMobileGlob mGlobal;
    private AlertDialog mNetworkErrorDialog,mSignInErrorDialog;
    private boolean isLandscapeMode;
    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;
    private FrameLayout wallet_button_holder;

    private PaymentRequestTask mPaymentRequestTask;


    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;

    private Button close_btn;
    /**
     * Raw JSON array of AccountItem as received in the intent; kept so it can be saved across
     * recreation and turned into the order JSON sent to the server.
     */
    private String payListItemJson;
    private FrameLayout buttonFl;
    private List<AccountItem> payListItem;


    /**
     * Payment total as plain decimal text, set at the end of SetContent and placed in the payment
     * data request; it stays empty until SetContent runs.
     */
    private String mStrTTl="";
    private PaymentRequestXmlParser mXmlParser;

    private String TAG = "ConfirmPaymentActivity";



    /**
     * Payment code from the intent, saved with the instance state and sent to the server together
     * with the payment token.
     */
    private String mGooglePayPaymentCode;
    private PaymentsClient mPaymentsClient;
    /**
     * Clickable area that starts requestPayment; it is made unclickable while a payment sheet is
     * pending and clickable again in onActivityResult.
     */
    private RelativeLayout mGooglePayButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNetworkHelper = new NetworkHelper();
        mGlobal = ((HkplMobileGlob) getApplicationContext());
        mDialogHelper = new DialogHelper(this);
        mXmlParser = new PaymentRequestXmlParser();
        mPaymentsClient = PaymentsUtil.createPaymentsClient(this);

        // After recreation, restore the item JSON and the payment code; a missing or empty JSON
        // string gives an empty item list.
        if (savedInstanceState!= null) {
            payListItemJson = savedInstanceState.getString("payListItemJson");
            mGooglePayPaymentCode = savedInstanceState.getString("mGooglePayPaymentCode");

            if(payListItemJson != null && !payListItemJson.equals("")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<AccountItem>>(){}.getType();
                payListItem = gson.fromJson(payListItemJson, listType);
            }else{
                payListItem = new ArrayList<>();
            }

        } else {
            payListItemJson = "";
            payListItem = new ArrayList<>();
            mGooglePayPaymentCode = "";
        }


        // The intent extras are read after any restored state, so when the intent carries them
        // they replace the restored values; the list is parsed again only when this JSON is
        // non-empty, otherwise the earlier list stays.
        payListItemJson = getIntent().getExtras().getString("payListItemJson");

        mGooglePayPaymentCode = getIntent().getExtras().getString("mGooglePayPaymentCode");


        if (payListItemJson != null && !payListItemJson.equals("")) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AccountItem>>() {
            }.getType();
            payListItem = gson.fromJson(payListItemJson, listType);
        }


        // Order matters: InitAllView sets the layout and finds the views, SetContent needs the
        // tables found there and the parsed list, and the Google Pay code below needs buttonFl and
        // mGooglePayButton to be set.
        InitAllView();
        SetContent();
        updateFontSize();

        // This client replaces the one created earlier in onCreate and is the one used by
        // isReadyToPay and loadPaymentData.
        mPaymentsClient = GooglePaymentsUtil.createPaymentsClient(this);
        possiblyShowGooglePayButton();

        mGooglePayButton.setOnClickListener(
                this::requestPayment);


    }


    /**
     * Asks Google Pay whether the user can pay. Without a readiness request JSON nothing happens,
     * and the button holder keeps the visibility given by the layout. The listener is registered
     * with this activity, so the answer is delivered on the main thread.
     */
    private void possiblyShowGooglePayButton() {
        final Optional<JSONObject> isReadyToPayJson =
                GooglePaymentsUtil.getIsReadyToPayRequest();
        if (!isReadyToPayJson.isPresent()) {
            return;
        }

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        if (request != null ) {
            Task<Boolean> task = mPaymentsClient.isReadyToPay(request);
            task.addOnCompleteListener(this,
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                setGooglePayAvailable(task.getResult());
                            } else {
                                // A failed check only logs; the button holder is left as laid out.
                                Log.w("isReadyToPay failed", task.getException());

                            }
                        }
                    });
        }
    }

    /**
     * A true answer shows the container that holds the button. A false answer shows a long toast
     * and sets the whole container to GONE, so it takes no space in the layout.
     */
    private void setGooglePayAvailable(boolean available) {
        if (available) {
            buttonFl.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(
                    this,
                    R.string.GooglePayIsNotAvailable,
                    Toast.LENGTH_LONG).show();
            // Hide Google as a payment option.
            buttonFl.setVisibility(View.GONE); // hide whole container
        }
    }


    /**
     * Receives the result of the Google Pay sheet started by requestPayment. OK parses the payment
     * data, cancel does nothing, and an error only logs its status code. For this request code,
     * every result makes the button clickable again so the user can retry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        handlePaymentSuccess(PaymentData.getFromIntent(data));
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        handleError(
                                AutoResolveHelper.getStatusFromIntent(data).getStatusCode());
                        break;
                    default:
                        break;
                }
                mGooglePayButton.setClickable(true);
                break;
            default:
                break;
        }
    }


    /**
     * Extracts paymentMethodData from the returned JSON, records the card network and card details
     * in SysParams, then submits the whole paymentMethodData JSON with the payment code. A missing
     * key throws JSONException, which is caught with no message, so nothing is submitted.
     */
    private void handlePaymentSuccess(PaymentData paymentData) {
        final String paymentInfo = paymentData.toJson();
        if (paymentInfo == null) {
            return;
        }

        try {
            JSONObject paymentMethodData =
                    new JSONObject(paymentInfo).getJSONObject("paymentMethodData");

            // If the gateway is set to "example", no payment information is returned - instead, the
            // token will only consist of "examplePaymentMethodToken".
            if (paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("type")
                    .equals("PAYMENT_GATEWAY") && paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token")
                    .equals("examplePaymentMethodToken")) {

                Log.e("Builder: ", "Gateway name set to \"example\" - please modify "
                                + "Constants.java and replace it with your own gateway.");
            }

            // PaymentMethodModel is mapped from the same JSON; its info part supplies the values
            // stored under the keys cardNetwork and lastCardNum.
            PaymentMethodModel model = new Gson().fromJson(paymentMethodData.toString(),
                    PaymentMethodModel.class);
            SysParams.getInstance().setString("cardNetwork",model.getInfo().getCardNetwork());
            SysParams.getInstance().setString("lastCardNum",model.getInfo().getCardDetails());

            // The server receives paymentMethodData as a string, including its tokenizationData
            // with the gateway token.
            SubmitDataToServer(mGooglePayPaymentCode,paymentMethodData.toString());

        } catch (JSONException e) {
        }
    }


    private void handleError(int statusCode) {
        Log.w("loadPaymentData failed", String.format("Error code: %d", statusCode));
    }


    /**
     * Click handler for the Google Pay button. It builds the request JSON around mStrTTl, for
     * example "15.5", and lets AutoResolveHelper show the sheet. The outcome returns to
     * onActivityResult with LOAD_PAYMENT_DATA_REQUEST_CODE.
     */
    public void requestPayment(View view) {
        // Disables the button to prevent multiple clicks.
        mGooglePayButton.setClickable(false);

        Optional<JSONObject> paymentDataRequestJson = GooglePaymentsUtil.getPaymentDataRequest(mStrTTl);
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        if (request != null) {
            AutoResolveHelper.resolveTask(
                    mPaymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }



    /**
     * Applies the user's font scaling to the title and the close button only when fontSizeDiff is
     * not zero; at zero the sizes from the layout are kept.
     */
    private void updateFontSize() {
        if(mGlobal.fontSizeDiff != 0) {
            displayUtil = new DisplayUtil(this);
            displayUtil.changeFontSize(findViewById(R.id.top_bar_mylist_details_title));
            displayUtil.changeFontSize(close_btn);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        savedInstanceState.putString("payListItemJson",payListItemJson);
        savedInstanceState.putString("mGooglePayPaymentCode",mGooglePayPaymentCode);
    }


    /**
     * Sets the layout, detects the orientation and wires the views. It must run before SetContent
     * and before the Google Pay checks, which use the fields found here.
     */
    private void InitAllView() {
        setContentView(R.layout.activity_confirm_payment);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        // isLandscapeMode is only ever set to true here and selects the two-pane setup below.
        if(mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
            isLandscapeMode = true;

        //--- init FragmentHelper ---//
        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if(isLandscapeMode) {
            // In landscape, clear the back stack and put the navigation menu into the left pane,
            // replacing any fragment already there.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            NavigationMenuFragment navigationMenuFragment = new NavigationMenuFragment();
            mFragmentManager.beginTransaction()
                    .replace(R.id.item_details_reservation_confirm_leftpane, navigationMenuFragment,
                            "NAVIGATION_MENU_TAG").commit();
        }

        getIntent().getExtras();

        // header textView
        headerTextView = (RelativeLayout) findViewById(R.id.top_bar_mylist);
        footer = findViewById(R.id.footer);
        close_btn = (Button)findViewById(R.id.close_btn);
        tbl_payment_item = (TableLayout)findViewById(R.id.tbl_payment_item);
        tbl_payment_summary = (TableLayout)findViewById(R.id.tbl_payment_summary);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The template colours are applied only after headerTextView and close_btn have been
        // found, since both are passed in.
        SetColorTemplate();

        mGooglePayButton = findViewById(R.id.googlepay_button);
        // buttonFl wraps the Google Pay button; setGooglePayAvailable toggles this container
        // rather than the button itself.
        buttonFl = findViewById(R.id.wallet_button_holder);

    }

    /**
     * Builds one row per item plus a total row, and stores the total as text in mStrTTl. Every
     * balance must parse as a decimal number, otherwise parsing throws and the screen fails to build.
     * For example, balances "12.5" and "3" give a total of 15.5, shown and sent as "15.5". An
     * empty list gives "0.0".
     */
    private void SetContent(){
        BigDecimal total = new BigDecimal("0.0");
        for(int i=0; i<payListItem.size(); i++) {
            AccountItem accountItem = payListItem.get(i);
            TableRow tr_head = new TableRow(this);
            tr_head.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT));
            TextView label_bk_date = new TextView(this);
            TextView label_dollar= new TextView(this);
            TextView label_bk_time = new TextView(this);

            // Each column has zero base width and a weight of 7, 1 or 2, so the item text gets 70%
            // of the row, the dollar sign 10% and the amount 20%.
            TableRow.LayoutParams txt_para = new TableRow.LayoutParams(
                    0, TableRow.LayoutParams.WRAP_CONTENT);
            txt_para.weight=(float)7.0;
            label_bk_date.setGravity(Gravity.LEFT);
            label_bk_date.setTextColor(getResources().getColor(android.R.color.black));
            label_bk_date.setText(accountItem.getType());
            label_bk_date.setLayoutParams(txt_para);

            TableRow.LayoutParams dollar_para = new TableRow.LayoutParams(
                    0, TableRow.LayoutParams.WRAP_CONTENT);
            dollar_para.weight=(float)1;
            label_dollar.setGravity(Gravity.RIGHT);
            label_dollar.setTextColor(getResources().getColor(android.R.color.black));
            label_dollar.setText("$");
            label_dollar.setLayoutParams(dollar_para);

            TableRow.LayoutParams price_para = new TableRow.LayoutParams(
                    0, TableRow.LayoutParams.WRAP_CONTENT);
            price_para.weight=(float)2;
            label_bk_time.setGravity(Gravity.RIGHT);
            label_bk_time.setTextColor(getResources().getColor(android.R.color.black));
            // The balance is shown exactly as received; only the copy being summed is trimmed, so
            // " 12.5 " displays with its spaces but still adds 12.5.
            label_bk_time.setText(accountItem.getBalance());
            label_bk_time.setLayoutParams(price_para);
            total = total.add(new BigDecimal(accountItem.getBalance().trim()));

            tr_head.addView(label_bk_date);
            tr_head.addView(label_dollar);
            tr_head.addView(label_bk_time);


            // Inserting at index i keeps the list order and places the items ahead of any rows the
            // layout already holds in this table.
            tbl_payment_item.addView(tr_head,i);
        }
        // Written with at least one decimal and no further trailing zeros, as before: "20.00"
        // gives "20.0", "1.10" and "2.20" give "3.3".
        total = total.stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale, for example 20.00 becomes 2E+1 with scale
        // -1. setScale(1) then gives 20.0 without rounding, because it only adds a zero digit.
        if (total.scale() < 1) {
            total = total.setScale(1);
        }

        TableRow tr_head = new TableRow(this);
        tr_head.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT));
        TextView label_bk_date = new TextView(this);
        TextView label_dollar= new TextView(this);
        TextView label_bk_time = new TextView(this);

        TableRow.LayoutParams txt_para = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT);
        txt_para.weight=(float)7.0;
        label_bk_date.setGravity(Gravity.RIGHT);
        label_bk_date.setTextColor(getResources().getColor(android.R.color.black));
        label_bk_date.setText(getResources().getString(R.string.epayment_payment_total));
        label_bk_date.setLayoutParams(txt_para);

        TableRow.LayoutParams dollar_para = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT);
        dollar_para.weight=(float)1;
        label_dollar.setGravity(Gravity.RIGHT);
        label_dollar.setTextColor(getResources().getColor(android.R.color.black));
        label_dollar.setText("$");
        label_dollar.setLayoutParams(dollar_para);

        TableRow.LayoutParams price_para = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT);
        price_para.weight=(float)2;
        label_bk_time.setGravity(Gravity.RIGHT);
        label_bk_time.setTextColor(getResources().getColor(android.R.color.black));
        label_bk_time.setText(total.toPlainString());
        label_bk_time.setLayoutParams(price_para);

        tr_head.addView(label_bk_date);
        tr_head.addView(label_dollar);
        tr_head.addView(label_bk_time);


        // The total row is inserted first in the summary table.
        tbl_payment_summary.addView(tr_head,0);

        // toPlainString avoids exponent notation, so the amount sent to Google Pay reads the same
        // as the one displayed.
        mStrTTl = total.toPlainString();
    }
    /**
     * Submit the payment data to the server
     */
    private void SubmitDataToServer(String faciliyPaymentCode,String paymentJson) {

        // This progress dialog is dismissed by onPaymentRequestTaskCompleted or
        // onPaymentRequestTaskFailed.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.search_loading));
        // update dialog font
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.updateDialogFont(mProgressDialog);
        try {
            CommonFunction commonFunction = new CommonFunction();
            // The order JSON is built from the same item JSON that the tables were built from.
            String mOrderStrJson = commonFunction.ConstructOrderJson(payListItemJson);
            // setting screen size of the application
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // Without a connection, no task starts and an alert is shown instead.
            if (mNetworkHelper.isNetworkConnected(this)) {


                // The task receives the card number and encrypted password from the global user
                // account, the language string, the request URL joined from two string resources,
                // and this activity as callback. It also gets the payment code, the token JSON and
                // the order JSON.
                mPaymentRequestTask = PaymentRequestTaskManager.startPaymentRequestTask(this.getBaseContext(),
                        mGlobal.mUserAccount.getmLibCardNo(),mGlobal.mUserAccount.getmEncryptedPassword(),
                        getString(R.string.epayment_lang),
                        getString(R.string.api_server_path)
                                + getString(R.string.api_payment_request), ConfirmPaymentActivity.this,
                        faciliyPaymentCode, paymentJson,mOrderStrJson);
            } else {
                mNetworkErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_no_connection_label),
                        getResources().getString(R.string.button_ok_label));
                mNetworkErrorDialog.show();
                // update dialog font
                displayUtil = new DisplayUtil(this);
                displayUtil.updateDialogFont(mNetworkErrorDialog);
            }
        }catch (Exception e) {
            // Any exception while building the order or starting the task is only printed.
            e.printStackTrace();
        }

    }


    @Override
    public void onPaymentRequestTaskCompleted(String xml) {
        footer.setVisibility(View.VISIBLE);
        try {
            mProgressDialog.dismiss();
            PaymentRequestXmlResponse xmlResponse = (PaymentRequestXmlResponse) mXmlParser.parse(xml);
            updatePaymentRequestContent(xmlResponse);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPaymentRequestTaskFailed(String xml) {

        mProgressDialog.dismiss();
        footer.setVisibility(View.VISIBLE);
    }

    /**
     * Update the payment content when the request task completed
     *
     * @param xmlResponse payment request xml response
     */
    private void updatePaymentRequestContent(PaymentRequestXmlResponse xmlResponse) {


        // An empty error string leads to handling by result code; a non-empty one selects an error
        // message below.
        if(xmlResponse.getError().equals("")){
            String resultcode=xmlResponse.getResultcode();
            String TXID=xmlResponse.getTxID();



            // An empty result code does nothing. EPAY_DUPLICATED and EPAY_IN_PROCESS each show an
            // alert. Any other non-empty code opens GooglePayConfirmActivity with ResultCode and
            // TXID and closes this screen.
            if(!resultcode.equals("")){
                if(resultcode.equals("EPAY_DUPLICATED")){
                    mSignInErrorDialog = mDialogHelper.alertDialog(this,
                            getString(R.string.EPAY_DUPLICATED),
                            getString(R.string.button_ok_label));
                    mSignInErrorDialog.show();

                    // font
                    DisplayUtil displayUtil = new DisplayUtil(this);
                    displayUtil.updateDialogFont(mSignInErrorDialog);
                }else if(resultcode.equals("EPAY_IN_PROCESS")){
                    mSignInErrorDialog = mDialogHelper.alertDialog(this,getString(R.string.EPAY_IN_PROCESS),
                            getString(R.string.button_ok_label));
                    mSignInErrorDialog.show();

                    // font
                    DisplayUtil displayUtil = new DisplayUtil(this);
                    displayUtil.updateDialogFont(mSignInErrorDialog);

                }else {
                    Intent intent = new Intent(this, GooglePayConfirmActivity.class);
                    Bundle b = new Bundle();
                    b.putString("ResultCode", resultcode);
                    b.putString("TXID",TXID);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                }
            }

        } else {
            // Errors are matched by substring against the error code resources in this order, and
            // the first match wins. An error that matches none shows the retry message, the same
            // one used for error_e02 and error_e03.
            if (xmlResponse.getError().contains(getString(R.string.error_el1))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_lost_card_account_label),
                        getResources().getString(R.string.button_ok_label));
            } else if (xmlResponse.getError().contains(getString(R.string.error_e01))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_invalid_account_label),
                        getResources().getString(R.string.button_ok_label));
            } else if (xmlResponse.getError().contains(getString(R.string.error_e02))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_retry_label),
                        getResources().getString(R.string.button_ok_label));
            }else if (xmlResponse.getError().contains(getString(R.string.error_e03))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_retry_label),
                        getResources().getString(R.string.button_ok_label));

            }else if (xmlResponse.getError().contains(getString(R.string.error_p02))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.epayment_no_payment_method),
                        getResources().getString(R.string.button_ok_label));
            } else {
                mSignInErrorDialog = mDialogHelper.alertDialog(this,
                        this.getString(R.string.msg_retry_label),
                        getResources().getString(R.string.button_ok_label));
            }
            mSignInErrorDialog.show();

            // font
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mSignInErrorDialog);
        }



    }

    @Override
    public void onAlertDialogCompleted() {
        finish();
    }

    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {

    }





    public void SetColorTemplate(){
        mGlobal.MA_GetTemplateColor(headerTextView,true,false,"N");
        mGlobal.MA_GetTemplateColor(close_btn,true,false,"N");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(
                this,
                "Google Play Services error",
                Toast.LENGTH_SHORT).show();
    }
}
