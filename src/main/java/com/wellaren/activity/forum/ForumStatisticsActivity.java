/*
 * Shows the statistics screen for the module id given in the starting intent, with the action bar
 * coloured from the settings. The fragment is added only on a fresh start, since a restored
 * activity gets its old one back.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.c.b.ForumStatisticsFragment;
import com.wellaren.context.ApplicationContext;

/**
 * Shows the statistics of the forum module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionBarColor = ((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			Bundle args = new Bundle();
			// The id is copied from the intent into the fragment's arguments, and a missing extra
			// becomes module 0.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
