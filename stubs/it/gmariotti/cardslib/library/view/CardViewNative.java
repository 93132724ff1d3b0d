// Stand-in for the card library's card view: shows a card-with-list as its header layout followed
// by one inflated row per item, each bound through the card and tappable.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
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
        // A card that is not a card with a list shows nothing in this stub, while the library's
        // card view lays out any card.
        if (!(card instanceof a_2)) {
            return;
        }
        final a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = list.getHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            header.a(headerView);
            addView(headerView);
        }
        if (list.getRows() == null) {
            return;
        }
        for (final a_2.c_2 row : list.getRows()) {
            View rowView = list.a(row, inflater.inflate(list.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.getListener() != null) {
                        row.getListener().a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
