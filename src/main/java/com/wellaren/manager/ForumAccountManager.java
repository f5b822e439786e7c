/*
 * Each call sends one HTTP request to the configured server plus a path, sends the module's
 * session header when one is known, and parses the reply as a JSON object. loadForumInfo fills the
 * flags and a guest session, and signIn exchanges the held credentials for a user and a session.
 * The calls block on the network, so they must run off the main thread.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.model.forum.ForumModuleState;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to each forum module's server over HTTP and keeps the module's state. The credentials
 * are the ones the next signIn uses.
 */
public class ForumAccountManager {
	public String userName;
	public String password;
	private final ConfigManager configManager;
	/**
	 * Holds one state per module id, so every caller of getModuleState shares and sees the same
	 * object.
	 */
	private final Map<Long, ForumModuleState> states = new HashMap<>();

	public static class Result<T> {
		public boolean success;
		public T data;
		public String message;
	}

	public ForumAccountManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Synchronized so that two threads asking for a new id at once still get one shared state.
	 */
	public synchronized ForumModuleState getModuleState(long moduleId) {
		ForumModuleState state = states.get(moduleId);
		if (state == null) {
			state = new ForumModuleState();
			state.moduleId = moduleId;
			states.put(moduleId, state);
		}
		return state;
	}

	public boolean hasCredentials() {
		// TextUtils.isEmpty treats null and "" alike.
		return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void loadForumInfo(long moduleId) throws Exception {
		ForumModuleState state = getModuleState(moduleId);
		JSONObject json = request(state, "/info", null);
		ForumModuleState.ForumInfo info = new ForumModuleState.ForumInfo();
		// A flag the server omits stays null, which the state's checks treat as off.
		info.signUpEnabled = json.optString("signUpEnabled", null);
		info.guestPeopleAccess = json.optString("guestPeopleAccess", null);
		info.guestSearch = json.optString("guestSearch", null);
		info.memberListDisabled = json.optString("memberListDisabled", null);
		info.messaging = json.optString("messaging", null);
		info.conversations = json.optString("conversations", null);
		// A guest gets a session of its own, which sign in turns into a member's.
		state.session = json.optString("session", state.session);
		// Assigned last, so a failed request or parse leaves the earlier info in place.
		state.forumInfo = info;
	}

	/**
	 * Signs in with the current credentials. Without them, or when the server refuses them,
	 * the user stays null.
	 */
	public void signIn(long moduleId) throws Exception {
		if (!hasCredentials()) {
			return;
		}
		ForumModuleState state = getModuleState(moduleId);
		// Both values are URL-encoded, so an "&" or "=" in a password cannot split the form.
		JSONObject json = request(state, "/signin", "user=" + URLEncoder.encode(userName, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"));
		if (json.optBoolean("success")) {
			ForumModuleState.User user = new ForumModuleState.User();
			// getString throws before any state changes if a successful reply lacks userId,
			// userName or session. On a refusal, the user and session are left as they were.
			user.userId = json.getString("userId");
			user.userName = json.getString("userName");
			user.avatarUrl = json.optString("avatarUrl", null);
			state.session = json.getString("session");
			state.user = user;
		}
	}

	/**
	 * Ends the module's session on the server; false when the server did not confirm it.
	 */
	public boolean signOut(long moduleId) {
		ForumModuleState state = getModuleState(moduleId);
		try {
			// An empty form still makes this a POST.
			return request(state, "/signout", "").optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// Runs whether the server confirmed, refused or was unreachable, so the next request
			// goes without a session. The user is not cleared here.
			state.session = null;
		}
	}

	public Result<ForumStatistics> getStatistics(long moduleId) throws Exception {
		JSONObject json = request(getModuleState(moduleId), "/statistics", null);
		Result<ForumStatistics> result = new Result<>();
		// optBoolean gives false when success is missing, so such a reply carries no data.
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		if (result.success) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = count(json, "totalThreads");
			statistics.totalPosts = count(json, "totalPosts");
			statistics.totalMembers = count(json, "totalMembers");
			statistics.activeMembers = count(json, "activeMembers");
			statistics.totalOnline = count(json, "totalOnline");
			statistics.guestOnline = count(json, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	private static Integer count(JSONObject json, String name) throws Exception {
		// has() keeps an absent count null while a sent 0 stays 0; a non-numeric value throws.
		return json.has(name) ? json.getInt(name) : null;
	}

	/**
	 * Sends one request with the module's session, as a form POST when form is not null.
	 */
	private JSONObject request(ForumModuleState state, String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(configManager.config.ForumServerUrl + path).openConnection();
		try {
			if (state.session != null) {
				connection.setRequestProperty("X-Session", state.session);
			}
			if (form != null) {
				connection.setDoOutput(true);
				// setDoOutput makes this a POST, and the body must be written before
				// getInputStream sends the request.
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			try (InputStream in = connection.getInputStream()) {
				// "\A" matches only the start of the input, so next() returns the whole body. An
				// HTTP error status makes getInputStream throw instead.
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		} finally {
			connection.disconnect();
		}
	}
}
