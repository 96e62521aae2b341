/*
 * A settings screen where a SeekBar sets the user's font size within a range that ScreenHelper
 * gives for the device's screen-size type; a sample text is resized live as the bar moves. When
 * the user releases the bar, the size is saved to the "app" preferences as userFontSize, together
 * with its offset from the default as fontSizeDiff. The new values are also copied into
 * HkplMobileGlob, the top bar title is resized, and the listener set through setFontSizeListener,
 * if any, is notified. The screen carries the same overdue-items banner as the colour screen.
 */
package com.branolor.lcsd.hkplmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.myaccount.CheckoutsMainFragment;

public class FontSizeSettingsFragment extends Fragment
{
	private HkplMobileGlob mGlobal;
    private FragmentManager mFragmentManager;
    private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private TextView mFontSizeDescription;
    private SeekBar mFontSizeController;
    private RelativeLayout mOverdueItemMsgLayout;
    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;
	private ImageView top_bar_save;
    /**
     * These initial values are overwritten in onActivityCreated. The progress mapping divides by
     * maxFontSize minus minFontSize, so the two must differ by then.
     */
    private int screenType = 2;
    private int minFontSize = 0;
    private int maxFontSize = 0;
    private int currentFontSize = 14;
    private int currentProgress = 0;
    private int defaultFontSize = 16;
	private ProgressBar mloadingImage;
	private TextView mloginBtn;
	private FragmentHelper mFragmentHelper;
	private TimeHelper mTimeHelper;
	private ScreenHelper mScreenHelper;

    /**
     * Optional callback; it stays null unless setFontSizeListener is called, and its use is
     * guarded by a null check.
     */
    OnFontSizeChangedListener fontSizeListener;
    private String TAG = "FontSizeSettingsFragment";
	
	private SlidingActivity mActivityListener;

    /**
     * Called after a new font size has been committed to the preferences and the global object.
     */
    public interface OnFontSizeChangedListener {
        void onFontSizeChanged();
    }
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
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
        View view = inflater.inflate(R.layout.fragment_font_size_settings, container, false);
		mGlobal = (HkplMobileGlob) getActivity().getApplicationContext();
        mFontSizeDescription = (TextView) view.findViewById(R.id.font_size_description);
        mFontSizeController = (SeekBar) view.findViewById(R.id.font_size_controller);
        // overdue message
        mOverdueItemMsgLayout = (RelativeLayout) view.findViewById(R.id.font_overdue_msg_layout);
        mOverdueItemBtn = (TextView) view.findViewById(R.id.font_overdue_msg_btn);
        mOverdueItemCloseBtn = (ImageView) view.findViewById(R.id.font_overdue_msg_close_btn);
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mOverdueItemCloseBtn.setContentDescription("關閉");
        }
        else {
            mOverdueItemCloseBtn.setContentDescription("close");
        }

		top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
		top_bar_save.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	// The super call sits outside the try block, so a failure there is not swallowed.
    	super.onActivityCreated(savedInstanceState);
    	try {
    		mPrefsHelper = new SharedPreferencesHelper();
	    	prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
		    editor = prefs.edit();
		    String curlang = prefs.getString("lang", "zh_TW");
		    // The stored language (default "zh_TW") is applied to the resources before getString
		    // reads the title below, so the title appears in that language.
		    new LanguageHelper().switchLanguage(getResources(), curlang);
		    mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();

		    mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
	    	mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
                    
            mFragmentManager = mActivityListener.getSupportFragmentManager();
            mFragmentHelper = new FragmentHelper();
            mScreenHelper = new ScreenHelper();
            mTimeHelper = new TimeHelper();
            TopBarFragment currentTopBar = (TopBarFragment) this.mFragmentManager.findFragmentById(R.id.toppane);
            currentTopBar.changeTitle(getString(R.string.font_size_title));

			mloadingImage.setVisibility(ImageView.INVISIBLE);
	    	mloginBtn.setVisibility(ImageView.INVISIBLE);

            // The allowed range and the default size all depend on the screen-size type.
            screenType = mScreenHelper.getScreenSizeType(mActivityListener);
            minFontSize = mScreenHelper.getMinFontSize(screenType);
            maxFontSize = mScreenHelper.getMaxFontSize(screenType);
            defaultFontSize = mScreenHelper.getDefaultFontSize(screenType);

            currentFontSize = prefs.getInt("userFontSize", defaultFontSize);
            // Maps the size linearly onto the bar with integer division. For example, with min 12,
            // max 24, a bar maximum of 100 and size 18: (18-12)*100/12 = 50. If min equals max,
            // this divides by zero, and setup stops in the catch below.
            currentProgress = (currentFontSize - minFontSize) * mFontSizeController.getMax() / (maxFontSize - minFontSize);

            mFontSizeDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
            mFontSizeController.setProgress(currentProgress);

            mFontSizeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                    // The size is saved only when the drag ends, using the value most recently
                    // computed by onProgressChanged.
                    editor.putInt("userFontSize", currentFontSize);
                    editor.commit();
                    HkplMobileGlob.fontSize = currentFontSize;
                    // The offset from the default can be negative. For example, a size of 14 with
                    // a default of 16 gives -2.
                    mGlobal.fontSizeDiff = currentFontSize - defaultFontSize;
                    // A second edit session writes the offset; each commit is written
                    // synchronously.
                    editor = prefs.edit();
                    editor.putInt("fontSizeDiff", mGlobal.fontSizeDiff);
                    editor.commit();

                    // currentTopBar is the instance captured when this screen was set up.
                    currentTopBar.changeTitleSize();

                    if (fontSizeListener != null) {
                        fontSizeListener.onFontSizeChanged();
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    // The inverse of the mapping above, multiplying before dividing to keep
                    // integer precision. For example, progress 50 of 100 with min 12 and max 24
                    // gives 12 + 12*50/100 = 18.
                    currentFontSize = minFontSize + ((maxFontSize - minFontSize) * progress/seek.getMax());
                    mFontSizeDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentFontSize);
                }
            });

            if (mGlobal.showOverdueItemsMessage) {
	            mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
	        }
	        else {
	        	mOverdueItemMsgLayout.setVisibility(View.GONE);
	        }

            // Opens the checkouts screen with overdue items highlighted. It first clears the
            // shared flag and empties the back stack, then records the tag on the activity.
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

            mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
                    mOverdueItemMsgLayout.setVisibility(View.GONE);
	                mGlobal.showOverdueItemsMessage = false;
	            }
	        });

            // Marks this screen's setup as the latest user activity.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    @Override
    public void onDestroyView()
    {
        // Only the global reference is dropped; onCreateView assigns it again if the view is
        // rebuilt.
        mGlobal = null;
        super.onDestroyView();
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and passing null turns
     * notification off.
     */
    public void setFontSizeListener(OnFontSizeChangedListener listener) {
        this.fontSizeListener = listener;
    }

}
