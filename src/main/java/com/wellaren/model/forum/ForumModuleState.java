package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: its forum's info, the signed-in user and the server
 * session. Flags from the server are "1" when on.
 */
public class ForumModuleState {
	public long moduleId;
	public ForumInfo forumInfo;
	public User user;
	public String session;

	public static class ForumInfo {
		public String signUpEnabled;
		public String guestPeopleAccess;
		public String guestSearch;
		public String memberListDisabled;
		public String messaging;
		public String conversations;
	}

	public static class User {
		public String userId;
		public String userName;
		public String avatarUrl;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchAllowed() {
		return forumInfo != null && "1".equals(forumInfo.guestSearch);
	}

	public boolean isMessagingSupported() {
		return forumInfo != null && "1".equals(forumInfo.messaging);
	}

	public boolean isConversationSupported() {
		return forumInfo != null && "1".equals(forumInfo.conversations);
	}

	public boolean isMemberListDisabled() {
		return forumInfo != null && "1".equals(forumInfo.memberListDisabled);
	}
}
