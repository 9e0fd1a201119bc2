package com.pelmebex.doubleball.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.advertisement.SplashAdController;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.kaijiangqixingcai.MainActivity;

/**
 * The launcher: shows the splash (default or self ad) that SplashAdController picks, then opens
 * MainActivity. ActivityBase reopens it with extra "home" = true after more than 10 minutes in
 * the background; then it only shows the splash and finishes, back to the page underneath.
 */
public class SplashActivity extends ActivityBase {
    private SplashAdController controller;
    private boolean home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleGone();
        setEnableGesture(false);
        home = getIntent().getBooleanExtra("home", false);
        // Shown until a splash ad puts its own view up (the default splash shows only this).
        setContentView(R.layout.splash_default);
        controller = new SplashAdController(this);
        controller.start();
    }

    /** Puts the splash view on screen. */
    public void show(View view) {
        container.removeAllViews();
        setContentView(view);
    }

    public void goToMain() {
        if (!home) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onDestroy() {
        controller.destroy();
        super.onDestroy();
    }
}
