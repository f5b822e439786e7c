/*
 * Stand-in for the card library's card, under the shortened name the screens use: a card with
 * its Context (v), a header and a shadow; w() builds it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {
	public Context v;
	public i header;
	public boolean shadow = true;

	public b_2(Context context) {
		v = context;
	}

	/** Shows or hides the card's shadow. */
	public void a(boolean shadow) {
		this.shadow = shadow;
	}

	/** Builds the card, starting with its own set-up in b(). */
	public void w() {
		b();
	}

	protected void b() {
	}
}
