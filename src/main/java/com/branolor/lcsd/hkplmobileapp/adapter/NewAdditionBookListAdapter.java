/*
 * Shows one page of newly added books, with each item's fields copied into a map at construction.
 * getView fills text from the map and numbers rows from the page's starting index. It shows the
 * cached cover if one is stored; otherwise it starts a background download whose result is stored
 * back into the same map. The download fetches the medium-size image URL and decodes it scaled
 * toward 100x100 to limit memory. Started tasks are kept in a list so callers can cancel them, for
 * example when leaving the page.
 */
package com.branolor.lcsd.hkplmobileapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Process;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.BitmapHelper;
import com.branolor.lcsd.hkplmobileapp.common.NewAdditionBookListItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAdditionBookListAdapter extends ArrayAdapter<NewAdditionBookListItem> {

	/**
	 * position records the row index the holder was created for. Download tasks compare against it
	 * before touching the icon.
	 */
	public static class ViewHolder {
		public TextView itemNo;
		public TextView title;
		public TextView author;
		public TextView publication;
		public ImageView itemIcon;
		public ImageView bookTypePic;
		public int position;
	}

	/**
	 * One map per item, indexed like the adapter positions. The "Image" key caches the downloaded
	 * cover and stays null until a download finishes.
	 */
	private List<Map<String, Object>> mData;
	private LayoutInflater vi;
	private BitmapHelper mBitmapHelper;
	private int fontSize;
	/**
	 * Set to (selPage-1)*listSize. For page 3 this is 200, so the row at position 0 is numbered
	 * "201 ".
	 */
	private int currentListStartPos;
	
	/**
	 * Page size, also returned as the view type count and the list's maximum size.
	 */
	private int listSize = 100;
	/**
	 * Tasks are appended in the order they start, not by row position. cancelImageTasks(i)
	 * therefore cancels the i-th task started.
	 */
	private ArrayList<AsyncTask<ViewHolder, Void, Bitmap>> imageTaskList;

	public NewAdditionBookListAdapter(Context context,
			ArrayList<NewAdditionBookListItem> values, int selPage, int fontSize) {
		super(context, 0, values);

		this.currentListStartPos = (selPage-1)*listSize;
		this.fontSize = fontSize;
		init(values);

		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBitmapHelper = new BitmapHelper();
		imageTaskList = new ArrayList<AsyncTask<ViewHolder, Void, Bitmap>>();
	}

	private void init(ArrayList<NewAdditionBookListItem> lst) {
		mData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lst.size(); i++) {
			addItem(lst.get(i));
		}
	}

	public void addItem(NewAdditionBookListItem item) {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("itemIcon", (Object) item.getImageLink());
		temp.put("title", item.getTitle());
		temp.put("author", item.getAuthor());
		temp.put("publication", item.getPublication());
		temp.put("bookTypePic", item.getType());
		temp.put("item", item);
		temp.put("Image", null);
		
		mData.add(temp);
		
	}
	
	public void SetMapImage(int position, Object object) {
		Map<String, Object> temp = mData.get(position);
		// The map is changed in place, so a later GetMapImage or rebind of this position sees the
		// new value.
		temp.put("Image", object);
		mData.set(position, temp);
	}
	
	public Object GetMapImage(int position) {
		Map<String, Object> temp = mData.get(position);
		return temp.get("Image");
	}
	
	public void cancelImageTasks(int position) {
		imageTaskList.get(position).cancel(true);
	}
	
	public void cancelAllImageTasks() {
		for(AsyncTask<ViewHolder, Void, Bitmap> task : imageTaskList)
			task.cancel(true);
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns the position itself, so a row view is recycled only into the
		// same position. This requires positions below 100, which holds while a page has at most
		// listSize items.
		return listSize;
	}

	@Override
	public int getItemViewType(int pos) {
		return pos;
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	public int getListMaxSize() {
		return listSize;
	}

	@Override
	public NewAdditionBookListItem getItem(int position) {
		return (NewAdditionBookListItem) mData.get(position).get("item");
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View v;

		// holder.position is set only here, on inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			v = vi.inflate(R.layout.search_results_list_item, null);
			holder.itemNo = (TextView)v.findViewById(R.id.search_results_list_item_no);
			holder.itemIcon = (ImageView) v
					.findViewById(R.id.search_results_list_item_book_icon);
			holder.title = (TextView) v
					.findViewById(R.id.search_results_list_item_title);
			holder.author = (TextView) v
					.findViewById(R.id.search_results_list_item_author);
			holder.publication = (TextView) v
					.findViewById(R.id.search_results_list_item_publication);
			holder.bookTypePic = (ImageView) v
					.findViewById(R.id.search_results_list_item_type_icon);
			holder.position = position;
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (mData.get(position).get("itemIcon").toString() != null) {
			Bitmap bitmap = (Bitmap)GetMapImage(position); 
			
			// A cached bitmap is shown only when both sides exceed 1 pixel. When the cached value
			// is null, which a failed download also stores, a new download starts.
			if(bitmap != null) {
				if(bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1)
					holder.itemIcon
							.setImageBitmap((Bitmap)GetMapImage(position));
			} 
			else {
				// download the cover image asynchronously
				AsyncTask<ViewHolder, Void, Bitmap> imageTask = new AsyncTask<ViewHolder, Void, Bitmap>() {

					ViewHolder v;

					@Override
					protected Bitmap doInBackground(
							ViewHolder... params) {
						// A task cancelled before it runs returns null without opening the
						// network.
						if(this.isCancelled()) {
							return null;
						}
						v = params[0];
						
						InputStream in = null;
						Bitmap bmp = null;

						try {
							String v = mData.get(position)
									.get("itemIcon").toString()
									.replace("SC.GIF", "MC.GIF");

							in = new URL(mData.get(position)
									.get("itemIcon").toString().replace(
											"SC.GIF", "MC.GIF")).openStream();

							bmp = decodeSampledBitmapFromResourceMemOpt(in,
									100, 100);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								if (in != null)
									in.close();
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
						return bmp;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// validate the bitmap is not overwritten by newer
						// bitmap
						if (v.position == position) {
							// The result is cached in both branches, but it is drawn only when it
							// is larger than 1x1.
							if (result != null && result.getWidth() > 1
									&& result.getHeight() > 1) {

								v.itemIcon
										.setImageResource(android.R.color.transparent);
								v.itemIcon.setImageBitmap(result);
								 SetMapImage(position,result);
							} else {
								// cache the result even if it is not usable
								SetMapImage(position,result);
							}
						}

					}

				};
				// The holder is passed as params[0] so onPostExecute can reach its icon and
				// recorded position.
				imageTask.execute(holder);
				imageTaskList.add(imageTask);
				

			}

		}
		
		// Display number is start + position + 1. Page 2, position 4 gives 100 + 4 + 1, shown as
		// "105 ".
		holder.itemNo.setText(currentListStartPos + position + 1 + " ");
		
		if (mData.get(position).get("title").toString() != null) {

			holder.title.setText(Html.fromHtml(mData.get(position).get("title")
					.toString()));

			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		}

		if (mData.get(position).get("author").toString() != null) {

			holder.author.setText(Html.fromHtml(mData.get(position)
					.get("author").toString()));
			// Author and publication use a size 2 dip smaller than the title.
			holder.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 2);

		}
		if (mData.get(position).get("publication").toString() != null) {

			holder.publication.setText(Html.fromHtml(mData.get(position)
					.get("publication").toString()));
			holder.publication.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					fontSize - 2);
		}

		if (mData.get(position).get("bookTypePic").toString() != null) {
			// The type icon is decoded from a drawable resource on every bind, chosen by
			// BitmapHelper from the item's type string.
			Bitmap bImage = BitmapHelper.decodeSampledBitmapFromResource(
					v.getContext(),
					mBitmapHelper
							.getBookTypeImageIdFromString(mData.get(position)
									.get("bookTypePic").toString()), 100, 100);
			if (bImage != null)
				holder.bookTypePic.setImageBitmap(bImage);
		}

		return v;
	}

	/**
	 * Reads the whole stream into a growing array, reads only the image bounds, picks a
	 * power-of-two sample size, then decodes once at that size. Returns null on any exception, or
	 * when the bytes do not decode.
	 */
	public Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream,
			int reqWidth, int reqHeight) {
		byte[] byteArray = new byte[0];
		byte[] temp = new byte[1024];
		int byteArraySize = 0;

		try {
			while (true) {
				int read = inputStream.read(temp);
				if (read <= -1) {
					break;
				}
				if (read != 0) {
					int newSize = byteArraySize + read;
					// grow the buffer to twice the needed size when it is full
					if (newSize > byteArray.length) {
						// The buffer grows to twice the needed size. Reads of 1024 bytes give an
						// array of 2048, then 6144 when the third read needs 3072.
						byte[] tmp1 = new byte[newSize * 2];
						System.arraycopy(byteArray, 0, tmp1, 0, byteArraySize);
						byteArray = tmp1;
					}
					System.arraycopy(temp, 0, byteArray, byteArraySize, read);
					byteArraySize = newSize;
				}
			}

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated.
			BitmapFactory.decodeByteArray(byteArray, 0, byteArraySize, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Process.myPid();
			Bitmap map = BitmapFactory.decodeByteArray(byteArray, 0, byteArraySize, options);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}


	/**
	 * Doubles the factor while both halved sides, divided by it, stay above the request. A 800x600
	 * image with a 100x100 request gives halves 400x300: factor 2 (400>100, 300>100), then 4
	 * (200>100, 150>100), then stops at 75, so it returns 4 and decodes to about 200x150.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
