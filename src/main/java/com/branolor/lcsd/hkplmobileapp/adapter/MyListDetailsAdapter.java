/*
 * Shows one page of a saved list's items with running numbers across pages and a toggle image per
 * row. The toggle adds or removes the item's bibid in MyListDetailActivity's removeList through
 * selectItem and disselectItem. The image is chosen from removeList each time a row is bound, so
 * it changes only when the row is bound again. Title, author, publication and call number are all
 * parsed as HTML.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.MyListDetailsItem;
import com.branolor.lcsd.hkplmobileapp.myaccount.MyListDetailActivity;

import java.util.List;

public class MyListDetailsAdapter extends BaseAdapter{
    private Context context;
    private List<MyListDetailsItem> myListDtls;
    private MyListDetailActivity mlAct;
    private boolean removeme;
    private int fontSize;
    private int cur_page;

    /**
     * removeme is stored but not read by this adapter; cur_page is 1-based and drives the row
     * numbering.
     */
    public MyListDetailsAdapter(Context context, List<MyListDetailsItem> myListDtls, MyListDetailActivity mlAct, boolean removeme, int fontSize, int cur_page) {
        this.context = context;
        this.myListDtls = myListDtls;
        this.removeme = removeme;
        this.fontSize = fontSize;
        this.mlAct = mlAct;
        this.cur_page = cur_page;
        vi = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<MyListDetailsItem> getMyListDetailsItemList(){
        return this.myListDtls;
    }

    @Override
    public int getCount() {
        return myListDtls.size();
    }

    @Override
    public Object getItem(int position) {
        return myListDtls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class ViewHolder{
        public TextView name;
        public TextView author;
        public TextView publication;
        public TextView callno;
        public ImageView checkbox;
    }

    private LayoutInflater vi;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        final MyListDetailsItem myListDtlItem = myListDtls.get(position);
        // The first bind of a row inflates it and caches its views in the tag; later binds reuse
        // that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = vi.inflate(R.layout.mylist_details_item, null);

            viewHolder.name = (TextView)convertView.findViewById(R.id.mylist_dtl_name);
            viewHolder.author = (TextView)convertView.findViewById(R.id.mylist_dtl_author);
            viewHolder.publication = (TextView)convertView.findViewById(R.id.mylist_dtl_public);
            viewHolder.checkbox = (ImageView)convertView.findViewById(R.id.mylist_remove_checkbox);
            viewHolder.callno = (TextView)convertView.findViewById(R.id.mylist_dtl_callno);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every bind because the row may be recycled for another item; it
        // toggles by bibid rather than by position.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bibid = myListDtlItem.getBibid();
                if(mlAct.removeList.contains(bibid)) {
                    mlAct.disselectItem(bibid);
                } else {
                    mlAct.selectItem(bibid);
                }
            }
        });

        String bibid = myListDtlItem.getBibid();
        // A null removeList is treated as an empty selection, so every row shows the unchecked
        // image.
        if(mlAct.removeList != null && mlAct.removeList.contains(bibid)) {
            viewHolder.checkbox.setImageResource(R.drawable.icon_checked);
        } else {
            viewHolder.checkbox.setImageResource(R.drawable.icon_check);
        }

        // Pages hold 10 items: position 2 on page 2 gives (2-1)*10+2+1 = 13.
        int itemNumber = (cur_page-1)*10+position+1;
        // Concatenating the Spanned from fromHtml with a String keeps only its text, so entities
        // are decoded but any styling is dropped.
        viewHolder.name.setText(itemNumber + ". " +Html.fromHtml(myListDtlItem.getName()));
        viewHolder.author.setText(Html.fromHtml(myListDtlItem.getAuthor()));
        viewHolder.publication.setText(Html.fromHtml(myListDtlItem.getPublication()));
        viewHolder.callno.setText(Html.fromHtml(myListDtlItem.getCallNo()));

        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize);
        // Secondary fields are drawn 2 dip smaller than the title.
        viewHolder.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize-2);
        viewHolder.publication.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize-2);
        viewHolder.callno.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontSize-2);

        return convertView;
    }
}
