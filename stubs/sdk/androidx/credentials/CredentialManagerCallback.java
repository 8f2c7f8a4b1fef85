// Stand-in for androidx.credentials' CredentialManagerCallback (an AAR, not usable from Maven here).
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
