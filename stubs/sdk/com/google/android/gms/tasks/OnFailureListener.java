// Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks, not served on Maven Central).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
