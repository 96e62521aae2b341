package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;

import java.util.List;

/**
 * Lists the saved accounts by display name. The account signed in now (activePos, -1 for none) is
 * shown in bold. Tapping a row's delete icon reports the row position to the callback; a tap on
 * the rest of the row goes to the list's item click listener.
 */
public class UserListAdapter extends ArrayAdapter<String> {

	public interface UserListAdapterCallback {
		void deletePressed(int position);
	}

	private List<String> names;
	private LayoutInflater vi;
	private int activePos;
	private UserListAdapterCallback callback;

	static class ViewHolder {
		TextView name;
		ImageView delete;
	}

	/**
	 * The third argument is not used; the only caller passes null.
	 */
	public UserListAdapter(Context context, List<String> names, List<String> unused, int activePos) {
		super(context, 0, names);
		this.names = names;
		this.activePos = activePos;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCallback(UserListAdapterCallback callback) {
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = vi.inflate(R.layout.saved_account_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.saved_account_list_item_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.saved_account_list_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(names.get(position));
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HkplMobileGlob.fontSize);
		holder.name.setTypeface(null, position == activePos ? Typeface.BOLD : Typeface.NORMAL);

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.deletePressed(position);
			}
		});

		return convertView;
	}
}
