package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.asynctask.ImageDownloadTask;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one list page of books (up to getListMaxSize rows), numbered from the page's first row,
 * with title, author, publication, type icon and cover. Covers are downloaded once per row in the
 * background and kept. Subclasses read the fields of their item type.
 */
public abstract class CoverListAdapter<T> extends ArrayAdapter<T> {

	public static class ViewHolder {
		public TextView itemNo;
		public TextView title;
		public TextView author;
		public TextView publication;
		public ImageView itemIcon;
		public ImageView bookTypePic;
		public Drawable defaultIcon;
		public int position;
	}

	private ArrayList<T> mItems;
	/**
	 * The downloaded cover of each row; null until one is there.
	 */
	private ArrayList<Bitmap> mImages;
	/**
	 * The cover download of each row, by position.
	 */
	private HashMap<Integer, AsyncTask<Void, Void, Bitmap>> imageTasks;
	private LayoutInflater vi;
	private BitmapHelper mBitmapHelper;
	private int fontSize;
	private int currentListStartPos;

	/**
	 * Rows per list page.
	 */
	private int listSize = 100;

	protected CoverListAdapter(Context context, ArrayList<T> values, int listPage, int fontSize) {
		super(context, 0);

		// listPage counts from 1; for example, page 3 gives offset 200, so the first row is
		// numbered 201.
		this.currentListStartPos = (listPage - 1) * listSize;
		this.fontSize = fontSize;
		mItems = new ArrayList<T>();
		mImages = new ArrayList<Bitmap>();
		imageTasks = new HashMap<Integer, AsyncTask<Void, Void, Bitmap>>();
		for (int i = 0; i < values.size(); i++) {
			addItem(values.get(i));
		}

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapHelper = new BitmapHelper();
	}

	/**
	 * The caller calls notifyDataSetChanged afterwards.
	 */
	public void addItem(T item) {
		mItems.add(item);
		mImages.add(null);
	}

	public void cancelImageTasks(int position) {
		AsyncTask<Void, Void, Bitmap> task = imageTasks.get(position);
		if (task != null)
			task.cancel(true);
	}

	public void cancelAllImageTasks() {
		for (AsyncTask<Void, Void, Bitmap> task : imageTasks.values())
			task.cancel(true);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	public int getListMaxSize() {
		return listSize;
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v;

		if (convertView == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.search_results_list_item, null);
			holder.itemNo = (TextView) v.findViewById(R.id.search_results_list_item_no);
			holder.itemIcon = (ImageView) v.findViewById(R.id.search_results_list_item_book_icon);
			holder.title = (TextView) v.findViewById(R.id.search_results_list_item_title);
			holder.author = (TextView) v.findViewById(R.id.search_results_list_item_author);
			holder.publication = (TextView) v.findViewById(R.id.search_results_list_item_publication);
			holder.bookTypePic = (ImageView) v.findViewById(R.id.search_results_list_item_type_icon);
			holder.defaultIcon = holder.itemIcon.getDrawable();
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row now shows this position; a download for its former position no longer
		// touches it.
		holder.position = position;
		T item = mItems.get(position);

		Bitmap bitmap = mImages.get(position);
		if (bitmap != null) {
			holder.itemIcon.setImageBitmap(bitmap);
		} else {
			holder.itemIcon.setImageDrawable(holder.defaultIcon);
			loadImage(position, holder);
		}

		// For example, page 2, position 0 shows "101 ".
		holder.itemNo.setText(currentListStartPos + position + 1 + " ");

		holder.title.setText(Html.fromHtml(getTitle(item)));
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		// Author and publication are drawn 2 units smaller than the title.
		holder.author.setText(Html.fromHtml(getAuthor(item)));
		holder.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 2);

		holder.publication.setText(Html.fromHtml(getPublication(item)));
		holder.publication.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 2);

		holder.bookTypePic.setImageBitmap(BitmapHelper.decodeSampledBitmapFromResource(v.getContext(),
				mBitmapHelper.getBookTypeImageIdFromString(getType(item)), 100, 100));

		return v;
	}

	/**
	 * Starts the cover download of the row unless it has no link or one is running or done. A
	 * cancelled download is started again when the row is shown again. The cover is fetched with
	 * "SC.GIF" replaced by "MC.GIF"; images 1 pixel wide or high are not used.
	 */
	private void loadImage(final int position, final ViewHolder holder) {
		final String link = getImageLink(mItems.get(position));
		AsyncTask<Void, Void, Bitmap> started = imageTasks.get(position);
		if (link.equals("") || (started != null && !started.isCancelled())) {
			return;
		}

		AsyncTask<Void, Void, Bitmap> imageTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (isCancelled()) {
					return null;
				}
				return ImageDownloadTask.download(link.replace("SC.GIF", "MC.GIF"));
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null && result.getWidth() > 1 && result.getHeight() > 1) {
					mImages.set(position, result);
					if (holder.position == position) {
						holder.itemIcon.setImageBitmap(result);
					}
				}
			}
		};
		imageTasks.put(position, imageTask);
		// execute() uses AsyncTask's serial executor, so covers load one at a time.
		imageTask.execute();
	}

	protected abstract String getTitle(T item);

	protected abstract String getAuthor(T item);

	protected abstract String getPublication(T item);

	protected abstract String getType(T item);

	protected abstract String getImageLink(T item);
}
