/*
 * Shows one library's location on a map, with optional transport and phone details taken from the
 * launching intent's extras, and places a call through a confirmation dialog. onCreate fills the
 * texts, builds the dialog from the phone label, wires the listeners and asks the map fragment for
 * its map. onMapReady then centres on the extras' coordinates and drops a marker. Tapping the
 * number checks the call permission and telephony first, then shows the dialog, and
 * onConfirmDialogCompleted dials the raw number. In landscape, a navigation menu fragment goes
 * into a left pane after the fragment back stack is cleared.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryHelper;
import com.branolor.lcsd.hkplmobileapp.common.NavigationMenuFragment;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

public class CustmapActivity extends FragmentActivity implements DialogHelperInterface, OnMapReadyCallback {
    private HkplMobileGlob mGlobal;
    private ScreenHelper mScreenHelper;
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager;
    private SharedPreferencesHelper mPrefsHelper;
    private DialogHelper mDialogHelper;
    private LibraryHelper mLibraryHelper;
    private TimeHelper mTimeHelper;
    private RelativeLayout top_bar_item_details_layout;
    private TextView g_txt_phone;
    private TextView txttransport;


    private Button g_btn_close;

    /**
     * Created once in onCreate with the phone label text, and shown on each tap of the number.
     */
    private AlertDialog mCfrCall;

    /**
     * Set only when the orientation is landscape; it stays false otherwise.
     */
    private boolean isLandscapeMode;
    private SharedPreferences prefs;

    private LinearLayout mLibraryInfoPhoneLayout;
    private LinearLayout transport_info_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custmap);




        ImageView img = (ImageView) findViewById(R.id.dail_iv);
        SysParams sysParams = SysParams.getInstance();


        // The spoken description follows SysParams' CURRENT_LANG (default "en"), a source separate
        // from the "lang" preference used for resources further down.
        if("zh_TW".equals(sysParams.getString("CURRENT_LANG","en"))) {
            img.setContentDescription("呼叫");
        }
        else{
            img.setContentDescription("dail");
        }

        mScreenHelper = new ScreenHelper();
        mScreenHelper.checkOrientation(this);

        if (mScreenHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscapeMode = true;
        }

        mFragmentManager = getSupportFragmentManager();
        mFragmentHelper = new FragmentHelper();

        // In landscape the back stack is emptied before the menu fragment goes into
        // custmap_leftpane, so no earlier fragment stays stacked behind it.
        if (isLandscapeMode) {
            mFragmentHelper.removeAllBackStack(mFragmentManager); // remove back stack
            mFragmentManager.beginTransaction()
                    .replace(R.id.custmap_leftpane, new NavigationMenuFragment(), "NAVIGATION_MENU_TAG")
                    .commit();

        }
        Bundle b = this.getIntent().getExtras();
        // The intent must carry extras and paramTel, because both are dereferenced without null
        // checks; paramTransport may be missing or empty.
        String phone = b.getString("paramTel");
        String transport = b.getString("paramTransport");
        mGlobal = (HkplMobileGlob) getApplicationContext();
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getSharedPreferences("app", Context.MODE_PRIVATE);

        //-- Setup  Language
        String currLang = prefs.getString("lang", "zh_TW");
        // Runs before the getString calls below, which build the phone label and dialog texts from
        // these resources; the default language is zh_TW.
        new LanguageHelper().switchLanguage(getResources(), currLang);

        mTimeHelper = new TimeHelper();

        mLibraryInfoPhoneLayout = (LinearLayout) findViewById(R.id.library_info_phone_layout);
        g_txt_phone = (TextView) findViewById(R.id.txtPhone);
        txttransport = (TextView) findViewById(R.id.text_transport);
        top_bar_item_details_layout = (RelativeLayout) findViewById(R.id.top_bar_item_details_layout);

        // -- Set Template Color
        SetColorTemplate();

        // no transport make text blank and hide layout
        if(transport == null || transport.equals("")) {
            // The layout is looked up only here, when there is no transport text to show.
            transport_info_layout = (LinearLayout) findViewById(R.id.transport_info_layout);
            transport_info_layout.setVisibility(View.GONE);
        }else {
            txttransport.setText(transport);
            txttransport.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        }

        // no phone make text blank and hide layout
        if (!phone.equals("")) {
            //show layout for phone number
            mLibraryInfoPhoneLayout.setVisibility(View.VISIBLE);
            // The dialog message below is built from this label text, so it must be set first; the
            // text reads label, colon, then the number as given.
            g_txt_phone.setText(getString(R.string.mobile_library_info_phone_label) + ": " + phone);
            g_txt_phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        } else {
            mLibraryInfoPhoneLayout.setVisibility(View.GONE);
        }


        //Cfr dialog
        mDialogHelper = new DialogHelper(this);
        // Button labels come from the manage_account yes/no strings; the user's choice comes back
        // through onConfirmDialogCompleted.
        mCfrCall = mDialogHelper.confirmDialog(this, "", getString(R.string.library_cfm_phone_call) + g_txt_phone.getText().toString(),
                getString(R.string.manage_account_confirm_remove_acc_yes_btn), getString(R.string.manage_account_confirm_remove_acc_no_btn));

        // Listeners are attached only after mCfrCall exists, since the phone listener shows it.
        addListenerOnButton();
        new DisplayUtil(this).updateDialogFont(mCfrCall);

        //-- set up MapView
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapView);
        // onMapReady runs later, once the map is available. The cast needs a SupportMapFragment
        // with id MapView in this layout, or the call fails on null.
        mapFragment.getMapAsync(this);

        // Stores the current time as lastActiveTime on the shared application object.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime(); // record last activity time
        updateFontSize();
    } // End of OnCreate


    //Btn Listener
    public void addListenerOnButton() {

        g_btn_close = (Button) findViewById(R.id.btn_close);

        SysParams sysParams = SysParams.getInstance();
        // Uses the same CURRENT_LANG check as the dial icon, here for the close button's
        // description.
        if("zh_TW".equals(sysParams.getString("CURRENT_LANG","en"))) {
            g_btn_close.setContentDescription("關閉");
        }
        else{
            g_btn_close.setContentDescription("close");
        }

        //-- OnClick Btn Close
        g_btn_close.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        // Called right after finish() so the closing transition has no animation.
                        overridePendingTransition(0, 0);
                    }
                });

        //-- OnClick Phone Text
        g_txt_phone.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // When the permission is missing or the device has no telephony, nothing
                        // is shown.
                        if (CanMakeCall()) {
                            //-- pop confirmation dialog window

                            mCfrCall.show();

                            // The dialog's message and buttons can only be found after show() has
                            // built its views.
                            TextView tv = (TextView) mCfrCall.findViewById(android.R.id.message);
                            Button mButton_Pos = (Button) mCfrCall.findViewById(android.R.id.button1);
                            Button mButton_Neg = (Button) mCfrCall.findViewById(android.R.id.button2);

                            DisplayMetrics metrics = CustmapActivity.this.getResources().getDisplayMetrics();
                            // controls how large the font looks
                            float fontScale = metrics.density;

                            // getDimension returns pixels, which are truncated to int and then
                            // divided by density to get a dip size. Example: 42.0 px at density
                            // 3.0 gives 14.0; passed with COMPLEX_UNIT_DIP, it scales back to 42
                            // px.
                            float pxSize = (int) getResources().getDimension(R.dimen.cust_font_size_mid) / fontScale;

                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pxSize);
                            mButton_Pos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pxSize );
                            mButton_Neg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pxSize );

                        } //--end of check can make call
                    }
                });
    }//--end of addListenerOnButton

    private void updateFontSize() {
        // A zero difference means the default size, so the three texts are left as laid out.
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil mDisplayUtil = new DisplayUtil(this);

            TextView lb_top_bar_item_details_title = (TextView) findViewById(R.id.top_bar_item_details_title);
            mDisplayUtil.changeFontSize(lb_top_bar_item_details_title);

            TextView lb_text_transport = (TextView) findViewById(R.id.text_transport);
            mDisplayUtil.changeFontSize(lb_text_transport);


            TextView lb_txtPhone = (TextView) findViewById(R.id.txtPhone);
            mDisplayUtil.changeFontSize(lb_txtPhone);

        } // end of font size chg
    }


    // Dialog's onClick Listener

    @Override
    public void onConfirmDialogCompleted(boolean isPositive) {

        // process the result when positive button is clicked
        if (isPositive) {
            // ACTION_CALL places the call directly, without the dialer, so the app needs the
            // CALL_PHONE permission; CanMakeCall makes sure of it before the dialog is shown.
            if (mCfrCall != null) {
                // The number comes from the intent extra, not the label, with spaces removed: "12
                // 34" gives "tel:1234".
                Intent dialIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + getIntent().getExtras().getString("paramTel").replace(" ", "")));

                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(dialIntent);
                overridePendingTransition(0, 0);
            }
        } else {
            // Close  Confirmation box
            mCfrCall.dismiss();
        }
    }

    /**
     * Required by DialogHelperInterface; only a confirm dialog is used here, so there is nothing
     * to do.
     */
    @Override
    public void onAlertDialogCompleted() {
    }


    public boolean CanMakeCall() {
        // Without CALL_PHONE this asks for it and returns false, as the library details screen
        // does; the user taps the number again once it is granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            return false;
        }
        // PHONE_TYPE_NONE means the device has no telephony radio, so calling is ruled out.
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // device without telephony cannot place calls
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    //-- Set up Template Color
    public void SetColorTemplate() {
        // Colours the top bar through the application object's template routine, with the flags
        // passed as shown.
        mGlobal.MA_GetTemplateColor(top_bar_item_details_layout, true, false, "N");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // All values come from the intent extras again: paramTitle becomes the top bar title and
        // paramName the marker title.
        Bundle b = this.getIntent().getExtras();
        String lat = b.getString("paramLat");
        String langLong = b.getString("paramLong");
        String langLat = b.getString("paramTitle");
        String langLoc = b.getString("paramName");

        // A missing or empty coordinate becomes "0"; text that is not a number still makes
        // parseDouble throw NumberFormatException.
        if(lat == null || lat.equals("")){
            lat = "0";

        }

        if(langLong == null || langLong.equals("")){
            langLong = "0";
        }


        TextView top_bar_item_details_title = (TextView) findViewById(R.id.top_bar_item_details_title);
        top_bar_item_details_title.setText(langLat);

        String[] all_lang = {lat, langLong};

        // The two strings are parsed as latitude, then longitude; if both are missing, the map
        // sits at 0,0.
        double lat_parent = Double.parseDouble(all_lang[0]);
        double lang_parent = Double.parseDouble(all_lang[1]);
        LatLng latLng = new LatLng(lat_parent, lang_parent);
        // Showing the device location requires a granted location permission, or this throws
        // SecurityException; without one the map shows the library alone.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // Jumps without animation to zoom level 17, a street-level view centred on the library.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

        // Draw Marker
        googleMap.addMarker(new MarkerOptions()
                .title(langLoc)
                .position(latLng));

    }
}
