/*
 * Draws an account name and password as black text on a white 600×240 bitmap and inserts it into
 * the device's image store through MediaStore, returning whether the insert succeeded.
 */
package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.bg.sdk.common.BGSession;

public class BGApkHelper {

    /**
     * Draws the account and password into an image and saves it to the photo album.
     */
    public static boolean createAccountBitmap(String account, String password) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(36);
            // With 36 px text, baselines at y 100 and 170 keep the two lines apart and inside the
            // 240 px height.
            canvas.drawText("账号: " + account, 40, 100, paint);
            canvas.drawText("密码: " + password, 40, 170, paint);
            // insertImage returns the new image's URI as a string, or null when the insert fails.
            // Any exception, such as one from a null context, is caught and also gives false.
            String url = MediaStore.Images.Media.insertImage(BGSession.getApplicationContext().getContentResolver(),
                    bitmap, "account_" + account, account);
            return url != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
