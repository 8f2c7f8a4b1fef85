// Stand-in for the Facebook SDK SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Only a bitmap is kept; the SDK photo can also hold an image URL and a caption.
 */
public class SharePhoto {

    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return bitmap == null ? "photo:none" : "photo:" + bitmap.getWidth() + "x" + bitmap.getHeight() + "#" + bitmap.getGenerationId();
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
