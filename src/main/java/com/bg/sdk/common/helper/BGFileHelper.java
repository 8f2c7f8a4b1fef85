/*
 * Encodes a bitmap to JPEG in memory and lowers the quality step by step until the bytes fit the
 * size limit, then writes the last encoding to the file in one write.
 */
package com.bg.sdk.common.helper;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BGFileHelper {

    /**
     * Saves the bitmap as JPEG into file, lowering the quality until it fits maxSize bytes.
     */
    public static void qualityCompress(Bitmap bitmap, File file, int maxSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 100, 90, and so on down to 10, so there are at most ten encodes; if even
        // quality 10 is larger than maxSize, the quality-10 bytes are written anyway.
        while (out.size() > maxSize && quality > 10) {
            // Reset empties the buffer, so only the newest attempt is measured and written.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
