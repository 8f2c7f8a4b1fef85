// Stand-in for androidx.activity's PickVisualMediaRequest (an AAR, not usable from Maven here): a
// photo-picker launch with its media type, ImageAndVideo unless set (see ActivityResultContracts).
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public class PickVisualMediaRequest {
    private ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType =
            ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;

    public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
        return mediaType;
    }

    public static class Builder {
        private final PickVisualMediaRequest request = new PickVisualMediaRequest();

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            request.mediaType = mediaType;
            return this;
        }

        /**
         * Returns one shared object, so a later setMediaType changes requests already built;
         * androidx builds a new request each time.
         */
        public PickVisualMediaRequest build() {
            return request;
        }
    }
}
