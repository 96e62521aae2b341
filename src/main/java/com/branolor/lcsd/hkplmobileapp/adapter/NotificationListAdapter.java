/*
 * Builds notification rows by merging newly received messages, newest first, with previously
 * cached ones. Each message is flattened into one row per info entry, and the merged message list
 * is written back to the cache file as JSON. getView renders each row from a type-specific string
 * template with the item count substituted. Tapping a row clears a stored checkout timestamp and
 * restarts SlidingActivity at a menu position chosen by the type. Tapping the close button hands
 * the row position to a caller-supplied callback.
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
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.SlidingActivity;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItemInfo;
import com.branolor.lcsd.hkplmobileapp.common.SharedPreferencesHelper;
import com.branolor.lcsd.hkplmobileapp.json.NotificationListJsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListAdapter extends ArrayAdapter<NotificationListItem> {

    /**
     * Flattened rows: each map has the parent message's "date" plus one info entry's "type" and
     * "itemCount".
     */
    private List<Map<String, Object>> mData;
    private LayoutInflater vi;
    private Context context;
    private Activity activity;
    private int fontSize;

    private FileHelper mFileHelper;
    private String cacheFileName;

    private NotificationListJsonHelper mNotificationListJsonHelper;

    private SharedPreferencesHelper mPrefsHelper;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;

    /**
     * Must be set through setCallback before any close button is tapped, because the close
     * listener calls it without a check.
     */
    private NotificationListAdapterCallback callback;

    public interface NotificationListAdapterCallback {
        void deletePressed(int position);
    }

    public void setCallback(NotificationListAdapterCallback callback) {
        this.callback = callback;
    }

    private ArrayList<NotificationListItem> cacheMsgList;
    /**
     * Filled only by init: fresh messages in reverse order, then the cached ones. It is the list
     * serialized back to the cache.
     */
    private ArrayList<NotificationListItem> mergedMsgList;

    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView closeButton;
        public int position;
    }


    public NotificationListAdapter(Context context, ArrayList<NotificationListItem> list, ArrayList<NotificationListItem> cacheMsgList, int fontSize, String cacheFileName, Activity activity) {
        super(context, 0, list);

        this.context = context;
        this.activity = activity;
        this.fontSize = fontSize;
        this.cacheFileName = cacheFileName;

        mFileHelper = new FileHelper();

        // cacheMsgList and mergedMsgList have to be assigned before init runs, because init reads
        // the first and appends to the second.
        this.cacheMsgList = cacheMsgList;

        mNotificationListJsonHelper = new NotificationListJsonHelper();

        mergedMsgList = new ArrayList<>();

        // Building the adapter writes the cache file as a side effect, through init.
        init(list);

        mPrefsHelper = new SharedPreferencesHelper();

        mPrefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        editor = mPrefs.edit();

        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Example: list [A, B] and cache [C] give merged [B, A, C]. If B has two info entries, rows
     * are B1, B2, then A's entries, then C's, and each row carries its own message's date.
     */
    private void init(ArrayList<NotificationListItem> list) {
        // Reset the list
        mData = new ArrayList<>();

        // Newest messages first (reverse order), followed by the cached ones
        for (int i = list.size()-1; i >= 0; i--) {
            mergedMsgList.add(list.get(i));
        }

        for (int i = 0; i < cacheMsgList.size(); i++) {
            mergedMsgList.add(cacheMsgList.get(i));
        }

        for (int i = 0; i < mergedMsgList.size(); i++) {
            for (int j = 0; j < mergedMsgList.get(i).getItemInfoList().size(); j++) {
                addItem(mergedMsgList.get(i).getDate(), mergedMsgList.get(i).getItemInfoList().get(j));
            }

        }

        // The cache is rewritten with the merged list, so it keeps the newest-first order, with
        // the cached entries after the fresh ones.
        String msgJsonString = mNotificationListJsonHelper.createJsonStringFromArrayList(mergedMsgList);

        mFileHelper.writeCache(activity, cacheFileName, msgJsonString);

    }

    public void addItem(String date, NotificationListItemInfo itemInfo) {
        Map<String, Object> temp = new HashMap<>();
        temp.put("date", date);
        temp.put("type", itemInfo.getType());
        temp.put("itemCount", itemInfo.getItemCount());
        mData.add(temp);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the same value as getCount, the number of flattened rows.
     */
    public int getListMaxSize() {
        return mData.size();
    }

    @Override
    public NotificationListItem getItem(int position) {
        // Rows are stored as maps rather than NotificationListItem objects, so every position
        // returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per position, so a recycled convertView always belongs to the same row.
        // The minimum of 1 keeps ListView valid when there are no rows.
        return Math.max(1, mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = vi.inflate(R.layout.notification_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.notification_list_item_title);
            holder.description = (TextView) convertView.findViewById(R.id.notification_list_item_description);
            holder.closeButton = (ImageView) convertView.findViewById(R.id.notification_list_item_delete_btn);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        if (mData.get(position).get("date").toString() != null) {
            // The date string is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            holder.title.setText(Html.fromHtml(mData.get(position).get("date").toString()));
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }

        if (mData.get(position).get("type").toString() != null) {

            if (mData.get(position).get("type").toString().equals("overDue")) {
                // The literal "%d" in the template is replaced textually with the count. For
                // example, an itemCount of 3 turns "%d" into "3". A type that matches no branch
                // leaves the description text as it was.
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_over_due_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("itemHasBeenReserved")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_item_has_been_reserved_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("pickUp")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_pickup_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("dueDate0")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_due_date0_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("dueDate1")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_due_date1_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("dueDate2")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_due_date2_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            } else if (mData.get(position).get("type").toString().equals("dueDate3")) {
                holder.description.setText(Html.fromHtml(context.getString(R.string.notification_list_due_date3_msg).replace("%d", mData.get(position).get("itemCount").toString())));

            }

            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            // "pickUp" opens menu position 1. Every other listed type, including "dueDate", opens
            // position 0. An unlisted type does nothing on tap.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData.get(position).get("type").toString().equals("overDue")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("itemHasBeenReserved")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("pickUp")) {
                        goToDetails(1, 1);

                    } else if (mData.get(position).get("type").toString().equals("dueDate")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("dueDate0")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("dueDate1")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("dueDate2")) {
                        goToDetails(1, 0);

                    } else if (mData.get(position).get("type").toString().equals("dueDate3")) {
                        goToDetails(1, 0);

                    }

                }
            });

        }

        // Set on every bind, so the listener always reports the position this view is currently
        // showing.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.deletePressed(position);
                                    
            }
        });

        return convertView;
    }

    /**
     * Overwrites the shared "app" preferences key, then replaces the current activity with
     * SlidingActivity, using menuType and menuPosition as extras.
     */
    private void goToDetails(int menuType, int menuPosition) {

        // Reset the checkout timestamp so the details screen reloads its data
        editor.putString("checkoutLastUpdate", "1900-01-01 00:00:00");
        // commit writes synchronously, so the value is stored before the new activity starts and
        // reads it.
        editor.commit();

        Bundle bundle = new Bundle();
        bundle.putInt("menuType", menuType);
        bundle.putInt("menuPosition", menuPosition);

        Intent intent = new Intent(activity, SlidingActivity.class);
        intent.putExtras(bundle);
        // If a SlidingActivity is already in the task, the activities above it are cleared and it
        // receives this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);

        // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition in both
        // directions before the current activity finishes.
        activity.overridePendingTransition(0, 0);

        activity.finish();

    }

}
