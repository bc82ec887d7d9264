package com.minevan.bubbles.ghost.scary.wallpapers;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Generic Glide target that stores its request in the given RequestHolder and reads it back from
 * there. The other callbacks do nothing.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
	private RequestHolder request;

	@Override
	public final void a(Drawable placeholder) {
	}

	@Override
	public final void a(com.bumptech.glide.f.b.g cb) {
		// Passes Integer.MIN_VALUE for both values and then always throws
		// IllegalArgumentException.
		cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
	}

	@Override
	public final void a(b_2 request) {
		this.request.setRequest(request);
	}

	@Override
	public final void a(Exception e, Drawable placeholder) {
	}

	@Override
	public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> glideAnimation) {
	}

	@Override
	public final void b() {
	}

	@Override
	public final void b(Drawable errorDrawable) {
	}

	@Override
	public final void c() {
	}

	@Override
	public final void d_() {
	}

	@Override
	public final b_2 e() {
		return request.getRequest();
	}

	public ClearingTarget(RequestHolder request) {
		// The holder is required; both request methods dereference it.
		this.request = request;
	}
}
