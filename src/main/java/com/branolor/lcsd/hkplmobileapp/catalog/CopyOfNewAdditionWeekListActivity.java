/*
 * Activity that sets the new-addition week list layout and creates the time, dialog, network and
 * screen helpers it keeps in fields. It implements the week-task and dialog callback interfaces.
 * Of those callbacks, only onAlertDialogCompleted has a body, and it dismisses the network error
 * dialog when that field is set. Most declared fields match those of the fragment in the same
 * package, and onCreate does not assign them.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.NewAdditionWeekListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.NewAdditionWeekTaskInterface;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.NewAdditionWeekXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

public class CopyOfNewAdditionWeekListActivity extends FragmentActivity implements NewAdditionWeekTaskInterface, DialogHelperInterface {

    private ListView mNewAdditionWeekList;
    private LinearLayout mNoNetworkErrorLayout;
    private ScreenHelper mScreenHelper;
    private NewAdditionWeekListAdapter mNewAdditionWeekListAdapter;
    private NewAdditionWeekXmlResponse mNewAdditionXmlResponse;
    private XmlParser mNewAdditionWeekListXmlParser;
    private DialogHelper mDialogHelper;
    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mNewAdditionErrorDialog;
    private TimeHelper mTimeHelper;
    /**
     * True once a no-connection dialog has been shown. onCreate resets it to false, so each new
     * instance starts with no dialog counted.
     */
    private boolean isNetworkErrorShown;
    private Button mLatestBtn;
    private TextView mListHeading;


    private LBMessageXmlParser mLbMessageXmlParser;
    private String lang;
    private String name;
    private String pkey;
    private Dialog mLoadBalancerErrorDialog;
    private SlidingActivity mActivityListener;
    private HkplMobileGlob mGlobal;
    private NetworkHelper mNetworkHelper;

    private ImageView top_bar_back;
    private SharedPreferences prefs;
  private SharedPreferencesHelper mPrefsHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTimeHelper = new TimeHelper();
        // The helper receives this activity, which implements DialogHelperInterface, as the target
        // of its dialog callbacks.
        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();
        mScreenHelper = new ScreenHelper();
        isNetworkErrorShown = false;

        // The layout must be set before findViewById. If it is not, the lookup returns null and
        // setOnClickListener throws a NullPointerException.
        this.setContentView(R.layout.activity_new_addition_week_list);
        top_bar_back = (ImageView) findViewById(R.id.top_bar_back);
      top_bar_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
      });
  }

    @Override
    public void onAlertDialogCompleted() {

        // onCreate never assigns this dialog, so the field can still be null here. The check keeps
        // dismiss() from throwing.
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
    }

  @Override
  public void onConfirmDialogCompleted(boolean positiveOrNegative) {

  }

    @Override
    public void onNewAdditionWeekTaskCompleted(String result){
    }

    @Override
    public void onNewAdditionWeekTaskFailed(String message){
    }
}
