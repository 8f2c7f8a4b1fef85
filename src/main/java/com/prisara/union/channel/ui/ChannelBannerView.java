/*
 * Shows a single image banner in a fullscreen, non-cancelable dialog, obtained through creator().
 * initView picks the image source from the bundle and builds the dialog, but keeps it hidden.
 * loadBannerImage either decodes a local file or uses a cached or freshly downloaded copy of a
 * remote URL. Decoding runs on a thread pool, and the result is applied on the main handler, where
 * the dialog is finally shown. dismiss clears the shared dialog, image view and current source
 * fields first, so late download or decode callbacks compare against them and discard their work.
 */
package com.prisara.union.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.widget.BaseView;
import com.sysavan.http.ThreadPoolManager;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.io.File;
import java.util.Map;

public class ChannelBannerView extends BaseView {

    /**
     * Bundle keys tried in this order for the image: img_url, then url, then file_path.
     */
    public static final String KEY_IMAGE_URL = "img_url";
    public static final String KEY_URL = "url";
    public static final String KEY_FILE_PATH = "file_path";

    private Dialog dialog;
    private ImageView bannerImageView;
    /**
     * Source of the banner being shown. Async callbacks compare their own source to it to detect
     * that the banner they belong to was dismissed or replaced.
     */
    private String currentImageSource = "";
    /**
     * Link opened when the image is tapped, read from the bundle key banner_url; empty means
     * tapping only closes the banner.
     */
    private String jmpUrl="";

    public void show(String imageUrl) {
        show(imageUrl, null);
    }

    public void show(String imageUrl, BGSDKListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_URL, imageUrl);
        show(bundle, listener);
    }

    @Override
    protected void initView(Bundle bundle, BGSDKListener bgsdkListener) {
        // While a banner dialog exists, further show requests are dropped rather than queued.
        if (dialog != null) {
            ITXLog.d("user is in the ChannelBannerView, waiting...");
            return;
        }

        String imageSource = getImageSource(bundle);
        if (TextUtils.isEmpty(imageSource)) {
            ITXLog.e("ChannelBannerView image source is empty.");
            return;
        }
        jmpUrl=bundle.getString("banner_url","");
        currentImageSource = imageSource;
        final Activity context = BGSession.getMainActivity();
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("os_channel_banner_view"), null);
        // The dialog is created here but shown only after a bitmap decodes successfully, so a
        // failed load never flashes an empty dialog.
        dialog = new ChannelBannerDialog(context, view);

        bindView(view, context);
        initListener(view);
        loadBannerImage(imageSource);
    }

    /**
     * Every field is copied to a local and cleared before any side effect, so callbacks running
     * later see dialog == null and stop. Clearing listener ensures onFinish runs at most once per
     * shown banner, even if dismiss is called again.
     */
    @Override
    protected void dismiss(Map<String, Object> result, String flag) {
        currentImageSource = "";

        Dialog dialog = this.dialog;
        BGSDKListener listener = this.listener;
        ImageView bannerImageView = this.bannerImageView;

        this.dialog = null;
        this.listener = null;
        this.bannerImageView = null;

        if (bannerImageView != null) {
            bannerImageView.setImageDrawable(null);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onFinish(result, flag);
        }
    }

    private void bindView(View view, Activity context) {
        bannerImageView = view.findViewById(BGUIHelper.ID("os_channel_banner_image"));
        bannerImageView.setAdjustViewBounds(true);
        bannerImageView.setMaxWidth(getBannerMaxWidth(context));
        bannerImageView.setMaxHeight(getBannerMaxHeight(context));
    }

    private void initListener(View view) {
        View container = view.findViewById(BGUIHelper.ID("os_channel_banner_container"));

        // A tap on the root view, which covers the area outside the banner, closes the banner.
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                dismiss();
            }
        });

        // An empty listener consumes taps on the container, so taps around the image inside the
        // banner do not reach the root view and close it.
        container.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
            }
        });

        bannerImageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The link opens through an ACTION_VIEW intent on the current activity. If that
                // throws, for example because no app can handle the URI, the error is only logged
                // and the banner stays open.
                try {
                    if(TextUtils.isEmpty(jmpUrl)){
                        ITXLog.d("jmp is empty.");
                        dismiss();
                        return;
                    }
                    Uri uri = Uri.parse(jmpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ITXSession.getCurrentActivity().startActivity(intent);
                    dismiss();
                }catch (Exception e)
                {
                    ITXLog.e(e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns an empty string for a null bundle or when none of the three keys holds a non-empty
     * value, and initView then gives up.
     */
    private String getImageSource(Bundle bundle) {
        if (bundle == null) {
            return "";
        }

        String imageSource = bundle.getString(KEY_IMAGE_URL, "");
        if (TextUtils.isEmpty(imageSource)) {
            imageSource = bundle.getString(KEY_URL, "");
        }
        if (TextUtils.isEmpty(imageSource)) {
            imageSource = bundle.getString(KEY_FILE_PATH, "");
        }
        return imageSource;
    }

    private void loadBannerImage(String imageSource) {
        if (imageSource.startsWith("http://") || imageSource.startsWith("https://")) {
            downloadRemoteImage(imageSource);
        } else {
            decodeBannerImageAsync(imageSource, normalizeLocalPath(imageSource));
        }
    }

    /**
     * With a non-empty cached file, the image is decoded with retry allowed, so a corrupt cache
     * entry is deleted and downloaded once more. The decode that follows a download passes false,
     * so a bad download fails instead of looping.
     */
    private void downloadRemoteImage(final String imageSource) {
        final File bannerFile = getCacheFile(imageSource);
        if (hasLocalCache(bannerFile)) {
            decodeBannerImageAsync(imageSource, bannerFile, true);
        } else {
            requestRemoteImageDownload(imageSource, bannerFile);
        }
    }

    private void requestRemoteImageDownload(final String imageSource, final File bannerFile) {
        ChannelHttpAction.downloadFile(imageSource, bannerFile.getAbsolutePath(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> kv, String flag) {
                // Drops the response if the banner was dismissed, or a different source was shown,
                // while the download ran.
                if (dialog == null || !imageSource.equals(currentImageSource)) {
                    return;
                }
                // Only the flag "200" counts as a successful download; any other flag closes the
                // banner.
                if (!"200".equals(flag)) {
                    onImageLoadFailed("download banner image failed: " + imageSource);
                    return;
                }
                decodeBannerImageAsync(imageSource, bannerFile, false);
            }
        });
    }

    private void decodeBannerImageAsync(final String imageSource, String filePath) {
        decodeBannerImageAsync(imageSource, new File(filePath), false);
    }

    /**
     * The size limits are read before switching threads, so the pool thread only decodes. The
     * result is posted back to the main handler, because views and the dialog must be touched on
     * the UI thread.
     */
    private void decodeBannerImageAsync(final String imageSource, final File bannerFile, final boolean canRetryRequest) {
        final Activity context = BGSession.getMainActivity();
        final int maxWidth = getBannerMaxWidth(context);
        final int maxHeight = getBannerMaxHeight(context);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampledBitmap(bannerFile.getAbsolutePath(), maxWidth, maxHeight);
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // A bitmap that arrives after the banner was dismissed or replaced is
                        // recycled right away instead of being kept.
                        if (dialog == null || bannerImageView == null || !imageSource.equals(currentImageSource)) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            return;
                        }

                        // A null bitmap covers a missing file, an unreadable header and a decode
                        // exception.
                        if (bitmap == null) {
                            if (canRetryRequest) {
                                // The cached file could not be decoded: drop it and download again
                                bannerFile.delete();
                                requestRemoteImageDownload(imageSource, bannerFile);
                            } else {
                                onImageLoadFailed("decode banner image failed: " + bannerFile.getAbsolutePath());
                            }
                            return;
                        }

                        bannerImageView.setImageBitmap(bitmap);
                        showFullscreenDialog(context);
                    }
                });
            }
        });
    }

    private void showFullscreenDialog(Activity activity) {
        if (dialog == null || dialog.isShowing()) return;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(getDialogSystemUiVisibility(activity));
            window.setWindowAnimations(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
        }

        dialog.show();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    private int getDialogSystemUiVisibility(Activity activity) {
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return visibility;
    }

    /**
     * Decodes in two passes. The first pass reads only the image bounds, so no pixels are
     * allocated; non-positive sizes mean the file is not a decodable image. The second pass
     * decodes with the computed sample size. Any failure returns null.
     */
    private Bitmap decodeSampledBitmap(String filePath, int maxWidth, int maxHeight) {
        try {
            File imageFile = new File(filePath);
            if (!imageFile.exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inDither = true;

            return BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            ITXLog.e("decode banner image error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps doubling the sample size while both halved dimensions, divided by it, still reach the
     * limits. Example: a 4000x4000 image with limits 950x1800 has halves of 2000x2000. At 1, both
     * 2000 >= 1800 and 2000 >= 950, so it becomes 2. At 2, 1000 < 1800, so it stops. The image
     * decodes at about 2000x2000, and the ImageView's max size scales it down on screen.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int realHeight = options.outHeight;
        int realWidth = options.outWidth;

        int inSampleSize = 1;
        if (realHeight > maxHeight || realWidth > maxWidth) {
            int halfHeight = realHeight / 2;
            int halfWidth = realWidth / 2;
            while ((halfHeight / inSampleSize) >= maxHeight && (halfWidth / inSampleSize) >= maxWidth) {
                inSampleSize *= 2;
            }
        }
        return Math.max(inSampleSize, 1);
    }

    private String normalizeLocalPath(String imageSource) {
        if (imageSource.startsWith("file://")) {
            return imageSource.substring(7);
        }
        return imageSource;
    }

    /**
     * Cache files live under channel_banner in the app cache directory and are named from the MD5
     * of the source, so the same URL always maps to the same file.
     */
    private File getCacheFile(String imageSource) {
        File cacheDir = new File(BGSession.getApplicationContext().getCacheDir(), "channel_banner");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, "channel_banner_" + BGHttp.stringToMD5(imageSource));
    }

    /**
     * A zero-length file counts as not cached.
     */
    private boolean hasLocalCache(File imageFile) {
        return imageFile.exists() && imageFile.length() > 0;
    }

    /**
     * The banner may use 88% of the width in portrait and 92% in landscape; for a 1080-pixel-wide
     * portrait screen that is (int)(1080 * 0.88) = 950.
     */
    private int getBannerMaxWidth(Activity context) {
        int deviceWidth = BGDeviceHelper.deviceWidth(context);
        return BGDeviceHelper.isPortrait(context)
                ? (int) (deviceWidth * 0.88f)
                : (int) (deviceWidth * 0.92f);
    }

    /**
     * The height limit swaps the percentages: 92% in portrait and 88% in landscape, so a
     * 2400-pixel-tall portrait screen allows 2208.
     */
    private int getBannerMaxHeight(Activity context) {
        int deviceHeight = BGDeviceHelper.deviceHeight(context);
        return BGDeviceHelper.isPortrait(context)
                ? (int) (deviceHeight * 0.92f)
                : (int) (deviceHeight * 0.88f);
    }

    private void onImageLoadFailed(String message) {
        ITXLog.e(message);
        dismiss();
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized ChannelBannerView creator() {
        if (instance == null) {
            instance = new ChannelBannerView();
        }
        return instance;
    }

    private class ChannelBannerDialog extends Dialog {
        public ChannelBannerDialog(Activity activity, View view) {
            super(activity, BGUIHelper.styleID("os_fullscreen_overlay_dialog"));
            setContentView(view);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Since the dialog is not cancelable, the back key is routed to the view's dismiss instead
         * of closing only the dialog.
         */
        @Override
        public void onBackPressed() {
            ChannelBannerView.this.dismiss();
        }
    }

    private static ChannelBannerView instance;
}
