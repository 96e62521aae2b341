/*
 * Lists the payment options that the launching intent enables, with one button per supported
 * option, and sends each tap down one of three paths. Card-style buttons call
 * CreditCardPaymentRequestTaskManager, whose callbacks parse the reply and either open the
 * returned URL or show an error dialog. QR buttons post a form request on a background thread,
 * read the XML reply into AtomicReference holders, and open PaymentQRActivity on the UI thread.
 * The Google Pay button opens ConfirmPaymentActivity, and it is shown only after an asynchronous
 * readiness check succeeds. The support flags and payment codes are fields that the click handlers
 * read, and mProgressDialog is shown before each request and dismissed by each completion handler
 * shown here.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.PaymentsClient;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.PaymentQRActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.googlepay.ConfirmPaymentActivity;
import com.branolor.lcsd.hkplmobileapp.googlepay.GooglePaymentsUtil;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.CreditCardPaymentRequestTask;
import com.branolor.lcsd.hkplmobileapp.thread.CreditCardPaymentRequestTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.CreditCardPaymentRequestTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.PaymentMethodTask;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentMethodXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentRequestXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.PaymentRequestXmlResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements three callback interfaces. The credit-card task callbacks and onAlertDialogCompleted
 * do work, while onConfirmDialogCompleted and onConnectionFailed are left empty.
 */
public class PaymentMethodActivity extends FragmentActivity implements DialogHelperInterface, GoogleApiClient.OnConnectionFailedListener, CreditCardPaymentRequestTaskInterface {

    public CommonFunction CF = new CommonFunction();
    private DisplayUtil displayUtil;
    private Button close_btn;
    private RelativeLayout headerTextView;
    private DialogHelper mDialogHelper;
    private AlertDialog mErrorDialog;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mSignInErrorDialog;
    private PaymentMethodTask mPaymentMethodTask;
    private GoogleApiClient mGoogleApiClient;
    private MaskedWallet mMaskedWallet;
    private FullWallet mFullWallet;
    private PaymentMethodXmlParser mXmlParser;
    private PaymentRequestXmlParser mXmlPaymentRequestParser;
    private NetworkHelper mNetworkHelper;
    private HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private boolean isLandscapeMode;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    /**
     * Holds the string from the payListItemJson extra. Each request converts it with
     * ConstructOrderJson, and it is passed unchanged to ConfirmPaymentActivity and
     * PaymentQRActivity.
     */
    private String payListItemJson;
    private String mGooglePayPaymentCode;
    /**
     * Each mSupport flag has a matching code string. InitAllView uses the flag to set its button's
     * visibility, and the click handler passes the code as the payment code or paymentMethod of
     * the request.
     */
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
    /**
     * Becomes the paymentMethod form parameter when its QR button starts
     * StartQRCodePaymentActivity, and the same holds for the other QR strings below.
     */
    private String mALIPAY_QR = "";
    private boolean mSupportAlipayQR = false;
    private String mWECHAT_QR = "";
    private boolean mSupportWechatQR = false;
    private boolean mSupportGooglePay = false;
    private Button pay_by_credit_card_btn;
    private Button pay_by_android_pay_btn;
    private Button pay_by_visa_btn;
    private Button pay_by_master_btn;
    private Button pay_by_pps_btn;
    private Button pay_by_jcb_visa_master_btn;
    private Button pay_by_union_pay_btn;
    private Button pay_by_alipayqr_btn;
    private Button pay_by_wechatqr_btn;
    private String TAG = "PaymentMethodActivity";
    private String mUNIONPAY_QR = "";
    private boolean mSupportUnionPayQr = false;
    /**
     * Created in possiblyShowGooglePayButton. checkIsReadyToPay reads it without a null check, so
     * that method must run after InitAllView.
     */
    private PaymentsClient mPaymentsClient;
    /**
     * Request code used when ConfirmPaymentActivity is started for a result. It is public so that
     * other classes can compare against the same value.
     */
    public static final int CONFIRM_PAID_REQUEST_CODE = 887;
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 42;
    /**
     * Each payment request replaces this dialog. The completion handlers dismiss whatever dialog
     * the field holds when they run, not a copy taken at request time.
     */
    protected ProgressDialog mProgressDialog;

    private Button pay_by_unionqr_btn;
    private Button pay_by_fps_btn;
    private String mFPS_QR = "";
    private boolean mSupportFPSQr = false;


    /**
     * Keeps the task returned by CreditCardPaymentRequestTaskManager, and its reply comes back
     * through the CreditCardPaymentRequestTaskInterface methods.
     */
    private CreditCardPaymentRequestTask mPaymentRequestTask;

    public static final String WALLET_FRAGMENT_ID = "wallet_fragment";

    /**
     * Restores saved state, sets up helpers, and then reads every flag and code again from the
     * intent extras. Values from the extras therefore overwrite anything restored from the Bundle,
     * and after onCreate the fields match the launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restore instance state
        super.onCreate(savedInstanceState);

        // Restore branch. Keys must match the strings written in onSaveInstanceState, otherwise
        // getBoolean returns false and getString returns null.
        if (savedInstanceState != null) {
            mSupportCreditCard = savedInstanceState.getBoolean("SupportCreditCard");
            mSupportGooglePay = savedInstanceState.getBoolean("SupportGooglePay");
            payListItemJson = savedInstanceState.getString("payListItemJson");
            mGooglePayPaymentCode = savedInstanceState.getString("mGooglePayPaymentCode");

            mSupportVisa = savedInstanceState.getBoolean("Visa");
            mSupportMaster = savedInstanceState.getBoolean("Master");
            mSupportPPS = savedInstanceState.getBoolean("PPS");

            mVisaPaymentCode = savedInstanceState.getString("mVisaPaymentCode");
            mMasterPaymentCode = savedInstanceState.getString("mMasterPaymentCode");
            mPPSPaymentCode = savedInstanceState.getString("mPPSPaymentCode");

            mSupportJCB_VISA_MASTER = savedInstanceState.getBoolean("jcb_creditcard");
            mJCB_VISA_MASTERPaymentCode = savedInstanceState.getString("mJCB_VISA_MASTERPaymentCode");

            mSupportUNION_PAY = savedInstanceState.getBoolean("union_creditcard");
            mUNION_PAYPaymentCode = savedInstanceState.getString("mUNION_PAYPaymentCode");

            mSupportAlipayQR = savedInstanceState.getBoolean("mSupportAlipayQR");
            mALIPAY_QR = savedInstanceState.getString("mALIPAY_QR");

            mSupportWechatQR = savedInstanceState.getBoolean("mSupportWechatQR");
            mWECHAT_QR = savedInstanceState.getString("mWECHAT_QR");

            mSupportUnionPayQr = savedInstanceState.getBoolean("mSupportUnionPayQr");
            mUNIONPAY_QR = savedInstanceState.getString("mUNIONPAY_QR");

            mSupportFPSQr = savedInstanceState.getBoolean("mSupportFPSQr");
            mFPS_QR = savedInstanceState.getString("mFPS_QR");
        } else {
            mGooglePayPaymentCode = "";
            payListItemJson = "";
            mSupportCreditCard = false;
            mSupportGooglePay = false;
            mSupportPPS = false;
            mSupportVisa = false;
            mSupportMaster = false;
            mVisaPaymentCode = "";
            mMasterPaymentCode = "";
            mPPSPaymentCode = "";
            mSupportAlipayQR = false;
            mSupportWechatQR = false;
            mSupportUnionPayQr = false;
            mSupportFPSQr = false;
            mALIPAY_QR = "";
            mWECHAT_QR = "";
            mUNIONPAY_QR = "";
            mFPS_QR = "";
        }

        // isLandscapeMode only ever becomes true here and otherwise keeps its default of false, so
        // every orientation other than landscape takes the portrait path.
        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);
        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE)
            isLandscapeMode = true;

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // Landscape only: clears the back stack and puts a NavigationMenuFragment in the left-pane
        // container. commit() only schedules the transaction, so the container is looked up after
        // InitAllView has set the content view.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.item_details_reservation_confirm_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        // The cast requires the application class to be HkplMobileGlob, otherwise a
        // ClassCastException is thrown. mGlobal supplies the user account, font settings and
        // template colours used below.
        mGlobal = (HkplMobileGlob) getApplicationContext();
        displayUtil = new DisplayUtil(this);

        mXmlParser = new PaymentMethodXmlParser();
        mXmlPaymentRequestParser = new PaymentRequestXmlParser();
        // getExtras() must not be null, so the launching intent has to carry a Bundle. Missing
        // boolean keys fall back to false, while missing string keys give null.
        mSupportGooglePay = getIntent().getExtras().getBoolean("GooglePay", false);
        mSupportCreditCard = getIntent().getExtras().getBoolean("CreditCard", false);
        payListItemJson = getIntent().getExtras().getString("payListItemJson");
        mGooglePayPaymentCode = getIntent().getExtras().getString("mGooglePayPaymentCode");

        mSupportMaster = getIntent().getExtras().getBoolean("Master", false);
        mSupportVisa = getIntent().getExtras().getBoolean("Visa", false);
        mSupportPPS = getIntent().getExtras().getBoolean("PPS", false);

        mVisaPaymentCode = getIntent().getExtras().getString("mVisaPaymentCode");
        mMasterPaymentCode = getIntent().getExtras().getString("mMasterPaymentCode");
        mPPSPaymentCode = getIntent().getExtras().getString("mPPSPaymentCode");

        mSupportJCB_VISA_MASTER = getIntent().getExtras().getBoolean("jcb_creditcard", false);
        mJCB_VISA_MASTERPaymentCode = getIntent().getExtras().getString("mJCB_VISA_MASTERPaymentCode");

        mSupportUNION_PAY = getIntent().getExtras().getBoolean("union_creditcard", false);
        mUNION_PAYPaymentCode = getIntent().getExtras().getString("mUNION_PAYPaymentCode");

        mSupportAlipayQR = getIntent().getExtras().getBoolean("mSupportAlipayQR", false);
        mALIPAY_QR = getIntent().getExtras().getString("mALIPAY_QR");

        mSupportWechatQR = getIntent().getExtras().getBoolean("mSupportWechatQR", false);
        mWECHAT_QR = getIntent().getExtras().getString("mWECHAT_QR");

        mSupportUnionPayQr = getIntent().getExtras().getBoolean("mSupportUnionPayQr", false);
        mUNIONPAY_QR = getIntent().getExtras().getString("mUNIONPAY_QR");

        mSupportFPSQr = getIntent().getExtras().getBoolean("mSupportFPSQr", false);
        mFPS_QR = getIntent().getExtras().getString("mFPS_QR");

        // Must come after the fields are filled, because InitAllView reads the flags to decide
        // visibility. updateFontSize comes next because it uses close_btn, which InitAllView
        // finds.
        InitAllView();
        updateFontSize();
    }

    /**
     * Resizes only the title and close button, and only when the global fontSizeDiff is non-zero.
     * InitAllView calls changeFontSize on each payment button it shows, without this check.
     */
    private void updateFontSize() {
        if (mGlobal.fontSizeDiff != 0) {
            TextView title = (TextView) findViewById(R.id.top_bar_mylist_details_title);
            displayUtil.changeFontSize(title);
            displayUtil.changeFontSize(close_btn);
        }
    }

    /**
     * Writes state under the same keys that the restore branch of onCreate reads. Because onCreate
     * then reads the intent extras again, these values matter only until that happens.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save instance state
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("SupportGooglePay", mSupportGooglePay);
        savedInstanceState.putBoolean("SupportCreditCard", mSupportCreditCard);
        savedInstanceState.putString("payListItemJson", payListItemJson);
        savedInstanceState.putString("mGooglePayPaymentCode", mGooglePayPaymentCode);

        savedInstanceState.putBoolean("Visa", mSupportVisa);
        savedInstanceState.putBoolean("Master", mSupportMaster);
        savedInstanceState.putBoolean("PPS", mSupportPPS);

        savedInstanceState.putString("mVisaPaymentCode", mVisaPaymentCode);
        savedInstanceState.putString("mMasterPaymentCode", mMasterPaymentCode);
        savedInstanceState.putString("mPPSPaymentCode", mPPSPaymentCode);

        savedInstanceState.putBoolean("jcb_creditcard", mSupportJCB_VISA_MASTER);
        savedInstanceState.putString("mJCB_VISA_MASTERPaymentCode", mJCB_VISA_MASTERPaymentCode);

        savedInstanceState.putBoolean("union_creditcard", mSupportUNION_PAY);
        savedInstanceState.putString("mUNION_PAYPaymentCode", mUNION_PAYPaymentCode);

        savedInstanceState.putBoolean("mSupportAlipayQR", mSupportAlipayQR);
        savedInstanceState.putString("mALIPAY_QR", mALIPAY_QR);

        savedInstanceState.putBoolean("mSupportWechatQR", mSupportWechatQR);
        savedInstanceState.putString("mWECHAT_QR", mWECHAT_QR);

        savedInstanceState.putBoolean("mSupportUnionPayQr", mSupportUnionPayQr);
        savedInstanceState.putString("mUNIONPAY_QR", mUNIONPAY_QR);

    }

    /**
     * Inflates the layout, binds every button, sets visibility from the support flags, attaches
     * click handlers and applies template colours. It must run before any code that touches the
     * button fields.
     */
    private void InitAllView() {
        LanguageHelper mLanguageHelper = new LanguageHelper();
        Resources mResources = getResources();

        setContentView(R.layout.activity_payment_method);
        Bundle mBundle = new Bundle();
        mBundle = getIntent().getExtras();

        pay_by_credit_card_btn = ((Button) findViewById(R.id.pay_by_credit_card_btn));
        pay_by_android_pay_btn = ((Button) findViewById(R.id.pay_by_android_pay_btn));
        close_btn = (Button) findViewById(R.id.close_btn);

        headerTextView = (RelativeLayout)findViewById(R.id.top_bar_mylist);

        pay_by_visa_btn = ((Button) findViewById(R.id.pay_by_visa_btn));
        pay_by_master_btn = ((Button) findViewById(R.id.pay_by_master_btn));
        pay_by_pps_btn = ((Button) findViewById(R.id.pay_by_pps_btn));
        pay_by_jcb_visa_master_btn = ((Button) findViewById(R.id.pay_by_jcb_visa_master_btn));
        pay_by_union_pay_btn = ((Button) findViewById(R.id.pay_by_union_pay_btn));
        pay_by_alipayqr_btn = ((Button) findViewById(R.id.pay_by_alipayqr_btn));
        pay_by_wechatqr_btn = ((Button) findViewById(R.id.pay_by_wechatqr_btn));

        pay_by_unionqr_btn = ((Button) findViewById(R.id.pay_by_unionqr_btn));
        pay_by_fps_btn = ((Button) findViewById(R.id.pay_by_fps_btn));

        // Stretches the window to full width and height, whatever size the theme would give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Starts the asynchronous Google Pay check. Until its task completes,
        // pay_by_android_pay_btn keeps the visibility set in the layout, and none of the calls
        // below change it.
        possiblyShowGooglePayButton();

        // Every option button is hidden first, and the flag checks that follow show only the
        // supported ones. Showing a new option therefore means adding a flag check that sets
        // VISIBLE; removing its GONE call is not enough.
        pay_by_jcb_visa_master_btn.setVisibility(View.GONE);
        pay_by_union_pay_btn.setVisibility(View.GONE);

        pay_by_credit_card_btn.setVisibility(View.GONE);
        pay_by_jcb_visa_master_btn.setVisibility(View.GONE);
        pay_by_union_pay_btn.setVisibility(View.GONE);
        pay_by_pps_btn.setVisibility(View.GONE);
        pay_by_visa_btn.setVisibility(View.GONE);
        pay_by_master_btn.setVisibility(View.GONE);
        pay_by_alipayqr_btn.setVisibility(View.GONE);
        pay_by_wechatqr_btn.setVisibility(View.GONE);
        pay_by_unionqr_btn.setVisibility(View.GONE);
        pay_by_fps_btn.setVisibility(View.GONE);

        // Pattern for each option: when the flag is true the button is made visible and its font
        // is scaled, otherwise it stays GONE. For example, jcb_creditcard=true in the extras shows
        // only this button among the card options.
        if (mSupportJCB_VISA_MASTER) {
            pay_by_jcb_visa_master_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_jcb_visa_master_btn);
        } else {
            pay_by_jcb_visa_master_btn.setVisibility(View.GONE);
        }

        if (mSupportUNION_PAY) {
            pay_by_union_pay_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_union_pay_btn);
        } else {
            pay_by_union_pay_btn.setVisibility(View.GONE);
        }

        if (mSupportPPS) {
            pay_by_pps_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_pps_btn);
        } else {
            pay_by_pps_btn.setVisibility(View.GONE);
        }

        if (mSupportVisa) {
            pay_by_visa_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_visa_btn);
        } else {
            pay_by_visa_btn.setVisibility(View.GONE);
        }
        if (mSupportMaster) {
            pay_by_master_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_master_btn);
        } else {
            pay_by_master_btn.setVisibility(View.GONE);
        }

        if (mSupportAlipayQR) {
            pay_by_alipayqr_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_alipayqr_btn);
        } else {
            pay_by_alipayqr_btn.setVisibility(View.GONE);
        }

        if (mSupportWechatQR) {
            pay_by_wechatqr_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_wechatqr_btn);
        } else {
            pay_by_wechatqr_btn.setVisibility(View.GONE);
        }

        if (mSupportUnionPayQr){
            pay_by_unionqr_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_unionqr_btn);
        } else {
            pay_by_unionqr_btn.setVisibility(View.GONE);
        }

        if (mSupportFPSQr){
            pay_by_fps_btn.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(pay_by_fps_btn);
        } else{
            pay_by_fps_btn.setVisibility(View.GONE);
        }

        // Close finishes the activity without starting any request.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The JCB and union buttons both send the card type "creditcard" but pass different
        // payment codes. The card type becomes the last argument to
        // startCreditCardPaymentRequestTask.
        pay_by_jcb_visa_master_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("creditcard", mJCB_VISA_MASTERPaymentCode);
            }
        });

        pay_by_union_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("creditcard", mUNION_PAYPaymentCode);
            }
        });

        pay_by_visa_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("visa", mVisaPaymentCode);
            }
        });

        pay_by_master_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("mastercard", mMasterPaymentCode);
            }
        });

        pay_by_pps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("pps", mPPSPaymentCode);
            }
        });

        // The generic card button sends an empty payment code. InitAllView keeps this button
        // hidden.
        pay_by_credit_card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessCreditCardPayment("creditcard", "");
            }
        });

        // Passes null because launchConfirmationPage does not read its wallet argument; only
        // payListItemJson and the Google Pay code are forwarded.
        pay_by_android_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchConfirmationPage(null);
            }
        });

        // All three wallet-style QR buttons use card type "ldw" and differ only in paymentMethod
        // and paymentType. The FPS button uses "fps". The card type chooses both the endpoint and
        // the XML tag that holds the QR image.
        pay_by_alipayqr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartQRCodePaymentActivity("ldw", mALIPAY_QR, "alipay-qr");
            }
        });

        pay_by_wechatqr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartQRCodePaymentActivity("ldw", mWECHAT_QR, "wechatpay-qr");
            }
        });

        pay_by_unionqr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartQRCodePaymentActivity("ldw",mUNIONPAY_QR,"unionpay-qr");
            }
        });

        pay_by_fps_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartQRCodePaymentActivity("fps",mFPS_QR,"fps");
            }
        });

        // Colours are applied last because SetColorTemplate needs headerTextView and close_btn,
        // which are bound above.
        SetColorTemplate();
    }

    /**
     * Builds the PaymentsClient, then returns early and leaves the Google Pay button alone if the
     * request JSON is absent or cannot be turned into an IsReadyToPayRequest.
     */
    private void possiblyShowGooglePayButton() {
        mPaymentsClient = PaymentsUtil.createPaymentsClient(this);

        final Optional<JSONObject> isReadyToPayJson = GooglePaymentsUtil.getIsReadyToPayRequest();
        if (!isReadyToPayJson.isPresent()) {
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());
        if (request == null) {
            return;
        }

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        Task<Boolean> task = mPaymentsClient.isReadyToPay(request);
        // The listener is tied to this activity, so it runs on the main thread and can change
        // views directly. A failed task is only logged, and the button keeps its current
        // visibility.
        task.addOnCompleteListener(this,
                new OnCompleteListener<Boolean>() {
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            setPwgAvailable(task.getResult());
                        } else {
                            Log.w("isReadyToPay failed", task.getException());
                        }
                    }
                });
    }


    /**
     * Passes the pay list and the Google Pay payment code to ConfirmPaymentActivity. finish() runs
     * first, so this screen is already closing when the confirmation screen starts.
     */
    private void launchConfirmationPage(MaskedWallet wallet) {
        finish();

        Intent intent = new Intent(PaymentMethodActivity.this, ConfirmPaymentActivity.class);
        Bundle mBundle = new Bundle();

        mBundle.putString("payListItemJson", payListItemJson);
        mBundle.putString("mGooglePayPaymentCode", mGooglePayPaymentCode);
        intent.putExtras(mBundle);

        startActivityForResult(intent, CONFIRM_PAID_REQUEST_CODE);
    }

    /**
     * DialogHelperInterface callback: when DialogHelper reports that an alert dialog has
     * completed, this screen closes.
     */
    public void onAlertDialogCompleted() {
        finish();
    }

    /**
     * The button is shown only when both inputs are true. For example, available=true with
     * mSupportGooglePay=false hides it, and available=false hides it whatever the flag says.
     */
    private void setPwgAvailable(boolean available) {
        // Show the Google Pay button only when Google Pay is ready and supported for this payment.
        if (available) {
            if (mSupportGooglePay) {
                pay_by_android_pay_btn.setVisibility(View.VISIBLE);
            } else {
                pay_by_android_pay_btn.setVisibility(View.GONE);
            }
        } else {
            pay_by_android_pay_btn.setVisibility(View.GONE);
        }
    }

    /**
     * No action is taken for confirm dialogs; the method exists only to satisfy
     * DialogHelperInterface.
     */
    @Override
    public void onConfirmDialogCompleted(boolean onSelected) {

    }

    /**
     * Connection failures are ignored; the method exists only to satisfy
     * GoogleApiClient.OnConnectionFailedListener.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Applies the global template colour to the header bar and the close button, passing the same
     * flags for both.
     */
    public void SetColorTemplate() {
        mGlobal.MA_GetTemplateColor(headerTextView, true, false, "N");

        mGlobal.MA_GetTemplateColor(close_btn, true, false, "N");
    }

    /**
     * Shows a progress dialog, converts the pay list into order JSON and starts the credit-card
     * task. The task gets the library card number and encrypted password, the endpoint built as
     * api_server_path plus api_credit_card_payment_request, and this activity as its callback. The
     * reply arrives later in onCreditCardPaymentRequestTaskCompleted or
     * onCreditCardPaymentRequestTaskFailed, and both dismiss the dialog.
     */
    private void ProcessCreditCardPayment(String cardType, String paymentCode) {


        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.search_loading));
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.updateDialogFont(mProgressDialog);

        // A new CommonFunction is created for each request, and only its order conversion is used
        // here.
        String orderJson= new CommonFunction().ConstructOrderJson(payListItemJson);

        mPaymentRequestTask = CreditCardPaymentRequestTaskManager
                .startCreditCardPaymentRequestTask(
                        mGlobal.mUserAccount.getmLibCardNo(),
                        mGlobal.mUserAccount.getmEncryptedPassword(),
                        getString(R.string.epayment_lang),
                        getString(R.string.api_server_path) + getString(R.string.api_credit_card_payment_request),
                        PaymentMethodActivity.this,
                        paymentCode,
                        "",
                        orderJson,cardType);


    }

    /**
     * Collects credentials, dates, token and order data on the UI thread, then posts the request
     * on a new thread. Each outcome is handed back to the UI thread with runOnUiThread, because
     * dialogs, toasts and startActivity must run there.
     */
    private void StartQRCodePaymentActivity(String cardType,String paymentMethod,String paymentType){




        CF.CF_SetContext(this);
        // The locals captured here are effectively final, so the background lambda can read them.
        // The account must already be loaded in mGlobal, or the getter calls throw before any
        // request is sent.
        String mLoginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
        String mAccessToken = CF.CF_GetAccessToken(this);
        String mPassword = mGlobal.mUserAccount.getmEncryptedPassword();
        String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
        String language = getString(R.string.epayment_lang);
        String requestLocale = getString(R.string.epayment_lang);
        String orderList= CF.ConstructOrderJson(payListItemJson);



        // Create references to store the return values
        AtomicReference<String> qrBuffer = new AtomicReference<>("");

        // Mutable holders, because a lambda cannot assign to local variables. parseXmlResponse
        // fills them, and each starts as "" so the cleaning steps below never see null even if
        // parsing stops early.
        AtomicReference<String> cardProfileCode = new AtomicReference<>("");
        AtomicReference<String> paymentCode = new AtomicReference<>("");
        AtomicReference<String> webToken = new AtomicReference<>("");
        AtomicReference<String> errorDesc = new AtomicReference<>("");
        AtomicReference<String> errorCode = new AtomicReference<>("");

        // Shown before the thread starts. Every branch inside the thread, including the catch,
        // dismisses it on the UI thread.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.search_loading));
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.updateDialogFont(mProgressDialog);
        // Initialize HTTP client and build request
        new Thread(() -> {
            try {
                // Build the URL
                String url = "";
                // Only "fps" and "ldw" select an endpoint. For example, "fps" produces
                // api_server_path followed by /fpsPaymentRequest.
                if (cardType.equals("fps")) {
                    url = getString(R.string.api_server_path) + "/fpsPaymentRequest";
                } else if (cardType.equals("ldw")) {
                    url = getString(R.string.api_server_path) + "/ldwPaymentRequest";
                }

                Log.d("Payment", url);
                HttpPost httpPost = new HttpPost(url);  // POST request
                HttpClient httpClient = HttpUtils.getNewHttpClient();

                // Adding Base64 Encoded Authorization Header
                FileHelper fileHelper = new FileHelper();
                // Builds the Basic auth value from two cached entries joined by a colon. For
                // example, id "a" and password "b" become "a:b", and NO_WRAP keeps the Base64
                // output free of line breaks that would break the header.
                String httpID = fileHelper.readCache(this, "httpID");
                String httpPwd = fileHelper.readCache(this, "httpPwd");
                String authString = httpID + ":" + httpPwd;
                String base64Auth = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
                httpPost.addHeader("Authorization", "Basic " + base64Auth);  // Adding Basic Auth header


                // Add POST parameters
                List<BasicNameValuePair> postParams = new ArrayList<>();
                postParams.add(new BasicNameValuePair("libCardNo", libCardNo));
                postParams.add(new BasicNameValuePair("password", mPassword));
                postParams.add(new BasicNameValuePair("loginDate", mLoginDate));
                postParams.add(new BasicNameValuePair("paymentMethod", paymentMethod));
                postParams.add(new BasicNameValuePair("requestOS", "Android"));
                postParams.add(new BasicNameValuePair("language", language));
                postParams.add(new BasicNameValuePair("requestLocale", requestLocale));
                postParams.add(new BasicNameValuePair("orderList", orderList));
                postParams.add(new BasicNameValuePair("AccessToken", mAccessToken));
                postParams.add(new BasicNameValuePair("cardType", cardType));

                // Encode POST parameters
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, "UTF-8");
                httpPost.setEntity(formEntity);

                // Send request
                HttpResponse response = httpClient.execute(httpPost);
                int statusCode = response.getStatusLine().getStatusCode();

                // Only status 200 is parsed. Any other code, for example 500, shows the generic
                // retry dialog.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    // convertStreamToString already closes the stream in its finally block, so the
                    // close on the next line is a second close of the same stream.
                    String responseString = convertStreamToString(inputStream);
                    inputStream.close();

                    // Parse XML response
                    parseXmlResponse(responseString, cardType, qrBuffer, cardProfileCode, paymentCode, webToken, errorDesc, errorCode);

                    // Cleaning data by removing whitespace
                    String cleanedErrorCode = errorDesc.get().replaceAll("\\s+", "");
                    String cleanedResultCode = errorCode.get().replaceAll("\\s+", "");
                    String cleanedQrBuffer = qrBuffer.get().replaceAll("\\s+", "");
                    String cleanedCardProfileCode = cardProfileCode.get().replaceAll("\\s+", "");
                    String cleanedPaymentCode = paymentCode.get().replaceAll("\\s+", "");
                    String cleanedWebToken = webToken.get().replaceAll("\\s+", "");

                    Log.d("Payment txID", cleanedPaymentCode);

                    // Server reported an error; the result code selects the message
                    if (!cleanedErrorCode.equals("")) {
                        Log.e("Payment", cleanedErrorCode);
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            String errorMessage = getString(R.string.msg_retry_label);

                            if (cleanedResultCode.equals("EPAY_IN_PROCESS")) {
                                errorMessage = getString(R.string.EPAY_IN_PROCESS);
                            }

                            if (cleanedResultCode.equals("EPAY_DUPLICATED")) {
                                errorMessage = getString(R.string.EPAY_DUPLICATED);
                            }

                            mSignInErrorDialog = mDialogHelper.alertDialog(this, errorMessage, getString(R.string.button_ok_label));
                            mSignInErrorDialog.show();
                        });
                        // Leaves the lambda so the success check below never runs after an error
                        // dialog.
                        return;
                    }

                    // Success case: handle QR Code and Payment Id
                    if (!cleanedQrBuffer.equals("") && !cleanedCardProfileCode.equals("")) {
                        runOnUiThread(() -> {
                            // Start Payment QR Activity
                            Intent intent = new Intent(PaymentMethodActivity.this, PaymentQRActivity.class);
                            Bundle mBundle = new Bundle();

                            mBundle.putString("payListItemJson", payListItemJson);
                            mBundle.putString("type", cardType);

                            mBundle.putString("qrBuffer", cleanedQrBuffer);  // Send QR Code Buffer
                            // The extra named "paymentCode" carries the <paymentid> value, and
                            // "txID" carries <txID>. PaymentQRActivity reads them under these key
                            // names.
                            mBundle.putString("paymentCode", cleanedCardProfileCode);  // Send Payment ID
                            mBundle.putString("txID", cleanedPaymentCode);
                            mBundle.putString("webToken", cleanedWebToken);
                            mBundle.putString("paymentType", paymentType);

                            intent.putExtras(mBundle);

                            // This activity is not finished, so it stays under the QR screen in
                            // the back stack.
                            startActivity(intent);
                            mProgressDialog.dismiss();
                        });
                    } else {
                        // Handle error
                        Log.e("Payment", "Error retrieving QR Code or Payment Id");
                        // Shown when the reply had no error but lacked the QR image or payment id.
                        // The toast text is a fixed English string, not a resource.
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            Toast.makeText(this, "Error processing payment", Toast.LENGTH_SHORT).show();
                        });
                    }
                } else {
                    // Handle non-200 response
                    Log.e("Payment", "Error response code: " + statusCode);
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();

                        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                        mSignInErrorDialog.show();
                    });

                }

            } catch (Exception e) {
                // Handle exceptions
                Log.e("Payment", e.toString());
                // Catches any failure in the request or response handling, such as a network error
                // or a bad endpoint, and shows the same retry dialog as a non-200 reply.
                runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    mSignInErrorDialog.show();
                });

            }
        }).start();
    }

    /**
     * Joins the lines without separators, so the text "a\nb" becomes "ab". On an IOException it
     * returns whatever was read before the error. The stream is always closed in finally.
     */
    private String convertStreamToString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    // Parsing XML response
    private void parseXmlResponse(String xmlString, String cardType, AtomicReference<String> qrBuffer, AtomicReference<String> cardProfileCode, AtomicReference<String> paymentCode, AtomicReference<String> webToken, AtomicReference<String> errorDesc, AtomicReference<String> errorCode) {
        try {
            // Create a new DocumentBuilder
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new StringReader(xmlString)));

            // Extract errorcode
            Node errorcodeNode = doc.getElementsByTagName("error").item(0);
            errorDesc.set(errorcodeNode.getTextContent());

            // Extract QR Code Buffer based on card type
            String qrCodeBuffer = "";
            // Any card type other than "fps" or "ldw" leaves the QR buffer "", so the caller takes
            // the toast branch.
            if (cardType.equals("fps")) {
                qrCodeBuffer = doc.getElementsByTagName("fpsqrcodeimgbase64").item(0).getTextContent();  // fps case
            } else if (cardType.equals("ldw")) {
                qrCodeBuffer = doc.getElementsByTagName("ldwqrcodeimgbase64").item(0).getTextContent();  // ldw case
            }

            // Extract payment id
            Node paymentIdNode = doc.getElementsByTagName("paymentid").item(0);
            cardProfileCode.set(paymentIdNode.getTextContent());

            // Extract transaction id
            Node txIDNode = doc.getElementsByTagName("txID").item(0);
            paymentCode.set(txIDNode.getTextContent());


            Node webTokenNode = doc.getElementsByTagName("webtoken").item(0);
            webToken.set(webTokenNode.getTextContent());

            // The QR buffer is stored only after paymentid, txID and webtoken have been read, so a
            // missing webtoken also leaves the QR buffer "".
            qrBuffer.set(qrCodeBuffer);


            Node resultcodeNode = doc.getElementsByTagName("resultcode").item(0);
            errorCode.set(resultcodeNode.getTextContent());



        } catch (Exception e) {
            // Log any errors in parsing the response
            Log.e("Payment", "Error parsing XML response", e);
        }
    }

    /**
     * Dismisses the progress dialog first, so it closes even if parsing fails. The reply is then
     * parsed with PaymentRequestXmlParser, and any XmlPullParserException or IOException shows the
     * retry dialog.
     */
    @Override
    public void onCreditCardPaymentRequestTaskCompleted(String response) {

        mProgressDialog.dismiss();

        try {

            // The cast assumes this parser returns a PaymentRequestXmlResponse; any other type
            // would throw ClassCastException, which the catches below do not handle.
            PaymentRequestXmlResponse r1 = (PaymentRequestXmlResponse) mXmlPaymentRequestParser.parse(response);
            updateCreditCardPaymentRequestContent(r1);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
        } catch (IOException e) {
            e.printStackTrace();
            mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mSignInErrorDialog.show();
        }
    }

    /**
     * The failure text passed in is ignored, and the user always sees the retry message.
     */
    @Override
    public void onCreditCardPaymentRequestTaskFailed(String response) {
        mProgressDialog.dismiss();
        mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mSignInErrorDialog.show();


    }

    /**
     * With an empty error, redirecturl decides the outcome. The values "EPAY_DUPLICATED" and
     * "EPAY_IN_PROCESS" show their own dialogs, an empty value does nothing, and any other value
     * is opened as a URL. With a non-empty error, the codes are checked as substrings in a fixed
     * order and the first match picks the message.
     */
    private void updateCreditCardPaymentRequestContent(PaymentRequestXmlResponse result) {

        if (result.getError().equals("")) {
            // getError() and getRedirecturl() must not be null, because equals is called on them
            // directly.
            String redirecturl = result.getRedirecturl();

            if (!redirecturl.equals("")) {
                if (redirecturl.equals("EPAY_DUPLICATED")) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.EPAY_DUPLICATED), getString(R.string.button_ok_label));
                    mSignInErrorDialog.show();
                    DisplayUtil displayUtil = new DisplayUtil(this);
                    displayUtil.updateDialogFont(mSignInErrorDialog);

                } else if (redirecturl.equals("EPAY_IN_PROCESS")) {
                    mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.EPAY_IN_PROCESS), getString(R.string.button_ok_label));
                    mSignInErrorDialog.show();
                    DisplayUtil displayUtil = new DisplayUtil(this);
                    displayUtil.updateDialogFont(mSignInErrorDialog);
                } else {
                    // Closes this screen and hands the URL to whichever app handles ACTION_VIEW
                    // for it.
                    finish();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirecturl));
                    startActivity(browserIntent);
                }
            }
        } else {
            // Checked in order: error_el1, error_e01, error_e02, error_e03, error_p02. For
            // example, an error string that contains both error_el1 and error_e01 gets the
            // lost-card message. error_e02, error_e03 and unmatched errors all get the retry
            // message.
            if (result.getError().contains(getString(R.string.error_el1))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
            } else if (result.getError().contains(getString(R.string.error_e01))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
            } else if (result.getError().contains(getString(R.string.error_e02))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            } else if (result.getError().contains(getString(R.string.error_e03))) {
                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            } else if (result.getError().contains(getString(R.string.error_p02))) {


                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.epayment_no_payment_method), getString(R.string.button_ok_label));

            } else {
                mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            }
            mSignInErrorDialog.show();

            // The dialog font is changed after show(), which is the same order the redirect
            // branches use.
            DisplayUtil displayUtil = new DisplayUtil(this);
            displayUtil.updateDialogFont(mSignInErrorDialog);
        }
    }

    /**
     * Asks the shared PaymentsClient whether Google Pay is ready and passes the answer to
     * setPwgAvailable. getResult(ApiException.class) rethrows an API failure, which is only
     * logged. mPaymentsClient must already have been created by possiblyShowGooglePayButton.
     */
    private void checkIsReadyToPay() {
        Task<Boolean> isReadyToPayTask = PaymentsUtil.isReadyToPay(mPaymentsClient);

        // Unlike the listener in possiblyShowGooglePayButton, this one is not bound to the
        // activity, so it can still run after the activity has stopped.
        isReadyToPayTask.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);

                    setPwgAvailable(result);

                } catch (ApiException exception) {
                    Log.w("isReadyToPay failed", exception);
                }
            }
        });
    }
}
