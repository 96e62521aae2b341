/*
 * Shows the signed-in patron's saved lists one page at a time, lets the user select lists and
 * remove them on the server, and offers a banner that jumps to the checkouts screen. onAttach
 * stores the host activity, and initLayout (run from onCreateView) may start the first fetch
 * through performGetMyList. The task managers report back through onMyListTaskCompleted or
 * onMyListRemoveLstTaskCompleted, which parse the XML and hand it to processMyList to rebuild the
 * adapter and page count. Selection lives in removeList together with each item's removeMe flag.
 * Removal goes from the confirm dialog to onConfirmDialogCompleted, then performRemoveList. While
 * a request runs, the loading flag hides the page bar and the screen orientation stays locked.
 */
package com.branolor.lcsd.hkplmobileapp.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.adapter.MyListMainListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.MyListItem;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.MyListRemoveLstTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListRemoveLstTaskManager;
import com.branolor.lcsd.hkplmobileapp.thread.MyListTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.MyListTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.MyListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.MyListXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the callbacks for the list fetch, the list removal and the dialog results, so the
 * task managers and DialogHelper report straight back to this fragment.
 */
public class MyListMainFragment extends Fragment implements MyListTaskInterface
        , MyListRemoveLstTaskInterface, DialogHelperInterface {

    /**
     * Host activity, set in onAttach and needed by initLayout for the application object, the
     * fragment manager and the top-bar views, so it must be set before onCreateView.
     */
    public SlidingActivity mActivityListener;
    private MyListMainFragment mFragment;
    private FragmentManager mFragmentManager;
    /**
     * Application-wide state read and written here: the user account, the font size difference,
     * the overdue banner flag and the last active time.
     */
    HkplMobileGlob mGlobal;


    private ListView myListView;
    /**
     * Items of the page now shown; processMyList replaces it with the parsed list on every
     * successful response.
     */
    public List<MyListItem> mylistItemList;
    private Button mBtnSelectAll;
    private Button mBtnDeselectAll;
    private Button mBtnRemove;
    /**
     * Selected entries; performRemoveList uses each value as a position in mylistItemList, so
     * every value must be a valid position on the current page.
     */
    public List<Integer> removeList;
    private TextView mOverdueItemBtn;
    private ImageView mOverdueItemCloseBtn;
    private RelativeLayout mOverdueItemMsgLayout;


    private MyListMainListAdapter adapter;
    /**
     * One-based page number; 0 means not yet set, and both initLayout and onResume raise it to 1
     * before fetching.
     */
    private int currentPage;
    /**
     * Page count from the last successful response; it stays 0 before any response arrives and
     * when the patron has no lists.
     */
    private int totalPage;
    private LinearLayout mNavBtnLayout;
    private Button mPrevBtn;
    private Button mNextBtn;
    /**
     * True from the start of a fetch or removal until its completion or failure callback; it hides
     * the page bar and, after the view is re-created, brings the spinner back.
     */
    private boolean loading;

    /**
     * Refresh icon in the host activity's top bar; this screen only hides it.
     */
    private ImageView mRefreshBtn;

    private NetworkHelper mNetworkHelper;
    private ScreenHelper mScreenHelper;
    private DialogHelper mDialogHelper;
    private FragmentHelper mFragmentHelper;

    /**
     * Spinner in the host's top bar; it is null until onCreateView looks it up, hence the null
     * checks in showLoading and hideLoading.
     */
    private ProgressBar mloadingImage;

    /**
     * Kept so that onConfirmDialogCompleted acts only after a remove confirmation has been built.
     */
    private AlertDialog mRemoveItemDialog;
    private AlertDialog mItemSelectDialog;

    private AlertDialog mNetworkErrorDialog;
    private AlertDialog mMyListErrorDialog;

    private SharedPreferencesHelper mPrefsHelper;
    private TimeHelper mTimeHelper;
    private SharedPreferences prefs;

    /**
     * Last parsed response; it survives view re-creation because the instance is retained, so
     * onActivityCreated can redraw it and initLayout can skip the first fetch.
     */
    private MyListXmlResponse mylistXmlResponse;
    private XmlParser mMyListXmlParser;

    private ImageView top_bar_save;

    /**
     * Requires the host to be a SlidingActivity; any other host makes the cast fail and a new
     * ClassCastException without a message is thrown.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivityListener = (SlidingActivity) activity;
            mFragment = this;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before inflation and needs mActivityListener from onAttach; if it starts a fetch,
        // the spinner is not yet looked up, so its showLoading does nothing until the check
        // further below.
        initLayout();

        View retView = inflater.inflate(R.layout.fragment_mylist_main, container, false);

        mOverdueItemMsgLayout = (RelativeLayout) retView.findViewById(R.id.mylist_overdue_msg_layout);
        mOverdueItemBtn = (TextView) retView.findViewById(R.id.mylist_overdue_msg_btn);
        mOverdueItemCloseBtn = (ImageView) retView.findViewById(R.id.mylist_overdue_msg_close_btn);

        // The language comes from SysParams, defaulting to "en"; only "zh_TW" gets the Chinese
        // accessibility label.
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            mOverdueItemCloseBtn.setContentDescription("關閉");
        }else{
            mOverdueItemCloseBtn.setContentDescription("close");
        }

        myListView = (ListView) retView.findViewById(R.id.mylistView);

        mNavBtnLayout = (LinearLayout) retView.findViewById(R.id.myList_navigationBtnLayout);
        mPrevBtn = (Button) retView.findViewById(R.id.mylist_prev_page);
        mNextBtn = (Button) retView.findViewById(R.id.mylist_next_page);

        //Remove Button Related:
        mBtnRemove = (Button) retView.findViewById(R.id.btn_remove);
        mBtnSelectAll = (Button) retView.findViewById(R.id.btn_selectall);
        mBtnDeselectAll = (Button) retView.findViewById(R.id.btn_deselectall);

        // The refresh, loading and save views belong to the activity's top bar, so they are looked
        // up on the activity rather than on the inflated view.
        mRefreshBtn = (ImageView) mActivityListener.findViewById(R.id.top_bar_refresh);

        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            mRefreshBtn.setContentDescription("重新加載");
        }else{
            mRefreshBtn.setContentDescription("reload");
        }

        mloadingImage = (ProgressBar) mActivityListener.findViewById(R.id.top_bar_loading);
        mRefreshBtn.setVisibility(View.INVISIBLE);

        top_bar_save = (ImageView) mActivityListener.findViewById(R.id.top_bar_save);

        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG","en"))){
            top_bar_save.setContentDescription("儲存");
        }else{
            top_bar_save.setContentDescription("save");
        }

        top_bar_save.setVisibility(View.GONE);

        // Shows the spinner for a request that initLayout started before mloadingImage existed, or
        // one still running when the view is re-created.
        if (loading) {
            showLoading();
        }

        String headerName = getString(R.string.mylist_main_text);

        // The title gets the patron's name added through the global helper, looked up with the
        // library card number.
        String patronID = mGlobal.mUserAccount.getmLibCardNo();
        headerName = mGlobal.MA_AddPartronName(patronID,headerName);

        mActivityListener.setTitle(headerName);


        // On first creation loading is usually true here, so the page bar starts hidden until a
        // response arrives.
        updateNavigationButtonView();
        return retView;
    }

    /**
     * Applies only when the global font size difference is non-zero, to the banner link and all
     * five buttons.
     */
    private void updateFontSize() {
        if (mGlobal.fontSizeDiff != 0) {
            DisplayUtil tmpDisplayUtil = new DisplayUtil(mActivityListener);
            tmpDisplayUtil.changeFontSize(mOverdueItemBtn);
            tmpDisplayUtil.changeFontSize(mPrevBtn);
            tmpDisplayUtil.changeFontSize(mNextBtn);
            tmpDisplayUtil.changeFontSize(mBtnSelectAll);
            tmpDisplayUtil.changeFontSize(mBtnDeselectAll);
            tmpDisplayUtil.changeFontSize(mBtnRemove);

        }
    }

    /**
     * setRetainInstance keeps fields such as currentPage, totalPage, loading and the cached
     * response across configuration changes, while views are rebuilt in onCreateView.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // The new ListView has no adapter yet, so the cached response is redrawn onto it.
        if (mylistXmlResponse != null) {
            processMyList(mylistXmlResponse);
        }


        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // The detail screen gets the list name and the page to come back to.
                Bundle data = new Bundle();
                data.putString("myListName", mylistItemList.get(position).getName());
                data.putInt("myListPage", currentPage);

                Intent intent = new Intent(mActivityListener, MyListDetailActivity.class);

                intent.putExtras(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                mActivityListener.overridePendingTransition(0, 0);
            }
        });

        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no items nothing happens, and the Select All button stays visible.
                if (mylistItemList == null || mylistItemList.size() <= 0) {
                    // Do nothing if there's no MyList item
                } else {
                    // A fresh list is built so repeated presses do not stack duplicate entries;
                    // each item's getIndex value is stored and its removeMe flag set to "Y".
                    removeList = new ArrayList();
                    for (int i = 0; i < mylistItemList.size(); i++) {
                        removeList.add(mylistItemList.get(i).getIndex());
                        mylistItemList.get(i).setRemoveMe("Y");
                    }
                    mBtnSelectAll.setVisibility(View.GONE);
                    mBtnDeselectAll.setVisibility(View.VISIBLE);

                    ((MyListMainListAdapter) myListView.getAdapter()).notifyDataSetChanged();
                    updateRemoveBtnText();

                }
            }
        });

        mBtnDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the stored selection and every item's flag, so the list and the
                // remove count agree again.
                removeList.clear();
                mBtnSelectAll.setVisibility(View.VISIBLE);
                mBtnDeselectAll.setVisibility(View.GONE);

                for (int i = 0; i < mylistItemList.size(); i++) {
                    mylistItemList.get(i).setRemoveMe("N");
                }
                ((MyListMainListAdapter) myListView.getAdapter()).notifyDataSetChanged();
                myListView.refreshDrawableState();
                updateRemoveBtnText();
            }
        });


        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected an alert appears instead of the confirmation, so
                // performRemoveList is never reached with an empty selection.
                if (removeList.size() > 0) {
                    mRemoveItemDialog = mDialogHelper.confirmDialog(mActivityListener, "", getString(R.string.mylist_confirm_remove_item),
                            getString(R.string.mylist_confirm_remove_item_yes),
                            getString(R.string.mylist_confirm_remove_item_no));

                    // The message and button views are looked up only after show, when the dialog
                    // has built its content.
                    mRemoveItemDialog.show();

                    TextView msgContent = (TextView) mRemoveItemDialog.findViewById(android.R.id.message);
                    Button button1 = (Button) mRemoveItemDialog.findViewById(android.R.id.button1);
                    Button button2 = (Button) mRemoveItemDialog.findViewById(android.R.id.button2);
                    // getDimension returns pixels; truncating and dividing by density gives dp,
                    // and COMPLEX_UNIT_DIP turns it back, so 27 px at density 1.5 becomes 18 dp,
                    // which is 27 px again.
                    final float scale = getResources().getDisplayMetrics().density;
                    float subtitleFontSize = 0;
                    float btnFontSize = 0;

                    subtitleFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

                    btnFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

                    // here change the button text size
                    msgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleFontSize);

                    button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);
                    button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);

                } else {
                    mItemSelectDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_no_selected_item), getString(R.string.button_ok_label));
                    mItemSelectDialog.show();


                    TextView msgContent = (TextView) mItemSelectDialog.findViewById(android.R.id.message);

                    final float scale = getResources().getDisplayMetrics().density;
                    float subtitleFontSize = 0;
                    float btnFontSize = 0;
                    subtitleFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;


                    btnFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

                    msgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleFontSize);

                    Button button1 = (Button) mItemSelectDialog.findViewById(android.R.id.button1);
                    button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);


                }
            }
        });

        // The banner follows the global flag, which stays false once the user closes it or follows
        // its link.
        if (mGlobal.showOverdueItemsMessage) {
            mOverdueItemMsgLayout.setVisibility(View.VISIBLE);
        } else {
            mOverdueItemMsgLayout.setVisibility(View.GONE);
        }


        mOverdueItemBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setup the fragment
                Bundle bundle = new Bundle();
                bundle.putBoolean("highlightOverdue", true);
                Fragment nextFrag = new CheckoutsMainFragment();
                nextFrag.setArguments(bundle);
                // Clearing the flag stops the banner from returning, and emptying the back stack
                // before the replace leaves the checkouts screen with nothing to go back to.
                mGlobal.showOverdueItemsMessage = false;
                mFragmentHelper.removeAllBackStack(mFragmentManager);
                mFragmentManager.beginTransaction()
                        .replace(R.id.rightpane, nextFrag, "CHECKOUT_TAG")
                        .commit();
                // Records on the activity which screen now fills the right pane.
                mActivityListener.targetTag = "CHECKOUT_TAG";
            }
        });

        mOverdueItemCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOverdueItemMsgLayout.setVisibility(View.GONE);
                mGlobal.showOverdueItemsMessage = false;
            }
        });

        mPrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging clears the selection once the new page arrives, because the stored
                // positions refer to the page being left. The nav bar is hidden at once, since
                // loading is now set if a request started.
                if (currentPage > 1) {
                    performGetMyList(Integer.toString(currentPage - 1));
                }
                updateNavigationButtonView();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests only within the known range; on the last page the press just refreshes
                // the bar.
                if (currentPage < totalPage) {
                    performGetMyList(Integer.toString(currentPage + 1));
                }
                updateNavigationButtonView();
            }
        });

        // Marks this moment as the user's latest activity in the shared application state.
        mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
        updateFontSize();
    }

    public void onDestroyView() {

        super.onDestroyView();

    }

    /**
     * Creates helpers and empty lists, applies the saved language and may start the first fetch;
     * all of it relies on mActivityListener.
     */
    private void initLayout() {
        // Get user preference
        mPrefsHelper = new SharedPreferencesHelper();
        prefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
        mTimeHelper = new TimeHelper();

        mScreenHelper = new ScreenHelper();
        mFragmentHelper = new FragmentHelper();

        mNetworkHelper = new NetworkHelper();
        mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
        mDialogHelper = new DialogHelper(this);

        // Get user preference (saved language)
        String prevLang = prefs.getString("lang", "zh_TW");
        LanguageHelper mLangHelper = new LanguageHelper();
        mLangHelper.switchLanguage(getResources(), prevLang);

        mFragmentManager = mActivityListener.getSupportFragmentManager();

        mMyListXmlParser = new MyListXmlParser();

        removeList = new ArrayList<>();
        mylistItemList = new ArrayList();

        // Hides the host's login button while this screen is shown.
        mActivityListener.hideLoginBtn(true);
        if (this.currentPage == 0) {
            this.currentPage = 1;
        }
        // onResume fetches the current page as well, so a first display can start two requests for
        // page 1.
        if (mylistXmlResponse == null) {
            performGetMyList(Integer.toString(1));
        }
    }

    /**
     * Offline, only an alert is shown and loading, the spinner and the orientation stay untouched;
     * online, the result arrives in onMyListTaskCompleted or onMyListTaskFailed.
     */
    public void performGetMyList(String page) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            showLoading();
            loading = true;
            // Orientation stays locked until a completion or failure callback unlocks it, so the
            // screen is not rotated mid-request.
            mScreenHelper.lockOrientation(mActivityListener);

            // Sends the card number, the encrypted password and the page to the "/myList" path
            // under the configured API server.
            MyListTaskManager.startMyListTask(mGlobal.mUserAccount.getmLibCardNo(),
                    mGlobal.mUserAccount.getmEncryptedPassword(), page,
                    getString(R.string.api_server_path) + "/myList", this);
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();

            TextView msgContent = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
            final float scale = getResources().getDisplayMetrics().density;
            float subtitleFontSize = 0;
            float btnFontSize = 0;
            subtitleFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

            btnFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

            // here change the button text size
            msgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleFontSize);

            Button button1 = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);

        }
    }

    /**
     * Same connectivity handling as performGetMyList; the page passed in is the current one, and
     * the reply is handled by onMyListRemoveLstTaskCompleted.
     */
    public void performRemoveList(String page) {
        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
            showLoading();
            mScreenHelper.lockOrientation(mActivityListener);
            loading = true;
            ArrayList<String> removeTitleList = new ArrayList<>();
            for (int i = 0; i < removeList.size(); i++) {
                // The server request carries list names, found by position from removeList; a
                // value beyond the page size throws IndexOutOfBoundsException here.
                removeTitleList.add(mylistItemList.get(removeList.get(i)).getName());
            }

            MyListRemoveLstTaskManager.startMyListRemoveLstTask(mGlobal.mUserAccount.getmLibCardNo(),
                    mGlobal.mUserAccount.getmEncryptedPassword(), removeTitleList, page,
                    getString(R.string.api_server_path) + "/removeMyList", this);
        } else {
            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                    getString(R.string.msg_no_connection_label),
                    getString(R.string.button_ok_label));
            mNetworkErrorDialog.show();

            TextView msgContent = (TextView) mNetworkErrorDialog.findViewById(android.R.id.message);
            final float scale = getResources().getDisplayMetrics().density;
            float subtitleFontSize = 0;
            float btnFontSize = 0;
            subtitleFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

            btnFontSize = (float) ((int) getResources().getDimension(R.dimen.cust_font_size_mid)) / scale;

            // here change the button text size
            msgContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subtitleFontSize);

            Button button1 = (Button) mNetworkErrorDialog.findViewById(android.R.id.button1);
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, btnFontSize);
        }
    }

    /**
     * Safe to call before onCreateView; the spinner simply is not touched until it has been looked
     * up.
     */
    private void showLoading() {
        if (mloadingImage != null)
            mloadingImage.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (mloadingImage != null)
            mloadingImage.setVisibility(View.GONE);
    }

    /**
     * pageChanged is taken before currentPage is overwritten; a reply for page 3 while page 2 is
     * shown clears the selection, while a page 2 refresh from onResume keeps it.
     */
    public void onMyListTaskCompleted(String response, String pageNo) {
        boolean pageChanged = this.currentPage != Integer.parseInt(pageNo);
        this.currentPage = Integer.parseInt(pageNo);
        // currentPage still updates when the view is gone, but no UI work or parsing is done then.
        if (getView() != null) {
            hideLoading();
            try {
                mylistXmlResponse = (MyListXmlResponse) mMyListXmlParser.parse(response);
                // An empty error string means success; anything else is matched against known
                // error codes below.
                if (mylistXmlResponse.getError().equals("")) {
                    if (pageChanged) {
                        removeList.clear();
                        updateRemoveBtnText();
                    }
                    processMyList(mylistXmlResponse);
                } else {
                    // The checks use contains and run in order, so the first code found picks the
                    // message; e02, e03 and unknown errors all show the retry text.
                    if (mylistXmlResponse.getError().contains(getString(R.string.error_el1))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_lost_card_account_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e01))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e02))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e03))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    }
                    if (!mMyListErrorDialog.isShowing()) {
                        mMyListErrorDialog.show();
                    }
                }

            } catch (XmlPullParserException e) {
                // A parse failure replaces any earlier error dialog with the retry message,
                // dismissing the old one first, so repeated failures do not stack dialogs.
                if (mMyListErrorDialog != null) {
                    mMyListErrorDialog.dismiss();
                }
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));

                if (!mMyListErrorDialog.isShowing()) {
                    mMyListErrorDialog.show();
                }
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
        // Runs whether or not a view exists, so a later view never shows a stale spinner or a
        // hidden page bar.
        loading = false;
        updateNavigationButtonView();
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    /**
     * Also called from onActivityCreated with a cached response, which is the only way its error
     * branch is reached, since both task callbacks pass only successful responses.
     */
    public void processMyList(MyListXmlResponse mylistXmlResponse) {

        if (mylistXmlResponse.getError().equals("")) {
            // Rounds up to 10 per page: 23 lists give 3 pages, 20 give 2, and 0 gives 0; a
            // non-numeric count throws NumberFormatException.
            if (Integer.parseInt(mylistXmlResponse.getListCount()) % 10 == 0) {
                totalPage = Integer.parseInt(mylistXmlResponse.getListCount()) / 10;
            } else {
                totalPage = Integer.parseInt(mylistXmlResponse.getListCount()) / 10 + 1;
            }

            mylistItemList = mylistXmlResponse.getMyLists();

            // A new adapter is built on every response and receives this fragment, the item list
            // and the global font size.
            adapter = new MyListMainListAdapter(mActivityListener, mylistItemList, this, false, HkplMobileGlob.fontSize, true);
            myListView.setAdapter(adapter);

            // totalPage is 0 only when the count is 0, so the empty-list message appears just
            // then.
            if (totalPage == 0) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.mylist_empty_msg),
                        getString(R.string.button_ok_label));
                mMyListErrorDialog.show();
            }
        } else {
            if (mylistXmlResponse.getError().contains(getString(R.string.error_el1))) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_lost_card_account_label),
                        getString(R.string.button_ok_label));
            } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e01))) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label),
                        getString(R.string.button_ok_label));
            } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e02))) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));
            } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e03))) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));
            } else {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));
            }
            mMyListErrorDialog.show();
        }
    }


    /**
     * Shows the retry message if the view still exists; the state reset after it runs either way.
     */
    public void onMyListTaskFailed(String msg) {
        if (getView() != null) {
            hideLoading();
            mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener,  getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));
            mMyListErrorDialog.show();
        }
        loading = false;
        updateNavigationButtonView();
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    /**
     * With 3 entries selected, the button reads the mylist_remove_selected format filled with 3;
     * with none it shows the plain label.
     */
    public void updateRemoveBtnText() {
        if (removeList.size() > 0) {
            mBtnRemove.setText(String.format(getString(R.string.mylist_remove_selected), removeList.size()));
        } else {
            mBtnRemove.setText(getString(R.string.mylist_remove));
        }

    }

    /**
     * List.remove(int) removes the entry at position i, not the value i; any exception, such as an
     * out-of-range position, is only logged.
     */
    public void disselectItem(int i) {
        try {
            removeList.remove(i);
            updateRemoveBtnText();
            ((MyListMainListAdapter) myListView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the value with no duplicate check, then refreshes the button count and the list.
     */
    public void selectItem(int i) {
        try {
            removeList.add(i);
            updateRemoveBtnText();
            ((MyListMainListAdapter) myListView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The bar is hidden while loading or with exactly one page; on page 2 of 3 both buttons show,
     * and on 3 of 3 Next becomes invisible.
     */
    private void updateNavigationButtonView() {
        if (loading) {
            mNavBtnLayout.setVisibility(View.GONE);
        } else if (totalPage == 1) {
            // totalPage 0 does not match here, so an empty result shows the bar with both buttons
            // invisible.
            mNavBtnLayout.setVisibility(View.GONE);
        } else {
            mNavBtnLayout.setVisibility(View.VISIBLE);
            if (currentPage == 1) {
                mPrevBtn.setVisibility(View.INVISIBLE);
            } else {
                mPrevBtn.setVisibility(View.VISIBLE);
            }

            if (currentPage >= totalPage) {
                mNextBtn.setVisibility(View.INVISIBLE);
            } else {
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * onPause closes either error dialog that was ever built.
     */
    private void dismissDialog() {
        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog.dismiss();
        if (mMyListErrorDialog != null)
            mMyListErrorDialog.dismiss();
    }

    /**
     * Only one dialog is closed: once mNetworkErrorDialog has been set it is never cleared, so the
     * list error dialog is skipped from then on.
     */
    public void onAlertDialogCompleted() {
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        } else if (mMyListErrorDialog != null) {
            mMyListErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean confirmed) {

        // Removal applies to the current page's selection and asks for that page back.
        if (confirmed && mRemoveItemDialog != null) {
            performRemoveList(Integer.toString(currentPage));
        }
    }

    public void onMyListRemoveLstTaskCompleted(String response) {
        if (getView() != null) {
            hideLoading();
            try {
                mylistXmlResponse = (MyListXmlResponse) mMyListXmlParser.parse(response);
                if (mylistXmlResponse.getError().equals("")) {
                    processMyList(mylistXmlResponse);


                    // The selection is cleared after redrawing, as the stored positions referred
                    // to the list before removal.
                    removeList.clear();
                    updateRemoveBtnText();

                } else {
                    if (mylistXmlResponse.getError().contains(getString(R.string.error_el1))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_lost_card_account_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e01))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_invalid_account_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e02))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else if (mylistXmlResponse.getError().contains(getString(R.string.error_e03))) {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    } else {
                        mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                                getString(R.string.button_ok_label));
                    }
                    // Unlike the fetch path, this shows the dialog without an isShowing check, and
                    // a parse failure below does not dismiss an earlier dialog.
                    mMyListErrorDialog.show();
                }

            } catch (XmlPullParserException e) {
                mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                        getString(R.string.button_ok_label));
                mMyListErrorDialog.show();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Orientation is unlocked here and again after the block, so it is also released
                // when the view is gone.
                mScreenHelper.unlockOrientation(mActivityListener);
            }
        }
        loading = false;
        updateNavigationButtonView();
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    public void onMyListRemoveLstTaskFailed(String msg) {
        if (getView() != null) {
            hideLoading();
            mMyListErrorDialog = mDialogHelper.alertDialog(mActivityListener, getString(R.string.msg_retry_label),
                    getString(R.string.button_ok_label));
            mMyListErrorDialog.show();
        }
        // The state reset here runs even when the view is gone.
        loading = false;
        updateNavigationButtonView();
        mScreenHelper.unlockOrientation(mActivityListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        //In case the currentPage reset to 0:
        if (currentPage == 0) {
            currentPage = 1;
        }
        performGetMyList(Integer.toString(currentPage));

        SetColorTemplate();
    }

    /**
     * Button backgrounds come from the global helper, with the codes "D" and "N" passed as they
     * stand.
     */
    public void SetColorTemplate() {
        //1. Remove from list Button
        mGlobal.MA_SetBtnBackground(mBtnRemove,"D");

        //2. Select All Button
        mGlobal.MA_SetBtnBackground(mBtnSelectAll,"N");

        //3. Deselect All Button
        mGlobal.MA_SetBtnBackground(mBtnDeselectAll,"N");




    }


}
