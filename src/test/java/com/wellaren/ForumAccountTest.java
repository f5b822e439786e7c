/*
 * Drives the forum account screen against the local forum server and checks its cards, the screens
 * its rows start, sign-out, search, reloading and theming. Each test edits the server's data or
 * the stored credentials before starting, then polls with await until the account card shows the
 * expected texts, because the screen loads asynchronously. A card is compared as its visible texts
 * joined with "|".
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.tube.house.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.c.b.ForumAccountFragment;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class ForumAccountTest extends ForumTestBase {
	/**
	 * These are the account card texts for a guest and for the stored test user. Messages and
	 * Conversations appear only when the forum has them on, as the test below with conversations
	 * off shows.
	 */
	private static final String SIGNED_OUT = "Account|Sign in|Sign up";
	private static final String SIGNED_IN = "alice|Messages|Conversations|Profile|Sign out";

	/**
	 * Waiting on the account card ensures that later assertions see a finished load.
	 */
	private MainActivity start(String expectedAccountCard) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(expectedAccountCard, () -> card(activity, R.id.card_account));
		return activity;
	}

	/**
	 * Every started screen must carry the settings' module id, which is 1 here.
	 */
	private static Intent assertStarted(Intent intent, Class<?> activity) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	@Test
	public void signedOutShowsSignInAndForumRows() throws Exception {
		MainActivity activity = start(SIGNED_OUT);
		// People shows for a guest because the default data allows guest people access and the
		// member list; later tests turn each off.
		assertEquals("Forum|People|Statistics", card(activity, R.id.card_forum));
		// With no user signed in, the header shows the default avatar drawable.
		awaitImage(activity.findViewById(R.id.card_header_ico), UriUtil.getUriForResourceId(R.drawable.default_avatar_light));
	}

	@Test
	public void signUpAndGuestPeopleFollowForumSettings() throws Exception {
		// With sign-up off, the Sign up row is gone; with guest people access off, a guest loses
		// the People row.
		setData("forum.signUpEnabled", "0");
		setData("forum.guestPeopleAccess", "0");
		MainActivity activity = start("Account|Sign in");
		assertEquals("Forum|Statistics", card(activity, R.id.card_forum));
	}

	@Test
	public void signsInWithStoredCredentials() throws Exception {
		setData("forum.conversations", "0");
		setData("forum.guestPeopleAccess", "0");
		// Credentials stored before the start let the screen sign in while it loads.
		storeCredentials("alice", "wonderland");
		MainActivity activity = start("alice|Messages|Profile|Sign out");
		// A member still sees People even though guest access is off.
		assertEquals("Forum|People|Statistics", card(activity, R.id.card_forum));
		// The header loads the avatar URL that the server returned at sign-in.
		awaitImage(activity.findViewById(R.id.card_header_ico), Uri.parse(state.user.avatarUrl));
	}

	@Test
	public void wrongStoredPasswordStaysSignedOut() throws Exception {
		setData("forum.memberListDisabled", "1");
		// A wrong password leaves the screen in the guest state, and the disabled member list
		// hides People.
		storeCredentials("alice", "rabbit");
		MainActivity activity = start(SIGNED_OUT);
		assertEquals("Forum|Statistics", card(activity, R.id.card_forum));
		assertNull(state.user);
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		MainActivity activity = start(SIGNED_OUT);
		clickRow(activity, R.id.card_account, "Sign in");
		// Sign in and Sign up are started for a result, with request codes 3 and 7.
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(signIn.intent, ForumSignInActivity.class);
		assertEquals(3, signIn.requestCode);
		clickRow(activity, R.id.card_account, "Sign up");
		IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(signUp.intent, ForumSignUpActivity.class);
		assertEquals(7, signUp.requestCode);
		clickRow(activity, R.id.card_forum, "People");
		// The other rows start through the application, whose startActivity adds
		// FLAG_ACTIVITY_NEW_TASK. That is why they are read from the application's shadow rather
		// than the activity's.
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumPeopleActivity.class);
		clickRow(activity, R.id.card_forum, "Statistics");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumStatisticsActivity.class);

		storeCredentials("alice", "wonderland");
		// The refresh item reloads the screen, which now signs in with the newly stored
		// credentials.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(SIGNED_IN, () -> card(activity, R.id.card_account));
		clickRow(activity, R.id.card_account, "Messages");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumMessageActivity.class);
		clickRow(activity, R.id.card_account, "Conversations");
		assertStarted(shadowOf(app).getNextStartedActivity(), ForumConversationActivity.class);
		clickRow(activity, R.id.card_account, "Profile");
		Intent profile = assertStarted(shadowOf(app).getNextStartedActivity(), ForumProfileActivity.class);
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The profile screen receives the signed-in user's name and the id "1" that the server
		// gave.
		assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksThenSignsOut() throws Exception {
		storeCredentials("alice", "wonderland");
		MainActivity activity = start(SIGNED_IN);
		// The server counts one user online while signed in, and zero after sign-out, as checked
		// at the end.
		assertEquals(1, (int) app.forumAccountManager.getStatistics(1).data.totalOnline);

		clickRow(activity, R.id.card_account, "Sign out");
		// Sign out asks first, and declining leaves the user signed in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(state.user);
		clickRow(activity, R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming clears the user and the stored password, and the card returns to the guest
		// rows.
		assertNull(state.user);
		assertNull(app.credentialStore.getPassword(state));
		await(SIGNED_OUT, () -> card(activity, R.id.card_account));
		assertEquals(0, (int) app.forumAccountManager.getStatistics(1).data.totalOnline);
	}

	@Test
	public void signOutReloadsInAnotherHost() throws Exception {
		// Hosting the fragment in a plain AppCompatActivity checks that the screen reloads itself
		// after sign-out without MainActivity.
		storeCredentials("alice", "wonderland");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// commitNow attaches the fragment at once, so the waits that follow can find its views.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		await(SIGNED_IN, () -> card(activity, R.id.card_account));
		clickRow(activity, R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(SIGNED_OUT, () -> card(activity, R.id.card_account));
	}

	@Test
	public void searchShowsForGuestSearchOrSignedIn() throws Exception {
		// With guest search off, the search action is hidden for a guest and shown once signed in.
		setData("forum.guestSearch", "0");
		MainActivity activity = start(SIGNED_OUT);
		assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());

		storeCredentials("alice", "wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		await(SIGNED_IN, () -> card(activity, R.id.card_account));
		Menu menu = menu(activity);
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("builder", true);
		Intent search = assertStarted(shadowOf(app).getNextStartedActivity(), ForumSearchActivity.class);
		assertEquals("builder", search.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void refreshAndResultReloadOneAtATime() throws Exception {
		MainActivity activity = start(SIGNED_OUT);
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		storeCredentials("alice", "wonderland");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// A second refresh while a load runs must not start another one, so loadTask still holds
		// the same task.
		Object load = ReflectionHelpers.getField(fragment, "loadTask");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(load, ReflectionHelpers.getField(fragment, "loadTask"));
		await(SIGNED_IN, () -> card(activity, R.id.card_account));

		// The user and every copy of the credentials are cleared. The card must still show the
		// signed-in rows after result code 3, and the guest rows after code 111.
		state.user = null;
		app.forumAccountManager.setCredentials(null, null);
		storeCredentials(null, null);
		fragment.onActivityResult(3, 0, null);
		await(SIGNED_IN, () -> card(activity, R.id.card_account));
		fragment.onActivityResult(111, 0, null);
		await(SIGNED_OUT, () -> card(activity, R.id.card_account));
	}

	@Test
	public void themeColoursPickIconsAndLayouts() throws Exception {
		MainActivity activity = start(SIGNED_OUT);
		Menu menu = menu(activity);
		// With the settings' bar colour the menu uses white icons. After "#FAFAFA", whose
		// brightness is 0.299·250 + 0.587·250 + 0.114·250 = 250 ≥ 128, the rebuilt menu uses black
		// icons.
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		app.configManager.config.ActionBarBgColor = "#FAFAFA";
		menu = menu(activity);
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

		// A PrimaryBgColor of "DARK" makes the rebuilt screen use the dark theme's text and
		// background colours. The account rows stay the same.
		app.configManager.config.PrimaryBgColor = "DARK";
		activity.refresh();
		await(app.getColor(R.color.theme_dark_text), () -> activity.<TextView>findViewById(R.id.row_label).getCurrentTextColor());
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(app.getColor(R.color.theme_dark_background), ((ColorDrawable) fragment.getView().getBackground()).getColor());
		assertEquals(SIGNED_OUT, card(activity, R.id.card_account));
	}
}
