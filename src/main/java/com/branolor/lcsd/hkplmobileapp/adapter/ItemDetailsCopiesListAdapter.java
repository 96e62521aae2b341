/*
 * Shows a page of physical copies of a catalogue item, with library, call number, collection,
 * status and optional unit/media fields, plus a reserve button. At construction each copy is
 * flattened into a string map in mData, and getCount and getView work only from mData, not from
 * the list given to the superclass. Row numbers continue across pages: the start offset is (page −
 * 1) × limitSize, from the activity's current page or from setStartPos. The reserve button looks
 * up the library id by label in libList and passes it with the unit to
 * ItemDetailsActivity.startVolumeReservation.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesItem;
import com.branolor.lcsd.hkplmobileapp.common.ItemDetailsCopiesLibraryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailsCopiesListAdapter extends ArrayAdapter<ItemDetailsCopiesItem> {

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    public static class ViewHolder{
        public TextView itemNo;
        public TextView libraryNo;
        public TextView callNumber;
        public TextView collection;
        public TextView statsCode;
        public TextView unitMediaNumber;
        public Button   reserveBtn;
        public TextView unitissueLabel;
        public LinearLayout lyUnitMedia;

        public TextView libraryNoLabel;
        public TextView callNoLabel;
        public TextView collectionLabel;
        public TextView statusLabel;
        public TextView unitsLabel;

        public int position;
    }

    private LayoutInflater vi;
    private ItemDetailsActivity mActivityListener;
    private List<Map<String,String>> mData;

    private String sortBy;
    private ArrayList<ItemDetailsCopiesLibraryItem> libList;

    /**
     * Page size, used both for the row number offset and as the view type count.
     */
    private int limitSize 				= 100;
    /**
     * Zero-based number of rows before this page; the constructor overwrites the initial 1.
     */
    private int currentListStartPos 	= 1;
    private HkplMobileGlob mGlobal;

    private int fontSize;

    public ItemDetailsCopiesListAdapter(Context context, ArrayList<ItemDetailsCopiesItem> items, ArrayList<ItemDetailsCopiesLibraryItem> libList, String sortBy, ItemDetailsActivity activityListener, int fSize){
        super(context, 0, items);
        this.mActivityListener = activityListener;
        this.fontSize = fSize;
        this.libList = libList;
        // Example: page 3 gives (3 − 1) × 100 = 200, so the first row shows number 201.
        this.currentListStartPos = (activityListener.getCopiesCurrentListPage()-1) * limitSize;
        this.sortBy = sortBy;
        init(items);
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mGlobal = (HkplMobileGlob) context.getApplicationContext();
    }

    /**
     * Builds mData from scratch, one map per copy, in the given order.
     */
    private void init(ArrayList<ItemDetailsCopiesItem> items){
        mData = new ArrayList<Map<String, String>>();
        for(int i=0; i<items.size(); i++) {
            addItem(items.get(i));
        }
    }

    /**
     * Stores the fields under fixed keys that getView reads back; it does not notify the list view
     * itself.
     */
    public void addItem ( final ItemDetailsCopiesItem item ){
        Map<String, String> tempJSon = new HashMap<String, String>();
        tempJSon.put("libraryNo", item.getLibraryNo());
        tempJSon.put("callNumber", item.getCallNumber());
        tempJSon.put("unit", item.getUnit());
        tempJSon.put("mediaNumber", item.getMediaNumber());
        tempJSon.put("statsCode", item.getStatsCode());
        tempJSon.put("collection", item.getCollection());
        tempJSon.put("canReserve", item.getCanReserve());

        mData.add(tempJSon);
    }

    /**
     * Only changes the offset for row numbers; rows already shown update when they are rebound.
     */
    public void setStartPos(int currentPage){
        this.currentListStartPos = (currentPage-1) * limitSize;
    }
    /**
     * Clears only mData, which is what getCount reports.
     */
    public void clearAllItems(){
        this.mData.clear();
    }
    @Override
    public int getCount() {
        return mData.size();
    }
    @Override
    public ItemDetailsCopiesItem getItem(int position) {
        // Rows are never read through getItem; getView reads from mData instead.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getListMaxSize(){
        return limitSize;
    }
    /**
     * Paired with getItemViewType, each row position gets its own type, so a recycled view is
     * handed back only to the same position.
     */
    public int getViewTypeCount(){
        return limitSize;
    }
    public int getItemViewType(int position){
        return position;
    }

    public void checkFirstElement(){
        // 檢查 mData 是否有初始化，以及是否為空
        if (mData != null && !mData.isEmpty()) {
            // 取得第一個 HashMap<String, String>
            Map<String, String> firstMap = mData.get(0);

            // 遍歷並顯示第一個 HashMap 內的所有 key/value
            for (Map.Entry<String, String> entry : firstMap.entrySet()) {
                Log.d("ItemCopies", "Key: " + entry.getKey() + ", Value: " + entry.getValue());
            }
        } else {
            // 若 mData 為空或未初始化，輸出提示訊息
            Log.d("ItemCopies", "The list is empty or not initialized.");
        }
    }
    /**
     * Every call clears and rebinds all fields, whether the row is new or recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v=null;
        ViewHolder holder;

        if(convertView==null){
            holder = new ViewHolder();

            // Inflated against the parent for correct layout params, but not attached, since the
            // list view attaches it.
            v = vi.inflate(R.layout.item_details_copies_list_item, parent, false);

            holder.itemNo = (TextView)v.findViewById(R.id.item_details_copies_list_item_no_label);
            holder.libraryNo = (TextView)v.findViewById(R.id.item_details_copies_list_item_library_content);
            holder.callNumber = (TextView)v.findViewById(R.id.item_details_copies_list_item_call_no_content);
            holder.collection = (TextView)v.findViewById(R.id.item_details_copies_list_item_collection_content);
            holder.statsCode = (TextView)v.findViewById(R.id.item_details_copies_list_item_status_content);
            holder.unitMediaNumber = (TextView)v.findViewById(R.id.item_details_copies_list_item_unit_media_content);
            holder.reserveBtn = (Button)v.findViewById(R.id.item_details_copies_list_item_reserve_btn);
            holder.unitissueLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_unit_media_label);

            holder.lyUnitMedia = (LinearLayout)v.findViewById(R.id.item_details_copies_ly_unit_media);

            holder.libraryNoLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_library_label);
            holder.callNoLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_call_no_label);
            holder.collectionLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_collection_label);
            holder.statusLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_status_label);
            holder.unitsLabel = (TextView)v.findViewById(R.id.item_details_copies_list_item_unit_media_label);

            v.setTag(holder);
        }else{
            Log.d("ItemCopies", "ConertView is null, Reuse the ViewHolder");
            v= convertView;
            holder = (ViewHolder)v.getTag();
        }

        // Clears the old values first so a reused row does not keep fields the new copy lacks.
        holder.libraryNo.setText("");
        holder.callNumber.setText("");
        holder.collection.setText("");
        holder.statsCode.setText("");
        holder.unitMediaNumber.setText("");

        holder.lyUnitMedia.setVisibility(View.GONE);

        // Visible by default; the canReserve value decides the final state below.
        holder.reserveBtn.setVisibility(View.VISIBLE);

        if(mData.get(position) != null){
            final Map<String, String> item = mData.get(position);


            // Displayed number = page offset + position + 1, e.g. offset 100 and position 4 give
            // 105.
            holder.itemNo.setText(String.valueOf(currentListStartPos + position+1));

            String libraryNo = item.get("libraryNo");
            if(libraryNo != null && !libraryNo.isEmpty()) {
                holder.libraryNo.setText(libraryNo);
                holder.libraryNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }

            String callNumber = item.get("callNumber");
            if(callNumber != null && !callNumber.isEmpty()) {
                holder.callNumber.setText(callNumber);
                holder.callNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }

            String collection = item.get("collection");
            if(collection != null && !collection.isEmpty()) {
                holder.collection.setText(collection);
                holder.collection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }

            String statsCode = item.get("statsCode");
            if(statsCode != null && !statsCode.isEmpty()) {
                holder.statsCode.setText(statsCode);
                holder.statsCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }

            final String selectedIssue = item.get("unit");
            String mediaNo = item.get("mediaNumber");
            String unitMediaNumber = "";

            // Joins unit and media number with " / " when both are present: unit "A" and media "B"
            // give "A / B", media alone gives "B", and neither gives "", which hides the row.
            if(selectedIssue != null && !selectedIssue.isEmpty()) unitMediaNumber += selectedIssue;
            if(mediaNo != null && !mediaNo.isEmpty()){
                unitMediaNumber = unitMediaNumber += (unitMediaNumber.isEmpty() ? "" : " / ") + mediaNo;
            }
            if(!unitMediaNumber.isEmpty()){
                holder.lyUnitMedia.setVisibility(View.VISIBLE);
                holder.unitMediaNumber.setText(Html.fromHtml(unitMediaNumber));
                holder.unitMediaNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }else{
                holder.lyUnitMedia.setVisibility(View.GONE);
            }

            // sortBy "issue" selects the issue/media label; any other value selects the unit/media
            // label.
            holder.unitissueLabel.setText((sortBy.equals("issue") ? R.string.item_details_copies_issue_media_label : R.string.item_details_copies_unit_media_label));

            // A missing libraryNo gives an empty id, since getLibIdFromName calls equals on it.
            final String selectedLibId = libraryNo != null ? getLibIdFromName(libraryNo) : "";
            holder.reserveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The library id and unit are captured when the row is bound, not looked up
                    // when clicked.
                    mActivityListener.startVolumeReservation(selectedLibId, selectedIssue);
                }
            });

            // Only the exact value "Y" shows the button.
            holder.reserveBtn.setVisibility(item.get("canReserve").equals("Y") ? View.VISIBLE : View.GONE);

        }

        // These calls run last, so the global HkplMobileGlob.fontSize replaces the constructor's
        // size set on the content fields above.
        setFont(holder.libraryNo);
        setFont(holder.callNumber);
        setFont(holder.collection);
        setFont(holder.statsCode);
        setFont(holder.unitMediaNumber);
        setFont(holder.reserveBtn);
        setFont(holder.itemNo);

        setFont(holder.libraryNoLabel);
        setFont(holder.callNoLabel);
        setFont(holder.collectionLabel);
        setFont(holder.statusLabel);
        setFont(holder.unitsLabel);

        return v;

    }

    /**
     * Linear search by display label; the first match wins, and an empty string is returned when
     * no label matches.
     */
    private String  getLibIdFromName(String input){
        for(int i=0; i<libList.size(); i++){
            if(input.equals(libList.get(i).getLabel())){
                return libList.get(i).getLibId();
            }
        }
        return "";
    }

    private void setFont(TextView text){
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
    }

}
