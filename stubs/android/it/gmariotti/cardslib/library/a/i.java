/*
 * Stand-in for the card library's card header: its title (A) and the layout that shows it,
 * which a(View) fills once inflated.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(View view) {
	}
}
