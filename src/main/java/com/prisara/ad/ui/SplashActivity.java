/*
 * Shows a full-screen splash ad through ITXAdUnionSDK and leaves once the ad reports code 100002
 * or 100004. onCreate sets up a borderless, cutout-aware window, inflates the layout and starts
 * the ad. The listener sends those codes to goMainActivity, which the isFinish flag lets act only
 * once. The next screen is found at runtime: the code queries this package's ACTION_MAIN
 * activities and takes the first one that is not the task's top activity. Permission results are
 * forwarded to the ad SDK.
 */
package com.prisara.ad.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.ad.ITXAdUnionSDK;
import com.prisara.ad.listener.ITXAdListener;

import java.util.List;

/**
 *   默认开屏容器
 */
public class SplashActivity extends Activity {

     /**
      * Starts false for each new instance and is only set by goMainActivity.
      */
     boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Short-edges mode lets the layout draw into the display cutout area in portrait and
        // landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        setContentView(BGUIHelper.layoutID("biguo_ad_splash_view"));
        Window window = getWindow();
        View decor = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION //布局延伸到导航栏区域
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //布局延伸到状态栏区域
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键(导航栏)
                | View.SYSTEM_UI_FLAG_FULLSCREEN;    //隐藏状态栏，并且当前布局会显示在状态栏的位置(沉浸)
        // Immersive sticky keeps the status and navigation bars hidden: a swipe shows them for a
        // moment and they then hide again without clearing these flags.
        decor.setSystemUiVisibility(option);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadSplash();
    }

    private void loadSplash() {
        BGLog.e("使用默认开屏");
        ITXAdUnionSDK.doSplash(this, new ITXAdListener() {
            @Override
            public void onAdEvent(int code, String msg) {
                // Any other code is ignored, so the splash stays on screen until one of these two
                // arrives.
                if (code == 100002 || code == 100004) {
                    goMainActivity();
                }
            }
        });
    }

    private void goMainActivity() {
        // Both leaving codes may arrive, so the flag makes the next activity start once and finish
        // run once. With no main activity found the splash only finishes.
        if (isFinish) return;
        isFinish = true;
        Class mainClass = getMainClassActivity();
        if (mainClass != null) startActivity(new Intent(this, mainClass));
        finish();
    }

    /**
     * 动态获取入口activity,避免有两个入口activity
     */
    private Class getMainClassActivity() {
        // No launcher category is added, so any activity in this package that declares ACTION_MAIN
        // counts as a match.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        //包名名字
        intent.setPackage(getPackageName());

        try {
            //获取当前的activity名
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The top activity of the current task is taken to be this splash; if the task list is
            // empty, get(0) throws, the catch handles it and the method returns null.
            ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
            String activityName = cn.getClassName();
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            for (ResolveInfo info : activities) {
                BGLog.e("[activity]" + info.activityInfo.name + "," + info.activityInfo.processName);
                // The first entry in query order whose class name differs wins; for example, with
                // results [SplashActivity, GameActivity] and SplashActivity on top, GameActivity
                // is loaded.
                if (!info.activityInfo.name.equals(activityName)) {
                    BGLog.e("要返回的activity:" + info.activityInfo.name);
                    return Class.forName(info.activityInfo.name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every match equals the top activity or any step threw; the caller then only
        // finishes.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for permissions requested while this activity is in front go to the ad SDK as
        // well as the framework.
        ITXAdUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
