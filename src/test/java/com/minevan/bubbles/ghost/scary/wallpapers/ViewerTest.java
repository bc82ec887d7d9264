/*
 * Robolectric tests of the photo viewer activity Gallery210887_Content. They cover opening at the
 * position in the "index_position" extra, the page's photo and hidden texts, the options and
 * long-press menus, sharing a copy through the FileProvider, and exporting a wallpaper after the
 * storage permission. Every test opens the viewer through open, which runs setup and then idles
 * the main looper. Because setUp makes AsyncTasks run inline, image loads finish before any
 * assertion. Byte comparisons and the chooser check come from GalleryTest helpers.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * One array serves for denying, granting and answering the storage permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work on the calling thread, so photo loading completes synchronously
        // inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the files folder of the first app it served; each test's app has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is read by reflection with a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static Gallery210887_Content open(Intent intent) {
        // setup drives the activity to resumed; idling the main looper then runs anything it
        // posted during creation.
        Gallery210887_Content viewer = Robolectric.buildActivity(Gallery210887_Content.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static Gallery210887_Content openAt(int index) {
        return open(new Intent(RuntimeEnvironment.getApplication(), Gallery210887_Content.class)
                .putExtra("index_position", index));
    }

    /**
     * Reads a page's view straight from the adapter's fragment cache; the tests only pass the
     * position the viewer was opened at, whose page is built by then.
     */
    private static View page(Gallery210887_Content viewer, int index) {
        return viewer.pagerAdapter.fragmentCache.get(index).get().getView();
    }

    private static Uri sharedStream(Gallery210887_Content viewer) {
        // The started activity is a chooser wrapping the real intent in EXTRA_INTENT. That intent
        // must be ACTION_SEND and must carry the read-grant flag, or the receiving app could not
        // open the stream.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void opensAtThePickedPhotoWithItsTitleAndHiddenCaption() {
        // With no extra, the pager starts at position 0.
        assertEquals(0, open(new Intent(RuntimeEnvironment.getApplication(), Gallery210887_Content.class))
                .pager.getCurrentItem());
        Gallery210887_Content viewer = openAt(1);
        assertEquals(1, viewer.pager.getCurrentItem());

        View page = page(viewer, 1);
        // Position 1 shows ghost_2.jpg and position 2 shows ghost_3.jpg, so pager positions are
        // zero-based against one-based file numbers.
        String path = "Gallery210887/gallery_0/ghost_2.jpg";
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo must hold exactly the drawable ImageCache keeps for that path, not merely an
        // equal one.
        assertSame(ImageCache.getInstance(viewer).getDrawable(path, new ImageLoadTask(photo, path)),
                photo.getDrawable());
        assertNotNull(photo.getDrawable());
        TextView title = (TextView) page.findViewById(R.id.title);
        TextView caption = (TextView) page.findViewById(R.id.caption);
        assertEquals("Ember Box", title.getText().toString());
        assertEquals("An ember square at midnight.", caption.getText().toString());
        // Title and caption are filled in but start hidden.
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, caption.getVisibility());

        // The options menu has no captions toggle but does offer wallpaper and share.
        MenuBuilder menu = new MenuBuilder(viewer);
        viewer.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.share));
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws Exception {
        Gallery210887_Content viewer = openAt(2);
        shadowOf(viewer).clickMenuItem(R.id.share);
        Uri stream = sharedStream(viewer);
        assertEquals("com.minevan.bubbles.ghost.scary.wallpapers.provider", stream.getAuthority());
        // The stream's bytes must equal the bundled asset byte for byte.
        assertArrayEquals(GalleryTest.asset("Gallery210887/gallery_0/ghost_3.jpg"),
                GalleryTest.read(viewer.getContentResolver().openInputStream(stream)));

        // A copy that cannot be written shares nothing.
        File files = viewer.getFilesDir();
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // Replacing the files folder with a plain file makes writing the copy fail, so the share
        // click must start no activity at all.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenExportsTheCurrentPhoto() throws Exception {
        Gallery210887_Content viewer = openAt(2);
        // With storage denied, the menu click must ask for it using request code 2.
        shadowOf(viewer.getApplication()).denyPermissions(STORAGE);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Drops anything started so far, so the next checks see only what the permission result
        // starts.
        shadowOf(viewer).clearNextStartedActivities();

        // A denial starts nothing; a grant goes on to export and open the set-as chooser.
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(viewer).getNextStartedActivity());
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        GalleryTest.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity());
        // The exported wallpaper.jpg must be the current photo, ghost_3, unchanged.
        assertArrayEquals(GalleryTest.asset("Gallery210887/gallery_0/ghost_3.jpg"),
                Files.readAllBytes(GalleryTest.exported("wallpaper.jpg").toPath()));
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() {
        Gallery210887_Content viewer = openAt(0);
        // Granted up front, so the wallpaper item goes straight to the chooser with no prompt.
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
        // Building the photo view's context menu runs the activity's menu setup, giving a "Photo"
        // header, then wallpaper at index 0 and share at index 1.
        page(viewer, 0).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals("Share", menu.getItem(1).getTitle().toString());

        viewer.onContextItemSelected(menu.getItem(1));
        assertEquals("com.minevan.bubbles.ghost.scary.wallpapers.provider", sharedStream(viewer).getAuthority());
        viewer.onContextItemSelected(menu.getItem(0));
        GalleryTest.assertSetAsChooser(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void upArrowGoesBackToTheGallery() {
        Gallery210887_Content viewer = openAt(0);
        // The up arrow is shown, and pressing home must finish the viewer.
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
