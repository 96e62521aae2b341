/*
 * Shows one news image page in a swiped pager. The factory packs the page number, cache file name,
 * link, image code and alt text into the arguments, and onCreate reads them back. Once the
 * activity exists, the page first tries the image cached under the app's files directory. If that
 * decodes, it is shown at once; otherwise the download URL is stored as the view's tag, and an
 * AsyncTask fetches the image, shows it and writes it to the cache. ProcessImage scales the bitmap
 * to the display width less the view's side margins, and makes a tap open the news link when the
 * network is up or show an error dialog when it is not.
 */
package com.branolor.lcsd.hkplmobileapp.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.FileHelper;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.config.SysParams;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.network.HttpUtils;
import com.branolor.lcsd.hkplmobileapp.network.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ScreenSlidePageFragment extends Fragment implements DialogHelperInterface {

    /**
     * Filled from the "ALT_TEXT" argument in onCreate; that key is a literal, not one of the ARG_
     * constants below.
     */
    private String mAlt_Text = "";

    /**
     * Argument keys shared by create and onCreate; a value stored under one key must be read back
     * under the same key.
     */
    public static final String ARG_PAGE = "page";
    public static final String ARG_LOCATION = "location";
    public static final String ARG_URL = "url";
    public static final String ARG_Code = "code";

    /**
     * Copies of the arguments, set in onCreate. mImageLocation is a file name relative to the
     * app's files directory, and mCode is the image id sent to the server.
     */
    private String mCode;
    private int mPageNumber;
    private String mImageLocation;
    private String mURL;

    private DialogHelper mDialogHelper;
    private NetworkHelper mNetworkHelper;
    private AlertDialog mNetworkErrorDialog;
    /**
     * The host activity, set in onAttach; onActivityCreated, ProcessImage and the download task
     * all rely on it being set first.
     */
    private Activity mActivityListener;
    private FileHelper mFileHelper;

    private ImageView mNewsImageView;


    /**
     * Passes values through arguments rather than constructor fields, so they survive when the
     * system recreates the fragment with the empty constructor.
     */
    public static ScreenSlidePageFragment create(int pageNumber, String location, String URL, String code, String alt) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        args.putString(ARG_LOCATION, location);
        args.putString(ARG_URL, URL);
        args.putString(ARG_Code, code);
        args.putString("ALT_TEXT", alt);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework recreates fragments with it and then restores
     * the arguments.
     */
    public ScreenSlidePageFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for pages built through create; the fields are read
        // again each time the fragment is created.
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mImageLocation = getArguments().getString(ARG_LOCATION);
        mURL = getArguments().getString(ARG_URL);
        mCode = getArguments().getString(ARG_Code);
        mAlt_Text = getArguments().getString("ALT_TEXT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the page layout.

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);

        mNewsImageView = (ImageView) rootView.findViewById(R.id.newsImage);

        // Set Accessibility Content Description
        if("zh_TW".equals(SysParams.getInstance().getString("CURRENT_LANG", "en"))){
            // The description key joins a language prefix with the page number, e.g. page 2 in
            // English reads "contentDescEn2". Only "zh_TW" picks the Tc key, a missing
            // CURRENT_LANG counts as "en", and an absent key gives an empty description.
            mNewsImageView.setContentDescription(
                    SysParams.getInstance().getString("contentDescTc" + getPageNumber(), ""));
        }else{
            mNewsImageView.setContentDescription(
                    SysParams.getInstance().getString("contentDescEn" + getPageNumber(), ""));
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDialogHelper = new DialogHelper(this);
        mNetworkHelper = new NetworkHelper();

        // Path of the cached image in local storage
        File file = new File(mActivityListener.getFilesDir(), mImageLocation);
        // The adapter suffixes the location with the language code, so each language has its own
        // cache file at this path.
        String imagePath = file.getAbsolutePath();

        // Screen type 1 asks for size L, type 2 for M, and anything else for H.
        int displaySize = new ScreenHelper().getScreenSizeType(mActivityListener);

        // %@1 is a placeholder that is swapped for mCode below, after size and language are
        // appended; e.g. code "N7" on a type-2 screen gives
        // ...ImageAction?imageId=N7&type=libraryNews&size=M&language=<code>.
        String imageurl = mActivityListener.getString(R.string.api_server_path) +
                "/ImageAction?imageId=%@1&type=libraryNews";

        switch (displaySize) {
            case 1:
                imageurl += "&size=L";
                break;
            case 2:
                imageurl += "&size=M";
                break;
            default:
                imageurl += "&size=H";
        }

        // add language parameter
        imageurl += "&language=" + mActivityListener.getString( R.string.language_code);

        imageurl = imageurl.replace("%@1", mCode);


        // decodeFile returns null when the file is absent or is not a decodable image, which sends
        // the page down the download path.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);

        if (bm != null) {
            ProcessImage(bm);
        }
        else {
            // The task reads the URL from this tag, so the tag must be set before execute.
            mNewsImageView.setTag(imageurl);
            new DownloadImagesTask().execute(mNewsImageView);
        }
    }

    /**
     * Scales the bitmap, shows it and wires the tap handler. Any exception, such as one from a
     * null bitmap after a failed download, is caught and printed, and the image is left unset.
     */
    private void ProcessImage(Bitmap response) {

        try {
            // Scale the Bitmap
            float factor = getBitmapScalingFactor(response);

            mActivityListener.getWindowManager().getDefaultDisplay().getHeight();

            // Both sides use the same factor, so the aspect ratio is kept; e.g. a 524x300 bitmap
            // with factor 2.0 becomes 1048x600.
            int newHeight = (int) (response.getHeight() * factor);
            int newWidth = (int) (response.getWidth() * factor);

            mNewsImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mNewsImageView.setAdjustViewBounds(true);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(response, newWidth, newHeight, true);

            mNewsImageView.setImageBitmap(resizedBitmap);

            mNewsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null or empty link makes the tap do nothing.
                    if (mURL!= null && !mURL.isEmpty()) {

                        if (mNetworkHelper.isNetworkConnected(mActivityListener)) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mURL));
                            startActivity(i);
                        } else {
                            // If network is not available, display error message.
                            mNetworkErrorDialog = mDialogHelper.alertDialog(mActivityListener,
                                    getString(R.string.msg_no_connection_label),
                                    getString(R.string.button_ok_label));
                            // The dialog is stored in the field before it is shown, so onPause and
                            // onAlertDialogCompleted can dismiss it later.
                            mNetworkErrorDialog.show();
                        }
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the usable width (display width minus the view's left and right margins) divided by
     * the bitmap width. For example, 1080 px with 16 px margins on each side and a 524 px bitmap
     * gives 1048 / 524 = 2.0; a value below 1 shrinks the image. The cast assumes the image view
     * sits in a RelativeLayout.
     */
    private float getBitmapScalingFactor(Bitmap bm) {
        int maxw = this.mActivityListener.getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNewsImageView.getLayoutParams();

        int withmargins = params.leftMargin + params.rightMargin;
        return ((float)(maxw-withmargins) / (float)bm.getWidth());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Later lifecycle steps use this activity for file paths, strings, display metrics and
            // dialogs.
            this.mActivityListener = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException();
        }
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    public String getmImageLocation() {
        return mImageLocation;
    }


    public String getmURL() {
        return mURL;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog here keeps it from outliving the visible page.
        dismissDialog();
    }

    private void dismissDialog() {
        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog.dismiss();
    }

    @Override
    public void onAlertDialogCompleted() {
        if (mNetworkErrorDialog != null)
            mNetworkErrorDialog.dismiss();
    }

    @Override
    public void onConfirmDialogCompleted(boolean agree) {
        // DO NOTHING
    }

    /**
     * Fetches off the main thread in doInBackground, then displays and caches the result on the
     * main thread in onPostExecute.
     */
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
        InputStream is = null;

        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... impro) {
            // Only the first view passed to execute is used; its tag holds the URL.
            imageView = impro[0];
            Bitmap bm = download_Image((String) imageView.getTag());

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Display comes before the write, so the image shows even if saving fails.
            ProcessImage(result);

            // save image to phone
            FileOutputStream out = null;
            try {
                // Same path that onActivityCreated reads from, so the next creation of this page
                // decodes the cached file instead of downloading.
                File file = new File(mActivityListener.getFilesDir(), mImageLocation);
                out = new FileOutputStream(file);
                // PNG is lossless, so the compressor ignores the quality value 90. A null result
                // throws here and is caught below.
                result.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the file handle whether or not compress succeeded.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returns null on any failure, including a response body that does not decode as an image.
         */
        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            HttpGet httpRequest = new HttpGet(imageView.getTag().toString());

            HttpClient httpclient = HttpUtils.getNewHttpClient();
            try {
                is = httpclient.execute(httpRequest).getEntity().getContent();

                bm = BitmapFactory.decodeStream(is);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A new client is made for each call, so its connection manager is shut down after
                // each download.
                httpclient.getConnectionManager().shutdown();
            }
            return bm;
        }
    }
}
