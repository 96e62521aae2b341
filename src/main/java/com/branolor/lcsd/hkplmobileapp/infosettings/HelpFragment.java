/*
 * Shows the top-level help menu as a list built from a string-array resource, with each row's text
 * sized from the app-wide font size. Views are found and the adapter is built in onCreateView,
 * then helpers, listeners and the adapter binding are set up in onActivityCreated, so the two must
 * run in that order. Tapping a row asks HelpHelper for an Intent for that position and language
 * and starts it, but first checks connectivity when the Intent asks for it. An overdue-items
 * banner is driven by a flag on the application object that other screens also read and clear.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.HelpHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MyListItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;

import java.util.List;

/**
 * HK Library help fragment
 */
public class HelpFragment extends Fragment implements DialogHelperInterface {

	/**
	 * Set to true whenever instance state is saved and reset to false in onActivityCreated.
	 */
	private boolean returnedFromOrientationChange;

	HkplMobileGlob mGlobal;
	private SharedPreferences prefs;
	
	private ListView mHelpListView;
	private ArrayAdapter<String> adapter;

	public List<String> removeList;
	public List<MyListItem> mylistItemList;

	// Screen Orientation, Duplication, Login.
	private ScreenHelper mScreenHelper;
	/**
	 * The host activity, set in onAttach; it supplies the Context for the adapter and dialogs, the
	 * top-bar views and the fragment manager.
	 */
	public SlidingActivity mActivityListener;
	private FragmentManager mFragmentManager;
	private HelpFragment mFragment;
	//Overdue Notification
	private RelativeLayout mOverdueItemMsgLayout;
	private TextView mOverdueItemBtn;
	private ImageView mOverdueItemCloseBtn;
	private ImageView top_bar_save;

	// Manager.
	private DialogHelper mDialogHelper;
	private FragmentHelper mFragmentHelper;
	private SharedPreferencesHelper mPrefsHelper;
	private NetworkHelper mNetworkHelper;
	private TimeHelper mTimeHelper;

	//Language
	private String lang;


	// Error Dialog.
	private AlertDialog mNetworkErrorDialog;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		returnedFromOrientationChange = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any host other than a SlidingActivity makes this cast fail, and the fragment then
			// throws a ClassCastException.
			this.mActivityListener = (SlidingActivity) activity;
			this.mFragment = this;
		} catch (ClassCastException e) {
			throw (new ClassCastException());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] helpMainList = getResources().getStringArray(R.array.help_main_list);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_help_main, container, false);

		//Overdue Notification
		this.mOverdueItemMsgLayout = (RelativeLayout) rootView.findViewById(R.id.help_overdue_msg_layout);
		this.mOverdueItemBtn = (TextView) rootView.findViewById(R.id.help_overdue_msg_btn);
		this.mOverdueItemCloseBtn = (ImageView) rootView.findViewById(R.id.help_overdue_msg_close_btn);

		// Reads the language from SysParams "CURRENT_LANG", defaulting to "en"; the "lang"
		// preference read later defaults to "zh_TW" instead.
		if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
			mOverdueItemCloseBtn.setContentDescription("關閉");;
		}else{
			mOverdueItemCloseBtn.setContentDescription("close");;
		}

		// Looked up in the activity's view hierarchy, not the fragment's, so the save button in
		// the shared top bar stays hidden while this screen is shown.
		top_bar_save = mActivityListener.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);

		mHelpListView = (ListView) rootView.findViewById(R.id.helpListView);

		// Built here but attached in onActivityCreated; getView resets the text size on every row,
		// including recycled ones, so a changed HkplMobileGlob.fontSize shows on rows as they are
		// redrawn.
		adapter = new ArrayAdapter<String>(
			mActivityListener,
			R.layout.help_listview_item,
			helpMainList){
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.help_item);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
				return view;
			}
		};

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);

		// If any step throws, the stack trace is printed and the remaining steps are skipped, so
		// later listeners and the adapter binding would not be set up.
		try {
			mPrefsHelper = new SharedPreferencesHelper();
			prefs = getActivity().getSharedPreferences("app", Activity.MODE_PRIVATE);

			mTimeHelper = new TimeHelper();
			mScreenHelper = new ScreenHelper();
			mFragmentHelper = new FragmentHelper();
			mNetworkHelper = new NetworkHelper();
			mDialogHelper = new DialogHelper(this);
			mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

			// The stored language goes to LanguageHelper before the title and dialog strings below
			// are read, and is also passed to HelpHelper on each tap.
			lang = prefs.getString("lang", "zh_TW");
			LanguageHelper languageHelper = new LanguageHelper();
			languageHelper.switchLanguage(getResources(), lang);
			mFragmentManager = mActivityListener.getSupportFragmentManager();

			returnedFromOrientationChange = false;

			//Overdue Notification
			if(mGlobal.showOverdueItemsMessage) {
				mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
			} else {
				mOverdueItemMsgLayout.setVisibility(View.GONE);
			}

			// Expects a TopBarFragment in R.id.toppane; if none is found, the catch below ends
			// setup at this point.
			TopBarFragment topBarFrag = ((TopBarFragment)mFragmentManager.findFragmentById(R.id.toppane));
			topBarFrag.changeTitle(getString(R.string.help_title));
			
			mActivityListener.hideLoginBtn(true);

			mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**Goto Checkout List - overdue or to be focused on**/
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("highlightOverdue", true);//overdue
                    Fragment mFragment = new CheckoutsMainFragment();
                    mFragment.setArguments(mBundle);

                    // Cleared before navigating so the banner is not shown again after the user
                    // has acted on it.
                    mGlobal.showOverdueItemsMessage = false;

                    // remove all back stack, prevent user back to the previous fragment.
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, mFragment, "CHECKOUT_TAG").commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
                }
            });

			// Dismissing the banner both hides it now and clears the shared flag, so it stays
			// hidden on later screens.
			mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOverdueItemMsgLayout.setVisibility(View.GONE);
							mGlobal.showOverdueItemsMessage = false;
						}
					}
			);

			mHelpListView.setAdapter(adapter);

			mHelpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
					// The Intent must carry extras; a missing "networkCheck" key reads as false,
					// so the Intent is started without checking connectivity.
					Intent intent = HelpHelper.getMainItemAction(mActivityListener, position ,lang);
					Boolean needNetworkChk = Boolean.valueOf(intent.getExtras().getBoolean("networkCheck"));
					if(needNetworkChk) {
						if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
							startActivity(intent);
						} else {
							// Kept in a field so onPause and onAlertDialogCompleted can dismiss it
							// later.
							mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label),
									getString(R.string.button_ok_label));
							mNetworkErrorDialog.show();
						}
					} else {
						startActivity(intent);
					}
				}
			});

			// Set Last Touch Time.
			mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();		
	}
	
	/**
	 * Loads five help sub-list arrays into local variables and returns nothing.
	 */
	public void getHelpListing(){
		String acc[] = getResources().getStringArray(R.array.help_acc_list);
		String search[] = getResources().getStringArray(R.array.help_search_list);
		String reservation[] = getResources().getStringArray(R.array.help_reservation_list);
		String library[] = getResources().getStringArray(R.array.help_libraries_list);
		String myList[] = getResources().getStringArray(R.array.help_mylist_list);
	}

	/**
	 * The dialog exists only after an offline tap on an item that needs the network, hence the
	 * null check.
	 */
	private void dismissDialog() {
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Dismissing here stops the network-error dialog from outliving the paused screen.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// Dismiss dialog.
		dismissDialog();
	}

	/**
	 * Called back by the DialogHelper built with this fragment as its listener.
	 */
	@Override
	public void onAlertDialogCompleted()
	{
		if (mNetworkErrorDialog != null) {
			mNetworkErrorDialog.dismiss();
		}
	}

	/**
	 * Left empty; this fragment only ever creates an alert dialog, never a confirm dialog.
	 */
	@Override
	public void onConfirmDialogCompleted(boolean isConfirm)
	{

	}
}
