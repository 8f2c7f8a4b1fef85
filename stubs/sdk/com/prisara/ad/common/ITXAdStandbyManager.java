// Stand-in for the ad SDK standby manager: follows the current activity; leaving it (stop) starts a
// standby (the return mask), resuming an activity removes the mask (see BGStandbyHelper).
package com.prisara.ad.common;

import com.bg.adsdk.common.standby.BGStandbyHelper;

public class ITXAdStandbyManager {

    private static ITXAdStandbyManager instance;
    private String curClassName;

    public static ITXAdStandbyManager getInstance() {
        if (instance == null) {
            instance = new ITXAdStandbyManager();
        }
        return instance;
    }

    public void updateCurClassName(String className) {
        curClassName = className;
    }

    public void pause(String className) {
        if (className.equals(curClassName)) {
            BGStandbyHelper.getInstance().setStandby(true);
        }
    }

    public void removeMaskView(String className) {
        curClassName = className;
        BGStandbyHelper.getInstance().setStandby(false);
    }
}
