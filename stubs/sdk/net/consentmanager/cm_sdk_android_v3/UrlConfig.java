// Stand-in for the consentmanager CMP SDK (v3) UrlConfig: which CMP and for which app (the
// stand-in's layer has one language).
package net.consentmanager.cm_sdk_android_v3;

public class UrlConfig {

    final String id;
    final String domain;
    final String appName;

    public UrlConfig(String id, String domain, String language, String appName) {
        this.id = id;
        this.domain = domain;
        this.appName = appName;
    }
}
