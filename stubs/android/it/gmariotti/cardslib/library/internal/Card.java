/*
 * Stand-in for the card library's card: a card with its Context, a header and a shadow; init()
 * builds it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public abstract class Card {
	private final Context context;
	public CardHeader header;
	public boolean shadow = true;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Shows or hides the card's shadow. */
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	/** Builds the card, starting with its own set-up in initCard(). */
	public void init() {
		initCard();
	}

	protected void initCard() {
	}
}
