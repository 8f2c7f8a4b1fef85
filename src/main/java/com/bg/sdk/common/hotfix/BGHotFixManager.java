/*
 * Lazily created singleton that records the Application passed to init and keeps it for the rest
 * of the process.
 */
package com.bg.sdk.common.hotfix;

import android.app.Application;

/**
 * Keeps the application for hot fixes; this build has no patch loader.
 */
public class BGHotFixManager {
    private static BGHotFixManager instance;
    private Application application;

    public static BGHotFixManager getInstance() {
        if (instance == null) {
            instance = new BGHotFixManager();
        }
        return instance;
    }

    public void init(Application app) {
        // Stays null until a call passes an application; after that, later calls leave it
        // unchanged.
        if (application == null) {
            application = app;
        }
    }
}
