/*
 * Binds book dispenser records to an ExpandableListView in which every group is one record with
 * exactly one child row. getGroupView draws the numbered title, the author and the slot. It also
 * draws an arrow that expands or collapses the group through the ExpandableListView given to the
 * constructor. getChildView draws the same record's subject, class, location, status, shelving
 * time and remarks. Both row kinds read the record at the group position from the header list and
 * apply font_size as dp to every label they set. Views are reused through convertView, so each
 * bind rewrites all text, sizes and the arrow's image, description and click handler.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserDetailItem;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;

import java.util.List;

public class BookDispenserExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * The header list's size is the group count, and both group and child rows read their fields
     * from the entry at the group position.
     */
    private List<BookDispenserDetailItem> _listDataHeader; // header items
    /**
     * getChild returns the entry here at the group position and ignores the child position.
     */
    private List<BookDispenserDetailItem> _listDataChild;
    private List<Integer> _listDataHeaderImage; // header images
    /**
     * Kept so the arrow's click handler can ask the list whether its group is expanded and then
     * toggle it.
     */
    private ExpandableListView _listView;
    /**
     * Text size in dp, applied to every label in both the group rows and the child rows.
     */
    private int font_size;

    public BookDispenserExpandableListAdapter(Context context, List<BookDispenserDetailItem> listDataHeader,
                                              List<BookDispenserDetailItem> listChildData, List<Integer> listDataHeaderImage, ExpandableListView listView , int font_size) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._listDataHeaderImage = listDataHeaderImage;
        this._listView = listView;
        this.font_size=font_size;
    }

    /**
     * childPosition is never used here: with one child per group, the group position alone picks
     * the entry.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(groupPosition);
    }

    /**
     * IDs are plain positions, and hasStableIds reports false, so the list does not treat these
     * IDs as identities across data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflating with a null parent drops the layout root's own layout parameters; the annotation
     * silences lint's warning about that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Inflates only when no recycled view is given; a reused view keeps its old text until the
        // assignments below overwrite it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.bookdispenser_list_item, null);
        }

        TextView txt_subject = (TextView) convertView.findViewById(R.id.lbl_subject);
        TextView txt_itemClass = (TextView) convertView.findViewById(R.id.lbl_itemClass);
        TextView txt_location = (TextView) convertView.findViewById(R.id.lbl_location);
        TextView txt_status = (TextView) convertView.findViewById(R.id.lbl_status);
        TextView txt_shelving_date = (TextView) convertView.findViewById(R.id.lbl_shelving_date);
        TextView txt_remarks = (TextView) convertView.findViewById(R.id.lbl_remarks);



        //get data from data list
        String _subject_text = _listDataHeader.get(groupPosition).getSubject();
        // The detail values come from the header item at groupPosition, not from _listDataChild,
        // so the header entry must carry every field shown here.
        String _itemClass_text = _listDataHeader.get(groupPosition).getItemClass();
        String _location_text = _listDataHeader.get(groupPosition).getSiteName();
        String _status_text = _listDataHeader.get(groupPosition).getStatus();
        String _shelving_date_text = _listDataHeader.get(groupPosition).getShelvingTime();
        String _remarks_text = _listDataHeader.get(groupPosition).getRemarks();


        // get the lang res text
        String subject_lang = _context.getResources().getString(R.string.BD_LBL_SUB);
        String itemClass_lang = _context.getResources().getString(R.string.BD_LBL_ITEM_CLASS);
        String location_lang = _context.getResources().getString(R.string.BD_LBL_LOCATION);
        String status_lang = _context.getResources().getString(R.string.BD_LBL_STATUS);
        String shelving_date_lang = _context.getResources().getString(R.string.BD_LBL_SHELVING_DATE);
        String remarks_lang = _context.getResources().getString(R.string.BD_LBL_REMARKS);




        //combine the data and lang
        subject_lang = subject_lang + " " +_subject_text;
        // Each line is the localized label, a space, then the value; a null value would appear as
        // the text null.
        itemClass_lang = itemClass_lang + " " +_itemClass_text;
        location_lang = location_lang + " " +_location_text;
        status_lang = status_lang + " " +_status_text;
        shelving_date_lang = shelving_date_lang + " " +_shelving_date_text;

        // An empty remarks value blanks the whole line, label included, so no bare label is left.
        // Remarks must not be null, because equals is called on it.
        if(!_remarks_text.equals("")){
            remarks_lang = remarks_lang + " " +       _remarks_text;
        }else{
            remarks_lang = "";
        }





        //set the text
        txt_subject.setText(subject_lang);
        txt_itemClass.setText(itemClass_lang);
        txt_location.setText(location_lang);
        txt_status.setText(status_lang);
        txt_shelving_date.setText(shelving_date_lang);
        txt_remarks.setText(remarks_lang);


        // font_size is taken as density-independent pixels.
        txt_subject.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        txt_itemClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        txt_location.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        txt_status.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        txt_shelving_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);
        txt_remarks.setTextSize(TypedValue.COMPLEX_UNIT_DIP,font_size);

        return convertView;
    }

    /**
     * Every group has exactly one child, the detail panel for that group's record.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs are positions, like the child IDs.
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int f_groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // These empty defaults are what gets shown if the header list is empty.
        String headerTitle = "";
        String author ="";
        String slotNo="";
        // The shown number is one-based: position 0 gives "1. " before the title and position 4
        // gives "5. ".
        String num_list_ele=String.valueOf(f_groupPosition+1);
        if (_listDataHeader.size() > 0) {
            headerTitle = _listDataHeader.get(f_groupPosition).getTitle();
            author = _listDataHeader.get(f_groupPosition).getAuthor();
            slotNo = _listDataHeader.get(f_groupPosition).getSlotNo();

            headerTitle = num_list_ele + ". " + headerTitle;
        }

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.bookdispenser_list_group, null);
        }

        ImageView icon_arrow = (ImageView) convertView.findViewById(R.id.icon_arrow);
        // The arrow image and content description follow isExpanded on every bind, because a
        // recycled group view may still show the opposite state.
        if (!isExpanded) {
            icon_arrow.setImageResource(R.drawable.baseline_expand_more_black_24pt_3x);

            // The language comes from SysParams CURRENT_LANG with en as the default. Only zh_TW
            // gets the Chinese description; any other value gets the English one.
            if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
                icon_arrow.setContentDescription("展開列表");
            } else {
                icon_arrow.setContentDescription("expand list");
            }

        } else {
            icon_arrow.setImageResource(R.drawable.baseline_expand_less_black_24pt_3x);
            if ("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
                icon_arrow.setContentDescription("收回列表");
            } else {
                icon_arrow.setContentDescription("collapse list");
            }
        }

        // A new listener is set on every bind and captures f_groupPosition, so a recycled view
        // toggles the group it now shows. The listener asks the list for the current expanded
        // state rather than relying on isExpanded from bind time.
        icon_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpanded = _listView.isGroupExpanded(f_groupPosition);
                if (!isExpanded) {
                    // The second argument to expandGroup asks for an animated expand.
                    _listView.expandGroup(f_groupPosition,true);
                } else {
                    _listView.collapseGroup(f_groupPosition);
                }
            }
        });

        // get views for later update
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        TextView lblauthor = (TextView) convertView
                .findViewById(R.id.lblauthor);
        TextView lblslot = (TextView) convertView
                .findViewById(R.id.lblslot);
        LinearLayout group_bg = (LinearLayout) convertView.findViewById(R.id.group_bg);

        //get string lang
        String slotNum_text = _context.getResources().getString(R.string.BD_LBL_SLOT_NUM);
        lblListHeader.setText(headerTitle);
        lblauthor.setText(author);
        // Shows the localized slot label, a space, then the slot number.
        lblslot.setText(slotNum_text+" "+slotNo);

        // The group labels use the same dp size as the child labels.
        lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        lblauthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        lblslot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);



        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as selectable, so the list can deliver clicks on them.
        return true;
    }
}
