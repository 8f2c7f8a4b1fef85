// Stand-in for the ad SDK standby helper: whether a standby (return mask) is still in progress.
package com.bg.adsdk.common.standby;

public class BGStandbyHelper {

    private static BGStandbyHelper instance;
    private boolean standby;

    public static BGStandbyHelper getInstance() {
        if (instance == null) {
            instance = new BGStandbyHelper();
        }
        return instance;
    }

    public void setStandby(boolean standby) {
        this.standby = standby;
    }

    public boolean isFinishStandby() {
        return !standby;
    }
}
