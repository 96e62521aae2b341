/*
 * Shows a library's name, photo and a top bar from the fragment_newaddition layout inside a host
 * that must be a SlidingActivity. The view references are looked up in onCreateView, and
 * onActivityCreated then colours the top bar. The colour scheme comes from the application-wide
 * HkplMobileGlob. That object is kept in a static field, so every instance and the static tab-view
 * builder share the one set most recently by onCreateView.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.StaticLibraryInformationTabManager;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlResponse;

/**
 * Implements DialogHelperInterface so a DialogHelper can report dialog results back here, though
 * both callbacks do nothing.
 */
public class NewAdditionFragment extends Fragment implements DialogHelperInterface{
	/**
	 * Static so that createTabView, a static method, can read the current colour code. It is null
	 * until onCreateView has run at least once.
	 */
	private static HkplMobileGlob mGlobal;
	private SlidingActivity mActivityListener;
	
	private static final String TAG = "ImageTaskAction";
	private boolean isPaused;
	private boolean isErrorOccurred;
	private FragmentManager mFragmentManager;
	private FragmentHelper mFragmentHelper;
	private DialogHelper mDialogHelper;
	private AlertDialog mErrorDialog;
	private boolean isLandscapeMode;
	private ScreenHelper mScreenHelper;
	private SharedPreferences mPrefs;
	private SharedPreferencesHelper mPrefsHelper;
	private String lang;
	
	private TextView mLibName;
	private ImageView mLibPhoto;
	private ImageView mBack;
	private StaticLibraryInformationXmlResponse mResponse;
	private RelativeLayout top_bar_static_library_information_details;
	private RelativeLayout top_bar_layout;
	
	private TabHost mTabHost;
    private StaticLibraryInformationTabManager mTabManager;
	private boolean hasPhotoUpdate;
	private String libCode;
	private FileHelper mFileHelper;

	/**
	 * Binds the host activity. Attaching to any activity that is not a SlidingActivity fails at
	 * once with a ClassCastException.
	 */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_newaddition, container, false);
		 // mActivityListener is already set because onAttach runs before onCreateView.
		 mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
		 mLibName = (TextView) view.findViewById(R.id.static_library_name);
		 mLibPhoto = (ImageView) view.findViewById(R.id.static_library_photo);
		 mBack = (ImageView) view.findViewById(R.id.top_bar_static_library_information_details_back);
		 top_bar_static_library_information_details = (RelativeLayout) view.findViewById(R.id.top_bar_static_library_information_details);
		 top_bar_layout = (RelativeLayout) view.findViewById(R.id.top_bar_layout);
		 return view;
	 }
	
	/**
	 * Runs after onCreateView, so top_bar_layout and mGlobal are both set when the colour template
	 * is applied.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SetColorTemplate();
	}

	/**
	 * Builds a tab label whose layout matches the current colour code: "B" and "GRAY" each select
	 * their own variant, and "G" selects the default custom_tab_item.
	 */
	private static View createTabView(final Context context, final String text) {
        View view;
        String color=mGlobal.MA_GetCurrentColor();
        
        if (color.equals("B")) view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_b, null, false);    
	    else if (color.equals("G")) view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item, null, false);
		else if (color.equals("GRAY")) view = LayoutInflater.from(context).inflate(R.layout.custom_tab_item_gray, null, false);
		else view = null;
        
        TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
        tv.setText(text);
        
        // getDimension returns pixels, so dividing by the density gives a size in dp. For example,
        // 24 px at density 2.0 gives setTextSize 12 dp, which is back to the dimension's own dp
        // value at any density.
        float scale = context.getResources().getDisplayMetrics().density;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) context.getResources().getDimension(R.dimen.cust_font_size_mid) / scale);
        
        return view;
    }
	
	/**
	 * Recolours only the top bar, using the fixed flags true and false and the mode "N", which are
	 * passed to the global helper as they are.
	 */
	public void SetColorTemplate() {
		mGlobal.MA_GetTemplateColor(top_bar_layout, true, false,"N");
	}

	@Override
	public void onConfirmDialogCompleted(boolean complete) {
		
	}
	
	@Override
	public void onAlertDialogCompleted() {
		
	}
}
