// Stand-in for the CAS ads SDK's AdSize, which is not here: the banner's height, in dp.
package com.cleversolutions.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    public final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
