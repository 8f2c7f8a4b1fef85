// Stand-in for the Facebook SDK ShareDialog: posts the content at once as the current user and
// returns the post id like the Facebook share screen (activity result → CallbackManager → callback).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {

    public enum Mode {
        /**
         * The SDK's Mode also has NATIVE, WEB and FEED.
         */
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
            } else {
                callback.onCancel();
            }
        });
    }

    // Link and photo contents can both be shown here (there is no app to require).
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /**
     * The mode argument is ignored here, whereas the SDK uses it to choose the share screen.
     */
    public void show(ShareContent content, Mode mode) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        String postId = (token == null ? "0" : token.getUserId()) + "_"
                + Math.abs(UUID.nameUUIDFromBytes((content + ":" + System.currentTimeMillis()).getBytes()).getMostSignificantBits());
        CallbackManagerImpl.finishWithResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("post_id", postId));
    }
}
