/*
 * Shows six fixed e-resource entries in an expandable list and opens one when its header is
 * tapped. prepareListData fills five parallel lists and a map, all keyed by header position or
 * title. onCreateView hands them to the adapter, and the click handler reads them. A header whose
 * URL contains "http" opens in the browser. Otherwise the entry's package is launched if it is
 * installed, or a confirm dialog offers its install URL, with the tapped index kept in g_selected
 * until onConfirmDialogCompleted reads it.
 */
package com.branolor.lcsd.hkplmobileapp.infosettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.EResourceExpandableListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.CommonFunction;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.TopBarFragment;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DialogHelperInterface so the DialogHelper built with this fragment reports the
 * confirm result back to onConfirmDialogCompleted.
 */
public class EResourceFragment extends Fragment implements DialogHelperInterface {

    private TextView mloginBtn;
    private ProgressBar mloadingImage;
    private FragmentHelper mFragmentHelper;
    private FragmentManager mFragmentManager ;
    private HkplMobileGlob mGlobal;
    private SharedPreferencesHelper mPrefsHelper;
    /**
     * Host activity stored by onAttach; it is the context for the adapter and dialogs and the
     * source of the top bar views.
     */
    private SlidingActivity mActivityListener;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private TimeHelper mTimeHelper;
    private DialogHelper mDialogHelper;
    private AlertDialog mCfrCall;

    /**
     * The lists below are parallel: index i of listDataHeader, listDataHeaderImage,
     * listDataHeaderURL, listPackage and listInstallURL all describe the same entry, and the group
     * position from a click indexes all of them.
     */
    ExpandableListView expListView;
    EResourceExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    /**
     * Keyed by header title, with values that are string resource IDs for the description lines;
     * two entries with the same title would share one key and the later put would replace the
     * earlier list.
     */
    HashMap<String, List<Integer>> listDataChild;
    List<Integer> listDataHeaderImage;
    List<String> listDataHeaderURL;
    List<String> listPackage;
    List<String> listInstallURL;

    public CommonFunction CF = new CommonFunction();
    private ImageView top_bar_save;
    private Dialog disclaimerDialog;
    /**
     * Index of the entry whose install prompt is open; -1 means no entry has been chosen yet.
     */
    private int g_selected = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        try {

            // A host that is not a SlidingActivity fails here with ClassCastException.
            mActivityListener = (SlidingActivity) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /**
     * Builds every list anew on each call, so a second onCreateView does not append duplicate
     * entries; it needs getContext, so it must run while the fragment is attached.
     */
    private void prepareListData(){
        // Set header titles
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap();
        listDataHeaderImage = new ArrayList<>();
        listDataHeaderURL = new ArrayList<>();
        listPackage = new ArrayList<>();
        listInstallURL = new ArrayList<>();
        //header title
        listDataHeader.add(getString(R.string.app_1_name));
        listDataHeaderURL.add(getString(R.string.app_1_URL));
        // The drawable name is itself read from a string resource; getIdentifier returns 0 when no
        // drawable of that name exists.
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_1_icon),"drawable", getContext().getPackageName())
        );
        //header content1
        List<Integer> hd1_list = new ArrayList<>();
        // Description IDs are looked up by literal resource name rather than through R.
        hd1_list.add(getResources().getIdentifier("app_1_desc","string", getContext().getPackageName()));
        //child item
        listDataChild.put(listDataHeader.get(0),hd1_list);
        // Empty package and install URL keep this entry's index aligned with the other lists.
        listPackage.add("");
        listInstallURL.add("");

        //header title
        listDataHeader.add(getString(R.string.app_2_name));
        listDataHeaderURL.add(getString(R.string.app_2_URL));
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_2_icon),"drawable", getContext().getPackageName())
        );
        //header content1
        List<Integer> hd2_list = new ArrayList<>();
        // This entry has two description lines, so its child list holds two IDs and the adapter
        // gets two children for group 1.
        hd2_list.add(getResources().getIdentifier("app_2_desc_1","string", getContext().getPackageName()));
        //header content2
        hd2_list.add(getResources().getIdentifier("app_2_desc_2","string", getContext().getPackageName()));
        //child item
        listDataChild.put(listDataHeader.get(1),hd2_list);
        listPackage.add("");
        listInstallURL.add("");

        //header title
        listDataHeader.add(getString(R.string.app_3_name));
        listDataHeaderURL.add(getString(R.string.app_3_URL));
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_3_icon),"drawable", getContext().getPackageName())
        );
        //child item
        List<Integer> hd3_list = new ArrayList<>();
        hd3_list.add(getResources().getIdentifier("app_3_desc","string", getContext().getPackageName()));
        listDataChild.put(listDataHeader.get(2),hd3_list);
        // From this entry on, a package and install URL are stored for use when the URL does not
        // contain "http".
        listPackage.add(getString(R.string.app_3_Package));
        listInstallURL.add(getString(R.string.app_3_Install_URL));

        //header title
        listDataHeader.add(getString(R.string.app_4_name));
        listDataHeaderURL.add(getString(R.string.app_4_URL));
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_4_icon),"drawable", getContext().getPackageName())
        );
        //child item
        List<Integer> hd4_list = new ArrayList<>();
        hd4_list.add(getResources().getIdentifier("app_4_desc","string", getContext().getPackageName()));
        listDataChild.put(listDataHeader.get(3),hd4_list);
        listPackage.add(getString(R.string.app_4_Package));
        listInstallURL.add(getString(R.string.app_4_Install_URL));

        //header title
        listDataHeader.add(getString(R.string.app_7_name));
        listDataHeaderURL.add(getString(R.string.app_7_URL));
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_7_icon),"drawable", getContext().getPackageName())
        );
        //child item
        List<Integer> hd7_list = new ArrayList<>();
        hd7_list.add(getResources().getIdentifier("app_7_desc","string", getContext().getPackageName()));
        listDataChild.put(listDataHeader.get(4),hd7_list);
        listPackage.add(getString(R.string.app_7_Package));
        listInstallURL.add(getString(R.string.app_7_Install_URL));

        //header title
        listDataHeader.add(getString(R.string.app_6_name));
        listDataHeaderURL.add(getString(R.string.app_6_URL));
        listDataHeaderImage.add(
                getResources().getIdentifier(getString(R.string.app_6_icon),"drawable", getContext().getPackageName())
        );
        //child item
        List<Integer> hd6_list = new ArrayList<>();
        hd6_list.add(getResources().getIdentifier("app_6_desc","string", getContext().getPackageName()));
        listDataChild.put(listDataHeader.get(5),hd6_list);
        listPackage.add(getString(R.string.app_6_Package));
        listInstallURL.add(getString(R.string.app_6_Install_URL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_eresource, container, false);
        mDialogHelper = new DialogHelper(this);

        //init the expandable list view
        expListView = view.findViewById(R.id.lvExp);
        prepareListData();

        // The list view is passed to the adapter along with the data.
        listAdapter = new EResourceExpandableListAdapter(mActivityListener, listDataHeader, listDataChild, listDataHeaderImage, expListView);

        // setting list adapter
        expListView.setAdapter(listAdapter);
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long id) {
                // i is the group position, so it indexes the parallel lists directly.
                String URL = listDataHeaderURL.get(i);
                // A match anywhere in the string counts, so a value starting with "https" also
                // goes to the browser.
                if (URL.contains("http")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                    startActivity(browserIntent);
                }else{
                    String PackageType = listPackage.get(i);
                    String InstallURL = listInstallURL.get(i);
                    //check if app installed
                    if(!CF.isPackageInstalled(PackageType,getContext().getPackageManager())){
                        g_selected = i;
                        //launch confirm box
                        String msg = getString(R.string.AskInstallApp).replace("%@",listDataHeader.get(i));
                        mCfrCall = mDialogHelper.confirmDialog(mActivityListener,"",msg,getString(R.string.manage_account_confirm_remove_acc_yes_btn),getString(R.string.manage_account_confirm_remove_acc_no_btn));
                        mCfrCall.show();
                    }else{
                        //When it is installed, then launch the app
                        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(PackageType);
                        startActivity(launchIntent);
                    }
                }
                // Returning true consumes the click, so the list's default expand or collapse of
                // the group does not happen.
                return true;
            }
        });



        // The save button belongs to the activity's top bar, which other screens share, so it is
        // hidden while this fragment is shown.
        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);
        top_bar_save.setVisibility(View.GONE);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // Any exception in this setup is caught and printed, and the steps after the failing
            // one are skipped.
            mPrefsHelper =  new SharedPreferencesHelper();
            prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
            // Language comes from the "app" preferences under "lang", defaulting to "zh_TW", and
            // is switched before the top bar title is read.
            String language = prefs.getString("lang", "zh_TW");
            LanguageHelper languageHelper = new LanguageHelper();
            languageHelper.switchLanguage(getResources(), language);

            mFragmentManager = mActivityListener.getSupportFragmentManager();

            // The top bar fragment is found in the activity's "toppane" container and gets this
            // screen's title.
            TopBarFragment topbar = ((TopBarFragment)mFragmentManager.findFragmentById(R.id.toppane));
            topbar.changeTitle(getString(R.string.about_title_eresource));

            mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
            mloginBtn = (TextView) mActivityListener.findViewById(R.id.top_bar_user);
            mGlobal = (HkplMobileGlob) (mActivityListener.getApplicationContext());

            // The loading indicator and user button are top bar views, hidden on this screen.
            mloadingImage.setVisibility(View.INVISIBLE);
            mloginBtn.setVisibility(View.INVISIBLE);

            mTimeHelper = new TimeHelper();
            mFragmentHelper = new FragmentHelper();

            SetColorTemplate();
            // Records the current time on the application object as the last activity time.
            mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDisclaimerDialog(String showtext){
        // The dialog is dimmed behind at 0.5.
        disclaimerDialog = new Dialog(mActivityListener, R.style.about_disclaimer_dialog_style);
        disclaimerDialog.setContentView(R.layout.dialog_disclaimer);
        WindowManager.LayoutParams layoutParams = disclaimerDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.5f;
        disclaimerDialog.getWindow().setAttributes(layoutParams);
        disclaimerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // It cannot be cancelled with back or an outside touch, so only the close image dismisses
        // it.
        disclaimerDialog.setCancelable(false);
        disclaimerDialog.show();

        // Views are looked up after show(), once the content view set above is in place.
        TextView mDisclaimer = (TextView) disclaimerDialog.findViewById(R.id.about_disclaimer_content);
        mDisclaimer.setText(showtext);
        mDisclaimer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        ImageView mIVClose = (ImageView) disclaimerDialog.findViewById(R.id.about_disclaimer_close);
        // The close image's accessibility label follows CURRENT_LANG, which defaults to "en" when
        // unset.
        if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
            mIVClose.setContentDescription("關閉");
        }
        else {
            mIVClose.setContentDescription("close");
        }
        mIVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        // The guard covers a call made before any disclaimer dialog was created.
        if (disclaimerDialog != null) {
            disclaimerDialog.dismiss();
        }
    }

    @Override
    public void onAlertDialogCompleted() {

    }

    @Override
    public void onConfirmDialogCompleted(boolean option) {
        // A false option, the decline button, does nothing.
        if (option == true){
            // g_selected stays -1 until a header without an installed app is tapped, so no install
            // URL is opened before that.
            if(g_selected>=0){
                String InstallURL = listInstallURL.get(g_selected);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(InstallURL));
                startActivity(browserIntent);
            }
        }
    }

    public void SetColorTemplate()
    {

    }
}
