/*
 * Shows an expandable list where each group header carries a title, an icon and an arrow, and each
 * child row shows an HTML-formatted string resource that opens a web link when tapped. The
 * position of a title in the header list is its group position. That position is the index into
 * the header image list, and the title is the key into the child map. getGroupView and
 * getChildView bind recycled or newly inflated rows on each call and read the static
 * HkplMobileGlob.fontSize each time. The header arrow expands or collapses the group directly on
 * the ExpandableListView passed to the constructor.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for an ExpandableListView whose group and child data come from parallel lists and a map
 * keyed by group title.
 */
public class EResourceExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Activity used to inflate rows, resolve string resources and start the link intents.
     */
    private Activity _context;
    /**
     * Defines group order; its index is the group position used everywhere else.
     */
    private List<String> _listDataHeader; // header titles
    /**
     * Indexed by group position, so it needs at least as many entries as _listDataHeader.
     */
    private List<Integer> _listDataHeaderImage; // header images
    /**
     * Keyed by header title, and each child is a string resource id rather than text; two headers
     * with the same title share one child list.
     */
    private HashMap<String, List<Integer>> _listDataChild;
    /**
     * Target of the arrow click handler, which expands or collapses groups on it.
     */
    private ExpandableListView _listView;
	private Uri uri;
    private HkplMobileGlob mGlobal;


    /**
     * The application context must be a HkplMobileGlob, or the cast in the last line throws
     * ClassCastException.
     */
    public EResourceExpandableListAdapter(Activity context, List<String> listDataHeader,
    		HashMap<String, List<Integer>> listChildData,
                                          List<Integer> listHeaderImageData, ExpandableListView listView) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this._listDataHeaderImage = listHeaderImageData;
        this._listView = listView;
        this.mGlobal = (HkplMobileGlob) context.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's title first, then indexes into that title's child list; a title
        // with no map entry makes this throw NullPointerException.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the position within its group, so ids repeat across groups;
        // hasStableIds reports false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    	// The child value is an Integer resource id, which is resolved to text below.
    	final Integer childText = (Integer) getChild(groupPosition, childPosition);

        // A new row is inflated only when the list has no recycled view to hand over.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.e_resource_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);


        // The resource string is parsed as HTML, so markup inside it shows as styled text or
        // links.
        txtListChild.setText(Html.fromHtml(_context.getResources().getString(childText)));
        // Size comes from the global setting at bind time, so a change takes effect the next time
        // a row is rebound.
        txtListChild.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);

        // The link opened depends on the group position, for example group 4 opens
        // app_7_desc_link. In group 1 only children 0 and 1 get a handler, and groups outside 0–5
        // and 99 get none.
        switch (groupPosition) {
            case 0:
				txtListChild.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_1_desc_link))));
					}
				});
                break;
            case 1:
                if (childPosition == 0) {
                    txtListChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_2_desc_link_1))));
                        }
                    });
                } else if (childPosition == 1) {
                    txtListChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_2_desc_link_2))));
                        }
                    });
                }
                break;
            case 2:
                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_3_desc_link))));
                    }
                });
                break;
            case 3:
                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_4_desc_link))));
                    }
                });
                break;
            case 4:
                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_7_desc_link))));
                    }
                });
                break;
            case 5:
                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_6_desc_link))));
                    }
                });
                break;
            case 99:
                txtListChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_context.getString(R.string.app_5_desc_link))));
                    }
                });
                break;
            default:
                //do nothing
        }

        // Makes links inside the HTML text respond to taps.
        txtListChild.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the children up by title just as getChild does, so it throws the same way for an
        // unmapped title.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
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
        // The group id is its position, consistent with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.e_resource_list_group, null);
        }



        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon_arrow);

        // Shows the "less" arrow while the group is expanded and the "more" arrow while it is
        // collapsed.
        imageView.setImageResource(isExpanded ? R.drawable.baseline_expand_less_black_24pt_3x : R.drawable.baseline_expand_more_black_24pt_3x);

        // The accessibility description follows the arrow state, and is Traditional Chinese when
        // CURRENT_LANG is "zh_TW"; an unset language falls back to "en" and so to English.
        if(isExpanded == false) {
            if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
                imageView.setContentDescription("展開列表");
            }else{
                imageView.setContentDescription("expand list");
            }
        }else{
            if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))) {
                imageView.setContentDescription("收回列表");
            }else{
                imageView.setContentDescription("collapse list");
            }
        }

        // Toggles the group on the list view itself, checking the current state at click time
        // rather than the isExpanded value captured at bind time.
        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (!_listView.isGroupExpanded(groupPosition)) {
                    _listView.expandGroup(groupPosition, true);
                } else {
                    _listView.collapseGroup(groupPosition);
                }
            }

        });

        ImageView appIcon =  (ImageView) convertView.findViewById(R.id.appIcon);
        // Reads the icon by group position from the parallel image list.
        appIcon.setImageResource(_listDataHeaderImage.get(groupPosition));

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        LinearLayout groupBg = (LinearLayout) convertView.findViewById(R.id.group_bg);

        lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the list cannot treat them as stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so taps on child rows reach their handlers.
        return true;
    }

}
