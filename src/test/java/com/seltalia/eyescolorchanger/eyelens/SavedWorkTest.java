/*
 * Exercises the save screen, the share screen, the my-work grid, the photo pager and delete, all
 * against a temporary external storage. setUp points the app's pictures directory at that storage
 * and empties the save folder before each test. It also makes AsyncTasks run inline and grants the
 * write permission. Screens pass data through statics: SaveViewActivity.savedPath feeds the share
 * screen, and WorkDoneActivity.imagePaths feeds the pager and is updated by delete.
 */
package com.seltalia.eyescolorchanger.eyelens;

import static com.seltalia.eyescolorchanger.eyelens.TestSupport.clickNavigation;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.idle;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.jpeg;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.started;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seltalia.eyescolorchanger.eyelens.detection.StoragePaths;
import com.seltalia.eyescolorchanger.eyelens.ui.MainScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SavedWorkTest {

    // One external storage for all tests: FileProvider keeps the root it first finds.
    private static File storage;
    /**
     * The folder the app saves into and lists from. Every test starts with it empty.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Created once and kept in a static for the reason given above it.
        if (storage == null) storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Redirects the app's pictures path into the temporary storage.
        StoragePaths.picturesDir = storage + "/Pictures/";
        folder = new File(StoragePaths.picturesDir + "Eye Lens Editor");
        File[] left = folder.listFiles();
        // The storage is shared, so files left by earlier tests are deleted. listFiles returns
        // null while the folder does not exist yet.
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        // Tasks run on the calling thread, so their results are in place when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With the permission granted, the save screen proceeds without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private File[] photos(String... stamps) throws Exception {
        File[] files = new File[stamps.length];
        for (int i = 0; i < stamps.length; i++) {
            // Each file is named by its stamp and holds a 60x40 JPEG whose red channel differs by
            // index: 0, 40, 80 and so on.
            files[i] = jpeg(new File(folder, "Eye Lens Editor_" + stamps[i]), 60, 40, Color.rgb(40 * i, 90, 200));
        }
        return files;
    }

    @Test
    public void saveWritesJpegScansItAndOpensShareScreen() throws Exception {
        MainWorkingActivity.selectedBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        SaveViewActivity save = Robolectric.buildActivity(SaveViewActivity.class).setup().get();
        // A one-element array lets the anonymous view record the thread that drew it.
        Thread[] drawnOn = new Thread[1];
        ((FrameLayout) save.findViewById(R.id.flayoutMain)).addView(new View(save) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOn[0] = Thread.currentThread();
            }
        });
        // Lays out and draws the screen before the save starts.
        idle();
        // The write runs on a worker thread; the layout is still drawn on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        save.findViewById(R.id.save).performClick();
        // The layout was drawn on the test's main thread, not on the worker.
        assertSame(Thread.currentThread(), drawnOn[0]);
        // Runs what the task posted back to the main thread.
        idle();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(SaveViewActivity.savedPath, saved[0].getPath());
        // The pattern is the prefix, eight digits, an underscore, three two-digit groups and .jpg.
        assertTrue(saved[0].getName().matches("Eye Lens Editor_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header for type and size, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals("image/jpeg", bounds.outMimeType);
        // The saved width is the layout's width, not the 200 of selectedBitmap, so what is saved
        // is the drawn layout.
        assertEquals(save.findViewById(R.id.flayoutMain).getWidth(), bounds.outWidth);
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals(ShareActivity.class.getName(), started(save));
        assertTrue(save.isFinishing());

        SaveViewActivity other = Robolectric.buildActivity(SaveViewActivity.class).setup().get();
        // Back from the save screen opens the main screen.
        other.onBackPressed();
        assertEquals(MainScreenActivity.class.getName(), started(other));
    }

    @Test
    public void saveScreenAsksForWritePermission() {
        // With the permission denied and a rationale due, the screen shows a dialog. Its positive
        // button then requests the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SaveViewActivity save = Robolectric.buildActivity(SaveViewActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(save).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void shareScreenSendsProviderUriToEachAppOrChooser() throws Exception {
        // The share screen reads the path to share from this static.
        SaveViewActivity.savedPath = photos("20260101_10_00_00.jpg")[0].getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();

        // This button targets one fixed app package. It grants read access and passes the file
        // through the app's FileProvider authority.
        share.findViewById(R.id.imgWhatsAppShare).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltalia.eyescolorchanger.eyelens.provider", stream.getAuthority());

        // The more button starts exactly one activity, a chooser.
        share.findViewById(R.id.imgMoreShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(shadowOf(share).getNextStartedActivity());

        // Makes starts fail when no activity resolves them, so the screen shows its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.imgInstashare).performClick();
        assertEquals("No activity found to open this attachment.", ShadowToast.getTextOfLatestToast());
        // Turned off again so later starts in the test resolve as before.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The toolbar arrow leads to the my-work screen.
        clickNavigation((Toolbar) share.findViewById(R.id.shareCreationToolbar));
        assertEquals(WorkDoneActivity.class.getName(), started(share));
    }

    @Test
    public void myWorkListsSavedJpegsNewestFirstAndOpensTappedOne() throws Exception {
        // Only lowercase .jpg and .jpeg names are listed. The expected order 1, 2, 0 follows the
        // names in descending order, not the order the files were created.
        File[] files = photos("20260101_10_00_00.jpg", "20260301_10_00_00.jpeg", "20260201_10_00_00.jpg",
                "20260401_10_00_00.png", "20260501_10_00_00.JPG");
        // A directory with a .jpg name is not listed.
        new File(folder, "folder.jpg").mkdir();
        WorkDoneActivity work = Robolectric.buildActivity(WorkDoneActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList(files[1].getPath(), files[2].getPath(), files[0].getPath()), WorkDoneActivity.imagePaths);

        RecyclerView grid = work.findViewById(R.id.recyclerview);
        // Two columns, and the no-photo layout stays hidden while there are photos.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, work.findViewById(R.id.rlNoPhoto).getVisibility());
        ImageView second = grid.getChildAt(1).findViewById(R.id.gallery_image_preview_item);
        // Thumbnails load asynchronously, so the drawable is checked only after the wait.
        waitForPicture(second);
        assertNotNull(second.getDrawable());

        second.performClick();
        Intent open = shadowOf(work).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), open.getComponent().getClassName());
        // The tapped position 1 travels as id, together with that entry's path, files[2].
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals(files[2].getPath(), open.getStringExtra("img_path"));
    }

    @Test
    public void myWorkWithoutSavedPhotosShowsNoPhotoLayout() {
        WorkDoneActivity work = Robolectric.buildActivity(WorkDoneActivity.class).setup().get();
        idle();
        assertTrue(WorkDoneActivity.imagePaths.isEmpty());
        assertEquals(View.VISIBLE, work.findViewById(R.id.rlNoPhoto).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void photoPagerShowsTappedPhotoAndSharesItThroughAppProvider() throws Exception {
        File[] files = photos("a.jpg", "b.jpg", "c.jpg");
        WorkDoneActivity.imagePaths = new ArrayList<>(Arrays.asList(files[0].getPath(), files[1].getPath(), files[2].getPath()));
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class,
                new Intent().putExtra("id", 1)).setup().get();
        ViewPager pager = done.findViewById(R.id.photoviewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens at the page given by id.
        assertEquals(1, pager.getCurrentItem());
        // Each page is tagged with its file path.
        ImageView photo = pager.findViewWithTag(files[1].getPath()).findViewById(R.id.photo);
        waitForPicture(photo);
        assertNotNull(photo.getDrawable());

        done.findViewById(R.id.fbShare).performClick();
        Intent send = shadowOf(done).getNextStartedActivity();
        assertEquals("com.facebook.katana", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.seltalia.eyescolorchanger.eyelens.provider", stream.getAuthority());
        // The provider uri ends with the shown photo's file name.
        assertTrue(stream.getPath().endsWith("/" + files[1].getName()));
    }

    private static void delete(DoneActivity done) {
        shadowOf(done).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteRemovesShownPhotoAndReturnsToMyWorkWhenLastIsGone() throws Exception {
        File[] f = photos("a.jpg", "b.jpg", "c.jpg", "d.jpg");
        WorkDoneActivity.imagePaths = new ArrayList<>(Arrays.asList(f[0].getPath(), f[1].getPath(), f[2].getPath(), f[3].getPath()));
        DoneActivity done = Robolectric.buildActivity(DoneActivity.class, new Intent().putExtra("id", 1)).setup().get();
        ViewPager pager = done.findViewById(R.id.photoviewpager);

        // Removing index 1 of four shows index 0, the photo before it.
        delete(done); // a middle one: the one before it is shown
        assertFalse(f[1].exists());
        assertEquals(Arrays.asList(f[0].getPath(), f[2].getPath(), f[3].getPath()), done.imagePaths);
        assertEquals(0, pager.getCurrentItem());
        // The deleted path is rescanned so the media store drops it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f[1].getPath()));

        pager.setCurrentItem(2);
        delete(done); // the last one
        assertFalse(f[3].exists());
        assertEquals(Arrays.asList(f[0].getPath(), f[2].getPath()), done.imagePaths);
        // Removing the last of three shows the new last photo, index 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        delete(done); // the first one
        assertFalse(f[0].exists());
        // Removing the first leaves the pager at 0. The list is the same one the my-work screen
        // holds, and nothing is started while photos remain.
        assertEquals(Arrays.asList(f[2].getPath()), done.imagePaths);
        assertEquals(done.imagePaths, WorkDoneActivity.imagePaths);
        assertNull(started(done));

        delete(done);
        assertTrue(done.imagePaths.isEmpty());
        // Once the last photo is gone, the screen opens my work and finishes.
        assertEquals(WorkDoneActivity.class.getName(), started(done));
        assertTrue(done.isFinishing());
    }
}
