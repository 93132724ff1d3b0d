// Stand-in for the card library's card-with-list prototype, under the shrunk names the fragments
// call: a card made of a header and a list of rows, each row with its own click listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up before its rows are made. */
    protected abstract void b();

    /** Makes the rows. */
    protected abstract List<c_2> c();

    /** Binds a row to its inflated row layout. */
    public abstract View a(c_2 row, View view);

    /** The row layout. */
    public abstract int d();

    /** Whether the card shows a progress bar while its rows load: rows are made at once here, so none shows. */
    public void a(boolean useProgressBar) {
    }

    /** Builds the card: header, setup, rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c_2> getRows() {
        return rows;
    }

    /** A row of the list. */
    public interface c_2 {
        d_2 getListener();
    }

    /** Called when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that belongs to a card and may have a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        /**
         * The parent card is ignored in this stub, while the library's list object keeps a
         * reference to it.
         */
        public a_3(b_2 parent) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        public d_2 getListener() {
            return listener;
        }
    }
}
