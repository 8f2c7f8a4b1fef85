// Stand-in for androidx.credentials' GetCredentialResponse (an AAR, not usable from Maven here).
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
