package com.wellaren;

import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The app as Robolectric runs it. The JVM has no Android native libraries, so the image library's
 * loader runs in its test mode and its pipeline works without native code. Its own decoder needs
 * bitmaps that Robolectric's default graphics can't reuse, so images are decoded by BitmapFactory.
 */
public class TestApplicationContext extends ApplicationContext {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
						BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
				.experiment().setNativeCodeDisabled(true)
				.build());
	}
}
