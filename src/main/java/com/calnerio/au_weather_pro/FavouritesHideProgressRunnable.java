/*
 * Hides the Favourites activity's indeterminate progress indicator when run.
 */
package com.calnerio.au_weather_pro;

final class FavouritesHideProgressRunnable implements Runnable {
	FavouritesHideProgressRunnable(Favourites favourites) {
		super();
		this.favourites = favourites;
	}

	public final void run() {
		this.favourites.setProgressBarIndeterminateVisibility(false);
	}

	final Favourites favourites;
}
