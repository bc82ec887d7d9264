/*
 * A Glide target that never draws anything: every load, lifecycle and resource callback is empty,
 * so a request attached to it only runs and holds its resource. The request itself is kept in the
 * shared RequestHolder passed to the constructor, and setRequest and getRequest both go through
 * that holder.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
	private RequestHolder requestHolder;

	@Override
	public final void onLoadStarted(Drawable placeholder) {
	}

	@Override
	public final void getSize(SizeReadyCallback cb) {
		// Reports Integer.MIN_VALUE for both width and height, then always throws, so a caller
		// that asks for a size gets the exception after the callback.
		cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public final void setRequest(Request request) {
		this.requestHolder.setRequest(request);
	}

	@Override
	public final void onLoadFailed(Exception e, Drawable placeholder) {
	}

	@Override
	public final void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onLoadCleared(Drawable errorDrawable) {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final Request getRequest() {
		return requestHolder.getRequest();
	}

	public ClearingTarget(RequestHolder requestHolder) {
		this.requestHolder = requestHolder;
	}
}
