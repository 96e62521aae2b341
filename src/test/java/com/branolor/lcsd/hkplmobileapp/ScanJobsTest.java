/*
 * Drives the catalogue scan screen through Robolectric. Each test sets the camera permission,
 * starts the app at its home screen and opens the scan entry from the menu. It then feeds the
 * shadow camera a preview frame with a barcode drawn by ZXing. openScan reads the camera out of
 * the fragment's mCamera field, and frame renders a code into a luminance buffer sized to that
 * camera's preview. details and okDialog let background work finish before they read the started
 * item screen or the dialog. acceptedItemUrl builds its QR payload from the prefix that
 * ValidateURL itself loads, so the test tracks that check.
 */
package com.branolor.lcsd.hkplmobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.branolor.lcsd.hkplmobileapp.catalog.ItemDetailsActivity;
import com.branolor.lcsd.hkplmobileapp.catalog.ScanSearchMainFragment;
import com.branolor.lcsd.hkplmobileapp.catalog.SearchResultsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.libraryservice.LibraryService;

/** Menu Catalogue › scan, the camera's preview frames scanned for an EAN-13 or a QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
    /**
     * Runs once after every test in the class and shuts the LibraryService stub down.
     */
    @AfterClass
    public static void stopService() {
        LibraryService.stop();
    }

    @Test
    public void scannedBookOpensItsDetails() throws Exception {
        // The permission is granted before the scan screen opens; when it is denied, the second
        // test shows no camera is opened and openScan returns null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity home = AppDriver.startToHome(s -> { });

        Camera camera = openScan(home);
        // An EAN-13 frame carrying an ISBN must open item details with itemType "ISBN" for that
        // book.
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.EAN_13, "9780141439518"));
        Activity details = details(home);
        assertEquals("ISBN", details.getIntent().getStringExtra("itemType"));
        assertTrue(PaymentJobsTest.screen(details).contains("Pride and Prejudice"));

        // The first scan moved on to the details screen, so the scan entry is opened again and its
        // camera is read afresh from the fragment.
        camera = openScan(home);
        // The same book reached through a QR item URL opens details with itemType "BIB" instead.
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, acceptedItemUrl("0001000001")));
        details = details(home);
        assertEquals("BIB", details.getIntent().getStringExtra("itemType"));
        assertTrue(PaymentJobsTest.screen(details).contains("Pride and Prejudice"));

        // Words typed in the search bar over the camera are searched instead.
        openScan(home);
        ((EditText) home.findViewById(R.id.simple_search_text)).setText("pride");
        home.findViewById(R.id.simple_search_button).performClick();
        // The results screen is found among the started intents; its keyword extra carries the
        // typed text, not anything from the camera.
        Intent search = PaymentJobsTest.started(home, i -> PaymentJobsTest.isFor(i, SearchResultsActivity.class));
        assertEquals("pride", search.getStringExtra("keyword"));
    }

    @Test
    public void unreadableCodesAndNoCameraPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity home = AppDriver.startToHome(s -> { });
        Camera camera = openScan(home);

        // Both bad frames go to the same camera, which only works because each dialog is dismissed
        // in okDialog before the next frame is fed.
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, "9780141439519")); // wrong check digit
        assertEquals(home.getString(R.string.msg_invalid_barcode), okDialog()); // OK starts the preview again
        // A well-formed URL that is not of the accepted item form gets the invalid-URL message,
        // not the invalid-barcode one.
        shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, "https://books.example.org/item/0001000001"));
        assertEquals(home.getString(R.string.msg_invalid_url), okDialog());

        // With CAMERA denied, reopening the scan screen opens no camera, requests exactly that one
        // permission, and adds nothing to the preview container.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertNull(openScan(home));
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, ((FrameLayout) home.findViewById(R.id.cameraPreview)).getChildCount());
    }

    /** Opens Catalogue › scan from the menu; returns the camera the scan screen opened (null if none). */
    static Camera openScan(FragmentActivity home) throws Exception {
        // The entry is chosen by its title, the fifth string of the catalogue menu titles read
        // from resources.
        PaymentJobsTest.openMenu(home, home.getResources().getStringArray(R.array.menu_titles_catalogue)[4]);
        Fragment scan = home.getSupportFragmentManager().findFragmentById(R.id.rightpane);
        // The right pane must now hold the scan fragment; the failure message prints whatever was
        // found there.
        assertTrue(String.valueOf(scan), scan instanceof ScanSearchMainFragment);
        // mCamera is read by reflection; a null value means the fragment opened no camera.
        Field camera = ScanSearchMainFragment.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(scan);
    }

    /**
     * Finds the started ItemDetailsActivity intent, builds that activity from it, then idles so
     * its reply can fill the screen before callers read it.
     */
    static Activity details(FragmentActivity home) {
        Intent start = PaymentJobsTest.started(home, i -> PaymentJobsTest.isFor(i, ItemDetailsActivity.class));
        Activity details = PaymentJobsTest.create(start);
        AppDriver.idle(1500);
        return details;
    }

    /**
     * Idles briefly so the dialog raised by the scanned frame is showing, then dismisses it
     * through PaymentJobsTest.okDialog and returns what that gives.
     */
    static String okDialog() {
        AppDriver.idle(200);
        return PaymentJobsTest.okDialog();
    }

    /** A Y800 preview frame of the camera's preview size: the code, drawn by ZXing, black on white. */
    static byte[] frame(Camera camera, BarcodeFormat format, String text) throws Exception {
        // The buffer holds width*height luminance bytes followed by half as many again, and only
        // the luminance plane is drawn; every byte starts at 0xff, so undrawn pixels are white.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A QR code is square and sized from the preview height, while an EAN-13 is wide and
        // short. For a 640x480 preview, a QR is requested at 360x360 and an EAN at 480x160.
        int width = format == BarcodeFormat.QR_CODE ? size.height * 3 / 4 : size.width * 3 / 4;
        int height = format == BarcodeFormat.QR_CODE ? width : size.height / 3;
        BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        // This centres the code using the size ZXing actually returned; a 480x160 EAN in a 640x480
        // frame starts at left 80, top 160.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Only dark modules are written, at row (top+y) of a row-major plane whose
                    // stride is the preview width.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** An item URL of the form the scan screen accepts, taken from the literal its URL check compares with. */
    static String acceptedItemUrl(String bibId) throws Exception {
        // ClassReader visits each method of the fragment, but only ValidateURL gets a visitor. In
        // it, every loaded string constant containing "/lib/item?id=" is collected in load order.
        List<String> forms = new ArrayList<>();
        new ClassReader(ScanSearchMainFragment.class.getResourceAsStream("ScanSearchMainFragment.class")).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return !name.equals("ValidateURL") ? null : new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitLdcInsn(Object value) {
                        if (value instanceof String && ((String) value).contains("/lib/item?id=")) {
                            forms.add((String) value);
                        }
                    }
                };
            }
        }, 0);
        // The first collected constant supplies host and path up to the id; the bib id and
        // "&lang=en" follow. get(0) throws if no constant matched.
        return "https://" + forms.get(0) + bibId + "&lang=en";
    }
}
