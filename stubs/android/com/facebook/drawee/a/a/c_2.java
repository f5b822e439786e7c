/*
 * Stand-in for the image library's controller builder: takes the image request, whether
 * animations play and the view's old controller; c() builds the controller that a
 * SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
	public b_2 request;
	public boolean autoPlayAnimations;
	public c_2 oldController;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean autoPlayAnimations) {
		this.autoPlayAnimations = autoPlayAnimations;
		return this;
	}

	public c_2 a(c_2 oldController) {
		this.oldController = oldController;
		return this;
	}

	public c_2 c() {
		return this;
	}
}
