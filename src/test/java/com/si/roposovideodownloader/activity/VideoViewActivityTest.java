/*
 * Opens VideoViewActivity on an empty file in the RoposoVideo folder, passed through the
 * "videopath" extra. The tests check that playback goes through the FileProvider content URI and
 * stops while the screen is hidden. They also check that delete removes the file only after the
 * dialog is confirmed, that share sends the same URI, and that back returns to the list.
 */
package com.si.roposovideodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.si.roposovideodownloader.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    private File video;
    private ActivityController<VideoViewActivity> controller;
    private VideoViewActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots across tests, so every test uses the same storage folder.
        ShadowEnvironment.setExternalStorageDirectory(new File("target/storage").getAbsoluteFile().toPath());
        File folder = new File(Environment.getExternalStorageDirectory(), "RoposoVideo");
        folder.mkdirs();
        // The file is empty; the shadowed VideoView never decodes it, so only its path and URI
        // matter.
        video = new File(folder, "RoposoVideo_1234.mp4");
        video.createNewFile();
        Intent intent = new Intent().putExtra("videopath", video.getAbsolutePath());
        // setup runs create, start and resume, so playback is expected to have started already.
        controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        activity = controller.get();
    }

    private Uri contentUri() {
        // Builds the expected URI with the same authority the app's provider uses. A different
        // authority would make getUriForFile throw.
        return FileProvider.getUriForFile(activity, "com.si.roposovideodownloader.provider", video);
    }

    private void assertOpensList() {
        assertEquals(MyRoposoDownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsTheFileThroughTheProviderAndStopsWhileHidden() {
        ShadowVideoView videoView = shadowOf((VideoView) activity.findViewById(R.id.videoplay));
        assertEquals("content", contentUri().getScheme());
        assertEquals(contentUri().toString(), videoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());

        // Leaving the foreground must stop playback; restart and resume must start it again.
        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, videoView.getCurrentVideoState());
        controller.restart().resume();
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFile() {
        activity.findViewById(R.id.deletevideo).performClick();
        // Cancel must keep the file. Idling runs the posted dialog click handling before the
        // check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.exists());

        activity.findViewById(R.id.deletevideo).performClick();
        // Confirm deletes the file and then opens the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertOpensList();
    }

    @Test
    public void shareSendsTheContentUri() {
        activity.findViewById(R.id.sharevideo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(contentUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backOpensTheList() {
        activity.onBackPressed();
        assertOpensList();
    }
}
