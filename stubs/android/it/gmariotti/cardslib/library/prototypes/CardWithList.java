/*
 * Stand-in for the card library's card with a list: init() makes its header from
 * initCardHeader() and its rows from initChildren(); each row is shown in the layout
 * getChildLayoutId() names and filled by setupChildView(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public List<ListObject> rows;

	public CardWithList(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		header = initCardHeader();
		rows = initChildren();
	}

	protected abstract CardHeader initCardHeader();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(ListObject row, View view);

	public abstract int getChildLayoutId();

	/** A row; its listener, if any, is called when the row is tapped. */
	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	/** A row made for its card. */
	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return listener;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject row);
	}
}
