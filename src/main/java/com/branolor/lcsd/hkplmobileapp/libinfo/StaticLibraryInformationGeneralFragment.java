/*
 * Displays one library's general contact details (phone, fax, email, address, transport and a
 * stored static map image) in the language saved in the "app" preferences, taking the data from
 * the XML response held by its host details activity. onAttach stores the host, onCreateView
 * inflates the layout and binds every view, and onActivityCreated, which runs after both, reads
 * the language and response, fills the views through updateView and then attaches the tap
 * handlers. Taps dial a number, open an email chooser, or start a map activity with the library's
 * coordinates or static map file name. Each call tap first checks the CALL_PHONE permission and
 * that the device has a telephony radio.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlResponse;

import java.io.File;

/* 
 * This class represents the General fragment for the static library information.
 *
 */
public class StaticLibraryInformationGeneralFragment extends Fragment {

    /**
     * Host activity stored in onAttach; it is cast to StaticLibraryInformationDetailsActivity to
     * read the response and library code, so the fragment only works inside that activity.
     */
    private Activity mActivityListener;

    /**
     * Log tag used for the static map file name debug output in updateView.
     */
    private static final String TAG = "libinfo";

    /**
     * Response supplied by the host in onActivityCreated; click listeners read it again at tap
     * time rather than copying values when they are created.
     */
    private StaticLibraryInformationXmlResponse xmlResponse;

    // General Information: Phone 1
    private TextView mPhone1TextView;
    // General Information: Phone 2
    private TextView mPhone2TextView;
    // General Information: Fax 1
    private TextView mFax1TextView;
    // General Information: Fax 2
    private TextView mFax2TextView;
    // General Information: Email 1
    private TextView mEmail1TextView;
    // General Information: Email 2
    private TextView mEmail2TextView;
    // General Information: Address
    private TextView mAddressTextView;
    // General Information: Transport
    private TextView mTransportTextView;

    /**
     * Section labels whose only use in this class is receiving the global font size at the end of
     * updateView.
     */
    private TextView mPhone1Label;
    private TextView mFax1Label;
    private TextView mEmail1Label;
    private TextView mAddress1Label;
    private TextView mTransportLabel;

    // General Information: Phone 1
    private RelativeLayout mPhone1Layout;
    // General Information: Fax 1
    private LinearLayout mFax1Layout;
    // General Information: Email 1
    private LinearLayout mEmail1Layout;
    // General Information: Phone 2
    private RelativeLayout mPhone2Layout;
    // General Information: Fax 2
    private LinearLayout mFax2Layout;
    // General Information: Email 2
    private LinearLayout mEmail2Layout;
    // General Information: Transport
    private LinearLayout mTransportLayout;

    // General Information: Call (Phone 1)
    private ImageView mCall1ImageView;
    // General Information: Call (Phone 2)
    private ImageView mCall2ImageView;

    // General Information: Address GPS
    private ImageView mAddressGpsImageView;
    // General Information: Address GPS
    private RelativeLayout mAddressGpsRelativeLayout;
    // General Information: Address Static Map
    private ImageView mAddressStaticMapImageView;

    private SharedPreferencesHelper mPrefsHelper;
    private HkplMobileGlob mGlobal;

    /**
     * Saved language code; "en" and "zh_CN" pick the English and simplified-Chinese fields, and
     * any other value picks the traditional-Chinese ones.
     */
    private String lang;

    /**
     * Runs after onAttach and onCreateView, so the host and all bound views are available here.
     * Every step is inside one try block, so an exception (for example a null response or a host
     * of another class) is printed and the remaining steps, including the listener setup after it,
     * are skipped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The retained instance keeps its fields, including the response and language, across
            // configuration changes.
            setRetainInstance(true);

            mGlobal = (HkplMobileGlob) mActivityListener.getApplication();

            mPrefsHelper = new SharedPreferencesHelper();
            // "zh_TW" is used when no language has been saved yet.
            SharedPreferences mPrefs = this.mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            // Any stored value other than "en" or "zh_CN", this default included, falls through to
            // the traditional-Chinese branches here and in the map listeners.
            lang = mPrefs.getString("lang", "zh_TW");

            // Runs before updateView, so string lookups there, such as R.string.language_code, are
            // made after the switch.
            new LanguageHelper().switchLanguage(getResources(), lang);

            // Must be set before updateView, which dereferences it for every field.
            xmlResponse = ((StaticLibraryInformationDetailsActivity) mActivityListener).getmResponse();

            // Fills texts and hides unused second rows before any listener exists, so hidden rows
            // never receive taps.
            updateView();
            mPhone1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // CanMakeCall may trigger a permission request and return false; this tap then
                    // does nothing, and a later tap dials once permission is granted.
                    if (CanMakeCall()) {

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Spaces are removed before building the URI, e.g. "1234 5678" becomes
                        // "tel:12345678". The raw number is used, not the "(type) number" text
                        // shown on screen.
                        callIntent.setData(Uri.parse("tel:" + xmlResponse.getPhoneNo1().replace(" ", "")));
                        // No-animation flag and overridePendingTransition(0, 0) together suppress
                        // both the start and the transition animation.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(callIntent);
                        mActivityListener.overridePendingTransition(0, 0);

                    }
                }
            });

            // Same flow as phone 1; this row is only visible when updateView found a non-null
            // second number.
            mPhone2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (CanMakeCall()) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        // Reads the second number at tap time; the row is hidden when that number
                        // is null, so a tap implies it exists.
                        callIntent.setData(Uri.parse("tel:" + xmlResponse.getPhoneNo2().replace(" ", "")));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(callIntent);
                        mActivityListener.overridePendingTransition(0, 0);
                    }
                }
            });

            // Email row 1 is always visible; the recipient is the bare address, not the "(type)
            // address" text shown.
            mEmail1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open an email client.
                    Intent email1Intent = new Intent(Intent.ACTION_SEND);
                    // Email recipients.
                    email1Intent.putExtra(Intent.EXTRA_EMAIL, new String[]{xmlResponse.getEmailAddress1()});
                    // Email Subject
                    email1Intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    // Email text
                    email1Intent.putExtra(Intent.EXTRA_TEXT, "message");
                    // MIME type
                    email1Intent.setType("message/rfc822");
                    // createChooser shows the app picker on every tap instead of letting a default
                    // email app open directly.
                    startActivity(Intent.createChooser(email1Intent, getString(R.string.email_chooser)));

                }
            });

            // Same as email 1, but for the second address; its row is hidden when that address is
            // null.
            mEmail2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent email2Intent = new Intent(Intent.ACTION_SEND);
                    // Email recipients.
                    email2Intent.putExtra(Intent.EXTRA_EMAIL, new String[]{xmlResponse.getEmailAddress2()});
                    // Email Subject
                    email2Intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    // Email text
                    email2Intent.putExtra(Intent.EXTRA_TEXT, "message");
                    // MIME type
                    email2Intent.setType("message/rfc822");
                    // All email clients.
                    startActivity(Intent.createChooser(email2Intent, getString(R.string.email_chooser)));

                }
            });

            // Opens the custom map activity for the library location; all extras are strings.
            mAddressGpsRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent2Map = new Intent(mActivityListener, CustmapActivity.class);
                    Bundle intent2MapData_s = new Bundle();

                    // Latitude and longitude are passed as the strings found in the response,
                    // without parsing.
                    intent2MapData_s.putString("paramLat", xmlResponse.getLatitude());
                    intent2MapData_s.putString("paramLong", xmlResponse.getLongitude());
                    // Phone extra is always sent empty from this screen.
                    intent2MapData_s.putString("paramTel", "");

                    // Title is the address and name is the library name, both in the saved
                    // language, with traditional Chinese as the fallback.
                    if (lang.equals("en") == true) {
                        intent2MapData_s.putString("paramTitle", xmlResponse.getAddressEN());
                        intent2MapData_s.putString("paramName", xmlResponse.getLibraryNameEN());
                    } else if (lang.equals("zh_CN") == true) {
                        intent2MapData_s.putString("paramTitle", xmlResponse.getAddressSC());
                        intent2MapData_s.putString("paramName", xmlResponse.getLibraryNameSC());
                    } else {
                        intent2MapData_s.putString("paramTitle", xmlResponse.getAddressTC());
                        intent2MapData_s.putString("paramName", xmlResponse.getLibraryNameTC());
                    }

                    // Extras are copied into the intent before it starts, so later changes to the
                    // bundle would not reach the map activity.
                    intent2Map.putExtras(intent2MapData_s);
                    intent2Map.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent2Map);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });

        } catch (Exception e) {
            // Failures are only printed; the screen stays with whatever views were filled before
            // the exception.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the CALL_PHONE permission is granted and the device reports a phone
     * type other than PHONE_TYPE_NONE, i.e. it has a telephony radio.
     */
    public boolean CanMakeCall() {
        if (!HaveCallPermission())
            return false;

        // Reached only after permission passes, so a missing permission never reaches the radio
        // check.
        TelephonyManager tManager = (TelephonyManager) mActivityListener.getSystemService(Context.TELEPHONY_SERVICE);
        int PhoneType = tManager.getPhoneType();
        if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when CALL_PHONE is already granted; otherwise starts an asynchronous permission
     * request and returns false at once without waiting for the answer.
     */
    public boolean HaveCallPermission() {
        // PermissionChecker also takes app-op restrictions into account, not only the manifest
        // grant.
        if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the result comes back through the fragment's permission callback,
            // which this class does not override.
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
            // Returns false even if the user grants permission in the dialog that follows, because
            // the dialog appears after this returns.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fills phone, fax and email pairs, address and transport in the saved language, loads the
     * static map if a file exists, then applies the global font size. Each pair follows one rule:
     * with a second entry, both rows show "(type) value"; without one, the second row is hidden
     * and the first shows the bare value.
     */
    private void updateView() {

        String mPhone1String;
        String mPhone2String;
        String mFax1String;
        String mFax2String;
        String mEmail1String;
        String mEmail2String;

        // The three branches are identical apart from the EN, SC or TC getters they call.
        if (lang.equals("en")) {
            mPhone1String = xmlResponse.getPhoneNo1();
            // Example: PhoneNo1 "1234 5678" with type "Library", PhoneNo2 "8765 4321" with type
            // "Fax enquiry" shows "(Library) 1234 5678" and "(Fax enquiry) 8765 4321"; with
            // PhoneNo2 null, row 2 is hidden and row 1 shows "1234 5678".
            if (xmlResponse.getPhoneNo2() != null) {
                mPhone2String = xmlResponse.getPhoneNo2();
                mPhone2TextView.setText("(" + xmlResponse.getPhoneType2EN() + ") " + mPhone2String);
                // The first entry gets its type prefix only when a second exists, since a single
                // entry needs no label to tell it apart.
                mPhone1String = "(" + xmlResponse.getPhoneType1EN() + ") " + mPhone1String;
            } else {
                // GONE also removes the row from layout, so no blank space is left.
                mPhone2Layout.setVisibility(View.GONE);
            }
            // Set after the branch so it receives the prefixed or bare value as decided above.
            mPhone1TextView.setText(mPhone1String);

            // Faxes follow the same rule, but their rows get no click handler in this class.
            mFax1String = xmlResponse.getFaxNo1();
            if (xmlResponse.getFaxNo2() != null) {
                mFax2String = xmlResponse.getFaxNo2();
                mFax2TextView.setText("(" + xmlResponse.getFaxType2EN() + ") " + mFax2String);
                mFax1String = "(" + xmlResponse.getFaxType1EN() + ") " + mFax1String;
            } else {
                mFax2Layout.setVisibility(View.GONE);
            }
            mFax1TextView.setText(mFax1String);

            // Email texts use the same rule; the click handlers still send to the bare addresses.
            mEmail1String = xmlResponse.getEmailAddress1();
            if (xmlResponse.getEmailAddress2() != null) {
                mEmail2String = xmlResponse.getEmailAddress2();
                mEmail2TextView.setText("(" + xmlResponse.getEmailType2EN() + ") " + mEmail2String);
                mEmail1String = "(" + xmlResponse.getEmailType1EN() + ") " + mEmail1String;
            } else {
                mEmail2Layout.setVisibility(View.GONE);
            }
            mEmail1TextView.setText(mEmail1String);

            mAddressTextView.setText(xmlResponse.getAddressEN());
            mTransportTextView.setText(xmlResponse.getTransportInfoEN());
        } else if (lang.equals("zh_CN")) {
            // Simplified-Chinese branch, taken only for exactly "zh_CN".
            mPhone1String = xmlResponse.getPhoneNo1();
            if (xmlResponse.getPhoneNo2() != null) {
                mPhone2String = xmlResponse.getPhoneNo2();
                mPhone2TextView.setText("(" + xmlResponse.getPhoneType2SC() + ") " + mPhone2String);
                mPhone1String = "(" + xmlResponse.getPhoneType1SC() + ") " + mPhone1String;
            } else {
                mPhone2Layout.setVisibility(View.GONE);
            }
            mPhone1TextView.setText(mPhone1String);

            mFax1String = xmlResponse.getFaxNo1();
            if (xmlResponse.getFaxNo2() != null) {
                mFax2String = xmlResponse.getFaxNo2();
                mFax2TextView.setText("(" + xmlResponse.getFaxType2SC() + ") " + mFax2String);
                mFax1String = "(" + xmlResponse.getFaxType1SC() + ") " + mFax1String;
            } else {
                mFax2Layout.setVisibility(View.GONE);
            }
            mFax1TextView.setText(mFax1String);

            mEmail1String = xmlResponse.getEmailAddress1();
            if (xmlResponse.getEmailAddress2() != null) {
                mEmail2String = xmlResponse.getEmailAddress2();
                mEmail2TextView.setText("(" + xmlResponse.getEmailType2SC() + ") " + mEmail2String);
                mEmail1String = "(" + xmlResponse.getEmailType1SC() + ") " + mEmail1String;
            } else {
                mEmail2Layout.setVisibility(View.GONE);
            }
            mEmail1TextView.setText(mEmail1String);

            mAddressTextView.setText(xmlResponse.getAddressSC());
            mTransportTextView.setText(xmlResponse.getTransportInfoSC());
        } else {
            // Traditional-Chinese branch, used for "zh_TW" and any other saved value.
            mPhone1String = xmlResponse.getPhoneNo1();
            if (xmlResponse.getPhoneNo2() != null) {
                mPhone2String = xmlResponse.getPhoneNo2();
                mPhone2TextView.setText("(" + xmlResponse.getPhoneType2TC() + ") " + mPhone2String);
                mPhone1String = "(" + xmlResponse.getPhoneType1TC() + ") " + mPhone1String;
            } else {
                mPhone2Layout.setVisibility(View.GONE);
            }
            mPhone1TextView.setText(mPhone1String);

            mFax1String = xmlResponse.getFaxNo1();
            if (xmlResponse.getFaxNo2() != null) {
                mFax2String = xmlResponse.getFaxNo2();
                mFax2TextView.setText("(" + xmlResponse.getFaxType2TC() + ") " + mFax2String);
                mFax1String = "(" + xmlResponse.getFaxType1TC() + ") " + mFax1String;
            } else {
                mFax2Layout.setVisibility(View.GONE);
            }
            mFax1TextView.setText(mFax1String);

            mEmail1String = xmlResponse.getEmailAddress1();
            if (xmlResponse.getEmailAddress2() != null) {
                mEmail2String = xmlResponse.getEmailAddress2();
                mEmail2TextView.setText("(" + xmlResponse.getEmailType2TC() + ") " + mEmail2String);
                mEmail1String = "(" + xmlResponse.getEmailType1TC() + ") " + mEmail1String;
            } else {
                mEmail2Layout.setVisibility(View.GONE);
            }
            mEmail1TextView.setText(mEmail1String);

            mAddressTextView.setText(xmlResponse.getAddressTC());
            mTransportTextView.setText(xmlResponse.getTransportInfoTC());
        }

        // General Information: Static Map
        String mStaticMapFileNameStr = ((StaticLibraryInformationDetailsActivity) mActivityListener).getLibCode() + "_M_HIGH_" + getString(R.string.language_code).toUpperCase() + ".jpg";
        // File name is the library code, "_M_HIGH_", the upper-cased language code resource and
        // ".jpg", e.g. code "ABC" with language code "en" gives "ABC_M_HIGH_EN.jpg".
        Log.d(TAG, "Static Map Name" + mStaticMapFileNameStr);
        // The map is looked up only in the app's private files directory; nothing is downloaded
        // here.
        File mStaticMapFile = new File(mActivityListener.getFilesDir(), mStaticMapFileNameStr);
        // With no file, the image stays empty and gets no click handler, so tapping the map area
        // does nothing.
        if (mStaticMapFile.exists()) {
            // Decoded with a requested size of 320 by 320 rather than full resolution, to limit
            // memory use.
            Bitmap mStaticMapBitmap = BitmapHelper.decodeSampledBitmapFromFile(new File(mActivityListener.getFilesDir(), mStaticMapFileNameStr).getAbsolutePath(), 320, 320);
            mAddressStaticMapImageView.setImageBitmap(mStaticMapBitmap);

            // Opens the static map activity in full view, passing the address as title and the
            // file name rather than the bitmap.
            mAddressStaticMapImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openMapIntent;
                    openMapIntent = new Intent(mActivityListener, StaticmapActivity.class);

                    Bundle openMapData = new Bundle();

                    if (lang.equals("en") == true) {
                        openMapData.putString("paramTitle", xmlResponse.getAddressEN());
                    } else if (lang.equals("zh_CN") == true) {
                        openMapData.putString("paramTitle", xmlResponse.getAddressSC());
                    } else {
                        openMapData.putString("paramTitle", xmlResponse.getAddressTC());
                    }

                    // Rebuilt at tap time with the same formula as above, so both names match as
                    // long as the language resources do not change in between.
                    openMapData.putString("paramName", ((StaticLibraryInformationDetailsActivity) mActivityListener).getLibCode() + "_M_HIGH_" + getString(R.string.language_code).toUpperCase() + ".jpg");

                    openMapIntent.putExtras(openMapData);

                    // Started through the host activity so the following overridePendingTransition
                    // applies to this start.
                    mActivityListener.startActivity(openMapIntent);
                    mActivityListener.overridePendingTransition(0, 0);
                }
            });
        }

        // Font size is applied in dip on every call, so each fill uses the current global value.
        mAddressTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mEmail1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mEmail2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mFax1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mFax2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mPhone1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mPhone2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        mTransportTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        // Labels are resized with the values so each row keeps a consistent size.
        mPhone1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mFax1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mEmail1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mAddress1Label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        mTransportLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

    /**
     * First lifecycle step; the host stored here is used by every later method.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stores the activity without casting, so the catch below never sees a cast failure
            // here; casts happen later in onActivityCreated and updateView.
            mActivityListener = activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /**
     * Only inflates and binds views; filling them waits for onActivityCreated, when the host's
     * response can be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_static_library_information_general, container, false);

        // General Information: Phone 1
        mPhone1TextView = rootView.findViewById(R.id.static_lib_general_phone1);
        // General Information: Phone 2
        mPhone2TextView = rootView.findViewById(R.id.static_lib_general_phone2);
        // General Information: Fax 1
        mFax1TextView = rootView.findViewById(R.id.static_lib_general_fax1);
        // General Information: Fax 2
        mFax2TextView = rootView.findViewById(R.id.static_lib_general_fax2);
        // General Information: Email 1
        mEmail1TextView = rootView.findViewById(R.id.static_lib_general_email1);
        // General Information: Email 2
        mEmail2TextView = rootView.findViewById(R.id.static_lib_general_email2);
        // General Information: Address
        mAddressTextView = rootView.findViewById(R.id.static_lib_general_address);
        // General Information: Transport
        mTransportTextView = rootView.findViewById(R.id.static_lib_general_transport);

        // Binds the five section labels by their layout ids; they are used only for font sizing.
        mPhone1Label = rootView.findViewById(R.id.static_lib_opening_tac);
        mFax1Label = rootView.findViewById(R.id.TextView01);
        mEmail1Label = rootView.findViewById(R.id.static_library_info_general_email_label);
        mAddress1Label = rootView.findViewById(R.id.static_lib_opening_value_wed2);
        mTransportLabel = rootView.findViewById(R.id.static_lib_transport_label);

        // General Information: Phone 1
        mPhone1Layout = rootView.findViewById(R.id.static_lib_general_phone1_relativelayout);
        // General Information: Fax 1
        mFax1Layout = rootView.findViewById(R.id.static_lib_general_fax1_linearlayout);
        // General Information: Email 1
        mEmail1Layout = rootView.findViewById(R.id.static_lib_general_email1_linearlayout);
        // General Information: Phone 2
        mPhone2Layout = rootView.findViewById(R.id.static_lib_general_phone2_relativelayout);
        // General Information: Fax 2
        mFax2Layout = rootView.findViewById(R.id.static_lib_general_fax2_linearlayout);
        // General Information: EMail 2
        mEmail2Layout = rootView.findViewById(R.id.static_lib_general_email2_linearlayout);
        // General Information: Transport
        mTransportLayout = rootView.findViewById(R.id.static_lib_general_transport_linearlayout);

        // General Information: Call (Phone 1)
        mCall1ImageView = rootView.findViewById(R.id.static_lib_general_phone1_call);
        // General Information: Call (Phone 2)
        mCall2ImageView = rootView.findViewById(R.id.static_lib_general_phone2_call);
        // General Information: Address GPS
        mAddressGpsImageView = rootView.findViewById(R.id.static_lib_general_address_gps);
        // The whole address row, not only the GPS icon, starts the map activity when tapped.
        mAddressGpsRelativeLayout = rootView.findViewById(R.id.static_lib_general_address_relativelayout);
        // General Information: Address Static Map
        mAddressStaticMapImageView = rootView.findViewById(R.id.static_lib_general_address_static_map);

        // Returned view becomes the fragment's view; the bound fields point into it until it is
        // destroyed.
        return rootView;
    }

    /**
     * Only passes to Fragment; the view fields keep their references after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only passes to Fragment; no state is saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only passes to Fragment; the views are not refreshed on resume, so changes to the language
     * or font size appear only after onActivityCreated runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
