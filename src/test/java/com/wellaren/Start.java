package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tube.house.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: README's start command. Starts the forum server stand-in with stubs/server's data
 * and MainActivity under Robolectric, prints the cards and saves the screen to target/screen.png.
 * -Dforum.user and -Dforum.password store credentials first.
 */
public class Start extends ForumTestBase {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		if (System.getProperty("forum.user") != null) {
			storeCredentials(System.getProperty("forum.user"), System.getProperty("forum.password"));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(View.VISIBLE, () -> activity.findViewById(R.id.card_forum).getVisibility());
		await(true, () -> activity.<SimpleDraweeView>findViewById(R.id.card_header_ico).getHierarchy().hasImage());
		System.out.println("Account card: " + card(activity, R.id.card_account));
		System.out.println("Forum card: " + card(activity, R.id.card_forum));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The first draw starts the image library's fade-in; the screen is saved once it has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
