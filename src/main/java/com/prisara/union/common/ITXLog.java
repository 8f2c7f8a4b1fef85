package com.prisara.union.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bg.sdk.common.BGSession;

public class ITXLog {

    private static final String TAG = "ITXSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BGSession.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
