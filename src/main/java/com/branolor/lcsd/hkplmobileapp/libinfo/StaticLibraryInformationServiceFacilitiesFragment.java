/*
 * Shows three tappable rows for a library's "Service & Facilities" section: services and
 * facilities, book-drop opening hours and study-room opening hours. Each row's URL comes from the
 * response held by the host StaticLibraryInformationDetailsActivity, picked by the language saved
 * in preferences. Rows without a URL are hidden, and tapping a row opens PopUpActivity with that
 * URL. The lifecycle order matters: onAttach stores the host activity and onCreateView binds the
 * views, and onActivityCreated needs both before it fills in text and listeners.
 */
package com.branolor.lcsd.hkplmobileapp.libinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.news.PopUpActivity;
import com.branolor.lcsd.hkplmobileapp.xml.StaticLibraryInformationXmlResponse;

/**
 * This fragment shows the links of the "Service & Facilities" section of the library information
 */
public class StaticLibraryInformationServiceFacilitiesFragment extends Fragment {

    /**
     * Key under which each row's click listener puts the chosen URL into the Bundle sent to
     * PopUpActivity.
     */
    protected static final String ARG_URL = "url";

    /**
     * Host activity saved in onAttach; it serves as the Context for intents and preferences and is
     * cast to StaticLibraryInformationDetailsActivity to reach the parsed response.
     */
    private Activity mActivityListener;

    // Preference Helper
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * Private "app" preferences file; only the "lang" entry is read here.
     */
    private SharedPreferences mPrefs;

    // Language
    private String lang;

    // Global
    private HkplMobileGlob mGlobal;

    // XmlResponse
    private StaticLibraryInformationXmlResponse xmlResponse;

    // Layouts
    private TextView mServiceAndFacilitiesTextView;
    private TextView mBookDropTextView;
    private TextView mSelfStudyTextView;
    /**
     * These rows are the click targets and are the views hidden when their URL is missing; the
     * TextViews inside them only carry the labels.
     */
    private LinearLayout mServiceAndFacilitiesLinearLayout;
    private LinearLayout mBookDropLinearLayout;
    private LinearLayout mSelfStudyLinearLayout;

    public StaticLibraryInformationServiceFacilitiesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Every setup step is inside this try, so any exception (for example a host of another
        // type failing the cast) skips the remaining steps and leaves the inflated layout as it
        // is.
        try {
            super.onActivityCreated(savedInstanceState);
            // Keeps this fragment instance across configuration changes instead of recreating it.
            this.setRetainInstance(true);

            // Set up global object
            mGlobal = (HkplMobileGlob) mActivityListener.getApplication();

            // Set up default preferences object
            mPrefsHelper = new SharedPreferencesHelper();
            mPrefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
            // Falls back to "zh_TW" when no language is stored; the same value drives both the
            // resource locale and the URL choice below.
            lang = mPrefs.getString("lang", "zh_TW");
            LanguageHelper langHelper = new LanguageHelper();
            // Switches the resource locale before the setText calls so the three labels resolve in
            // the saved language.
            langHelper.switchLanguage(getResources(), lang);

            // Set up xml response
            xmlResponse = ((StaticLibraryInformationDetailsActivity)mActivityListener).getmResponse();

            // Set layout contents
            mServiceAndFacilitiesTextView.setText(R.string.static_library_info_servicefacilities_servicefacilities_label);
            mBookDropTextView.setText(R.string.static_library_info_servicefacilities_bookdrop_label);
            mSelfStudyTextView.setText(R.string.static_library_info_servicefacilities_selfstudy_label);

            //Set Font Size
            mServiceAndFacilitiesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
            mBookDropTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
            mSelfStudyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

            // Each branch below assigns all three links, so every link has a value once the
            // if/else ends.
            String mServicesFacilitiesLink;
            String mBookDropLink;
            String mSelfStudyLink;


            // English 英語
            if (lang.equals("en")) {
                mServicesFacilitiesLink = xmlResponse.getServicesFacilitiesUrlEN();
                mBookDropLink = xmlResponse.getBookDropOpeningHoursUrlEN();
                mSelfStudyLink = xmlResponse.getStudyRoomOpeningHoursUrlEN();
            }

            // Simplified Chinese	簡體中文
            else if (lang.equals("zh_CN")) {
                mServicesFacilitiesLink = xmlResponse.getServicesFacilitiesUrlSC();
                mBookDropLink = xmlResponse.getBookDropOpeningHoursUrlSC();
                mSelfStudyLink = xmlResponse.getStudyRoomOpeningHoursUrlSC();
            }

            // Traditional Chinese	繁體中文 (Default)
            else {
                mServicesFacilitiesLink = xmlResponse.getServicesFacilitiesUrlTC();
                mBookDropLink = xmlResponse.getBookDropOpeningHoursUrlTC();
                mSelfStudyLink = xmlResponse.getStudyRoomOpeningHoursUrlTC();
            }

            // Hide the layout if the response is blank or empty
            if (mServicesFacilitiesLink == null || mServicesFacilitiesLink.equals("")) {
                mServiceAndFacilitiesLinearLayout.setVisibility(View.GONE);
            }
            if (mBookDropLink == null || mBookDropLink.equals("")) {
                mBookDropLinearLayout.setVisibility(View.GONE);
            }
            if (mSelfStudyLink == null || mSelfStudyLink.equals("")) {
                mSelfStudyLinearLayout.setVisibility(View.GONE);
            }

            // Set clickable function
            // For callback in anonymous class
            final String mServicesFacilitiesLinkLocal = mServicesFacilitiesLink;
            final String mBookDropLinkLocal = mBookDropLink;
            final String mSelfStudyLinkLocal = mSelfStudyLink;
            // Tapping a row starts PopUpActivity with its own URL under ARG_URL.
            mServiceAndFacilitiesLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivityListener, PopUpActivity.class);
                    Bundle b = new Bundle();
                    b.putString(ARG_URL, mServicesFacilitiesLinkLocal);
                    i.putExtras(b);
                    // The no-animation flag together with overridePendingTransition(0, 0) after
                    // startActivity removes the transition on both the opening and the current
                    // screen.
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mActivityListener.overridePendingTransition(0, 0);

                }
            });

            // Same launch sequence as the first row, carrying the book-drop link.
            mBookDropLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivityListener, PopUpActivity.class);
                    Bundle b = new Bundle();
                    b.putString(ARG_URL, mBookDropLinkLocal);
                    i.putExtras(b);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mActivityListener.overridePendingTransition(0, 0);

                }
            });

            // Same launch sequence again, carrying the study-room link.
            mSelfStudyLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivityListener, PopUpActivity.class);
                    Bundle b = new Bundle();
                    b.putString(ARG_URL, mSelfStudyLinkLocal);
                    i.putExtras(b);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    mActivityListener.overridePendingTransition(0, 0);

                }
            });

        }catch (Exception e){
            // The exception is only printed and not rethrown, so the fragment stays on screen.
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The reference is kept for later use in onActivityCreated and in the click listeners.
            mActivityListener = activity;
        }

        catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /**
     * Runs before onActivityCreated, so the view fields used there are already bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_static_library_information_services_facilities, container, false);

        // Initialize layouts
        mServiceAndFacilitiesTextView = (TextView) view.findViewById(R.id.static_library_info_servicefacilities_servicefacilities_textview);
        mBookDropTextView = (TextView) view.findViewById(R.id.static_library_info_servicefacilities_bookdrop_textview);
        mSelfStudyTextView = (TextView) view.findViewById(R.id.static_library_info_servicefacilities_selfstudy_textview);
        mServiceAndFacilitiesLinearLayout = (LinearLayout) view.findViewById(R.id.static_library_info_servicefacilities_servicefacilities_linearlayout);
        mBookDropLinearLayout = (LinearLayout) view.findViewById(R.id.static_library_info_servicefacilities_bookdrop_linearlayout);
        // The returned view is not attached to the container, because inflate was called with
        // attachToRoot false.
        mSelfStudyLinearLayout = (LinearLayout) view.findViewById(R.id.static_library_info_servicefacilities_selfstudy_linearlayout);

        return view;
    }

    /**
     * Pass-through lifecycle overrides with no extra behaviour.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
    }
}
