/*
 * Runnable that, when run, hides MainDrawer's indeterminate progress indicator; it holds nothing
 * else.
 */
package com.calnerio.au_weather_pro;

final class DrawerRunnable implements Runnable {
    final MainDrawer mainDrawer;

    DrawerRunnable(MainDrawer drawer) {
        this.mainDrawer = drawer;
    }

    @Override
    public final void run() {
        this.mainDrawer.setProgressBarIndeterminateVisibility(false);
    }
}
