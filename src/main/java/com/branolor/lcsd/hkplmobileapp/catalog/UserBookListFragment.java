/*
 * Shows one list page of a user's book list by fetching consecutive server pages in the background
 * and appending each batch to a ListView as the user scrolls to the bottom. performSearch starts a
 * UserBookListTaskManager request for the activity's target page and locks orientation. The
 * outcome comes back through onUserBookListTaskCompleted or onUserBookListTaskFailed, which parse
 * the XML, route load balancer messages and call updateContent to build or extend the adapter. The
 * fragment and the host UserBookListActivity share the paging state: the fragment pushes
 * targetPage and currentListPage into the activity, and the activity's refreshUserBookList moves
 * to another list page. The instance is retained, so its fields survive recreation and
 * onActivityCreated rebinds the existing adapter to the new views.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.LoadBalancerMaintenanceActivity;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.adapter.UserBookListAdapter;
import com.branolor.lcsd.hkplmobileapp.common.FragmentHelper;
import com.branolor.lcsd.hkplmobileapp.common.LanguageHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.common.TimeHelper;
import com.branolor.lcsd.hkplmobileapp.common.UserBookListItem;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;
import com.branolor.lcsd.hkplmobileapp.thread.UserBookListTaskInterface;
import com.branolor.lcsd.hkplmobileapp.thread.UserBookListTaskManager;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.LBMessageXmlResponse;
import com.branolor.lcsd.hkplmobileapp.xml.UserBookListXmlParser;
import com.branolor.lcsd.hkplmobileapp.xml.UserBookListXmlResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the task callbacks so the background request reports back here, and the dialog
 * callbacks so dismissing an alert closes the dialogs this fragment created.
 */
public class UserBookListFragment extends Fragment implements UserBookListTaskInterface, DialogHelperInterface
{	
	private DialogHelper mDialogHelper;
	private TimeHelper mTimeHelper;
	private NetworkHelper mNetworkHelper;
	/**
	 * Host activity, set in onAttach; it also holds the target page, list page, key and result URL
	 * used for requests.
	 */
	private UserBookListActivity mActivityListener;
	private FragmentManager mFragmentManager;
	private HkplMobileGlob mGlobal;
	private SharedPreferences prefs;
	private AlertDialog mNetworkErrorDialog;
	private ScreenHelper mScreenHelper;
	private FragmentHelper mFragmentHelper;
	/**
	 * True while the no-connection dialog from performSearch is up; it keeps repeated
	 * scroll-triggered searches from stacking dialogs and is cleared in onAlertDialogCompleted.
	 */
	private boolean isNetworkErrorShown;
	/**
	 * Keeps onScroll from starting a second request while one is in flight; set in performSearch
	 * and cleared by each completion path.
	 */
	private boolean loadingMoreData;
	/**
	 * True until the first non-empty batch has created the adapter; decides whether updateContent
	 * builds a new adapter or appends to the existing one.
	 */
	private boolean isInitList;
	/**
	 * Next server page to request, copied into the activity with a pre-increment after each batch
	 * that holds items.
	 */
	private int targetPage;
	/**
	 * Server page this list page began at; the previous button steps back from it by limitPage.
	 */
	private int startPage;
	/**
	 * 1-based index of the list page on screen, out of maxListPage.
	 */
	private int currentListPage;
	private int maxListPage;
	private int totalRecords;
	private int pageSize;
	/**
	 * limitRecords is how many items the adapter holds per list page, limitPage how many server
	 * pages fill it, lastPage the server page count and maxPage the first server page past this
	 * list page; updateContent sets all four once.
	 */
	private int limitRecords;
	private int lastPage;
	private int limitPage;
	private int maxPage;
	private HttpClient httpClient;
		
	private LinearLayout mUserBookListLayout;
	private ImageView mBackBtn;
	private ProgressBar mLoadingImage;
	private TextView mUserTypeTextView;
	private ImageButton mBackToTopBtn;
	private RelativeLayout mPageHeaderLayout;
	private TextView mPageHeaderPreviousBtn;
	private TextView mPageHeaderPageText;
	private ListView mUserBookList;
	private UserBookListAdapter mUserBookListAdapter;
	private LinearLayout mPageFooterLayout;
	private TextView mPageFooterPageText;
	private TextView mPageFooterNextBtn;
	private LinearLayout mLoadMoreDataLayout;
	private TextView mLoadMoreDataPageText;
	private RelativeLayout top_bar_layout;

	/**
	 * Holds the first batch only; it becomes the adapter's backing list when the adapter is
	 * created.
	 */
	private ArrayList<UserBookListItem> receivedList;
	private UserBookListXmlParser mUserBookListXmlParser;
	
	private SharedPreferencesHelper mPrefsHelper;
	private SharedPreferences.Editor editor;
	private String lang;
	/**
	 * Lets onActivityCreated read the starting pages from the activity once, and not again after
	 * the retained fragment is re-attached.
	 */
	private boolean openedFirstTime;

	private UserBookListXmlResponse mUserBookListXmlResponse;
	private LBMessageXmlParser mLbMessageXmlParser;
	private LinearLayout mNoNetworkErrorLayout;
	private AlertDialog mUserBookListErrorDialog;
	private Dialog mLoadBalancerErrorDialog;
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast ties this fragment to UserBookListActivity; any other host throws here.
		mActivityListener = (UserBookListActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the adapter, paging counters and received items across
		// configuration changes, so onActivityCreated can rebind instead of fetching again.
		setRetainInstance(true);

		mGlobal = (HkplMobileGlob) mActivityListener.getApplicationContext();
		mTimeHelper = new TimeHelper();
		mDialogHelper = new DialogHelper(this);
		mNetworkHelper = new NetworkHelper();
		mScreenHelper = new ScreenHelper();
		
		mFragmentManager = mActivityListener.getSupportFragmentManager();
		mFragmentHelper = new FragmentHelper();
		
		isNetworkErrorShown = false;
		loadingMoreData = false;
		isInitList = true;
		targetPage = 1;
		startPage = 1;
		currentListPage = 1;
		maxListPage = 1;
		limitRecords = 0;

		pageSize = 0;
		totalRecords = 0;
		lastPage = 0;
		limitPage = 0;
		maxPage = 0;
		openedFirstTime = true;

		receivedList = new ArrayList<UserBookListItem>();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_user_book_list, container, false);
		
		mUserBookListLayout = (LinearLayout) v.findViewById(R.id.user_book_list_layout);
		
		mBackBtn = (ImageView) v.findViewById(R.id.top_bar_back);
		// This local reads the language from SysParams, not the preference that onActivityCreated
		// stores in the lang field, and it only sets the back button's spoken label.
		String lang = SysParams.getInstance().getString("CURRENT_LANG", "en");
		if ("zh_TW".equals(lang))
		{
			mBackBtn.setContentDescription("返回");				
		}else
		{
			mBackBtn.setContentDescription("back");		
		}
		mLoadingImage = (ProgressBar) v.findViewById(R.id.top_bar_loading);
		mUserTypeTextView = (TextView) v.findViewById(R.id.user_book_list_type_label);
		mBackToTopBtn = (ImageButton) v.findViewById(R.id.btnGoTop);
		
		mPageHeaderLayout = (RelativeLayout) v.findViewById(R.id.user_book_list_header_layout);
		mPageHeaderPreviousBtn = (TextView) v.findViewById(R.id.user_book_list_header_previous_btn);
		mPageHeaderPageText = (TextView) v.findViewById(R.id.user_book_list_header_page);
		mUserBookList = (ListView) v.findViewById(R.id.user_book_list);
		mPageFooterLayout = (LinearLayout) v.findViewById(R.id.user_book_list_footer_layout);
		mPageFooterPageText = (TextView) v.findViewById(R.id.user_book_list_footer_page);
		mPageFooterNextBtn = (TextView) v.findViewById(R.id.user_book_list_footer_next_btn);
		mLoadMoreDataLayout = (LinearLayout) v.findViewById(R.id.user_book_list_loading_more_data_layout);
		mLoadMoreDataPageText = (TextView) v.findViewById(R.id.user_book_list_loading_more_data_page);

		mNoNetworkErrorLayout = (LinearLayout) v.findViewById(R.id.user_book_list_no_internet_layout);
		top_bar_layout = (RelativeLayout) v.findViewById(R.id.top_bar_layout);
		return v;
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Any exception in the setup below is printed and the remaining steps are skipped, so a
		// failure can leave listeners unset.
		try
		{
		super.onActivityCreated(savedInstanceState);
		
		mPrefsHelper = new SharedPreferencesHelper();
		prefs = mActivityListener.getSharedPreferences("app", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// The preference defaults to zh_TW; later, only the exact value en selects the English
		// load balancer text.
		lang = prefs.getString("lang", "zh_TW");
		new LanguageHelper().switchLanguage(getResources(), lang);
		new ScreenHelper().checkOrientation(mActivityListener);

		// Only the first call copies the starting server page and list page from the activity;
		// startPage records where this list page begins.
		if(openedFirstTime)
		{
			openedFirstTime = false;
			if(mActivityListener != null)
			{
				targetPage = mActivityListener.getTargetPage();
				currentListPage = mActivityListener.getCurrentListPage();
			}

			startPage = targetPage;
		}
		mUserTypeTextView.setText(mActivityListener.getName());
		
		// A null adapter means no batch has arrived yet, so a client and parser are made and the
		// first request is sent. With an adapter already built, as after recreation, the list is
		// rebound to the new ListView, the labels are refreshed and the loading rows hidden.
		if(mUserBookListAdapter == null)
		{
			httpClient = HttpUtils.getNewHttpClient();
			mUserBookListXmlParser = new UserBookListXmlParser();
			
			performSearch();
		}
		else if(!isInitList)
		{
			initUserBookList();
			updatePageText();
			mPageFooterLayout.setVisibility(View.GONE);
			mLoadMoreDataLayout.setVisibility(View.GONE);
			showPageHeader();
		}
		
		mBackToTopBtn.setOnClickListener(new View.OnClickListener() 
		{ 
	        @Override 
	        public void onClick(View v) 
	        { 
	        	mUserBookList.smoothScrollToPosition (0); 
	        }
	    });
		
		
		mBackBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Closes the activity with no transition animation.
				mActivityListener.finish();
				mActivityListener.overridePendingTransition(0, 0);
			}
		});
		
		mPageFooterNextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// targetPage already points past the last fetched server page, so the next list
				// page starts there; the activity then rebuilds the list.
				mActivityListener.setTargetPage(targetPage);
				mActivityListener.setCurrentListPage(currentListPage + 1);
				mActivityListener.refreshUserBookList(true);
			}
		});
		
		// Keep user's last active time
		mGlobal.lastActiveTime = mTimeHelper.getCurrentTime();
		
		SetColorTemplate();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same label, made of the prefix, currentListPage, the middle label, maxListPage
	 * and the suffix, to the header, the footer and the loading row.
	 */
	private void updatePageText()
	{
		mPageHeaderPageText.setText(
			getString(R.string.user_book_list_page_num_prefix_label) + " " +
			currentListPage + " " +
			getString(R.string.user_book_list_page_num_mid_label) + " " +
			maxListPage + " " +
			getString(R.string.user_book_list_page_num_suffix_label)
		);
		
		mPageFooterPageText.setText(
			getString(R.string.user_book_list_page_num_prefix_label) + " " +
			currentListPage + " " +
			getString(R.string.user_book_list_page_num_mid_label) + " " +
			maxListPage + " " +
			getString(R.string.user_book_list_page_num_suffix_label)
		);
		
		mLoadMoreDataPageText.setText(
			getString(R.string.user_book_list_page_num_prefix_label) + " " +
			currentListPage + " " +
			getString(R.string.user_book_list_page_num_mid_label) + " " +
			maxListPage + " " +
			getString(R.string.user_book_list_page_num_suffix_label)
		);
	}
	
	private void showPageHeader()
	{
		mPageHeaderLayout.setVisibility(View.VISIBLE);
		
		// Page 1 has no previous list page, so the button is hidden but keeps its space
		// (INVISIBLE, not GONE).
		if(currentListPage > 1)
		{
			mPageHeaderPreviousBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			mPageHeaderPreviousBtn.setVisibility(View.INVISIBLE);
		}
		
		mPageHeaderPreviousBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Steps back one list page's worth of server pages: with startPage 6 and limitPage
				// 5 the activity gets target page 1, and the list page drops by one.
				mActivityListener.setTargetPage(startPage - limitPage);
				mActivityListener.setCurrentListPage(currentListPage - 1);
				mActivityListener.refreshUserBookList(true);
			}
		});
	}
	
	private void initUserBookList()
	{
		mUserBookList.setAdapter(mUserBookListAdapter); 
		  
		mUserBookList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    		// Details need the network, so an offline tap shows the no-connection dialog
		    		// instead of opening ItemDetailsActivity with the row's bib id and item type.
		    		if(mNetworkHelper.isNetworkConnected(mActivityListener))
		    		{
					Bundle args = new Bundle();
					args.putString("bibId", mUserBookListAdapter.getItem(position).getBib());
					args.putString("itemType", mUserBookListAdapter.getItem(position).getType());
					
					Intent intent = new Intent(mActivityListener, ItemDetailsActivity.class);
					intent.putExtras(args);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					mActivityListener.overridePendingTransition(0, 0);	
				}
				else
				{
					mNetworkErrorDialog = mDialogHelper.alertDialog(
						mActivityListener,
						getString(R.string.msg_no_connection_label),
						getString(R.string.button_ok_label)
					);
					mNetworkErrorDialog.show();
					new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
				}
		    }
		});
		
		mUserBookList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Cancels image work for the row just above the first visible one.
				if(firstVisibleItem>0)
					mUserBookListAdapter.cancelImageTasks(firstVisibleItem-1);
				// The last row is showing: either fetch the next server page or, once this list
				// page is full or the server has no more pages, show the footer.
				if (firstVisibleItem + visibleItemCount == totalItemCount)
				{
					if(!loadingMoreData) 
					{
						Log.d("debug","current target page: " + targetPage + " max page: " + maxPage + " last Page: "+ lastPage);
						// Example: with maxPage 6 and lastPage 10, targetPage 6 stops
						// auto-loading; with lastPage 3, targetPage 4 stops it first. The
						// visibility check means the footer is set up only once per stop.
						if(targetPage >= maxPage || targetPage > lastPage )
						{
							if(mPageFooterLayout.getVisibility() != View.VISIBLE)
							{
								mPageFooterLayout.setVisibility(View.VISIBLE);
								// The next button is offered only when another list page remains
								// after this one.
								if(currentListPage >= maxListPage)
								{
									mPageFooterNextBtn.setVisibility(View.GONE);
								}
								else
								{
									mPageFooterNextBtn.setVisibility(View.VISIBLE);
								}
							}
						}
						else
						{
							// Hides the next button while the footer serves as the loading row for
							// the request below.
							mPageFooterNextBtn.setVisibility(View.INVISIBLE);
							performSearch();
						}
					}
				}
				// The back-to-top button appears once the visible range reaches past the sixth
				// row.
				if(firstVisibleItem+visibleItemCount>6)
				{
					mBackToTopBtn.setVisibility(View.VISIBLE);
				}else
				{
					mBackToTopBtn.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	/**
	 * Starts the request for the activity's target page, which the fragment keeps equal to
	 * targetPage. With no network it shows a single no-connection dialog and leaves
	 * loadingMoreData false, so a later scroll can retry.
	 */
	public void performSearch()
	{
		if(mNetworkHelper.isNetworkConnected(mActivityListener))
		{
			loadingMoreData = true;
			
			mNoNetworkErrorLayout.setVisibility(View.GONE);
			
			mPageFooterLayout.setVisibility(View.VISIBLE);
			mLoadMoreDataLayout.setVisibility(View.VISIBLE);
						
			// Orientation stays locked until the completion or failure callback unlocks it, so the
			// view is not recreated while the request runs.
			mScreenHelper.lockOrientation(mActivityListener);
			
			// Sends the activity's key, its target page and the language code to the new-addition
			// book path on the API server, with this fragment as the callback.
			UserBookListTaskManager.startUserBookListTask(
				mActivityListener.getFkey(),
				mActivityListener.getTargetPage(),
				getString(R.string.language_code),
				getString(R.string.api_server_path) + getString(R.string.api_new_addition_book_path),
				this
			);

			mLoadingImage.setVisibility(View.VISIBLE);
		}
		else
		{
			loadingMoreData = false;
			
			if(!isNetworkErrorShown)
			{
				mPageFooterLayout.setVisibility(View.GONE);
				mLoadMoreDataLayout.setVisibility(View.GONE);
				
				mNetworkErrorDialog = mDialogHelper.alertDialog(
					mActivityListener,
					getString(R.string.msg_no_connection_label),
					getString(R.string.button_ok_label)
				);

				mNetworkErrorDialog.show();
				new DisplayUtil(mActivityListener).updateDialogFont(mNetworkErrorDialog);
				isNetworkErrorShown = true;
			}
		}
	}
	/**
	 * Applies a parsed, error-free response: warns when the total is zero, saves the result URL,
	 * then either appends the batch or builds the adapter from the first batch.
	 */
	private void updateContent()
	{
		if(Integer.parseInt(mUserBookListXmlResponse.getTotal()) == 0)
		{
			mUserBookListErrorDialog = mDialogHelper.alertDialog(
					mActivityListener,
					getString(R.string.user_book_list_no_result_label),
					getString(R.string.button_ok_label)
			);
			mUserBookListErrorDialog.show();
			new DisplayUtil(mActivityListener).updateDialogFont(mUserBookListErrorDialog);
		}
		
		// An empty URI keeps whatever result URL the activity already holds.
		if(!mUserBookListXmlResponse.getUri().equals(""))
		{
			mActivityListener.setCurrentResultUrl(mUserBookListXmlResponse.getUri());
		}
		
		ArrayList<UserBookListItem> tmpList = mUserBookListXmlResponse.getItemList();
		
		if(tmpList.size() > 0)
		{
			// Appending advances targetPage only when the batch has items; an empty batch leaves
			// the page counters unchanged.
			if(!isInitList)
			{
				//Add received list into the original
				for(int i=0;i<tmpList.size();i++)
				{
					mUserBookListAdapter.addItem(tmpList.get(i));
				}
				
				mUserBookListAdapter.notifyDataSetChanged();
				
				updatePageText();
				mActivityListener.setTargetPage(++targetPage);
			}
			else
			{
				//Collect the first batch of items for the new adapter
				for(int i=0;i<tmpList.size();i++)
				{
					receivedList.add(tmpList.get(i));
				}
			}
		}
		
		// Adapter creation waits for a non-empty first batch; if that batch is empty, isInitList
		// stays true and the adapter stays null.
		if(receivedList.size() > 0 && isInitList)
		{
			mUserBookListAdapter = new UserBookListAdapter(mActivityListener, receivedList, currentListPage, HkplMobileGlob.fontSize);
			initUserBookList();
			
			isInitList = false;
			pageSize = Integer.parseInt(mUserBookListXmlResponse.getPageSize());
			totalRecords = Integer.parseInt(mUserBookListXmlResponse.getTotal());
			limitRecords = mUserBookListAdapter.getListMaxSize();
			// The paging figures come from the first response. For example, a page size of 10 and
			// an adapter limit of 50 give limitPage from division(50, 10); starting at targetPage
			// 1 with limitPage 5, maxPage is 6, the first server page of the next list page.
			maxListPage = mFragmentHelper.division(totalRecords, limitRecords);
			lastPage = mFragmentHelper.division(totalRecords, pageSize);
			limitPage = mFragmentHelper.division(limitRecords, pageSize);
			maxPage = targetPage + limitPage;
			updatePageText();
			showPageHeader();
			// The first batch is done, so both the field and the activity move on to the next
			// server page.
			mActivityListener.setTargetPage(++targetPage);
		}
		
		mPageFooterLayout.setVisibility(View.GONE);
		mLoadMoreDataLayout.setVisibility(View.GONE);
		
		// Clearing the flag lets the next scroll to the bottom request another page.
		loadingMoreData = false;
		this.getView().invalidate();
	}
	
	@Override
	public void onUserBookListTaskCompleted(String result)
	{
		// The task can finish after the view is destroyed, and with no view there is nothing to
		// update.
		if (getView() == null) {
	        return;
	    }
		
		try
		{
			// Load balancer messages bypass the book list parser: a type containing M opens the
			// maintenance page for the current language, and one containing B shows its text in a
			// dialog.
			if(LBMessageXmlResponse.isLoadBalancerErrorMessage(result))
			{
				try
				{
					mLbMessageXmlParser = new LBMessageXmlParser();
					LBMessageXmlResponse response = (LBMessageXmlResponse) mLbMessageXmlParser.parse(result);
					String type = response.getType();

					if(type.contains("M")) 
					{
						
						String url;
						if("en".equals(lang))
						{
							url = response.getUrlEn();
						}
						else
						{
							url = response.getUrlTc();
						}
						
						Intent intent = new Intent(mActivityListener, LoadBalancerMaintenanceActivity.class);
						Bundle args = new Bundle();
						args.putString("url", url);
						intent.putExtras(args);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivityForResult(intent, 1);
					}
					else if(type.contains("B"))
					{
						String content;
						if("en".equals(lang))
						{
							content = response.getContentEn();
						}
						else
						{
							content = response.getContentTc();
						}
						mLoadBalancerErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								content,
								getString(R.string.ok)
						);
				    	mLoadBalancerErrorDialog.show();
						new DisplayUtil(mActivityListener).updateDialogFont(mLoadBalancerErrorDialog);
					}
				}
				catch (XmlPullParserException e)
				{
					// An unparsable load balancer message is silently ignored
				}
			}
			else
			{
				mUserBookListXmlResponse = (UserBookListXmlResponse) mUserBookListXmlParser.parse(result);
				
				// An empty error string means success; otherwise the error code picks the message,
				// with e01 giving the invalid-account text and every other code the retry text.
				if(mUserBookListXmlResponse.getError().equals(""))
				{
					updateContent();
				}
				else
				{
					
					loadingMoreData = false;
					
					if(mUserBookListXmlResponse.getError().contains(getString(R.string.error_e01)))
					{
						//catch e01
						mUserBookListErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_invalid_account_label),
								getString(R.string.button_ok_label)
								);
					}
					else if(mUserBookListXmlResponse.getError().contains(getString(R.string.error_e02)))
					{
						//catch e02
						mUserBookListErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label)
						);
					}
					else if(mUserBookListXmlResponse.getError().contains(getString(R.string.error_e03)))
					{
						//catch e03
						mUserBookListErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label)
						);
					}
					else
					{
						mUserBookListErrorDialog = mDialogHelper.alertDialog(
								mActivityListener,
								getString(R.string.msg_retry_label),
								getString(R.string.button_ok_label)
								);
					}
					mUserBookListErrorDialog.show();
					new DisplayUtil(mActivityListener).updateDialogFont(mUserBookListErrorDialog);
				}
			}
		}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				mUserBookListErrorDialog = mDialogHelper.alertDialog(
						mActivityListener,
						getString(R.string.msg_retry_label),
						getString(R.string.button_ok_label)
						);
				mUserBookListErrorDialog.show();
				new DisplayUtil(mActivityListener).updateDialogFont(mUserBookListErrorDialog);
			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
			finally
			{
				// Runs on every path past the view check, success included, so the spinner, the
				// loading rows and the orientation lock are reset each time.
				loadingMoreData = false;
				updateFailedUserBookListView();
				
				mScreenHelper.unlockOrientation(mActivityListener);
			}
	}
	
	@Override
	public void onUserBookListTaskFailed(String result)
	{
		if (getView() == null) {
	        return;
	    }
		
		loadingMoreData = false;
		updateFailedUserBookListView();
		
		mUserBookListErrorDialog = mDialogHelper.alertDialog(
			mActivityListener,
			getString(R.string.msg_retry_label),
			getString(R.string.button_ok_label)
		);
		mUserBookListErrorDialog.show();
		new DisplayUtil(mActivityListener).updateDialogFont(mUserBookListErrorDialog);
		
		mScreenHelper.unlockOrientation(mActivityListener);
	}
	
	private void updateFailedUserBookListView()
	{
		// Hides the spinner and both loading rows; the list itself is left as it is.
		mLoadingImage.setVisibility(View.INVISIBLE);
		
		mPageFooterLayout.setVisibility(View.GONE);
		mLoadMoreDataLayout.setVisibility(View.GONE);
	}

	/**
	 * No confirm dialog is created in this fragment, so the callback does nothing.
	 */
	@Override
	public void onConfirmDialogCompleted(boolean result)
	{
		
	}

	@Override
	public void onAlertDialogCompleted()
	{
		// Each dialog that has been created is dismissed; the network flag is reset whenever the
		// no-connection dialog exists.
		if(mUserBookListErrorDialog != null)
		{
			mUserBookListErrorDialog.dismiss();
		}
		if(mNetworkErrorDialog != null)
		{
			mNetworkErrorDialog.dismiss();
			isNetworkErrorShown = false;
		}
	}
	
	/**
	 * Applies the app's colour template to the top bar through the application object, passing its
	 * arguments through as given.
	 */
	public void SetColorTemplate()
	{
		mGlobal.MA_GetTemplateColor(top_bar_layout,true,false,"N");
	}
}
