/*
 * Serves the app's bundled assets through a content provider, reporting each one as a JPEG. A
 * URI's path, minus its leading slash, is used as the asset path. query returns one row of
 * metadata, while openAssetFile and openTypedAssetFile hand back the asset's descriptor. All three
 * read through the AssetManager captured in onCreate. Insert, update and delete change nothing,
 * getType always answers image/jpeg, and openFile returns null.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the read methods dereference it, so they work only after the provider is
     * created.
     */
    private AssetManager assets;

    /**
     * Fills a string resource with the URI to build the FileNotFoundException message, using the
     * application context rather than this provider's.
     */
    private static String unableToOpenFileMessage(Uri uri) {
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assets = this.getContext().getAssets();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Example: a URI whose path is /wallpapers/a.jpg gives the asset path wallpapers/a.jpg.
        final String assetPath = uri.getPath().substring(1);
        long size = 0;
        if (assetPath != null) {
            try {
                // If the asset cannot be opened, the IOException is swallowed below and size stays
                // 0.
                final AssetFileDescriptor assetFileDescriptor = assets.openFd(assetPath);
                if (assetFileDescriptor != null) {
                    size = assetFileDescriptor.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed at once.
                        assetFileDescriptor.close();
                    } catch (IOException ignore) {}
                }
            } catch (IOException ex) {
                // FALL THROUGH
            }
        }
        final String[] columns;
        // A size of 0 is treated as unknown, so the SIZE column is left out rather than reported
        // as zero.
        if (size == 0) {
            columns = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        final MatrixCursor cursor = new MatrixCursor(columns);
        if (size == 0) {
            // DISPLAY_NAME and DATA both get the last path segment, for example a.jpg, and the
            // MIME type is fixed.
            cursor.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[] {uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "image/jpeg";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        final String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            // The caller owns the returned descriptor and must close it.
            return assets.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(@NonNull Uri uri, @NonNull String mimeTypeFilter,
            @Nullable Bundle opts) throws FileNotFoundException {
        final String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
        try {
            // mimeTypeFilter and opts are ignored, so this behaves exactly like openAssetFile.
            return assets.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenFileMessage(uri));
        }
    }
}
