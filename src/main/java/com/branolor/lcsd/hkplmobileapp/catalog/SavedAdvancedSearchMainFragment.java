/*
 * Lists the advanced searches the user has saved and lets each be reopened or deleted.
 * updateContent reads the saved map through CommonFunction, copies each map key into its entry,
 * sorts the entries and binds them to a ListView through SavedAdvSearchListAdapter. RemoveKey and
 * OpenAdvSearch act on a position in that sorted list, so they depend on the list built by the
 * last updateContent call. Deletion takes two steps: RemoveKey remembers the key and shows a
 * confirm dialog, and onConfirmDialogCompleted deletes it on a positive answer and rebuilds the
 * list. Top-bar views belong to the host SlidingActivity, so this fragment adjusts them when it is
 * created, shown again and destroyed.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.HomeFragment;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.SavedAdvSearchListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.ListSelectionItem;
import com.branolor.lcsd.hkplmobileapp.common.TransactionHistory;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.TransactionHistoryXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.TransactionHistoryXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SavedAdvancedSearchMainFragment extends Fragment implements DialogHelperInterface {
	private HkplMobileGlob mGlobal;
	private SlidingActivity mActivityListener;
    private Fragment mFragment;
	private ProgressDialog mProgressDialog;
	private List<TransactionHistory> mTransactionHistoryList;
	private ListSelectionItem mTransactionHistorySortBy;
	private TransactionHistoryXmlResponse mTransactionHistoryXmlResponse;
	private XmlParser mTransactionHistoryXmlParser;
	private SavedAdvSearchListAdapter adapter;
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;
    private ListView transactionHistoryListView;
    /**
     * Sorted snapshot of the saved searches, rebuilt on each updateContent call. Indexes passed to
     * RemoveKey and OpenAdvSearch refer to this list.
     */
    private ArrayList<AdvSearchParmClass> g_ListofClass;
    private TextView mloginBtn;
    private DialogHelper mDialogHelper;
    /**
     * Holds the key awaiting confirmation, because the confirm callback receives only the button
     * choice.
     */
    private String g_remove_key="";
    private AlertDialog mRemoveKeyErrorDialog;
    private int currentPage=1,maxPage;
    private TextView mPrevBtn,mNextBtn,txt_no_record;
    private LinearLayout mNavBtnLayout;
    private TextView mtxt_page;
    private ProgressBar mloadingImage;
    private ImageView mRefreshBtn,top_bar_save;
    private String sortBy = "";
    private int TotelItems = 0;
    private int loadcnt = 0;
    private boolean mloadPage = false;
    private boolean isLoading;
    private TextView top_bar_title;
    private AlertDialog mItemDetailsErrorDialog,mNetworkErrorDialog;
    /**
     * -1 is the same value as Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;
    private static final int REQ_SORT_BY = 100;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	mActivityListener = (SlidingActivity) activity;
        	mFragment=this;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_saved_adv_search_main, container, false);
		mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
    	mTransactionHistoryXmlParser = new TransactionHistoryXmlParser();
    	mDialogHelper = new DialogHelper(this);
        // These top-bar views are looked up on the activity, not on the inflated view, because
        // they live outside this fragment's layout.
        mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
        mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);
        mPrevBtn = (TextView) view.findViewById(R.id.transaction_history_prev_page);
        mNextBtn = (TextView) view.findViewById(R.id.transaction_history_next_page);
    	mNavBtnLayout = (LinearLayout) view.findViewById(R.id.transaction_history_navigationBtnLayout);
    	mtxt_page = (TextView) view.findViewById(R.id.txt_page);
    	txt_no_record = (TextView) view.findViewById(R.id.txt_no_record);
        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
    	top_bar_save.setVisibility(View.GONE);
        
        transactionHistoryListView = (ListView) view.findViewById(R.id.transaction_histories_list);
        mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
        mloginBtn.setVisibility(View.INVISIBLE);
        top_bar_title = (TextView) mActivityListener.findViewById(R.id.top_bar_title);
        top_bar_title.setText(getString(R.string.saved_adv_search_title));
        return view;
    }

	/**
	 * For example, a saved key "Novels" produces the prompt "<confirm text> Novels ?". The answer
	 * arrives later in onConfirmDialogCompleted.
	 */
	public void RemoveKey(int position){
		Log.d("debug","pos: "+position+" remove key");
        g_remove_key = g_ListofClass.get(position).key;
		String inputMessage = getString(R.string.saved_adv_search_confirm_delete)+" "+g_remove_key+" ?";
		mRemoveKeyErrorDialog = mDialogHelper.confirmDialog(mActivityListener, "", inputMessage, getString(R.string.btn_yes), getString(R.string.btn_no));
		mRemoveKeyErrorDialog.show();
	}
	
	public void OpenAdvSearch(int position){
	    String searchkey;
	    searchkey = g_ListofClass.get(position).key;
        // The search screen is added over this fragment, not put in its place, and put on the back
        // stack, so Back returns to this list. This list's root is hidden from accessibility while
        // it sits underneath. mFragmentManager is assigned in onActivityCreated, so this must not
        // be called earlier.
        mFragmentManager.beginTransaction().add(R.id.rightpane, new AdvancedSearchMainFragment(searchkey),"ADVANCED_SEARCH_TAG").addToBackStack("").commit();
        mActivityListener.findViewById(R.id.adv_search_root).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);	
        mActivityListener.targetTag ="ADVANCED_SEARCH_TAG";
	}
	
	
	
	/**
	 * Each saved object carries its own map key afterwards, which RemoveKey and OpenAdvSearch read
	 * back by position.
	 */
	private void updateContent() {
		Map<String, AdvSearchParmClass> g_ListofClass_Map = new  CommonFunction().GetSavedAdvSearchList(mActivityListener);
        g_ListofClass = new ArrayList<AdvSearchParmClass>();
		for(Map.Entry<String, AdvSearchParmClass> entry:g_ListofClass_Map.entrySet()){
			String key= entry.getKey();
			AdvSearchParmClass object_adv = g_ListofClass_Map.get(key);
            object_adv.key=key;
			g_ListofClass.add(object_adv);
		}
        // Sorting uses the natural order of AdvSearchParmClass, so the list order does not depend
        // on the map's iteration order.
        Collections.sort(g_ListofClass);
		adapter = new SavedAdvSearchListAdapter(this, getActivity(), g_ListofClass,HkplMobileGlob.fontSize);
		transactionHistoryListView.setAdapter(adapter);
		// An empty list hides the ListView and shows the no-record text instead; otherwise the
		// reverse.
		if(adapter.getCount() == 0){
	    	txt_no_record.setVisibility(View.VISIBLE);
	    	transactionHistoryListView.setVisibility(View.GONE);   
	    }else{
	    	txt_no_record.setVisibility(View.GONE);
	    	transactionHistoryListView.setVisibility(View.VISIBLE);  
	    }
		updateFontSize();
	}

    private void updateFontSize() {
    	// Font sizes are touched only when the global font-size difference is non-zero.
    	if(mGlobal.fontSizeDiff != 0){
    		DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);
			mDisplayUtil.changeFontSize((TextView) mActivityListener.findViewById(R.id.transaction_history_sort_by_btn));
    		mDisplayUtil.changeFontSize(mPrevBtn);
    		mDisplayUtil.changeFontSize(mNextBtn);
    		mDisplayUtil.changeFontSize(txt_no_record);
    		mDisplayUtil.changeFontSize(mtxt_page);
		}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	mFragmentManager = mActivityListener.getSupportFragmentManager();
    	mFragmentHelper = new FragmentHelper();

        // Loads the list only after the fragment manager and helper exist, because row actions
        // rely on them.
        updateContent(); 
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

	}

	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(mActivityListener, "", getString(R.string.msg_loading_label));
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

    @Override
    public void onDestroyView() {
    	// The refresh and loading views belong to the activity and outlive this fragment's view,
    	// so they are hidden here.
    	hideAllNavButtons();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// A page of 0 is treated as the first page.
    	if(currentPage == 0){
    		currentPage = 1;
    	}
    }

    private void showLoading(){
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.VISIBLE);
    }
    
    /**
     * Uses GONE so the loading indicator gives up its space. hideAllNavButtons uses INVISIBLE,
     * which keeps the space reserved.
     */
    private void hideLoading(){
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.GONE);
    }
    
    private void hideAllNavButtons(){
        mRefreshBtn.setVisibility(View.GONE);
        mloadingImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAlertDialogCompleted() {
        backToHome();
    }
    
    @Override
    public void onConfirmDialogCompleted(boolean isPositionBtn) {
    	// Deletes only on the positive button, then rebuilds the list so positions match the
    	// remaining searches.
    	if(isPositionBtn) {
    			new  CommonFunction().RemoveSavedAdvSearch(mActivityListener, g_remove_key);
    			updateContent();
    	}
    }

    /**
     * Empties the back stack before putting HomeFragment in the right pane, so Back cannot return
     * to this screen.
     */
    private void backToHome() {
        mFragmentHelper.removeAllBackStack(mFragmentManager);
        mFragmentManager.beginTransaction().replace(R.id.rightpane, new HomeFragment(), "HOME_TAG").commit();
        mActivityListener.targetTag ="HOME_TAG";
    }
    
    @Override
    public void onHiddenChanged( boolean hidden ) {
        super.onHiddenChanged(hidden);
        // When hidden, the list is removed from accessibility. When shown again, the shared top
        // bar is restored and the list is reloaded so it reflects the current saved set.
        if(hidden){
        	mActivityListener.findViewById(R.id.adv_search_root).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }else{
    		top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
    		top_bar_save.setVisibility(View.GONE);
    		top_bar_title = (TextView) mActivityListener.findViewById(R.id.top_bar_title);
    		top_bar_title.setText(getString(R.string.saved_adv_search_title));
    			updateContent();
        	mActivityListener.findViewById(R.id.adv_search_root).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

}
