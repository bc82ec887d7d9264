/*
 * Empty FileProvider subclass; all file-sharing behaviour is inherited unchanged.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
