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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (card.header != null) {
			View view = inflater.inflate(card.header.layoutId, this, false);
			card.header.setupInnerViewElements(view);
			addView(view);
		}
		if (card instanceof CardWithList) {
			CardWithList list = (CardWithList) card;
			for (CardWithList.ListObject row : list.rows) {
				View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
				if (row.getOnItemClickListener() != null) {
					view.setOnClickListener(v -> row.getOnItemClickListener().onItemClick(row));
				}
				addView(view);
			}
		}
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
