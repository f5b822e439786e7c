package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumAccountManager;

/**
 * The app's Application: holds the settings, the forum account manager and the stored
 * credentials for every screen.
 */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumAccountManager forumAccountManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		configManager = new ConfigManager(this);
		forumAccountManager = new ForumAccountManager(configManager);
		credentialStore = new CredentialStore(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// Screens start their activities from this context, which has no task of its own.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
