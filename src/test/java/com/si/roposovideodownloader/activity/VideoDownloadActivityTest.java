/*
 * Drives VideoDownloadActivity against a local HTTP server that serves pages carrying og:video
 * tags and a small video body. setUp registers the pages, starts the server and creates the
 * activity. The tests cover clipboard paste and clear, opening the other app, downloads that
 * succeed or fail, input and network checks, and back. Downloads finish off the UI thread, so
 * idleUntil polls while draining the main looper.
 */
package com.si.roposovideodownloader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.si.roposovideodownloader.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadActivityTest {

    /**
     * The body served as the video. A successful download must save exactly these bytes.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 1, 2, 3, 4};

    private HttpServer server;
    private VideoDownloadActivity activity;
    private EditText url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base uses the port that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/video.mp4", VIDEO);
        serve("/og", ("<meta property=\"og:video\" content=\"" + base + "/video.mp4\">").getBytes());
        serve("/none", "<p>no video here</p>".getBytes());
        // Points at a path with no context, which the server answers with 404, so the page parses
        // but the video fetch fails.
        serve("/lost", ("<meta property=\"og:video\" content=\"" + base + "/missing.mp4\">").getBytes());
        // The empty og:video content comes first, so a download only succeeds if og:video:url is
        // then used.
        serve("/ogurl", ("<meta property=\"og:video\" content=\"\">"
                + "<meta property=\"og:video:url\" content=\"" + base + "/video.mp4\">").getBytes());
        server.start();
        activity = Robolectric.setupActivity(VideoDownloadActivity.class);
        url = activity.findViewById(R.id.et_Url);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // The length sent is the exact body size; closing the exchange ends the response so
            // the client's read completes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, freeing the port before the next test binds a new
        // one.
        server.stop(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void pasteTakesTheClipboardLinkOrWarnsWhenEmpty() {
        // With nothing on the clipboard, paste warns and leaves the field untouched.
        click(R.id.paste_link);
        assertEquals("Please Check Video URL !", ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A URI clip holds no text, so paste shows a second toast and still leaves the field
        // empty.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://media/1")));
        click(R.id.paste_link);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", url.getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.roposo.com/v/1"));
        click(R.id.paste_link);
        assertEquals("https://www.roposo.com/v/1", url.getText().toString());

        click(R.id.close);
        assertEquals("", url.getText().toString());
    }

    @Test
    public void openAppStartsItsLauncherOrWarnsWhenMissing() {
        click(R.id.open_Roposo);
        assertEquals("Application not installed !", ShadowToast.getTextOfLatestToast());

        // Registers a launcher activity for the package so the package manager reports the app as
        // installed. The started intent must carry NEW_TASK.
        ComponentName main = new ComponentName("com.roposo.android", "com.roposo.android.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        click(R.id.open_Roposo);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Polls at most 200 times at 50 ms (about 10 s), running posted main-thread work after each
     * sleep. It returns early once done holds. It never fails on its own: a timeout shows up in
     * the assertions that follow.
     */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void download(String link) throws InterruptedException {
        url.setText(link);
        click(R.id.download_video);
        // Finishes when the player start is recorded or the failure toast appears. peek keeps the
        // intent for assertDownloads.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || "Video Download Failed !".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertDownloads(String page) throws Exception {
        download("http://127.0.0.1:" + server.getAddress().getPort() + page + "?from=https://www.roposo.com/v");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("videopath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RoposoVideo"), video.getParentFile());
        // The saved name is RoposoVideo_ followed by digits, inside the RoposoVideo folder checked
        // above.
        assertTrue(video.getName().matches("RoposoVideo_\\d+\\.mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(video.toPath()));
        assertEquals("Video Downloaded Successfully...", ShadowToast.getTextOfLatestToast());
        // A successful download closes the screen after handing the file to the player.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadSavesTheOgVideo() throws Exception {
        assertDownloads("/og");
    }

    @Test
    public void downloadFallsBackToOgVideoUrl() throws Exception {
        assertDownloads("/ogurl");
    }

    @Test
    public void downloadReportsFailureAndStaysWithoutPlayer() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The cases are: a page without a tag, a tag pointing at a missing file, and text that
        // only contains a link. The link is passed as the assertion message so a failure names its
        // case.
        for (String link : new String[] {base + "/none?from=https://www.roposo.com/v",
                base + "/lost?from=https://www.roposo.com/v", "see https://www.roposo.com/v/1"}) {
            // Clears earlier toasts so a failure toast left from the previous case cannot end
            // idleUntil early.
            ShadowToast.reset();
            download(link);
            assertEquals(link, "Video Download Failed !", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void downloadRefusesEmptyInvalidOrOffline() throws Exception {
        click(R.id.download_video);
        assertEquals("Enter Video Link...", ShadowToast.getTextOfLatestToast());

        // Plain http is refused before any network use.
        url.setText("http://www.roposo.com/v/1");
        click(R.id.download_video);
        assertEquals("Enter Valid URL Link !", ShadowToast.getTextOfLatestToast());

        url.setText("https://www.roposo.com/v/1");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check that runs off the UI thread reports offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.download_video);
        // The ping runs off the UI thread, so its answer comes after the click returns.
        assertEquals("Enter Valid URL Link !", ShadowToast.getTextOfLatestToast());
        // Three toasts: empty, invalid, then the offline message.
        idleUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("No Internet Connection Found !", ShadowToast.getTextOfLatestToast());
        // None of the refused inputs starts the player.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backReturnsToStart() {
        activity.onBackPressed();
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
