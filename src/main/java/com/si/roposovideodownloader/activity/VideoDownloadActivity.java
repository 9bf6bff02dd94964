/*
 * Takes a video page link from the user, typed or pasted from the clipboard, and checks it in
 * order: that it is not empty, that it has the expected https prefix, and that the network works.
 * It then fetches the page, reads the video address from its meta tags and saves the video in one
 * external-storage folder. Finally it opens the player with the saved path. Each button's action,
 * and the back action, runs only inside the interstitial helper's callback, never directly in
 * onClick. The folder, file, videoName and dialog fields are shared between onCreate, the download
 * task and startDownload. onCreate must set the folder before any download runs.
 */
package com.si.roposovideodownloader.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.si.roposovideodownloader.AdUtils.AdmobGeneral;
import com.si.roposovideodownloader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VideoDownloadActivity extends AppCompatActivity {

    EditText etURL;
    ImageView close;
    ImageView openRoposo;
    ImageView pasteLink;
    ImageView downloadVideo;

    ClipboardManager clipboard;

    /**
     * folder is set once in onCreate and read by every download; file is reassigned to the new
     * target path on each download.
     */
    File folder, file;

    /**
     * Progress dialog of the current download: onPreExecute replaces any earlier one and
     * onPostExecute dismisses it.
     */
    Dialog dialog;

    /**
     * Name of the latest download, written on the background thread in doInBackground and read on
     * the UI thread in onPostExecute to build the player's path.
     */
    String videoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roposo_download);

        // The native ad frame is sized to the full display width and half its height, e.g. a
        // 1080x2160 display gives a 1080x1080 frame.
        Display display = getWindowManager().getDefaultDisplay();

        Point displayP = new Point();
        display.getSize(displayP);

        int displayWidth = displayP.x;
        int displayHeight = displayP.y/2;

        FrameLayout frameLayout = findViewById(R.id.admobNativeLarge);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
        AdmobGeneral.getInstance().loadAdmobNativeWithLoader(VideoDownloadActivity.this, frameLayout);

        LinearLayout adView = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(VideoDownloadActivity.this,adView);

        etURL = findViewById(R.id.et_Url);
        close = findViewById(R.id.close);
        openRoposo = findViewById(R.id.open_Roposo);
        pasteLink = findViewById(R.id.paste_link);
        downloadVideo = findViewById(R.id.download_video);

        // Creating the folder here means FileOutputStream later has an existing parent; mkdir
        // creates only the last directory level, not missing parents.
        folder = downloadFolder();
        if (!folder.exists()) {
            folder.mkdir();
        }

        // May be null, which is why the paste callback checks it before reading a clip.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        pasteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {

                        if (clipboard != null) {
                            ClipData clip = clipboard.getPrimaryClip();

                            if (clip != null && clip.getItemAt(0).getText() != null) {
                                // Only the first clip item is read, and it is put into the URL
                                // field as text; a clip without text gets the warning below.
                                ClipData.Item item = clip.getItemAt(0);
                                String pasteData = item.getText().toString();
                                etURL.setText(pasteData);

                                // The clicked button's window token is used to hide the soft
                                // keyboard after pasting.
                                hide_keyboard(v);

                            } else {
                                Toast.makeText(VideoDownloadActivity.this, "Please Check Video URL !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {

                        // Clearing the field means the next download click gets the empty-link
                        // warning until a new link is entered.
                        etURL.setText("");
                    }
                });
            }
        });

        openRoposo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {
                        // Returns null when the package is not installed or has no launcher
                        // activity, which leads to the toast below.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.roposo.android");

                        if (launchIntent != null) {
                            // NEW_TASK starts the other app in its own task rather than stacking
                            // it on this one.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);//null pointer check in case package name was not found
                        } else {
                            Toast.makeText(VideoDownloadActivity.this, "Application not installed !", Toast.LENGTH_SHORT).show();

                        }

                    }
                });
            }
        });

        downloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdmobGeneral.getInstance().displayAdmobInterstitial(VideoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
                    @Override
                    public void callbackCall() {
                        // The text is read when the ad callback runs, so it reflects the field at
                        // that moment.
                        String link = etURL.getText().toString();

                        // Checks run in order: empty text, then link shape, then the network
                        // check, which waits for a ping process to exit and so runs on its own
                        // thread, handing its answer back to the UI thread.
                        if (link.isEmpty()) {
                            Toast.makeText(VideoDownloadActivity.this, "Enter Video Link...", Toast.LENGTH_SHORT).show();
                        } else if (!checking_url(link)) {
                            Toast.makeText(VideoDownloadActivity.this, "Enter Valid URL Link !", Toast.LENGTH_SHORT).show();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final boolean connected = checking_Connection(VideoDownloadActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!connected) {
                                                Toast.makeText(VideoDownloadActivity.this, "No Internet Connection Found !", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // A fresh task object is made per download, since an
                                                // AsyncTask instance can be executed only once.
                                                new DownloadVideoURL().execute(link);
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
            }
        });

    }

    /**
     * Fetches the page, finds the video address and writes the file, all in doInBackground, which
     * returns the file name only when the file was saved; onPostExecute then opens the player with
     * the saved path, or reports the failure and keeps this screen.
     */
    public class DownloadVideoURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Any dialog left from an earlier run is dismissed first, so at most one progress
            // dialog is held in the field.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(VideoDownloadActivity.this);

            LayoutInflater inflater = LayoutInflater.from(VideoDownloadActivity.this);
            View view = inflater.inflate(R.layout.dialog_progress, null);

            // Not cancelable, so the user cannot dismiss it while the download is still running.
            dialog.setCancelable(false);
            dialog.setContentView(view);

            // Skipping show while the activity is finishing avoids attaching a window to a screen
            // that is closing.
            if (!dialog.isShowing() && !isFinishing()) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            Document doc = null;
            try {
                // A failed request or malformed URL leaves doc null; the select below then throws
                // NullPointerException, which is caught and leads to a null result.
                doc = Jsoup.connect(urls[0]).get();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // The millisecond timestamp gives each download its own name, e.g.
            // RoposoVideo_<millis>.mp4.
            videoName = "RoposoVideo_" + System.currentTimeMillis() + ".mp4";
            // This is the same path startDownload builds from the folder and videoName.
            file = new File(folder.getAbsolutePath(), videoName);

            Log.d("---------", file.getAbsolutePath());

            try {
                // Uses the last og:video tag's content, falling back to og:video:url when that is
                // empty; if no matching tag exists, last() returns null and the
                // NullPointerException is caught below.
                String videoUrl = doc.select("meta[property=\"og:video\"]").last().attr("content");
                if (videoUrl == null || videoUrl.equals("")) {
                    videoUrl = doc.select("meta[property=\"og:video:url\"]").last().attr("content");
                }

                Log.e("onPostExecute: ", videoUrl);
                // An empty address skips the download and falls through to the null return.
                if (!videoUrl.equals("")) {

                    try {
                        // The name is returned only when startDownload reports the whole stream
                        // written; a false result also ends in null.
                        if (startDownload(videoUrl, folder.getAbsolutePath(), VideoDownloadActivity.this,videoName)) {
                            return videoName;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is closed before either outcome is reported.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Null covers every failure: page fetch, missing meta tag, empty address or a stream
            // error.
            if (s == null) {
                Toast.makeText(VideoDownloadActivity.this, "Video Download Failed !", Toast.LENGTH_SHORT).show();
                return;
            }
            etURL.setText("");
            Toast.makeText(VideoDownloadActivity.this, "Video Downloaded Successfully...", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(VideoDownloadActivity.this, VideoViewActivity.class);
            // Rebuilt from the folder and videoName, this matches the file startDownload wrote.
            intent.putExtra("videopath", folder.getAbsolutePath() + "/"+videoName );
            Log.d("-----d--", folder.getAbsolutePath() + "/"+videoName );
            startActivity(intent);
            // This screen is closed once the player starts, so back from the player does not
            // return to it.
            finish();
        }
    }

    /** The one folder that downloads are saved in and the downloads list reads. */
    static File downloadFolder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RoposoVideo");
    }

    /**
     * Returns true only when the link contains the fixed https prefix somewhere. The contains test
     * is a quick pre-filter. Dots in the pattern are regex wildcards, so they match any character.
     * For example, a link starting with that https prefix passes, while the same link with http
     * fails.
     */
    private boolean checking_url(String link) {
        boolean check = false;

        if (link.contains("roposo.com")) {
            Pattern p = Pattern.compile("https://www.roposo.com/");
            Matcher m = p.matcher(link);
            if (m.find()){
                System.out.println("Found value: " + m.group(0));
                check = true;
            } else {
                System.out.println("NO MATCH");
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * True only when the active network is Wi-Fi or mobile and one ping succeeds. No active
     * network, or any other network type, gives false. It blocks until ping exits, so callers run
     * it off the UI thread.
     */
    public static boolean checking_Connection(Context context)
    {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return check_Net();
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                return check_Net();
        }
        return false;
    }

    /**
     * Exit status 0 means the single ping got a reply; a nonzero status, a failure to start the
     * process or an interrupt leaves false.
     */
    private static boolean check_Net() {
        boolean flag = false;
        try {
            Process pingProcess = Runtime.getRuntime().exec("ping -c 1 google.com");
            int exitValue = pingProcess.waitFor();
            if (exitValue == 0)
                flag = true;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Any failure from the input method service is logged and ignored.
     */
    private void hide_keyboard(View mView) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the URL into fileName under myFolder and returns true once all of it is written. Any
     * exception is caught and logged and gives false; both streams are closed either way.
     */
    public boolean startDownload(String video_api, String myFolder,final Context context, String fileName) {

        // myFolder plus "/" and fileName give the target path.
        File videofile = new File(myFolder + "/", fileName);
        Log.d("-d-", videofile.getAbsolutePath());

        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(video_api);
            URLConnection connection = url.openConnection();
            connection.connect();

            // URLConnection reports -1 when the server sends no length.
            int fileLength = connection.getContentLength();

            // url.openStream() opens a second connection for the body; the first connection is
            // used only for the length.
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(videofile);

            // Chunks of up to 1 KB are read and each chunk is written straight to the file.
            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;

                // The logged percentage is computed in long arithmetic before the int cast, e.g.
                // 512000 of 1024000 bytes gives 50.
                Log.d("--------", "" + (int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // Flushed before true is returned; the finally block then closes both streams.
            output.flush();
            return true;

        } catch (Exception e) {
            Log.d(" ----", e.getMessage());
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
                Log.d(" ----", e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Back goes to StartActivity and closes this screen, but only after the interstitial
        // callback runs.
        AdmobGeneral.getInstance().displayAdmobInterstitial(VideoDownloadActivity.this, new AdmobGeneral.AdmobCallback() {
            @Override
            public void callbackCall() {

                Intent intent = new Intent(VideoDownloadActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
