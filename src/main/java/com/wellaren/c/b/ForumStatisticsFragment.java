/*
 * Loads and shows statistics for one forum module in a card list that follows the app's dark or
 * light theme. Once the activity exists, the fragment reads the module id and looks up its state.
 * It hides the card and the empty view, then starts a StatisticsLoadTask. That task fetches forum
 * info if it is missing, then requests the statistics. On return it turns each non-null count into
 * a formatted label/value row, builds a StatisticsCard and shows it, or shows the empty view if
 * there is nothing to show. Tapping refresh, or an activity result with request code 111, starts
 * the load again, and each finished load fades out the progress bar.
 */
package com.wellaren.c.b;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumAccountManager;
import com.wellaren.model.NameValue;
import com.wellaren.model.forum.ForumModuleState;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tube.house.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Cast from the application context so configManager and forumAccountManager can be reached;
	 * it is set in onCreate, so every later callback relies on onCreate having run first.
	 */
	protected ApplicationContext context;
	/**
	 * Taken from the ARG_MODULE_ID argument; Bundle.getLong gives 0 when the key is absent.
	 */
	protected long moduleId;
	private ForumModuleState forumModule;
	private TextView emptyView;
	private CardViewNative statisticsCard;
	/**
	 * The most recently started load; refresh looks at its status to avoid starting a second load
	 * while one is running.
	 */
	private StatisticsLoadTask loadTask;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this flag onCreateOptionsMenu is never called and the refresh item does not
        // appear.
        setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Only the exact string "DARK" picks the dark layout; every other value falls back to the
        // light one.
        if (context.configManager.config.PrimaryBgColor.equals("DARK"))
        	rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
        else
        	rootView = inflater.inflate(R.layout.forum_statistics_light, null);

		return rootView;
	}

	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	    moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumModule = context.forumAccountManager.getModuleState(moduleId);

		// Both views are looked up through the activity's view hierarchy and stay hidden until the
		// first result decides which one to show.
		statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// A new load starts every time the activity is created, for example after a configuration
		// change.
		loadTask = new StatisticsLoadTask();
        loadTask.execute();
	}

	@Override
    public final void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			
			// The refresh icon contrasts with the action bar colour: white when getContrastColor
			// answers white, black otherwise. If the colour string fails to parse, the exception
			// is logged and the icon keeps whatever the menu resource set.
			if (ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor)) == Color.WHITE) {				
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}				
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
    }
	
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {		
            case R.id.menu_refresh:
            	// Only start a new load when no earlier load is still in progress
            	if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
				{
					loadTask = new StatisticsLoadTask();
			        loadTask.execute();
		        }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike refresh, this path reloads without checking whether an earlier load is still
        // running.
        if (requestCode == 111) {
        	loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

	/**
	 * The caller must set rows before init(), because initChildren iterates over it to build one
	 * list entry per name/value pair.
	 */
	public final class StatisticsCard extends CardWithList {
		List<NameValue> rows;
		private List<ListObject> rowItems;
		
		public StatisticsCard(Context context) {
			super(context);
		}
		
		@Override
		protected final List<ListObject> initChildren() {			
			rowItems = new ArrayList<ListObject>();

			for (NameValue row : rows) {
				StatisticsRowItem rowItem = new StatisticsRowItem(this);
				rowItem.label = row.name;
				rowItem.value = row.value;
				// Every row gets the same list icon; setupChildView tints it later.
				rowItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rowItems.add(rowItem);
			}		

			return rowItems;
		}

		@Override
		protected final CardHeader initCardHeader() {
			// imageUrl is left unset here, so setupInnerViewElements hides the header icon.
			StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
			header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
				
			return header;
		}

		public final class StatisticsHeaderCard extends CardHeader {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);			
			}

			@Override
			public final void setupInnerViewElements(View convertView) {
				if (convertView != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// The icon appears only when imageUrl is set; initCardHeader() never sets
						// it.
						if (TextUtils.isEmpty(imageUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								// Load the header icon from its URI
								imageView.setController(Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
										.build())
									.setAutoPlayAnimations(false)
									.setOldController(imageView.getController())
									.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}		
					}
					TextView titleView = (TextView) convertView.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(getTitle());
						// The title colour uses the same "DARK" test as the layouts so it matches
						// the chosen theme.
						if (context.configManager.config.PrimaryBgColor.equals("DARK"))
							titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						else
							titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));					
					}
				}
			}
		}

		@Override
		protected final void initCard()
		{
			setShadow(false);
		}

		@Override
		public final View setupChildView(ListObject baseRow, View row)
		{
			TextView label = (TextView)row.findViewById(R.id.row_label);
			TextView value = (TextView)row.findViewById(R.id.row_value);
            ImageView icon = (ImageView)row.findViewById(R.id.icon);
			
			StatisticsRowItem baseRowItem = (StatisticsRowItem)baseRow;
			label.setText(baseRowItem.label);
			// Values longer than 20 characters keep their first 19 characters plus "...". For
			// example, a 25-character value shows as 22 characters, while a 20-character value is
			// shown unchanged.
			if (baseRowItem.value.length() > 20) {
				value.setText(baseRowItem.value.substring(0, 19) + "...");				
			} else
        	    value.setText(baseRowItem.value);
			icon.setImageResource(baseRowItem.iconRes);
            // Semi-transparent tint (alpha 200 of 255) applied over the grey icon.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return row;
		}

		public final class StatisticsRowItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			
			public StatisticsRowItem(Card card) {
				super(card);

				// Tapping a row shows its full value in a long toast, which recovers text cut
				// short by setupChildView.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject baseRowItem) {
						StatisticsRowItem rowItem = (StatisticsRowItem) baseRowItem;
						Toast.makeText(ForumStatisticsFragment.this.context, rowItem.value, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		@Override
		public final int getChildLayoutId() {
			// The row layout follows the same theme test as the fragment layout.
			if (context.configManager.config.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;			
		}
	}

    /**
     * Fetches the statistics in doInBackground; onPostExecute casts its argument back to the
     * Result type that loadStatistics returns.
     */
    private final class StatisticsLoadTask extends BackgroundTask {
		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

        @Override
        protected final void onPreExecute() {
        }
		
		private ForumAccountManager.Result<ForumStatistics> loadStatistics() {
			// It stays null when any exception is thrown; onPostExecute treats null as a failed
			// load.
			ForumAccountManager.Result<ForumStatistics> resultObj = null;
			
			try {
				// The forum info is loaded first when absent, before statistics are requested
				// for the same module.
				if (forumModule.forumInfo == null) {
					context.forumAccountManager.loadForumInfo(moduleId);
				}

				resultObj = context.forumAccountManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
			return resultObj;
		}
		
		@Override
		protected final void onPostExecute(Object obj) {
			ForumAccountManager.Result<ForumStatistics> result = (ForumAccountManager.Result<ForumStatistics>) obj;
            // If the fragment is no longer attached, no views are touched and the progress bar is
            // left as it is.
            if (isAdded()) {
				// A null result, a false success flag or missing data all show the empty view. A
				// toast appears only when the result carries a non-empty message.
				if (result == null || result.success == false || result.data == null) {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);

					if (result != null && result.message != null && result.message.length() > 0) {
						Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();	
					}
				}
				else
				{
					// The default DecimalFormat uses the locale's grouping. In a US locale,
					// 1234567 becomes "1,234,567".
					DecimalFormat nf = new DecimalFormat();

					List<NameValue> rows = new ArrayList<NameValue>();
					// Rows are built in a fixed order (threads, posts, members, active, online,
					// guests), and any count that is null is skipped.
					if (result.data.totalThreads != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.total_threads);
						row.value = nf.format(result.data.totalThreads);
						rows.add(row);
					}
					if (result.data.totalPosts != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.total_posts);
						row.value = nf.format(result.data.totalPosts);
						rows.add(row);
					}
					if (result.data.totalMembers != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.total_members);
						row.value = nf.format(result.data.totalMembers);
						rows.add(row);
					}
					if (result.data.activeMembers != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.active_members);
						row.value = nf.format(result.data.activeMembers);
						rows.add(row);
					}
					if (result.data.totalOnline != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.total_online);
						row.value = nf.format(result.data.totalOnline);
						rows.add(row);
					}
					if (result.data.guestOnline != null) {
						NameValue row = new NameValue();
						row.name = getString(R.string.guest_online);
						row.value = nf.format(result.data.guestOnline);
						rows.add(row);
					}					
					
					// Even a successful result shows the empty view when all six counts are null.
					if (rows.size() > 0)
					{
						StatisticsCard card = new StatisticsCard(context);
						card.rows = rows;
						card.init();
						
						// The first load sets the card, later loads replace it
						if (statisticsCard.getCard() == null)
							statisticsCard.setCard(card);
						else
							statisticsCard.replaceCard(card);
	
						statisticsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);	
					}
					else
					{
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);							
					}
				}			

				try {
					// The bar fades out after both the success and the empty outcome. The listener
					// hides it when the animation ends, because a finished animation does not keep
					// the view faded.
					if (getView() != null) {
						ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
						
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						anim.setAnimationListener(new ProgressFadeListener(bar));
						 
						bar.startAnimation(anim);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
            }
		}
		
		@Override
		protected final void showLoading() {
			try {
				ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
				bar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}        
    }
	
    /**
     * Sets the given progress bar to GONE once the fade-out animation ends; the start and repeat
     * callbacks do nothing.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {

	    private ProgressBar progressBar;

	    public ProgressFadeListener(ProgressBar progressBar) {
	        this.progressBar = progressBar;
	    }

	    @Override
	    public final void onAnimationEnd(Animation animation) {
	    	progressBar.setVisibility(View.GONE);
	    }

	    @Override
	    public final void onAnimationRepeat(Animation animation) { }

	    @Override
	    public final void onAnimationStart(Animation animation) { }
    }
}
