/*
 * Loads remote images along two paths that share the singleton bitmap memory cache. downloadImage
 * saves the file through BGHttp and caches the decoded bitmap under the local file path. loadImage
 * keys the cache by the original url and fetches over HttpURLConnection on a pool thread. Both
 * hand their results back through the main handler, so listeners and ImageViews are only touched
 * on the main thread.
 */
package com.bg.sdk.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.sysavan.http.ThreadPoolManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BGImageHelper {

    /**
     * Downloads the image into the cache folder and keeps its bitmap in the memory cache under
     * the file path; the listener gets the path as "file_path", on the main thread.
     */
    public static void downloadImage(String url, final BGSDKListener listener) {
        // The file name comes from the url through BGHttp.stringToMD5, so repeated downloads of
        // one url use the same cache path.
        String path = BGSession.getApplicationContext().getCacheDir() + "/bg_images/" + BGHttp.stringToMD5(url);
        BGHttp.download(url, path, new BGSDKListener() {
            @Override
            public void onFinish(final Map<String, Object> map, final String code) {
                Object filePath = map.get("file_path");
                // When there is no file path nothing is cached, but the listener is still called
                // with the same map and code.
                if (filePath != null) {
                    BGImageLruCacheHelper.getInstance().addBitmapToMemory(filePath.toString(),
                            BitmapFactory.decodeFile(filePath.toString()));
                }
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(map, code);
                    }
                });
            }
        });
    }

    /**
     * Shows the image of url in the view: from the memory cache, else loaded on a background
     * thread. The view is set on the main thread.
     */
    public static void loadImage(final String url, final ImageView view) {
        // The cache key is the url as passed in, not the domain-rewritten url fetched below, so
        // the store below and this lookup use the same key.
        Bitmap cached = BGImageLruCacheHelper.getInstance().getBitmapFromMemory(url);
        if (cached != null) {
            setImage(view, cached);
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String destUrl = url;
                    // Swaps BGUrl.DOMIN for the replacement domain only when REPLACE_DOMIN is
                    // non-empty and DOMIN is set; otherwise the url is used unchanged.
                    if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0 && BGUrl.DOMIN != null) {
                        destUrl = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
                    }
                    connection = (HttpURLConnection) new URL(destUrl).openConnection();
                    // 5 s to connect and 10 s to read; a timeout lands in the catch and the view
                    // keeps its current image.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A response that isn't an image decodes to null, so nothing is cached or
                    // shown.
                    if (bitmap != null) {
                        BGImageLruCacheHelper.getInstance().addBitmapToMemory(url, bitmap);
                        setImage(view, bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Posts to the main handler because an ImageView may only be changed on the main thread, and
     * loadImage calls this from a pool thread.
     */
    private static void setImage(final ImageView view, final Bitmap bitmap) {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }
}
