/*
 * Shows library news notifications as rows with a date title and a description, using the English
 * or traditional-Chinese text and link according to the language passed in. getView rebinds every
 * row on each call, whether the view is new or recycled, so a reused row never keeps another
 * notification's text. Tapping a row opens PopUpActivity with that row's link and finishes the
 * host activity. Tapping the close icon reports the row's position to the callback given through
 * setCallback, which has to be set before any close icon is pressed.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.LibraryNewsNotification;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;
import com.branolor.lcsd.hkplmobileapp.news.PopUpActivity;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class LibNewsNotificationListAdapter extends ArrayAdapter<LibraryNewsNotification> {
    /**
     * This is the list that getView and getCount read. After init it is the same list object that
     * was given to the ArrayAdapter, not a copy, so edits to that list change the rows.
     */
    private List<LibraryNewsNotification> mergedMsgList;
    private List<LibraryNewsNotification> cacheMsgList;
    private String lang;
    private int fontSize;
    private String cacheFileName;
    private FileHelper mFileHelper;
    private NotificationListJsonHelper mNotificationListJsonHelper;
    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;
    private LayoutInflater vi;
    private Context context;
    private Activity activity;

    /**
     * The host implements this to delete the notification at a position. The adapter itself never
     * removes a row.
     */
    public interface LibNotificationListAdapterCallback{
        public void deletePressed(int i);
    }

    public LibNewsNotificationListAdapter(Context context, List<LibraryNewsNotification> queryResults,
                                          List<LibraryNewsNotification> cacheMsgList, int fontSizeIn, String cacheFileName, String lang, Activity act) {
        super(context, 0, queryResults);
        this.context = context;
        activity = act;
        fontSize = fontSizeIn;
        this.cacheFileName = cacheFileName;
        this.lang = lang;
        mFileHelper= new FileHelper();
        this.cacheMsgList = cacheMsgList;
        mNotificationListJsonHelper = new NotificationListJsonHelper();
        mergedMsgList = new ArrayList<LibraryNewsNotification>();
        mPrefsHelper = new SharedPreferencesHelper();
        mPrefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = mPrefs.edit();
        init(queryResults);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Replaces the empty list made in the constructor with the caller's own list reference.
     */
    private void init(List<LibraryNewsNotification> queryResults){
        mergedMsgList = queryResults;
    }

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView closeButton;
        public int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String url, description;
        LibraryNewsNotification element = mergedMsgList.get(position);

        // Any language other than exactly "en", including null, uses the traditional-Chinese link
        // and text. Writing "en".equals avoids calling a method on lang.
        if ("en".equals(lang)) {
            url = element.getUrlEn();
            description = element.getNewsEn();
        }else{
            url = element.getUrlTc();
            description = element.getNewsTc();
        }

        if (convertView==null){

            final LibNewsNotificationListAdapter.ViewHolder holder = new LibNewsNotificationListAdapter.ViewHolder();
            convertView = vi.inflate(R.layout.lib_news_notification_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.lib_news_notification_list_item_title);
            holder.description = (TextView) convertView.findViewById(R.id.lib_news_notification_list_item_description);
            holder.closeButton = (ImageView) convertView.findViewById(R.id.lib_news_notification_list_item_delete_btn);
            holder.position = position;
            convertView.setTag(holder);
        }

        // The holder is read after the branch so that new and recycled views go through the same
        // binding code.
        final LibNewsNotificationListAdapter.ViewHolder holder = (LibNewsNotificationListAdapter.ViewHolder) convertView.getTag();
        holder.title.setText(Html.fromHtml(element.getDateStr()));
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        holder.description.setText(Html.fromHtml(description));
        holder.description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);


        // Copied to a final local so that the listener, created anew on each bind, opens this
        // row's link.
        final String finalUrl = url;
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("url", finalUrl);
                Intent intent = new Intent(activity, PopUpActivity.class);
                intent.putExtras(extras);

                // CLEAR_TOP removes any activities above an existing PopUpActivity in the task.
                // Together with finish() below, the list screen is closed once the pop-up starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        });
        holder.closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is this bind's final parameter, so a recycled view reports the row it
                // shows now, not the row it was created for.
                callback.deletePressed(position);

            }
        });
        // DisplayUtil runs after the dip size set above, so its adjustment is applied last to both
        // text views.
        DisplayUtil mDisplayUtils = new DisplayUtil(context);
        mDisplayUtils.changeFontSize(holder.title);
        mDisplayUtils.changeFontSize(holder.description);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public LibraryNewsNotification getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mergedMsgList.size();
    }
    public void setCallback(LibNotificationListAdapterCallback callback){
        this.callback = callback;
    }
    private LibNotificationListAdapterCallback callback;
}
