/*
 * Shows a forum module's account screen as two cards, one for account actions and one for forum
 * information, and rebuilds them when sign-in state changes. When the activity is ready, the
 * fragment reads the module id from its arguments, fetches that module's ForumModuleState, hides
 * both cards and starts LoadAccountTask. That task loads forum info and signs in with stored
 * credentials if needed, then builds AccountCard and ForumInfoCard, whose rows are chosen from
 * forumState at build time, and fades out the progress bar. Row clicks open the module's
 * activities, and sign-out clears the user and stored credentials before reloading. The options
 * menu adds a refresh item and a search view whose submitted query opens a search activity.
 */
package com.wellaren.c.b;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumModuleState;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tube.house.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to its own SearchView. Both inner card classes and both tasks read moduleId,
 * appContext and forumState from this instance, so they must only run after onActivityCreated has
 * set them.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Module id taken from the ARG_MODULE_ID argument and passed on as ARG_MODULE_ID in every
	 * intent this screen starts.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * State object for this module, obtained from the account manager. It is read when cards are
	 * built and changed on sign-out, so rows reflect its value at the moment a card's init() runs.
	 */
	private ForumModuleState forumState;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	protected MenuItem searchMenuItem = null;
	private SearchView searchView;
	/**
	 * The most recently started load. Refresh checks its status so that taps during a running load
	 * start nothing new.
	 */
	private LoadAccountTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu would not be called, and the refresh and
		// search items would never appear.
		this.setHasOptionsMenu(true);
		// Kept as the application context because it also carries the config, account manager and
		// credential store used throughout.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// The PrimaryBgColor setting "DARK" picks the dark layout; any other value, including an
		// unknown one, gets the light layout. The same test chooses the header colours and the row
		// layouts.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing argument gives getLong's default of 0, which is then used as the module id.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		forumState = appContext.forumAccountManager.getModuleState(moduleId);

		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until LoadAccountTask's onPostExecute has filled them, so no
		// half-built card is shown while the progress bar runs.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			// The refresh item is styled here, but its click is handled in onOptionsItemSelected.
			MenuItem mi = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);

			// Operator precedence groups this as (guest search off AND not signed in) OR host is
			// not MainActivity. For example, a signed-in user inside MainActivity sees search even
			// when guest search is off, while any host other than MainActivity hides it.
			if (!forumState.isGuestSearchAllowed() && !forumState.isSignedIn() || !(this.getActivity() instanceof MainActivity)) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// When the service is unavailable the view still works, just without
					// searchable metadata. The listeners below are what actually handle
					// submission.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// The icon colour follows the contrast colour of the action bar background. When
				// white contrasts best, white refresh and search icons are used; otherwise black
				// ones.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					mi.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					mi.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when there is no task yet or the last one reports FINISHED. A
			// tap during a running load is ignored instead of stacking a second load.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		}
		// Returning the superclass result lets the host activity still see the selection.
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying this request code triggers a full reload, whatever the result code.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false leaves the SearchView's default close behaviour in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		// Started from the application context with the module id and raw query. Collapsing the
		// action view afterwards returns the toolbar to its icon state.
		appContext.startActivity(intent);
		searchMenuItem.collapseActionView();
		// True marks the submit as handled, so the SearchView does not perform its default action.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False leaves per-keystroke changes to the SearchView's default handling; only submission
		// is acted on.
		return false;
	}

	/**
	 * Card of account actions. Its rows depend on sign-in state and on which features the forum
	 * supports, and are fixed when init() builds it.
	 */
	public final class AccountCard extends CardWithList {

		/**
		 * Rows from the last initChildren() call. It is replaced, not appended to, on each build.
		 */
		private List<ListObject> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountCardHeader header = new AccountCardHeader(getContext());
			// The user's name and avatar are shown only when signed in with a non-empty user name.
			// Otherwise the header reads "account" with no image URL, which makes the header below
			// show the default avatar.
			if (forumState.isSignedIn() && !TextUtils.isEmpty(forumState.user.userName)) {
				header.setTitle(forumState.user.userName);
				header.imageUrl = forumState.user.avatarUrl;
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}


		/**
		 * Header shared by the account card. It shows the avatar from imageUrl, or a theme-matched
		 * default avatar when imageUrl is empty.
		 */
		public final class AccountCardHeader extends CardHeader {
			public String imageUrl;
			public AccountCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				// The card library may call this without a view; there is nothing to bind in that
				// case.
				if (view == null) {
					return;
				}
				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (null != imageView) {
					try {
						// Empty or null URLs fall back to a bundled default avatar for the current
						// theme, so the icon slot is never left blank.
						if (TextUtils.isEmpty(imageUrl)) {
							if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
												.build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController())
										.build());
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
												.build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController())
										.build());
							}
						} else {
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
											.build())
									.setAutoPlayAnimations(false)
									.setOldController(imageView.getController())
									.build());
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
				
				//Title
				TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleView != null) {
					titleView.setText(getTitle());

					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}
		}

		/**
		 * One clickable row. Clicks are dispatched on actionKey, so a new row type needs both a
		 * key set in initChildren() and a branch here.
		 */
		public final class AccountCardItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String actionKey;

			public AccountCardItem(Card parentCard) {
				super(parentCard);

				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject card) {
						AccountCardItem cardItem = (AccountCardItem) card;

						// Every item built in initChildren() sets actionKey. An item without one would
						// throw here on click.
						if (cardItem.actionKey.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}  else if (cardItem.actionKey.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}  else if (cardItem.actionKey.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}  else if (cardItem.actionKey.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}  else if (cardItem.actionKey.equals("PROFILE")) {
							// The profile opens only while signed in, passing the current user's
							// name and id. After a sign-out the tap does nothing.
							if (forumState.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", forumState.user.userName);
								intent.putExtra("ARG_USER_ID", forumState.user.userId);
								appContext.startActivity(intent);
							}
						}  else if (cardItem.actionKey.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up go through the host activity's
							// startActivityForResult, so their results reach the activity with
							// these request codes.
							getActivity().startActivityForResult(intent, 3);
						}  else if (cardItem.actionKey.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (cardItem.actionKey.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The user and the stored name and password are cleared before
									// the reload, so the next LoadAccountTask reads no stored
									// credentials back from the credential store.
									forumState.user = null;
									appContext.credentialStore.setUserName(forumState, null);
									appContext.credentialStore.setPassword(forumState, null);
									new SignOutTask().execute();
									// Another host has no refresh(), so this screen reloads itself.
									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).refresh();
									} else {
										loadTask = new LoadAccountTask();
										loadTask.execute();
									}
								}
							})
							.setNegativeButton(getString(R.string.no), null)
							.show();
						}
					}
				});
			}

		}

		@Override
		protected void initCard() {
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rows are appended in a fixed order. Signed out: Sign In, then Sign Up when
			// forumInfo.signUpEnabled is "1". Signed in: Messages and Conversations when
			// supported, then Profile and Sign Out. For example, a signed-in user on a forum with
			// messaging but no conversations gets three rows.
			cards = new ArrayList<>();

			//Sign In
			if (!forumState.isSignedIn()) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.sign_in);
				cardItem.actionKey = "SIGNIN";
				cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(cardItem);
			}

			//Sign up
			if (!forumState.isSignedIn() && forumState.forumInfo != null && forumState.forumInfo.signUpEnabled != null
					&& forumState.forumInfo.signUpEnabled.equals("1")) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.sign_up);
				cardItem.actionKey = "SIGNUP";
				cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(cardItem);
			}
			
			//Message
			if (forumState.isSignedIn() && forumState.isMessagingSupported()) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.messages);
				cardItem.actionKey = "MESSAGE";
				cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(cardItem);
			}
			
			//Conversations
			if (forumState.isSignedIn() && forumState.isConversationSupported()) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.conversations);
				cardItem.actionKey = "CONVERSATION";
				cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(cardItem);
			}
			
			//Profile
			if (forumState.isSignedIn()) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.profile);
				cardItem.actionKey = "PROFILE";
				cardItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(cardItem);
			}
			//Sign Out
			if (forumState.isSignedIn()) {
				AccountCardItem cardItem = new AccountCardItem(this);
				cardItem.label = getString(R.string.sign_out);
				cardItem.actionKey = "SIGNOUT";
				cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(cardItem);
			}
			

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View convertView) {
			// convertView comes from the layout named by getChildLayoutId(), and both dark and
			// light layouts must contain these three ids.
			TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			AccountCardItem item = (AccountCardItem) cardItem;

			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			// Every row icon gets the same fixed tint, whatever drawable it uses.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			// Same PrimaryBgColor test as the fragment layout, so rows match the screen's theme.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

	}

	/**
	 * Card of forum-wide information: an optional People row and an always-present Statistics row,
	 * so it holds one or two rows.
	 */
	public final class ForumInfoCard extends CardWithList {

		private List<ListObject> cards;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumInfoCardHeader header = new ForumInfoCardHeader(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}


		/**
		 * Same header layout as the account card. The icon is hidden instead of defaulted when
		 * imageUrl is empty.
		 */
		public final class ForumInfoCardHeader extends CardHeader {

			public String imageUrl;

			public ForumInfoCardHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view == null) {
					return;
				}
				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (null != imageView) {
					// initCardHeader() never sets imageUrl, so the forum header built there always has
					// its icon hidden.
					if (TextUtils.isEmpty(imageUrl)) {
						imageView.setVisibility(View.GONE);
					} else {
						try {
							imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder
											.newBuilderWithSource(Uri.parse(imageUrl))
											.build())
									.setAutoPlayAnimations(false)
									.setOldController(imageView.getController())
									.build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
				}

				//Title
				TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleView != null) {
					titleView.setText(getTitle());

					if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					} else {
						titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}

			}
		}

		/**
		 * Row for the forum card. Only "STATISTICS" and "PEOPLE" are handled; any other actionKey
		 * makes a click do nothing.
		 */
		public final class ForumInfoCardItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;
			public String actionKey;

			public ForumInfoCardItem(Card parentCard) {
				super(parentCard);

				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject card) {
						ForumInfoCardItem cardItem = (ForumInfoCardItem) card;

						if (cardItem.actionKey.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (cardItem.actionKey.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}

		}

		@Override
		protected void initCard() {
			setShadow(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			cards = new ArrayList<>();

			// People
			if (forumState.forumInfo != null && !forumState.isMemberListDisabled()
					&& (forumState.forumInfo.guestPeopleAccess != null && forumState.forumInfo.guestPeopleAccess.equals("1")
							|| forumState.isSignedIn())) {
				ForumInfoCardItem cardItem = new ForumInfoCardItem(this);
				cardItem.label = getString(R.string.people);
				cardItem.actionKey = "PEOPLE";
				cardItem.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(cardItem);
			}

			// Statistics
			ForumInfoCardItem cardItem = new ForumInfoCardItem(this);
			cardItem.label = getString(R.string.statistics);
			cardItem.actionKey = "STATISTICS";
			cardItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(cardItem);

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View convertView) {
			TextView labelView = (TextView) convertView.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

			ForumInfoCardItem item = (ForumInfoCardItem) cardItem;

			labelView.setText(item.label);
			valueView.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

	}

	/* Task to load account */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected void onPostExecute(Object result) {
			// Skipped when the fragment is no longer attached, since the cards need the fragment's
			// activity and resources.
			if (isAdded()) {
				// show account card
				AccountCard accountCardContent = new AccountCard(appContext);
				accountCardContent.init();
				// The first load attaches a card to the view. Later loads swap in the new card so
				// the old one is fully replaced.
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardContent);
				} else {
					accountCard.replaceCard(accountCardContent);
				}
				accountCard.setVisibility(View.VISIBLE);

				//show forum card
				ForumInfoCard forumCardContent = new ForumInfoCard(appContext);
				forumCardContent.init();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardContent);
				} else {
					forumCard.replaceCard(forumCardContent);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
					// The progress bar fades out and is hidden by ProgressHideListener when the
					// fade ends, instead of disappearing at once.
					if (getView() != null) {
						final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeAnimation.setAnimationListener(new ProgressHideListener(progressBar));
						progressBar.startAnimation(fadeAnimation);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected Object doInBackground() {
			// The returned success flag is not read by onPostExecute; the cards are rebuilt either
			// way.
			return loadAccount();
		}

		private Boolean loadAccount() {
			boolean success = true;
			// load
			try {
				// Forum info is fetched only once per state object; later reloads reuse it.
				if (forumState.forumInfo == null) {
					appContext.forumAccountManager.loadForumInfo(moduleId);
				}
				// Signs in only while there is no user. Credentials are copied from the credential
				// store into the manager only when it has none, so credentials already held by the
				// manager take priority over stored ones.
				if (forumState.user == null) {
					if (!appContext.forumAccountManager.hasCredentials()) {
						String userName = appContext.credentialStore.getUserName(forumState);
						String password = appContext.credentialStore.getPassword(forumState);
						appContext.forumAccountManager.setCredentials(userName, password);
					}
					appContext.forumAccountManager.signIn(moduleId);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				success = false;
			}

			return success;
		}

		@Override
		protected void onPreExecute() {
			try {
				// Throws and is logged if the fragment has no view yet; the load then continues
				// without showing the progress bar.
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Signs the module out through the account manager. It is started only from the sign-out
	 * confirmation, after the local user and stored credentials are already cleared.
	 */
	private final class SignOutTask extends BackgroundTask {
		private boolean signedOut;

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// The manager's in-memory credentials are cleared after signOut, so a later sign-in
			// does not reuse them.
			signedOut = appContext.forumAccountManager.signOut(moduleId);
			appContext.forumAccountManager.userName = null;
			appContext.forumAccountManager.password = null;
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Hides the progress bar only once the fade-out ends, so the bar does not vanish before the
	 * animation finishes.
	 */
	class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override public void onAnimationStart(Animation animation) {}
		@Override public void onAnimationRepeat(Animation animation) {}

		@Override public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

}
