/*
 * Callback for card taps: it receives the tapped view and the card's adapter index.
 */
package com.fm1031.app.widget.recycleview;

import android.view.View;

/**
 * Click on a card of a list; position is the card's index in the adapter.
 */
public interface OnCardViewClick {
	void onClick(View v, int position);
}
