/*
 * Shows the signed-in user's account page, where a saved account can edit its display name,
 * profile picture and default library, and a temporary account can only be kept or logged out. The
 * host activity drives it: onAttach stores the activity, onCreateView finds the views, and
 * onActivityCreated builds the helpers, picks the saved or temporary layout and wires every
 * listener. Work that finishes later comes back through callbacks. These are the sign-in task, the
 * APN token removal task, the dialog helper, the photo or library picker results and the
 * permission result. Settings live in the "app" SharedPreferences and in the mGlobal account
 * store, keyed by library card number.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.LibraryActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.UserListActivity;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTask;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A fragment of a manage account page.
 * <p>
 * This fragment is used for viewing and modifying user's display name, user's profile picture and user's default library.
 * A temporary user (an account that is not saved on the device) can only keep the account or log out.
 *
 */
public class ManageAccountFragment extends Fragment implements SignInTaskInterface, RemoveApnTokenTaskInterface, DialogHelperInterface {

    // Request codes for image selector and library selector
    private static final int SELECT_PHOTO = 100;
    private static final int REQ_CODE_PICK_IMAGE = 100;
    /**
     * Request code for LibraryActivity; onActivityResult matches it to read the chosen default
     * library.
     */
    private static final int REQ_CODE_LIBRARY = 200;

    private static final int RESULT_CANCELED = 1;

    // Call back request code
    private static final int LIBRARY = 200;

    /**
     * Compared with resultCode in onActivityResult; -1 is the same value as Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;

    // Layout
    LinearLayout mSavedAccountLayout;
    private LinearLayout mManageAccountLayout;
    private RelativeLayout mManageAccountOverdueItemMsgLayout;
    private TextView mManageAccountOverdueItemBtn;
    private ImageView mManageAccountOverdueItemCloseBtn;
    EditText mDisplayNameTextView;
    TextView mEditProfilePicTextView;
    TextView mTextProfileLibCard;
    Button mDefaultLibrary;
    ImageView mProfilePicture;
    Button mSaveButton;
    Button mKeepButton;
    Button mDeleteButton;
    Button mDoneButton;
    private Dialog editImageDialog; // Customized alert dialog for editing profile picture
    private Dialog saveAccountDialog; // Alert dialog shown when the display name is empty or already exists
    /**
     * dismissDialog and onAlertDialogCompleted test these dialog fields for null. No code in this
     * class sets them back to null, so once a dialog has been created its field stays non-null.
     */
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mRemoveAccountDialog;
    private AlertDialog mSignInErrorDialog;
    private AlertDialog mRemoveApnTokenErrorDialog;
    private AlertDialog mRemoveSuccessDialog;
    private ProgressDialog mProgressDialog;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private LibraryHelper mLibraryHelper;
    /**
     * Holds the selected default library code. onActivityCreated seeds it with one element from
     * the "defaultLib" preference, it is passed to LibraryActivity as "listSelected", and it is
     * replaced by the "libId" list that comes back.
     */
    ArrayList<String> library;
    private ProgressBar mloadingImage;
    private TextView mloginBtn;
    private ImageView top_bar_save;
    private ImageView btn_user_list;
    private XmlParser mRemoveApnTokenXmlParser;

    // Helpers
    private NetworkHelper mNetworkHelper;
    private HttpClient httpClient;
    private SharedPreferencesHelper mPrefsHelper;
    private SlidingActivity mActivityListener;
    private TimeHelper mTimeHelper;
    private BitmapHelper mBitmapHelper;
    private FileHelper mFileHelper;
    private DialogHelper mDialogHelper;
    // Sign in helper
    private SignInTask mSignInTask;
    private XmlParser mSignInListXmlParser;

    // Global variables
    private HkplMobileGlob mGlobal;
    /**
     * Both preference handles are set in onActivityCreated. The single shared editor is committed
     * after each group of puts, so pending edits from one handler are written by the next commit,
     * wherever that commit happens.
     */
    private SharedPreferences appPrefs;
    private SharedPreferences.Editor editor;
    private boolean mIsLoggedIn; // True if login
    /**
     * Path of the profile picture on show, or "" for the default icon. It is set when a saved
     * picture loads or a new one is picked, cleared by removeProfilePic, and written to
     * "profilePic" again by saveProfile.
     */
    private String filePath = "";

    /**
     * Read from the "lang" preference with "zh_TW" as the fallback. It chooses which library name
     * (English, Simplified or Traditional) is shown on the default library button.
     */
    private String lang;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityListener = (SlidingActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only finds views and sets accessibility labels here. Helpers and listeners are built
        // later in onActivityCreated, so the view fields are set before that method uses them.
        View rootView = inflater.inflate(
                R.layout.fragment_manage_account, container, false);

        // Get layout items
        mManageAccountOverdueItemMsgLayout = (RelativeLayout) rootView.findViewById(R.id.manage_account_overdue_msg_layout);
        mManageAccountOverdueItemBtn = (TextView) rootView.findViewById(R.id.manage_account_overdue_msg_btn);
        mManageAccountOverdueItemCloseBtn = (ImageView) rootView.findViewById(R.id.manage_account_overdue_msg_close_btn);
        // The CURRENT_LANG system parameter, defaulting to "en", chooses a Traditional Chinese or
        // an English content description for the close icon. The same test is repeated for the
        // account list icon below.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            mManageAccountOverdueItemCloseBtn.setContentDescription("關閉");
        }else{
            mManageAccountOverdueItemCloseBtn.setContentDescription("close");
        }

        btn_user_list = (ImageView) rootView.findViewById(R.id.btn_user_list);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            btn_user_list.setContentDescription("帳戶");
        }else{
            btn_user_list.setContentDescription("account");
        }

        mDisplayNameTextView = (EditText) rootView.findViewById(R.id.manage_account_display_name);
        mEditProfilePicTextView = (TextView) rootView.findViewById(R.id.manage_account_edit_profile_textview);
        mTextProfileLibCard = (TextView) rootView.findViewById(R.id.manage_account_saved_lib_card);
        mSaveButton = (Button) rootView.findViewById(R.id.manage_account_save);
        mDeleteButton = (Button) rootView.findViewById(R.id.manage_account_delete);
        mDoneButton = (Button) rootView.findViewById(R.id.manage_account_done);
        mKeepButton = (Button) rootView.findViewById(R.id.manage_account_keep);
        mProfilePicture = (ImageView) rootView.findViewById(R.id.manage_account_profile);
        mDefaultLibrary = (Button) rootView.findViewById(R.id.manage_account_default_library_change);
        mSavedAccountLayout = (LinearLayout) rootView.findViewById(R.id.manage_account_saved_account_fields);
        mManageAccountLayout = (LinearLayout) rootView.findViewById(R.id.manage_account_layout);
        // Hide top bar functions
        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
        // The top bar belongs to the activity, not to this fragment's layout, so the save icon is
        // hidden through the activity's view tree while this page is showing.
        top_bar_save.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Applies the global font size in dip to this page's labels and buttons. Several views are
     * found through the activity, so the method only works once the fragment's view is attached,
     * which is why it runs at the end of onActivityCreated.
     */
    private void updateFontSize() {
        mManageAccountOverdueItemBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ((TextView)mActivityListener.findViewById(R.id.textView1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ((TextView)mActivityListener.findViewById(R.id.manage_account_profile_label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ((TextView)mActivityListener.findViewById(R.id.manage_account_display_name_label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ((TextView)mActivityListener.findViewById(R.id.manage_account_display_name_note)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        ((TextView)mActivityListener.findViewById(R.id.notification_overdue_label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mTextProfileLibCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mEditProfilePicTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mDisplayNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mDefaultLibrary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mKeepButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mDoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mDeleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
        mSaveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
    }

    // Build up the fragment once the activity is created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // Everything in this try block shares one catch that only prints the stack trace. An
            // exception partway through leaves the later listeners unset, though updateFontSize
            // still runs after the block.
            super.onActivityCreated(savedInstanceState);

            // Initialize helpers for use
            mPrefsHelper = new SharedPreferencesHelper();
            appPrefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = appPrefs.edit();
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
            mTimeHelper = new TimeHelper();
            mFragmentHelper = new FragmentHelper();
            mFragmentManager = mActivityListener.getSupportFragmentManager();
            mLibraryHelper = new LibraryHelper();
            mDialogHelper = new DialogHelper(this);
            // The dialog helper gets this fragment as its listener. Pressing Yes or No on this
            // confirm dialog comes back through onConfirmDialogCompleted, and OK on the alert
            // dialogs comes back through onAlertDialogCompleted.
            mRemoveAccountDialog = mDialogHelper.confirmDialog(mActivityListener, "", getString(R.string.manage_account_confirm_remove_acc_label), getString(R.string.manage_account_confirm_remove_acc_yes_btn),
                    getString(R.string.manage_account_confirm_remove_acc_no_btn));
            // Built here but not shown anywhere in this class. It is still non-null from now on,
            // which matters for the last branch in onAlertDialogCompleted.
            mRemoveSuccessDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.manage_account_logout_done), getString(R.string.button_ok_label));
            library = new ArrayList<String>();
            mSignInListXmlParser = new SignInXmlParser();

            mFileHelper = new FileHelper();
            httpClient = HttpUtils.getNewHttpClient();
            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mBitmapHelper = new BitmapHelper();
            mNetworkHelper = new NetworkHelper();
            // Walks the whole account layout so that a touch outside a text box or button hides
            // the soft keyboard.
            setupUI(mManageAccountLayout);
            mRemoveApnTokenXmlParser = new RemoveApnTokenXmlParser();

            // The current card comes from the in-memory account and the saved card from the file
            // cache. When the two differ, the signed-in user is treated as a temporary account
            // that is not saved on the device.
            String currentLibCardNo = mGlobal.mUserAccount.getmLibCardNo();
            String savedLibCardNo = mFileHelper.readCache(mActivityListener,
                    getString(R.string.app_usr_lib_no));
            final String profilePicPath;
            final String defaultLibrary = appPrefs.getString("defaultLib", "");

            mTextProfileLibCard.setText(currentLibCardNo);

            // The list starts with one element even when no default is stored. In that case the
            // element is "", so LibraryActivity receives [""] as its selection.
            library.add(defaultLibrary);

            // The account list icon is shown only when the account store holds at least one user.
            // Its click handler checks the same count again.
            if(mGlobal.MA_UserCnt() == 0) {
                btn_user_list.setVisibility(View.GONE);
            }else{
                btn_user_list.setVisibility(View.VISIBLE);
            }

            // Verify time out for calling API when navigating into this screen
            if (mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
                // The timeout runs only when three things hold: the session has expired, the
                // current card differs from the saved one, and the current card is not empty. For
                // example, an expired session on the saved card itself does not time out here.
                if ((!currentLibCardNo.equals(savedLibCardNo))
                        && !currentLibCardNo.equals("")) { // Do not verify when current account equals to empty and saved account
                    mTimeHelper.timeout(mActivityListener);
                }
            }

            // User is logged in only if a library card number is returned
            if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
                // An empty current card number means no one is signed in. The layout is then made
                // INVISIBLE rather than GONE, so it keeps its space while the auto sign-in below
                // runs.
                mIsLoggedIn = true;
                mManageAccountLayout.setVisibility(View.VISIBLE);
            } else {
                mIsLoggedIn = false;
                mManageAccountLayout.setVisibility(View.INVISIBLE);
            }
            if (mGlobal.showOverdueItemsMessage) {
                mManageAccountOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            } else {
                mManageAccountOverdueItemMsgLayout.setVisibility(View.GONE);
            }

            // Applied to the resources before the title and the later getString calls, so the
            // strings come out in the stored language.
            lang = appPrefs.getString("lang", "zh_TW");

            // Make sure language is switched correctly
            LanguageHelper mLanguageHelper = new LanguageHelper();
            mLanguageHelper.switchLanguage(getResources(), lang);

            ((TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane)).changeTitle(getString(R.string.manage_account_title));
            mActivityListener.hideLoginBtn(true);
            // Styles the buttons and the account list icon through the global helper. This has to
            // run after the view fields are set and mGlobal is loaded.
            SetColorTemplate();

            if (mIsLoggedIn) {
                // Set the name which user has updated before,
                // otherwise the library card number will
                // displayed as the default name

                String storedDisplayName = mGlobal.MA_GetUserDisplayName(currentLibCardNo);

                // Picks the first value that is not empty: the stored display name for this card,
                // then the current card number. For a saved account the current and saved cards
                // are equal, so the last branch shows the same card number.
                if (!storedDisplayName.equals("")) {
                    mDisplayNameTextView.setText(storedDisplayName);
                } else if (!currentLibCardNo.equals(savedLibCardNo)) {
                    mDisplayNameTextView.setText(currentLibCardNo);
                } else {
                    mDisplayNameTextView.setText(savedLibCardNo);
                }

                mDisplayNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);

                // Determine if user is temporary user
                if (!currentLibCardNo.equals(savedLibCardNo)) {
                    // Temporary account: the saved-account fields and the Save button are hidden,
                    // Keep takes the place of Done, and the delete button is relabelled and
                    // rewired as Logout.
                    mSavedAccountLayout.setVisibility(View.GONE);

                    // Show temporary login layout
                    mKeepButton.setVisibility(View.VISIBLE);
                    mDoneButton.setVisibility(View.GONE);
                    mKeepButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The token removal task is only started here; its result is not
                            // awaited. The preferences are written and the timeout and home
                            // redirect run straight after, whatever the task returns.
                            processRemoveApnToken();

                            editor.putString("loginTempLibCardno",
                                    mGlobal.mUserAccount.getmLibCardNo());
                            editor.commit();

                            // Mark the account to be kept for the next login
                            mGlobal.startForLogin = true;
                            mGlobal.defaultKeepAccount = true;

                            mTimeHelper.timeout(mActivityListener);
                            mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
                        }
                    });

                    mSaveButton.setVisibility(View.GONE);
                    mDeleteButton.setText(R.string.manage_account_logout);

                    mDeleteButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clears the temporary card number and display name before the timeout
                            // and home redirect. The token removal task runs in the background,
                            // the same as for Keep.
                            processRemoveApnToken();

                            editor.putString("loginTempLibCardno", "");
                            editor.putString("displayName", "");
                            editor.commit();

                            mTimeHelper.timeout(mActivityListener);
                            mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);

                        }
                    });
                    // Returning here skips the rest of the method. The Logout listener set just
                    // above stays on the delete button, because the later remove-account listener
                    // is never attached. The profile picture, default library, other listeners,
                    // lastActiveTime update and updateFontSize are skipped too.
                    return;
                } else {
                    mDoneButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Saves and then navigates only when the trimmed name is not empty and
                            // saveProfile reports a successful commit. A duplicate name shows
                            // saveProfile's own error dialog and keeps the user on this page.
                            if (!mDisplayNameTextView.getText().toString().trim().equals("")) {
                                // Save changes of fields apart from the default library
                                if (saveProfile() == false) {
                                    return;
                                }

                                // Replace the current fragment with the navigation menu fragment
                                mGlobal.mFragmentManager
                                        .beginTransaction()
                                        .replace(R.id.leftpane, new NavigationMenuFragment(),
                                                "NAVIGATION_MENU_TAG")
                                        .commit();

                                // Back to the home page
                                mFragmentHelper.removeAllBackStack(mFragmentManager);
                                // The back stack is cleared first, so Back from the new home page
                                // does not return to this account page. targetTag is then set so
                                // the menu marks home as selected.
                                mFragmentManager.beginTransaction().replace(R.id.rightpane, new HomeFragment(), "HOME_TAG")
                                        .commit();

                                // Update menu state
                                mActivityListener.targetTag = "HOME_TAG";
                            } else {
                                saveAccountDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_signin_display_name),
                                        getString(R.string.button_ok_label));
                                saveAccountDialog.show();
                                TextView tv = (TextView) saveAccountDialog.findViewById(android.R.id.message);

                                float density = getResources().getDisplayMetrics().density;
                                // The dimension in pixels is cut to an int and then divided by the
                                // density to give dp. For example, 27.6 px at density 2.0 becomes
                                // 27 / 2.0 = 13.5 dp for the message and the button.
                                float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                                Button btn = (Button) saveAccountDialog.findViewById(android.R.id.button1);
                                btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                            }
                        }
                    });
                    // When the account store has users, a picture is shown only if the store holds
                    // one for this card. Even then the file path is read from the "profilePic"
                    // preference. With no stored users the preference alone decides. A bitmap that
                    // cannot be decoded leaves the default image.
                    if (mGlobal.MA_UserCnt() > 0) {

                        String LibCardNo = mGlobal.mUserAccount.getmLibCardNo();

                        if (!mGlobal.MA_GetUserPic(LibCardNo).equals("")) {
                            //Load saved picture
                            profilePicPath = appPrefs.getString("profilePic", "");
                            filePath = profilePicPath;
                            if (!profilePicPath.equals("")) {
                                Bitmap profilePicBitmap = BitmapHelper.decodeSampledBitmapFromFile(
                                        profilePicPath, 100, 100);
                                if (profilePicBitmap != null) {
                                    mProfilePicture.setImageBitmap(profilePicBitmap);
                                }
                            }
                        }
                    } else {
                        // Load saved picture
                        if (!appPrefs.getString("profilePic", "").equals("")){
                            profilePicPath = appPrefs.getString("profilePic", "");
                            filePath = profilePicPath;
                            if (!profilePicPath.equals("")) {
                                Bitmap profilePicBitmap = BitmapHelper.decodeSampledBitmapFromFile(
                                        profilePicPath, 100, 100);
                                if (profilePicBitmap != null) {
                                    mProfilePicture.setImageBitmap(profilePicBitmap);
                                }
                            }
                        }
                    }

                    // Load default library
                    if (!defaultLibrary.equals("")) {
                        // The stored library code is first mapped to a short code, then to its
                        // information entry. "en" shows the English name, "zh_CN" shows the
                        // Simplified name, and any other value shows the Traditional name.
                        String shortCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(defaultLibrary);
                        if(lang.equals("en")){
                            mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getEnName());
                        }else if(lang.equals("zh_CN")){
                            mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getScName());
                        }else{
                            mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getTcName());
                        }
                        mDefaultLibrary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) HkplMobileGlob.fontSize);
                    }
                }
            } else {
                // Not signed in: if a saved card exists in the cache, it signs in again with the
                // "tmp_key" value from the "MY_SHARED_PREF" preferences. Otherwise the user is
                // sent to the home page.
                if (!mFileHelper.readCache(mActivityListener,
                        getString(R.string.app_usr_lib_no)).equals("")) { // Sign in again with the saved account

                    SharedPreferences prefs = mActivityListener.getApplicationContext().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                    String tmpkey = prefs.getString("tmp_key", "");

                    // On success, onSignInTaskCompleted swaps in a new ManageAccountFragment,
                    // which then finds a card number and takes the signed-in branch.
                    processLogin(mFileHelper.readCache(mActivityListener,
                            getString(R.string.app_usr_lib_no)), tmpkey, "Y");
                } else {
                    mTimeHelper
                            .redirectToHomeForGuestOrTimeout(mActivityListener);
                }
            }

            // Display user remove dialog when delete button is clicked
            mDeleteButton
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog has to be shown before findViewById can return its
                            // message and button views. The text sizes are therefore set after
                            // show().
                            mRemoveAccountDialog.show();

                            TextView tv = (TextView) mRemoveAccountDialog.findViewById(android.R.id.message);
                            Button btnYes = (Button) mRemoveAccountDialog.findViewById(android.R.id.button1);
                            Button btnNo = (Button) mRemoveAccountDialog.findViewById(android.R.id.button2);

                            float density = getResources().getDisplayMetrics().density;
                            float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                            btnYes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                            btnNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                        }
                    });
            btn_user_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing while the account store is empty, which matches the icon being
                    // GONE in that state.
                    if(mGlobal.MA_UserCnt() == 0) {
                        return;
                    }
                    Intent intent = new Intent(mActivityListener, UserListActivity.class);
                    Bundle bundle = new Bundle();

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            mTextProfileLibCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disable the text view when there is no user account
                    if(mGlobal.MA_UserCnt() == 0) {
                        return;
                    }
                    Intent intent = new Intent(mActivityListener, UserListActivity.class);
                    Bundle bundle = new Bundle();

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

            // Overdue Items Message
            mManageAccountOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checkout
                    Bundle bundle = new Bundle();
                    // Opens the checkouts page with the overdue flag set, clears the global flag
                    // so the message is not shown again, and empties the back stack before the
                    // replace.
                    bundle.putBoolean("highlightOverdue", true);
                    Fragment fragment = new CheckoutsMainFragment();
                    fragment.setArguments(bundle);

                    mGlobal.showOverdueItemsMessage = false;
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, fragment, "CHECKOUT_TAG")
                            .commit();

                    // Update menu state
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mManageAccountOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mManageAccountOverdueItemMsgLayout.setVisibility(View.GONE);
                    // Clearing the global flag keeps the message hidden the next time this page is
                    // built, not only in the current view.
                    mGlobal.showOverdueItemsMessage = false;
                }
            });

            mDisplayNameTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    // Returning false lets the default Done action run as well, such as closing
                    // the keyboard. An empty or all-space name is not saved and no dialog is
                    // shown.
                    if (actionId == EditorInfo.IME_ACTION_DONE) { // Save when the done key is pressed
                        if (!mDisplayNameTextView.getText().toString().trim()
                                .equals("")) {
                            saveProfile();
                        }
                    }
                    return false;
                }

            });

            mSaveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Save only when the display name is not empty
                    if (!mDisplayNameTextView.getText().toString().trim().equals("")) {
                        // The result of saveProfile is ignored here. On success the page stays
                        // open, unlike the Done button.
                        saveProfile();
                    }
                }
            });

            mEditProfilePicTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showEditImageDialog();
                }
            });

            mDefaultLibrary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Bundle for launching LibraryActivity via intent
                    bundle.putString("libActivityTitle", "");
                    // Opens the picker in single-select mode with the current choice marked. The
                    // "onlyShowY" flag is passed as true, and the result comes back under
                    // REQ_CODE_LIBRARY.
                    bundle.putStringArrayList("listSelected", library);
                    bundle.putBoolean("listMultiSelectMode", false);
                    bundle.putBoolean("onlyShowY", true);

                    Intent intent = new Intent(mActivityListener, LibraryActivity.class);

                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, REQ_CODE_LIBRARY);
                    mActivityListener.overridePendingTransition(0, 0);

                }
            });

            // Update last clicked time
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        } catch (Exception e) {
            // Errors are only logged. updateFontSize below sits outside the try, so it still runs
            // after a failure, unless the temporary-account branch has already returned.
            e.printStackTrace();
        }

        // Runs last so that every view it resizes has been found and shown.
        updateFontSize();
    }

    /*
     * Process auto sign in request
    */

    private void processLogin(String libraryCard, String password, String expandType) {

        // Shows the loading indicator until onSignInTaskCompleted or onSignInTaskFailed hides it.
        // onDestroy cancels the task.
        String macAddress = appPrefs.getString("lcsdMacAddress", "");
        // Both device values come from the "app" preferences, with "" when missing. They are
        // passed to the sign-in task along with the old and new APN tokens.
        String devicePkey = appPrefs.getString("devicePkey", "");

        // The third argument is fixed at "Y" whatever expandType holds. The endpoint is the server
        // path joined with the sign-in path. Results arrive in onSignInTaskCompleted or
        // onSignInTaskFailed.
        SignInTaskManager.startSignInTask(libraryCard, password, "Y", getString(R.string.api_device_type),
                mGlobal.oldApnToken, mGlobal.newApnToken, expandType, getString(R.string.language_code),
                "", macAddress, getString(R.string.api_server_path) + getString(R.string.api_signin_path), this, devicePkey, "N");
        mloadingImage.setVisibility(View.VISIBLE);
        mloginBtn.setVisibility(View.INVISIBLE);

    }

    /**
     * On API 33 and above it checks READ_MEDIA_IMAGES; below that it checks
     * WRITE_EXTERNAL_STORAGE. When the permission is missing it asks for it with request code 1
     * and returns false, and the picker is then opened from onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(mActivityListener, Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("my library","Permission is granted");
                return true;
            } else {

                Log.v("my library","Permission is revoked");
                // The request is made through the fragment, so the answer comes to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(mActivityListener, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("my library","Permission is granted");
                return true;
            } else {

                Log.v("my library","Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. Any result whose first permission was granted opens the
        // image picker with SELECT_PHOTO, and an empty result array does nothing.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            mActivityListener.overridePendingTransition(0, 0);
        }
    }


    private void showEditImageDialog() {
        // A custom dialog with its own layout. The window dims what is behind it by half
        // (dimAmount 0.5) while it is open.
        editImageDialog = new Dialog(mActivityListener, R.style.manage_account_edit_image_dialog);
        editImageDialog.setContentView(R.layout.dialog_manage_account_edit_image);

        WindowManager.LayoutParams wl = editImageDialog.getWindow().getAttributes();
        wl.dimAmount = 0.5f;
        editImageDialog.getWindow().setAttributes(wl);
        editImageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Back and outside taps do not close it, so only its three buttons dismiss it.
        editImageDialog.setCancelable(false);

        editImageDialog.show();

        Button editImageChange = (Button) editImageDialog.findViewById(R.id.manage_account_edit_image_change_btn);

        editImageChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Check storage permission
                if(isStoragePermissionGranted()) {
                    // The picker is started only when permission is already granted. Otherwise the
                    // permission prompt is already showing and the picker opens after the user
                    // grants it.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                    mActivityListener.overridePendingTransition(0, 0);
                }
                // dismissDialog closes every dialog this fragment tracks, not only the edit image
                // dialog.
                dismissDialog();
            }
        });

        Button editImageRemove = (Button) editImageDialog.findViewById(R.id.manage_account_edit_image_remove_btn);

        editImageRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeProfilePic();
                dismissDialog();

            }
        });

        Button editImageCancel = (Button) editImageDialog.findViewById(R.id.manage_account_edit_image_cancel_btn);

        editImageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

    }

    /**
     * Signs this device out on the server. When there is a connection, a progress dialog stays up
     * until one of the remove token callbacks calls dismissDialog. With no connection, only the
     * error dialog is shown and no task starts.
     */
    private void processRemoveApnToken() {
        // Check if the device is connected to network
        if (mNetworkHelper
                .isNetworkConnected(mActivityListener)) {
            // Stored in mProgressDialog so that dismissDialog, which the task callbacks and
            // onPause call, can close it.
            mProgressDialog = ProgressDialog
                    .show(mActivityListener, "",
                            getString(R.string.msg_loading_label));

            String macAddress = appPrefs.getString("lcsdMacAddress", "");
            String devicePkey = appPrefs.getString("devicePkey", "");

            // Start the sign out task
            RemoveApnTokenTaskManager.startRemoveApnTokenTask(
                    mGlobal.mUserAccount.getmLibCardNo(),
                    mGlobal.mUserAccount.getmEncryptedPassword(),
                    mGlobal.newApnToken,
                    macAddress,
                    getString(R.string.api_server_path)
                            + getString(R.string.api_signout_path), this, devicePkey);


        } else {
            // The network error dialog is created again on every call, replacing the field. OK on
            // it comes back through onAlertDialogCompleted.
            mNetworkErrorDialog = mDialogHelper
                    .alertDialog(mActivityListener,
                            getString(R.string.msg_no_connection_label),
                            getString(R.string.button_ok_label));

            mNetworkErrorDialog.show();

            TextView tv = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);

            float density = getResources().getDisplayMetrics().density;
            float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
            Button btn = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
        }
    }

    // Remove existing picture
    private void removeProfilePic() {
        // Set default profile picture
        filePath = "";
        // Resets both copies of the picture setting. The preference gets "" and the account store
        // drops the picture for the current card, so both load paths in onActivityCreated fall
        // back to the default icon.
        mProfilePicture.setImageDrawable(mActivityListener.getResources().getDrawable(
                R.drawable.icon_profile));
        editor.putString("profilePic", filePath);
        editor.commit();

        String dbKey = mGlobal.mUserAccount.getmLibCardNo();
        // The current card number is the key for the picture in the account store.
        mGlobal.MA_RemoveUserPic(dbKey);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the two requests this fragment starts. Each case catches every exception and
        // logs it, so a null data intent or a failed query leaves the page unchanged apart from
        // any steps that already ran.
        switch (requestCode) {
            case SELECT_PHOTO:
                try {
                    if (resultCode == RESULT_OK) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Gets a file path from the MediaStore DATA column for the picked URI. The
                        // path is then used for decoding, for the preference and for the account
                        // store. The cursor is closed in finally even if reading the column
                        // throws.
                        Cursor cursor = mActivityListener.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex); // Save image path as string
                        } finally {
                            cursor.close();
                        }
                        // Decodes a sampled bitmap for a 100 by 100 target. The new path is
                        // committed to "profilePic" and added to the account store straight away,
                        // before any Save.
                        Bitmap profilePicBitmap = BitmapHelper.decodeSampledBitmapFromFile(
                                filePath, 100, 100);
                        mProfilePicture.setImageBitmap(profilePicBitmap);
                        editor.putString("profilePic", filePath);
                        editor.commit();

                        String dbKey = mGlobal.mUserAccount.getmLibCardNo();
                        mGlobal.MA_AddUserPic(dbKey, filePath);

                    }
                } catch (Exception e) {
                    Log.e("SelectPhoto", e.toString());
                }

                break;

            // Get the default library from library activity
            case REQ_CODE_LIBRARY:
                try{
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        // The whole list is replaced by the returned one. Only its first element
                        // is used. The preference is written only when that code maps to a short
                        // code; an unknown code leaves the button text and the preference
                        // unchanged.
                        library = bundle.getStringArrayList("libId");
                        if (library != null && library.size() > 0) {
                            String libCode = library.get(0);
                            String shortCode = mGlobal.libraryInformationXmlResponse.getLibraryCodeShortCodeMap().get(libCode);
                            if(shortCode != null) {
                                if (lang.equals("en")) {
                                    mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getEnName());
                                } else if (lang.equals("zh_CN")) {
                                    mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getScName());
                                } else {
                                    mDefaultLibrary.setText(mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().get(shortCode).getTcName());
                                }
                                editor.putString("defaultLib", library.get(0));
                            }
                        }
                    }
                    // Committed even when the result is not OK. In that case it flushes whatever
                    // the shared editor already holds.
                    editor.commit();
                }catch(Exception e){
                    Log.e("SelectPhoto", e.toString());
                }
                break;
        }
    }

    /**
     * Closes every tracked dialog that has been created, whether it is showing or not. Fields stay
     * set afterwards, so later null checks still see these dialogs.
     */
    private void dismissDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog.dismiss();

        if (mRemoveApnTokenErrorDialog != null)
            mRemoveApnTokenErrorDialog.dismiss();

        if (editImageDialog != null)
            editImageDialog.dismiss();

        if (mRemoveAccountDialog != null)
            mRemoveAccountDialog.dismiss();

        if (saveAccountDialog != null)
            saveAccountDialog.dismiss();

        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
        }

    }


    @Override
    public void onSignInTaskCompleted(String response) {
        // Set user account to global
        // Go to manage account page if login is successful
        // Otherwise, show messages according to different error codes
        if (this.getView() != null) {
            // Callbacks are ignored once the view is gone. On a successful parse with an empty
            // error, the account is set and this page is rebuilt with a new ManageAccountFragment
            // on a cleared back stack.
            mloadingImage.setVisibility(View.INVISIBLE);
            try {
                SignInXmlResponse signInXmlResponse = (SignInXmlResponse) mSignInListXmlParser
                        .parse(response);
                // An empty error string means success. The XML parser result is cast to
                // SignInXmlResponse, so the parser built in onActivityCreated must be a
                // SignInXmlParser.
                if (signInXmlResponse.getError().equals("")) {
                    mGlobal.mUserAccount.setUserAccount(signInXmlResponse.getUser(),
                            signInXmlResponse.getPassword());
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, new ManageAccountFragment(), "MANAGE_ACCOUNT_TAG").commit();

                    // Update menu state
                    mActivityListener.targetTag = "MANAGE_ACCOUNT_TAG";

                } else {

                    // Show error messages according to different error codes
                    if (signInXmlResponse.getError().contains(
                            getString(R.string.error_el1))) {
                        // The checks run in order using contains. The el1 code gives the lost-card
                        // message, e01 gives the invalid-account message, and every other code,
                        // including e02 and e03, gives the retry message. OK on any of them comes
                        // back through onAlertDialogCompleted and sends the user home.
                        mSignInErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_lost_card_account_label),
                                        getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().contains(
                            getString(R.string.error_e01))) {
                        mSignInErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_invalid_account_label),
                                        getString(R.string.button_ok_label));
                    } else if (signInXmlResponse.getError().contains(
                            getString(R.string.error_e02))) {
                        mSignInErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_retry_label),
                                        getString(R.string.button_ok_label));

                    } else if (signInXmlResponse.getError().contains(
                            getString(R.string.error_e03))) {
                        mSignInErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_retry_label),
                                        getString(R.string.button_ok_label));
                    } else {
                        mSignInErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_retry_label),
                                        getString(R.string.button_ok_label));
                    }

                    mSignInErrorDialog.show();

                    TextView tv = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);

                    float density = getResources().getDisplayMetrics().density;
                    float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                    Button btn = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);

                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A response that cannot be parsed shows the retry dialog without the font
                // resizing used on the other paths.
                mSignInErrorDialog = mDialogHelper
                        .alertDialog(mActivityListener,
                                getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                mSignInErrorDialog.show();
            } catch (IOException e) {
                // An IOException is only logged. The loading indicator is already hidden, so the
                // page stays as it is with no dialog.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSignInTaskFailed(String error) {
        if (this.getView() != null) {
            // Hides the spinner and shows the retry dialog. Its OK goes through
            // onAlertDialogCompleted, where a non-null mSignInErrorDialog redirects home.
            mloadingImage.setVisibility(View.INVISIBLE);
            // The cause of the failure is unknown, so prompt user to retry
            mSignInErrorDialog = mDialogHelper
                    .alertDialog(mActivityListener,
                            getString(R.string.msg_retry_label),
                            getString(R.string.button_ok_label));

            mSignInErrorDialog.show();

            TextView tv = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);

            float density = getResources().getDisplayMetrics().density;
            float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
            Button btn = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
        }
    }

    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof  Button)) {

            // Every view except EditText and Button gets a listener that hides the keyboard. The
            // listener returns false so the touch still reaches the view's normal handling, such
            // as clicks.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursion covers nested layouts, so each descendant of the root gets the same
            // treatment, wherever it sits in the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    private void hideSoftKeyboard() {
        // Only acts when the focused view is an EditText. The keyboard is closed through that
        // view's window token.
        if(mActivityListener.getCurrentFocus()!=null && mActivityListener.getCurrentFocus() instanceof EditText) {
            InputMethodManager inputMethodManager = (InputMethodManager) mActivityListener.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mActivityListener.getCurrentFocus().getWindowToken(), 0);
            if (!mDisplayNameTextView.getText().toString().trim().equals("")) {
            }
        }
    }
    
    /**
     * Returns true only when the name is not a duplicate and the preference commit succeeds. The
     * name is saved untrimmed, so "  Ann " is stored with its spaces, even though callers only
     * check that the trimmed text is not empty.
     */
    private boolean saveProfile() {
        String displayName = mDisplayNameTextView.getText().toString();
        String dbKey = mGlobal.mUserAccount.getmLibCardNo();
        boolean saved = false;

        // The check passes the current card as well as the name, so the account store decides
        // whether another card already uses this name.
        if (mGlobal.MA_CardNameExists(dbKey, displayName)) {
            AlertDialog cardNameErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.msg_display_name_exists_error), getString(R.string.button_ok_label));
            // Keeping the error dialog in saveAccountDialog lets dismissDialog and
            // onAlertDialogCompleted close it.
            saveAccountDialog = cardNameErrorDialog;
            cardNameErrorDialog.show();

            TextView tv = (TextView) cardNameErrorDialog.findViewById(android.R.id.message);

            float density = getResources().getDisplayMetrics().density;
            float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;

            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);

            Button btn = (Button) cardNameErrorDialog.findViewById(android.R.id.button1);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);

        } else {
            //Save changes to database

            mGlobal.MA_UpdateUserName(dbKey, displayName);

            //Save changes to shared preferences
            editor.putString("displayName",
                    displayName);
            editor.putString("profilePic", filePath);
            // The display name and the current picture path are committed together. The commit
            // result becomes the return value.
            saved = editor.commit();
        }

        return saved;

    }

    @Override
    public void onConfirmDialogCompleted(boolean status) {
        // Yes on the remove account dialog starts the server sign-out. The account is only deleted
        // from the device once onRemoveApnTokenTaskCompleted gets an empty error.
        if (status) {
            if (mRemoveAccountDialog != null) {
                // Yes button is clicked
                processRemoveApnToken();

            }

        } else {
            // No closes every tracked dialog, including the remove account confirmation itself.
            dismissDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pending sign-out tasks are cancelled, so their callbacks may never arrive after this
        // point.
        RemoveApnTokenTaskManager.cancelAll();

        // Hides the spinner so it is not left showing when the page comes back.
        if (mloadingImage.getVisibility() == View.VISIBLE) mloadingImage.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending sign-in tasks are cancelled, so their callbacks may never arrive after this
        // point.
        SignInTaskManager.cancelAll();
    }

    /**
     * The first non-null dialog field decides the action. Because mSignInErrorDialog is never set
     * back to null, every alert closed after a sign-in error sends the user home. The last branch
     * only runs when the other four fields are still null.
     */
    @Override
    public void onAlertDialogCompleted() {

        // Handle dialog actions on fragment level if alert dialogs on this fragment are displayed

        if (mSignInErrorDialog != null) {
            mSignInErrorDialog.dismiss();
            mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);

        } else if (saveAccountDialog != null) {
            saveAccountDialog.dismiss();
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        } else if (mRemoveApnTokenErrorDialog != null) {
            mRemoveApnTokenErrorDialog.dismiss();
        } else if(mRemoveSuccessDialog != null){
            // This branch dismisses nothing; it only sends the user home.
            mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
        }

    }

    @Override
    public void onRemoveApnTokenTaskCompleted(String response) {
        // Go to home page if logout is successful
        // Otherwise show error msg
        if (this.getView() != null) {

            try {
                // Closes the progress dialog before parsing, so it also closes on the error paths
                // below.
                dismissDialog();
                RemoveApnTokenXmlResponse xmlResponse = (RemoveApnTokenXmlResponse) mRemoveApnTokenXmlParser
                        .parse(response);
                if (xmlResponse.getError().equals("")) {

                    // On success the user is removed from the account store and the device account
                    // data is cleared before going home. This path serves both removing a saved
                    // account and the temporary account flows.
                    mGlobal.MA_RemoveUser(mGlobal.mUserAccount.getmLibCardNo());

                    // Use for both manage acc page and keep temporary acc page
                    mTimeHelper.deleteAccountFromDevice(mActivityListener);
                    mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);

                } else {

                    // The error codes are checked with contains in order. e01 shows the
                    // invalid-account message; e02, e03 and any other code show the retry message.
                    if (xmlResponse.getError().contains(
                            getString(R.string.error_e01))) {
                        mRemoveApnTokenErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_invalid_account_label),
                                        getString(R.string.button_ok_label));

                    } else if (xmlResponse.getError().contains(
                            getString(R.string.error_e02))) {

                        mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(
                                mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else if (xmlResponse.getError().contains(
                            getString(R.string.error_e03))) {

                        mRemoveApnTokenErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_retry_label),
                                        getString(R.string.button_ok_label));

                    } else {

                        mRemoveApnTokenErrorDialog = mDialogHelper
                                .alertDialog(mActivityListener,
                                        getString(R.string.msg_retry_label),
                                        getString(R.string.button_ok_label));

                    }

                    mRemoveApnTokenErrorDialog.show();

                    TextView tv = (TextView) mRemoveApnTokenErrorDialog.findViewById(android.R.id.message);

                    float density = getResources().getDisplayMetrics().density;
                    float dpConverted = (int)getResources().getDimension(R.dimen.cust_font_size_mid)/density;
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                    Button btn = (Button) mRemoveApnTokenErrorDialog.findViewById(android.R.id.button1);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpConverted);
                }

            } catch (XmlPullParserException e) {
                e.printStackTrace();
                mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(
                        mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));

                mRemoveApnTokenErrorDialog.show();
            } catch (IOException e) {
                // An IOException is only logged. The progress dialog was already dismissed, so no
                // further feedback is shown.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRemoveApnTokenTaskFailed(String error) {
        if (this.getView() != null) {
            // Closes the progress dialog before showing a retry alert, which is handled in
            // onAlertDialogCompleted.
            dismissDialog();
            mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(
                    mActivityListener, getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));

            mRemoveApnTokenErrorDialog.show();
        }
    }

    // Dismiss dialog when in background
    @Override
    public void onPause() {
        super.onPause();
        // Every tracked dialog, including a running progress dialog, is closed when the fragment
        // pauses. A remove token result that arrives later shows its own dialog.
        dismissDialog();
    }

    public void SetColorTemplate(){
        // Every button is styled with the same "N" argument. The account list icon is styled
        // through a separate global helper.
        mGlobal.MA_SetBtnBackground(mSaveButton, "N");
        mGlobal.MA_SetBtnBackground(mDeleteButton, "N");
        mGlobal.MA_SetBtnBackground(mDoneButton, "N");
        mGlobal.MA_SetBtnBackground(mKeepButton, "N");
        mGlobal.MA_SetUserListImg(btn_user_list);
    }
}
