/*
 * Runs a catalogue search screen that pairs a keyword box and its search history with a live
 * camera scanner for book barcodes and catalogue QR links. onActivityCreated wires the helpers and
 * listeners, and typed or picked keywords go from startSearch to processSearch, which opens
 * SearchResultsActivity. onResume checks the camera permission, and resumeCam opens the camera,
 * sets its rotation and builds the ZBar scanner. previewCb then decodes each frame and hands
 * EAN-13 or QR text to ValidateCode, which opens ItemDetailsActivity or shows an error dialog. The
 * previewing flag, mCamera and mErrorDialog are shared by the preview, autofocus, dialog-callback
 * and pause paths, and onAlertDialogCompleted uses mErrorDialog to restart the camera.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SearchHistoryHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.json.SearchHistoryJsonHelper;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.yanzhenjie.zbar.Config;
import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;
import com.yanzhenjie.zbar.SymbolSet;

import java.util.ArrayList;

/**
 * Passed to DialogHelper as `this` in onActivityCreated, so the two dialog callbacks at the end of
 * the class are the hooks DialogHelper has for reporting button presses.
 */
public class ScanSearchMainFragment extends Fragment implements DialogHelperInterface {
    private static final int ZBAR_SCANNER_REQUEST = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private Camera mCamera;
    private CameraPreview mPreview;

    private SlidingActivity mActivityListener;

    private HkplMobileGlob mGlobal ;
    private FileHelper mFileHelper;
    private SearchHistoryJsonHelper mJsonHelper;
    private TimeHelper mTimeHelper;
    private SearchHistoryHelper mSearchHistoryHelper;
    private NetworkHelper mNetworkHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private FragmentHelper mFragmentHelper;
    private ScreenHelper mScreenHelper;

    private FragmentManager mFragmentManager;
    private InputMethodManager mInputManager;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private ProgressBar mloadingImage;
    private TextView mloginBtn;
    private ImageView top_bar_save;

    private RelativeLayout mSearchContentLayout;
    private EditText mSimpleSearchText;
    private ImageButton mSimpleSearchButton;
    private Button mAdvSearchBtn;
    private RelativeLayout mSearchOverdueItemMsgLayout;
    private TextView mSearchOverdueItemBtn;
    private ImageView mSearchOverdueItemCloseBtn;
    private TextView clearSearchHistoryBtn;

    private LinearLayout searchHistoryLayout;
    private ListView searchHistoryList;
    /**
     * Static, so every instance of this fragment shares it. It is reassigned in onActivityCreated
     * and after clearing history. The item click listener indexes into it by position, so it must
     * stay the same list the current adapter shows.
     */
    private static ArrayList<String> searchHistoryKeywordsList;
    private ArrayAdapter<String> searchHistoryAdapter;

    private DialogHelper mDialogHelper;
    private AlertDialog mErrorDialog;
    private AlertDialog mNetworkErrorDialog;

    private TextView bottom_bar_mylist_details_title;
    private RelativeLayout mBottomBarLayout;

    private boolean barcodeScanned = false;
    /**
     * Gates doAutoFocus. It is set true by resumeCam and by onAlertDialogCompleted, and false on
     * pause, on release and once a usable symbol stops the preview.
     */
    private boolean previewing = true;

    /**
     * Created in resumeCam, so onAlertDialogCompleted and autoFocusCB rely on resumeCam having run
     * first.
     */
    private Handler autoFocusHandler;

    /**
     * Built fresh in resumeCam before the preview callback is attached. previewCb reads it on
     * every frame.
     */
    ImageScanner scanner;

    static {
        // Loaded once when the class is first loaded, so it is in place before resumeCam creates
        // any ImageScanner.
        System.loadLibrary("iconv");
    }

    /**
     * Returns true only if the camera permission is already granted. Otherwise it requests the
     * permission with request code 1 and returns false. onRequestPermissionsResult is empty, so a
     * grant does not start the camera by itself; the camera starts the next time onResume runs.
     * MenuPauseCam and MenuResumeCam call this too, so they can also raise the request.
     */
    public boolean HaveCamPermission()
    {
        int Mypermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

        if (Mypermission != PermissionChecker.PERMISSION_GRANTED) { // 没权限  申请权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);

            return false;
        }
        else
        	return true;
    }

    Button scanButton;
    TextView scanText;

    /**
     * The cast fixes the host to SlidingActivity. Every later step reaches the activity through
     * mActivityListener, which is set here before onCreateView and onActivityCreated run.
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

    /**
     * Binds only views inside this fragment's own layout. Top-bar views belong to the activity and
     * are looked up in onActivityCreated instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_scansearch_main, container, false);

        mBottomBarLayout = v.findViewById(R.id.bottom_bar);
        bottom_bar_mylist_details_title = v.findViewById(R.id.bottom_bar_mylist_details_title);
        mSimpleSearchText = v.findViewById(R.id.simple_search_text);
        mSimpleSearchButton = v.findViewById(R.id.simple_search_button);
        mSearchContentLayout = v.findViewById(R.id.simple_search_content_layout);
        mAdvSearchBtn = v.findViewById(R.id.simple_search_advanced_search_btn);

        return v;
    }

    /**
     * The language is switched from the saved preference before any getString call below, so
     * titles and dialog texts follow that choice. All setup sits in one try block, so an exception
     * is printed and the rest of the setup is skipped. The font-size step after the catch runs
     * either way.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            editor = prefs.edit();

            // Falls back to "zh_TW" when no language has been saved under "lang".
            String lang = prefs.getString("lang", "zh_TW");
            LanguageHelper mLanguageHelper = new LanguageHelper();
            mLanguageHelper.switchLanguage(getResources(), lang);
            mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
            mTimeHelper = new TimeHelper();
            mFileHelper = new FileHelper();
            mJsonHelper = new SearchHistoryJsonHelper();
            mFragmentManager = mActivityListener.getSupportFragmentManager();
            mFragmentHelper = new FragmentHelper();
            // Seeds the history helper with the cached history file, whose name comes from a
            // string resource.
            mSearchHistoryHelper = new SearchHistoryHelper(mActivityListener, mFileHelper.readCache(mActivityListener, getString(R.string.searchHistoryCacheFilename)));
            mNetworkHelper = new NetworkHelper();
            mDialogHelper = new DialogHelper(this);
            mScreenHelper = new ScreenHelper();
            mInputManager = (InputMethodManager) mActivityListener.getSystemService(Context.INPUT_METHOD_SERVICE);

            mloadingImage = mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = mActivityListener.findViewById(R.id.top_bar_user);
            top_bar_save = mActivityListener.findViewById(R.id.top_bar_save);
            top_bar_save.setVisibility(View.GONE);
            mloadingImage.setVisibility(View.INVISIBLE);

            searchHistoryLayout = mSearchHistoryHelper.createSearchHistoryLayout(mActivityListener.getApplicationContext());
            searchHistoryList =  mSearchHistoryHelper.getSearchHistoryListView();
            clearSearchHistoryBtn = mSearchHistoryHelper.getClearSearchHistoryBtn();
            searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
            // The adapter wraps the helper's own keyword list, so the rows show whatever that list
            // holds when the adapter is bound.
            searchHistoryAdapter = new ArrayAdapter<String>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
            searchHistoryList.setAdapter(searchHistoryAdapter);

            TopBarFragment topBarFragment = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            topBarFragment.changeTitle(getString(R.string.scansearch_header));

            mloginBtn.setVisibility(View.INVISIBLE);

            // Only display rotation ROTATION_90 passes true to hideMenuShowBack. ROTATION_0, 180
            // and 270 all pass false.
            if ( mScreenHelper.getScreenOrientation(mActivityListener) == Surface.ROTATION_90 ) {
                topBarFragment.hideMenuShowBack(true);
            } else {
                topBarFragment.hideMenuShowBack(false);
            }


            SetColorTemplate() ;
            // Both NEXT and DONE start a search. Returning false leaves the event unconsumed, so
            // the keyboard's default handling still runs.
            mSimpleSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                            startSearch(mSimpleSearchText.getText().toString());
                            break;
                    }
                    return false;
                }
            });

            mSimpleSearchText.setImeActionLabel("Done", EditorInfo.IME_ACTION_UNSPECIFIED);
            // Mirrors focus into the activity's search-shown flag. It shows or hides the history
            // panel only when the helper's shown state disagrees with the focus, so repeated focus
            // events don't show or hide it twice.
            mSimpleSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        mActivityListener.setIsSearchShown(true);
                    } else {
                        mActivityListener.setIsSearchShown(false);
                    }

                    if (!hasFocus && mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.hideSearchHistory(mInputManager, mSimpleSearchText, mSearchContentLayout, searchHistoryLayout);
                    } else if (hasFocus && !mSearchHistoryHelper.getIsSearchHistoryShown()) {
                        mSearchHistoryHelper.showSearchHistory(mSearchContentLayout, searchHistoryLayout);
                    }
                }
            });

            // Searches the tapped keyword straight away, taking it from the static list by the row
            // position.
            searchHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedKeyword = searchHistoryKeywordsList.get(position);
                    startSearch(selectedKeyword);
                }
            });

            // After clearing, the list is fetched from the helper again and a new adapter is
            // bound. The ListView then shows whatever list the helper now holds, not the reference
            // taken in onActivityCreated.
            clearSearchHistoryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchHistoryHelper.clearSearchHistory(mActivityListener, mSearchContentLayout, searchHistoryLayout);

                    // update search history keywords display
                    searchHistoryKeywordsList = mSearchHistoryHelper.getSearchHistoryKeywordsList();
                    searchHistoryAdapter = new ArrayAdapter<String>(mActivityListener, R.layout.search_history_list_item, searchHistoryKeywordsList);
                    searchHistoryList.setAdapter(searchHistoryAdapter);
                }
            });
            mSimpleSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearch(mSimpleSearchText.getText().toString());
                }
            });
            // Clears the back stack before replacing the right pane, then records the tag on the
            // activity so it knows which pane is shown.
            mAdvSearchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFragmentHelper.removeAllBackStack(mFragmentManager);
                    mFragmentManager.beginTransaction().replace(R.id.rightpane, new AdvancedSearchMainFragment(), "ADVANCED_SEARCH_TAG").commit();
                    mActivityListener.targetTag = "ADVANCED_SEARCH_TAG";
                }
            });

            mActivityListener.hideRefreshBtn();

            // Stamps the shared application object with the current time as the last activity
            // moment.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bottom-bar title font is adjusted only when the global size difference is nonzero.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(mActivityListener);
            mDisplayUtil.changeFontSize(bottom_bar_mylist_details_title);
        }
    }

    /**
     * The trimmed text is only tested. The untrimmed keyword is what gets saved and searched.
     * Whitespace-only input such as "   " trims to "" and shows the missing-keyword dialog. That
     * dialog is stored in mErrorDialog, so pressing OK later also restarts the camera preview
     * through onAlertDialogCompleted.
     */
    private void startSearch(String keyword) {
        if ( !keyword.trim().equals("") ) {
            mSearchHistoryHelper.updateSearchHistoryKeyWordsList(mActivityListener, keyword);
            mSearchHistoryHelper.hideSearchHistory(mInputManager, mSimpleSearchText, mSearchContentLayout, searchHistoryLayout);
            processSearch(keyword);
        } else {
            mErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_missing_search_keyword), getString(R.string.button_ok_label));
            mErrorDialog.show();
        }
    }

    /**
     * Needs a network connection. The keyword and the simple-search method string go to
     * SearchResultsActivity in a bundle. The NO_ANIMATION flag and overridePendingTransition(0, 0)
     * together suppress the transition.
     */
    private void processSearch(String keyword) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            bundle.putString("method", getString(R.string.search_method_simple_search));

            Intent searchResultsActivityIntent = new Intent(mActivityListener, SearchResultsActivity.class);
            searchResultsActivityIntent.putExtras(bundle);
            searchResultsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(searchResultsActivityIntent);
            mActivityListener.overridePendingTransition(0, 0);
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_connection_label), getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();
        }
    }

    /**
     * previewing is cleared before the camera is released, so a pending doAutoFocus run does
     * nothing. Dialogs are dismissed, but their references are kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        previewing = false;
        releaseCamera();
        dismissDialog();
    }

    /**
     * Runs once for each preview frame while the callback is attached. The raw buffer is wrapped
     * as a Y800 (8-bit grayscale) image of the camera's current preview size.
     */
    PreviewCallback previewCb = new PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();


            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // A nonzero result means at least one symbol was decoded in this frame.
            int result = scanner.scanImage(barcode);

            if (result != 0) {

                SymbolSet syms = scanner.getResults();
                // Only EAN-13 and QR symbols stop the preview. Other types are ignored and frames
                // keep arriving. If ValidateCode returns false, the loop goes on to the next
                // symbol. The preview stays stopped until onAlertDialogCompleted or onResume
                // starts it again.
                for (Symbol sym : syms) {
                    if (sym.getType() == Symbol.EAN13 || sym.getType() == Symbol.QRCODE) {
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        // Cleared once preview stops, which ends the autofocus loop in doAutoFocus.
                        previewing = false;

                        barcodeScanned = true;

                        if (ValidateCode( sym.getData() ))
                        	break;
                    }
                }
            }
        }
    };

    /**
     * Returns early with no preview when Camera.open fails. The displayed angle makes up for the
     * screen rotation: tablets use (360 − rotation) mod 360, and phones add another 90. For
     * example, a phone at ROTATION_90 gets (270 + 90) mod 360 = 0, and a tablet at ROTATION_270
     * gets 90. The preview callback is not attached here; onResume does that after this returns.
     */
    public void resumeCam()
    {
    	previewing = true;
        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        if (mCamera == null)
            return;

        SharedPreferencesHelper mPrefsHelper = new SharedPreferencesHelper();
        SharedPreferences mPrefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);

        // The device counts as a phone only when the saved "isPhone" preference is exactly "Y".
        // When it is missing it defaults to "N", which means tablet.
        boolean bphone = mPrefs.getString("isPhone", "N").equals("Y") ;

        int nrotate = 0 ;
	    switch (mActivityListener.getWindowManager().getDefaultDisplay()
	            .getRotation())
	    {
	        case Surface.ROTATION_0:
	            if (bphone)  nrotate = 90 ;
	            break;
	        case Surface.ROTATION_90:
	        	if (bphone)   nrotate = 0 ;
	        	else nrotate = 270 ;
	            break;
	        case Surface.ROTATION_180:
	            if (bphone)   nrotate = 270 ;
	            else nrotate = 180 ;
	            break;
	        case Surface.ROTATION_270:
	        	if (bphone)   nrotate = 180 ;
	        	else nrotate = 90 ;
	            break;
	        default:
	            if (bphone)  nrotate = 90 ;
	            break;
	    }

	    Log.v("cam angle" , "angle: " + Integer.toString(nrotate)) ;
	    mCamera.setDisplayOrientation(nrotate);

        // Symbol 0 applies the setting to all symbologies. Density 3 scans every third pixel row
        // and column, which trades some sensitivity for speed.
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
        // Needs getView(), so it must run after onCreateView. The bottom bar is brought to the
        // front so it draws over the newly added camera surface.
        FrameLayout preview = (FrameLayout) getView().findViewById(R.id.cameraPreview);
        preview.addView(mPreview);
        mBottomBarLayout.bringToFront();
    }
    /**
     * Frames are delivered to previewCb only if the camera actually opened. Without the permission
     * nothing starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (HaveCamPermission())
        {
	        resumeCam() ;
	        if (mCamera != null) {
	            mCamera.setPreviewCallback(previewCb);
	            mCamera.startPreview();
	        }
        }
    }

    private void dismissDialog() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }

        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    /**
     * Once mErrorDialog has been set by a bad barcode, a bad URL or an empty keyword, this branch
     * always wins, because the reference is never cleared. It restarts frames and the autofocus
     * loop. removeCallbacks before post keeps two autofocus loops from running. It assumes
     * resumeCam has opened the camera and created the handler.
     */
    @Override
    public void onAlertDialogCompleted() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
            previewing = true;
            autoFocusHandler.removeCallbacks(doAutoFocus);
            autoFocusHandler.post(doAutoFocus);
        } else if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {
        // Do nothing.
    }

    /**
     * Opens the default back-facing camera. An exception such as the camera being in use is
     * swallowed, and null is returned so callers can skip the preview.
     */
    public static Camera getCameraInstance(){
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e){
        	String s = e.getMessage() ;
        }
        return c;
    }

    /**
     * Does nothing when no camera is open. The holder callback is removed before release, so
     * surface events from the detached preview no longer reach a released camera.
     */
    private void releaseCamera(){
        if (mCamera != null){
        	FrameLayout preview = (FrameLayout) getView().findViewById(R.id.cameraPreview);
        	preview.removeView(mPreview);
        	previewing = false ;
            mCamera.setPreviewCallback(null);
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * EAN-13 / ISBN-13 check. The first 12 digits are weighted 1,3,1,3,… Example 9780306406157:
     * odd positions sum to 27, even positions sum to 22, so total = 27 + 22×3 = 93, then 93 % 10 =
     * 3 and 10 − 3 = 7, which matches the final 7. A final 'X' sets check to 10, which never
     * matches 0–9. Any other non-digit ends as check 0. A non-digit in the body returns false.
     */
    private boolean CheckDigit13(String result)
    {
        //result has 13 digits
    	String s ;
        int i;
        int digit, oddsum, evensum, total;
        int check;
        String mult;


        String input = result.substring(0,result.length() -1) ;
        String checkdigit = result.substring(result.length() - 1) ;

        if (checkdigit.equals("X") || checkdigit.equals("x"))
        	check = 10 ;
        else
        {
        	if (checkdigit.matches("[0-9]+"))
	        	check = Integer.parseInt(checkdigit);
        	else
        		check = 0 ;

        }

        if (!input.matches("[0-9]+"))
        	return false ;

        evensum = 0;
        oddsum  = 0;
        mult = "1" ;

        i = 0;
        while (i < input.length())
        {
            s = input.substring(i, i+1) ;
            digit = Integer.parseInt(s);

            if (mult.equals("1") )
            {
                mult = "3";
                oddsum = oddsum+digit ;
            }
            else
            {
                mult = "1";
                evensum= evensum+digit ;
            }
            i = i + 1;
        }

        total = oddsum + evensum * 3;
        total = total % 10;
        total = 10 - total ;

        if (total == 10)
            total = 0 ;


        return total == check ;
    }

    /**
     * ISBN-10 check. The first 9 digits are weighted 10 down to 2. Example 0306406152: the
     * weighted sum is 130, 130 % 11 = 9, 11 − 9 = 2, and 2 % 11 = 2, which matches the last digit.
     * The second mod turns a remainder of 0 into 0 instead of 11. A final 'X' (10) matches a
     * remainder of 1.
     */
    private boolean CheckDigit10(String result)
    {
        //result has 10 digits

        String s ;
        int i;
        int digit, total;
        int check;

        String input = result.substring(0,result.length() -1) ;

        String checkdigit = result.substring(result.length() - 1) ;

        if (checkdigit.equals("X") || checkdigit.equals("x"))
        	check = 10 ;
        else
        {
        	if (checkdigit.matches("[0-9]+"))
	        	check = Integer.parseInt(checkdigit);
        	else
        		check = 0 ;
        }

        if (!input.matches("[0-9]+"))
        	return false ;

        total = 0;

        int mult = 10 ;

        i = 0;
        while (i < input.length())
        {
            s = input.substring(i,i+1) ;
            digit = Integer.parseInt(s);
            total = total + (digit * mult);
            mult = mult -1 ;

            i = i + 1;
        }

        total = 11 - (total % 11) ;
        total = total % 11 ;
        return total == check ;
    }

    /**
     * Callers pass only 10- or 13-character codes, so any other length is treated as ISBN-10.
     */
    private boolean CheckDigit(String result)
    {
        //Check digit for ISBN13 or ISBN10

        if (result.length() == 13)
            return CheckDigit13(result);
        else
            return CheckDigit10(result);
    }

    /**
     * Stops frames again before leaving, which covers callers that reach this while the preview
     * still runs. For ISBN scans the whole code is sent as bibId, with itemType "ISBN".
     */
    private void OpenItemDetail(String itemid, String itemtype)
    {
    	mCamera.setPreviewCallback(null);
    	mCamera.stopPreview();

        Bundle bundle = new Bundle();
        bundle.putString("bibId", itemid) ;
        bundle.putString("itemType", itemtype) ;

        Intent itemDetailActivityIntent = new Intent(mActivityListener, ItemDetailsActivity.class);
        itemDetailActivityIntent.putExtras(bundle);
        itemDetailActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(itemDetailActivityIntent);
        mActivityListener.overridePendingTransition(0, 0);

    }

    /**
     * Matches case-insensitively against two catalogue URL patterns. The id is the lowercased text
     * after "id=chamo:" up to the first '&'. For example "…id=chamo:AB12&lang=en" yields "ab12". A
     * match with a non-empty id opens the item and returns true.
     */
    private boolean ValidateURL(String URL)
    {
    	boolean bvalidate = URL.toLowerCase().contains("webcat.hkpl.gov.hk/lib/item?id=chamo:".toLowerCase());

    	if (URL.toLowerCase().contains("sc.lcsd.gov.hk/TuniS/webcat.hkpl.gov.hk/lib/item?id=chamo:".toLowerCase()) ) //use TUNIS
    		bvalidate = true ;

    	if (bvalidate)
    	{
    		String findstr = "id=chamo:" ;
            if (URL.toLowerCase().contains(findstr.toLowerCase()))
            {
            	String tmpID = URL.toLowerCase(); ;
            	int n = tmpID.indexOf(findstr.toLowerCase()) ;
            	tmpID = tmpID.substring(n + findstr.length()) ;

            	String retID = "" ;
            	String splitID[] = tmpID.split("&") ;
	        	if (splitID.length > 0)
	        		retID = splitID[0] ;

            	// A matching URL with an empty id returns false and opens nothing.
            	if (!retID.equals(""))
            		OpenItemDetail(retID, "BIB");
            	else
            		bvalidate = false ;
            }
    	}
    	return bvalidate ;
    }

    /**
     * An empty code returns false without a dialog. Any 10- or 13-character code takes the ISBN
     * path, QR text included. Everything else is treated as a URL. The dialog's font lookups come
     * after show(), once its views exist. The dimension in pixels is truncated to an int and
     * divided by density to get dp, so 32 px at density 2 gives 16 dp.
     */
    private boolean ValidateCode(String code)
    {
    	if (code.equals(""))
    		return false ;

    	if (code.length() == 13 || code.length() == 10)
    	{
    		if (!CheckDigit(code))
    		{
    			// show msg
        		mErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_barcode), getString(R.string.button_ok_label));
                mErrorDialog.show();

        		TextView message = mErrorDialog.findViewById(android.R.id.message);

        		float scaledDensity = getResources().getDisplayMetrics().density;
                float fontSize = ( (int)getResources().getDimension(R.dimen.cust_font_size_mid) )/scaledDensity ;
                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                TextView btn_ok = mErrorDialog.findViewById(android.R.id.button1);
                btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

    			return false ;
    		}
    		else
    			OpenItemDetail(code, "ISBN");
    	}
    	else
    	{
    		if (!ValidateURL(code))
    		{
        		mErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_url), getString(R.string.button_ok_label));
                mErrorDialog.show();

        		TextView message = mErrorDialog.findViewById(android.R.id.message);

        		float scaledDensity = getResources().getDisplayMetrics().density;
                float fontSize = ( (int)getResources().getDimension(R.dimen.cust_font_size_mid) )/scaledDensity ;
                message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                TextView btn_ok = mErrorDialog.findViewById(android.R.id.button1);
                btn_ok.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                return false ;
    		}
    		else
    			return true ;
    	}

    	return true ;
    }

    /**
     * Hides the preview and stops frames. It acts only with the permission granted and a camera
     * open.
     */
    public void MenuPauseCam()
    {
        if (HaveCamPermission() && mCamera != null) {
            mPreview.setVisibility(View.INVISIBLE);

            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }
    /**
     * Shows the preview and reattaches previewCb before restarting. The guards are the same as in
     * MenuPauseCam.
     */
    public void MenuResumeCam()
    {
        if (HaveCamPermission() && mCamera != null) {
            mPreview.setVisibility(View.VISIBLE);

            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
        }
    }


    /**
     * Needs an open camera. Unlike MenuPauseCam, it checks no permission and leaves the preview
     * view visible.
     */
    public void testcall()
    {
    	mCamera.setPreviewCallback(null);
    	mCamera.stopPreview();
    }

    // Mimic continuous auto-focusing
    AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
        // Each finished focus attempt schedules the next one a second later, whether or not focus
        // succeeded.
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * Calls autoFocus only while previewing. A swallowed exception ends the loop, because
     * autoFocusCB is then never called to schedule the next run.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
            	try
            	{
                	mCamera.autoFocus(autoFocusCB);
            	}
            	catch (Exception e) {
            	}
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * Applies the application's template colour to the bottom-bar title. It runs from
     * onActivityCreated after that view is bound.
     */
    public void SetColorTemplate()
    {
        mGlobal.MA_GetTemplateColor(bottom_bar_mylist_details_title, true, false, "N" ) ;
    }

}
