/*
 * Builds each row of the nearby-libraries list from a shared list of NearLibraryInformation.
 * getView picks one of three row kinds by looking for a marker word in the entry's name: a title
 * row with a refresh button, an "unavailable" row with a fixed message, or a library row showing
 * name and distance. Each kind keeps its own holder class in the row's tag, so a recycled row is
 * reused only for the same kind. Clicking a library row opens the library detail screen for that
 * library's code. The refresh button hands control back to the owning fragment.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.NearLibraryInformation;
import com.branolor.lcsd.hkplmobileapp.libinfo.LibraryInfoMainFragment;
import com.branolor.lcsd.hkplmobileapp.libinfo.StaticLibraryInformationDetailsActivity;

import java.util.List;

public class NearbyLibraryAdapter extends ArrayAdapter<NearLibraryInformation> {

    /**
     * Views of a library row, stored as the row view's tag so later binds skip findViewById.
     */
    static class ViewHolder {
        TextView    nameTv;
        TextView    distanceTv;
    }

    static class UnavailableViewHolder {
        TextView      tv;
    }

    static class TitleViewHolder {
        Button          button;
        RelativeLayout  rlayout;
    }

    /**
     * The activity supplies the inflater and the message string, and starts the detail screen.
     */
    Activity    act;
    LayoutInflater  inflater;
    List<NearLibraryInformation>    libList;
    LibraryInfoMainFragment         frag;
    private HkplMobileGlob mGlobal;
    /**
     * Applied in dip to every text of every row kind on each bind.
     */
    int     fontSize;

    public NearbyLibraryAdapter(Context context, Activity act, LibraryInfoMainFragment frag,
                                int fontSize, List<NearLibraryInformation>    nearLibList) {
        // Resource id 0 is unused because getView inflates its own layouts. The same list is kept
        // in libList for position lookups.
        super(context, 0, nearLibList);
        this.act            = act;
        this.inflater       = act.getLayoutInflater();
        this.frag           = frag;
        this.fontSize       = fontSize;
        this.libList        = nearLibList;
        // The application object must be an HkplMobileGlob, or this cast throws
        // ClassCastException.
        this.mGlobal        = (HkplMobileGlob) context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NearLibraryInformation   lib = libList.get(position);

        // "title" is tested before "unavailable". An entry whose name contains both words is
        // therefore drawn as a title row.
        if ( lib.getName().contains("title") ) {
            TitleViewHolder   holder;

            // A recycled row of another kind carries a different holder type in its tag, so a
            // fresh title layout is inflated instead.
            if ( convertView == null || (! (convertView.getTag() instanceof TitleViewHolder) )) {
                convertView = inflater.inflate(R.layout.nearby_library_information_title, null);
                holder              = new TitleViewHolder();
                holder.button       = (Button)convertView.findViewById(R.id.nearby_lib_refresh);
                holder.rlayout      = (RelativeLayout) convertView.findViewById(R.id.nearby_lib_title);
                // The template colour is applied only when the row is inflated; a reused title row
                // keeps the colour it already has.
                mGlobal.MA_GetTemplateColor(holder.rlayout, true, false, "N");
                convertView.setTag(holder);
            }
            else {
                holder = (TitleViewHolder)convertView.getTag();
            }

            holder.button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            // Refresh asks the fragment to update the nearby libraries again, passing the
            // fragment's own current list.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag.updateNearbyLibraries( frag.getmNearByLibList() );
                }
            });
        }
        else if ( lib.getName().contains("unavailable") ) {
            UnavailableViewHolder   holder;

            if ( convertView == null || (! (convertView.getTag() instanceof UnavailableViewHolder) )) {
                convertView = inflater.inflate(R.layout.library_listview_item, null);
                holder      = new UnavailableViewHolder();
                holder.tv   = (TextView)convertView.findViewById(R.id.library_name);
                convertView.setTag(holder);
            }
            else {
                holder = (UnavailableViewHolder)convertView.getTag();
            }

            // The entry's own fields are ignored here; the row always shows the GPS-permission
            // message.
            holder.tv.setText( act.getString(R.string.library_info_nearby_gps_permission) );
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        }
        else {
            ViewHolder   holder;

            if ( convertView == null || (! (convertView.getTag() instanceof ViewHolder) )) {
                convertView = inflater.inflate(R.layout.nearby_library_information_listview_item, null);
                holder      = new ViewHolder();
                holder.nameTv          = (TextView)convertView.findViewById(R.id.nearby_library_name_textView);
                holder.distanceTv      = (TextView)convertView.findViewById(R.id.nearby_library_distance_textView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.nameTv.setText( lib.getName() );
            holder.distanceTv.setText( lib.getDistance() );
            holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            holder.distanceTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            // The listener is replaced on every bind, so a recycled row opens the library it now
            // shows, captured through the final lib.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(act, StaticLibraryInformationDetailsActivity.class);
                    Bundle extras = new Bundle();
                    // The detail activity receives the library code under the key "libCode".
                    extras.putString("libCode", lib.getLibCode());
                    intent.putExtras(extras);
                    act.startActivity(intent);
                }
            });
        }

        return convertView;
    }
}
