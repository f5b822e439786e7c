/*
 * Persists each module's forum user name and password in private shared preferences. The keys
 * include the module id, so modules never share entries.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModuleState;

/**
 * Keeps the forum user name and password of each module. Storing null removes the value.
 */
public class CredentialStore {
	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumModuleState state) {
		// The key is the prefix plus the id, so module 1 reads "userName_1". The result is null
		// when nothing is stored.
		return preferences.getString("userName_" + state.moduleId, null);
	}

	public String getPassword(ForumModuleState state) {
		return preferences.getString("password_" + state.moduleId, null);
	}

	public void setUserName(ForumModuleState state, String userName) {
		// apply writes to disk in the background, but reads in this process already see the new
		// value.
		preferences.edit().putString("userName_" + state.moduleId, userName).apply();
	}

	public void setPassword(ForumModuleState state, String password) {
		preferences.edit().putString("password_" + state.moduleId, password).apply();
	}
}
