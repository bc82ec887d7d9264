/*
 * Shows the photos listed in the Gallery210887_photo_files array as swipeable pages, one
 * PhotoViewerFragment per entry, and lets the user toggle captions, share the current photo, or
 * set it as wallpaper from the options or context menu. A wallpaper request first passes a
 * write-storage permission check (request code 2). It then either streams the asset straight into
 * WallpaperManager, or exports it to the public Pictures folder, registers it in the media store
 * and opens an attach-data chooser. captionsVisible is shared state: it is restored from
 * "CaptionState", pushed into fragments as pages scroll, are selected or are created, and saved
 * again with the instance state. wallpaperPending is set just before a direct wallpaper write and
 * cleared by the WALLPAPER_CHANGED receiver, which then shows the success toast.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the activity's content.
 */
public class Gallery210887_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    // Local module checker.
    private static AndromoActivity.ModuleChecker moduleChecker =
            new AndromoActivity.ModuleChecker();

    // The adapter for the pager that handles photo viewer fragments.
    PhotoPagerAdapter pagerAdapter;

    // The layout pager that the photo gallery fragments uses.
    PhotoViewPager pager;

    int lastIndex = -1;

    // Flag that indicates whether or not this activity should
    // automatically handle the "index_position' intent extra.
    private boolean handleIndexExtra = true;

    // Whether or not the user can set wallpaper photos within the app.
    private boolean wallpaperEnabled =
            !IntentHelper.isWallpaperDisabled();

    // Whether or not the user can share photos through the app.
    private boolean shareEnabled = true;

    // Whether or not the captions are enabled.
    private boolean captionsEnabled = false;

    /**
     * Set to 2 by requestWritePermission and read later by the rationale dialog's listener, so it
     * must hold the same code that onRequestPermissionsResult switches on.
     */
    private int permissionRequestCode;

    /**
     * Exports the specified asset to the device's external Pictures directory
     * in a subdirectory for wallpaper collections, returning the URI of the
     * target file, or {@code null} if the asset path is empty.
     */
    private Uri exportImage(int index, boolean asWallpaper) {
        // Yields "Gallery210887/gallery_0/" plus the array entry, or "" for an index outside the
        // array or a blank entry.
        String wallpaperPath = getPhotoAssetPath(index);
        Uri wallpaperUri = null;
        File wallpaperFile = null;
        String wallpaperName = "";
        String wallpaperExtension = "";
        if (wallpaperPath != "") {
            wallpaperUri = Uri.parse(wallpaperPath);
            if (wallpaperUri != null) {
                String lastSegment = wallpaperUri
                        .getLastPathSegment();
                wallpaperName = lastSegment;
                // The extension keeps its leading dot: for a last segment of "ghost.png",
                // lastIndexOf(".") points at the dot and the result is ".png".
                wallpaperExtension = lastSegment.substring(
                        lastSegment.lastIndexOf("."));
                // As wallpaper, the stem is always "wallpaper" with the source extension, so
                // repeated exports become wallpaper.png, wallpaper1.png and so on through
                // uniqueFilePath.
                if (asWallpaper) {
                    if (wallpaperName == null ||
                            "".equals(wallpaperName)) {
                        wallpaperName = "wallpaper";
                        wallpaperExtension = ".jpg";
                    } else {
                        wallpaperName = "wallpaper";
                        wallpaperExtension = lastSegment.substring(
                                lastSegment.lastIndexOf("."));
                    }
                } else {
                    if (wallpaperName == null ||
                            "".equals(wallpaperName)) {
                        wallpaperName = "image";
                        wallpaperExtension = ".jpg";
                    }
                }
                File picturesDir;
                // From API 8 the platform's public Pictures directory is used; older releases
                // build the same Pictures path by hand under the external storage root, and both
                // add the "Ghost Wallpapers" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator + "Ghost Wallpapers");
                } else {
                    picturesDir = new File(Environment
                            .getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Ghost Wallpapers");
                }
                // The result of mkdirs is not checked; if the folder still does not exist, the
                // FileOutputStream in copyAssetToFile throws an IOException, which the catch below
                // handles.
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }
                String collectionPath = picturesDir
                        .getAbsolutePath();
                if (collectionPath != null) {
                    collectionPath = uniqueFilePath(
                            collectionPath, wallpaperName,
                            wallpaperExtension);
                }
                if (collectionPath != null) {
                    wallpaperUri = Uri.parse(collectionPath);
                    if (wallpaperUri != null) {
                        wallpaperFile = new File(
                                wallpaperUri.getPath());
                    }
                } else {
                    wallpaperUri = null;
                }
                if (wallpaperFile != null) {
                    try {
                        // openFd fails with an IOException for assets stored compressed in the
                        // package, and that failure also ends in the catch below.
                        copyAssetToFile(getResources()
                                .getAssets().openFd(
                                        wallpaperPath), wallpaperFile);
                        // The media scanner broadcast asks the system to index the new file so
                        // that gallery and wallpaper apps can see it.
                        sendBroadcast(new Intent(Intent
                                .ACTION_MEDIA_SCANNER_SCAN_FILE,
                                wallpaperUri));
                    } catch (IOException e) {
                        // A failed copy is logged and its partial file deleted, so that no media
                        // row is found for the returned URI and nothing is offered as wallpaper.
                        e.printStackTrace();
                        wallpaperFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
                return wallpaperUri;
            }
        }
        return null;
    }

    /**
     * Finds and returns a URI that matches the specified file, inserting that
     * URI into the MediaProvider database if necessary. The inserted URI is
     * returned if and only if the specified file exists. Otherwise, null is
     * returned.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // The media store is searched by its DATA column, which holds absolute paths; for example,
        // a matching row with _ID 42 yields the EXTERNAL_CONTENT_URI with "/42" appended.
        String absolutePath = file.getAbsolutePath();
        ContentResolver resolver = context
                .getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media
                        .EXTERNAL_CONTENT_URI, new
                String[] { MediaStore.Images.ImageColumns._ID }, MediaStore
                .Images.ImageColumns.DATA + "=? ", new String[]{ absolutePath
        }, null);
        // Only the first matching row is used, and the cursor is closed before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex
                    (MediaStore.Images.ImageColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is also closed when the query found no row, before the insert path is tried.
        if (cursor != null) {
            cursor.close();
        }
        // A row is inserted only for a file that exists, with DATA as its only value; the returned
        // URI comes straight from the resolver's insert.
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, absolutePath);
            return resolver.insert(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Returns a unique filepath that is based on the filename stem and
     * extension provided in the specified directory.
     */
    private static String uniqueFilePath(String dir, String filenameStem,
                                         String suffix) {
        String filename = filenameStem + suffix;
        File file = new File(dir, filename);
        // The counter is pre-incremented, so the first retry is stem1: if wallpaper.jpg and
        // wallpaper1.jpg both exist, the result ends in wallpaper2.jpg.
        int i = 0;
        while (file.exists()) {
            filename = filenameStem + ++i + suffix;
            file = new File(dir, filename);
        }
        return "file://" + dir + File.separator + filename;
    }

    /**
     * Requests permission to write to external storage.
     */
    private void requestWritePermission() {
        // Stored before any dialog appears, because the dialog's click listener reads this field
        // later, after the method has returned.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown when the platform reports one is due, typically after an
            // earlier denial, and the request is made only if the user presses OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener clickListener = new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // Cancel shares this listener, so only the positive button leads to the
                        // permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                    Gallery210887_Content.this,
                                    new String[]{Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                showRationaleDialog(getString(R.string
                        .file_save_permission_request), clickListener);
            } else {
                // The literal 2 must match both permissionRequestCode and the case in
                // onRequestPermissionsResult, or the grant would be ignored.
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already held, the wallpaper flow runs at once for the page
            // currently shown.
            setWallpaper(pager.getCurrentItem());
        }
    }

    // Broadcast receiver for wallpaper change notifications.
    private final BroadcastReceiver wallpaperReceiver =
            new WallpaperChangeReceiver();

    // Flag to track if a wallpaper change has been requested.
    private boolean wallpaperPending = false;

    // Working state of captions visibility.
    private boolean captionsVisible = captionsEnabled;

    // Image cache shared with the viewer fragments.
    private ImageCache imageCache = null;

    /**
     * Update the fragment at the specified index.
     */
    private void updateFragmentAt(int item, boolean visible, boolean animate) {
        // The bounds check lets callers pass position + 1 on the last page, or a negative index,
        // without effect.
        if (item >= 0 && item < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this position, or
            // creates it through getItem; the override below also records it in fragmentCache.
            PhotoViewerFragment fragmentAt = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, item);
            if (fragmentAt != null) {
                fragmentAt.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the contents of the specified asset to the specified file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile)
            throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The asset is copied in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(
                    afd.createInputStream());
            os = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e){
            e.printStackTrace();
            // The exception is rethrown so that exportImage's catch deletes the partial file and
            // shows the failure toast.
            throw (e);
        } finally {
            // The input is closed before the output; an IOException thrown here replaces any
            // exception from the copy.
            try {
                if (is != null) { is.close(); }
                if (os != null) { os.close(); }
            } catch (IOException e) {
                e.printStackTrace();
                throw (e);
            }
        }
    }

    /**
     * Shows a permission rationale dialog.
     */
    private void showRationaleDialog(String message, final DialogInterface
            .OnClickListener clickListener) {
        // Both buttons get the same listener, which tells them apart through its which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    /**
     * Copies the photo asset to a temporary file and returns a share intent
     * for it, or null if that fails.
     */
    private Intent createShareIntent(int item) {
        if (shareEnabled) {
            String sharePhotoPath;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            sharePhotoPath = getPhotoAssetPath(item);
            if (sharePhotoPath != "") {
                String sharePhotoFileExt = sharePhotoPath
                        .substring(sharePhotoPath.lastIndexOf("."));
                // The temp name is the current time in milliseconds plus the asset's extension,
                // for example "<millis>.jpg", so repeated shares do not overwrite each other's
                // files.
                String sharePhotoFileName = System
                        .currentTimeMillis() + sharePhotoFileExt;
                // The copy goes to the app's private files directory, which other apps can reach
                // only through the content URI built below.
                File tempFile = new File(getFilesDir(), sharePhotoFileName);
                try {
                    int size;
                    byte[] buffer = new byte[1024];
                    // try-with-resources closes both streams even when the copy throws.
                    try (InputStream is = getAssets().open(sharePhotoPath);
                         FileOutputStream fos = new FileOutputStream(tempFile)) {
                        while ((size = is.read(buffer, 0, buffer.length)) > 0) {
                            fos.write(buffer, 0, size);
                        }
                    }
                    // The authority is the package name plus ".provider", so it must match the
                    // provider declared for this app.
                    Uri tempUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", tempFile);
                    // The read grant lets the receiving app open the content URI without holding
                    // any storage permission.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, tempUri);
                    return share;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns a chooser intent for sharing a photo asset.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            // Returns null when sharing is disabled or the share intent could not be built, so
            // callers must check before starting it.
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Converts the specified photo index to an asset path by retrieving it
     * from the photo gallery asset xml array. If the specified index has an
     * existing photo asset associated with it, the asset path is returned.
     * Otherwise, an empty string is returned.
     */
    private String getPhotoAssetPath(int index) {
        String photoAssetPath = "";
        String[] photos = getResources().getStringArray(
                R.array.Gallery210887_photo_files);
        // For example, index 3 with entry "ghost3.jpg" gives "Gallery210887/gallery_0/ghost3.jpg";
        // a negative index, an index of at least the array length, or a blank entry gives "".
        if (index >= 0 && index < photos.length &&
                !"".equals(photos[index])) {
            photoAssetPath = "Gallery210887/gallery_0/" + photos[index];
        }
        return photoAssetPath;
    }

    /**
     * Sets the activity's wallpaper to the resolved asset path that
     * corresponds with the specified photo position.
     */
    private void setWallpaper(int position) {
        // When wallpapers are disabled, both branches are skipped and nothing happens.
        if (wallpaperEnabled) {
            // Legacy wallpaper method before Android 2.3.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !LegacyWallpaperHelper.prefersChooser()) {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    InputStream imageStream = null;
                    try {
                        // Set before setStream, so that the WALLPAPER_CHANGED broadcast that
                        // follows finds it true and shows the success toast.
                        wallpaperPending = true;
                        imageStream = getResources().getAssets()
                                .open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this)
                                    .setStream(imageStream);
                        } finally {
                            // The inner finally closes the asset stream even when setStream
                            // throws.
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so that a later wallpaper change from elsewhere does
                        // not show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // From API 9 on, or when LegacyWallpaperHelper prefers a chooser, the image is
                // exported and offered to other apps instead.
                attachAsWallpaper(position);
            }
        }
    }

    /**
     * Attaches the resolved asset path that corresponds with the specified
     * photo position as a wallpaper using a versatile attach intent.
     */
    private void attachAsWallpaper(int position) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(position);
            if (photoAssetPath != "") {
                // wallpaperEnabled is true here, because of the outer check, so the export is
                // named wallpaper plus the extension.
                Uri attachUri = exportImage(position, wallpaperEnabled);
                // The exported file is resolved to a media store content URI; when none is found
                // or inserted, nothing is launched.
                Uri attachData = findOrInsertMediaUri(this,
                        new File(attachUri.getPath()));
                if (attachData != null) {
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.setDataAndType(attachData, "image/*");
                    // The MIME type is also passed as a "mimeType" extra, in addition to the
                    // intent's own type.
                    attachIntent.putExtra("mimeType", "image/*");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(attachIntent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // If no app can take the attach intent, the helper's fallback is shown
                        // when one exists; otherwise the wallpaper is written directly, as in
                        // setWallpaper's legacy branch.
                        if (LegacyWallpaperHelper.hasFallback()) {
                            LegacyWallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        // Set before the write, as in setWallpaper, so the
                                        // receiver reports success.
                                        wallpaperPending = true;
                                        InputStream imageStream = getResources().getAssets()
                                                .open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this)
                                                    .setStream(imageStream);
                                        } finally {
                                            imageStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // The wallpaper cannot be set.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the caption state of the scrolled page and the page after it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset,
                                     int positionOffsetPixels) {
        // Position's are zero indexed, count is one indexed.
        updateFragmentAt(position, captionsVisible, false);
        // The page being dragged and the one after it are both on screen, so both are updated;
        // dragging from page 2 toward 3 updates 2 and 3.
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    /**
     * No-op.
     */
    @Override
    public final void onPageScrollStateChanged(int state) { }

    /**
     * Clears the pager's scroll direction and updates the fragment at the
     * given index.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.scrollDirection = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * Returns the activity title.
     *
     * @return the activity title
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210887_activity_title);
    }

    /**
     * Returns the activity type.
     *
     * @return the activity type
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Returns the detail overrides resource id.
     *
     * @return the detail overrides resource id
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailResId = super.getDetailOverridesResId();
        // The unpinned style variants map to their pinned counterparts; any other style id is
        // returned unchanged.
        if (detailResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailResId;
    }

    /**
     * Returns whether this activity handles window custom colors via theme.
     *
     * @return true if this activity handles custom colors via theme,
     * false otherwise
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns an array of parent class names that this activity can access.
     *
     * @return an array of parent class names that this activity can access
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    /**
     * Returns whether this is a detail activity.
     *
     * @return true if this is a detail activity, false otherwise
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Returns whether or not the detail activity can reach the parent
     * activity.
     *
     * @return whether this detail activity can reach its parent activity
     */
    @Override
    protected boolean isParentReachable() {
        return moduleChecker.isReachable(this, "material");
    }

    /**
     * Returns whether this activity should enable the toolbar.
     *
     * @return false if the toolbar is disabled, true otherwise
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // These group ids must match the ones onCreateContextMenu uses when it adds items.
        final int GROUP_WALLPAPER = 1;
        final int GROUP_NO_ACTION = 2;
        final int GROUP_SHARE = 3;
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        // The wallpaper goes through the permission check, which calls
                        // setWallpaper once storage access is held.
                        requestWritePermission();
                    }
                    return true;
                case GROUP_NO_ACTION:
                    return true;
                case GROUP_SHARE:
                    // Even with the item present, a null chooser (for example, a failed temp copy)
                    // is skipped silently.
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(position);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string
                .Gallery210887_activity_title);

        // Initialize captions' working visibility.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabled;

        // Initialize the image cache.
        imageCache = ImageCache.getInstance(this);

        // Register the wallpaper change receiver.
        IntentFilter filter = new IntentFilter(Intent
                .ACTION_WALLPAPER_CHANGED);
        // Registered for this activity's whole lifetime and unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate the pager adapter for this viewer.
        pagerAdapter = new PhotoPagerAdapter(
                getSupportFragmentManager());

        // Instantiate the pager.
        pager = findViewById
                (R.id.pager);
        // The 16 dp page gap is converted to pixels for the current screen; at density 2.0 it
        // becomes 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An "index_position" extra opens the gallery on that page without animation; a missing
        // extra or -1 keeps page 0.
        if (handleIndexExtra) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt(
                        "index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }
        // The content ad banner is loaded here and again in onDelayedAdLoad.
        AdBanner.load(this, findViewById(R.id
                .contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final int GROUP_WALLPAPER = 1;
        final int GROUP_NO_ACTION = 2;
        final int GROUP_SHARE = 3;
        menu.setHeaderTitle(R.string
                .photo_context_menu_title);
        // Every item uses id 0, so the group id alone tells onContextItemSelected which action was
        // picked.
        if (wallpaperEnabled) {
            menu.add(GROUP_WALLPAPER, 0, 0, R.string
                    .photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(GROUP_SHARE, 0, 0, R.string
                    .photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu is trimmed to match the feature flags, so hidden actions cannot be
            // chosen.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code under R.id.share, which onOptionsItemSelected
            // matches.
            MenuItem shareItem = menu.add(Menu.NONE, R.id
                    .share, Menu.NONE, R.string
                    .options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(android.view.MenuItem
                        .SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(android.view.MenuItem
                            .SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable
                            .ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.set_as_wallpaper:
                // setWallpaper checks wallpaperEnabled again, and the menu item is removed when
                // wallpapers are disabled.
                requestWritePermission();
                return true;
            case R.id.share:
                int position = pager.getCurrentItem();
                Intent shareChooser = createShareChooser(position);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // Toggles captions: the current page animates, and the other live fragments switch
                // instantly.
                captionsVisible = !captionsVisible;
                int currentItem = pager.getCurrentItem();
                updateFragmentAt(currentItem, captionsVisible, true);
                // Only fragments still referenced in fragmentCache are updated; pages created
                // later read captionsVisible in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> reference =
                            pagerAdapter.fragmentCache.get(i);
                    // Entries remain after destroyItem clears them, so a cleared or collected
                    // reference gives null and that page is skipped.
                    Fragment cached = reference != null ? reference.get() : null;
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            default:
                // Not handled.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Handles the result of the storage permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Empty results, as when the request is interrupted, count as a denial, and
                // nothing is set.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                // Not handled.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // The same key and true default as in onCreate keep both restore paths consistent.
            captionsVisible = state.getBoolean("CaptionState",
                    true);
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Broadcast receiver for wallpaper change notifications.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while a request is pending counts as success; one that arrives
            // when nothing is pending shows nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string
                        .wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    /**
     *  Custom fragment pager adapter for this photo gallery.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holder for all of the viewer fragments that are visible to
         * this pager adapter.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache =
                new HashMap<>();

        /**
         * Constructs a photo pager adapter.
         */
        public PhotoPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        /**
         * Destroy item 'position'.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared, but its map entry stays; readers must allow for a null
            // referent.
            WeakReference<Fragment> reference =
                    fragmentCache.get(position);
            if (reference != null)
                reference.clear();
        }

        /**
         * Returns the number of photo assets associated with this photo
         * gallery.
         */
        @Override
        public final int getCount() {
            // The page count is the length of the photo file array, blank entries included.
            return getResources().getStringArray(R.array
                    .Gallery210887_photo_files).length;
        }

        /**
         * Return the Fragment associated with a specified position.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources != null) {
                String[] photoAssetFiles = resources.getStringArray
                        (R.array.Gallery210887_photo_files);
                String[] photoTitles = resources.getStringArray
                        (R.array.Gallery210887_photo_titles);
                String[] photoCaptions = resources.getStringArray
                        (R.array.Gallery210887_photo_captions);
                // The titles and captions arrays are indexed with the same position, so each must
                // be at least as long as the file array.
                if (photoAssetFiles != null && photoTitles != null &&
                        photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery210887/gallery_0/" + photoAssetFiles[position],
                            photoTitles[position], photoCaptions[position],
                            captionsVisible, imageCache);
                }
            }
            return null;
        }

        /**
         * Instantiate item 'position'.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int
                position) {
            Object object = super.instantiateItem(container,
                    position);
            if (object != null) {
                PhotoViewerFragment fragment =
                        (PhotoViewerFragment) object;
                // Any older reference for this position is cleared before it is replaced, so each
                // position has at most one live entry.
                WeakReference<Fragment> oldReference =
                        fragmentCache.get(position);
                if (oldReference != null)
                    oldReference.clear();
                fragmentCache.put(position, new WeakReference<Fragment>(
                        fragment));
            }
            return object;
        }
    }


}
