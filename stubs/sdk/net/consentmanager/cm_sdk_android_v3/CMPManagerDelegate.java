// Stand-in for the consentmanager CMP SDK (v3) delegate: consent layer events.
package net.consentmanager.cm_sdk_android_v3;

import java.util.Map;

public interface CMPManagerDelegate {

    void didReceiveConsent(String consent, Map<String, ?> jsonObject);

    void didShowConsentLayer();

    void didCloseConsentLayer();

    void didReceiveError(String error);
}
