// Stand-in for androidx.credentials' GetCredentialRequest (an AAR, not usable from Maven here): the
// credential options asked.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public class GetCredentialRequest {
    final List<CredentialOption> credentialOptions = new ArrayList<>();

    public static class Builder {
        private final GetCredentialRequest request = new GetCredentialRequest();

        public Builder addCredentialOption(CredentialOption option) {
            request.credentialOptions.add(option);
            return this;
        }

        /**
         * Build accepts an empty option list here; androidx.credentials rejects a request with no
         * options.
         */
        public GetCredentialRequest build() {
            return request;
        }
    }
}
