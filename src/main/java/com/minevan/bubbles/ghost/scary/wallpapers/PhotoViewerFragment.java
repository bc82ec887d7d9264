/*
 * One pager page showing a photo with its title and caption. newInstance stores the path, texts
 * and caption visibility in the arguments, which survive recreation, but keeps the cache in a
 * plain field, which does not. onCreateView takes the photo from ImageCache or leaves an
 * ImageLoadTask to fill it later, matched through the view's tag. setCaptionsVisible writes its
 * state back into the arguments, so the next view created agrees with it.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys; each value stored in newInstance is read back in onCreateView.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    /**
     * titleView stays null until onCreateView runs, and setCaptionsVisible relies on that to tell
     * whether a view exists.
     */
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache cache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // This field is not in the bundle, so it is lost when the system recreates the fragment;
        // onCreateView covers that case.
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After a restore the fragment is made anew without its cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        String assetPath = args.getString(ARG_ASSET_PATH);
        // Tagging before the lookup lets a later ImageLoadTask confirm that this view still wants
        // this path.
        photo.setTag(assetPath);
        BitmapDrawable cachedPhoto = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (cachedPhoto != null) {
            photo.setImageDrawable(cachedPhoto);
            // A hit clears the tag at once, so no pending load for this path can overwrite the
            // drawable.
            photo.setTag(null);
        }
        // The activity builds and handles the photo's context menu.
        registerForContextMenu(photo);
        titleView = view.findViewById(R.id.title);
        titleView.setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applied without animation, so a newly created page shows the stored state straight away.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. Kept in the
     * arguments, so a view made later shows the same.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Written first, so the state holds even when no view exists yet.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (titleView != null) {
            for (View view : new View[] {titleView, captionView}) {
                if (animate) {
                    // Fades in from 0 to 1 or out from 1 to 0 over 300 ms; the visibility set next
                    // is the end state.
                    AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
                    fade.setDuration(300);
                    view.startAnimation(fade);
                }
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
