/*
 * Robolectric checks of the launcher and the saved-video list. displayAdmobInterstitial calls its
 * callback straight away, so every navigation can be seen right after the click or back press
 * returns.
 */
package com.si.roposovideodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.si.roposovideodownloader.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndListTest {

    /**
     * getNextStartedActivity consumes the recorded intent, so each call checks the next start. The
     * source screen must also be finishing, because every screen here closes itself when it
     * navigates.
     */
    private static void assertOpens(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }

    @Test
    public void launcherButtonsOpenTheDownloadScreenAndTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms through the manifest's launcher intent that StartActivity is the app's entry
        // point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());

        Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        start.findViewById(R.id.start_download).performClick();
        assertOpens(start, VideoDownloadActivity.class);

        // A new instance is built because the first one finished after its click.
        start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        start.findViewById(R.id.my_downloads).performClick();
        assertOpens(start, MyRoposoDownloadActivity.class);
    }

    @Test
    public void listShowsTheFolderAndATapPlaysTheFile() throws Exception {
        // Creates files where the list looks. The test relies on downloadFolder resolving to
        // external storage plus "RoposoVideo".
        File folder = new File(Environment.getExternalStorageDirectory(), "RoposoVideo");
        folder.mkdirs();
        File first = new File(folder, "a.mp4");
        assertTrue(first.createNewFile() && new File(folder, "b.mp4").createNewFile());

        Activity list = Robolectric.setupActivity(MyRoposoDownloadActivity.class);
        ListView listView = list.findViewById(R.id.video_list);
        assertEquals(2, listView.getCount());
        // listFiles promises no order, so the row holding a.mp4 is found by looking at row 0 (e.g.
        // row 0 is "b.mp4" gives position 1).
        int position = listView.getItemAtPosition(0).equals("a.mp4") ? 0 : 1;
        assertEquals("a.mp4", listView.getItemAtPosition(position));

        // The view is null and the id is ignored by the listener; only the position picks the
        // file.
        listView.performItemClick(null, position, position);
        // peek leaves the intent in place for assertOpens, which then consumes it.
        assertEquals(first.getAbsolutePath(), shadowOf(list).peekNextStartedActivity().getStringExtra("videopath"));
        assertOpens(list, VideoViewActivity.class);
    }

    @Test
    public void listBackReturnsToStartAndNoFolderIsAnEmptyList() {
        Activity list = Robolectric.setupActivity(MyRoposoDownloadActivity.class);
        // No folder is made in this test, so listFiles returns null and the null guard yields zero
        // rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.video_list)).getCount());
        list.onBackPressed();
        assertOpens(list, StartActivity.class);
    }
}
