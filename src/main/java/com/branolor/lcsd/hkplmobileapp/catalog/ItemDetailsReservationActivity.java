/*
 * Lets a signed-in reader reserve a catalogue item for pick-up. It shows the item's title and
 * image from the launching intent, collects a pick-up library and an optional last-needed date
 * from picker screens, and submits them through ReserveItemTaskManager. The continue button sends
 * the user to sign-in when no library card number is held, and a successful sign-in result
 * re-enters that button. Results arrive in onReserveItemTaskCompleted or onReserveItemTaskFailed,
 * which either show an error dialog, open the confirmation screen, or open a group-reservation
 * screen whose answer is stored in mGroupReserve and submitted again. Dialog references are shared
 * fields that dismissDialog closes before each result is handled and on pause.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LibraryActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SignInActivity;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.myaccount.ReservationsDetailsModifyNeededDateActivity;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.ReserveItemTask;
import com.branolor.lcsd.hkplmobileapp.thread.ReserveItemTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.ReserveItemTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.ReserveItemXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.ReserveItemXmlResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements ReserveItemTaskInterface to receive the reservation outcome and DialogHelperInterface
 * for alert button callbacks; every request code below is handled in onActivityResult.
 */
public class ItemDetailsReservationActivity extends FragmentActivity implements ReserveItemTaskInterface, DialogHelperInterface {
    /**
     * Set only in onCreate; decides whether the navigation menu fragment is placed in the left
     * pane.
     */
    private boolean isLandscapeMode;
    private ScreenHelper mScreenHelper;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private TimeHelper mTimeHelper;

    private NetworkHelper mNetworkHelper;
    /**
     * Holds the latest task returned by the manager for the current submission.
     */
    private ReserveItemTask mReserveItemTask;
    private ImageDownloadTask mImageDownloadTask;

    private ProgressDialog mProgressDialog;
    private DialogHelper mDialogHelper;
    /**
     * Holds the most recent reservation or validation error dialog; it is reassigned each time one
     * is shown, so dismissDialog closes only the latest.
     */
    private AlertDialog mReserveItemErrorDialog;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mAlertDialog;

    private LibraryHelper mLibraryHelper;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ImageView mItemDetailsReservationBackBtn;

    private TextView mItemDetailsReservationLocationBtn;
    private TextView mItemDetailsReservationExpiryDateBtn;
    private Button mItemDetailsReservationContinueBtn;

    private TextView mItemDetailsReservationItemTitle;
    private ImageView mItemDetailsReservationItemImage;

    /**
     * Request codes that onActivityResult switches on; each identifies which child screen has
     * returned.
     */
    private static final int REQ_LOCATION = 100;
    private static final int REQ_EXPIRY_DATE = 200;
    private static final int REQ_SIGNIN = 300;
    private static final int REQ_RESERVE_CONFIRM = 400;
    private static final int REQ_RESERVE_GROUP = 500;

    /**
     * Empty until the date picker returns; it is sent as is with the reservation and passed back
     * to the picker as the current value.
     */
    private String mSelectedExpiryDate = "";

    private String mItemDetailTitle = "";
    private String mItemDetailImageLink = "";

    /**
     * Handed to the library picker as the current selection and replaced by its returned list;
     * only the first entry becomes mSelectedLocation.
     */
    private ArrayList<String> mSelectedLocationList;
    private String mItemBibId = "";
    private String mSelectedLocation = "";
    private String mLibrary = "";
    private String mIssues = "";
    /**
     * Empty on the first submission; filled from the group-reservation screen's result before
     * processReservation is called again.
     */
    private String mGroupReserve = "";

    private HkplMobileGlob mGlobal;
    private String lang;
    private DisplayUtil displayUtil;

    private RelativeLayout top_bar_item_details_reservation_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init
        mPrefsHelper = new SharedPreferencesHelper();
        // The private "app" preferences supply both the language and the default pick-up library
        // read later in onCreate.
        prefs = this.getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Falls back to traditional Chinese when no language has been saved.
        lang = prefs.getString("lang", "zh_TW");

        // load language
        LanguageHelper languageHelper = new LanguageHelper();
        // Runs before setContentView so the layout is inflated after the resources have been
        // switched to the saved language.
        languageHelper.switchLanguage(getResources(), lang);

        setContentView(R.layout.activity_item_details_reservation);

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(ItemDetailsReservationActivity.this);

        // A returned value of 2 is treated as landscape; any other value leaves isLandscapeMode
        // false.
        if (mScreenHelper.getScreenOrientation(ItemDetailsReservationActivity.this) == 2) {
            isLandscapeMode = true; //landscape
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();
        if (isLandscapeMode) {
            // The back stack is cleared first, then the left pane's content is replaced with a new
            // navigation menu fragment.
            mFragmentHelper.removeAllBackStack(mFragmentManager);
            mFragmentManager.beginTransaction().replace(R.id.item_details_reservation_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        }

        // init ui
        mItemDetailsReservationBackBtn = findViewById(R.id.top_bar_item_details_reservation_back);
        // The back button's accessibility label follows SysParams CURRENT_LANG, defaulting to
        // "en", not the lang preference read above, so the two can differ.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mItemDetailsReservationBackBtn.setContentDescription("返回");
        }else{
            mItemDetailsReservationBackBtn.setContentDescription("back");
        }

        mItemDetailsReservationLocationBtn = findViewById(R.id.item_details_reserve_location_btn);
        mItemDetailsReservationExpiryDateBtn = findViewById(R.id.item_details_reserve_expiry_date_btn);
        mItemDetailsReservationContinueBtn = findViewById(R.id.item_details_reserve_continue_btn);

        mItemDetailsReservationItemTitle = findViewById(R.id.item_details_reserve_title);
        mItemDetailsReservationItemImage = findViewById(R.id.item_details_reserve_image);

        top_bar_item_details_reservation_layout = findViewById(R.id.top_bar_item_details_reservation_layout);

        // init helper
        mGlobal = (HkplMobileGlob) getApplicationContext();
        displayUtil = new DisplayUtil(this);

        // set template
        mGlobal.MA_GetTemplateColor(top_bar_item_details_reservation_layout, true, false, "N");
        mGlobal.MA_SetBtnBackground(mItemDetailsReservationContinueBtn, "N");

        // get data & set data
        Bundle bundle;
        bundle = getIntent().getExtras();

        TextView mItemDetailsReserveDescriptionText = findViewById(R.id.item_details_reserve_description);
        // Picks the English text for "en", the simplified text for "zh_CN", and the traditional
        // text for any other language value.
        if (lang.equals("en")) {
            mItemDetailsReserveDescriptionText.setText(mGlobal.tacMap.get("5").getEn());
        } else if (lang.equals("zh_CN")) {
            mItemDetailsReserveDescriptionText.setText(mGlobal.tacMap.get("5").getSc());
        } else {
            mItemDetailsReserveDescriptionText.setText(mGlobal.tacMap.get("5").getTc());
        }

        // Every extra is optional; a missing key leaves its field as the empty string, which is
        // then sent unchanged with the reservation.
        if (bundle != null && bundle.getString("itemTitle") != null) {
            mItemDetailTitle = bundle.getString("itemTitle");
            mItemDetailsReservationItemTitle.setText(mItemDetailTitle);
            mItemDetailsReservationItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        }

        if (bundle != null && bundle.getString("imageUrl") != null) {
            mItemDetailImageLink = bundle.getString("imageUrl");
            // The image is fetched asynchronously into the image view only when a URL was
            // supplied.
            mImageDownloadTask = new ImageDownloadTask(mItemDetailsReservationItemImage);
            mImageDownloadTask.execute(mItemDetailImageLink);
        }

        if (bundle != null && bundle.getString("bibId") != null) {
            mItemBibId = bundle.getString("bibId");
        }

        if (bundle != null && bundle.getString("library") != null) {
            mLibrary = bundle.getString("library");
        }

        if (bundle != null && bundle.getString("issue") != null) {
            mIssues = bundle.getString("issue");
        }

        // init helper
        mTimeHelper = new TimeHelper();
        mNetworkHelper = new NetworkHelper();
        mDialogHelper = new DialogHelper(this);
        mLibraryHelper = new LibraryHelper();

        mSelectedLocationList = new ArrayList<>();

        mItemDetailsReservationBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the screen without setting a result, so the caller sees the
                // default cancelled result.
                finish();
                overridePendingTransition(0,0);
            }
        });

        mItemDetailsReservationLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle libBundle = new Bundle();
                // Opens the library picker in single-select mode with the current choice
                // preselected; the onlyShowY flag is passed as true.
                libBundle.putString("libActivityTitle", "");
                libBundle.putStringArrayList("listSelected", mSelectedLocationList);
                libBundle.putBoolean("listMultiSelectMode", false);
                libBundle.putBoolean("onlyShowY", true);

                Intent libIntent = new Intent(ItemDetailsReservationActivity.this, LibraryActivity.class);
                libIntent.putExtras(libBundle);
                libIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(libIntent, REQ_LOCATION);
                overridePendingTransition(0,0);
            }
        });

        mItemDetailsReservationExpiryDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle expiryDateBundle = new Bundle();
                // The picker receives the current date, empty the first time, as its starting
                // value.
                expiryDateBundle.putString("currentLastNeededDate", mSelectedExpiryDate);

                Intent intent = new Intent(v.getContext(), ReservationsDetailsModifyNeededDateActivity.class);
                intent.putExtras(expiryDateBundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                startActivityForResult(intent, REQ_EXPIRY_DATE);
                overridePendingTransition(0,0);
            }
        });

        mItemDetailsReservationContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty card number means nobody is signed in, so the sign-in screen is opened
                // for a result instead of reserving; with a card number, a pick-up library must be
                // chosen before processReservation runs.
                if (!mGlobal.mUserAccount.getmLibCardNo().equals("")){
                    if (!mSelectedLocation.equals("")){
                        processReservation();
                    }else{
                        mReserveItemErrorDialog = mDialogHelper.alertDialog(ItemDetailsReservationActivity.this, getString(R.string.item_details_pls_select_location), getString(R.string.button_ok_label));
                        mReserveItemErrorDialog.show();
                        displayUtil.updateDialogFont(mReserveItemErrorDialog);
                    }
                }else{
                    Bundle signInBundle = new Bundle();
                    // Flag passed to the sign-in screen; a RESULT_OK reply to REQ_SIGNIN clicks
                    // continue again.
                    signInBundle.putBoolean("isStartActivityForResult", true);

                    Intent signInIntent = new Intent(ItemDetailsReservationActivity.this, SignInActivity.class);
                    signInIntent.putExtras(signInBundle);
                    signInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivityForResult(signInIntent, REQ_SIGNIN);
                    overridePendingTransition(0,0);
                }
            }
        });


        // set default location
        mSelectedLocation = prefs.getString("defaultLib", "");
        if (!mSelectedLocation.equals("")) {
            mSelectedLocationList.add(mSelectedLocation);
            // The library code is first mapped to a short code, then the short code to the library
            // record whose name matches the language.
            String libShortCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(mSelectedLocation);

            if (lang.equals("en")) {
                mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getEnName());
            } else if (lang.equals("zh_CN")) {
                mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getScName());
            } else {
                mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getTcName());
            }
        }

        // Records this moment as the last activity time on the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        updateFontSize();
    }

    private void updateFontSize() {
        // Rescales text only when the global font size offset is non-zero; at zero the sizes from
        // the layout stand.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil displayUtil = new DisplayUtil(this);

            displayUtil.changeFontSize(findViewById(R.id.top_bar_item_details_reservation_title));

            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_title));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_location_text));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_expiry_date_text));
            displayUtil.changeFontSize(findViewById(R.id.item_details_reserve_description));

            displayUtil.changeFontSize(mItemDetailsReservationLocationBtn);
            displayUtil.changeFontSize(mItemDetailsReservationExpiryDateBtn);
            displayUtil.changeFontSize(mItemDetailsReservationContinueBtn);
        }
    }

    private void processReservation() {
        // Requires connectivity; without it only the no-connection alert is shown and nothing is
        // sent.
        if (mNetworkHelper.isNetworkConnected(this)) {
            // The progress dialog stays up until dismissDialog runs from a task callback or from
            // onPause.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
            displayUtil.updateDialogFont(mProgressDialog);

            // Sends the card number, encrypted password, group flag, item identifiers, pick-up
            // library and expiry date to the URL made by joining the server path and reserve path
            // resources; this activity receives the callback.
            mReserveItemTask = ReserveItemTaskManager.startReserveItemTask(mGlobal.mUserAccount.getmLibCardNo(),
                    mGlobal.mUserAccount.getmEncryptedPassword(),
                    mGroupReserve,
                    mItemBibId,
                    mLibrary,
                    mIssues,
                    mSelectedLocation,
                    mSelectedExpiryDate,
                    getString(R.string.api_server_path) + getString(R.string.api_reserve_item_path),this);
        } else {
            mNetworkErrorDialog =  mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
            displayUtil.updateDialogFont(mNetworkErrorDialog);
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean logout) {
    }

    @Override
    public void onAlertDialogCompleted() {
        // Checks the reserve error dialog first; the network error dialog is dismissed here only
        // when no reserve error dialog has been created in this activity.
        if(mReserveItemErrorDialog != null){
            mReserveItemErrorDialog.dismiss();
        }else if(mNetworkErrorDialog != null){
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ItemDetailsReservation", "onActivityResult: "+requestCode );

        switch (requestCode){
            case REQ_LOCATION:
                if(resultCode == RESULT_OK){
                    // data is read without a null check, so a RESULT_OK reply must carry a libId
                    // list; an empty list leaves the previous location and label unchanged.
                    mSelectedLocationList = data.getExtras().getStringArrayList("libId");
                    if(mSelectedLocationList.size()>0){
                        mSelectedLocation = mSelectedLocationList.get(0);
                        // Same two-step lookup as for the default library: library code to short
                        // code, then short code to the named record.
                        String libShortCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(mSelectedLocation);
                        Log.e("ItemDetailsReservation", "onActivityResult:libShortCode: "+libShortCode );

                        if (lang.equals("en")) {
                            mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getEnName());
                        } else if (lang.equals("zh_CN")) {
                            mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getScName());
                        } else {
                            mItemDetailsReservationLocationBtn.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(libShortCode).getTcName());
                        }
                    }
                }
                break;

            case REQ_EXPIRY_DATE:
                if(resultCode == RESULT_OK){
                    Bundle dataBundle = data.getExtras();
                    // The returned date is kept for submission and shown on the button exactly as
                    // received.
                    mSelectedExpiryDate = dataBundle.getString("lastNeededDate");
                    mItemDetailsReservationExpiryDateBtn.setText(mSelectedExpiryDate);
                }
                break;

            case REQ_SIGNIN:
                // A successful sign-in resumes the reservation that the continue button deferred,
                // through the same pick-up check.
                if(resultCode == RESULT_OK){
                    mItemDetailsReservationContinueBtn.performClick();
                }
                break;

            case REQ_RESERVE_CONFIRM:
                if(resultCode == RESULT_OK){
                    // Only a confirmed result is passed back to the caller as RESULT_OK; in both
                    // branches this screen closes.
                    setResult(RESULT_OK, new Intent(this, ItemDetailsActivity.class));
                    finish();
                    overridePendingTransition(0,0);
                } else {
                    finish();
                    overridePendingTransition(0,0);
                }
                break;

            case REQ_RESERVE_GROUP:
                if(resultCode == RESULT_OK){
                    Bundle dataBundle = data.getExtras();
                    // Stores the group answer, then submits again with the same item, location and
                    // date.
                    mGroupReserve = dataBundle.getString("groupReserve");

                    processReservation();
                }
                break;

            default:
                Log.e("ItemDetailsReservation", "onActivityResult: default" );
                break;
        }
    }

    private void dismissDialog() {
        // Each dialog field is closed if it has been created; this runs before any task result is
        // handled and on pause.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }

        if(mReserveItemErrorDialog != null){
            mReserveItemErrorDialog.dismiss();
        }

        if(mNetworkErrorDialog != null){
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onReserveItemTaskCompleted(String xmlString) {
        ReserveItemXmlParser xmlParser;
        ReserveItemXmlResponse xmlResponse;

        // The progress dialog and any earlier dialogs are closed before the response is examined.
        dismissDialog();

        try {
            xmlParser = new ReserveItemXmlParser();
            xmlResponse = (ReserveItemXmlResponse) xmlParser.parse(xmlString);

            // An empty error leads on by the group flag: empty opens the confirmation page, "N"
            // opens the group-reservation page, and any other value opens nothing.
            if(xmlResponse.getError().equals("")){
                if(xmlResponse.getGroupReserve().equals("")){
                    goToReferencePage(xmlResponse);
                }

                if(xmlResponse.getGroupReserve().equals("N")){
                    goToGroupReservePage(xmlResponse);
                }
            } else {
                // Errors are matched by substring against the error code resources; only e01 gets
                // the invalid-account message, and every other error gets the retry message.
                if(xmlResponse.getError().contains(getString(R.string.error_e01))){
                    //invalid account
                    mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));

                } else if(xmlResponse.getError().contains(getString(R.string.error_e02))){
                    mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

                } else if(xmlResponse.getError().contains(getString(R.string.error_e03))){
                    mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));

                } else {
                    //other error
                    mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                }

                mReserveItemErrorDialog.show();
                TextView messageView = mReserveItemErrorDialog.findViewById(android.R.id.message);
                float scale = getResources().getDisplayMetrics().density;
                // getDimension returns pixels; the int cast drops the fraction before dividing by
                // density to get dp. For example, 15 dp at density 1.5 gives 22.5 px, cut to 22,
                // so 22 / 1.5 is about 14.67 dp.
                float customFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customFontSize);

                // button1 is the dialog's positive button, given the same size as the message.
                Button okButton = mReserveItemErrorDialog.findViewById(android.R.id.button1);
                okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customFontSize);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its superclass IOException; in both cases
            // only the stack trace is printed, with the progress dialog already closed and no
            // message shown.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // A response that cannot be parsed shows the retry dialog, without the font resizing
            // applied in the error branch above.
            mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            mReserveItemErrorDialog.show();
        }
    }

    @Override
    public void onReserveItemTaskFailed(String errorMsg) {
        // A task failure always ends in the retry dialog; errorMsg is not shown to the user.
        dismissDialog();

        // Reassigning the field makes this the dialog that onAlertDialogCompleted and
        // dismissDialog act on.
        mReserveItemErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
        mReserveItemErrorDialog.show();

        TextView messageView = mReserveItemErrorDialog.findViewById(android.R.id.message);
        float scale = getResources().getDisplayMetrics().density;
        // Same pixel-to-dp conversion as in onReserveItemTaskCompleted, with the fraction dropped
        // before dividing by density.
        float customFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / scale;
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customFontSize);

        Button okButton = mReserveItemErrorDialog.findViewById(android.R.id.button1);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customFontSize);
    }

    private void goToReferencePage(ReserveItemXmlResponse xmlResponse) {
        Bundle confirmBundle = new Bundle();
        confirmBundle.putString("imageUrl", mItemDetailImageLink);
        confirmBundle.putString("itemTitle", mItemDetailTitle);
        // success is true only when the success indicator is exactly "Y".
        confirmBundle.putBoolean("success", xmlResponse.getSuccessInd().equals("Y"));
        confirmBundle.putString("refNo", xmlResponse.getRefNo());
        confirmBundle.putString("notes", xmlResponse.getNotes());

        Intent confirmIntent = new Intent(ItemDetailsReservationActivity.this, ItemDetailsReservationConfirmActivity.class);
        confirmIntent.putExtras(confirmBundle);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The confirmation screen's result is handled under REQ_RESERVE_CONFIRM, which closes this
        // screen either way.
        startActivityForResult(confirmIntent, REQ_RESERVE_CONFIRM);
        overridePendingTransition(0,0);
    }

    private void goToGroupReservePage(ReserveItemXmlResponse xmlResponse) {
        Bundle groupBundle = new Bundle();
        groupBundle.putString("imageUrl", mItemDetailImageLink);
        groupBundle.putString("itemTitle", mItemDetailTitle);
        // Passes every reservation input to the group screen along with the title and image.
        groupBundle.putString("bibId", mItemBibId);
        groupBundle.putString("library", mLibrary);
        groupBundle.putString("issue", mIssues);
        groupBundle.putString("selectedLocation", mSelectedLocation);
        groupBundle.putString("selectedExpiryDate", mSelectedExpiryDate);

        String itemNo = "";
        // Only the first sub-item's name is sent; with no sub-items an empty name is passed.
        if(xmlResponse.getSubItemList().getSubItemsItemList().size() > 0){
            itemNo = xmlResponse.getSubItemList().getSubItemsItemList().get(0).getName();
        }
        groupBundle.putString("subItemName", itemNo);

        Intent groupIntent = new Intent(ItemDetailsReservationActivity.this, ItemDetailsReservationGroupActivity.class);
        groupIntent.putExtras(groupBundle);
        groupIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The group screen's answer comes back under REQ_RESERVE_GROUP and triggers a second
        // submission.
        startActivityForResult(groupIntent, REQ_RESERVE_GROUP);
        overridePendingTransition(0,0);
    }

   @Override
    public void onPause() {
        // Closes every dialog, the progress dialog included, whenever the screen pauses, such as
        // when a child screen opens.
        dismissDialog();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending reserve tasks are cancelled through the manager so no completion callback
        // reaches this screen after it is destroyed.
        ReserveItemTaskManager.cancelAll();
        super.onDestroy();
    }
}
