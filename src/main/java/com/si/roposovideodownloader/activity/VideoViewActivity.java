/*
 * Plays the video whose path comes in the "videopath" extra and lets the user delete or share it.
 * The path is wrapped in a content URI from the app's FileProvider, whose authority is the package
 * name plus ".provider", for both playback and sharing. Delete and share run only inside the
 * interstitial callback, and delete first asks for confirmation. Both back and delete open the
 * downloads list and close this screen.
 */
package com.si.roposovideodownloader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.si.roposovideodownloader.AdUtils.AdmobGeneral;
import com.si.roposovideodownloader.R;

import java.io.File;

public class VideoViewActivity extends AppCompatActivity {

    VideoView videoView;
    ImageView delete,share;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        videoView = findViewById(R.id.videoplay);
        delete = findViewById(R.id.deletevideo);
        share = findViewById(R.id.sharevideo);

        // The extra must be set: a missing one gives null, and new File(null) throws
        // NullPointerException.
        path = getIntent().getStringExtra("videopath");
        final File file= new File(path);

        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        Uri videoUri = FileProvider.getUriForFile(VideoViewActivity.this,
                getApplicationContext().getPackageName() + ".provider", file);

        Log.d("-----", path);

        videoView.setVideoURI(videoUri);
        // Playback starts at once; the controller attached below adds the seek and pause controls.
        videoView.start();

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoViewActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {

                        new AlertDialog.Builder(VideoViewActivity.this)
                                .setTitle("Delete Video..!!")
                                .setMessage("You want to delete this video?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The list screen opens next whether or not the delete
                                        // succeeded.
                                        file.delete();

                                        Intent intent = new Intent(VideoViewActivity.this, MyRoposoDownloadActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).setNegativeButton("No", null).show();
                    }
                });
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoViewActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {

                        // Installs a VM policy built with no options, replacing whatever policy
                        // was set before.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // NEW_TASK lets the chooser's target start in its own task.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri shareUri = FileProvider.getUriForFile(
                                VideoViewActivity.this,
                                getApplicationContext().getPackageName() + ".provider",
                                file);

                        // The same provider URI used for playback is sent as the shared stream.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                        startActivity(Intent.createChooser(shareIntent, "Send Video to..."));

                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped when the screen leaves view; onResume starts it again on return.
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onBackPressed() {

        AdmobGeneral.getInstance().displayAdmobInterstitial(VideoViewActivity.this, new AdmobGeneral.AdmobCallback() {
            @Override
            public void callbackCall() {

                // Back goes to the downloads list rather than the previous screen, and this one is
                // closed.
                Intent intent = new Intent(VideoViewActivity.this, MyRoposoDownloadActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
