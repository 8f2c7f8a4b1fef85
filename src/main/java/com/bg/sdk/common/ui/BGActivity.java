/*
 * Hosts a web page with a timer on the main handler. The overridden finish is the single exit
 * point, reached from the close button, the timer and the back key; it always cancels the timer
 * and sets the elapsed time as the result.
 */
package com.bg.sdk.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

import java.util.Map;

/**
 * Mini game page started from the mini-game float view with "game_config" (url, duration in
 * seconds). It closes when the duration is used up and returns the play time in seconds as "time".
 */
public class BGActivity extends Activity {
    private long startTime;
    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(BGUIHelper.layoutID("biguo_mini_game_view"));
        // The starter must put a map with "url" and a numeric "duration" in seconds into this
        // extra.
        Map<String, Object> config = (Map<String, Object>) getIntent().getSerializableExtra("game_config");

        WebView webView = findViewById(BGUIHelper.ID("bg_mini_game_webview"));
        BGWebHelper.setUpWebConfig(webView);
        webView.loadUrl(String.valueOf(config.get("url")));
        findViewById(BGUIHelper.ID("bg_btn_mini_game_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startTime = System.currentTimeMillis();
        // Seconds become ms: a duration of "90" gives 90000 ms before timeUp finishes the page.
        BGSession.getMainHandler().postDelayed(timeUp, Long.parseLong(config.get("duration").toString()) * 1000);
    }

    @Override
    public void finish() {
        // Removing the callback stops a pending timeUp from calling finish again after the user
        // has closed the page.
        BGSession.getMainHandler().removeCallbacks(timeUp);
        // Whole seconds, rounded down: 59999 ms of play gives 59.
        setResult(RESULT_OK, new Intent().putExtra("time", (System.currentTimeMillis() - startTime) / 1000));
        super.finish();
    }
}
