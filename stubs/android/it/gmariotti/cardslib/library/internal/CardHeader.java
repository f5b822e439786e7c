/*
 * Stand-in for the card library's card header: its title and the layout that shows it, which
 * setupInnerViewElements(View) fills once inflated.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	private String title;
	public final int layoutId;

	public CardHeader(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setupInnerViewElements(View view) {
	}
}
