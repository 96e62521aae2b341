/*
 * Shows the signed-in patron's loans in two lists, items that can't be renewed and items that can,
 * and renews the barcodes the patron ticks. Loading runs as a chain of callbacks.
 * onActivityCreated either calls perfromCheckout, whose task reply reaches
 * onCheckoutsTaskCompleted and then processCheckout, or first signs in from cached values; a
 * successful sign-in in onSignInTaskCompleted swaps in a fresh instance of this fragment. Renewal
 * starts at the renew button and goes through performRenew, and onRenewTaskCompleted may detour
 * through an overdue confirm dialog, GroupRenewActivity or RenewActivity before onActivityResult
 * reloads the list. These steps share the ticked barcodes in renewBarcode, the last good checkout
 * reply in renewItemString, and the string flags g_confirmRenewOverdue and g_GroupRenew.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.GroupRenewActivity;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.RenewActivity;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.CheckoutMainListAdapter;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.CheckoutItem;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.CheckoutsTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.CheckoutsTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.RenewTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.RenewTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTask;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.SignInTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.CheckoutXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.CheckoutXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.RenewXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.RenewXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.SignInXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The task managers and DialogHelper report back through the implemented interfaces. The task
 * callbacks check getView() before showing anything, so a reply that arrives after the view is
 * gone only resets the loading state.
 */
public class CheckoutsMainFragment extends Fragment implements SignInTaskInterface, CheckoutsTaskInterface, RenewTaskInterface, DialogHelperInterface{
	
	private AlertDialog mSignInErrorDialog, mCheckoutErrorDialog, mNetworkErrorDialog, mOverdueRenewDialog;
	private AlertDialog mNoCheckoutsItemDialog;
	private ListView nonRenewableListView, renewableListView;
	private Button renewButton, selectAllButton, deselectAllButton;
	private ProgressDialog mProgressDialog;
	private TextView nonRenewableListViewTitle, renewableListViewTitle, loan_quota;
	private HttpClient httpClient;
	private ImageView mNonRenewableArrow, mRenewableArrow, top_bar_save, mCheckoutOverdueItemCloseBtn ;
	private RelativeLayout mNonRenewableTitleLayout, mRenewableTitleLayout, mCheckoutOverdueItemMsgLayout;
	private TextView mCheckoutOverdueItemBtn;
	private SharedPreferences.Editor editor;
	private DialogHelper mDialogHelper;
	private SharedPreferences prefs;
	private SharedPreferencesHelper mPrefsHelper;
	private NetworkHelper mNetworkHelper;
	private TimeHelper mTimeHelper;
	/**
	 * Barcodes ticked for renewal, in the order they were added. selectItem does not check for
	 * duplicates, so a barcode added twice is counted twice in the renew button label.
	 */
	public List<String> renewBarcode;
	private boolean mIsLoggedIn;
	HkplMobileGlob mGlobal;
	private FileHelper mFileHelper;
	private SignInTask mSignInTask;
	private CheckoutsMainFragment mFragment;
	public SlidingActivity mActivityListener;
	private FragmentHelper mFragmentHelper;
	private FragmentManager mFragmentManager;
	/**
	 * Raw XML of the last checkout reply that had no error. performRenew parses it again and
	 * combines it with renewBarcode to build the renew request.
	 */
	public String renewItemString = "";
	private ScreenHelper mScreenHelper;
	/**
	 * Set to "Y" once the overdue confirm dialog has been raised and not rejected. perfromCheckout
	 * and a rejected dialog reset it to "", and the renew button passes it as the overdue argument
	 * of performRenew.
	 */
	private String g_confirmRenewOverdue;
	/**
	 * Set to "Y" when a renew reply asks for group renewal. It is sent as the confirmation
	 * argument when the overdue dialog is accepted, and reset to "" on reload or rejection.
	 */
	private String g_GroupRenew;
	@SuppressWarnings("unused")
	private String g_GroupOverdue;
    private ProgressBar mloadingImage;
    private ImageView mRefreshBtn;
    private TextView mCheckoutListLastUpdateTimeTextView;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult: GROUP_RENEW for
     * GroupRenewActivity and RENEW for RenewActivity.
     */
    private final static int GROUP_RENEW = 100, RENEW = 200;
	/**
	 * Passed to the renewable list adapter; nothing in this class sets it to true.
	 */
	private boolean highlightOverdue = false;
    
    /**
     * Both parsers are kept for the fragment's life, while onRenewTaskCompleted builds a new renew
     * parser for each reply.
     */
    private XmlParser mSignInListXmlParser, mCheckoutXmlParser;
    /**
     * Last parsed checkout reply, whose renewable items select-all reads. clearCheckoutList sets
     * it to null, so select-all does nothing until the next reply arrives.
     */
    private CheckoutXmlResponse checkoutXmlResponse;
    private RenewXmlResponse renewXmlResponse;
    
    /**
     * The lists currently bound to the two adapters. processCheckout replaces them with the
     * reply's own lists, so after the first load they are no longer the objects created in
     * onActivityCreated.
     */
    public List<CheckoutItem> nonRenewableItemList, renewableItemList;
	private TopBarFragment currentTopBar;
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivityListener = (SlidingActivity) activity;
            mFragment = this;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_checkouts_main, container, false);

		loan_quota = (TextView) rootView.findViewById(R.id.loan_quota);

		mCheckoutOverdueItemMsgLayout = (RelativeLayout) rootView.findViewById(R.id.checkout_overdue_msg_layout);
		mCheckoutOverdueItemBtn = (TextView) rootView.findViewById(R.id.checkout_overdue_msg_btn);
		mCheckoutOverdueItemCloseBtn = (ImageView) rootView.findViewById(R.id.checkout_overdue_msg_close_btn);

		// The close button's content description follows the language stored in SysParams, which
		// defaults to "en". Only "zh_TW" gives the Chinese text.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))) {
			mCheckoutOverdueItemCloseBtn.setContentDescription("關閉");
		}else {
			mCheckoutOverdueItemCloseBtn.setContentDescription("close");
		}

		mNonRenewableTitleLayout = (RelativeLayout) rootView.findViewById(R.id.checkout_nonRenewable_title_layout);
		mRenewableTitleLayout = (RelativeLayout) rootView.findViewById(R.id.checkout_renewable_title_layout);
		mNonRenewableArrow = (ImageView) rootView.findViewById(R.id.checkout_nonRenewable_arrow);
		mRenewableArrow = (ImageView) rootView.findViewById(R.id.checkout_renewable_arrow);
		
		nonRenewableListViewTitle = (TextView) rootView.findViewById(R.id.checkout_nonRenewableListView_title);
		nonRenewableListView = (ListView) rootView.findViewById(R.id.checkout_nonRenewableListView);
		renewableListViewTitle = (TextView) rootView.findViewById(R.id.checkout_renewableListView_title);
		renewableListView = (ListView) rootView.findViewById(R.id.checkout_renewableListView);
		selectAllButton = (Button) rootView.findViewById(R.id.checkout_select_all_button);
		deselectAllButton = (Button) rootView.findViewById(R.id.checkout_deselect_all_button);
		renewButton = (Button) rootView.findViewById(R.id.checkout_renew_button);

		// The save icon belongs to the activity's shared top bar, not to this layout, so it is
		// looked up on the activity and hidden while this screen shows.
		top_bar_save = (ImageView)mActivityListener.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);

		mCheckoutListLastUpdateTimeTextView = (TextView)rootView.findViewById(R.id.checkout_last_update_text);
		return rootView;
	}

	private void updateFontSize() {
		// Scaling runs only when the global font size differs from the default. List rows are not
		// touched here; their adapters receive HkplMobileGlob.fontSize instead.
		if (mGlobal.fontSizeDiff != 0) {
			DisplayUtil displayUtil = new DisplayUtil(mActivityListener);


			displayUtil.changeFontSize(loan_quota);
			displayUtil.changeFontSize(nonRenewableListViewTitle);
			displayUtil.changeFontSize(renewableListViewTitle);
			displayUtil.changeFontSize(selectAllButton);
			displayUtil.changeFontSize(deselectAllButton);
			displayUtil.changeFontSize(renewButton);
			displayUtil.changeFontSize(mCheckoutListLastUpdateTimeTextView);
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Every setup step runs inside this one try block. An exception from any step is only
		// printed, and all later steps are skipped, including the click listeners.
		try {
			super.onActivityCreated(savedInstanceState);
			// The instance is retained across configuration changes, so fields such as the
			// selection and the parsed reply survive a rotation.
			setRetainInstance(true);
			mActivityListener.hideLoginBtn(true);
			mActivityListener.HideLibNews(true);
			mPrefsHelper = new SharedPreferencesHelper();
			// The "app" preferences hold the language and the checkoutLastUpdate time, and editor
			// writes to that same file.
			prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
			editor = prefs.edit();
			mTimeHelper = new TimeHelper();
			// DialogHelper is given this fragment as its DialogHelperInterface, so taps on its
			// dialogs come back through onAlertDialogCompleted and onConfirmDialogCompleted.
			mDialogHelper = new DialogHelper(this);
			mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
			renewBarcode = new ArrayList<String>();
			nonRenewableItemList = new ArrayList<CheckoutItem>();
			renewableItemList = new ArrayList<CheckoutItem>();
			mFragmentHelper = new FragmentHelper();
			mNetworkHelper = new NetworkHelper();
			httpClient = HttpUtils.getNewHttpClient();
			mSignInListXmlParser = new SignInXmlParser();
			mCheckoutXmlParser = new CheckoutXmlParser();
			mFileHelper = new FileHelper();
			mScreenHelper = new ScreenHelper();
			
			// The saved language ("zh_TW" when none is stored) is applied to the resources before
			// the getString calls below, so the labels and the title come out in that language.
			String curLang = prefs.getString("lang", "zh_TW");
			LanguageHelper languageHelper = new LanguageHelper();
	    	languageHelper.switchLanguage(getResources(), curLang);
			
			// The card number in memory and the one cached on disk are compared below to spot an
			// expired session while a different card was in use.
			String currentCardNo = mGlobal.mUserAccount.getmLibCardNo();
			String targetCardNo = mFileHelper.readCache(mActivityListener,getString(R.string.app_usr_lib_no));
			
			// The same support fragment manager is used later to replace this fragment after a
			// silent sign-in.
			mFragmentManager = mActivityListener.getSupportFragmentManager();  
			
			hideButtons();
			
			// The loading spinner and refresh icon belong to the activity's top bar; showLoading
			// and hideLoading switch between them as a pair.
			mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
	        mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);

	        // After recreation, the ticked barcodes come back from the "renew" key. A missing
	        // entry becomes an empty list, so later add, remove and size calls have a list to work
	        // on.
	        if (savedInstanceState != null) {
				renewBarcode = savedInstanceState.getStringArrayList("renew");

	        	if (renewBarcode == null) {
	        		renewBarcode = new ArrayList<String>();
				}
				updateRenewBtnText();
			}
			
			/************************************************************************
			*
			*	Check Session Timeout and card number changed
			*
			************************************************************************/
			if (mTimeHelper.checkSessionExpired(mGlobal.lastActiveTime)) {
				// Only an expired session whose non-empty in-memory card number differs from the
				// cached one triggers the timeout. An expired session for the same card goes on to
				// load.
				if (!currentCardNo.equals(targetCardNo) && !currentCardNo.equals("")) {
					mTimeHelper.timeout(mActivityListener);
				}
			}

			/************************************************************************
			*
			*	Check user is logged-in 
			*
			************************************************************************/
			if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
				// A non-empty card number in the global account counts as signed in; the refresh
				// listener repeats the same test.
				mIsLoggedIn = true;
			}else {
				mIsLoggedIn = false;
			}
			
			// The overdue notice is shown until either of its buttons clears this global flag.
			// Once cleared, the flag keeps the notice hidden for later instances of this fragment.
			if (mGlobal.showOverdueItemsMessage) {
				mCheckoutOverdueItemMsgLayout.setVisibility(View.VISIBLE);
			}else {
				mCheckoutOverdueItemMsgLayout.setVisibility(View.GONE);
			}

			String mainText = getString(R.string.checkouts_main_text);
			String cardNo = mGlobal.mUserAccount.getmLibCardNo();
			// The title is the checkouts label combined with the patron name by MA_AddPartronName
			// for the current card number.
			String titleString =mGlobal.MA_AddPartronName(cardNo, mainText);

			currentTopBar = (TopBarFragment) mActivityListener.getSupportFragmentManager().findFragmentById(R.id.toppane);
	        currentTopBar.changeTitle(titleString);

			updateFontSize();

	       
			/************************************************************************
			*
			*	If user logged-in, get checkouts from server.
			*	Or, get user parameters from cache and get checkouts from server.
			*	If counld not get user parameters from cache, redirect user to home page.
			*	
			************************************************************************/
			if(mIsLoggedIn){
				// hideLoading runs first, and perfromCheckout shows the spinner again once its
				// task has been queued.
				hideLoading();

				/************************************************************************
				*
				*	Perform Checkouts task
				*
				************************************************************************/
				perfromCheckout();

			}else{
				// With no account in memory, the card number cached on disk and the "tmp_key" from
				// MY_SHARED_PREF drive a silent sign-in. Success replaces this fragment; a failure
				// shows an error, and dismissing it through onAlertDialogCompleted redirects home.
				String cacheLibCardNo = mFileHelper.readCache(mActivityListener,getString(R.string.app_usr_lib_no));
				if (!cacheLibCardNo.equals("")) {
					String tmpKey = mActivityListener.getApplicationContext()
							.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).getString("tmp_key", "");

					processLogin(mFileHelper.readCache(mActivityListener,getString(R.string.app_usr_lib_no))
							, tmpKey, "Y");
				}else {
					/************************************************************************
					*
					*	Could not find any user parameter, redirect to Home page for Timeout
					*
					************************************************************************/
					mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
				}
			}

			// Colours are applied whichever branch ran above, before the lists have arrived.
			SetColorTemplate();

			
			/************************************************************************
			*
			*	Set refresh button to re-perfrom checkouts task
			*
			************************************************************************/
			mRefreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Refresh makes the same decision as the first load: load directly when signed
					// in, otherwise sign in silently from the cache, otherwise redirect home. The
					// title is rebuilt first because the account may have changed.
					if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

						if (!mGlobal.mUserAccount.getmLibCardNo().equals("")) {
							mIsLoggedIn = true;
						}else {
							mIsLoggedIn = false;
						}

						String mainText = getString(R.string.checkouts_main_text);
						String cardNo = mGlobal.mUserAccount.getmLibCardNo();
						String titleString =mGlobal.MA_AddPartronName(cardNo, mainText);

						TopBarFragment currentTopBar = (TopBarFragment) mActivityListener.getSupportFragmentManager().findFragmentById(R.id.toppane);
				        currentTopBar.changeTitle(titleString);

						if(mIsLoggedIn){

							// The selection is dropped and the current renewable rows are redrawn
							// with it empty before the new load is requested.
							renewBarcode.clear();
				            // The adapter is null until the first successful reply, hence the
				            // check.
				            if (renewableListView.getAdapter() != null) {
				            	((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
							}
							perfromCheckout();
						}else{
							String cacheLibCardNo = mFileHelper.readCache(mActivityListener,getString(R.string.app_usr_lib_no));
							if (!cacheLibCardNo.equals("")) {
								String tmpKey = mActivityListener.getApplicationContext()
										.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).getString("tmp_key", "");

								processLogin(mFileHelper.readCache(mActivityListener,getString(R.string.app_usr_lib_no))
										, tmpKey, "Y");
							}else {
								mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
							}		
						}

					}else {
						mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
						mNetworkErrorDialog.show();
						// Without a network the refresh button is hidden until the message is
						// closed, for a retry.
						mRefreshBtn.setVisibility(View.INVISIBLE);
						mNetworkErrorDialog.setOnDismissListener(dialog -> mRefreshBtn.setVisibility(View.VISIBLE));
						DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
	 					displayUtil.updateDialogFont(mNetworkErrorDialog);
					}
					
				}
			});

			/************************************************************************
			 *
			 *	Set overdue items message button
			 *
			 ************************************************************************/
			mCheckoutOverdueItemBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// The message button and the close button do the same two things, only in the
					// opposite order.
					mGlobal.showOverdueItemsMessage = false;
					mCheckoutOverdueItemMsgLayout.setVisibility(View.GONE);
				}
			});

			/************************************************************************
			 *
			 *	Set overdue items message close button
			 *
			 ************************************************************************/
			mCheckoutOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					mCheckoutOverdueItemMsgLayout.setVisibility(View.GONE);
					mGlobal.showOverdueItemsMessage = false;
				}
			});
			/************************************************************************
			*
			*	Set select all button to select all renewable checkouts
			*
			************************************************************************/
			selectAllButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if (checkoutXmlResponse != null) {
						// The selection is rebuilt from the parsed reply's renewable items as a
						// new list object, which also drops duplicates left by earlier ticks. For
						// example, three renewable items give three barcodes and a label ending in
						// "(3)".
						renewBarcode = new ArrayList<String>();
						for (CheckoutItem checkoutItem : checkoutXmlResponse.getRenewableCheckouts()) {
							renewBarcode.add(checkoutItem.getBarcode());
						}
						// With no renewable items the buttons stay as they are and the label is
						// not updated.
						if (renewBarcode.size() > 0) {
							selectAllButton.setVisibility(View.GONE);
							deselectAllButton.setVisibility(View.VISIBLE);
							((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
							updateRenewBtnText();
						}
					}

				}
			});
			
			
			/************************************************************************
			*
			*	Set deselect all button to deselect all renewable checkouts
			*
			************************************************************************/
			deselectAllButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {

					// The selection is cleared in place, the buttons swap back, and the renew
					// label loses its count.
					renewBarcode.clear();
					selectAllButton.setVisibility(View.VISIBLE);
					deselectAllButton.setVisibility(View.GONE);
					((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
					updateRenewBtnText();
				}
			});
			
			
			/************************************************************************
			 *
			 *	Set renew button to perform renew
			 *
			 ************************************************************************/
			renewButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {

					//prevent double click
					renewButton.setEnabled(false);
					// The button stays disabled until a callback enables it again:
					// onAlertDialogCompleted after these messages, or one of the renew callbacks.
					if (renewBarcode.size() == 0) {
						// The message distinguishes "nothing selected" from "nothing renewable" by
						// whether the renewable list has items.
						if (renewableItemList.size() > 0) {
							mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_selected_checkout_item), getString(R.string.ok));
						}else {
							mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_checkout_item), getString(R.string.ok));
						}
						mCheckoutErrorDialog.show();
						DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
	 					displayUtil.updateDialogFont(mCheckoutErrorDialog);

					}else {

						// On a first attempt the confirmation argument is empty and
						// g_confirmRenewOverdue is "", as set by perfromCheckout; it is "Y" only
						// if an overdue dialog set it and was not rejected.
						performRenew("", g_confirmRenewOverdue);
					}

				}
			});
			
			
			// Tapping a section title shows that list alone and hides the other one.
			mNonRenewableTitleLayout.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					showNonRenewableItems();
				}
			});
			
			
			mRenewableTitleLayout.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					showRenewableItems();
				}
			});
			
			// Records this moment as activity for the session check on the next entry.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Binds a parsed checkout reply to the screen. Its only caller, onCheckoutsTaskCompleted, has
	 * already checked that the error string is empty, so the list branch is the one that runs from
	 * there.
	 */
	private void processCheckout(CheckoutXmlResponse checkoutXmlResponse){
		
		if (checkoutXmlResponse.getError().equals("")) {
			
			// Loan quota text is shown exactly as the reply gives it.
			loan_quota.setText(checkoutXmlResponse.getLoanQuota());
			
			/************************************************************************
			*
			*	Set Non-Renewable Checkouts List View
			*
			************************************************************************/
			nonRenewableItemList.clear();
			// Clearing the old list before swapping it out also empties the list held by the
			// previous adapter; the new adapter then wraps the reply's own list.
			nonRenewableItemList = checkoutXmlResponse.getNonrenewableCheckouts();

			// Non-renewable rows get false and true for the two boolean arguments, while the
			// renewable adapter below gets true and highlightOverdue.
			CheckoutMainListAdapter nonRenewListAdapter = new CheckoutMainListAdapter(mActivityListener, 0, nonRenewableItemList, this, false, true, HkplMobileGlob.fontSize);
		
			nonRenewableListView.setAdapter(nonRenewListAdapter);
			// A tap opens ItemDetailsActivity with the item's bib id and item type, without a
			// transition animation.
			nonRenewableListView.setOnItemClickListener(new ListView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent,View view,int position,long id) {    
		        	
		        	Bundle localBundle = new Bundle();
		        	localBundle.putString("bibId", nonRenewListAdapter.getItem(position).getBib());
		        	localBundle.putString("itemType", nonRenewListAdapter.getItem(position).getItemType());
		           
		        	Intent intent = new Intent(mActivityListener, ItemDetailsActivity.class);
		        	intent.putExtras(localBundle);
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            startActivity(intent);
		        	
		        }
		    });
			
			// The title shows the count; for example, 4 items give the label followed by " (4) "
			// with a trailing space.
			nonRenewableListViewTitle.setText(getString(R.string.checkout_nonRenewable_title) + " (" + nonRenewableItemList.size() + ") ");
			
			
			/************************************************************************
			*
			*	Set Renewable Checkouts List View
			*
			************************************************************************/
			
			renewableItemList.clear();
			renewableItemList = checkoutXmlResponse.getRenewableCheckouts();

			final CheckoutMainListAdapter renewableListAdapter = new CheckoutMainListAdapter(mActivityListener, 0, renewableItemList, this, true, highlightOverdue, HkplMobileGlob.fontSize);

			renewableListView.setAdapter(renewableListAdapter);
			renewableListView.setOnItemClickListener(new ListView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent,View view,int position,long id) {    
		        	
		        	Bundle localBundle = new Bundle();
		        	localBundle.putString("bibId", renewableListAdapter.getItem(position).getBib());
		        	localBundle.putString("itemType", renewableListAdapter.getItem(position).getItemType());
		           
		        	Intent intent = new Intent(mActivityListener, ItemDetailsActivity.class);
		        	intent.putExtras(localBundle);
		        	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            startActivity(intent);
		        	
		        }
		    });
			
			renewableListViewTitle.setText(getString(R.string.checkout_renewable_title) + " (" + renewableItemList.size() + ") ");
			
			// showButtons chooses select-all or deselect-all from the current selection, then the
			// load time is saved and shown.
			showButtons();
			// onCheckoutsTaskCompleted stores the time again right after this call returns; both
			// writes use getCurrentTime.
			editor.putString("checkoutLastUpdate", mTimeHelper.getCurrentTime());
			editor.commit();

			updateLastUpdateTimeLabel();


			/************************************************************************
			*
			*	Customized UI if necessary.
			*	e.g. Hide or show some UI components
			*
			************************************************************************/
			updateListViewsHeight();
			
			// Visibility is settled in two passes: updateListViewsHeight removes the arrow of each
			// non-empty list, then this block shows both arrows again when both lists have items.
			// For example, 2 non-renewable and 0 renewable items leave only the non-renewable list
			// visible, with no arrow; 2 and 3 items show both lists and both arrows, so the titles
			// work as toggles.
			if(nonRenewableItemList.size() == 0 && renewableItemList.size() == 0){
				mNoCheckoutsItemDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_checkouts), getString(R.string.button_ok_label));
				mNoCheckoutsItemDialog.show();
                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                displayUtil.updateDialogFont(mNoCheckoutsItemDialog);
			}else{
				
				if(nonRenewableItemList.size() > 0 && renewableItemList.size() > 0){
					mNonRenewableArrow.setVisibility(View.VISIBLE);
					mRenewableArrow.setVisibility(View.VISIBLE);
				}
			}
			
				
		}else{
			/************************************************************************
			*
			*	Customized error message if necessary.
			*	e.g. Display different error alert messages based on error code.
			*
			************************************************************************/
			if (checkoutXmlResponse.getError().contains(getString(R.string.error_e01))) {
				// Error texts are matched with contains against codes from string resources. Only
				// e01 gets its own message; e02, e03 and anything else all show the retry message.
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
			}else if (checkoutXmlResponse.getError().contains(getString(R.string.error_e02))) {
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			}else if (checkoutXmlResponse.getError().contains(getString(R.string.error_e03))) {
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			}else{
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			}
			mCheckoutErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mCheckoutErrorDialog);
		}
		
	}

	/**
	 * Hides an empty list; for a non-empty list, it shows the list and removes its arrow.
	 * processCheckout may show the arrows again right afterwards.
	 */
	private void updateListViewsHeight() {

		if (renewableItemList.size() == 0) {
			renewableListView.setVisibility(View.GONE);
		} else {
			renewableListView.setVisibility(View.VISIBLE);
			mRenewableArrow.setVisibility(View.GONE);
		}

		if (nonRenewableItemList.size() == 0) {
			nonRenewableListView.setVisibility(View.GONE);
		} else {
			nonRenewableListView.setVisibility(View.VISIBLE);
			mNonRenewableArrow.setVisibility(View.GONE);
		}

	}


	/**
	 * Reads the time back from preferences rather than a field, so the label also reflects writes
	 * made by the renew callback. The text drops the stored value's last three characters, so the
	 * value needs at least three characters; an empty value leaves the label unchanged.
	 */
	private void updateLastUpdateTimeLabel() {
		String lastUpdateTime = prefs.getString("checkoutLastUpdate", "");
		Log.d("debug", "checkout time: " + lastUpdateTime);
		if (!lastUpdateTime.equals("")) {
			mCheckoutListLastUpdateTimeTextView.setText(getString(R.string.last_update_time)+" "+lastUpdateTime.substring(0, lastUpdateTime.length()-3));
		}

	}

	
	@Override
	public void onCheckoutsTaskCompleted(String result) {
		// The renew button is re-enabled even when the view is already gone.
		renewButton.setEnabled(true);
		hideLoading();
		
		if (getView() != null) {
			try {
				// A parse failure of either kind skips the cache write: an XmlPullParserException
				// shows the retry message, while an IOException is only printed.
				checkoutXmlResponse = (CheckoutXmlResponse) mCheckoutXmlParser.parse(result);

				// Only a reply without an error updates renewItemString, the cache file and the
				// stored time.
				if (checkoutXmlResponse.getError().equals("")) {
					// Kept for performRenew, which builds the renew request from this XML.
					renewItemString = result;
					processCheckout(checkoutXmlResponse);
					
					new FileHelper().writeCache(mActivityListener, getString(R.string.checkoutCacheFilename), result);

					editor.putString("checkoutLastUpdate", mTimeHelper.getCurrentTime());
					editor.commit();

				}else{
					/************************************************************************
					*
					*	Customized error message if necessary.
					*	e.g. Display different error alert messages based on error code.
					*
					************************************************************************/
					if (checkoutXmlResponse.getError().contains(getString(R.string.error_e01))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
					}else if (checkoutXmlResponse.getError().contains(getString(R.string.error_e02))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else if (checkoutXmlResponse.getError().contains(getString(R.string.error_e03))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else{
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}
					mCheckoutErrorDialog.show();
                    DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                    displayUtil.updateDialogFont(mCheckoutErrorDialog);
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				mCheckoutErrorDialog.show();
                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                displayUtil.updateDialogFont(mCheckoutErrorDialog);
			} catch (IOException e) {
				e.printStackTrace();
			
			}

		}
	}

	@Override
	public void onCheckoutsTaskFailed(String error) {
		// Every task failure gets the same retry message; the error text passed in is not shown.
		hideLoading();
		renewButton.setEnabled(true);
		if (getView() != null) {
			mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mCheckoutErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mCheckoutErrorDialog);
		}
	}

	
	/**
	 * Adds the barcode, updates the count and redraws the renewable rows. An exception, for
	 * example when no adapter is set yet, is printed and ignored after the barcode has already
	 * been added.
	 */
	public void selectItem(String barcode){
		try {
			renewBarcode.add(barcode);
			updateRenewBtnText();
			((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes one occurrence of the barcode, so a barcode added twice needs two calls. Removing an
	 * absent barcode changes nothing but still refreshes the label.
	 */
	public void disselectItem(String barcode){
		try {
			renewBarcode.remove(barcode);
			updateRenewBtnText();
			((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, two ticked items give the label followed by " (2) ", and an empty selection
	 * shows the bare label.
	 */
	private void updateRenewBtnText(){
		if (renewBarcode.size() > 0) {
			renewButton.setText(getString(R.string.checkout_renew_button_label) + " (" + renewBarcode.size() + ") ");
		}else {
			renewButton.setText(getString(R.string.checkout_renew_button_label));
		}
	}
	
	/**
	 * Starts a sign-in with the given card number and password; callers in this class pass "Y" for
	 * isStaff. Without a network it shows the no-connection message instead.
	 */
	private void processLogin(String libNo, String password, String isStaff){

		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {

			// The values saved under lcsdMacAddress and devicePkey, empty when absent, are
			// forwarded to the sign-in task unchanged.
			String oldACMServer = prefs.getString("lcsdMacAddress", "");
			String devicePkey = prefs.getString("devicePkey", "");


			SignInTaskManager.startSignInTask(
					libNo
					, password
					, "Y"
					, getString(R.string.api_device_type)
					, mGlobal.oldApnToken
					, mGlobal.newApnToken
					, isStaff
					, getString(R.string.language_code)
					, ""
					, oldACMServer
					, getString(R.string.api_server_path) + getString(R.string.api_signin_path)
					, this
					, devicePkey
					, "N");

			// The spinner appears after the task is queued, and onSignInTaskCompleted or
			// onSignInTaskFailed hides it.
			showLoading();

		} else {
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
			
		}

	}


	
	@Override
	public void onSignInTaskCompleted(String result) {
		hideLoading();
		if (getView() != null) {
			try {
				SignInXmlResponse mySignInResponse = (SignInXmlResponse) mSignInListXmlParser.parse(result);

				if (mySignInResponse.getError().equals("")) {

					// Storing the user and password in the global account is what lets the
					// replacement fragment below count as signed in.
					mGlobal.mUserAccount.setUserAccount(mySignInResponse.getUser(), mySignInResponse.getPassword());

					// The back stack is cleared, then the right pane gets a fresh
					// CheckoutsMainFragment tagged CHECKOUT_TAG. Its onActivityCreated finds a
					// non-empty card number and loads checkouts directly, and the tag is also
					// recorded on the activity.
					mFragmentHelper.removeAllBackStack(mFragmentManager);
					mFragmentManager
		            .beginTransaction()
		            .replace(R.id.rightpane, new CheckoutsMainFragment(), "CHECKOUT_TAG")
		            .commit();

					mActivityListener.targetTag = "CHECKOUT_TAG";
				}else{

					// Sign-in errors add the el1 code for a lost card. e01 means an invalid
					// account and every other error shows the retry message; dismissing any of
					// them redirects home through onAlertDialogCompleted.
					if (mySignInResponse.getError().contains(getString(R.string.error_el1))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_lost_card_account_label), getString(R.string.button_ok_label));
					}else if (mySignInResponse.getError().contains(getString(R.string.error_e01))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
					}else if (mySignInResponse.getError().contains(getString(R.string.error_e02))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else if (mySignInResponse.getError().contains(getString(R.string.error_e03))) {
						mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else{
						mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}
					mSignInErrorDialog.show();
	                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
	                displayUtil.updateDialogFont(mSignInErrorDialog);
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				mSignInErrorDialog.show();
                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                displayUtil.updateDialogFont(mSignInErrorDialog);
			} catch (IOException e) {
				e.printStackTrace();

				
			}
		}
		
	}

	@Override
	public void onSignInTaskFailed(String error) {
		hideLoading();
		if (getView() != null) {
			mSignInErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mSignInErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mSignInErrorDialog);
		}
	}

	
	/************************************************************************
	*
	*	Perform renew task
	*
	************************************************************************/
	
	@Override
	public void onRenewTaskCompleted(String result) {
		// hideLoading also dismisses the progress dialog opened by performRenew.
		hideLoading();
		if (getView() != null) {
			try {
				RenewXmlParser mRenewXmlParser = new RenewXmlParser();
				renewXmlResponse = (RenewXmlResponse)mRenewXmlParser.parse(result);

				if (renewXmlResponse.getError().equals("")) {
					// A reply without an error leads to one of three outcomes. A group-renewal
					// value of "N" sends the grouped items to GroupRenewActivity. Unconfirmed
					// overdue items open the confirm dialog and return. Otherwise the renewed
					// items go to RenewActivity.
					if (renewXmlResponse.getGroupRenewal().equals("N")) {
						// Renew final confirmation if overdue exist
						g_GroupRenew = "Y";
						g_confirmRenewOverdue = renewXmlResponse.getGroupRenewal();
						g_GroupOverdue = renewXmlResponse.getoverdueExists();
						if (g_confirmRenewOverdue.equals("Y")) {
							mOverdueRenewDialog = mDialogHelper.confirmDialog(mActivityListener, ""
									, getString(R.string.confirm_overdue_renew)
									, getString(R.string.about_accept),
									getString(R.string.about_reject));
							mOverdueRenewDialog.setCanceledOnTouchOutside(false);
							mOverdueRenewDialog.show();
                            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                            displayUtil.updateDialogFont(mOverdueRenewDialog);
                            return;
						}else{
							// GroupRenewActivity asks about the grouped items; GROUP_RENEW in
							// onActivityResult sends the same selected barcodes again with "Y".
							Bundle groups = new Bundle();
							// Each group's name becomes a bundle key holding its sub-item list;
							// two groups with the same name keep only the later list.
							for (CheckoutItem group : renewXmlResponse.getCheckouts()) {
								groups.putStringArrayList(group.getName(), group.getSubItems());
							}
							// The renew click disabled the button, and the flow now continues in
							// GroupRenewActivity, so it is enabled here.
							renewButton.setEnabled(true);
							startActivityForResult(new Intent(mActivityListener, GroupRenewActivity.class).putExtras(groups), GROUP_RENEW);
							editor.putString("checkoutLastUpdate", mTimeHelper.getCurrentTime());
							editor.commit();

							updateLastUpdateTimeLabel();
						}
					}else{
						if (renewXmlResponse.getoverdueExists().equals("Y")) {
							// Confirmation is asked only once. The flag is set to "Y" before the
							// dialog, so the renew sent on acceptance, whose reply again reports
							// overdue items, skips this block and goes on to RenewActivity. The
							// dialog also requires an empty group-renewal value.
							if ((g_confirmRenewOverdue == null || !g_confirmRenewOverdue.equals("Y")) 
								&& renewXmlResponse.getGroupRenewal().equals("")) {
								// Overdue exists: ask for confirmation before renewing
								g_confirmRenewOverdue = "Y";
								mOverdueRenewDialog = mDialogHelper.confirmDialog(mActivityListener, ""
										, getString(R.string.confirm_overdue_renew)
										, getString(R.string.about_accept),
										getString(R.string.signin_dialog_signin_cancel_label));
								mOverdueRenewDialog.setCanceledOnTouchOutside(false);
								mOverdueRenewDialog.show();
	                            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
	                            displayUtil.updateDialogFont(mOverdueRenewDialog);
	                            return;
							}
						}else{
							// With no overdue items, the flag is cleared and the button enabled
							// before moving on.
							g_confirmRenewOverdue = "";
							renewButton.setEnabled(true);
						}
						// RenewActivity gets the reply's reference and one JSON string per renewed
						// item. Its result arrives in onActivityResult as RENEW, which reloads the
						// list.
						Intent intent = new Intent(mActivityListener, RenewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("reference",renewXmlResponse.getReference());
						
						ArrayList<String> stringArrayList = new ArrayList<String>();
						for (CheckoutItem checkoutItem : renewXmlResponse.getCheckouts()) {
							stringArrayList.add(checkoutItem.getCheckoutItemJSONStringForRenew());
						}
						
						bundle.putStringArrayList("checkouts",stringArrayList);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(intent, RENEW);
						// Cancels the activity transition together with the no-animation flag.
						mActivityListener.overridePendingTransition(0, 0);
						
						
						// The renew reply, not a checkout reply, is written to the checkout cache
						// file, and the selection is cleared because those items were just
						// submitted.
						new FileHelper().writeCache(mActivityListener, getString(R.string.checkoutCacheFilename), result);

			        	renewBarcode.clear();
						
						editor.putString("checkoutLastUpdate", mTimeHelper.getCurrentTime());
						editor.commit();

						updateLastUpdateTimeLabel();
					}
				}else{
					/************************************************************************
					*
					*	Customized error message if necessary.
					*	e.g. Display different error alert messages based on error code.
					*
					************************************************************************/
					if (renewXmlResponse.getError().contains(getString(R.string.error_e01))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label), getString(R.string.button_ok_label));
					}else if (renewXmlResponse.getError().contains(getString(R.string.error_e02))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else if (renewXmlResponse.getError().contains(getString(R.string.error_e03))) {
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}else{
						mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
					}
					mCheckoutErrorDialog.show();
                    DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                    displayUtil.updateDialogFont(mCheckoutErrorDialog);
				}

				// showButtons runs after both success and a server error, except when a confirm
				// dialog returned early above.
				showButtons();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
				mCheckoutErrorDialog.show();
                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                displayUtil.updateDialogFont(mCheckoutErrorDialog);
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Orientation is unlocked in finally and again after the view check, so it is
				// released even when the view is already gone.
				mScreenHelper.unlockOrientation(mActivityListener);
			}

		}
		mScreenHelper.unlockOrientation(mActivityListener);

	}
	
	
	@Override
	public void onRenewTaskFailed(String error) {
		// On failure the button is re-enabled and the orientation unlocked whether or not the view
		// exists; the retry message needs the view.
		hideLoading();
		renewButton.setEnabled(true);
		Log.d("orientation", "UnlockedOrientation");
		if (getView() != null) {
			mCheckoutErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label), getString(R.string.button_ok_label));
			mCheckoutErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mCheckoutErrorDialog);
		}
		mScreenHelper.unlockOrientation(mActivityListener);

	}

	
	/************************************************************************
	*
	*	For UI animation
	*
	************************************************************************/
	private void showNonRenewableItems(){

		// Shows only the non-renewable list. Its arrow becomes INVISIBLE, keeping its layout
		// space, while the other section's arrow is shown so that section can be opened.
		nonRenewableListView.setVisibility(View.VISIBLE);
		renewableListView.setVisibility(View.GONE);

		mNonRenewableArrow.setVisibility(View.INVISIBLE);
		mRenewableArrow.setVisibility(View.VISIBLE);	
	}
	
	private void showRenewableItems(){
		
		// Mirror of showNonRenewableItems for the renewable section.
		nonRenewableListView.setVisibility(View.GONE);
		renewableListView.setVisibility(View.VISIBLE);

		mNonRenewableArrow.setVisibility(View.VISIBLE);
		mRenewableArrow.setVisibility(View.INVISIBLE);	
	}
	
	

	
	/************************************************************************
	* Perform Renew Task
	************************************************************************/
	private void performRenew(String confirmation, String confirmOverDue){


		// Runs only with a network; otherwise it restores the buttons and shows the no-connection
		// message.
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
			hideButtons();
            try {
                // The XML of the last good load is parsed again and, with the ticked barcodes,
                // turned into the item JSON for the renew request. A parse error is only printed
                // and no task starts, and the renew button, disabled by the click, stays disabled.
                CheckoutXmlResponse checkoutXmlResponse =
                        (CheckoutXmlResponse) mCheckoutXmlParser.parse(renewItemString);

                String renewItemJsonString = ((CheckoutXmlParser) mCheckoutXmlParser)
                        .createRenewItemString(checkoutXmlResponse, renewBarcode);

                // The callback target is mFragment, set in onAttach, so the renew replies come
                // back to this instance.
                RenewTaskManager.startRenewTask(
						mGlobal.mUserAccount.getmLibCardNo()
						, mGlobal.mUserAccount.getmEncryptedPassword()
						, confirmation
						, renewBarcode
						, renewItemJsonString
						, getString(R.string.language_code)
						, getString(R.string.api_server_path)
						+ getString(R.string.api_renew_path)
						, mFragment
						, confirmOverDue);

                // A progress dialog and a locked orientation cover the pending renew; the renew
                // callbacks release both through hideLoading and unlockOrientation.
                mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));

                DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
	 			displayUtil.updateDialogFont(mProgressDialog);

                mScreenHelper.lockOrientation(mActivityListener);
                Log.d("orientation", "LockedOrientation");
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else {
			showButtons();
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
			mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
		}
	}
	
	/************************************************************************
	* Perform Checkout Task
	************************************************************************/
	private void perfromCheckout(){
		
		// Both flags are reset on every load, even without a network, so the next renew starts a
		// new confirmation round.
		g_confirmRenewOverdue = "";
		g_GroupRenew = "";
		if (mNetworkHelper.isNetworkConnected(mActivityListener)) {


			// The selection is dropped because the item list is about to be replaced.
			renewBarcode.clear(); //CLEAR BARCODE
			updateRenewBtnText();

			hideButtons();

			// The reply arrives in onCheckoutsTaskCompleted or onCheckoutsTaskFailed.
			CheckoutsTaskManager.startCheckoutsTask(mGlobal.mUserAccount.getmLibCardNo()
					, mGlobal.mUserAccount.getmEncryptedPassword()
					, getString(R.string.language_code)
					, getString(R.string.api_server_path)+getString(R.string.api_checkout_path)
					, this);

			showLoading();

		}else {
			showButtons();
			mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));      
			mNetworkErrorDialog.show();
            DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
            displayUtil.updateDialogFont(mNetworkErrorDialog);
		}
	}
	
	
	/************************************************************************
	*
	*	For Refresh Button
	*
	************************************************************************/

	private void showLoading() {
		mRefreshBtn.setVisibility(View.GONE);
		mloadingImage.setVisibility(View.VISIBLE);
	}

	/**
	 * The null checks let this run from onDestroyView and from the callbacks even if the top-bar
	 * views were never looked up.
	 */
	private void hideLoading() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mRefreshBtn != null) {
			mRefreshBtn.setVisibility(View.VISIBLE);
		}
		if (mloadingImage != null) {
			mloadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike hideLoading, this hides both top-bar icons, because the shared bar outlives this
	 * view.
	 */
	private void hideAllNavButtons() {
		mRefreshBtn.setVisibility(View.INVISIBLE);
		mloadingImage.setVisibility(View.INVISIBLE);
	}

	private void hideButtons(){
	}
	private void showButtons(){

		// Deselect-all shows when the selection is at least as large as the non-empty renewable
		// list. For example, 3 of 3 shows deselect-all, while 2 of 3, or 0 of 0, shows select-all.
		if (renewBarcode.size() >= renewableItemList.size() && renewableItemList.size() != 0) {
			selectAllButton.setVisibility(View.GONE);
			deselectAllButton.setVisibility(View.VISIBLE);
		}else {
			selectAllButton.setVisibility(View.VISIBLE);
			deselectAllButton.setVisibility(View.GONE);
		}


		renewButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) {
			// After GroupRenewActivity returns RESULT_OK, the renew is sent again with "Y" as the
			// confirmation argument and an empty overdue argument. If g_confirmRenewOverdue is
			// "Y", the overdue dialog asks first. Other result codes do nothing and leave the
			// selection as it was.
			case GROUP_RENEW: {
				if (resultCode == SlidingActivity.RESULT_OK) {
					if (g_confirmRenewOverdue.equals("Y")) {
						mOverdueRenewDialog = mDialogHelper.confirmDialog(mActivityListener, ""
								, getString(R.string.confirm_overdue_renew)
								, getString(R.string.about_accept),
								getString(R.string.about_reject));
                        mOverdueRenewDialog.show();
                        DisplayUtil displayUtil = new DisplayUtil(mActivityListener);
                        displayUtil.updateDialogFont(mOverdueRenewDialog);
					}else{
						performRenew("Y","");
					}
				}
			}
			break;
			// Whatever RenewActivity returns, the lists are emptied and reloaded; the case then
			// falls into default, which only breaks.
			case RENEW: {
				clearCheckoutList();
				perfromCheckout();
				updateRenewBtnText();
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Needs both adapters to exist, that is, at least one earlier processCheckout. Nulling the
	 * reply disables select-all until the reload arrives.
	 */
	private void clearCheckoutList() {
		checkoutXmlResponse = null;
		nonRenewableItemList.clear();
		renewableItemList.clear();
		((CheckoutMainListAdapter) renewableListView.getAdapter()).notifyDataSetChanged();
		((CheckoutMainListAdapter) nonRenewableListView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each manager's static cancelAll is called, and each stop method also hides the loading
		// state; the top-bar icons are then hidden because the bar outlives this view.
		stopCheckoutsTask();
		stopSignInTask();
		stopRenewTask();

		hideAllNavButtons();

	}

	
	@Override
	public void onPause(){
		 super.onPause();
	}
	
	@Override
	public void onStop(){
		 super.onStop();
	}
	
	/************************************************************************
	*
	*	Turn off Asynchronous Task
	*
	************************************************************************/
	private void stopRenewTask(){
		RenewTaskManager.cancelAll();
		hideLoading();
		Log.d("debug", "Stop Renew task");
	}

	private void stopCheckoutsTask(){
		CheckoutsTaskManager.cancelAll();
		hideLoading();
		Log.d("debug", "Stop Checkouts task");
	}

	private void stopSignInTask(){
		
		SignInTaskManager.cancelAll();
		hideLoading();
		Log.d("debug", "Stop signin list task");
    }
	
	private void dismissDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.dismiss();
		}
		if (mCheckoutErrorDialog != null) {
			mCheckoutErrorDialog.dismiss();
		}
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
		
		
	}

	@Override
	public void onAlertDialogCompleted() {
		// The dialog fields are never set back to null in this class, so the first non-null one in
		// this order decides the action. Once a sign-in error has been shown, every later alert
		// completion in this instance redirects home. A checkout error, or no recorded dialog,
		// re-enables the renew button.
		if (mSignInErrorDialog != null) {
			mSignInErrorDialog.dismiss();
			/************************************************************************
			*
			*	Customized after dismiss alert dialog function if necessary.
			*
			************************************************************************/

			mTimeHelper.redirectToHomeForGuestOrTimeout(mActivityListener);
			
		}else if (mCheckoutErrorDialog != null) {
			renewButton.setEnabled(true);
			mCheckoutErrorDialog.dismiss();
		}else if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}else {
			renewButton.setEnabled(true);
		}
	}

	@Override
	public void onConfirmDialogCompleted(boolean isConfirmed) {
		// Accepting renews with g_GroupRenew as the confirmation ("" unless a group reply set "Y")
		// and "Y" for overdue. Rejecting clears all three flags so the next renew starts from the
		// first round. Once an overdue dialog has been created, the renew button is re-enabled on
		// either answer.
		if(isConfirmed){
			if (g_GroupRenew == null) {
				g_GroupRenew = "";
			}
			performRenew(g_GroupRenew ,"Y");
		}else {
			g_confirmRenewOverdue = "";
			g_GroupRenew = "";
			g_GroupOverdue = "";
		}
		if (mOverdueRenewDialog != null) {
			renewButton.setEnabled(true);
		}
	}

    /**
     * Title and button colours come from the global template through MA_GetTemplateColor and
     * MA_SetBtnBackground; the letter codes are passed on exactly as written.
     */
    public void SetColorTemplate () {
        mGlobal.MA_GetTemplateColor(nonRenewableListViewTitle, true, false, "I");
        mGlobal.MA_GetTemplateColor(renewableListViewTitle, true, false, "N");

        mGlobal.MA_GetTemplateColor(null, false, false, "N");
        mGlobal.MA_GetTemplateColor(null, false, false, "D");

        mGlobal.MA_SetBtnBackground (selectAllButton, "N");
        mGlobal.MA_SetBtnBackground (deselectAllButton, "N");
        mGlobal.MA_SetBtnBackground (renewButton, "D");
    }



}
