/*
 * Dialog button handler that ends the whole process with System.exit(0), whichever button was
 * pressed.
 */
package com.calnerio.au_weather_pro;

import android.content.DialogInterface;

final class FavouritesExitListener implements DialogInterface.OnClickListener {
	FavouritesExitListener(Favourites favourites) {
		super();
		this.favourites = favourites;
	}

	public final void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

	final Favourites favourites;
}
