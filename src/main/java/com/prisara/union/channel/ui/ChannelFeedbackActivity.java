/*
 * Shows a full-screen feedback form that collects a text, an email and up to five images, fills in
 * role and server details from the launching Intent, and sends everything to the server. Each
 * picked image is decoded, saved to a cache file, shown as a preview item in llImgView and pushed
 * onto uploadImgStack. uploadImg pops one path and starts its upload, and each upload callback
 * starts the next queued path. The picker callback, the remove buttons, the upload callbacks and
 * submit all share imgUriMap, imgViewMap, uploadImgStack, uploadImgList and uploadingCount. Back
 * presses are swallowed, so only the close button or a successful submit ends the screen.
 */
package com.prisara.union.channel.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.sysavan.common.util.Screen;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.util.ImgFileUtil;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

public class ChannelFeedbackActivity extends AppCompatActivity {

    private Button btnAddPhoto;
    private Button btnSubmit;
    private TextView tvFeedback;
    private TextView tvEmail;
    private TextView tvServerId;
    private TextView tvServerName;
    private TextView tvRoleId;
    private TextView tvRoleName;
    private TextView tvRoleLevel;
    private LinearLayout llImgView;

    private String email;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;

    /**
     * Maps each picked URI string to the absolute path of its cached copy; its size is the count
     * compared against the limit of five, and only images that were cached successfully get an
     * entry.
     */
    private HashMap<String,String> imgUriMap;
    /**
     * Server URLs of uploaded images that are sent with the feedback; as a set, duplicate URLs
     * collapse into one.
     */
    private Set<String> uploadImgList;
    /**
     * Cached paths waiting to be uploaded; being a stack, the most recently added image is
     * uploaded first.
     */
    private Stack<String> uploadImgStack = null;
    /**
     * Maps a cached path to its preview item so an upload callback can find the views to update,
     * or skip them once the item is removed.
     */
    private HashMap<String,View> imgViewMap;
    /**
     * Counts uploads that have started but whose callback has not yet run; submit waits until this
     * is zero.
     */
    private int uploadingCount;

    private View btnClose;

    /**
     * Toast texts, loaded once by initTip before any handler can show them.
     */
    private String tipImgLimit;
    private String tipEmptyContent;
    private String tipEmptyEmail;
    private String tipWaitForProcess;
    private String tipSubmitError;

    /**
     * 多張圖片選擇，最多 5 張
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), uris -> {
                        // Adds previews until the total reaches five, e.g. with 3 images already
                        // shown and 4 picked, two are added, then the limit toast shows and the
                        // loop stops; URIs already shown are skipped inside addImagePreview.
                        if (!uris.isEmpty()) {
                            ITXLog.d("多張選擇成功，共 " + uris.size() + " 張");
                            for (Uri uri : uris) {
                                if(imgUriMap.size() >= 5){
                                    ITXLog.toast(tipImgLimit);
                                    break;
                                }
                                addImagePreview(uri);
                            }
                            // Starts only the top queued path; the rest follow through the upload
                            // callback chain.
                            uploadImg();
                        } else {
                            ITXLog.d("多張選擇取消");
                        }
                    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The portrait or landscape layout is chosen once, from the orientation at creation time.
        int layoutId = BGDeviceHelper.isPortrait(this)?BGUIHelper.layoutID("os_channel_feedback_portrait_view"):BGUIHelper.layoutID("os_channel_feedback_view");
        setContentView(layoutId);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // API 30 and later hide the status and navigation bars through the insets controller;
        // older versions use the system UI flags. In both cases the bars come back briefly on a
        // swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        // The collections must exist before any picker result or click handler touches them.
        imgUriMap = new HashMap<>();
        uploadImgList = new HashSet<>();
        uploadImgStack = new Stack<>();
        imgViewMap = new HashMap<>();
        initBindView();
        initListener();
        initTip();
        // The intent is read after initBindView, because updateUI writes into the bound TextViews.
        updateUI(getIntent());
        // A callback that is enabled and has an empty body consumes every back press on newer back
        // handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 不執行任何動作
            }
        });
    }

    /**
     * Strings are read from the resources of ITXSession's current activity, not from this one, so
     * that call must return an activity.
     */
    private void initTip() {
        Activity activity = ITXSession.getCurrentActivity();
        Resources resources = activity.getResources();
        this.tipImgLimit = resources.getString(BGUIHelper.stringId("os_feedback_upload_img_limit"));
        this.tipEmptyContent = resources.getString(BGUIHelper.stringId("os_feedback_empty_content"));
        this.tipEmptyEmail = resources.getString(BGUIHelper.stringId("os_feedback_empty_email"));
        this.tipWaitForProcess = resources.getString(BGUIHelper.stringId("os_feedback_submit_wait_for_process"));
        this.tipSubmitError = resources.getString(BGUIHelper.stringId("os_feedback_submit_failure"));
    }

    private void initBindView() {
        btnAddPhoto = findViewById(BGUIHelper.ID("os_channel_btn_add_photo"));
        btnSubmit = findViewById(BGUIHelper.ID("os_channel_btn_submit"));

        btnClose = findViewById(BGUIHelper.ID("os_btn_close"));
        tvFeedback = findViewById(BGUIHelper.ID("os_channel_et_feedback"));

        tvServerId = findViewById(BGUIHelper.ID("os_channel_tv_server_id"));
        tvServerName = findViewById(BGUIHelper.ID("os_channel_tv_server_name"));
        tvRoleId = findViewById(BGUIHelper.ID("os_channel_tv_role_id"));
        tvRoleName = findViewById(BGUIHelper.ID("os_channel_tv_role_name"));
        tvRoleLevel = findViewById(BGUIHelper.ID("os_channel_tv_role_level"));
        tvEmail = findViewById(BGUIHelper.ID("os_channel_tv_email"));
        llImgView = findViewById(BGUIHelper.ID("os_channel_img_layout"));
    }

    private void initListener() {

        // 選擇圖片
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before launching the picker; the picker can still return more images
                // than the remaining slots, which the result callback handles.
                if(imgUriMap.size() >= 5){
                    ITXLog.toast(tipImgLimit);
                    return;
                }
                pickMultipleMediaLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            }
        });

        // 提交
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: non-empty text, then an email containing "@", then no
                // paths left in the upload queue and no upload in flight.
                String feedback = tvFeedback.getText().toString().trim();
                if(feedback.isEmpty()){
                    ITXLog.toast(tipEmptyContent);
                    return;
                }
                email = tvEmail.getText().toString().trim();
                if(email.isEmpty() || !email.contains("@")){
                    ITXLog.toast(tipEmptyEmail);
                    return;
                }
                // This blocks while paths remain queued in uploadImgStack or an upload is in flight.
                if(!uploadImgStack.isEmpty() || uploadingCount > 0){
                    ITXLog.toast(tipWaitForProcess);
                    return;
                }
                // uploadImgList holds the server URLs from successful uploads of the images still
                // shown. Failed images are not sent.
                ChannelHttpAction.feedback(feedback, roleId, roleName, roleLevel, serverId, serverName, email, uploadImgList, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> data, String code) {
                        // On success the form is cleared and the screen closes; the server message
                        // is toasted for every result, and the stored failure text is used when
                        // there is no "msg".
                        if("200".equals(code)) {
                            tvFeedback.setText("");
                            imgUriMap.clear();
                            uploadImgList.clear();
                            finish();
                        }
                        Object msg = data.get("msg");
                        if(msg != null) {
                            ITXLog.toast(msg.toString());
                        }else{
                            ITXLog.toast(tipSubmitError);
                        }
                    }
                });
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Missing extras come back as empty strings. The email is only a prefilled value: submit reads
     * it again from the field.
     */
    private void updateUI(Intent intent) {
        email = getStringExtra(intent,"email");

        roleId = getStringExtra(intent,"role_id");
        roleName = getStringExtra(intent,"role_name");
        roleLevel = getStringExtra(intent,"role_level");

        serverId = getStringExtra(intent,"server_key");
        serverName = getStringExtra(intent,"server_name");

        tvEmail.setText(email);
        tvServerId.setText(Objects.isNull(serverId)?"":serverId);
        tvServerName.setText(Objects.isNull(serverName)?"":serverName);
        tvRoleId.setText(Objects.isNull(roleId)?"":roleId);
        tvRoleName.setText(Objects.isNull(roleName)?"":roleName);
        tvRoleLevel.setText(Objects.isNull(roleLevel)?"":roleLevel);
    }

    private String getStringExtra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        if(value == null){
            value = "";
        }
        return value;
    }

    @Override
    @Deprecated
    public void onBackPressed() {
        // 不執行任何動作
    }

    private void initPickType(){
    }

    private void addImagePreview(Uri uri) {
        // The URI string is the duplicate key, so picking an image that is already cached again
        // adds nothing.
        if(imgUriMap.containsKey(uri.toString())) {
            return;
        }

        // The item is inflated with no parent, so its layout params are set by hand, copying the
        // add button's width and height so all tiles match, plus a 12dp right margin.
        View itemView = LayoutInflater.from(this).inflate(BGUIHelper.layoutID("os_channel_image_item_view"), null);
        ViewGroup.LayoutParams params = btnAddPhoto.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params.width, params.height);
        layoutParams.rightMargin = dpToPx(12);

        itemView.setLayoutParams(layoutParams);

        // 取得 UI 元件
        ImageView imageView = itemView.findViewById(BGUIHelper.ID("os_channel_iv"));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(BGUIHelper.drawableID("os_channel_img_common_preview_border"));

        // 加载并设置 Bitmap
        try {
            // Decodes the full bitmap, shows it, and saves it to a cache file named after the
            // URI's display name. On any exception the view falls back to loading the URI directly
            // and no map entry is made.
            ContentResolver contentResolver = ITXSession.getCurrentActivity().getContentResolver();
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
            imageView.setImageBitmap(bitmap);

            File file = ImgFileUtil.saveBitmapToCache(getFileNameFromUri(this, uri),bitmap);
            imgUriMap.put(uri.toString(),file.getAbsolutePath());
        } catch (Exception e) {
            imageView.setImageURI(uri);
        }

        // This is null when caching failed; it decides below whether the item is queued for
        // upload.
        final String imgPath = imgUriMap.get(uri.toString());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A tap opens the cached file as a black-backed, screen-sized overlay added to
                    // the decor view, and tapping the overlay removes it. Any failure, including
                    // having no cached path, is swallowed and nothing opens.
                    FileInputStream fileInputStream = new FileInputStream(imgPath);
                    Bitmap originalBitmap = BitmapFactory.decodeStream(fileInputStream);
                    fileInputStream.close();

                    ImageView img = new ImageView(ChannelFeedbackActivity.this);
                    img.setImageBitmap(originalBitmap);
                    int[] sizes = Screen.screenSize(ChannelFeedbackActivity.this);
                    ITXLog.d("w:"+sizes[0]+"--h:"+sizes[1]);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sizes[0],sizes[1]);
                    img.setLayoutParams(layoutParams);
                    ViewGroup parent = (ViewGroup)getWindow().getDecorView();
                    parent.addView(img);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewGroup parent = (ViewGroup)getWindow().getDecorView();
                            parent.removeView(img);
                        }
                    });
                    img.setBackgroundColor(Color.BLACK);
                }catch (Exception e){
                }
            }
        });
        // 设置关闭按钮点击事件
        View ivClose = itemView.findViewById(BGUIHelper.ID("os_channel_iv_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the imgViewMap entry gone, a later upload callback for this path starts the
                // next upload without touching the view. An uploaded image's URL is dropped too.
                llImgView.removeView(itemView);
                imgUriMap.remove(uri.toString());
                imgViewMap.remove(imgPath);
                uploadImgStack.remove(imgPath);
                // The tag holds the server URL only after a successful upload; before that it is
                // null and nothing is removed.
                uploadImgList.remove(itemView.getTag());
            }
        });

        View ivUploadError = itemView.findViewById(BGUIHelper.ID("os_channel_iv_upload_error"));
        View ivUploading = itemView.findViewById(BGUIHelper.ID("os_channel_iv_uploading"));

        // The uploading indicator stays visible until this item's upload callback runs. An image
        // that could not be cached shows the error mark and is not queued.
        ivUploading.setVisibility(imgPath == null ? View.GONE : View.VISIBLE);
        ivUploadError.setVisibility(imgPath == null ? View.VISIBLE : View.GONE);

        // 将 item 添加到容器中
        llImgView.addView(itemView, llImgView.getChildCount());
        if(imgPath == null){
            return;
        }

        // Only cached images are queued and registered, so uncached ones never reach uploadImg.
        uploadImgStack.push(imgPath);
        imgViewMap.put(imgPath, itemView);
    }

    private void uploadImg() {
        // An empty stack ends the callback chain.
        if(uploadImgStack.isEmpty()){
            return;
        }
        String filePath = uploadImgStack.pop();
        // The count rises as soon as the path leaves the stack, so submit stays blocked for the
        // whole gap between pop and callback.
        uploadingCount++;
        ChannelHttpAction.uploadImg(filePath,new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                // Decremented before the view lookup, so an upload whose item was removed still
                // releases submit.
                uploadingCount--;
                View itemView = imgViewMap.get(filePath);
                if(itemView == null){
                    uploadImg();
                    return;
                }
                View ivUploadError = itemView.findViewById(BGUIHelper.ID("os_channel_iv_upload_error"));
                View ivUploading = itemView.findViewById(BGUIHelper.ID("os_channel_iv_uploading"));
                ivUploading.setVisibility(View.GONE);
                if(!"200".equals(code)){
                    ivUploadError.setVisibility(View.VISIBLE);
                }else{
                    // On "200" the URL is read from the "data" object; it is added to the submit
                    // set and kept as the item's tag so the remove button can drop it.
                    JSONObject jsonObject = (JSONObject) data.get("data");
                    String imgUrl = jsonObject.optString("url");
                    uploadImgList.add(imgUrl);
                    itemView.setTag(imgUrl);
                }
                // The path was already popped, so this only clears another copy of the same path
                // that is still queued.
                uploadImgStack.remove(filePath);
                // Each callback starts the next path; a new pick made during an upload calls
                // uploadImg again, so more than one upload can be in flight, which uploadingCount
                // tracks.
                uploadImg();
            }
        });
    }

    // 工具方法：dp转px
    private int dpToPx(int dp) {
        // The result is truncated, e.g. 12dp at density 2.75 gives 33px.
        float density = ITXSession.getCurrentActivity().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        if (uri == null) return null;

        String fileName = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {OpenableColumns.DISPLAY_NAME}; // 查詢檔名

        // First asks the content resolver for the display name; a null cursor or empty result
        // leaves fileName null.
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                fileName = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 如果從 OpenableColumns 拿不到檔名，再試試路徑方式（for MediaStore 類）
        if (fileName == null) {
            // A last segment such as "image:42" splits into "image" and "42", and the name is then
            // looked up under the external images table with id 42.
            String path = uri.getLastPathSegment();
            if (path != null && path.contains(":")) {
                String[] parts = path.split(":");
                if (parts.length > 1) {
                    Uri actualUri = Uri.parse("content://media/external/images/media/" + parts[1]);
                    try (Cursor additionalCursor = resolver.query(actualUri, projection, null, null, null)) {
                        if (additionalCursor != null && additionalCursor.moveToFirst()) {
                            int index = additionalCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                            fileName = additionalCursor.getString(index);
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        }

        // Without any name, the current time in milliseconds makes the cache file name distinct.
        return fileName != null ? fileName : ("unknown_file_" + System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
