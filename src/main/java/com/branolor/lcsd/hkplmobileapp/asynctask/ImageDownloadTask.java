package com.branolor.lcsd.hkplmobileapp.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL and shows it in the view. A failed or cancelled download
 * leaves the view as it was.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public ImageDownloadTask(ImageView imageView) {
		super();
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return download(params[0]);
	}

	/** The image at the URL, or null when it can't be fetched or decoded. */
	public static Bitmap download(String url) {
		InputStream in = null;
		Bitmap bmp = null;
		try {
			in = new URL(url).openStream();
			bmp = BitmapFactory.decodeStream(in);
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
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
