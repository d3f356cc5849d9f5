/*
 * Stand-in for the Google Play services (AdMob) banner size, written for this project.
 * Holds the sizes the project asks for: the standard banner and the smart (full width) banner.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Width that stretches to the screen width. */
    public static final int FULL_WIDTH = -1;
    /** Height that follows the screen height. */
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
