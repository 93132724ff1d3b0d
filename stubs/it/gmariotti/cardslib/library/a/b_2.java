// Stand-in for the card library's base card, under the shrunk name the fragments call.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The context the card was made with; the fragments build their headers with it. */
    public Context v;

    public b_2(Context context) {
        v = context;
    }
}
