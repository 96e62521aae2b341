/*
 * Shows a live camera preview, decodes barcodes from its frames with ZBar, and opens the matching
 * catalogue item in ItemDetailsActivity. Decoded text of 10 or 13 characters is treated as an ISBN
 * and must pass its check digit. Any other text must contain a catalogue item URL with an id.
 * Failures show an error dialog. The camera is opened in onResume and released in onPause. The
 * first decoded frame stops the preview, and onAlertDialogCompleted restarts it once the error
 * dialog is closed. The previewing flag is shared by the frame callback, the autofocus loop and
 * releaseCamera, and it decides whether refocusing continues.
 */
package com.branolor.lcsd.hkplmobileapp.catalog;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;
import com.branolor.lcsd.hkplmobileapp.R;
import com.branolor.lcsd.hkplmobileapp.common.ScreenHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelper;
import com.branolor.lcsd.hkplmobileapp.dialog.DialogHelperInterface;
import com.branolor.lcsd.hkplmobileapp.utils.DisplayUtil;
import com.yanzhenjie.zbar.Image;
import com.yanzhenjie.zbar.ImageScanner;
import com.yanzhenjie.zbar.Symbol;

/**
 * Implements DialogHelperInterface so that the DialogHelper can report back when the error dialog
 * closes.
 */
public class ScanSearchActivity extends FragmentActivity implements DialogHelperInterface {
    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    TextView scanText;
    Button scanButton;

    ImageScanner scanner;

    private boolean barcodeScanned = false;
    /**
     * Read by doAutoFocus: while false, the one-second autofocus loop stops rescheduling itself.
     */
    private boolean previewing = true;

    private static final int ZBAR_QR_SCANNER_REQUEST = 1;
    private static final int ZBAR_SCANNER_REQUEST = 0;

    private DialogHelper mDialogHelper;
    /**
     * Holds the most recent error dialog; onAlertDialogCompleted also uses it being non-null to
     * decide whether to restart the camera.
     */
    private AlertDialog mErrorDialog;

    private HkplMobileGlob mGlobal;

    private TextView bottom_bar_mylist_details_title;

    private ScreenHelper mScreenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scansearch_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast requires the application class to be HkplMobileGlob.
        mGlobal = (HkplMobileGlob) getApplicationContext();
        mDialogHelper = new DialogHelper(this);

        bottom_bar_mylist_details_title =(TextView)findViewById(R.id.bottom_bar_mylist_details_title);

        SetColorTemplate();

        new DisplayUtil(this).changeFontSize(bottom_bar_mylist_details_title);

        ImageView goBackbtn = (ImageView) findViewById(R.id.top_bar_mylist_details_back);
        goBackbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
                // Clearing the transition right after finish suppresses the exit animation.
                overridePendingTransition(0, 0);
            }
        });

    }

    private void dismissDialog() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
    }

    @Override
    public void onConfirmDialogCompleted(boolean isPositiveOffset) {}

    @Override
    public void onAlertDialogCompleted() {
        // The frame callback was cleared and the preview stopped when the code was decoded, so
        // both are restored here. Autofocus is restarted because the loop ended while previewing
        // was false.
        if (mErrorDialog!=null) {
            mErrorDialog.dismiss();
            mCamera.setPreviewCallback(previewCb);
            mCamera.startPreview();
            previewing = true;
            mCamera.autoFocus(autoFocusCB);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGlobal.firstTime = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera here frees it for other apps, and the next onResume opens it again.
        releaseCamera();
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the camera opens so the autofocus loop started by the preview is allowed to
        // run.
        previewing = true;

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();
        // With no camera, nothing is scanned: no callback, scanner or preview view is set up.
        if (mCamera == null) {
            return;
        }

        mCamera.setPreviewCallback(previewCb);
        mCamera.startPreview();

        /* Instance barcode scanner; 256 and 257 are the X and Y density settings */
        scanner = new ImageScanner();
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);

        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        // Each resume builds a new CameraPreview, so the one from the previous resume is removed
        // first to avoid stacking views.
        if (mPreview != null) {
            preview.removeView(mPreview);
        }
        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        RelativeLayout topBarContainer = (RelativeLayout) findViewById(R.id.top_bar);
        preview.addView(mPreview);
        // The preview was added after the top bar, so the bar is raised again to keep the back
        // button visible and clickable.
        topBarContainer.bringToFront();
    }

    /**
     * Any exception from Camera.open is swallowed, so callers must check for null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Cleared first so a pending doAutoFocus run does not refocus a camera that is being
            // released.
            previewing = false;
            mCamera.setPreviewCallback(null);
            // Detaches the preview from its surface events so they no longer reach the camera
            // being released. This relies on mPreview being set whenever mCamera is, which
            // onResume ensures.
            mPreview.getHolder().removeCallback(mPreview);
            mCamera.release();
            mCamera = null;
        }
    }

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // The raw frame is passed as a Y800 grey image of preview size, so ZBar reads only the
            // leading width*height luminance bytes.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // scanImage returns the number of symbols found, and 0 means nothing was decoded.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                // Callbacks stop before validation so later frames cannot decode the same code
                // again and raise duplicate dialogs or pages.
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                // Only the first symbol in the frame is validated, so one frame raises at most one
                // dialog or page.
                for (Symbol sym : scanner.getResults()) {
                    //Validate the scanned code and open the matching item
                    ValidateCode(sym.getData());
                    barcodeScanned = true;
                    break;
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each finished focus schedules another attempt one second later, which forms a loop
            // with doAutoFocus.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    /**
     * EAN-13 check: the first 12 digits are weighted 1,3,1,3… and the check is (10 - sum%10)%10.
     * For 9780306406157 the sum is 93, and 93%10=3, so 10-3=7 matches the last digit.
     */
    private boolean CheckDigit13(String code) {
        //*******This line below spilt checksum and code********
        String data = code.substring(0, code.length()-1);
        // check sum is by terminating with X, not in numerical
        String checksum = code.substring(code.length()-1, code.length());
        int verifydigit = 0;
        // An X gives 10, which the mod-10 result (0..9) can never equal, so a 13-character code
        // ending in X always fails.
        if ((checksum.equals("x")) || (checksum.equals("X"))){
            verifydigit = 10;
        }
        else if (checksum.matches("[0-9]+"))
            verifydigit = Integer.parseInt(checksum);
        //*************Field checking****************
        // check field not digit
        if (!data.matches("[0-9]+")){
            return false;
        }
        int i = 0;
        int calcsum = 0;
        int weighting = 1;
        while (i<data.length()){
            int digit = Integer.parseInt(data.substring(i, i+1));
            calcsum = calcsum + digit * weighting;
            if (weighting == 1){
                weighting = 3;
            }
            else{
                weighting = 1;
            }
            i++;
        }
        if (((10 - (calcsum %10)) % 10) != verifydigit){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Length chooses the route: 10 or 13 characters go to the ISBN check, and anything else goes
     * to the URL check.
     */
    private void ValidateCode(String code){
        if ((code.length() != 13) && (code.length() !=10)) {

            //alert no-ISBN or QR code

            if (!ValidateURL(code)) {
                mErrorDialog = mDialogHelper.alertDialog(ScanSearchActivity.this,
                        getString(R.string.msg_invalid_code),
                        getString(R.string.button_ok_label));
                mErrorDialog.show();
            }
            return;
        }else {
            // check code sum, if valid then open the item detail page, otherwise show "invalid code!"
            if (!CheckDigit(code)) {
                mErrorDialog = mDialogHelper.alertDialog(ScanSearchActivity.this,
                        getString(R.string.msg_invalid_code),
                        getString(R.string.button_ok_label));
                mErrorDialog.show();
                return;
            }
        }
        // Reached only by a 10- or 13-character code whose check digit passed.
        OpenItemDetail(code, "ISBN");
    }

    private boolean CheckDigit(String code) {
        if (code.length()==13)
            return CheckDigit13(code);
        else{
            return CheckDigit10(code);
        }
    }

    /**
     * ISBN-10 check: the first 9 digits are weighted 10 down to 2, and the check is (11 -
     * sum%11)%11, where 10 is written X. For 0306406152 the sum is 130, and 130%11=9, so 11-9=2
     * matches.
     */
    private boolean CheckDigit10(String code) {
        //*******This line below spilt checksum and code********
        String data = code.substring(0, code.length()-1);
        // check sum is by terminating with X, not in numerical
        String checksum = code.substring(code.length()-1, code.length());
        // A last character that is neither a digit nor X leaves 0, so such a code passes only when
        // the computed check is 0.
        int verifydigit=0;
        if ((checksum.equals("x")) || (checksum.equals("X"))) {
            verifydigit = 10;
        } else if (checksum.matches("[0-9]+")) {
            verifydigit = Integer.parseInt(checksum);
        }
        //*************Field checking****************
        // check field not digit
        if (!data.matches("[0-9]+")){
            return false;
        }
        int i=0;
        int calcsum=0;
        int weighting=10;
        while (i < data.length()){
            int digit = Integer.parseInt(data.substring(i, i+1));
            calcsum = calcsum + digit * weighting;
            weighting = weighting -1;
            i++;
        }
        if (((11 - calcsum %11)%11) != verifydigit) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * All matching is case-insensitive, so either prefix counts. A valid URL with an id opens the
     * item as a side effect, and the result tells ValidateCode whether to skip the error dialog.
     */
    private boolean ValidateURL(String urlString){
        boolean isValid = urlString.toLowerCase().contains("webcat.hkpl.gov.hk/lib/item?id=chamo:".toLowerCase());
        if (urlString.toLowerCase().contains("sc.lcsd.gov.hk/TuniS/webcat.hkpl.gov.hk/lib/item?id=chamo:".toLowerCase()))
            isValid = true;

        //extract bibid from the url and open item detail page of the corresponding bibid
        if(isValid && urlString.toLowerCase().contains("id=chamo:".toLowerCase())){
            // The position found in the lowercased text is used on the original string, so the id
            // keeps its original case.
            int offset = urlString.toLowerCase().indexOf("id=chamo:")+"id=chamo:".length();
            // Keeps the text after "id=chamo:" up to the first "&". For "...id=chamo:12345&x=1"
            // this gives "12345". An empty id counts as invalid and opens nothing.
            String bibId = urlString.substring(offset,urlString.length()).split("&")[0];
            if(!bibId.equals("")){
                OpenItemDetail(bibId, "BIB");
            } else {
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Both ISBNs and bib ids go under the bibId key, and itemType ("ISBN" or "BIB") tells the
     * detail page which kind it received.
     */
    private void OpenItemDetail(String code, String codeType){
        Bundle mBundle = new Bundle();
        mBundle.putString("bibId", code);
        mBundle.putString("itemType", codeType);
        Intent intent = new Intent(this, ItemDetailsActivity.class);
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void SetColorTemplate(){
        // Needs bottom_bar_mylist_details_title to be looked up first, which is why onCreate calls
        // this only after findViewById.
        mGlobal.MA_GetTemplateColor(bottom_bar_mylist_details_title, true, false, "N");
    }
}
