/*
 * Shows and saves push-notification preferences, with a full set of options for a signed-in user
 * and only the library news option for everyone else. onAttach keeps the host SlidingActivity,
 * onCreateView finds the views, and onActivityCreated reads the "app" SharedPreferences, ticks
 * each checkbox from a stored "Y"/"N" value and wires the click listeners. Clicks copy each
 * checkbox into a matching mSelected string, and Confirm sends those strings through a background
 * task manager with this fragment as the callback. Only a reply with no error writes them back to
 * prefs, while an error reply reloads the checkboxes from prefs, so prefs keep the last settings
 * the server accepted.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.SegmentedControlButton;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationForGuestTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationForGuestTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.UpdateNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.UpdateNotificationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.UpdateNotificationXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment is its own callback for the signed-in and guest update tasks and for DialogHelper,
 * so every reply and dialog event comes back through the overridden methods below.
 */
@SuppressWarnings("WeakerAccess")
public class NotificationSettingsFragment extends Fragment implements UpdateNotificationTaskInterface, UpdateNotificationForGuestTaskInterface, DialogHelperInterface{

    /**
     * Host activity, set in onAttach; used for view lookup, prefs, the fragment manager and as the
     * context of every dialog.
     */
    private SlidingActivity mActivityListener;
    private FragmentManager mFragmentManager;
    private FragmentHelper mFragmentHelper;
    private TimeHelper mTimeHelper;
    /**
     * These three views live in the activity's top bar, not in this fragment's layout, so they are
     * looked up on mActivityListener.
     */
    private ProgressBar mloadingImage;
    private TextView mloginBtn;
    private ImageView top_bar_save;
    private DialogHelper mDialogHelper;
    /**
     * Most recent dialog of each kind; dismissDialog closes whichever are set. The fields are only
     * reassigned, never cleared to null.
     */
    private ProgressDialog mProgressDialog;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mUpdateNotificationErrorDialog;
    private NetworkHelper mNetworkHelper;
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * Both point at the "app" preferences file and are set in onActivityCreated; every read and
     * save of notification options goes through them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Language read from prefs with default "zh_TW"; it switches the resources and sets the reply
     * language sent with each update.
     */
    private String lang;
    private HkplMobileGlob mGlobal;
    private CheckBox mLibraryNewsCheckBox;
    private CheckBox mOverdueCheckbox;
    private CheckBox mItemReserveCheckbox;
    private CheckBox mPickupCheckbox;
    private CheckBox mDueDateCheckbox;
    /**
     * Day choices in layout order day1, day2, day3; index 0 is the fallback when due date is
     * ticked and no day is chosen.
     */
    private ArrayList<RadioButton> mDayButtonList;
    private RelativeLayout mOverdueItemMsgLayout;
    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;
    private Button mBtnConfirm;
    private LinearLayout notificationDayLayout;
    private LinearLayout notificationSaveAccountLayout;
    private LinearLayout mNotificationSignInLayout;
    private Button mNotificationSignInButton;
    /**
     * Current choices sent on Confirm: "Y" or "N" for each checkbox, and the chosen day button's
     * text for mSelectedDay. They start empty, are filled from prefs by updateLayoutValue and
     * updateLayoutValueForGuest, and then change with clicks.
     */
    private String mSelectedOverdue = "";
    private String mSelectedItemReserve = "";
    private String mSelectedPickup = "";
    private String mSelectedDueDate = "";
    private String mSelectedDay = "";
    private String mSelectedLibraryNews = "";
    /**
     * Shared by both completion callbacks; its parse result is cast to
     * UpdateNotificationXmlResponse.
     */
    private XmlParser mUpdateNotificationXmlParser;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a SlidingActivity; any other activity makes the cast fail and a
        // ClassCastException leaves this method, so later callbacks can rely on mActivityListener.
        try{
            this.mActivityListener = (SlidingActivity) activity;
        }catch(ClassCastException e){
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built fresh for each new view, so a re-created view does not keep buttons from an older
        // layout.
        mDayButtonList = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        mLibraryNewsCheckBox = view.findViewById(R.id.notification_library_news_checkbox);
        mOverdueCheckbox = view.findViewById(R.id.notification_overdue_checkbox);
        // Content descriptions follow CURRENT_LANG from SysParams (default "en"), not the "lang"
        // preference read later; "zh_TW" selects the Chinese text and any other value the English
        // one.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            mOverdueCheckbox.setContentDescription("選擇");
        }else{
            mOverdueCheckbox.setContentDescription("check");
        }
        mItemReserveCheckbox = view.findViewById(R.id.notification_item_reserve_checkbox);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            mItemReserveCheckbox.setContentDescription("選擇");
        }else{
            mItemReserveCheckbox.setContentDescription("check");
        }
        mPickupCheckbox = view.findViewById(R.id.notification_pickup_checkbox);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            mPickupCheckbox.setContentDescription("選擇");
        }else{
            mPickupCheckbox.setContentDescription("check");
        }
        mDueDateCheckbox = view.findViewById(R.id.notification_due_date_checkbox);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            mDueDateCheckbox.setContentDescription("選擇");
        }else{
            mDueDateCheckbox.setContentDescription("check");
        }
        // The day buttons are kept in a list so updateLayoutValue and the due date listener can
        // match and pick them by their label text.
        mDayButtonList.add((RadioButton) view.findViewById(R.id.notification_day1_btn));
        mDayButtonList.add((RadioButton) view.findViewById(R.id.notification_day2_btn));
        mDayButtonList.add((RadioButton) view.findViewById(R.id.notification_day3_btn));
        mOverdueItemMsgLayout = view.findViewById(R.id.notification_overdue_msg_layout);
        mOverdueItemBtn = view.findViewById(R.id.notification_overdue_msg_btn);
        mOverdueItemCloseBtn = view.findViewById(R.id.notification_overdue_msg_close_btn);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            mOverdueItemCloseBtn.setContentDescription("關閉");
        }else{
            mOverdueItemCloseBtn.setContentDescription("close");
        }
        mBtnConfirm = view.findViewById(R.id.btnConfirm);

        // notificationDayLayout is shown or hidden together with the due date checkbox.
        notificationDayLayout = view.findViewById(R.id.notification_day_layout);
        notificationSaveAccountLayout = view.findViewById(R.id.notification_save_account_layout);
        mNotificationSignInLayout = view.findViewById(R.id.notification_login_linearlayout);
        mNotificationSignInButton = view.findViewById(R.id.notification_signin_button);

        // top_bar_save belongs to the activity, so it is found there; it is hidden on this screen,
        // where saving goes through mBtnConfirm.
        top_bar_save = mActivityListener.findViewById(R.id.top_bar_save);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            top_bar_save.setContentDescription("儲存");
        }else{
            top_bar_save.setContentDescription("save");
        }

        top_bar_save.setVisibility(View.GONE);

        return view;
    }

    /**
     * Sets each label and button to HkplMobileGlob.fontSize in dp. The views are found through the
     * activity, so this fragment's view must already be attached, which is why onActivityCreated
     * calls this last.
     */
    private void updateFontSize(){

        TextView libNotificationLabel = (TextView)mActivityListener.findViewById(R.id.textView1);
        setFont(libNotificationLabel);

        // Library News Section
        TextView libNewsLabel = (TextView)mActivityListener.findViewById(R.id.notification_library_news_label);
        setFont(libNewsLabel);

        TextView notifiyMsgLabel = (TextView)mActivityListener.findViewById(R.id.notification_login_msg_label);
        setFont(notifiyMsgLabel);

        // Due Date Section
        TextView dueDateLabel = (TextView)mActivityListener.findViewById(R.id.notification_due_date_label);
        setFont(dueDateLabel);

        TextView dueDateDesc = (TextView)mActivityListener.findViewById(R.id.notification_due_date_description);
        setFont(dueDateDesc);

        TextView dayLabel = (TextView)mActivityListener.findViewById(R.id.notification_day_label);
        setFont(dayLabel);

        SegmentedControlButton dayButton1 = (SegmentedControlButton)mActivityListener.findViewById(R.id.notification_day1_btn);
        setFont(dayButton1);

        SegmentedControlButton dayButton2 = (SegmentedControlButton)mActivityListener.findViewById(R.id.notification_day2_btn);
        setFont(dayButton2);

        SegmentedControlButton dayButton3 = (SegmentedControlButton)mActivityListener.findViewById(R.id.notification_day3_btn);
        setFont(dayButton3);

        // Overdue Section
        TextView overDueLabel = (TextView)mActivityListener.findViewById(R.id.notification_overdue_label);
        setFont(overDueLabel);

        // Item Ready Section
        TextView pickupLabel = (TextView)mActivityListener.findViewById(R.id.notification_pickup_label);
        setFont(pickupLabel);

        TextView pickupDesc = (TextView)mActivityListener.findViewById(R.id.notification_pickup_description);
        setFont(pickupDesc);

        // Item Reserve Section
        TextView itemReservedLabel = (TextView)mActivityListener.findViewById(R.id.notification_item_reserve_label);
        setFont(itemReservedLabel);

        TextView itemReservedDesc = (TextView)mActivityListener.findViewById(R.id.notification_item_reserve_description);
        setFont(itemReservedDesc);

        setFont(mOverdueItemBtn);
        setFont(mNotificationSignInButton);
        setFont(mBtnConfirm);
    }

    /**
     * The size is in density-independent pixels, so a fontSize of 16 gives the same physical text
     * size on any screen density.
     */
    private void setFont(TextView view){
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * Same as the TextView overload; Java picks this one when the argument's static type is
     * Button, as with mBtnConfirm.
     */
    private void setFont(Button view){
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * Function must be called after the Fragment view is completely rendered
     * Put all code which involves View rendering here
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // All setup up to the last-active time sits in one try; an exception partway is only
        // printed, so views after that point keep no listeners, while updateFontSize below still
        // runs.
        try{
            super.onActivityCreated(savedInstanceState);

            mPrefsHelper = new SharedPreferencesHelper();
            // The local is also stored in the field, so later methods and callbacks share the same
            // preferences and editor.
            SharedPreferences prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            this.prefs = prefs;
            this.editor = this.prefs.edit();
            lang = prefs.getString("lang", "zh_TW");

            LanguageHelper langHelper = new LanguageHelper();
            // Switches this fragment's resources to the stored language before any getString
            // below, so the title and messages match it.
            langHelper.switchLanguage(this.getResources(), lang);

            this.mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
            this.mFragmentManager = mActivityListener.getSupportFragmentManager();
            this.mFragmentHelper = new FragmentHelper();
            this.mTimeHelper = new TimeHelper();

            ((TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane)).changeTitle(getString(R.string.notification_main_text));
            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mloadingImage.setVisibility(View.INVISIBLE);
            mloginBtn.setVisibility(View.INVISIBLE);

            this.mNetworkHelper = new NetworkHelper();
            this.mDialogHelper = new DialogHelper(this);

            // XML Parser
            mUpdateNotificationXmlParser = new UpdateNotificationXmlParser();

            // Runs before the login check because library news is offered to every user; it needs
            // prefs, which is set above.
            updateLayoutValueForGuest();

            SetColorTemplate();

            mLibraryNewsCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedLibraryNews = getOptionText(mLibraryNewsCheckBox);
                }
            });

            // Status 2 is the only case that shows the save layout, loads the signed-in options
            // and wires their checkboxes. For 1 and 0 the sign-in prompt is shown instead, those
            // checkboxes get no listener and their mSelected fields stay empty. Any other status
            // changes neither layout.
            if(TimeHelper.getLoginStatus(mActivityListener) == 2){
                notificationSaveAccountLayout.setVisibility(View.VISIBLE);
                mNotificationSignInLayout.setVisibility(View.GONE);

                updateLayoutValue();

                mOverdueCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectedOverdue = getOptionText(mOverdueCheckbox);
                    }
                });

                mItemReserveCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectedItemReserve = getOptionText(mItemReserveCheckbox);
                    }
                });

                mPickupCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectedPickup = getOptionText(mPickupCheckbox);
                    }
                });

                mDueDateCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mSelectedDueDate = getOptionText(mDueDateCheckbox);

                        // The day row shows only while due date is ticked. Example: if the stored
                        // day is "" and the user ticks due date, day1 becomes checked and its text
                        // becomes mSelectedDay; a stored day such as "3" is kept as it is.
                        if(mDueDateCheckbox.isChecked()){
                            notificationDayLayout.setVisibility(View.VISIBLE);
                            if(mSelectedDay.equals("")){
                                mDayButtonList.get(0).setChecked(true);
                                mSelectedDay = mDayButtonList.get(0).getText().toString();
                            }
                        }else{
                            notificationDayLayout.setVisibility(View.GONE);
                        }
                    }
                });

            }else if(TimeHelper.getLoginStatus(mActivityListener) == 1) {
                mNotificationSignInLayout.setVisibility(View.VISIBLE);
            }else if(TimeHelper.getLoginStatus(mActivityListener) == 0) {
                mNotificationSignInLayout.setVisibility(View.VISIBLE);
            }

            // Login status is read again at tap time, so the branch follows the state when tapped,
            // not when the screen opened; status 2 does nothing here.
            mNotificationSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TimeHelper.getLoginStatus(mActivityListener) == 1) {

                        // Both flags are set on mGlobal before leaving this screen, and
                        // HomeFragment receives the current account's card number as
                        // "defaultLibCardNo".
                        mGlobal.defaultKeepAccount = true;
                        mGlobal.startForLogin = true;

                        Fragment homeFragment = new HomeFragment();
                        Bundle extra = new Bundle();
                        extra.putString("defaultLibCardNo", mGlobal.mUserAccount.getmLibCardNo());
                        homeFragment.setArguments(extra);

                        // The navigation pane is replaced through mGlobal's fragment manager,
                        // while the back stack is cleared on this fragment's manager before the
                        // right pane becomes HomeFragment; targetTag then records the tag now
                        // shown.
                        mTimeHelper.timeout(mActivityListener);
                        // Show Navigation Bar Fragment
                        mGlobal.mFragmentManager.beginTransaction()
                                .replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                                .commit();
                        mFragmentHelper.removeAllBackStack(mFragmentManager);
                        mFragmentManager.beginTransaction()
                                .replace(R.id.rightpane, homeFragment, "HOME_TAG")
                                .commit();

                        mActivityListener.targetTag = "HOME_TAG";

                    }else if (TimeHelper.getLoginStatus(mActivityListener) == 0) {

                        // For status 0 the same flags are set, and the move to the home screen is
                        // left to TimeHelper.
                        mGlobal.defaultKeepAccount = true;
                        mGlobal.startForLogin = true;

                        mTimeHelper.timeout(mActivityListener);
                        mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
                    }
                }
            });

            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Status 2 sends the full signed-in set; any other status sends only the
                    // library news choice.
                    if(TimeHelper.getLoginStatus(mActivityListener) == 2){
                        processUpdateNotificationSettings();
                    }else{
                        processUpdateNotificationSettingsForGuest();
                    }
                }
            });

            // The overdue banner follows the flag on mGlobal, so a banner closed on another visit
            // stays hidden.
            if (mGlobal.showOverdueItemsMessage){
                mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
            }else{
                mOverdueItemMsgLayout.setVisibility(View.GONE);
            }

            mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens checkouts with overdue items highlighted, clears the flag so the
                    // banner is not shown again, and clears the back stack before the replace.
                    Bundle extra = new Bundle();
                    extra.putBoolean("highlightOverdue", true);
                    Fragment checkoutsFragment = new CheckoutsMainFragment();
                    checkoutsFragment.setArguments(extra);
                    mGlobal.showOverdueItemsMessage = false;
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, checkoutsFragment, "CHECKOUT_TAG").commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

            mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing hides the banner and clears the global flag, so it stays hidden the
                    // next time this screen opens.
                    mOverdueItemMsgLayout.setVisibility(View.GONE);
                    mGlobal.showOverdueItemsMessage = false;
                }
            });

            // Stamped only after the whole setup succeeds; an exception above skips it.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

        }catch(Exception e){
            e.printStackTrace();
        }

        // Outside the try, so fonts are applied even if setup failed.
        updateFontSize();
    }

    /**
     * Loads the signed-in options from prefs. The defaults are Overdue Y, Item Reserve N, Pickup
     * Y, Due Date Y and day "3". Each checkbox is set to match its stored value, so a second call
     * clears ticks that were not stored.
     */
    private void updateLayoutValue(){

        mSelectedOverdue = prefs.getString("notificationOverdue", "Y");
        mSelectedItemReserve = prefs.getString("notificationItemReserve", "N");
        mSelectedPickup = prefs.getString("notificationPickup", "Y");
        mSelectedDueDate = prefs.getString("notificationDueDate", "Y");
        mSelectedDay = prefs.getString("notificationDay", "3");

        mOverdueCheckbox.setChecked(isButtonChecked(mSelectedOverdue));
        mItemReserveCheckbox.setChecked(isButtonChecked(mSelectedItemReserve));
        mPickupCheckbox.setChecked(isButtonChecked(mSelectedPickup));
        mDueDateCheckbox.setChecked(isButtonChecked(mSelectedDueDate));
        if (isButtonChecked(mSelectedDueDate)) {
            notificationDayLayout.setVisibility(View.VISIBLE);
        }else{
            notificationDayLayout.setVisibility(View.GONE);
        }

        // Only a button whose text equals the stored day is checked. If no text matches, as with a
        // stored "", all three are cleared. Example: a stored "3" checks only a button whose label
        // reads "3".
        for (int i = 0; i < mDayButtonList.size(); i++){
            if(mSelectedDay.equals(mDayButtonList.get(i).getText().toString())) {
                mDayButtonList.get(i).setChecked(true);
            }else{
                mDayButtonList.get(i).setChecked(false);
            }

            // Copied to a final local so each listener keeps its own index. Each call replaces the
            // listener, and reading the text at click time stores that button's label.
            final int pos = i;

            mDayButtonList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedDay = mDayButtonList.get(pos).getText().toString();
                    view.invalidate();
                }
            });
        }
    }

    private void updateLayoutValueForGuest(){

        // Library news defaults to "Y" when nothing is stored; a second call resets both the field
        // and the checkbox to the stored value.
        mSelectedLibraryNews = prefs.getString("notificationLibraryNews", "Y");
        mLibraryNewsCheckBox.setChecked(isButtonChecked(mSelectedLibraryNews));
    }

    private void processUpdateNotificationSettings(){

        // With a connection, this shows a loading dialog and starts the signed-in update, sending
        // the card number, encrypted password, push token, all six choices and the reply language.
        // The result arrives in onUpdateNotificationTaskCompleted or
        // onUpdateNotificationTaskFailed. Without a connection, only the no-connection dialog is
        // shown and nothing is sent.
        if(mNetworkHelper.isNetworkConnected(this.mActivityListener)) {
            mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
            // Update progress dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mProgressDialog);

            // The stored language is turned into the code the server should reply in.
            String replyLang = mPrefsHelper.getLanguageCode(lang);

            // Get Device Pkey
            String devicePkey = prefs.getString("devicePkey", "");
            // The endpoint is the server path resource joined with the update path resource; the
            // guest request uses the same endpoint.
            UpdateNotificationTaskManager.startUpdateNotificationTask(mGlobal.mUserAccount.getmLibCardNo(), mGlobal.mUserAccount.getmEncryptedPassword()
                    , mGlobal.newApnToken, mSelectedLibraryNews, mSelectedOverdue, mSelectedDueDate
                    , mSelectedDay, mSelectedItemReserve, mSelectedPickup, replyLang
                    ,getString(R.string.api_server_path) + getString(R.string.api_notification_update_path), this, devicePkey);
        }else{
            this.mNetworkErrorDialog = mDialogHelper.alertDialog(this.mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            this.mNetworkErrorDialog.show();

            // Update dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mNetworkErrorDialog);
        }
    }

    private void processUpdateNotificationSettingsForGuest(){

        // Same flow as the signed-in update, but it sends only the push token and the library news
        // choice, with no account details; replies come to the guest callbacks.
        if(mNetworkHelper.isNetworkConnected(this.mActivityListener)) {
            mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
            // Update progress dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mProgressDialog);

            String replyLang = mPrefsHelper.getLanguageCode(lang);

            // Get Device Pkey
            String devicePkey = prefs.getString("devicePkey", "");

            UpdateNotificationForGuestTaskManager.startUpdateNotificationForGuestTask(mGlobal.newApnToken
                    , mSelectedLibraryNews, replyLang, getString(R.string.api_server_path) + getString(R.string.api_notification_update_path)
                    , this, devicePkey);
        }else{
            this.mNetworkErrorDialog = mDialogHelper.alertDialog(this.mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            this.mNetworkErrorDialog.show();

            // Update dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mNetworkErrorDialog);
        }
    }

    /**
     * Writes all six choices with commit, which saves synchronously before returning; it is only
     * called after the server reports no error.
     */
    private void updateSharedPreferences(){


        Log.d("debug", "update");
        this.editor.putString("notificationLibraryNews", mSelectedLibraryNews);
        this.editor.putString("notificationOverdue", mSelectedOverdue);
        this.editor.putString("notificationItemReserve", mSelectedItemReserve);
        this.editor.putString("notificationPickup", mSelectedPickup);
        this.editor.putString("notificationDueDate", mSelectedDueDate);
        this.editor.putString("notificationDay", mSelectedDay);
        this.editor.commit();
    }

    /**
     * Saves only library news, leaving any stored signed-in options untouched.
     */
    private void updateSharedPreferencesForGuest(){

        Log.d("debug", "update");
        this.editor.putString("notificationLibraryNews", mSelectedLibraryNews);
        this.editor.commit();
    }

    /**
     * Only "Y" counts as checked; "N", an empty string or any other text gives false.
     */
    private boolean isButtonChecked(String value){

        if (value.equals("N")) {
            return false;
        }else if(value.equals("Y")) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * The reverse of isButtonChecked for its two values: ticked gives "Y" and unticked gives "N".
     */
    private String getOptionText(CheckBox checkBox){

        if(checkBox.isChecked()){
            return "Y";
        }else{
            return "N";
        }
    }

    @Override
    public void onUpdateNotificationTaskCompleted(String result) {

        // Ignored once the fragment has no view, so a late reply cannot touch views that are gone.
        if (getView() != null) {

            try {
                // Dismiss progress dialog
                dismissDialog();

                // Call parse method and load result data into a response object
                UpdateNotificationXmlResponse response = (UpdateNotificationXmlResponse) mUpdateNotificationXmlParser.parse(result);

                // An empty error string means the server accepted the update; only then are the
                // choices stored. The saved message also goes into mUpdateNotificationErrorDialog,
                // so onAlertDialogCompleted can dismiss it.
                if (response.getError().equals("")) {
                    // Response data received, update UI components
                    updateSharedPreferences();
                    this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.notification_msg_saved), getString(R.string.button_ok_label));
                    this.mUpdateNotificationErrorDialog.show();

                    DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
                    dispUtil.updateDialogFont(this.mUpdateNotificationErrorDialog);
                }else{
                    // Errors are matched by containment against the error code resources, in
                    // order. Only the first code gives the invalid-account message; the other
                    // codes and unknown errors all give the retry message.
                    if (response.getError().contains(getString(R.string.error_e01))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e02))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e03))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    this.mUpdateNotificationErrorDialog.show();

                    // Update dialog font
                    DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
                    dispUtil.updateDialogFont(mUpdateNotificationErrorDialog);

                    // Only the stored values come back here. The checkboxes and the matching
                    // mSelected fields both revert to the stored values.
                    updateLayoutValue();
                }

            } catch (XmlPullParserException e) {

                // A reply that cannot be parsed shows the retry message; the checkboxes keep the
                // user's unsaved ticks, because nothing is reloaded here.
                e.printStackTrace();
                this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                this.mUpdateNotificationErrorDialog.show();
            } catch (IOException e) {
                // An I/O error while parsing is only printed; the loading dialog is already
                // dismissed, so no dialog is shown at all.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateNotificationTaskFailed(String result) {

        // Nothing is saved and the checkboxes keep the user's ticks; only the retry message is
        // shown.
        if (getView() != null) {
            dismissDialog();
            this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            this.mUpdateNotificationErrorDialog.show();

            // Update dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mUpdateNotificationErrorDialog);
        }
    }

    @Override
    public void onAlertDialogCompleted() {
        // Dismisses at most one dialog: the update dialog whenever its field is set, and otherwise
        // the network dialog.
        if(this.mUpdateNotificationErrorDialog != null){
            this.mUpdateNotificationErrorDialog.dismiss();
        }else if(this.mNetworkErrorDialog != null){
            this.mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isRedirectToLogin) {

    }

    private void dismissDialog(){

        // Closes every dialog still referenced; it runs before a reply's dialog is shown and when
        // the fragment pauses.
        if(this.mProgressDialog != null){
            this.mProgressDialog.dismiss();
        }
        if(this.mUpdateNotificationErrorDialog != null){
            this.mUpdateNotificationErrorDialog.dismiss();
        }
        if(this.mNetworkErrorDialog != null){
            this.mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed here so none stays on screen after the fragment leaves the
        // foreground.
        dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Asks the signed-in task manager to cancel its tasks before destruction; a reply that
        // still arrives is skipped by the getView() check in the callbacks.
        UpdateNotificationTaskManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onUpdateNotificationForGuestTaskCompleted(String result) {

        // Mirrors the signed-in callback, but it stores and reverts only library news.
        if (getView() != null) {

            try {
                // Dismiss progress dialog
                dismissDialog();

                // Call parse method and load result data into a response object
                UpdateNotificationXmlResponse response = (UpdateNotificationXmlResponse) mUpdateNotificationXmlParser.parse(result);

                if (response.getError().equals("")) {
                    // Response data received, update UI components
                    updateSharedPreferencesForGuest();
                    this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.notification_msg_saved), getString(R.string.button_ok_label));
                    this.mUpdateNotificationErrorDialog.show();

                    DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
                    dispUtil.updateDialogFont(this.mUpdateNotificationErrorDialog);
                }else{
                    if (response.getError().contains(getString(R.string.error_e01))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e02))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else if (response.getError().contains(getString(R.string.error_e03))) {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    } else {
                        this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                    }
                    this.mUpdateNotificationErrorDialog.show();

                    // Update dialog font
                    DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
                    dispUtil.updateDialogFont(mUpdateNotificationErrorDialog);

                    // After a failed guest save, library news is reloaded from prefs. The checkbox
                    // is set to match the stored value.
                    updateLayoutValueForGuest();
                }

            } catch (XmlPullParserException e) {

                // As in the signed-in callback, an unparsable reply shows the retry message and
                // leaves the library news tick unsaved.
                e.printStackTrace();
                this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
                this.mUpdateNotificationErrorDialog.show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateNotificationForGuestTaskFailed(String result) {
        // Nothing is saved; the library news tick stays as the user left it.
        if (getView() != null) {
            dismissDialog();
            this.mUpdateNotificationErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
            this.mUpdateNotificationErrorDialog.show();

            // Update dialog font
            DisplayUtil dispUtil = new DisplayUtil(mActivityListener);
            dispUtil.updateDialogFont(this.mUpdateNotificationErrorDialog);
        }
    }

    public void SetColorTemplate(){
        // Sets the backgrounds of the Confirm and Sign In buttons through the application object,
        // passing "N" as the second argument for both.
        mGlobal.MA_SetBtnBackground(mBtnConfirm,"N");
        mGlobal.MA_SetBtnBackground(mNotificationSignInButton,"N");
    }
}
