/*
 * Stand-in for the card library's card view: shows a card's header layout, then one row layout
 * per row, and calls a row's listener when the row is tapped.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.header != null) {
			View view = inflater.inflate(card.header.layoutId, this, false);
			card.header.a(view);
			addView(view);
		}
		if (card instanceof a_2) {
			a_2 list = (a_2) card;
			for (a_2.c_2 row : list.rows) {
				View view = list.a(row, inflater.inflate(list.d(), this, false));
				if (row.listener != null) {
					view.setOnClickListener(v -> row.listener.a(row));
				}
				addView(view);
			}
		}
	}

	/** Replaces the card shown. */
	public void a(b_2 card) {
		setCard(card);
	}
}
