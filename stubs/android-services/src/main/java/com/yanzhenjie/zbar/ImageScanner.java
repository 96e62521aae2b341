// Stand-in for com.yanzhenjie.zbar.ImageScanner (zbar, whose native library cannot load on the JVM): decodes EAN-13 and QR codes in a Y800 frame with ZXing.
package com.yanzhenjie.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ImageScanner {
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
    }

    /**
     * ZXing needs no scan density, so settings are ignored.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /**
     * Returns the number of symbols found (0 or 1); they are then in getResults.
     */
    public int scanImage(Image image) {
        // Y800: the first width*height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            int type = result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Symbol.QRCODE : Symbol.EAN13;
            results = new SymbolSet(Collections.singletonList(new Symbol(type, result.getText())));
            return 1;
        } catch (ReaderException e) {
            results = new SymbolSet(Collections.<Symbol>emptyList());
            return 0;
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
