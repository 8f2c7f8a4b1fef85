// Stand-in for androidx.credentials' NoCredentialException (an AAR, not usable from Maven here):
// no credential matches the request.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {

    public NoCredentialException(String message) {
        super(message);
    }
}
