/*
 * Reads the settings file from the app's assets once, at construction, into a public Config that
 * the other classes read.
 */
package com.wellaren.manager;

import android.content.Context;

import com.wellaren.util.ErrorLogger;

import java.io.InputStream;
import java.util.Properties;

/**
 * Loads the app's settings from assets/settings.properties.
 */
public class ConfigManager {
	public Config config = new Config();

	public static class Config {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumServerUrl;
	}

	public ConfigManager(Context context) {
		try (InputStream in = context.getAssets().open("settings.properties")) {
			Properties settings = new Properties();
			settings.load(in);
			config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
			config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
			// ForumModuleId must be a whole number, or the parse throws. The fields are assigned
			// in order, so a failure here leaves ForumServerUrl null. The failure is only logged.
			config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
			config.ForumServerUrl = settings.getProperty("ForumServerUrl");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
