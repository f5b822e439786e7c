package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * Declared for the account screen's rows; this screen is not part of this code.
 */
public class ForumConversationActivity extends Activity {
}
