/*
 * Stand-in for the image library's image view: shows the image its controller's request names,
 * a drawable resource or a URI; http and https images are fetched off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2 getController() {
		return controller;
	}

	public void setController(c_2 controller) {
		this.controller = controller;
		Uri uri = controller.request.uri;
		if (uri == null) {
			setImageResource(controller.request.resId);
		} else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			new Thread(() -> {
				try (InputStream in = new URL(uri.toString()).openStream()) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					// Only the latest controller's image is shown.
					post(() -> {
						if (this.controller == controller) {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception ex) {
					Log.w("SimpleDraweeView", ex);
				}
			}).start();
		} else {
			setImageURI(uri);
		}
	}
}
