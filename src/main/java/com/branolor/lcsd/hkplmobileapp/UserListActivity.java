/*
 * Lists the saved accounts from a private preferences file and lets the user switch to one, add
 * one, or remove one. Tapping a row calls processLogin, which starts an asynchronous sign-in task;
 * its result arrives in onSignInTaskCompleted or onSignInTaskFailed, and a successful result
 * stores the credentials and opens SlidingActivity. Removal runs from the adapter's deletePressed
 * through the confirm dialog into processRemoveApnToken, whose callback drops the account and then
 * either rebuilds the list or signs in another account. AccoutItemNo and g_remove_idx are shared
 * across these steps, so list indices must stay aligned with adapter rows. A notification fetch
 * callback can also fill the same ListView with server and cached messages.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.branolor.lcsd.hkplmobileapp.adapter.NotificationListAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.UserListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.GetNotificationTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RemoveApnTokenTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.xml.GetNotificationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.GetNotificationXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.RemoveApnTokenXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the dialog, sign-in, adapter and token-removal callback interfaces, so the tasks and
 * dialogs it starts report back to this same instance.
 */
public class UserListActivity extends FragmentActivity implements DialogHelperInterface,SignInTaskInterface,UserListAdapter.UserListAdapterCallback, RemoveApnTokenTaskInterface {

	private SharedPreferencesHelper mPrefsHelper;
	private DialogHelper mDialogHelper;
	/**
	 * The blocking loading dialog opened by showLoading and processRemoveApnToken; dismissDialog
	 * is what closes it, so every task callback calls dismissDialog first.
	 */
	private ProgressDialog mProgressDialog;

	private NetworkHelper mNetworkHelper;
	private HkplMobileGlob mGlobal;

	/**
	 * Both refer to the "app" preferences file. The editor is reused for every timestamp write in
	 * this class, and each write is followed by commit.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private TimeHelper mTimeHelper;

	private NavigationHelper mNavigationHelper;

	private HttpClient httpClient;

	private TextView mNotificationListTitle;
	private TextView mNotificationEmptyTextView;
	private ListView mNotificationListView;
	/**
	 * Read from "notificationLastUpdate" in onCreate and sent as the since-time of a notification
	 * request.
	 */
	private String notificationLastUpdateTime = "";

	/**
	 * Fresh messages from the server, which the notification callback shows together with
	 * cacheMsgList, the messages read from the cache file.
	 */
	private ArrayList<NotificationListItem> mNotificationList;
	private ArrayList<NotificationListItem> cacheMsgList;
	private NotificationListAdapter mNotificationListAdapter;

	private XmlParser mGetNotificationXmlParser;
	private XmlParser mRemoveApnTokenXmlParser;
	private NotificationListJsonHelper mNotificationListJsonHelper;
	private FileHelper mFileHelper;

	private AlertDialog mNotificationListErrorDialog;
	private AlertDialog mNetworkErrorDialog;

	private TextView bottom_bar_user_list;
	private RelativeLayout top_bar_notification_list_layout;

	/**
	 * Pending-removal state: g_remove_idx is -1 when nothing is pending. deletePressed sets it,
	 * onConfirmDialogCompleted turns it into g_RemoveCardNo, and onRemoveApnTokenTaskCompleted
	 * reads g_RemoveCardNo again, so it must not change while the removal task runs.
	 */
	private String g_RemoveCardNo;
	private int g_remove_idx = -1;

	/**
	 * Set once in onCreate from the screen orientation; only landscape gets the navigation menu in
	 * the left pane.
	 */
	private boolean isLandscapeMode = false;
	/**
	 * True only when the "homeFragment" extra is set; it decides whether the back button returns
	 * RESULT_OK.
	 */
	private boolean isCalledFromHome = false;

	private ScreenHelper mScreenHelper;
	private FragmentHelper mFragmentHelper;
	private FragmentManager mFragmentManager;

	private TextView top_bar_add_account;

	private AlertDialog mRemoveApnTokenErrorDialog;
	private ImageView notificationListBackBtn;
	private ProgressBar mloadingImage;


	/**
	 * Card number of the latest processLogin call, kept so a password retry can reuse it.
	 */
	private String g_current_CardNo = "";
	private LBMessageXmlParser mLbMessageXmlParser;
	private AlertDialog mMaxCntErrorDialog;
	private AlertDialog mSignInErrorDialog;
	/**
	 * Taken from prefs "lang" with default "zh_TW"; only the exact value "en" selects English URL
	 * and content in load-balancer messages, and any other value selects the other language.
	 */
	private String lang;
	private AlertDialog mLoadBalancerErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);

		Bundle b = this.getIntent().getExtras();

		// Clear any removal state before the list is built, so a recreated activity never acts on
		// an old index.
		g_RemoveCardNo = "";
		g_remove_idx = -1;

		mScreenHelper = new ScreenHelper();

		mScreenHelper.checkOrientation(this);

		if(mScreenHelper.getScreenOrientation(this)==Configuration.ORIENTATION_LANDSCAPE ){
			isLandscapeMode = true;
		}else{
			isLandscapeMode = false;
		}

		mFragmentHelper = new FragmentHelper();
		mFragmentManager = getSupportFragmentManager();

		// In landscape the back stack is emptied first so earlier entries cannot reappear over the
		// pane, then the navigation menu replaces whatever holds the left pane under the tag
		// "NAVIGATION_MENU_TAG".
		if(isLandscapeMode){

			mFragmentHelper.removeAllBackStack(mFragmentManager);

			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			NavigationMenuFragment navigationFragment = new NavigationMenuFragment();
			fragmentTransaction.replace(R.id.notification_list_leftpane,navigationFragment,"NAVIGATION_MENU_TAG");
			fragmentTransaction.commit();
		}


		mNotificationListTitle = (TextView)findViewById(R.id.top_bar_notification_list_title);
		top_bar_add_account = (TextView)findViewById(R.id.top_bar_add_account);

		mNotificationListView = (ListView)findViewById(R.id.notification_list_content);

		mloadingImage = (ProgressBar)findViewById(R.id.top_bar_notification_list_loading);
		notificationListBackBtn = (ImageView)findViewById(R.id.top_bar_notification_list_back);//back button
		// The back button's accessibility label follows SysParams CURRENT_LANG, which is separate
		// from the "lang" preference read below; any value other than "zh_TW" gets the English
		// label.
		String currentLang = SysParams.getInstance().getString("CURRENT_LANG", "en");
		if("zh_TW".equals(currentLang)){
			notificationListBackBtn.setContentDescription("返回");
		}else{
			notificationListBackBtn.setContentDescription("back");
		}


		mNotificationEmptyTextView = (TextView)findViewById(R.id.notification_list_empty);
		bottom_bar_user_list = (TextView)findViewById(R.id.bottom_bar_user_list);//footer

		top_bar_notification_list_layout = (RelativeLayout)findViewById(R.id.top_bar_notification_list_layout);//header-layout

		//Template
		mGlobal = (HkplMobileGlob) getApplicationContext();
		// Applies the template colour to both the footer and the header bar; the trailing
		// arguments are passed as they are to the application object.
		mGlobal.MA_GetTemplateColor(bottom_bar_user_list, true, false, "N");
		mGlobal.MA_GetTemplateColor(top_bar_notification_list_layout, true, false, "N");

		mPrefsHelper = new SharedPreferencesHelper();
		prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
		editor =  prefs.edit();

		// The language switch runs before the confirm dialog and the title read their strings.
		lang = prefs.getString("lang", "zh_TW");
		new LanguageHelper().switchLanguage(getResources(), lang);

		mNetworkHelper = new NetworkHelper();
		mTimeHelper = new TimeHelper();

		mDialogHelper = new DialogHelper(this);
		// The confirm dialog is built once and shown again on every delete; because this activity
		// is handed to DialogHelper, the answer is expected in onConfirmDialogCompleted.
		mRemoveAccountDialog = mDialogHelper.confirmDialog(this, "", getString(R.string.manage_account_confirm_remove_acc_label), getString(R.string.manage_account_confirm_remove_acc_yes_btn), getString(R.string.manage_account_confirm_remove_acc_no_btn));

		mGetNotificationXmlParser = new GetNotificationXmlParser();
		mRemoveApnTokenXmlParser = new RemoveApnTokenXmlParser();

		mNotificationList = new ArrayList<NotificationListItem>();
		mNotificationListJsonHelper = new NotificationListJsonHelper();
		mFileHelper = new FileHelper();

		// The title is the same in both cases; the extra only changes isCalledFromHome.
		String title = getString(R.string.lbl_account_list);
		if(b!=null){
			if(b.getBoolean("homeFragment")){
				title = getString(R.string.lbl_account_list);
				isCalledFromHome = true;
			}
		}
		mNotificationListTitle.setText(title);
		mNotificationListTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

		notificationLastUpdateTime = prefs.getString("notificationLastUpdate", "");

		// The list is built before the listeners are attached, and the row listener relies on the
		// AccoutItemNo this call fills.
		processGetUserList();

		top_bar_add_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When the account limit is reached, an alert is shown and SignInActivity is not
				// started.
				if (mGlobal.MA_IsMaxAccCnt()) {
					mMaxCntErrorDialog = mDialogHelper.alertDialog(UserListActivity.this, getString(R.string.msg_max_account), getString(R.string.button_ok_label));
					mMaxCntErrorDialog.show();
					return;
				}

				Intent i = new Intent(getApplicationContext(), SignInActivity.class);
				startActivity(i);
				// The flag is cleared right after startActivity, while this activity stays in the
				// stack.
				mGlobal.startForLogin = false;
			}
		});

		mNotificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// pos indexes AccoutItemNo, which processGetUserList fills in the same order as
				// the names given to the adapter, so row pos maps to its card number. The stored
				// password is reused, and both flags are sent as "Y".
				String g_account = AccoutItemNo.get(pos);
				String g_pwd = mGlobal.MA_GetUserPwd(g_account);

				UserListActivity.this.processLogin(g_account,g_pwd,"Y","Y");
			}
		});

		notificationListBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){

				// When not opened from the start screen, StartActivity is brought back with
				// CLEAR_TOP. Otherwise the activity just finishes, and it returns RESULT_OK only
				// when it was opened from home.
				if(!mGlobal.callFromStartActivity){
					Intent intent = new Intent(UserListActivity.this,StartActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					UserListActivity.this.finish();
				}else{
					if(isCalledFromHome){
						Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
					}
					// Passing 0 and 0 turns off the close animation.
					overridePendingTransition(0, 0);
					UserListActivity.this.finish();
				}

			}
		});


		// Update last active time
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();

		// load font size
		bottom_bar_user_list.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

	}

	private List<String> AccoutItemName;
	private List<String> AccoutItemNo;
	/**
	 * Every entry of the account preferences file becomes one row: the key is the card number, and
	 * the value's toString is the displayed name. Both lists are filled in the same pass, so index
	 * i in each refers to the same entry. activePos marks the row whose key equals the signed-in
	 * card number; it stays -1 when none matches.
	 */
	private void processGetUserList(){
		cacheMsgList = new ArrayList<NotificationListItem>();
		int cnt = 0;
		int activePos = -1 ;
		SharedPreferences userInfoSettings = getSharedPreferences("MA_nA3sVA", Context.MODE_PRIVATE);

		Map<String, ?> allEntries = userInfoSettings.getAll();
		AccoutItemName = new ArrayList<String>();
		AccoutItemNo = new ArrayList<String>();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {

			AccoutItemName.add(entry.getValue().toString());
			AccoutItemNo.add(entry.getKey().toString());

			if(entry.getKey().toString().equals(mGlobal.mUserAccount.getmLibCardNo())) {
				activePos = cnt;
			}
			cnt++;
		}

		// With no entries, the adapter is not replaced and the ListView falls back to the
		// empty-state text.
		if (AccoutItemName.size() > 0 || AccoutItemName.size() > 0) {
			mUserListAdapter = new UserListAdapter(this, AccoutItemName,null,activePos);
			mUserListAdapter.setCallback(UserListActivity.this);
			mNotificationListView.setAdapter(mUserListAdapter);
		} else {
			mNotificationListView.setEmptyView(mNotificationEmptyTextView);
		}
	}
	private UserListAdapter mUserListAdapter;

	private AlertDialog mRemoveAccountDialog;
	private void processGetNotification(){
		if(mNetworkHelper.isNetworkConnected(this)){

			if(mNotificationList!=null){
				mNotificationListView.setAdapter(null);
			}

			String apnToken = prefs.getString("registration_id","");
			String LibCardNo = mFileHelper.readCache(UserListActivity.this,getString(R.string.app_usr_lib_no));

			if(apnToken!="" && LibCardNo!=""){
				Log.i("apnToken exists notifi", apnToken);
				Log.i("LibCardNo exists notifi", LibCardNo);

				String g_currDevicePkey = prefs.getString("devicePkey", "");

				GetNotificationTaskManager.startGetNotificationTask(notificationLastUpdateTime,LibCardNo,apnToken,getString(R.string.api_server_path) + getString(R.string.api_notification_get_path), this, g_currDevicePkey);
				showLoading();
			}else{
				if(!mGlobal.callFromStartActivity){
					((HkplMobileGlob) getApplication()).callFromGCMNotif = true;
					Log.i("apnToken  notifi", apnToken);
					Log.i("LibCardNo  notifi", LibCardNo);
					Intent intent = new Intent(UserListActivity.this,StartActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					UserListActivity.this.finish();
				}else{
					mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.push_after_login_out), getString(R.string.button_ok_label));
					mNetworkErrorDialog.show();
					TextView msgTextView = (TextView)mNetworkErrorDialog.findViewById(android.R.id.message);
					float displayMetricsDensity = getResources().getDisplayMetrics().density;
					float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
					msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
					Button btn = (Button)mNetworkErrorDialog.findViewById(android.R.id.button1);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
				}
			}

		}else{
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView msgTextView = (TextView)mNetworkErrorDialog.findViewById(android.R.id.message);

			float displayMetricsDensity = getResources().getDisplayMetrics().density;
			float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
			Button btn = (Button)mNetworkErrorDialog.findViewById(android.R.id.button1);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		}
	}

	/**
	 * showLoading opens the modal progress dialog, while hideLoading only hides the top-bar
	 * spinner; the progress dialog is closed by dismissDialog.
	 */
	private void showLoading(){
		mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));
	}
	private void hideLoading(){
		mloadingImage.setVisibility(View.INVISIBLE);
	}
	/**
	 * Dismisses each of these dialogs that has been created. The remove-account, sign-in error and
	 * load-balancer dialogs are not in this set.
	 */
	private void dismissDialog(){
		if (mMaxCntErrorDialog != null) {
			mMaxCntErrorDialog.dismiss();
		}

		if(mProgressDialog!=null){
			mProgressDialog.dismiss();
		}

		if(mNotificationListErrorDialog!=null){
			mNotificationListErrorDialog.dismiss();
		}

		if(mNetworkErrorDialog!=null){
			mNetworkErrorDialog.dismiss();
		}

		if(mRemoveApnTokenErrorDialog!=null){
			mRemoveApnTokenErrorDialog.dismiss();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		dismissDialog();
	}

	@Override
	public void onAlertDialogCompleted() {
		if(mNotificationListErrorDialog!=null){
			mNotificationListErrorDialog.dismiss();
			return;
		}
		if(mNetworkErrorDialog!=null){
			mNetworkErrorDialog.dismiss();
		}

	}
	@Override
	public void onConfirmDialogCompleted(boolean answer) {
		if (answer == true) {
			if (mRemoveAccountDialog != null) {
				if (g_remove_idx >= 0) {
					g_RemoveCardNo = AccoutItemNo.get(g_remove_idx);
					processRemoveApnToken(g_RemoveCardNo);
				}
			}
		}
		else {
			g_remove_idx = -1;
			dismissDialog();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	private void ShowIncorrectPwd(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(getString(R.string.msg_incorrect_pwd));
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		b.setView(input);

		b.setPositiveButton(getString(R.string.button_ok_label), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				String value = input.getText().toString();
				processLogin(g_current_CardNo,value,"N","N");

			}
		});

		b.show();
	}

	/**
	 * Parses the notification response. An empty error string means success. On success the
	 * server's last-update date is saved, or the current time when that date is blank; the cached
	 * messages are loaded and both lists go to one adapter; the received-push counter is reset to
	 * 0.
	 */
	public void onGetNotificationTaskCompleted(String xml) {
		try {
			hideLoading();
			GetNotificationXmlResponse response = (GetNotificationXmlResponse)mGetNotificationXmlParser.parse(xml);

			if(response.getError().equals("")){
				String currTime = mTimeHelper.getCurrentTime();
				String lastUpdateTime = response.getNotfLastUpdateDate();
				if(!lastUpdateTime.equals("")){
					currTime = lastUpdateTime;
				}
				editor.putString("notificationLastUpdate", currTime);
				editor.commit();

				mNotificationList = response.getItemList();

				String cacheNotification = mFileHelper.readCache(this, getString(R.string.notificationMessageCacheFilename));

				// An empty cache file gives an empty list, so the size check below never sees
				// null.
				if(!cacheNotification.equals("")){
					cacheMsgList = mNotificationListJsonHelper.jsonToArrayList(cacheNotification);
				}else{
					cacheMsgList = new ArrayList<NotificationListItem>();
				}

				// Either list alone is enough to build the adapter; only when both are empty is
				// the empty view used.
				if (mNotificationList.size() > 0 || cacheMsgList.size() > 0) {
					mNotificationListAdapter = new NotificationListAdapter(this, mNotificationList,cacheMsgList, HkplMobileGlob.fontSize, getString(R.string.notificationMessageCacheFilename), this);
					mNotificationListView.setAdapter(mNotificationListAdapter);
				} else {
					mNotificationListView.setEmptyView(mNotificationEmptyTextView);
				}

				editor.putInt("receivedPushNotificationCount", 0);
				editor.commit();

			}else{
				// Errors are matched by substring in this order: the el1 code gets the lost-card
				// message, e01 the invalid-account message, and e02, e03 or anything else the
				// retry message.
				if (response.getError().contains(getString(R.string.error_el1))){
					mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
				}else if(response.getError().contains(getString(R.string.error_e01))){
					mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				}else if(response.getError().contains(getString(R.string.error_e02))){
					mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}else if(response.getError().contains(getString(R.string.error_e03))){
					mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}else{
					mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}

				if(mNotificationListErrorDialog!=null){
					mNotificationListErrorDialog.show();
					TextView msgTextView = (TextView)mNotificationListErrorDialog.findViewById(android.R.id.message);

					float displayMetricsDensity = getResources().getDisplayMetrics().density;
					// getDimension returns pixels, the int cast truncates them, and dividing by
					// density gives dp. For example, 36 px at density 2.0 gives 18 dp, and 27.6 px
					// at density 1.5 becomes 27 / 1.5 = 18 dp.
					float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
					msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
					Button btn = (Button)mNotificationListErrorDialog.findViewById(android.R.id.button1);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
				}


			}
		} catch (XmlPullParserException e) {
			// A malformed response gets the retry dialog, while an IOException is only logged and
			// leaves the list unchanged.
			e.printStackTrace();
			mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mNotificationListErrorDialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Any transport failure shows the same retry message with the shared dialog font size.
	 */
	public void onGetNotificationTaskFailed(String errorMsg) {
		hideLoading();
		mNotificationListErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mNotificationListErrorDialog.show();
		TextView msgTextView = (TextView)mNotificationListErrorDialog.findViewById(android.R.id.message);

		float displayMetricsDensity = getResources().getDisplayMetrics().density;
		float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
		msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		Button btn = (Button)mNotificationListErrorDialog.findViewById(android.R.id.button1);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
	}

	@Override
	public void onBackPressed(){
		if(!mGlobal.callFromStartActivity){
			this.finish();
			Intent intent = new Intent(UserListActivity.this,StartActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			setResult(RESULT_OK,intent);
			this.finish();
			overridePendingTransition(0, 0);
		}
		super.onBackPressed();
	}


	@Override
	public void onSignInTaskCompleted(String xml) {
		dismissDialog();
		mScreenHelper.unlockOrientation(UserListActivity.this);

		try {

			// A load-balancer message is handled instead of a sign-in response. A type containing
			// "M" opens the maintenance page for the current language with request code 1. A type
			// containing "B" shows its text in a dialog. Any other type does nothing, and the
			// return skips sign-in parsing.
			if (LBMessageXmlResponse.isLoadBalancerErrorMessage(xml)) {
				try {
					mLbMessageXmlParser = new LBMessageXmlParser();
					LBMessageXmlResponse lbResponse = (LBMessageXmlResponse) mLbMessageXmlParser.parse(xml);
					String type = lbResponse.getType();

					if (type.contains("M")) {
						String messageUrl = "en".equals(lang) ? lbResponse.getUrlEn() : lbResponse.getUrlTc();

						Intent loadBalancerMaintenanceActivityIntent = new Intent(UserListActivity.this, LoadBalancerMaintenanceActivity.class);
						Bundle b = new Bundle();
						b.putString("url", messageUrl);
						loadBalancerMaintenanceActivityIntent.putExtras(b);
						loadBalancerMaintenanceActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						loadBalancerMaintenanceActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(loadBalancerMaintenanceActivityIntent, 1);
					} else if (type.contains("B")) {
						String content = "en".equals(lang) ? lbResponse.getContentEn() : lbResponse.getContentTc();

						mLoadBalancerErrorDialog = mDialogHelper.alertDialog(UserListActivity.this, content, getString(R.string.ok));
						mLoadBalancerErrorDialog.show();
					}
				} catch (XmlPullParserException e) {
					// The rethrow hands the parse error to the outer catch, which shows the retry
					// dialog.
					throw e;
				}

				return;
			}

			SignInXmlParser signInXmlParser = new SignInXmlParser();
			SignInXmlResponse response = (SignInXmlResponse) signInXmlParser.parse(xml);

			if (response.getError().equals("")) {

				// These timestamps and counters belong to the previous account; removing them
				// makes later screens reload for the account just signed in.
				editor.remove("reservationsListLastUpdate");
				editor.remove("checkoutLastUpdate");
				editor.remove("accountLastUpdate");
				editor.remove("message");
				editor.remove("notificationCount");
				editor.remove("notificationLastUpdate");
				editor.commit();

				mGlobal.mUserAccount.setUserAccount(response.getUser(), response.getPassword());

				// Every occurrence of the password text is removed before the raw XML is cached.
				// For example, with password "abc", "<p>abc</p>" is cached as "<p></p>".
				String cacheValue = xml.replace(response.getPassword(), "");

				mFileHelper.writeCache(this, getString(R.string.summaryCacheFilename), cacheValue);
				SharedPreferences mypreferences = getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE);
				// The signed-in card number is written to the cache file and the password to
				// "tmp_key", and the account store is updated, so later sign-ins and removals can
				// read them back.
				mFileHelper.writeCache(UserListActivity.this, getString(R.string.app_usr_lib_no), response.getUser());
				mypreferences.edit().putString("tmp_key", response.getPassword()).commit();

				mGlobal.MA_SetUserPwd(response.getUser(), response.getPassword());

				// getOverdue must be a decimal integer string: "2" sets the flag and "0" clears
				// it, while non-numeric text throws NumberFormatException, which none of the catch
				// clauses below handles.
				if (Integer.parseInt(response.getOverdue()) > 0) {
					mGlobal.showOverdueItemsMessage = true;
				} else {
					mGlobal.showOverdueItemsMessage = false;
				}

				// These locals shadow the fields but open the same "app" file.
				SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("summaryLastUpdate", mTimeHelper.getCurrentTime());
				editor.commit();

				// The message count is parsed the same way as the overdue count and stored as
				// notificationCount beside the display name looked up for the new card number.
				int noti = Integer.parseInt(response.getMessage());

				SharedPreferences.Editor prefEditor = getSharedPreferences("app", Context.MODE_PRIVATE).edit();
				String dispName = mGlobal.MA_GetUserDisplayName(mGlobal.mUserAccount.getmLibCardNo());
				prefEditor.putString("displayName", dispName);
				prefEditor.putInt("notificationCount", noti);
				prefEditor.commit();

				mypreferences.edit().commit();

				// CLEAR_TOP together with finish makes the main screen the only visible one after
				// a switch.
				Intent loginIntent = new Intent(this, SlidingActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				this.startActivity(loginIntent);
				this.finish();
				overridePendingTransition(0, 0);

			} else {

				// Sign-in errors are matched in order el1, e01, e02, el2, e03. e02 has its own
				// save-account message here, and anything unmatched gets the retry message.
				if (response.getError().contains(getString(R.string.error_el1))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
				} else if (response.getError().contains(getString(R.string.error_e01))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				} else if (response.getError().contains(getString(R.string.error_e02))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_e02_save_account), getString(R.string.button_ok_label));
				} else if (response.getError().contains(getString(R.string.error_el2))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_not_valid_card_no), getString(R.string.button_ok_label));
				} else if (response.getError().contains(getString(R.string.error_e03))) {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				} else {
					mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}

				if (mSignInErrorDialog != null) {
					mSignInErrorDialog.show();
					TextView msgTextView = (TextView) mSignInErrorDialog.findViewById(android.R.id.message);
					float displayMetricsDensity = getResources().getDisplayMetrics().density;
					float commonFontSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
					msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
					Button btn = (Button) mSignInErrorDialog.findViewById(android.R.id.button1);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
				}
			}
		} catch (XmlPullParserException e) {
			// Parse and file errors all end in the same retry dialog; the stack trace is only
			// logged.
			mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
			e.printStackTrace();
		} catch (IOException e) {
			mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
			e.printStackTrace();
		} finally {
			// Runs after every outcome, including the load-balancer return.
			// commitAllowingStateLoss lets the replace go through even after the activity state
			// has been saved.
			mGlobal.mFragmentManager.beginTransaction()
					.replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
					.commitAllowingStateLoss();
		}
	}

	public void onSignInTaskCompleted_x(String xml) {
	};

	@Override
	public void onSignInTaskFailed(String errorMsg) {
		dismissDialog();
		mScreenHelper.unlockOrientation(UserListActivity.this);
		mSignInErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mSignInErrorDialog.show();
		TextView msgTextView = (TextView)mSignInErrorDialog.findViewById(android.R.id.message);

		float displayMetricsDensity = getResources().getDisplayMetrics().density;
		float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
		msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		Button btn = (Button)mSignInErrorDialog.findViewById(android.R.id.button1);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
	};

	public void onSignInTaskFailed_x(String errorMsg) {
	}

	/**
	 * Starts an asynchronous sign-in. RemoteDeviceFlag and ViewSummaryFlag are passed through
	 * unchanged; row taps use "Y","Y". The result arrives in onSignInTaskCompleted or
	 * onSignInTaskFailed.
	 */
	private void processLogin(String g_account, String g_pwd, String RemoteDeviceFlag, String ViewSummaryFlag){

		if (mNetworkHelper.isNetworkConnected(this)) {

			g_current_CardNo = g_account;	// store current login CardNo for incorrect password

			httpClient = HttpUtils.getNewHttpClient();

			showLoading();

			// Makes sure "notificationLastUpdate" is never empty when it is sent: a missing value
			// is seeded with the current time and then read back.
			String lastUpdate = prefs.getString("notificationLastUpdate", "");
			if(lastUpdate.equals("")){
				editor.putString("notificationLastUpdate", mTimeHelper.getCurrentTime());
				editor.commit();
			}
			lastUpdate = prefs.getString("notificationLastUpdate", "");
			String LCSDActivated = prefs.getString("summaryLastUpdate", "");
			String lcsdMacAddress = prefs.getString("lcsdMacAddress", "");
			String g_currDevicePkey = prefs.getString("devicePkey", "");


			// The orientation stays locked until one of the two sign-in callbacks unlocks it.
			mScreenHelper.lockOrientation(UserListActivity.this);

			// The current push token from the application object fills both token parameters.
			SignInTaskManager.startSignInTask(
					g_account, g_pwd, ViewSummaryFlag,
					getString(R.string.api_device_type),
					this.mGlobal.newApnToken, this.mGlobal.newApnToken,
					RemoteDeviceFlag,
					getString(R.string.language_code),
					lastUpdate,
					lcsdMacAddress,
					getString(R.string.api_server_path) + getString(R.string.api_signin_path),
					this,
					g_currDevicePkey,
					"N");
		}else{
			// Offline, no task is started and the orientation is not locked, so only the
			// no-connection alert is shown.
			hideLoading();
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView msgTextView = (TextView)mNetworkErrorDialog.findViewById(android.R.id.message);

			float displayMetricsDensity = getResources().getDisplayMetrics().density;
			float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
			Button btn = (Button)mNetworkErrorDialog.findViewById(android.R.id.button1);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		}
	}

	@Override
	public void deletePressed(int adr) {

		mRemoveAccountDialog.show();

		g_remove_idx = adr;

		TextView textViewMes = (TextView)mRemoveAccountDialog.findViewById(android.R.id.message);
		Button positiveBtn = (Button)mRemoveAccountDialog.findViewById(android.R.id.button1);
		Button negativeBtn = (Button)mRemoveAccountDialog.findViewById(android.R.id.button2);

		// The message and both buttons get the same dp size derived from the mid font dimension,
		// as in the other dialogs.
		float displayMetricsDensity = getResources().getDisplayMetrics().density;
		float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
		textViewMes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		positiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
	}

	/**
	 * Asks the server to drop this card's push registration, sending the stored password, the
	 * current token, the MAC address and the device key. The progress dialog stays open until one
	 * of the removal callbacks calls dismissDialog.
	 */
	private void processRemoveApnToken(String g_RemoveCardNo) {
		if (mNetworkHelper.isNetworkConnected(this)) {

			SharedPreferences prefs = getSharedPreferences("app", Context.MODE_PRIVATE);
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.msg_loading_label));

			String lcsdMacAddress = prefs.getString("lcsdMacAddress", "");
			String devicePkey = prefs.getString("devicePkey", "");

			RemoveApnTokenTaskManager.startRemoveApnTokenTask(g_RemoveCardNo, mGlobal.MA_GetUserPwd(g_RemoveCardNo), mGlobal.newApnToken, lcsdMacAddress,
					getString(R.string.api_server_path)+ getString(R.string.api_signout_path),
					this,devicePkey);
		}else{
			mNetworkErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
			TextView msgTextView = (TextView)mNetworkErrorDialog.findViewById(android.R.id.message);

			float displayMetricsDensity = getResources().getDisplayMetrics().density;
			float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
			msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
			Button btn = (Button)mNetworkErrorDialog.findViewById(android.R.id.button1);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
		}
	}

	@Override
	public void onRemoveApnTokenTaskCompleted(String xml) {
		try {

			dismissDialog();

			RemoveApnTokenXmlResponse response = (RemoveApnTokenXmlResponse)mRemoveApnTokenXmlParser.parse(xml);

			if(response.getError().equals("")){

				// The current card number is read before MA_RemoveUser runs, so the comparison
				// below still sees the account that was active.
				String currLibCardNo = mGlobal.mUserAccount.getmLibCardNo();

				mGlobal.MA_RemoveUser(g_RemoveCardNo);

				if ( g_RemoveCardNo.equals(currLibCardNo) ) {
					//Re-active new account
					mTimeHelper.deleteAccountFromDevice(UserListActivity.this);

					if ( mGlobal.MA_UserCnt() > 0 ) {
						String new_CardNo = mGlobal.MA_GetTopUserCardNo();
						String new_pwd = mGlobal.MA_GetUserPwd(new_CardNo);
						// The next account signs in with both flags "Y", the same as a row tap, so
						// its result also comes back through onSignInTaskCompleted.
						processLogin(new_CardNo, new_pwd,"Y","Y");
					}
					else {
						Intent loginIntent = new Intent(this,SlidingActivity.class);
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						this.startActivity(loginIntent);
						this.finish();
						overridePendingTransition(0, 0);
					}
				}
				else {
					processGetUserList();
				}

			}else{
				// Removal errors map e01 to the invalid-account message and everything else to the
				// retry message; the account stays in the list.
				if (response.getError().contains(getString(R.string.error_e01))){
					mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
				}else if(response.getError().contains(getString(R.string.error_e02))){
					mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}else if(response.getError().contains(getString(R.string.error_e03))){
					mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}else{
					mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				}

				if(mRemoveApnTokenErrorDialog!=null){
					mRemoveApnTokenErrorDialog.show();
					TextView msgTextView = (TextView)mRemoveApnTokenErrorDialog.findViewById(android.R.id.message);

					float displayMetricsDensity = getResources().getDisplayMetrics().density;
					float commonFontSize = (int)getResources().getDimension(R.dimen.cust_font_size_mid) / displayMetricsDensity;
					msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
					Button btn = (Button)mRemoveApnTokenErrorDialog.findViewById(android.R.id.button1);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, commonFontSize);
				}


			}
		} catch (XmlPullParserException e) {
			// A malformed response shows the retry dialog; an IOException is only logged.
			e.printStackTrace();
			mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mRemoveApnTokenErrorDialog.show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRemoveApnTokenTaskFailed(String errorMsg) {
		dismissDialog();

		mRemoveApnTokenErrorDialog = mDialogHelper.alertDialog(this, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
		mRemoveApnTokenErrorDialog.show();

	}
}
