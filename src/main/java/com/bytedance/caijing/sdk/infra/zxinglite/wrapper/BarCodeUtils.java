/*
 * Encodes a string into a black-and-white ARGB_8888 bitmap with ZXing's MultiFormatWriter.
 * createBarCode calls createBarCodeBitmap with text off, size 40 and black. Either path returns
 * null on empty data or on any encoding failure.
 */
package com.bytedance.caijing.sdk.infra.zxinglite.wrapper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Bar code util
 *
 */
public final class BarCodeUtils {

    public static Bitmap createBarCode(String data, BarcodeFormat formatBarCode, int width,
                                              int height, Map<EncodeHintType, ?> hintMap) {
        // Requests the caller's width and height; the encoded matrix sets the final size.
        return createBarCodeBitmap(data, formatBarCode, width, height, hintMap, false,
                40, Color.BLACK);
    }
    public static Bitmap createBarCodeBitmap(
            String data, BarcodeFormat formatBarCode, int width, int height,
            Map<EncodeHintType, ?> hintMap, boolean isShowText, int textSize, int textColor) {

        Bitmap ret;
        // Null or empty data returns null before the writer is created.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            BitMatrix matrix =
                    writer.encode(data, formatBarCode, width, height, hintMap);
            // The matrix can differ from the requested size, so the bitmap takes the matrix's
            // dimensions rather than the caller's.
            width = matrix.getWidth();
            height = matrix.getHeight();

            // Rows are stored one after another, so pixel (x, y) sits at y * width + x; in a
            // 100-wide matrix, (3, 2) lands at index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y)
                            ? Color.BLACK
                            : Color.WHITE;
                }
            }

            ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ret.setPixels(pixels, 0, width, 0, 0, width, height);
            return ret;
        } catch (Throwable e) {
            return null;
        }
    }

}
