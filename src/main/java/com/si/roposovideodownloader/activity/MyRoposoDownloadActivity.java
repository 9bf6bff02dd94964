/*
 * Builds a list of file names from the folder that VideoDownloadActivity.downloadFolder returns. A
 * tap sends that file's absolute path to VideoViewActivity under the "videopath" extra and then
 * closes this screen. Back runs the interstitial step through AdmobGeneral, and only when its
 * callback fires does it start StartActivity and finish.
 */
package com.si.roposovideodownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.si.roposovideodownloader.AdUtils.AdmobGeneral;
import com.si.roposovideodownloader.R;

import java.io.File;

/**
 * Lists the videos saved in the download folder by file name; a tap plays one.
 */
public class MyRoposoDownloadActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can map a list position back to a File. The names
     * array is built index for index from it, so row i is always files[i].
     */
    File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_roposo_download);

        File folder = VideoDownloadActivity.downloadFolder();
        files = folder.listFiles();
        // listFiles gives null when the folder does not exist or cannot be read. An empty array
        // turns that case into an empty list instead of a failure on .length.
        if (files == null) {
            files = new File[0];
        }

        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }

        ListView listView = findViewById(R.id.video_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyRoposoDownloadActivity.this, VideoViewActivity.class);
                intent.putExtra("videopath", files[position].getAbsolutePath());
                startActivity(intent);
                // The list closes here. The player's back button starts a new list, which reads
                // the folder again and so drops a video that was deleted there.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        AdmobGeneral.getInstance().displayAdmobInterstitial(MyRoposoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
            @Override
            public void callbackCall() {

                // Navigation waits for the ad callback. super.onBackPressed is never called, so
                // back always leads to the start screen rather than the previous one.
                Intent intent = new Intent(MyRoposoDownloadActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
