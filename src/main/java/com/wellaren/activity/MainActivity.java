/*
 * Hosts the forum account screen for the module id in the settings and colours the action bar from
 * the settings. The screen is added only on a fresh start, because after a restore the fragment
 * manager brings back the earlier one.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.c.b.ForumAccountFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ConfigManager;

/**
 * The launcher: shows the forum account screen of the settings' forum module.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConfigManager.Config config = ((ApplicationContext) getApplicationContext()).configManager.config;
		// ActionBarBgColor must be a colour that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise the call throws and the activity fails to start.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.ActionBarBgColor)));
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/**
	 * Shows a new account screen, which loads its cards again.
	 */
	public void refresh() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		// Because this is replace rather than add, calling refresh again swaps out the current
		// screen instead of stacking a second one over it.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
