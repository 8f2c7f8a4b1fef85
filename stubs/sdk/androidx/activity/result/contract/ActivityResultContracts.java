// Stand-in for androidx.activity's ActivityResultContracts (an AAR, not usable from Maven here):
// the multi-pick photo/video contract. It opens the system content picker (ACTION_GET_CONTENT,
// images only or images and videos, multiple allowed) and answers the picked URIs (data and
// ClipData), at most maxItems, or an empty list when the pick was cancelled.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.PickVisualMediaRequest;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultContracts {

    public static class PickMultipleVisualMedia extends ActivityResultContract<PickVisualMediaRequest, List<Uri>> {
        private final int maxItems;

        /**
         * No check on maxItems here; androidx requires it to be greater than one.
         */
        public PickMultipleVisualMedia(int maxItems) {
            this.maxItems = maxItems;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            // ACTION_GET_CONTENT is always used here; androidx prefers the system photo picker
            // where the device has one and otherwise falls back to a document picker.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (input.getMediaType() instanceof PickVisualMedia.ImageOnly) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            return intent;
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            List<Uri> uris = new ArrayList<>();
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return uris;
            }
            if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            ClipData clipData = intent.getClipData();
            for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
            return uris.size() > maxItems ? new ArrayList<>(uris.subList(0, maxItems)) : uris;
        }
    }

    public static class PickVisualMedia {

        public interface VisualMediaType {
        }

        public static class ImageOnly implements VisualMediaType {
            public static final ImageOnly INSTANCE = new ImageOnly();

            private ImageOnly() {
            }
        }

        public static class ImageAndVideo implements VisualMediaType {
            public static final ImageAndVideo INSTANCE = new ImageAndVideo();

            private ImageAndVideo() {
            }
        }
    }
}
