// Stand-in for AdMob's AdSize (Google Mobile Ads SDK, com.google.android.gms:play-services-ads),
// which Maven Central does not serve and which needs Google Play services on a device and Google's
// servers.
package com.google.android.gms.ads;

/**
 * A banner size in dp; -1 is the full screen width and -2 a height that fits the screen.
 */
public final class AdSize {
    /**
     * The SDK also declares BANNER and other sizes.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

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
