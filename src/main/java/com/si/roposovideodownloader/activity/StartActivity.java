/*
 * Asks for external storage write access when it is not yet granted, then wires the two buttons.
 * Both buttons go through open(), which passes the interstitial step and starts the chosen screen
 * only from its callback.
 */
package com.si.roposovideodownloader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.si.roposovideodownloader.AdUtils.AdmobGeneral;
import com.si.roposovideodownloader.R;

/**
 * Launcher screen: opens the download screen or the list of downloaded videos. The download writes
 * to external storage, so the permission is asked for here.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its answer is not awaited. The buttons work whether
            // or not the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        findViewById(R.id.start_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(VideoDownloadActivity.class);
            }
        });

        findViewById(R.id.my_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyRoposoDownloadActivity.class);
            }
        });
    }

    /**
     * The screen class is final so the anonymous callback can capture it. The launcher finishes
     * after starting the next screen, and the back handlers of that screen start a fresh
     * StartActivity rather than returning to this one.
     */
    private void open(final Class<?> screen) {
        AdmobGeneral.getInstance().displayAdmobInterstitial(StartActivity.this, new AdmobGeneral.AdmobCallback() {
            @Override
            public void callbackCall() {
                startActivity(new Intent(StartActivity.this, screen));
                finish();
            }
        });
    }
}
