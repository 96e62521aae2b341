/*
 * A settings screen where the user picks one of three template colours (green, gray or blue),
 * either with radio buttons or with coloured tiles that carry tick marks. onAttach keeps the host
 * SlidingActivity, and onCreateView binds the views and hides the save icon in the activity's top
 * bar. onActivityCreated then reads the colours and the current choice from the application-wide
 * HkplMobileGlob, marks that choice and wires the click handlers. Every handler stores the chosen
 * code through MA_SetTemplateColor and then calls MA_RefreshTopBar, which redraws the top bar and
 * rebuilds the left navigation menu. The screen also shows the shared overdue-items banner, whose
 * button opens the checkouts screen with overdue items highlighted.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;

public class ColorTemplateFragment extends Fragment
{
	private HkplMobileGlob mGlobal;
    private FragmentManager mFragmentManager;
    private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    String curlang;
    private RadioGroup RG_color;
    private RadioButton rb_green;
    private RadioButton rb_gray;
    private RadioButton rb_blue;
    private RelativeLayout mOverdueItemMsgLayout;
    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;
	private ImageView top_bar_save;
	private ProgressBar mloadingImage;
	private TextView mloginBtn;
	private LanguageHelper mLangHelper;
	private FragmentHelper mFragmentHelper;
	private TimeHelper mTimeHelper;
	private String[] langString = {"zh_TW", "en", "zh_CN"};

    private RelativeLayout btn_1, btn_2, btn_3;
    private ImageView tick_1, tick_2, tick_3;

	
	/**
	 * Host activity, cast in onAttach. It supplies the top bar views, the preferences, the
	 * fragment manager and the targetTag field.
	 */
	private SlidingActivity mActivityListener;
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        // The host must be a SlidingActivity; any other activity makes the attach fail with a
        // ClassCastException that carries no message.
        try 
        {
            mActivityListener = (SlidingActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
        View view = inflater.inflate(R.layout.fragment_color_template, container, false); 
		RG_color = (RadioGroup) view.findViewById(R.id.RG_color);
		rb_green = (RadioButton) view.findViewById(R.id.rb_green);
		rb_gray = (RadioButton) view.findViewById(R.id.rb_gray);
		rb_blue = (RadioButton) view.findViewById(R.id.rb_blue);
        // overdue message
        mOverdueItemMsgLayout = (RelativeLayout) view.findViewById(R.id.lang_overdue_msg_layout);
        mOverdueItemBtn = (TextView) view.findViewById(R.id.lang_overdue_msg_btn);
        mOverdueItemCloseBtn = (ImageView) view.findViewById(R.id.lang_overdue_msg_close_btn);
        // The label follows the CURRENT_LANG system parameter, which defaults to "en". Only
        // "zh_TW" gets the Chinese text; every other value, "zh_CN" included, gets "close".
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mOverdueItemCloseBtn.setContentDescription("關閉");
        }
        else {
            mOverdueItemCloseBtn.setContentDescription("close");
        }

        btn_1 = (RelativeLayout) view.findViewById(R.id.btn_1);
        btn_2 = (RelativeLayout) view.findViewById(R.id.btn_2);
        btn_3 = (RelativeLayout) view.findViewById(R.id.btn_3);
        tick_1 = (ImageView) view.findViewById(R.id.tick_1);
        tick_2 = (ImageView) view.findViewById(R.id.tick_2);
        tick_3 = (ImageView) view.findViewById(R.id.tick_3);

		// The save icon belongs to the activity's layout, not this fragment's view, so it is
		// looked up through the activity and hidden while this screen is shown.
		top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);
		
		return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	// All setup runs inside one try block. An exception is only printed, and every step after
    	// the failing one is skipped, which leaves some listeners unset.
    	try{
    		super.onActivityCreated(savedInstanceState);

    		mPrefsHelper = new SharedPreferencesHelper();
    		prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
    		editor = prefs.edit();
    		prefs.getString("lang", "zh_TW");

    		mGlobal = (HkplMobileGlob) (mActivityListener).getApplicationContext();

            // Each tile is painted with the colour returned for its code. The codes "G", "GRAY"
            // and "B" must match those passed to MA_SetTemplateColor and returned by
            // MA_GetCurrentColor.
            int colorGreen = mGlobal.MA_GetSingleColor("G", "N");
            int colorBlue = mGlobal.MA_GetSingleColor("B", "N");
            int colorGray = mGlobal.MA_GetSingleColor("GRAY", "N");

            btn_1.setBackgroundColor(colorGreen);
            btn_2.setBackgroundColor(colorGray);
            btn_3.setBackgroundColor(colorBlue);

            String curTempColor = mGlobal.MA_GetCurrentColor();

            // Only the tick for the current code is made visible; the other two keep the
            // visibility set in the layout. A code outside the three leaves no tick shown and no
            // radio button checked. A null code throws here and is caught below.
            if(curTempColor.equals("G")) tick_1.setVisibility(View.VISIBLE);
            else if(curTempColor.equals("B")) tick_3.setVisibility(View.VISIBLE);
            else if(curTempColor.equals("GRAY")) tick_2.setVisibility(View.VISIBLE);

            if(curTempColor.equals("G")) RG_color.check(R.id.rb_green);
    		else if(curTempColor.equals("B")) RG_color.check(R.id.rb_blue);
            else if(curTempColor.equals("GRAY")) RG_color.check(R.id.rb_gray);

    		// Unlike the tile handlers further down, the radio handlers only store the code and
    		// refresh the bars; they leave the tick marks as they are.
    		rb_green.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) 
                {   
                	mGlobal.MA_SetTemplateColor("G");
                    MA_RefreshTopBar();
                }
            });
            
    		rb_gray.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) 
                {   
                	mGlobal.MA_SetTemplateColor("GRAY");
                    MA_RefreshTopBar();
                }
            });
		    
    		rb_blue.setOnClickListener(new View.OnClickListener() 
			{		
                @Override
                public void onClick(View v) 
                {   
                	mGlobal.MA_SetTemplateColor("B");
                    MA_RefreshTopBar();
                }
            });

            // Each tile handler keeps all three indicators in step: it stores the code, checks the
            // matching radio button, shows only its own tick and then refreshes the bars.
            btn_1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mGlobal.MA_SetTemplateColor("G");
                    RG_color.check(R.id.rb_green);
                    tick_1.setVisibility(View.VISIBLE);
                    tick_2.setVisibility(View.GONE);
                    tick_3.setVisibility(View.GONE);
                    MA_RefreshTopBar();
                }
            });

            btn_2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mGlobal.MA_SetTemplateColor("GRAY");
                    RG_color.check(R.id.rb_gray);
                    tick_1.setVisibility(View.GONE);
                    tick_2.setVisibility(View.VISIBLE);
                    tick_3.setVisibility(View.GONE);
                    MA_RefreshTopBar();
                }
            });

            btn_3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mGlobal.MA_SetTemplateColor("B");
                    RG_color.check(R.id.rb_blue);
                    tick_1.setVisibility(View.GONE);
                    tick_2.setVisibility(View.GONE);
                    tick_3.setVisibility(View.VISIBLE);
                    MA_RefreshTopBar();
                }
            });

    		// The loading spinner and the user button live in the activity's top bar, and both are
    		// hidden while this screen is shown.
    		mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
	    	mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
	    	mloadingImage.setVisibility(ImageView.INVISIBLE);
	    	mloginBtn.setVisibility(ImageView.INVISIBLE);

            mTimeHelper = new TimeHelper();
            mFragmentHelper = new FragmentHelper();
            mFragmentManager = mActivityListener.getSupportFragmentManager();
            // This cast assumes the toppane fragment is a TopBarFragment. Any other type throws,
            // and the catch below swallows the error.
            TopBarFragment currentTopBar = (TopBarFragment) this.mFragmentManager.findFragmentById(R.id.toppane);
            currentTopBar.changeTitle(getString(R.string.color_template_title));

	        // The banner mirrors the global flag each time this screen is set up, so dismissing it
	        // elsewhere also keeps it hidden here.
	        if (mGlobal.showOverdueItemsMessage) {
	            mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
	        }
	        else {
	        	mOverdueItemMsgLayout.setVisibility(View.GONE);
	        }

            // Passes highlightOverdue=true and clears the global flag so the banner does not come
            // back. It then empties the back stack, so the checkouts screen replaces the right
            // pane as a fresh root, and records its tag on the activity.
            mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("highlightOverdue", true);
	                Fragment myCheckoutFragment = new CheckoutsMainFragment();
	                myCheckoutFragment.setArguments(bundle);
	                mGlobal.showOverdueItemsMessage = false;
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, myCheckoutFragment, "CHECKOUT_TAG").commit();
                    mActivityListener.targetTag = "CHECKOUT_TAG";
	            }
	        });

            // Closing only hides the banner and clears the shared flag; it does not navigate
            // anywhere.
            mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    mOverdueItemMsgLayout.setVisibility(View.GONE);
	                mGlobal.showOverdueItemsMessage = false;
	            }
	        });

            // Marks this screen's setup as the latest user activity in the shared global object.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    	}catch(Exception e){
    		e.printStackTrace();
    	}	
    }
    
    private void clearTickBtn(){

    }

    @Override
    public void onDestroy()
    {
        // Drops the fragment's references to the global object, the preferences, the helpers and
        // the host activity once it is destroyed.
        mGlobal = null;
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
    
    /**
     * First asks the current top bar to refresh, then swaps in a new NavigationMenuFragment so the
     * menu is rebuilt with the new colour. The menu swap goes through the FragmentManager held by
     * the global object, not the mFragmentManager set in onActivityCreated.
     */
    public void MA_RefreshTopBar(){
    	TopBarFragment currentTopBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
    	currentTopBar.MA_Refresh();
    	
    	mGlobal.mFragmentManager.beginTransaction().replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
    }
}
