/*
 * Robolectric tests of Gallery210887: thumbnail loading and caching, tapping into the viewer, the
 * long-press menu, exporting a photo and offering it as wallpaper, sharing through the asset
 * provider, and teardown. AsyncTasks run on a PausedExecutorService, so each test decides when
 * decoding happens by calling runAll and then idles the main looper to deliver the results. Static
 * helpers read assets and streams, locate exported files and check set-as choosers.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Prefix of the content URIs the asset provider hands out; the asset path follows it directly.
     */
    static final String PROVIDER = "content://com.minevan.bubbles.ghost.scary.wallpapers.provider.FileAssetProvider/";
    /**
     * Holds the AsyncTask work until a test calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<Gallery210887> controller;
    private Gallery210887 activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // The cache lives as long as the app; each test starts with a new one.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // This must happen before the activity is built, because binding the grid already asks for
        // the cache.
        instance.set(null, null);
        // Installed before setup, so the thumbnail tasks queued while the grid binds wait here.
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(Gallery210887.class).setup();
        activity = controller.get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    static byte[] asset(String path) throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    private MenuItem contextItem(int position, int group) {
        // Builds the context menu that a long press would show on the grid child at position, and
        // returns its first item in group; if no item matches, the test fails.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        grid.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    static File exported(String name) {
        // Where an export of the given name lands: the Ghost Wallpapers folder under the public
        // Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Ghost Wallpapers/" + name);
    }

    /** Asserts that an ATTACH_DATA chooser of a media URI was started. */
    static void assertSetAsChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertEquals("content", attach.getData().getScheme());
    }

    @Test
    public void thumbnailsLoadInTheBackgroundThenComeFromTheCache() {
        // Right after setup the thumbnails are still queued: the first view has no drawable and
        // carries its asset path as its tag.
        assertEquals(3, grid.getAdapter().getItemCount());
        ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
        assertNull(first.getDrawable());
        assertEquals("Gallery210887/gallery_0/ghost_1.jpg", first.getTag());

        // runAll decodes all three images, and idling the main looper runs onPostExecute, which
        // fills each view and clears its tag.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            // Each thumbnail is the full 360-pixel-wide bitmap of its asset.
            assertEquals(360, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
            assertNull(thumbnail.getTag());
        }

        BitmapDrawable loaded = (BitmapDrawable) first.getDrawable();
        // Rebinding after clearing the view must reuse the same cached drawable object, start no
        // task (runAll returns 0) and leave the tag null.
        first.setImageDrawable(null);
        grid.getAdapter().onBindViewHolder(grid.getChildViewHolder(grid.getChildAt(0)), 0);
        assertSame(loaded, first.getDrawable());
        assertNull(first.getTag());
        assertEquals(0, background.runAll());
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        // A tap on the second cell must start Gallery210887_Content with index_position 1 and
        // FLAG_ACTIVITY_CLEAR_TOP set.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery210887_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        grid.getChildAt(2).createContextMenu(menu);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        // There are two items, group 1 to set as wallpaper and group 3 to share. Both carry the
        // cell's position, here 2, as their item id, which is why contextItem picks by group.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersSetAs() throws Exception {
        // With storage granted, set-as writes the asset's bytes unchanged to wallpaper.jpg,
        // broadcasts a media scan for that file and starts the set-as chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onContextItemSelected(contextItem(1, 1));
        assertArrayEquals(asset("Gallery210887/gallery_0/ghost_2.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(exported("wallpaper.jpg").getPath(), scan.getData().getPath());
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());

        // A second export does not overwrite the first; it gets the name wallpaper1.jpg.
        activity.onContextItemSelected(contextItem(1, 1));
        assertTrue(exported("wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperAsksForStorageFirst() {
        // With storage denied, set-as requests WRITE_EXTERNAL_STORAGE with request code 2 instead
        // of exporting.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onContextItemSelected(contextItem(0, 1));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the later assertions see only what the permission result starts.
        shadowOf(activity).clearNextStartedActivities();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing; a grant resumes the export and then starts the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());
        assertTrue(exported("wallpaper.jpg").exists());
    }

    @Test
    public void withoutSetAsAppTheWallpaperIsSetDirectly() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes a start fail when no activity resolves the intent, so no set-as
        // app is found and the test expects the bitmap to reach WallpaperManager directly.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onContextItemSelected(contextItem(0, 1));
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two change broadcasts must still produce only one toast.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOnTheAssetThroughTheProvider() throws Exception {
        // Group 3 on the first cell must start a chooser around an ACTION_SEND of image/jpeg whose
        // stream is the provider URI of the asset.
        activity.onContextItemSelected(contextItem(0, 3));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + "Gallery210887/gallery_0/ghost_1.jpg", stream.toString());

        // Reading back through the provider, the query must report the asset's name, size and MIME
        // type, and the descriptor must stream the same bytes as the asset.
        ContentResolver resolver = activity.getContentResolver();
        byte[] bytes = asset("Gallery210887/gallery_0/ghost_1.jpg");
        Cursor cursor = resolver.query(stream, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ghost_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(bytes.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        AssetFileDescriptor file = resolver.openAssetFileDescriptor(stream, "r");
        assertArrayEquals(bytes, read(file.createInputStream()));

        // A path with no asset behind it must throw FileNotFoundException with exactly this
        // message.
        Uri missing = Uri.parse(PROVIDER + "Gallery210887/gallery_0/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }

    @Test
    public void gridDropsItsAdapterWhenTheScreenCloses() {
        // Running the full teardown must leave the grid with no adapter.
        controller.pause().stop().destroy();
        assertNull(grid.getAdapter());
    }
}
