/*
 * Shows a payment QR code received as a Base64 PNG, polls the server until the payment reaches a
 * final state, and lets the user cancel it. onCreate reads the intent extras, wires the buttons,
 * starts a background polling thread and then decodes the image. The thread calls
 * checkTransactionStatus at once and then every 15 seconds. Each call sends a form POST with Basic
 * authorization and parses the XML reply and the JSON embedded in it. On a final status it moves
 * to the UI thread to stop polling and replace the QR area with a result panel through
 * showTransactionLabel. Cancellation goes through a confirmation dialog and a second background
 * request that ends in the same panel. isCheckingStatus and lcsdTransactionId are shared between
 * worker threads and the UI thread.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaymentQRActivity extends FragmentActivity {
    private ImageView imageView;
    private TextView transactionLabel;

    private TextView titleText;
    private TextView paymentIdTextView;
    private TextView transactionStatusTextView;
    private TextView transactionRemarkTextView;
    private TextView transactionIdTextView;
    private TextView qrRemarkTitleLabel;


    private TextView qrRemarkLabel;
    private Handler handler;
    private Bundle mBundle;
    private HkplMobileGlob mGlobal;
    private Button btnQrCancel;
    private Button btnReturn;
    /**
     * Milliseconds between polls: the first check runs at once, then roughly every 15 s, since
     * each sleep starts only after the previous request returns.
     */
    private static final long STATUS_CHECK_INTERVAL = 15000;

    /**
     * Written false by stopStatusCheck on the UI thread and read by the polling thread; volatile
     * makes that write visible, so the loop ends at its next check.
     */
    private volatile boolean isCheckingStatus = true;
    private static final String TAG = "PaymentQRActivity";

    public CommonFunction CF = new CommonFunction();
    private final Object lock = new Object();

    private Runnable statusCheckRunnable;
    /**
     * The running poller; stopStatusCheck interrupts it and clears the reference, so a second stop
     * only resets the flag.
     */
    private Thread statusCheckThread;

    /**
     * Comes from the "qrBuffer" extra; renderBase64Image strips a PNG data-URI prefix from it in
     * place before decoding.
     */
    private String BASE64_IMAGE_STRING = "";
    /**
     * paymentId and webToken come from the extras and are sent with the requests;
     * lcsdTransactionId is overwritten by each successful status reply and shown in the result
     * panel.
     */
    private String paymentId = "", webToken = "", paymentType = "",lcsdTransactionId = "";
    private boolean isCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_qractivity);

        mBundle = getIntent().getExtras();

        // Initialize views
        titleText = findViewById(R.id.top_bar_mylist_details_title);

        paymentIdTextView = findViewById(R.id.paymentid);
        imageView = findViewById(R.id.imageView);
        transactionLabel = findViewById(R.id.transaction_label);
        qrRemarkTitleLabel = findViewById(R.id.qr_remark_title);

        paymentType = mBundle.getString("paymentType");
        Log.d("Payment QR", paymentType);
        String remarkMessage = "";

                // The comparisons use toLowerCase, so "FPS" matches "fps". A type outside these
                // four leaves remarkMessage empty, and the title format then receives an empty
                // argument.
                if(paymentType.toLowerCase().equals("fps")){
                    remarkMessage = getString(R.string.epayment_FPS_QR_APP);
                }
                if(paymentType.toLowerCase().equals("alipay-qr")){
                    remarkMessage = getString(R.string.epayment_ALIPAY_QR_APP);
                }
                if(paymentType.toLowerCase().equals("wechatpay-qr")){
                    remarkMessage = getString(R.string.epayment_WECHAT_QR_APP);
                }
                if(paymentType.toLowerCase().equals("unionpay-qr")){
                    remarkMessage = getString(R.string.epayment_UNION_QR_APP_RAW);
                }

        // The type-specific text is inserted as the format argument of the epayment_qr_title
        // string.
        remarkMessage = getString(R.string.epayment_qr_title, remarkMessage);

        qrRemarkTitleLabel.setText(remarkMessage);

        qrRemarkLabel = findViewById(R.id.qr_remark_bottom);
        transactionStatusTextView = findViewById(R.id.item_details_reserve_confirm_ref_no_title);
        transactionIdTextView = findViewById(R.id.item_details_reserve_confirm_ref_no_content);
        transactionRemarkTextView = findViewById(R.id.textView1);
        btnQrCancel = findViewById(R.id.btn_qr_cancel);
        btnReturn = findViewById(R.id.btn_return);

        // After this tap the button comes back only through the dialog's No choice or its cancel
        // listener; choosing Yes leaves it disabled.
        btnQrCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Disable the button immediately after click to prevent multiple clicks
                btnQrCancel.setEnabled(false);
                // Show confirmation dialog
                showCancelConfirmationDialog();
            }
        });

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate back to SlidingActivity
                Intent myIntent = new Intent(PaymentQRActivity.this, SlidingActivity.class);
                startActivity(myIntent);
                // Finishing here means pressing back from SlidingActivity does not return to this
                // completed payment screen.
                finish();
            }
        });

        // A no-argument Handler binds to the looper of the thread that creates it, here the UI
        // thread.
        handler = new Handler();

        // The application object carries the logged-in user account and the MCnt value that both
        // requests need.
        mGlobal = (HkplMobileGlob)this.getApplicationContext();
        CF.CF_SetContext(this);
        
        // Retrieve bundle data
        Bundle bundle = mBundle;
        if (bundle != null) {

            String ppid = bundle.getString("paymentCode");
            String frmBase64ImgString = bundle.getString("qrBuffer");
            webToken = bundle.getString("webToken");
            // These fields are copied before the poller starts because checkTransactionStatus and
            // the cancel request read them from other threads.
            paymentId = ppid;
            BASE64_IMAGE_STRING = frmBase64ImgString;
            Log.d("PaymentQRActivity", "Payment Code: " + ppid);
            Log.d("PaymentQRActivity", "QR Buffer: " + frmBase64ImgString);
        }

        // Start status check in separate thread
        startStatusCheckThread();

        // Render Base64 image
        renderBase64Image();
    }

    private void renderBase64Image() {
        try {

            // Only this exact PNG data-URI prefix is removed; for example,
            // "data:image/png;base64,ABC" becomes "ABC". Any other prefix stays and makes the
            // decode fail.
            if (BASE64_IMAGE_STRING.startsWith("data:image/png;base64,")) {
                BASE64_IMAGE_STRING = BASE64_IMAGE_STRING.substring("data:image/png;base64,".length());
            }

            // Decode the Base64 string into a byte array
            byte[] imageBytes = Base64.decode(BASE64_IMAGE_STRING, Base64.DEFAULT);

            // Convert the byte array into a Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            // Set the Bitmap to the ImageView
            imageView.setImageBitmap(bitmap);
        } catch (IllegalArgumentException e) {
            // Handle invalid Base64 string
            Toast.makeText(this, "Invalid Base64 image string", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Handle other exceptions
            Toast.makeText(this, "Error rendering image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    private void startStatusCheckThread() {
        statusCheckThread = new Thread(() -> {
            // The first check runs without waiting, so the status is queried as soon as the screen
            // opens rather than after 15 s.
            if (isCheckingStatus) {
                checkTransactionStatus();
            }

            // If stopped while asleep, the interrupt raises InterruptedException; the flag is
            // restored and the loop breaks without sending another request. If stopped during a
            // request, the false flag ends the loop at the next test.
            while (isCheckingStatus && !Thread.interrupted()) {
                try {
                    Thread.sleep(STATUS_CHECK_INTERVAL);
                    if (isCheckingStatus) {
                        checkTransactionStatus();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        });
        statusCheckThread.start();
    }

    /**
     * Runs on the polling thread, so every view change inside goes through runOnUiThread.
     */
    private void checkTransactionStatus() {
        // Skip if the activity is going away
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {

            String loginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
            String accessToken = CF.CF_GetAccessToken(this);

            String encryptedPassword = mGlobal.mUserAccount.getmEncryptedPassword();
            String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
            String language = getString(R.string.epayment_lang);
            String tx = mBundle.getString("txID");

            // The endpoint is the configured api_server_path plus this path, posted as a UTF-8
            // form.
            String requestURL = getString(R.string.api_server_path) + "/enquiryFpsAndLwdPaymentStatus";

            HttpPost httppost = new HttpPost(requestURL);

            HttpClient client = HttpUtils.getNewHttpClient();

            FileHelper mFileHelper = new FileHelper();

            // The cached httpID and httpPwd are joined with a colon and Base64-encoded with
            // NO_WRAP so the header value has no line break.
            String encodedCredentials = Base64.encodeToString((mFileHelper.readCache(this, "httpID") + ":" + mFileHelper.readCache(this, "httpPwd")).getBytes(), Base64.NO_WRAP);
            httppost.addHeader("Authorization", "Basic " + encodedCredentials);

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("libCardNo", libCardNo));
            pairs.add(new BasicNameValuePair("password", encryptedPassword));
            pairs.add(new BasicNameValuePair("LoginDate", loginDate));
            pairs.add(new BasicNameValuePair("language", language));
            pairs.add(new BasicNameValuePair("AccessToken", accessToken));

            pairs.add(new BasicNameValuePair("transactionid", tx));
            pairs.add(new BasicNameValuePair("webToken", webToken));

            httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            HttpResponse response = client.execute(httppost);

            int statusCode = response.getStatusLine().getStatusCode();




            // A non-200 HTTP status is ignored without a log, and polling simply tries again after
            // the next interval.
            if (statusCode == 200) {
                HttpEntity responseEntity = response.getEntity();
                InputStream responseStream = responseEntity.getContent();

                String responseString = convertStreamToString(responseStream);
                responseStream.close();

                // Parse and handle the response string as needed
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                org.w3c.dom.Document doc = builder.parse(new org.xml.sax.InputSource(new StringReader(responseString)));

                // Retrieve information from the XML response
                String tran_id = doc.getElementsByTagName("transactionid").item(0).getTextContent();
                lcsdTransactionId = tran_id;
                // paymentdetail holds a JSON text: "paymentid" sits at its top level, and the
                // status code sits inside the "result" object.
                String paymentDetailStr = doc.getElementsByTagName("paymentdetail").item(0).getTextContent();
                JSONObject jsonObject = new JSONObject(paymentDetailStr);
                JSONObject resultObject = jsonObject.getJSONObject("result");
                // This local value is used only for display; the paymentId field from the extras,
                // which the cancel request sends, is left unchanged.
                String paymentId = jsonObject.getString("paymentid");
                // Get the resultcode element
                NodeList resultCodeNodeList = doc.getElementsByTagName("resultcode");
                Node resultCodeElement = resultCodeNodeList.item(0);
                String resultCode = resultCodeElement.getTextContent();

                String paymentIdText = getString(R.string.epayment_paymentid);
                runOnUiThread(() -> paymentIdTextView.setText(paymentIdText + " " + paymentId));

                String paymentStatusCode = resultObject.getString("paymentstatuscode");
                Log.d("Payment-QR-Status", paymentStatusCode);

                // A resultcode other than "200" ends polling whatever the payment status is. For
                // example, resultcode "500" with status "APPR" still shows the server-error text.
                // Any status outside these six, with resultcode "200", keeps polling.
                if (paymentStatusCode.equals("APPR") || paymentStatusCode.equals("CANC") || paymentStatusCode.equals("PSTO") || paymentStatusCode.equals("FIER") || paymentStatusCode.equals("REJT") || paymentStatusCode.equals("PSER") || !resultCode.equals("200")) {
                    // Final payment status or server error: show the result and stop polling

                    Log.d("Payment Status", paymentStatusCode);
                    String labelText = "";
                    // The server-error check comes first, so it wins over every status code. PSTO,
                    // FIER, REJT and PSER all map to the same rejected text.
                    if (!resultCode.equals("200")) {
                        labelText = "Payment Server Error \nTransaction ID: " + tran_id;
                    } else if (paymentStatusCode.equals("APPR")) {
                        labelText = getString(R.string.payment_approved);
                    } else if (paymentStatusCode.equals("CANC")) {
                        labelText = getString(R.string.payment_cancelled);
                    } else if (paymentStatusCode.equals("PSTO")) {
                        labelText = getString(R.string.payment_rejected);
                    } else if (paymentStatusCode.equals("FIER")) {
                        labelText = getString(R.string.payment_rejected);
                    } else if (paymentStatusCode.equals("REJT")) {
                        labelText = getString(R.string.payment_rejected);
                    } else if (paymentStatusCode.equals("PSER")) {
                        labelText = getString(R.string.payment_rejected);
                    }

                    // Check if activity is still valid before updating UI
                    if (!isFinishing() && !isDestroyed()) {
                        final String finalLabelText = labelText;
                        // Polling stops and the panel appears in one UI-thread step. Passing the
                        // raw status code lets showTransactionLabel pick the colour and title.
                        runOnUiThread(() -> {
                            stopStatusCheck();
                            showTransactionLabel(finalLabelText, paymentStatusCode);
                        });
                    }



                }
            }
        } catch (Exception e) {
            // Network, parse and JSON failures are only logged; the loop keeps polling at the next
            // interval.
            Log.e("Payment-QR-Er", e.toString());
        }
    }

    /**
     * Lines are joined without separators, so line breaks in the reply are dropped. An IOException
     * mid-read returns whatever was read so far. The stream is closed here in every case.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * If the activity is finishing, no dialog appears and the cancel button stays disabled.
     */
    private void showCancelConfirmationDialog() {
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                .setTitle(R.string.epayment_Cancel_Button)
                .setMessage(getString(R.string.epayment_cancel_confirmation_msg))
                .setPositiveButton(R.string.No, (dialog, which) -> {
                    btnQrCancel.setEnabled(true);
                })
                .setNegativeButton(R.string.Yes, (dialog, which) -> {
                    proceedWithCancellation();
                })
                .setOnCancelListener(dialog -> {
                    btnQrCancel.setEnabled(true);
                })
                .show();
        }
    }

    /**
     * Called from the dialog on the UI thread. The network request runs on a new thread, which
     * reports back through runOnUiThread.
     */
    private void proceedWithCancellation() {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(() -> {
                btnQrCancel.setEnabled(false);
            });

            new Thread(() -> {
                String qrRemarkLabelText = "";
                // Every path that is not a confirmed cancellation keeps this title.
                // showTransactionLabel treats it as an error, giving red status text and the
                // payment_error title.
                String qrRemarkTitleText = "ERROR";
                try {
                    String loginDate = CF.CF_GetDeviceDate(mGlobal.MCnt);
                    String accessToken = CF.CF_GetAccessToken(this);

                    String encryptedPassword = mGlobal.mUserAccount.getmEncryptedPassword();
                    String libCardNo = mGlobal.mUserAccount.getmLibCardNo();
                    String language = getString(R.string.epayment_lang);
                    String tx = mBundle.getString("txID");

                    // Sends the same fields as the status check plus the paymentid taken from the
                    // extras.
                    String requestURL = getString(R.string.api_server_path) + "/cancelFpsAndLdwPayment";

                    HttpPost httppost = new HttpPost(requestURL);

                    HttpClient client = HttpUtils.getNewHttpClient();

                    FileHelper mFileHelper = new FileHelper();

                    String encodedCredentials = Base64.encodeToString((mFileHelper.readCache(this, "httpID") + ":" +
                            mFileHelper.readCache(this, "httpPwd")).getBytes(), Base64.NO_WRAP);
                    httppost.addHeader("Authorization", "Basic " + encodedCredentials);

                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("libCardNo", libCardNo));
                    pairs.add(new BasicNameValuePair("password", encryptedPassword));
                    pairs.add(new BasicNameValuePair("LoginDate", loginDate));
                    pairs.add(new BasicNameValuePair("language", language));
                    pairs.add(new BasicNameValuePair("AccessToken", accessToken));
                    pairs.add(new BasicNameValuePair("transactionid", tx));
                    pairs.add(new BasicNameValuePair("paymentid", paymentId));
                    pairs.add(new BasicNameValuePair("webToken", webToken));

                    httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

                    HttpResponse response = client.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();

                    if (statusCode == 200) {
                        HttpEntity responseEntity = response.getEntity();
                        InputStream responseStream = responseEntity.getContent();

                        String responseString = convertStreamToString(responseStream);
                        responseStream.close();

                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        org.w3c.dom.Document doc = builder.parse(new org.xml.sax.InputSource(new StringReader(responseString)));
                        // Get the resultcode element
                        NodeList resultCodeNodeList = doc.getElementsByTagName("resultcode");
                        Node resultCodeElement = resultCodeNodeList.item(0);
                        String resultCode = resultCodeElement.getTextContent();

                        Node reasonElement = doc.getElementsByTagName("reason").item(0);
                        String reason = reasonElement.getTextContent();

                        // Success needs both reason "success" and resultcode "000"; this is a
                        // different code from the "200" the status check expects.
                        if (reason.equals("success") && resultCode.equals("000")) {
                            handler.removeCallbacks(statusCheckRunnable);
                            // Only a confirmed cancellation stops polling. After a failed cancel
                            // the poller keeps running and may later replace this panel with a
                            // final status.
                            runOnUiThread(this::stopStatusCheck);
                            qrRemarkLabelText = getString(R.string.payment_cancelled);
                            qrRemarkTitleText = "CANC";
                        } else {
                            qrRemarkLabelText = getString(R.string.epayment_cancel_failure);
                        }
                    } else {
                        qrRemarkLabelText = getString(R.string.epayment_cancel_failure);
                    }
                } catch (Exception e) {
                    qrRemarkLabelText = getString(R.string.epayment_cancel_failure);
                    Log.e(TAG, "Error in cancel dialog: " + e.getMessage());
                } finally {

                    // Check if activity is still in valid state
                    if (!isFinishing() && !isDestroyed()) {
                        final String finalText = qrRemarkLabelText;
                        final String finalTitle = qrRemarkTitleText;
                        // Runs after every outcome, including exceptions, so the QR code is always
                        // replaced and the cancel button hidden once a cancel attempt ends.
                        runOnUiThread(() -> {
                            showTransactionLabel(finalText, finalTitle);
                            isCancelled = true;
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Called on the UI thread by both the poller and the cancellation thread. The transaction ID
     * shown is the last one from a status reply, so it is empty if no reply has been parsed yet.
     */
    private void showTransactionLabel(String qrRemarkLabelText,String qrRemarkTitleText) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        try {
            // First hide QR code elements
            imageView.setVisibility(View.GONE);
            qrRemarkTitleLabel.setVisibility(View.INVISIBLE);


            qrRemarkLabel.setVisibility(View.INVISIBLE);

            paymentIdTextView.setVisibility(View.GONE);

            // Then show transaction status elements
            // Transaction ID
            transactionIdTextView.setVisibility(View.VISIBLE);
            String txIDText = getString(R.string.epayment_tx_label);

            transactionIdTextView.setText(txIDText+"\n"+lcsdTransactionId);

            // Transaction Status
            transactionStatusTextView.setVisibility(View.VISIBLE);
            transactionStatusTextView.setText(qrRemarkLabelText);

            // Transaction Message
            transactionRemarkTextView.setVisibility(View.VISIBLE);


            // Traced by title: "APPR" keeps the default colour and gets payment_result. "CANC"
            // first turns red with payment_error, then the next check sets payment_result, so only
            // the text stays red. "ERROR" and the rejected codes stay red with payment_error.
            // "INPR" leaves both colour and title unchanged.
            if(!qrRemarkTitleText.equals("APPR") && !qrRemarkTitleText.equals("INPR")){
                transactionStatusTextView.setTextColor(Color.rgb(179,45,49));
                titleText.setText(R.string.payment_error);
            }
            if(qrRemarkTitleText.equals("APPR") || qrRemarkTitleText.equals("CANC")){
                titleText.setText(R.string.payment_result);
            }

            btnQrCancel.setVisibility(View.GONE);
            btnReturn.setVisibility(View.VISIBLE);

            // Force layout update
            View rootView = findViewById(android.R.id.content);
            // invalidate and requestLayout make the views redraw and re-measure after the
            // visibility changes above.
            if (rootView != null) {
                rootView.invalidate();
                rootView.requestLayout();
            }
        } catch (Exception e) {
            Log.e("PaymentQRActivity", "Error in showTransactionLabel: " + e.getMessage());
        }
    }





    /**
     * Performs the same button swap that showTransactionLabel ends with, and nothing else.
     */
    private void changeActionButtonLabel() {

        btnQrCancel.setVisibility(View.GONE);
        btnReturn.setVisibility(View.VISIBLE);
    }

    private void stopStatusCheck() {
        // The flag is cleared before the interrupt, so a poller busy in a request rather than
        // asleep still stops at its next loop test.
        isCheckingStatus = false;
        if (statusCheckThread != null) {
            statusCheckThread.interrupt();
            statusCheckThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the poller here ends requests for a screen that no longer exists.
        stopStatusCheck();
        // Remove any pending callbacks
        if (handler != null) {
            handler.removeCallbacks(statusCheckRunnable);
        }
        // Passing null removes every pending message and callback, including updateUI tasks not
        // yet run.
        mainHandler.removeCallbacksAndMessages(null);
    }

    // Handler for main thread operations
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Helper method to safely update UI
    private void updateUI(Runnable uiUpdate) {
        // Schedules the update on the main looper 100 ms later, so it can be called from any
        // thread.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        mainHandler.postDelayed(() -> {
            try {
                // The state is checked again at run time because the activity may finish during
                // the 100 ms delay.
                if (!isFinishing() && !isDestroyed()) {
                    uiUpdate.run();
                    // Force layout update
                    View rootView = findViewById(android.R.id.content);
                    if (rootView != null) {
                        rootView.invalidate();
                        rootView.requestLayout();
                    }
                }
            } catch (Exception e) {
                Log.e("PaymentQRActivity", "Error updating UI: " + e.getMessage());
            }
        }, 100);
    }
}
