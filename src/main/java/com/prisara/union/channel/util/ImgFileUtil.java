/*
 * Writes a bitmap as a PNG into the main activity's cache directory under the given name and
 * returns that file. It returns null when the bitmap is null or recycled, or when writing fails.
 */
package com.prisara.union.channel.util;

import android.graphics.Bitmap;

import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.io.File;
import java.io.FileOutputStream;

public class ImgFileUtil {

    public static File saveBitmapToCache(String fileName, Bitmap bitmap) {
        if(bitmap==null )
            return null;
        if(bitmap.isRecycled())
            return null;

        File cacheDir = ITXSession.getMainActivity().getCacheDir();
        File cacheFile = new File(cacheDir, fileName);
        // An existing file with that name is returned untouched, so a different bitmap saved under
        // the same name never replaces it.
        if(cacheFile.exists()){
            return cacheFile;
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            ITXLog.e("saveBitmapToCache: "+e.getMessage());
            // The partial file is deleted so that a later call does not return it as if it were
            // cached.
            cacheFile.delete();
            return null;
        }
        return cacheFile;
    }
}
