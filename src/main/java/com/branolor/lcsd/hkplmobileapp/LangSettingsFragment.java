/*
 * Lets the user choose the app language, either with two radio buttons or with three tappable rows
 * that each show a tick image, and shows an optional banner about overdue items. onAttach keeps
 * the host SlidingActivity. onCreateView binds the views and attaches the radio listeners.
 * onActivityCreated then creates the shared preferences editor that every language listener uses,
 * so no selection can be saved before it runs. Each language change writes "lang", clears three
 * cached timestamps, switches resources through LanguageHelper, asks the activity to refresh, and
 * records CURRENT_LANG in SysParams.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;

import java.util.ArrayList;

public class LangSettingsFragment extends Fragment {
	//language option
	private String[] langString={"zh_TW","en","zh_CN"};
	/**
	 * mBtnList and mBtnTickList are filled in the same order as langString (Traditional, English,
	 * Simplified), so index i in all three refers to the same language; reordering any one of them
	 * saves the wrong code or ticks the wrong row.
	 */
	private ArrayList<TextView> mBtnList;
	private ArrayList<ImageView> mBtnTickList;
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
	/**
	 * Shared by every language listener, but only assigned in onActivityCreated, so it is null
	 * until that method has run.
	 */
	private SharedPreferences.Editor editor;
	String curlang;
	private HkplMobileGlob mGlobal;
	private ProgressBar mloadingImage;
	private TextView mloginBtn; 
	private LanguageHelper mLangHelper;
	private TimeHelper mTimeHelper;
	private SlidingActivity mActivityListener;
	private FragmentHelper mFragmentHelper;
	private FragmentManager mFragmentManager;
	private RadioGroup RG_language;
	private RadioButton rb_eng, rb_tc;
	
	private RelativeLayout mOverdueItemMsgLayout;
	private TextView mOverdueItemBtn;
	private ImageView mOverdueItemCloseBtn;
	
	private ImageView top_bar_save;
	
	
	 @Override
	  public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The cast result is kept because the fragment later uses the activity for view lookups,
	    // preferences, the fragment manager, refreshViewForLang and targetTag.
	    try {
	      mActivityListener = (SlidingActivity) activity;
	    } catch (ClassCastException castException) {
	      /** The activity must be a SlidingActivity. */
	      throw new ClassCastException();
	    }
	  } // end of onAttach()
	

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lang_settings, container, false);
		
		//Creating Local Fields
		RG_language = (RadioGroup) view.findViewById(R.id.RG_language);
		rb_eng = (RadioButton) view.findViewById(R.id.rb_eng);
		rb_tc = (RadioButton) view.findViewById(R.id.rb_tc);
		mBtnList = new ArrayList<TextView>();
		mBtnList.add((TextView)view.findViewById(R.id.language_setting_tc_btn));
		mBtnList.add((TextView)view.findViewById(R.id.language_setting_en_btn));
		mBtnList.add((TextView)view.findViewById(R.id.language_setting_sc_btn));
		
		mBtnTickList = new ArrayList<ImageView>();
		mBtnTickList.add((ImageView)view.findViewById(R.id.language_setting_tc_img));
		mBtnTickList.add((ImageView)view.findViewById(R.id.language_setting_en_img));
		mBtnTickList.add((ImageView)view.findViewById(R.id.language_setting_sc_img));
		
		mOverdueItemMsgLayout = (RelativeLayout)view.findViewById(R.id.lang_overdue_msg_layout);
		mOverdueItemBtn = (TextView)view.findViewById(R.id.lang_overdue_msg_btn);
		mOverdueItemCloseBtn = (ImageView)view.findViewById(R.id.lang_overdue_msg_close_btn);
		
		// CURRENT_LANG falls back to "en", and only "zh_TW" gets Chinese text, so "zh_CN" also
		// gets the English description.
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG",  "en"))){
    		mOverdueItemCloseBtn.setContentDescription("關閉");
    	}else{
    		mOverdueItemCloseBtn.setContentDescription("close");
    	}
		
		// The save icon belongs to the activity's top bar, not to this fragment's layout, so it is
		// found through the activity and then hidden.
		top_bar_save = (ImageView)mActivityListener.findViewById(R.id.top_bar_save);
		
		if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG",  "en"))){
			top_bar_save.setContentDescription("儲存");
			// There are only two radio buttons, so any language other than "zh_TW", including
			// "zh_CN", checks the English one.
			RG_language.check(R.id.rb_tc);
    	}else{
    		top_bar_save.setContentDescription("save");
    		RG_language.check(R.id.rb_eng);
    	}
		
		top_bar_save.setVisibility(View.GONE);
		rb_eng.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Unlike the row listeners, these radio listeners do not compare against the stored
               // language, so tapping the already-checked button still rewrites preferences and
               // refreshes the activity.
               if (((RadioButton) v).isChecked()) {
                	editor.putString("lang",langString[1]);
                	// Removes the three stored last-update keys, so any later reader finds none
                	// after a language change.
                	editor.remove("checkoutLastUpdate");
        			editor.remove("accountLastUpdate");
        			editor.remove("reservationsListLastUpdate");
                	// commit writes synchronously, so the new "lang" value is stored before the
                	// activity refreshes its views.
                	editor.commit();
                	mLangHelper = new LanguageHelper();
                	Resources res = getResources();
                    mLangHelper.switchLanguage(res, langString[1]);
                	mActivityListener.refreshViewForLang();
                	SysParams.getInstance().setString("CURRENT_LANG", langString[1]);
                }
            }
		});
		
		 rb_tc.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	               if (((RadioButton) v).isChecked()) {
	                	editor.putString("lang",langString[0]);
	                	editor.remove("checkoutLastUpdate");
	        			editor.remove("accountLastUpdate");
	        			editor.remove("reservationsListLastUpdate");
	                	editor.commit();
	                	mLangHelper = new LanguageHelper();
	                	Resources res = getResources();
	                    mLangHelper.switchLanguage(res, langString[0]);
	                	mActivityListener.refreshViewForLang();
	                	SysParams.getInstance().setString("CURRENT_LANG", langString[0]);
	                }
	            }
		});
		return view;
    } 
    
    /**
     * Looks the three labels up through the activity rather than the fragment view, so it needs
     * the fragment's layout to be attached already; sizes come from the static
     * HkplMobileGlob.fontSize in sp units.
     */
    private void updateFontSize() {
    	TextView rightPane_engLabel = (TextView)mActivityListener.findViewById(R.id.language_setting_en_btn);
    	TextView rightPane_tcLabel = (TextView)mActivityListener.findViewById(R.id.language_setting_tc_btn);
    	TextView rightPane_scLabel = (TextView)mActivityListener.findViewById(R.id.language_setting_sc_btn);
    	rightPane_engLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
    	rightPane_tcLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
    	rightPane_scLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, HkplMobileGlob.fontSize);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
      // Any exception in this setup is printed and the remaining steps are skipped, while
      // updateFontSize below still runs because it sits outside the try.
      try {
		super.onActivityCreated(savedInstanceState);
		mPrefsHelper = new SharedPreferencesHelper();
		prefs = mActivityListener.getSharedPreferences("app", Activity.MODE_PRIVATE);
		editor = prefs.edit();
		// With no stored value the Traditional Chinese row is treated as current.
		curlang = prefs.getString("lang", "zh_TW");
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

        mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
        mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);

        mloadingImage.setVisibility(View.INVISIBLE);
        mloginBtn.setVisibility(View.INVISIBLE);
        mTimeHelper = new TimeHelper();
        mFragmentHelper = new FragmentHelper();
        mFragmentManager = mActivityListener.getSupportFragmentManager();

        TopBarFragment topbarFragment = (TopBarFragment)mFragmentManager.findFragmentById(R.id.toppane);
        topbarFragment.changeTitle(getString(R.string.langSettings_title));
		topbarFragment.changeVoice();
		
        // Only the first matching row gets its tick; a stored value that matches none of the three
        // codes leaves every tick in its layout state.
        for(int i = 0; i < langString.length; i++){
        	if(curlang.equals(langString[i])){
        		mBtnTickList.get(i).setVisibility(View.VISIBLE);
        		break;
        	}
        }
        
        for(int i = 0; i < mBtnList.size();i++){
        	// The listener captures this final copy, so each row keeps its own index into
        	// langString and mBtnTickList.
        	final int pos = i;
	        mBtnList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tick moves before the comparison, so tapping the current language still
					// shows its tick and then returns without saving or refreshing.
					clearTickBtn();
					mBtnTickList.get(pos).setVisibility(View.VISIBLE);
					curlang = prefs.getString("lang", "zh_TW");
					// The stored value is read again at tap time, so an earlier change made
					// through the radio buttons is taken into account.
					if (curlang == "" || curlang.equals(langString[pos])) {
						return;
					}
					editor.putString("lang", langString[pos]);
					editor.remove("checkoutLastUpdate");
					editor.remove("accountLastUpdate");
					editor.remove("reservationsListLastUpdate");
					editor.commit();
                	mLangHelper = new LanguageHelper();
					Resources res = getResources();
                    mLangHelper.switchLanguage(res, langString[pos]);
                    mActivityListener.refreshViewForLang();
                    SysParams.getInstance().setString("CURRENT_LANG", langString[pos]);
				}
		    });
        }
        // The banner follows an application-wide flag, so dismissing it here also keeps it hidden
        // on other screens that read the same flag.
        if(mGlobal.showOverdueItemsMessage){
        	mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
        }else{
        	mOverdueItemMsgLayout.setVisibility(View.GONE);
        }
        
        mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the checkouts screen with highlightOverdue set, clears the banner flag,
				// and empties the back stack before replacing the right pane. The tag is also
				// stored in targetTag so the activity knows which fragment is showing.
				Bundle args = new Bundle();
	    		args.putBoolean("highlightOverdue", true);
	    		Fragment myCheckoutsFragment = new CheckoutsMainFragment();
	    		myCheckoutsFragment.setArguments(args);
	    		mGlobal.showOverdueItemsMessage = false;
	            mFragmentHelper.removeAllBackStack(mFragmentManager);
	    		mFragmentManager.beginTransaction().replace(R.id.rightpane, myCheckoutsFragment, "CHECKOUT_TAG").commit();
	    		mActivityListener.targetTag = "CHECKOUT_TAG";
			}
		});
        
        mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOverdueItemMsgLayout.setVisibility(View.GONE);
				// Clearing the flag as well as hiding the layout keeps the banner from returning
				// the next time this screen is built.
				mGlobal.showOverdueItemsMessage = false;
			}
		});
        
        // Records this screen's setup as user activity in the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
      } catch(Exception e){
    	  e.printStackTrace();
      }
      updateFontSize();
	} // end of onActivityCreated()
	
	/**
	 * Hides all the tick images of the language list
	 */
	private void clearTickBtn(){
		// INVISIBLE rather than GONE keeps each tick's space, so the rows do not shift when the
		// tick moves.
		for(ImageView btn: mBtnTickList){
			btn.setVisibility(View.INVISIBLE);
			
		}
	}
	@Override
	public void onDestroy() {
		// Drops this fragment's references to the application, activity, preferences and helpers;
		// the view lists other than mBtnList are left as they are.
		mGlobal = null;
		mBtnList = null;
		curlang = null;
		langString = null;
		mPrefsHelper = null;
		prefs = null;
		editor = null;
		mLangHelper = null;
		mTimeHelper = null;
		mActivityListener = null;
		super.onDestroy();
	}
}
