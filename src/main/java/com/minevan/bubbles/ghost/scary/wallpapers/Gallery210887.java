/*
 * Shows a grid of bundled asset images. Tapping one opens a detail screen, and long-pressing
 * offers menu entries to set the image as wallpaper or to share it. Static flags, set once when
 * the class loads, decide which menu entries exist and which wallpaper paths run. For a wallpaper,
 * the context menu first checks the storage permission, then calls setAsWallpaper. That either
 * exports a copy and opens a "Set as" chooser through exportToGallery and findMediaUri, or writes
 * the asset straight to WallpaperManager. The wallpaperPending flag is shared with
 * WallpaperChangeReceiver, which shows a success toast only for a change that was started here.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery210887 extends AndromoActivity
                           implements IndexChangeListener
{
   /**
    * Read once from IntentHelper when the class loads. It gates the wallpaper menu entry, the
    * context-menu listener and every wallpaper path below.
    */
   private static boolean wallpaperSupported;
   /**
    * Always true as set in the static block. ThumbnailHolder and onContextItemSelected both check
    * it before offering or running share.
    */
   private static boolean shareEnabled;
   private static AndromoActivity.ModuleChecker parentChecker;
   /**
    * -1 means not yet resolved. onCreate fills it from ThemeHelper only while it is still -1.
    */
   int accentColor = -1;
   protected RecyclerView.LayoutManager layoutManager;
   protected RecyclerView recyclerView;
   ThumbnailAdapter adapter;
   private int lastIndex = -1;
   /**
    * Set true just before a direct wallpaper write, and cleared when the write fails or when the
    * receiver handles WALLPAPER_CHANGED. Only changes made by this screen produce the success
    * toast.
    */
   private boolean wallpaperPending = false;
   /**
    * Registered in onCreate and unregistered in onDestroy. The same instance must be used for both
    * calls.
    */
   private final BroadcastReceiver wallpaperReceiver = new Gallery210887.WallpaperChangeReceiver();
   /**
    * Computed in onCreate and passed to the adapter as the square thumbnail size.
    */
   private int columnWidth = 0;
   private int columnCount = 0;
   /**
    * 0 gives a linear list and 1 gives a grid. Any other value falls back to the linear list. Only
    * the grid also gets spacing decoration.
    */
   private int layoutMode = 1;
   /**
    * Keeps the chosen adapter position while the permission request is pending, so
    * onRequestPermissionsResult can act on the same image.
    */
   private int selectedItemId;
   /**
    * Read by the rationale dialog's listener when it requests the permission.
    * onContextItemSelected sets it to 2 to match the check in onRequestPermissionsResult.
    */
   int permissionRequestCode;

   static {
      wallpaperSupported = !IntentHelper.isWallpaperDisabled();
      shareEnabled = true;
      parentChecker = new AndromoActivity.ModuleChecker();
   }

   /**
    * Copies the asset at index into the public Pictures/Ghost Wallpapers folder under a name not
    * yet taken, and asks the media scanner to index the copy. It returns the copy's file Uri, or
    * null when the index has no asset. With wallpaper true, the base name is "wallpaper" with the
    * asset's extension, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
    * Otherwise the base name is the asset's last path segment.
    */
   private Uri exportToGallery(int index, boolean wallpaper) {
      File destFile = null;
      String filePath = this.getAssetPath(index);
      Uri destPathURI;
      if(filePath != "") {
         destPathURI = Uri.parse(filePath);
         if(destPathURI != null) {
            String dest = destPathURI.getLastPathSegment();
            // The extension runs from the last dot onward, so "cat.png" gives ".png". The branches
            // below recompute or replace it.
            String extension = dest.substring(dest.lastIndexOf("."));
            String filename;
            if(wallpaper) {
               if(dest != null && !"".equals(dest)) {
                  extension = dest.substring(dest.lastIndexOf("."));
                  filename = "wallpaper";
               } else {
                  filename = "wallpaper";
                  extension = ".jpg";
               }
            } else if(dest != null && !"".equals(dest)) {
               filename = dest;
               extension = dest.substring(dest.lastIndexOf("."));
            } else {
               filename = "image";
               extension = ".jpg";
            }

            File destPath;
            // From API 8 the platform's public Pictures directory is used. Older releases build
            // the same path from the external storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
               destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
               destPath = new File(destPath, File.separator + "Ghost Wallpapers");
            } else {
               destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Ghost Wallpapers");
            }

            // Created on the first export. mkdirs also creates any missing parent directories.
            if(!destPath.exists()) {
               destPath.mkdirs();
            }

            String absPath = destPath.getAbsolutePath();
            if(absPath != null) {
               absPath = uniqueFileUri(absPath, filename, extension);
            }

            if(absPath != null) {
               destPathURI = Uri.parse(absPath);
               if(destPathURI != null) {
                  destFile = new File(destPathURI.getPath());
               }
            } else {
               destPathURI = null;
            }

            if(destFile != null) {
               try {
                  // AssetFileDescriptor access through openFd requires the asset to be stored
                  // uncompressed in the package. Any failure to open or copy lands in the catch
                  // below.
                  copyAsset(this.getResources().getAssets().openFd(filePath), destFile);
                  // Asks the media scanner to index the new file, so it can appear in MediaStore,
                  // where findMediaUri looks it up.
                  this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", destPathURI));
               } catch (IOException e) {
                  e.printStackTrace();
                  // Without the partial file no media row is found, so nothing is offered.
                  destFile.delete();
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }

            return destPathURI;
         }
      }

      return null;
   }

   /**
    * Looks up the MediaStore image row whose _data column equals the file's absolute path and
    * returns a content Uri built from its _id. If no row matches but the file exists, it inserts a
    * row holding only that path and returns the Uri of the insert. Otherwise it returns null. The
    * cursor is closed on both query paths.
    */
   private static Uri findMediaUri(Context context, File file) {
      String absPath = file.getAbsolutePath();
      ContentResolver resolver = context.getContentResolver();
      Cursor mediaCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absPath}, null);
      if(mediaCursor != null && mediaCursor.moveToFirst()) {
         int idColIndex = mediaCursor.getColumnIndex("_id");
         int mediaId = mediaCursor.getInt(idColIndex);
         mediaCursor.close();
         return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
      }

      if(mediaCursor != null) {
         mediaCursor.close();
      }

      // The scanner broadcast is handled asynchronously, so the row may not exist yet. Inserting
      // one here still yields a content Uri for the chooser.
      if(file.exists()) {
         ContentValues values = new ContentValues();
         values.put("_data", absPath);
         return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }

      return null;
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   private static String uniqueFileUri(String dir, String baseName, String extension) {
      String candidate = baseName + extension;
      int index = 0;

      for(File f = new File(dir, candidate); f.exists(); f = new File(dir, candidate)) {
         ++index;
         candidate = baseName + index + extension;
      }

      return "file://" + dir + File.separator + candidate;
   }

   /**
    * Streams the asset into destFile in 8 KB chunks, replacing any existing content. Errors are
    * printed and then rethrown to the caller. Both streams are closed in finally, input before
    * output.
    */
   private static void copyAsset(AssetFileDescriptor asset, File destFile) throws IOException {
      BufferedInputStream in = null;
      BufferedOutputStream out = null;

      try {
         byte[] buffer = new byte[8192];
         int readLen = 0;
         in = new BufferedInputStream(asset.createInputStream());
         out = new BufferedOutputStream(new FileOutputStream(destFile));

         // read returns -1 only at end of stream. Each write passes only readLen bytes, so a short
         // final chunk does not copy stale bytes from the previous read.
         while((readLen = in.read(buffer)) != -1) {
            out.write(buffer, 0, readLen);
         }
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } finally {
         try {
            if(in != null) {
               in.close();
            }

            if(out != null) {
               // Closing the buffered output flushes its remaining bytes to the file. Without this
               // close the tail of the image would be lost.
               out.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }

      }

   }

   /**
    * Maps an adapter index to an asset path, using the photo_files array under the
    * Gallery210887/gallery_0/ folder. An empty array entry yields "". An index outside the array
    * throws ArrayIndexOutOfBoundsException.
    */
   private String getAssetPath(int index) {
      String[] files = this.getResources().getStringArray(R.array.Gallery210887_photo_files);
      return !"".equals(files[index])?"Gallery210887/gallery_0/" + files[index]:"";
   }

   /**
    * Does nothing unless wallpaperSupported is true. On Gingerbread and later, or when
    * LegacyWallpaperHelper.prefersChooser() is true, it hands off to the chooser path. Otherwise
    * it streams the asset straight into WallpaperManager.
    */
   private void setAsWallpaper(int index) {
      if(wallpaperSupported) {
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || LegacyWallpaperHelper.prefersChooser()) {
            this.launchSetAsIntent(index);
            return;
         }

         String filePath = this.getAssetPath(index);
         if(filePath != "") {
            try {
               // Set before the write so that the WALLPAPER_CHANGED broadcast caused by setStream
               // finds the flag already true.
               this.wallpaperPending = true;
               InputStream stream = this.getResources().getAssets().open(filePath);
               try {
                  WallpaperManager.getInstance(this).setStream(stream);
               } finally {
                  // The asset stream is closed even when setStream throws. The IOException still
                  // reaches the catch below.
                  stream.close();
               }
               this.getActivityTitleForAnalytics();
            } catch (IOException e) {
               this.wallpaperPending = false;
               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
         }
      }

   }

   /**
    * Exports a copy of the asset, resolves its MediaStore content Uri and offers an ATTACH_DATA
    * ("Set as") chooser for it. The wallpaper argument passed to exportToGallery is
    * wallpaperSupported, which is true inside this branch, so the copy is named "wallpaper". When
    * no media Uri is found, nothing is shown.
    */
   private void launchSetAsIntent(int index) {
      if(wallpaperSupported) {
         String filePath = this.getAssetPath(index);
         if(filePath != "") {
            Uri exportedUri = this.exportToGallery(index, wallpaperSupported);
            File mediaFile = new File(exportedUri.getPath());
            Uri mediaUri = findMediaUri(this, mediaFile);
            if(mediaUri != null) {
               Intent intent = new Intent("android.intent.action.ATTACH_DATA");
               intent.setDataAndType(mediaUri, "image/*");
               intent.putExtra("mimeType", "image/*");
               // These grants let the app picked in the chooser open the content Uri.
               intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
               Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
               // The chooser is started in a new task.
               chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               this.getActivityTitleForAnalytics();

               try {
                  this.startActivity(chooser);
               } catch (ActivityNotFoundException e) {
                  // When no activity can handle the chooser, either LegacyWallpaperHelper shows
                  // its fallback or the asset is written directly, the same way as in
                  // setAsWallpaper.
                  if(LegacyWallpaperHelper.hasFallback()) {
                     LegacyWallpaperHelper.showFallback(this);
                  } else {
                     // No activity can take the image, so set it directly
                     try {
                        if(filePath != "") {
                           try {
                              this.wallpaperPending = true;
                              InputStream stream = this.getResources().getAssets().open(filePath);
                              try {
                                 WallpaperManager.getInstance(this).setStream(stream);
                              } finally {
                                 stream.close();
                              }
                              this.getActivityTitleForAnalytics();
                           } catch (IOException ioException) {
                              this.wallpaperPending = false;
                              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                           }
                        }
                     } catch (NullPointerException ignored) {
                     }
                  }
               }

            }
         }
      }
   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Gallery210887_activity_title);
   }

   protected String getActivityTypeForAnalytics() {
      return "Photo Index";
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return false;
   }

   protected boolean isParentReachable() {
      // Delegates to the shared static checker, passing this activity and "material".
      return parentChecker.isReachable(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   /**
    * The item id holds the adapter position set in onCreateContextMenu, or NO_POSITION.
    * Group 1 sets the wallpaper and group 3 shares the image.
    */
   public boolean onContextItemSelected(MenuItem item) {
      int selectedId = item.getItemId();
      // NO_POSITION arrives when the holder was no longer bound while the menu was being built.
      // Such items go to the superclass.
      if(selectedId == RecyclerView.NO_POSITION) {
         return super.onContextItemSelected(item);
      } else {
         switch(item.getGroupId()) {
            case 1:
               if(wallpaperSupported) {
                  // The value 2 is used both through this field in the dialog path and as a
                  // literal in the direct request. Either way it must equal the code checked in
                  // onRequestPermissionsResult.
                  this.permissionRequestCode = 2;
                  this.selectedItemId = selectedId;
                  int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                  // Without the grant storage is not writable yet. The wallpaper is then set only
                  // from onRequestPermissionsResult after a grant.
                  if(permissionState != PackageManager.PERMISSION_GRANTED) {
                     boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                     // True when the user denied the permission before without choosing never to
                     // be asked again. An explanation dialog is shown first in that case.
                     if(showRationale) {
                        String permissionRequestConfirmDialog = this.getString(R.string.file_save_permission_request);
                        android.content.DialogInterface.OnClickListener positive = new android.content.DialogInterface.OnClickListener() {
                           public final void onClick(DialogInterface dialog, int which) {
                              // Only the confirming button triggers the request.
                              if(which == DialogInterface.BUTTON_POSITIVE) {
                                 ActivityCompat.requestPermissions(Gallery210887.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery210887.this.permissionRequestCode);
                              }

                           }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        // Both buttons share one listener. Cancel only closes the dialog, and the
                        // wallpaper is then left unset.
                        builder.setMessage(permissionRequestConfirmDialog).setPositiveButton(android.R.string.ok, positive).setNegativeButton(android.R.string.cancel, positive).create().show();
                     } else {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                     }
                     // This break skips setAsWallpaper. After a grant, the flow resumes in
                     // onRequestPermissionsResult, using selectedItemId.
                     break;
                  }

                  this.setAsWallpaper(this.selectedItemId);
               }
               break;
            // The holder never adds group 2, so this case consumes the item with no action.
            case 2:
               break;
            case 3:
               if(shareEnabled) {
                  Intent chooser;
                  if(shareEnabled) {
                     Intent share = new Intent("android.intent.action.SEND");
                     // The MIME type is fixed to image/jpeg whatever the asset's extension is.
                     share.setType("image/jpeg");
                     String filePath = Gallery210887.this.getAssetPath(selectedId);
                     if(filePath != "") {
                        share.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.minevan.bubbles.ghost.scary.wallpapers.provider.FileAssetProvider/" + filePath));
                        chooser = Intent.createChooser(share, Gallery210887.this.getString(R.string.share_using));
                     } else {
                        chooser = null;
                     }
                  } else {
                     chooser = null;
                  }

                  if(chooser != null) {
                     this.startActivity(chooser);
                  }
               }
               break;
            default:
               return super.onContextItemSelected(item);
         }

         return true;
      }
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
      this.registerReceiver(this.wallpaperReceiver, filter);
      if(this.accentColor == -1) {
         this.accentColor = ThemeHelper.getAccentColor(this);
      }

      this.setToolbarTitle(R.string.Gallery210887_activity_title);
      this.recyclerView = this.findViewById(R.id.recycler);
      if(this.recyclerView != null) {
         Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
         // Thumbnail width starts at a third of the smaller screen side. The column count is the
         // screen width divided by that width, rounded up, and the width is then split evenly. For
         // example, a 1080x1920 screen gives min(360, 640) = 360 and exactly 3 columns of 360. A
         // 1920x1080 screen gives 360 and 1920/360 = 5.33, so 6 columns of 320.
         this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
         this.columnCount = display.getWidth() / this.columnWidth;
         // Comparing the int count with the double quotient detects a remainder, which raises the
         // count by one.
         if(this.columnCount < (double)display.getWidth() / this.columnWidth) {
            ++this.columnCount;
         }

         this.columnWidth = display.getWidth() / this.columnCount;
         this.recyclerView.setHasFixedSize(true);
         RecyclerView.LayoutManager mgr;
         switch(this.layoutMode) {
         case 0:
            mgr = new LinearLayoutManager(this);
            break;
         case 1:
            mgr = new GridLayoutManager(this, this.columnCount);
            break;
         default:
            mgr = new LinearLayoutManager(this);
         }

         this.layoutManager = mgr;
         this.recyclerView.setLayoutManager(this.layoutManager);
         this.adapter = new ThumbnailAdapter(this, this.columnWidth, this);
         if(this.layoutMode == 1) {
            // 4-unit spacing between cells, added only in grid mode.
            this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
         }

         this.recyclerView.setAdapter(this.adapter);
      }

      LinearLayout adBannerLayout = this.findViewById(R.id.contentAdLayout);
      // Loads the ad banner into its layout. onDelayedAdLoad repeats the same load later.
      AdBanner.load(this, adBannerLayout);
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
   }

   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      LinearLayout adBannerLayout = this.findViewById(R.id.contentAdLayout);
      AdBanner.load(this, adBannerLayout);
   }

   public void onDestroy() {
      super.onDestroy();
      // Pairs with the registration in onCreate. Without it the receiver would stay registered
      // after the activity is destroyed.
      this.unregisterReceiver(this.wallpaperReceiver);
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      return super.onOptionsItemSelected(item);
   }

   public void onPause() {
      super.onPause();
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Only a grant of the first requested permission goes on to set the wallpaper. A denial does
      // nothing.
      if(requestCode == 2) {
         // grantResults is empty when the request is interrupted. Only index 0 is checked because
         // a single permission is requested.
         if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.selectedItemId);
         }
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   public void onResume() {
      super.onResume();
   }

   @Override
   public final void onIndexChanged(int index) {
      Class<?> detailActivityClass;
      try {
         detailActivityClass = Class.forName("com.minevan.bubbles.ghost.scary.wallpapers.Gallery210887_Content");
         Intent intent = new Intent(this, detailActivityClass);
         // An existing detail instance and the activities above it are cleared instead of stacking
         // another.
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("index_position", index);
         IntentLauncher.start(this, intent);
      } catch (ClassNotFoundException ignored) {
      }

   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   protected void setContentView() {
      this.setContentView(R.layout.photo_index_main);
   }

   /**
    * Shows the success toast only for a wallpaper change this screen started, then clears the
    * pending flag so later changes stay silent.
    */
   final class WallpaperChangeReceiver extends BroadcastReceiver {
      public final void onReceive(Context context, Intent intent) {
         if(Gallery210887.this.wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery210887.this.wallpaperPending = false;
         }

      }
   }

   /**
    * Reads photo_index_files for thumbnails, while getAssetPath reads photo_files for the full
    * image. A position selects the same index in both arrays, so they must share length and order.
    */
   public static final class ThumbnailAdapter extends RecyclerView.Adapter {
      private final LayoutInflater inflater;
      Resources resources;
      int fileNamesResId;
      private int thumbnailSize;
      private ImageCache imageCache;
      String[] fileNames;
      private IndexChangeListener clickListener;

      public ThumbnailAdapter(Context context, int cellSize, IndexChangeListener listener) {
         this.fileNamesResId = R.array.Gallery210887_photo_index_files;
         this.inflater = LayoutInflater.from(context);
         this.imageCache = ImageCache.getInstance(context);
         this.resources = context.getResources();
         this.fileNames = this.resources.getStringArray(this.fileNamesResId);
         this.thumbnailSize = cellSize;
         this.clickListener = listener;
      }

      public final int getItemCount() {
         return this.fileNames.length;
      }

      /**
       * The view is tagged with its path before the cache lookup. On a hit the drawable is set at
       * once and the tag is cleared. On a miss the tag stays, and the ImageLoadTask built for this
       * view and path is handed to the cache.
       */
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         Gallery210887.ThumbnailAdapter.ThumbnailHolder viewHolder = (Gallery210887.ThumbnailAdapter.ThumbnailHolder)holder;
         if(viewHolder != null) {
            if(viewHolder.thumbnail != null) {
               String FILE_ASSET_ROOT = "Gallery210887/gallery_0/";
               String fileName = this.fileNames[position];
               String fullPath = FILE_ASSET_ROOT + fileName;
               ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, fullPath);
               viewHolder.thumbnail.setTag(fullPath);
               BitmapDrawable cachedThumb = this.imageCache.getDrawable(fullPath, task);
               if(cachedThumb != null) {
                  viewHolder.thumbnail.setImageDrawable(cachedThumb);
                  viewHolder.thumbnail.setTag(null);
               }
            }

         }
      }

      /**
       * Each holder receives the shared thumbnail size and the activity as click listener.
       */
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
         return new Gallery210887.ThumbnailAdapter.ThumbnailHolder(v, this.thumbnailSize, this.clickListener);
      }

      public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                                               implements View.OnClickListener,
                                                          View.OnCreateContextMenuListener
      {
         ImageView thumbnail = null;
         private IndexChangeListener clickListener;

         /**
          * Gives the thumbnail square layout params of cellSize on each side. Long-press menus are
          * attached only when wallpaper or share is enabled.
          */
         public ThumbnailHolder(View itemView, int cellSize, IndexChangeListener listener) {
            super(itemView);
            this.clickListener = listener;
            itemView.setOnClickListener(this);
            if(Gallery210887.wallpaperSupported || Gallery210887.shareEnabled) {
               itemView.setOnCreateContextMenuListener(this);
            }

            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            if(this.thumbnail != null) {
               this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
            }

         }

         public final void onClick(View v) {
            if(this.clickListener != null) {
               // getAdapterPosition returns NO_POSITION (-1) when the holder is no longer bound.
               // That value is passed on unchanged.
               int index = this.getAdapterPosition();
               this.clickListener.onIndexChanged(index);
            }

         }

         /**
          * Each item's id carries the adapter position, and its group (1 for wallpaper, 3 for
          * share) tells onContextItemSelected which action to run.
          */
         public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int index = this.getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if(Gallery210887.wallpaperSupported) {
               menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
            }

            if(Gallery210887.shareEnabled) {
               menu.add(3, index, 0, R.string.photo_context_menu_share);
            }

         }
      }
   }
}
