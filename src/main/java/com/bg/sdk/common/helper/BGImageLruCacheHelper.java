/*
 * Process-wide singleton shared by both loading paths of BGImageHelper; entries are weighed in KB,
 * and the least recently used bitmaps are evicted once the budget is passed.
 */
package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps (an eighth of the heap).
 */
public class BGImageLruCacheHelper {
    private static BGImageLruCacheHelper instance;
    private final LruCache<String, Bitmap> cache;

    private BGImageLruCacheHelper() {
        // Budget in KB: a 256 MB max heap gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as maxKb; a bitmap smaller than 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BGImageLruCacheHelper getInstance() {
        if (instance == null) {
            instance = new BGImageLruCacheHelper();
        }
        return instance;
    }

    public Bitmap getBitmapFromMemory(String key) {
        return cache.get(key);
    }

    public void addBitmapToMemory(String key, Bitmap bitmap) {
        // LruCache rejects null values, so a null bitmap from a failed decode is dropped here.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
