/*
 * The example game's Application (the host app's part of appInit, and no more).
 */
package com.briromex.example;

import android.app.Application;

import com.prisara.union.ITXUnionSDK;

public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // appInit runs here, in Application.onCreate, once per process and before any activity of
        // the app is created.
        ITXUnionSDK.appInit(this);
    }
}
