package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpServer;
import com.tube.house.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleState;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * Runs the app against the forum server stand-in, started on a free port with a copy of its
 * data in stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected ApplicationContext app;
	protected ForumModuleState state;
	protected Path data;
	protected HttpServer server;

	@Before
	public void startForum() throws Exception {
		Path dir = Files.createTempDirectory("forum");
		data = Files.copy(Paths.get("stubs/server/forum.properties"), dir.resolve("forum.properties"));
		Files.copy(Paths.get("stubs/server/avatar.png"), dir.resolve("avatar.png"));
		server = ForumServer.start(data, 0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.configManager.config.ForumServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		state = app.forumAccountManager.getModuleState(app.configManager.config.ForumModuleId);
	}

	@After
	public void stopForum() {
		server.stop(0);
	}

	protected void setData(String key, String value) throws Exception {
		Properties forum = new Properties();
		try (Reader reader = Files.newBufferedReader(data)) {
			forum.load(reader);
		}
		forum.setProperty(key, value);
		try (Writer writer = Files.newBufferedWriter(data)) {
			forum.store(writer, null);
		}
	}

	protected void storeCredentials(String userName, String password) {
		app.credentialStore.setUserName(state, userName);
		app.credentialStore.setPassword(state, password);
	}

	/** Runs the main looper until the value is the expected one, for at most five seconds. */
	protected static <T> void await(T expected, Supplier<T> actual) throws InterruptedException {
		for (int i = 0; i < 500 && !expected.equals(actual.get()); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(expected, actual.get());
	}

	/**
	 * Waits until the view shows the image at uri, fetched and decoded by the image library, which
	 * loads only for a view that is shown. Robolectric's default graphics keep the window hidden
	 * from its views, so the window is shown first, as on a device.
	 */
	protected static void awaitImage(SimpleDraweeView view, Uri uri) throws InterruptedException {
		ReflectionHelpers.callInstanceMethod(view.getViewRootImpl(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
		await(true, () -> view.getHierarchy().hasImage() && Fresco.getImagePipeline().isInBitmapMemoryCache(uri));
	}

	/** The texts a view shows, "|" between them. */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
		}
		return texts.toString();
	}

	protected static String card(Activity activity, int cardId) {
		return texts(activity.findViewById(cardId));
	}

	protected static void clickRow(Activity activity, int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			TextView rowLabel = card.getChildAt(i).findViewById(R.id.row_label);
			if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
				card.getChildAt(i).performClick();
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The action bar's menu, built anew. */
	protected static Menu menu(AppCompatActivity activity) {
		activity.supportInvalidateOptionsMenu();
		idle();
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}
}
