/*
 * Stand-in for the card library's card with a list: w() makes its header from a() and its rows
 * from c(); each row is shown in the layout d() names and filled by a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	@Override
	public void w() {
		super.w();
		header = a();
		rows = c();
	}

	protected abstract i a();

	protected abstract List<c_2> c();

	public abstract View a(c_2 row, View view);

	public abstract int d();

	/** A row; its listener, if any, is called when the row is tapped. */
	public static class c_2 {
		public d_2 listener;
	}

	/** A row made for its card. */
	public static class a_3 extends c_2 {
		public final b_2 parentCard;

		public a_3(b_2 parentCard) {
			this.parentCard = parentCard;
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public interface d_2 {
		void a(c_2 row);
	}
}
