/*
 * Callback interface that receives the index of the photo the user picked.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

/**
 * Told which photo index the user picked.
 */
public interface IndexChangeListener {
    void onIndexChanged(int index);
}
