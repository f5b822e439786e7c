/*
 * Checks the statistics screen against the local forum server. It covers the counts card and its
 * grouping commas, tap-to-toast, a refresh that starts only one load, the cut of long values, and
 * the empty view when the server refuses or cannot be reached.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tube.house.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.c.b.ForumStatisticsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class ForumStatisticsTest extends ForumTestBase {

	private ForumStatisticsActivity start() {
		Intent intent = new Intent().putExtra("ARG_MODULE_ID", 1L);
		return Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
	}

	@Test
	public void showsCountsInOrderAndRefreshes() throws Exception {
		StringBuilder threads = new StringBuilder();
		// Adds threads 3 to 1234 to the data, which brings the thread count to 1,234 and shows the
		// thousands separator.
		for (int thread = 3; thread <= 1234; thread++) {
			threads.append("thread.").append(thread).append("=carol\n");
		}
		Files.write(data, threads.toString().getBytes(), StandardOpenOption.APPEND);
		ForumStatisticsActivity activity = start();
		await("Statistics|Threads|1,234|Posts|1,236|Members|3|Active members|3|Online|1|Guests online|1",
				() -> card(activity, R.id.card_statistics_stats));
		assertNotNull(state.forumInfo);
		// Tapping a row shows its full value as a toast.
		clickRow(activity, R.id.card_statistics_stats, "Posts");
		assertEquals("1,236", ShadowToast.getTextOfLatestToast());

		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// One more thread with two posts raises threads by 1 and posts by 2, to 1,235 and 1,238.
		setData("thread.1235", "alice,alice");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// A second refresh during the load keeps the same loadTask.
		Object load = ReflectionHelpers.getField(fragment, "loadTask");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(load, ReflectionHelpers.getField(fragment, "loadTask"));
		await("Statistics|Threads|1,235|Posts|1,238|Members|3|Active members|3|Online|1|Guests online|1",
				() -> card(activity, R.id.card_statistics_stats));

		// No count is this long, so the cut is checked where the card fills a row.
		ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
		ForumStatisticsFragment.StatisticsCard.StatisticsRowItem row = card.new StatisticsRowItem(card);
		// This value has 23 characters; the row shows the first 19, "123,456,789,012,345",
		// followed by "...".
		row.value = "123,456,789,012,345,678";
		View view = card.setupChildView(row, LayoutInflater.from(activity).inflate(card.getChildLayoutId(), null));
		assertEquals("123,456,789,012,345...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
	}

	@Test
	public void refusalAndUnreachableServerShowEmptyView() throws Exception {
		// With guest statistics off, the server refuses. The screen shows its empty view, hides
		// the card and toasts the server's message.
		setData("forum.guestStatistics", "0");
		ForumStatisticsActivity refused = start();
		await(View.VISIBLE, () -> refused.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, refused.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Statistics are shown to members only.", ShadowToast.getTextOfLatestToast());

		// With the server stopped, the screen shows the empty view again but no toast, since no
		// message arrives.
		server.stop(0);
		ShadowToast.reset();
		ForumStatisticsActivity unreachable = start();
		await(View.VISIBLE, () -> unreachable.findViewById(R.id.empty).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
