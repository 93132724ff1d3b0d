// Stand-in for the card library's card header, under the shrunk name the fragments call.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    public String A;
    private final int layoutId;

    /**
     * The context is dropped in this stub, unlike the library's card header, which keeps it.
     */
    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /** Binds the inflated header layout; subclasses fill it. */
    public void a(View view) {
    }
}
