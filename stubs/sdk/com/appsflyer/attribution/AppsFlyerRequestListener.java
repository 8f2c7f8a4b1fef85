// Stand-in for the AppsFlyer SDK request listener (result of start/logEvent).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String description);
}
