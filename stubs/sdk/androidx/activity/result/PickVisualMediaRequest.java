// Stand-in for androidx.activity's PickVisualMediaRequest (an AAR, not usable from Maven here): a
// photo-picker launch; ImageAndVideo is the only media type here (see ActivityResultContracts).
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public class PickVisualMediaRequest {

    public static class Builder {
        private final PickVisualMediaRequest request = new PickVisualMediaRequest();

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            return this;
        }

        public PickVisualMediaRequest build() {
            return request;
        }
    }
}
