/*
 * Mutable holder for one Glide Request, giving a target without its own request slot a place to
 * get and set one; each set replaces the previous request.
 */
package com.minevan.bubbles.ghost.scary.wallpapers;

import com.bumptech.glide.request.Request;

/**
 * Holds a Glide request for a target that keeps none itself.
 */
public class RequestHolder {
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
