/*
 * Runs the library-information screen. It shows a list of fixed library regions (with a
 * book-dispenser entry when there are any), a list of mobile library regions, and a list of nearby
 * libraries worked out from the device location. onAttach stores the host activity, and every
 * later step uses it as the context. onCreate builds the Google API client and location request
 * and checks the location providers. onCreateView connects the client and binds the list views,
 * and onActivityCreated fills the adapters from the parsed library data held on the application
 * object. Each location fix goes through onLocationChanged, which rebuilds the three closest
 * libraries. The download buttons start background tasks whose callbacks replace the global data,
 * clear the update flags and show a result dialog.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.LibraryRegionAdapter;
import com.branolor.lcsd.hkplmobileapp.adapter.NearbyLibraryAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryComparator;
import com.branolor.lcsd.hkplmobileapp.common.LibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.LibraryRegion;
import com.branolor.lcsd.hkplmobileapp.common.LocationServicesHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.NearLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryInformationTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryInformationTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryMapTaskRunnable;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryMapTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.LibraryMapTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LibraryInformationXmlResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the location, Play-services connection, background-task and dialog callbacks, so each
 * of those results comes straight back to this fragment.
 */
public class LibraryInfoMainFragment extends Fragment implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LibraryInformationTaskInterface, LibraryMapTaskInterface, DialogHelperInterface {

    private static final String TAG = "libinfo";
    /*
    * Define a request code to send to Google Play services
    * This code is returned in Activity.onActivityResult
    */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    // Milliseconds per second
    public static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    // Update frequency in milliseconds
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
            * UPDATE_INTERVAL_IN_SECONDS;
    // A fast frequency ceiling in seconds
    public static final int FAST_CEILING_IN_SECONDS = 1;
    // Fastest update frequency in milliseconds
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
            MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix from onLocationChanged, and the origin that processNearbyList sorts and measures
     * from. It stays null until the first fix arrives.
     */
    private Location mLocation;
    LocationManager manager;
    ConnectivityManager connManager;
    private LocationRequest mlocationRequest;
    /**
     * Host activity, cast in onAttach. It serves as the context for preferences, views, dialogs
     * and system services, so it must be set before onCreate runs.
     */
    private SlidingActivity mActivityListener;
    private ListView mStaticLibRegionListView;
    private ListView mMobileLibRegionListView;
    private NearbyLibraryAdapter mAdapter;
    private ListView mNearbyLibListView;
    /**
     * Rows for the nearby adapter. Index 0 is always the title entry; after it come either one
     * "unavailable" placeholder or the three closest libraries.
     */
    private ArrayList<NearLibraryInformation> mNearByLibList;
    private TextView mloginBtn;
    private ImageView top_bar_save;
    private ProgressBar mloadingImage;
    private SharedPreferences prefs;
    private FragmentManager mFragmentManager;
    private HkplMobileGlob mGlobal;
    private LibraryRegionAdapter mStaticLibraryRegionAdapter;
    private LibraryRegionAdapter mMobileLibraryRegionAdapter;
    /**
     * Index 0 is a title placeholder, followed by the regions from the global response. An
     * optional "BookDispenser" header entry goes last.
     */
    private List<LibraryRegion> staticLibRegionList;
    private FragmentActivity activity;
    private List<LibraryRegion> mobileLibRegionList;
    private Dialog downloadUpdateDialog;
    private SharedPreferencesHelper mPrefsHelper;
    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog;
    /**
     * Created lazily by startRequestLocationUpdates and set back to null by
     * stopRequestLocationUpdates.
     */
    private Handler mHandler;
    /**
     * True when the GPS provider or the network provider is on. It is refreshed on each
     * checkLocationServicesEnabled call.
     */
    private boolean mLocationEnabled;
    private NetworkHelper mNetworkHelper;
    protected ProgressDialog mProgressDialog;
    private FileHelper mFileHelper;
    private TextView mUpdateTextView;
    /**
     * Holds this fragment so the anonymous click listeners can pass it as the task callback;
     * inside those listeners, `this` is the listener itself.
     */
    private LibraryInfoMainFragment mFrag;
    /**
     * Receives the book-dispenser regions from the global response in onActivityCreated, only when
     * the static list also gets its dispenser header entry.
     */
    private List<LibraryRegion> BookDispenserRegionList;
    String lang;
    DisplayUtil displayUtil;

    /**
     * Returns true only if fine location is already granted. Otherwise it asks for the permission
     * with request code 1 and returns false at once; the user's answer comes back later, so false
     * does not mean the user refused.
     */
    public boolean HaveACCESS_FINE_LOCATIONPermission() {
        boolean permission = false;
        if (PermissionChecker.checkSelfPermission(
                this.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PermissionChecker.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            permission = true;
        }
        return permission;
    }

    private void updateFontSize() {
        // The update bar is resized only when the global font-size offset is non-zero, meaning the
        // user has moved away from the default size.
        if (mGlobal.fontSizeDiff != 0) {
            displayUtil.changeFontSize(mUpdateTextView, activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so the list views and the update text view already exist.
        // Any exception is printed and ends the rest of the setup, but updateFontSize below still
        // runs.
        try {
            super.onActivityCreated(savedInstanceState);
            activity = getActivity();
            mFileHelper = new FileHelper();
            mFrag = this;
            mPrefsHelper = new SharedPreferencesHelper();
            prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            // Falls back to zh_TW when no language is saved. The language is switched before any
            // getString call so that the titles and labels come out in that language.
            lang = prefs.getString("lang", "zh_TW");
            (new LanguageHelper()).switchLanguage(getResources(), lang);
            // The application object holds the parsed library response and the update flags and
            // sizes shared with the download callbacks.
            mGlobal = ((HkplMobileGlob) mActivityListener.getApplication());

            mFragmentManager = mActivityListener.getSupportFragmentManager();

            TopBarFragment topBar = (TopBarFragment) mFragmentManager.findFragmentById(R.id.toppane);
            topBar.changeTitle(getString(R.string.library_info_title));

            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            // This screen has no use for the top bar's loading spinner or user button, so both are
            // hidden.
            mloadingImage.setVisibility(View.INVISIBLE);
            mloginBtn.setVisibility(View.INVISIBLE);

            staticLibRegionList = new ArrayList<>();
            mobileLibRegionList = new ArrayList<>();
            BookDispenserRegionList = new ArrayList<>();
            // Add a fake static library region object at position 0 as a title for the list.
            staticLibRegionList.add(0, new LibraryRegion("staticTitle"));
            // Like the static list, the mobile list starts with a placeholder entry that the
            // adapter uses as a section title.
            mobileLibRegionList.add(0,new LibraryRegion("mobileTitle"));
            staticLibRegionList.addAll(mGlobal.libraryInformationXmlResponse.getLibraryInformationList());
            List<LibraryRegion> bookDispenserRegionList =
                    mGlobal.libraryInformationXmlResponse.getBookDispenserInformationList();
            // The dispenser header is added only when the response has at least one dispenser
            // region. The same localized title fills all three name fields of the entry.
            if (bookDispenserRegionList != null && bookDispenserRegionList.size() > 0) {
                String title = getString(R.string.lbl_book_dispenser_header);
                staticLibRegionList.add(staticLibRegionList.size(),
                        new LibraryRegion("BookDispenser", title, title, title));
                BookDispenserRegionList.addAll(bookDispenserRegionList);
            }
            mStaticLibraryRegionAdapter = new LibraryRegionAdapter(mActivityListener, 0,
                    staticLibRegionList, mGlobal.fontSize, mActivityListener, null);
            mStaticLibRegionListView.setAdapter(mStaticLibraryRegionAdapter);
            mobileLibRegionList.addAll(mGlobal.libraryInformationXmlResponse.getMobileLibraryInformationList());
            mMobileLibraryRegionAdapter = new LibraryRegionAdapter(mActivityListener, 0,
                    mobileLibRegionList, mGlobal.fontSize, mActivityListener, null);
            mMobileLibRegionListView.setAdapter(mMobileLibraryRegionAdapter);

            top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
            top_bar_save.setVisibility(View.GONE);

            //Initialize the listview for nearby library
            mNearByLibList = new ArrayList<NearLibraryInformation>();
            mNearByLibList.add(new NearLibraryInformation("title"));
            // If the location providers were off when onCreate checked them, the nearby list
            // starts with the title row followed by the "unavailable" row.
            if (!mLocationEnabled) {
                mNearByLibList.add(new NearLibraryInformation("unavailable"));
            }
            mAdapter = new NearbyLibraryAdapter(mActivityListener.getApplicationContext(), mActivityListener, this, mGlobal.fontSize, mNearByLibList);
            mNearbyLibListView.setAdapter(mAdapter);

            mUpdateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show the download library update dialog
                    showLibraryUpdatesDownloadDialog();
                }
            });

            // Check if update is available
            updateInformationAvailableBar();

        } catch (Exception e) {
            e.printStackTrace();
        }

        updateFontSize();
    }

    private void updateInformationAvailableBar() {
        // Example: libInfoUpdate true and libmapUpdate false shows the bar and opens a dialog that
        // offers only the info download button.
        if (mGlobal.libInfoUpdate || mGlobal.libmapUpdate) {
            mUpdateTextView.setVisibility(View.VISIBLE);
            showLibraryUpdatesDownloadDialog();
        } else {
            mUpdateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the providers again on each call. If both are off, the list is cut back to its title
     * and given the "unavailable" row, then redrawn. Otherwise a one-time location request is
     * started, and its fix arrives in onLocationChanged.
     */
    public void updateNearbyLibraries(List<NearLibraryInformation> nearByList) {
        checkLocationServicesEnabled();
        if (!mLocationEnabled) {
            clearNearByListContent(nearByList);
            mNearByLibList.add(new NearLibraryInformation("unavailable"));
            mAdapter.notifyDataSetChanged();
            return;
        }
        startRequestLocationUpdates();
    }

    private void processNearbyList(List<NearLibraryInformation> nearByList) {
        // The map's values can repeat across short codes. LinkedHashSet drops equal entries and
        // keeps the first-seen order, and the result is then sorted by distance from mLocation.
        List<LibraryInformation> nearList = new ArrayList<>(new LinkedHashSet<>(
            mGlobal.libraryInformationXmlResponse.getShortCodeInformationMap().values()));

        Collections.sort(nearList, new LibraryComparator(mLocation));

        // Get the 1st, 2nd and 3rd libs
        float[] dist1 = new float[1];
        float[] dist2 = new float[1];
        float[] dist3 = new float[1];

        clearNearByListContent(nearByList);

        // Needs at least three libraries and a non-null mLocation. The coordinates are stored as
        // strings and read with Double.valueOf, so a non-numeric value throws
        // NumberFormatException.
        LibraryInformation libInfo1 = nearList.get(0);
        LibraryInformation libInfo2 = nearList.get(1);
        LibraryInformation libInfo3 = nearList.get(2);
        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), Double.valueOf(libInfo1.getLatitude()), Double.valueOf(libInfo1.getLongitude()), dist1);
        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), Double.valueOf(libInfo2.getLatitude()), Double.valueOf(libInfo2.getLongitude()), dist2);
        Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), Double.valueOf(libInfo3.getLatitude()), Double.valueOf(libInfo3.getLongitude()), dist3);

        String distOne;
        String distTwo;
        String distThree;
        // Distances above 1000 m are turned into kilometres for the km format. For example, 2345.6
        // m becomes 2.3456 km, while 850 m or exactly 1000 m keep the metre format.
        if (dist1[0] > 1000) {
            dist1[0] = dist1[0] / 1000;
            distOne = String.format(getString(R.string.library_info_nearby_format_km), dist1[0]);
        } else {
            distOne = String.format(getString(R.string.library_info_nearby_format_m), dist1[0]);
        }
        if (dist2[0] > 1000) {
            dist2[0] = dist2[0] / 1000;
            distTwo = String.format(getString(R.string.library_info_nearby_format_km), dist2[0]);
        } else {
            distTwo = String.format(getString(R.string.library_info_nearby_format_m), dist2[0]);
        }
        if (dist3[0] > 1000) {
            dist3[0] = dist3[0] / 1000;
            distThree = String.format(getString(R.string.library_info_nearby_format_km), dist3[0]);
        } else {
            distThree = String.format(getString(R.string.library_info_nearby_format_m), dist3[0]);
        }

        // The three rows follow the title row, nearest first. The names are taken in the language
        // loaded in onActivityCreated.
        nearByList.add(new NearLibraryInformation(
                libInfo1.getNameByLang(lang), libInfo1.getCode(),
                distOne));
        nearByList.add(new NearLibraryInformation(
                libInfo2.getNameByLang(lang), libInfo2.getCode(),
                distTwo));
        nearByList.add(new NearLibraryInformation(
                libInfo3.getNameByLang(lang), libInfo3.getCode(),
                distThree));
    }

    /**
     * Works on mNearByLibList and keeps only index 0. Removing index 1 a fixed number of times
     * avoids index shifting; for example, size 4 gives 3 removals and leaves just the title.
     */
    private void clearNearByListContent(List<NearLibraryInformation> nearByList) {
        // Remove previous contents and leave title only
        if (mNearByLibList.size() > 1) {
            int removeTimes = mNearByLibList.size() - 1;
            for (int i = 0; i < removeTimes; i++) {
                mNearByLibList.remove(1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivityListener = (SlidingActivity) activity;
            // DisplayUtil is created here, before onCreate, so it is ready for every font change
            // made later.
            displayUtil=new DisplayUtil(mActivityListener);
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mGoogleApiClient.connect();
        Log.d(TAG, "onCreateView: mLocationClient connected");
        View v = inflater.inflate(R.layout.fragment_library_info_main, container, false);
        mNearbyLibListView = (ListView) v.findViewById(R.id.nearbyLibListView);
        mStaticLibRegionListView = (ListView) v.findViewById(R.id.statiLibRegionListView);
        mMobileLibRegionListView = (ListView) v.findViewById(R.id.mobileLibRegionListView);
        mUpdateTextView = (TextView) v.findViewById(R.id.library_info_update);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the connect in onCreateView, so each view lifetime opens and closes one
        // connection.
        mGoogleApiClient.disconnect();
        Log.d(TAG, "disconnected");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks both task managers to cancel their tasks, so downloads started from this screen
        // stop when the fragment is destroyed.
        LibraryInformationTaskManager.cancelAll();
        LibraryMapTaskManager.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showLibraryUpdatesDownloadDialog() {
        // Each call makes a new dialog and stores it in downloadUpdateDialog, which the button
        // handlers and dismissDialog then close.
        downloadUpdateDialog = new Dialog(mActivityListener, R.style.libinfo_update_dialog_style);
        downloadUpdateDialog.setContentView(R.layout.dialog_libinfo_update);

        // Sets a full-width, content-height window pinned to the bottom of the screen, with the
        // background dimmed by half.
        WindowManager.LayoutParams lp = downloadUpdateDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.5f;
        downloadUpdateDialog.getWindow().setAttributes(lp);
        downloadUpdateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        downloadUpdateDialog.setCancelable(true);
        downloadUpdateDialog.show();

        Button downloadInfoUpdates = (Button) downloadUpdateDialog.findViewById(R.id.libinfo_update_info_btn);
        Button downloadMapUpdates = (Button) downloadUpdateDialog.findViewById(R.id.libinfo_update_map_btn);
        Button cancel = (Button) downloadUpdateDialog.findViewById(R.id.libinfo_update_cancel_btn);
        mGlobal.MA_SetBtnBackground(downloadInfoUpdates,"N");
        mGlobal.MA_SetBtnBackground(downloadMapUpdates,"N");
        mGlobal.MA_SetBtnBackground(cancel,"N");
        // The labels include the download sizes kept on the application object. The callbacks
        // later set these sizes to "0".
        downloadInfoUpdates.setText(String.format(getString(R.string.library_info_download_info_updates), mGlobal.libInfoSize));
        downloadMapUpdates.setText(String.format(getString(R.string.library_info_download_map_updates), mGlobal.libmapSize));
        // Each button is shown only while its update flag is set; a hidden button is set to GONE
        // and takes up no space.
        if (mGlobal.libInfoUpdate) {
            downloadInfoUpdates.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(downloadInfoUpdates,activity);
        } else {
            downloadInfoUpdates.setVisibility(View.GONE);
        }
        if (mGlobal.libmapUpdate) {
            downloadMapUpdates.setVisibility(View.VISIBLE);
            displayUtil.changeFontSize(downloadMapUpdates,activity);
        } else {
            downloadMapUpdates.setVisibility(View.GONE);
        }

        downloadInfoUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A progress dialog is shown before the task starts and stays open until the
                // completion or failure callback dismisses it.
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                    mProgressDialog = ProgressDialog.show(mActivityListener,
                            String.format(getString(R.string.library_info_download_info_updates),
                                    mGlobal.libInfoSize), "");
                    displayUtil.updateDialogFont(mProgressDialog,activity);
                    // Sends the last stored info-update time, or the default string when none was
                    // ever saved, along with the server path plus the info endpoint, so the task
                    // can ask for changes since then.
                    LibraryInformationTaskManager.startLibraryInformationTask(
                            prefs.getString("libInfoLastUpdateDate",
                                    "1900-01-01 00:00:00"),
                            getString(R.string.api_server_path) + getString(R.string.api_library_info_path),
                            mFrag);
                    // Closes only the bottom sheet; the progress dialog opened above stays on
                    // screen.
                    dismissDialog();
                } else {
                    // The error dialog is kept in mNetworkErrorDialog so that
                    // onAlertDialogCompleted can dismiss it when OK is pressed.
                    mNetworkErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_no_connection_label),
                            getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                    displayUtil.updateDialogFont(mNetworkErrorDialog,activity);
                }
            }
        });

        downloadMapUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                    mProgressDialog = ProgressDialog.show(mActivityListener,
                            String.format(getString(R.string.library_info_download_map_updates),
                                    mGlobal.libmapSize), "");
                    displayUtil.updateDialogFont(mProgressDialog,activity);
                    // Same flow as the info button, but uses the map-update time from preferences
                    // and the map endpoint.
                    LibraryMapTaskManager.startLibraryMapTask(
                            prefs.getString("libMapLastUpdateDate",
                                    "1900-01-01 00:00:00"),
                            getString(R.string.api_server_path) + getString(R.string.api_library_map_path),
                            mFrag);
                    dismissDialog();
                } else {
                    mNetworkErrorDialog = mDialogHelper.alertDialog(
                            mActivityListener, getString(R.string.msg_no_connection_label),
                            getString(R.string.button_ok_label));
                    mNetworkErrorDialog.show();
                    displayUtil.updateDialogFont(mNetworkErrorDialog,activity);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    protected void dismissDialog(){
        // downloadUpdateDialog is null until the dialog has been shown once, so the check avoids a
        // null dereference.
        if(downloadUpdateDialog != null){
            downloadUpdateDialog.dismiss();
        }
    }

    protected void dismissProgressDialog() {
        // Guards against mProgressDialog being null when no download has started. A second call
        // after a dismissal is harmless.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * mActivityListener is already set by onAttach here. The client is built now, and onCreateView
     * connects it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A request to connect to Location Services
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Asks for high accuracy, with updates at 5000 ms and no faster than every 1000 ms.
        mlocationRequest = new LocationRequest();
        // Use high accuracy
        mlocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //Use to set the update Interval
        mlocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        //This should be fastest interval for the app can handle updates
        mlocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        // Initialize a LocationManager for checking location service status
        manager = (LocationManager) mActivityListener.getSystemService(Context.LOCATION_SERVICE);
        // Initialize a ConnectivityManager for checking network connection
        connManager = (ConnectivityManager) mActivityListener.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Initialize a DialogHelper object
        mDialogHelper = new DialogHelper(this);
        // Initialize a NetworkHelper object
        mNetworkHelper = new NetworkHelper();

        // Sets mLocationEnabled before onActivityCreated decides whether to add the "unavailable"
        // row.
        checkLocationServicesEnabled();
    }

    /**
     * Location counts as enabled if either provider is on and disabled only if both are off. Each
     * call also checks for the fine-location permission and asks for it if needed.
     */
    private void checkLocationServicesEnabled() {
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationEnabled = false;
        } else {
            mLocationEnabled = true;
        }
        Log.d(TAG, "checkLocationServicesEnable: mLocationEnabled is " + mLocationEnabled);
        HaveACCESS_FINE_LOCATIONPermission();
    }

    /**
     * Returns true when Play services report SUCCESS. Otherwise it shows the platform's error
     * dialog, when one exists, inside an ErrorDialogFragment and returns false.
     */
    private boolean servicesConnected() {
        // check Google Play Service is available or not
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivityListener);

        if (ConnectionResult.SUCCESS == resultCode)        // 0
        {
            Log.d("GCM", "Google Play Service is available");
            return true;
        }
        // Google Play service was not available for some reason.
        // resultCode holds the error code.
        else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivityListener, 0);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);

                //Show the error dialog in DialogFragment
                errorFragment.show(mActivityListener.getSupportFragmentManager(), "Error in getting Google Play Service");
            }
            return false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        /*
         * Google Play services can resolve some errors it detects.
		 * If the error has a resolution, try sending an Intent to
		 * start a Google Play services activity that can resolve
		 * error.
		 */
        if (result.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                result.startResolutionForResult(mActivityListener, CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
			/*
			 * If no resolution is available, display a dialog to the
			 * user with the error.
			 */
            showErrorDialog(result.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        // Uses the same request code so any resolution started from this dialog also reports back
        // to the activity. No dialog is shown when the platform returns null.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, mActivityListener, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);

            errorFragment.show(mActivityListener.getSupportFragmentManager(), "Error occured");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: " + location.getLatitude() + "," + location.getLongitude());

        mLocation = location;
        processNearbyList(mNearByLibList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLibraryInformationTaskCompleted(String xml) {
        Log.d(TAG, "onLibraryInformationTaskCompleted");
        try {
            Log.d(TAG, "Start to Parse descriptor.xml");

            // Populate New List
            mGlobal.libraryInformationXmlResponse = processDescriptor(xml);
            mGlobal.libInfoUpdate = false;
            mGlobal.libInfoSize = "0";
            if (!mGlobal.libInfoUpdate && !mGlobal.libmapUpdate) {
                mUpdateTextView.setVisibility(View.GONE);
            }
            // Puts a new NavigationMenuFragment in the left pane, using the fragment manager held
            // on the application object.
            mGlobal.mFragmentManager.beginTransaction().replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
            dismissProgressDialog();
            AlertDialog dialog = mDialogHelper.alertDialog(
                    mActivityListener,
                    getString(R.string.library_info_download_info_updates_successful),
                    getString(R.string.ok));
            dialog.show();
            displayUtil.updateDialogFont(dialog,activity);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            onLibraryInformationTaskFailed(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            onLibraryInformationTaskFailed(e.getMessage());
        } finally {
            // Runs on both paths. On success the progress dialog has already been dismissed, and a
            // second dismiss has no effect.
            dismissProgressDialog();
        }
    }

    private LibraryInformationXmlResponse processDescriptor(String xml)
            throws XmlPullParserException, IOException {
        LibraryInformationXmlParser parser = new LibraryInformationXmlParser();
        // The parser's result is cast to LibraryInformationXmlResponse, so a different result type
        // throws ClassCastException.
        return (LibraryInformationXmlResponse) parser.parse(xml);
    }

    @Override
    public void onLibraryMapTaskCompleted(String path) {
        Log.d(TAG, "onLibraryMapTaskCompleted");
        mGlobal.libmapUpdate = false;
        mGlobal.libmapSize = "0";
        if (!mGlobal.libInfoUpdate && !mGlobal.libmapUpdate) {
            mUpdateTextView.setVisibility(View.GONE);
        }
        mGlobal.mFragmentManager.beginTransaction().replace(R.id.leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG").commit();
        dismissProgressDialog();
        AlertDialog dialog = mDialogHelper.alertDialog(
                mActivityListener,
                getString(R.string.library_info_download_map_updates_successful),
                getString(R.string.ok));
        dialog.show();
        displayUtil.updateDialogFont(dialog,activity);
    }

    /**
     * The asset is copied to a real file because ZipFile needs a File. The temporary copy is
     * deleted once unpacked, and the method returns the text of descriptor.xml.
     */
    private String extractLibInfoZipFromAsset() throws IOException {
        // Write InputStream to binary file in cache
        String descriptor = "";
        mFileHelper.writeBinaryToFile(
                mActivityListener,
                "templibinfo.zip",
                mActivityListener.getAssets().open("libInfo.zip"));
        File zip = new File(mActivityListener.getFilesDir(), "templibinfo.zip");
        descriptor = unzipLibraryInformation(zip);
        zip.delete();
        return descriptor;
    }

    /**
     * Writes each entry except datetimefile.txt to the app's private files under its entry name.
     * It then reads descriptor.xml back through FileHelper, even when the zip had no such entry.
     */
    private String unzipLibraryInformation(File zipFile) throws IOException {
        String descriptor = "";
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // The first line of this file becomes libInfoLastUpdateDate, the value the info
            // download button sends. An empty file leaves the stored date as it was.
            if (name.equals("datetimefile.txt")) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(zip.getInputStream(entry)));
                String lastUpdate = reader.readLine();
                if (lastUpdate != null) {
                    SharedPreferences.Editor editor = mActivityListener.getSharedPreferences(
                            "app", Context.MODE_PRIVATE).edit();
                    editor.putString("libInfoLastUpdateDate", lastUpdate);
                    editor.commit();
                }
                // The timestamp file is recorded in preferences only, never written out as a file.
                continue;
            }
            Log.d("UnZip", "Extracting file: " + name);
            copyInputStream(
                    zip.getInputStream(entry), mActivityListener.openFileOutput(name, Context.MODE_PRIVATE));
        }
        Log.d("Unzip", "Unzip Finished.");
        // The archive is closed before descriptor.xml is read from the extracted files.
        zip.close();

        descriptor = mFileHelper.readCache(mActivityListener,
                "descriptor.xml");
        return descriptor;
    }

    public static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
        // One copy loop serves every extraction; both streams are closed even when the copy fails.
        LibraryMapTaskRunnable.copyInputStream(in, out);
    }

    /**
     * Returns the same list object the nearby adapter shows, not a copy, so changes made by
     * callers show up in the list.
     */
    public ArrayList<NearLibraryInformation> getmNearByLibList() {
        return mNearByLibList;
    }

    /**
     * Wraps a Dialog that has already been built. setDialog must be called before show, or
     * onCreateDialog returns null.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        // Global field to contain the error dialog
        private Dialog mDialog = null;

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }

    @Override
    public void onAlertDialogCompleted() {
        // Close the dialog window after click "OK" on the AlertDialog
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean answer) {

    }

    @Override
    public void onLibraryMapTaskFailed(String errMsg) {
        dismissProgressDialog();
        mNetworkErrorDialog = mDialogHelper.alertDialog(
                mActivityListener, getString(R.string.msg_error_occurred),
                getString(R.string.button_ok_label));
        mNetworkErrorDialog.show();
        displayUtil.updateDialogFont(mNetworkErrorDialog,activity);
    }

    @Override
    public void onLibraryInformationTaskFailed(String error) {
        dismissProgressDialog();
        mNetworkErrorDialog = mDialogHelper.alertDialog(
                mActivityListener, getString(R.string.msg_error_occurred),
                getString(R.string.button_ok_label));
        mNetworkErrorDialog.show();
        displayUtil.updateDialogFont(mNetworkErrorDialog,activity);
    }

    private void startRequestLocationUpdates() {
        // The Handler is created on the calling thread the first time and reused after that. The
        // helper asks for a single location update through the connected client.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        LocationServicesHelper.requestLocationUpdatesOnce(mHandler, mGoogleApiClient, this);
    }

    private void stopRequestLocationUpdates() {
        // Removes every pending callback and drops the handler, so the next start creates a new
        // one.
        if (mHandler == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
}
