// Stand-in for androidx.credentials' GetCredentialException (an AAR, not usable from Maven here).
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {

    protected GetCredentialException(String message) {
        super(message);
    }
}
