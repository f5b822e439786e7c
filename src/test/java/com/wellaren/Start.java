package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tube.house.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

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
		if (state.user != null) {
			await(true, () -> activity.<ImageView>findViewById(R.id.card_header_ico).getDrawable() instanceof BitmapDrawable);
		}
		System.out.println("Account card: " + card(activity, R.id.card_account));
		System.out.println("Forum card: " + card(activity, R.id.card_forum));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
